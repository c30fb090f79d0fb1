/*
 * Base activity for the service-order screens. It binds a shared bottom tab bar, opens the screen
 * for each tab by intent action, and shows count badges on the tabs. setupToolBar must run after
 * the layout is set, because it looks up views by id. It also needs serviceOrder assigned first,
 * because it reads feature flags from the application's CacheData and fills the header from the
 * order. Every tab click ends in toStartActivity, which passes the order id and finishes the
 * current screen, so tabs replace one another instead of stacking.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.caldetia.servicemanager.Utils.Companion.DMSansBold
import com.caldetia.servicemanager.Utils.Companion.isCustomerPreviousOrder
import com.caldetia.servicemanager.Utils.Companion.isDocsCountVisible
import com.caldetia.servicemanager.Utils.Companion.isFormsCountVisible
import com.caldetia.servicemanager.Utils.Companion.setFormsTabVisibility
import com.caldetia.servicemanager.Utils.Companion.showErrorMessage
import com.caldetia.servicemanager.Utils.Companion.showMessageDialog
import com.caldetia.servicemanager.model.ServiceOrder

open class ServiceOrderBase : Activity() {

    /**
     * View references start null and are filled by setupToolBar; the click handlers and the
     * setXButtonActive methods reach them through safe calls, so using them before setup does
     * nothing instead of throwing.
     */
    var details_button_layout: LinearLayout? = null
    var signature_button_layout: LinearLayout? = null
    var notesFrameLayout: FrameLayout? = null
    var imagesFrameLayout: FrameLayout? = null
    open var formsFrameLayout: FrameLayout? = null
    var docsScanFrameLayout: FrameLayout? = null
    open var scheduleLayout: LinearLayout? = null
    var detailsButtonText: TextView? = null
    var servicesProvidedButtonText: TextView? = null
    var notesButtonText: TextView? = null
    var imagesButtonText: TextView? = null
    var paymentButtonText: TextView? = null
    var schedule_buttonText: TextView? = null
    var surveyButtonText: TextView? = null
    var docsButtonTex: TextView? = null
    var formButtonText: TextView? = null
    private var orderTitle: TextView? = null
    private var orderDescription: TextView? = null
    private var stopNumber: TextView? = null
    var detailsButton: ImageView? = null
    open var servicesProvidedButton: ImageView? = null
    open var notesButton: ImageView? = null
    open var imagesButton: ImageView? = null
    open var formsButton: ImageView? = null
    var docsButton: ImageView? = null
    var schedule_button: ImageView? = null
    var surveyButton: ImageView? = null
    var paymentButton: ImageView? = null
    /**
     * Assigned from the Application object in setupToolBar, so the feature flags read there and in
     * formsButtonClicked depend on that cast succeeding.
     */
    open var cacheData: CacheData? = null
    /**
     * Tab indicators are hidden by the matching setXButtonActive method when that tab is the
     * current screen.
     */
    var details_indicator: ImageView? = null
    var services_indicator: ImageView? = null
    var notes_indicator: ImageView? = null
    var images_indicator: ImageView? = null
    var forms_indicator: ImageView? = null
    var docs_indicator: ImageView? = null
    var schedule_indicator: ImageView? = null
    var survey_indicator: ImageView? = null
    /**
     * Open so a subclass can supply its own backing; its id is sent as the "order_id" extra on
     * every navigation, and a null order makes navigation just close the screen.
     */
    open var serviceOrder: ServiceOrder? = null
    /**
     * Binds the tab bar and header. The non-null casts throw if the layout lacks one of these ids;
     * only stopNumber, orderTitle and orderDescription are cast to nullable types and may be
     * absent.
     */
    fun setupToolBar() {
        cacheData = application as CacheData
        detailsButtonText = findViewById<View>(R.id.details_button_text) as TextView
        servicesProvidedButtonText = findViewById<View>(R.id.services_provided_button_text) as TextView
        notesButtonText = findViewById<View>(R.id.notes_button_text) as TextView
        imagesButtonText = findViewById<View>(R.id.images_button_text) as TextView
        paymentButtonText = findViewById<View>(R.id.payment_button_text) as TextView
        schedule_buttonText = findViewById<View>(R.id.schedule_button_text) as TextView
        surveyButtonText = findViewById<View>(R.id.survey_button_text) as TextView
        docsButtonTex = findViewById<View>(R.id.docs_button_text) as TextView
        details_button_layout = findViewById<View>(R.id.details_button_layout) as LinearLayout
        signature_button_layout = findViewById<View>(R.id.signature_button_layout) as LinearLayout
        scheduleLayout = findViewById<View>(R.id.scheduleLayout) as LinearLayout
        notesFrameLayout = findViewById<View>(R.id.notesFrameLayout) as FrameLayout
        imagesFrameLayout = findViewById<View>(R.id.imagesFrameLayout) as FrameLayout
        formsFrameLayout = findViewById<View>(R.id.formsFrameLayout) as FrameLayout
        docsScanFrameLayout = findViewById<View>(R.id.docsFrameLayout) as FrameLayout
        detailsButton = findViewById<View>(R.id.details_button) as ImageView
        detailsButton?.setOnClickListener { detailsButtonClicked() }
        imagesButton = findViewById<View>(R.id.images_button) as ImageView
        imagesButton?.setOnClickListener { imagesButtonClicked() }
        notesButton = findViewById<View>(R.id.notes_button) as ImageView
        notesButton?.setOnClickListener { notesButtonClicked() }
        docsButton = findViewById<View>(R.id.docs_button) as ImageView
        docsButton?.setOnClickListener { docsButtonClicked() }
        paymentButton = findViewById<View>(R.id.payment_button) as ImageView
        details_indicator = findViewById<View>(R.id.details_indicator) as ImageView
        services_indicator = findViewById<View>(R.id.services_indicator) as ImageView
        notes_indicator = findViewById<View>(R.id.notes_indicator) as ImageView
        images_indicator = findViewById<View>(R.id.images_indicator) as ImageView
        forms_indicator = findViewById<View>(R.id.forms_indicator) as ImageView
        docs_indicator = findViewById<View>(R.id.docs_indicator) as ImageView
        details_button_layout?.setOnClickListener { detailsButtonClicked() }
        imagesFrameLayout?.setOnClickListener { imagesButtonClicked() }
        notesFrameLayout?.setOnClickListener { notesButtonClicked() }
        docsScanFrameLayout?.setOnClickListener { docsButtonClicked() }
        stopNumber = findViewById<View>(R.id.stopNumber) as TextView?
        orderTitle = findViewById<View>(R.id.order_title) as TextView?
        orderDescription = findViewById<View>(R.id.order_description) as TextView?
        if (cacheData?.enablePayment != null) {
            if (cacheData?.enablePayment == "true") {
                paymentButton?.visibility = View.VISIBLE
                Log.d("DispatchTrack", "Payment Enabled")
            } else {
                Log.d("DispatchTrack", "Payment Not Enabled")
            }
        } else {
            Log.d("DispatchTrack", "Payment Not Enabled")
        }
        paymentButton?.setOnClickListener { paymentButtonClicked() }
        servicesProvidedButton = findViewById<View>(R.id.services_provided_button) as ImageView
        servicesProvidedButtonText = findViewById<View>(R.id.services_provided_button_text) as TextView
        // With signature disabled, the same button is relabelled and re-iconed as the line items
        // tab. Either way its click goes to servicesProvidedButtonClicked, which picks the target
        // screen from the order state.
        if(cacheData?.disableSignature == true){
            servicesProvidedButton?.setBackgroundResource(R.drawable.ic_lineitem_act)
            servicesProvidedButtonText?.text = getResources().getString(R.string.details_titles_line_items)
        }else{
            servicesProvidedButton?.setBackgroundResource(R.drawable.ic_signature_act)
            servicesProvidedButtonText?.text = getResources().getString(R.string.signature);
        }

       // The scan tab's frame is shown or removed explicitly in both cases, unlike the payment
       // tab.
       if(cacheData?.enableDocumentScanner == true)
            docsScanFrameLayout?.visibility = View.VISIBLE
        else
            docsScanFrameLayout?.visibility = View.GONE

        servicesProvidedButton?.setOnClickListener { servicesProvidedButtonClicked() }
        signature_button_layout?.setOnClickListener {servicesProvidedButtonClicked()}
        formsButton = findViewById<View>(R.id.forms_button) as ImageView
        formButtonText = findViewById<View>(R.id.forms_button_text) as TextView
        // Runs after formsFrameLayout was looked up, so the helper receives the real frame rather
        // than null.
        setFormsTabVisibility(formsButton, application as CacheData, formButtonText, formsFrameLayout)
        formsButton?.setOnClickListener { formsButtonClicked() }
        formsFrameLayout?.setOnClickListener { formsButtonClicked() }
        schedule_button = findViewById<View>(R.id.schedule_button) as ImageView
        schedule_button?.setOnClickListener { view -> scheduleButtonClicked() }
        scheduleLayout?.setOnClickListener { view -> scheduleButtonClicked() }

        // Order-level OTP or customer pickup hides the stop number; its text is still set below.
        if (cacheData?.enableOrderLevelOtp == true
            || cacheData?.enableCustomerPickup == true
        ) {
            stopNumber?.visibility = View.GONE
        }
        // Because of the safe call, a null order gives the text "null" here, and the title and
        // description would read as null too. Assigning serviceOrder before this method avoids
        // that.
        stopNumber?.text = serviceOrder?.stop_number.toString()
        orderTitle?.text = serviceOrder?.client?.uppercase()
        val orderNumber = serviceOrder?.number
        val orderType = serviceOrder?.serviceOrderType?.uppercase()
        // Example: number 1042 with type "repair" shows "1042 - REPAIR".
        orderDescription?.text = "$orderNumber - $orderType"
    }

    protected fun scheduleButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_schedule")
    }

    /**
     * onStart, onStop and onDestroy only delegate to super, leaving subclasses free to override
     * them.
     */
    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    protected open fun detailsButtonClicked() {
         toStartActivity("com.caldetia.servicemanager.service_order_detail")
    }

    /**
     * Only the exact string "true" in enableSurvey opens the survey screen. A null or any other
     * value falls through to the thank-you screen.
     */
    protected open fun surveyButtonClicked() {
        (application as CacheData).enableSurvey
        if ((application as CacheData).enableSurvey != null) {
            if ((application as CacheData).enableSurvey == "true") {
                toStartActivity("com.caldetia.servicemanager.service_order_survey_screen")
                return
            }
        }
        toStartActivity("com.caldetia.servicemanager.thank_you")
    }

    private fun imagesButtonClicked() {
        toStartActivity("com.caldetia.servicemanager.service_order_images")
    }

    private fun notesButtonClicked() {
         toStartActivity("com.caldetia.servicemanager.service_order_description")
    }

    private fun docsButtonClicked() {
         toStartActivity("com.caldetia.servicemanager.DocumentScreen")
    }

    private fun paymentButtonClicked() {
         toStartActivity("com.caldetia.servicemanager.payment_list")
    }

    /**
     * Does nothing when there is no order. The services screen takes priority when the order asks
     * for it. Otherwise the signature screen opens only once the order is started or further
     * along; before that, an error dialog stays on the current screen.
     */
    private fun servicesProvidedButtonClicked() {
        if (serviceOrder != null) {
            if (serviceOrder?.shouldGoToServicesScreen() == true) {
                toStartActivity("com.caldetia.servicemanager.service_order_services")
            } else if (serviceOrder?.startedOrBetter() == true) {
                toStartActivity("com.caldetia.servicemanager.signature_activity")
            } else {
                showErrorMessage(this, "Service Order Not Started", "Please mark this Service Order as \"Started\".")
            }
        }
    }

    /**
     * With no order nothing happens. With one, the advanced-forms flag chooses between the two
     * forms screens.
     */
    private fun formsButtonClicked() {
        if (serviceOrder != null) {
            if (cacheData?.enableAdvanceForms == true) {
                toStartActivity("com.caldetia.servicemanager.service_order_advanced_form_template")
            } else {
                toStartActivity("com.caldetia.servicemanager.service_order_forms")
            }
        }
    }

    /**
     * Shared navigation for every tab. Unless the customer's previous order is being viewed,
     * FLAG_ACTIVITY_CLEAR_TOP is added so an existing instance of the target higher in the back
     * stack is reused. The order id travels as the "order_id" extra. When no activity handles the
     * action, a dialog is requested instead. In every case, including a null order, this screen
     * finishes.
     */
    open fun toStartActivity(action: String) {
        if (serviceOrder != null) {
            val intent: Intent
            if (!isCustomerPreviousOrder) {
                intent = Intent(action).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            } else {
                intent = Intent(action)
            }
            intent.putExtra("order_id", serviceOrder?.id)
            if (intent.resolveActivity(packageManager) != null) {
                startActivity(intent)
            } else {
                showMessageDialog(applicationContext, "Problem Occured !", "Please try by uninstalling and then reinstalling the applicaiton.")
            }
            finish()
        } else {
            finish()
        }
    }

    /**
     * Badge rule shared by all four count methods: 0 hides the badge, 1–20 shows the number, above
     * 20 shows "20+" at 10sp. For example, 7 images show "7" and 25 show "20+". A null image list
     * counts as 0.
     */
    open fun imageCount() {
        val imageCount: Int = serviceOrder?.images?.size ?: 0
        // The plain cast throws if the current layout has no imageCountText view.
        val imageCountText = findViewById<View>(R.id.imageCountText) as TextView
        if (imageCount == 0) {
            imageCountText.visibility = View.GONE
        } else {
            imageCountText.visibility = View.VISIBLE
            imageCountText.text = imageCount.toString()
            imageCountText.setBackgroundResource(R.drawable.count_bg)
            if (imageCount > 9) {
                imageCountText.setBackgroundResource(R.drawable.count_bg)
                if (imageCount > 20) {
                    imageCountText.textSize = 10f
                    imageCountText.text = "20+"
                }
            }
        }
    }
    /**
     * Same badge rule as imageCount, applied to the order's notes and the notesCountText view.
     */
    open fun notesCount() {
        val count: Int = serviceOrder?.notes?.size ?: 0
        val countText = findViewById<View>(R.id.notesCountText) as TextView
        if (count == 0) {
            countText.visibility = View.GONE
        } else {
            countText.visibility = View.VISIBLE
            countText.text = count.toString()
            countText.setBackgroundResource(R.drawable.count_bg)
            if (count > 9) {
                countText.setBackgroundResource(R.drawable.count_bg)
                if (count > 20) {
                    countText.textSize = 10f
                    countText.text = "20+"
                }
            }
        }
    }

    /**
     * Unlike images and notes, whether the badge shows is decided by isDocsCountVisible with the
     * app settings, not by a zero check. Once shown, the 20+ cap still applies.
     */
    fun docsCount() {
        val count: Int = serviceOrder?.docs?.size ?: 0
        val countText = findViewById<View>(R.id.docsCountText) as TextView
        if (!isDocsCountVisible(count, application as CacheData)) {
            countText.visibility = View.GONE
        } else {
            countText.visibility = View.VISIBLE
            countText.text = count.toString()
            countText.setBackgroundResource(R.drawable.count_bg)
            if (count > 9) {
                countText.setBackgroundResource(R.drawable.count_bg)
                if (count > 20) {
                    countText.textSize = 10f
                    countText.text = "20+"
                }
            }
        }
    }

    /**
     * Visibility comes from isFormsCountVisible with the app settings; the number and the 20+ cap
     * follow the same rule as the other badges.
     */
    open fun formsCount() {
        val count: Int = serviceOrder?.forms?.size ?: 0
        val countText = findViewById<View>(R.id.formsCountText) as TextView
        if (!isFormsCountVisible(count, application as CacheData)) {
            countText.visibility = View.GONE
        } else {
            countText.visibility = View.VISIBLE
            countText.text = count.toString()
            countText.setBackgroundResource(R.drawable.count_bg)
            if (count > 9) {
                countText.setBackgroundResource(R.drawable.count_bg)
                if (count > 20) {
                    countText.textSize = 10f
                    countText.text = "20+"
                }
            }
        }
    }

    /**
     * Marks the details tab as the current screen: the hover icon, the active colour, a bold DM
     * Sans face and a hidden indicator.
     */
    fun setDetailsButtonActive() {
        detailsButton?.setBackgroundResource(R.drawable.ic_detail_act_hover)
        detailsButtonText?.setTextColor(Color.parseColor("#0C47C7"))
        detailsButtonText?.typeface = DMSansBold(applicationContext)
        details_indicator?.visibility = View.GONE
    }

    fun setSurveyButtonActive() {
    }

    /**
     * Only the icon and text colour change here; the typeface and the indicator are left as they
     * are.
     */
    fun setScheduleButtonActive() {
        schedule_button?.setBackgroundResource(R.drawable.ic_doc_act)
        schedule_buttonText?.setTextColor(Color.parseColor("#0C47C7"))
    }

    /**
     * Like the schedule tab, only the icon and text colour are switched.
     */
    fun setPaymentButtonActive() {
        paymentButton?.setBackgroundResource(R.drawable.ic_doc_act)
        paymentButtonText?.setTextColor(Color.parseColor("#0C47C7"))
    }

    /**
     * Same four-step highlight as the details tab, using the forms icon and indicator.
     */
    fun setFormButtonActive() {
            formsButton?.setBackgroundResource(R.drawable.ic_doc_act_hover)
            formButtonText?.setTextColor(Color.parseColor("#0C47C7"))
            formButtonText?.typeface = DMSansBold(applicationContext)
            forms_indicator?.visibility = View.GONE
    }

    /**
     * Same highlight for the document scan tab, through its docsButtonTex label.
     */
    fun setDocsButtonActive() {
        docsButton?.setBackgroundResource(R.drawable.ic_docs_hover)
        docsButtonTex?.setTextColor(Color.parseColor("#0C47C7"))
        docsButtonTex?.typeface = DMSansBold(applicationContext)
        docs_indicator?.visibility = View.GONE
    }

    /**
     * A null context skips both calls. Otherwise the data service is started before the Socket.IO
     * service, both through the application object.
     */
    fun checkAndRestartDataService(context: Context?) {
        if (context != null) {
            (application as CacheData).startDataService(context)
            (application as CacheData).startSocketIOService(context)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}

/**
 * These accessors read and write the open properties, so a subclass that overrides serviceOrder or
 * cacheData gets its override used here as well.
 */
fun ServiceOrderBase.getServiceOrder(): ServiceOrder? = serviceOrder
fun ServiceOrderBase.setServiceOrder(order: ServiceOrder?) { serviceOrder = order }
fun ServiceOrderBase.getCacheData(): CacheData? = cacheData
fun ServiceOrderBase.setCacheData(data: CacheData?) { cacheData = data }
