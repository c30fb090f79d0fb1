package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.location.Location
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.caldetia.servicemanager.api.FetchAdvanceFormTask
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.model.UpcomingOrder

class ServiceOrderDetailScreen : ServiceOrderBase() {
    private var serviceOrderManager: ServiceOrderManager? = null

    private var restartButton: Button? = null
    private var resumeButton: Button? = null
    private var startButton: Button? = null
    private var goingToJobButton: Button? = null
    private var readyForPickupButton: Button? = null
    private var unableToStartButton: Button? = null
    private var finishButton: Button? = null
    private var unableToFinishButton: Button? = null
    private var jobName: TextView? = null
    private var llUpcomingOrdersDynamicLayout: LinearLayout? = null

    private var startRouteInterface: StartRouteInterface? = null

    private  var call_ahead_button: Button? = null
    private var cacheData: CacheData? = null

    private var res: Resources? = null

    companion object

    /**
     * Orders from a customer's previous history never load form data.
     */
    fun FetchFormSubmittedData(orderId: String?, submitted_form_id: String?, form_id: String?, line_id: String?) {
        if (Utils.isCustomerPreviousOrder()) {
            return
        }
        // Forms are fetched when the route is started, or in read-only mode even without a route.
        if (getCacheData()?.getRouteStarted() == true || Utils.isReadOnlyMode()) {
            val model = AdvanceFormModel()
            model.setLine_item_id(line_id)
            model.setSubmitted_advance_form_id(submitted_form_id)
            model.setForm_id(form_id)
            // If the manager or the order is null, nothing is fetched and no message is shown.
            serviceOrderManager?.let { manager ->
                serviceOrder?.let { order ->
                    FetchAdvanceFormTask(this, model, false, order, manager).execute()
                }
            }
        } else {
            startRouteInterface?.let {
                Utils.showRouteDialog(
                        this,
                        resources.getString(R.string.route_not_started_title),
                        resources.getString(R.string.want_to_start_route), false,
                        it)
            }
        }
    }

    /**
     * Each gate returns before the finish event is sent. The contact-free confirmation is cleared
     * only once both gates have passed.
     */
    fun callFinishEvent() {
        if (getCacheData()?.getMandatoryPictureRequired() == true) {
            // A null image list counts as zero pictures.
            if ((serviceOrder?.images?.size ?: 0) == 0) {
                showPictureRequiredDialog()
                return
            }
        }
        if (getCacheData()?.getEnableMobileDelayReason() == true) {
            if (Utils.checkOrderDelayed(serviceOrder?.getTime_window_end(), serviceOrderManager)) {
                showDelayedReason()
                return
            }
        }
        if (getCacheData()?.getEnableContactFreeDelivery() == true) {
            getCacheData()?.removeOrderIdContactFreeConfirm(serviceOrder?.id)
        }
        UpdateServiceOrderEvent(this, "finish").execute("")
    }

    override fun detailsButtonClicked() {

    }


    /**----------------------------------
     * Show upcoming orders
     * @param sms
     */
    private fun showUpcomingOrders(sms: ArrayList<UpcomingOrder>) {
        // Old rows are cleared first so repeated calls do not stack duplicates. An empty list
        // leaves the layout empty.
        llUpcomingOrdersDynamicLayout?.removeAllViews()
        for (i in sms.indices) {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val view = inflater.inflate(R.layout.layout_upcoming_order_items, null)
            val tvUpcomingOrderNumber : TextView = view.findViewById(R.id.tvUpcomingOrderNumberAndTimestamp)
            // Built as "<date> <start>-<end>" and shown after the order number, e.g. "<number> -
            // <date> <start>-<end>".
            val timeStamp:String = "${sms[i].getRequest_date()} ${sms[i].getRequest_window_start_time()}-${sms[i].getRequest_window_end_time()}"
            tvUpcomingOrderNumber.text = "${sms[i].getNumber()} - $timeStamp"

            // Inserting at index i keeps the rows in list order.
            llUpcomingOrdersDynamicLayout?.addView(view, i, ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }



    /**
     * Returns true only when GPS is active, the order has a positive delivery radius and the
     * current distance is greater than that radius. No GPS, no order, a zero radius or any
     * exception all give false.
     */
    fun isOrderWithInDistance(): Boolean {
        try {
            if (isGPSActive()) {
                val targetLocation = Location("")
                serviceOrder?.let {
                    targetLocation.latitude = it.lat
                    targetLocation.longitude = it.lon
                    val distance = Utils.getDistanceBtwLocation(targetLocation)
                    // A radius of zero or less turns the distance check off, so the order never
                    // counts as out of range.
                    if (it.delivery_radius > 0.0 && distance > it.delivery_radius) {
                        return true
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }

        return false
    }

   private inner class ButtonOnClickListener : View.OnClickListener {

        override fun onClick(view:View) {
            // Every button needs a started route, and a null cache counts as not started.
            // Otherwise the route dialog opens with true, while FetchFormSubmittedData passes
            // false.
            if (getCacheData()?.getRouteStarted() == true) {
                if (view == goingToJobButton) {

                    try {
                        val isMultiRouteJob = getCacheData()?.getStartOrTransitAnyOrder() == true//check if multiroute job

                        // With active-stop mode on, an order already in progress blocks going to
                        // this job. The only button navigates back.
                        if (getCacheData()?.getMobileActiveStop() == true) {
                            if (checkAnyOrderStarted()) {
                                var startedOrderNo = getStartedOrderId()
                                val dialog = Dialog(this@ServiceOrderDetailScreen, R.style.CustomDialogTheme)
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                dialog.setContentView(R.layout.single_button_dialog_with_close)
                                dialog.setCancelable(false)
                                dialog.setCanceledOnTouchOutside(false)
                                val btn_positive = dialog.findViewById<View>(R.id.positiveButton) as Button
                                val title = dialog.findViewById<View>(R.id.titleTextView) as TextView
                                val message = dialog.findViewById<View>(R.id.messageTextView) as TextView

                                title.text = "Alert"
                                val deleteButton = dialog.findViewById<View>(R.id.close_btn) as ImageButton
                                message.text = res?.getString(R.string.mobile_active_stop_txt, startedOrderNo)

                                deleteButton.setOnClickListener { dialog.cancel() }
                                btn_positive.setOnClickListener {
                                    backButtonClicked()
                                    dialog.cancel()
                                }

                                dialog.show()
                            } else {
                                onGoingToJobButtonClick()
                            }
                        } else {
                            // For a multi-route job the choice is reversed from what the labels
                            // suggest: positive goes back and negative proceeds to the job.
                            if (!isMultiRouteJob) {
                                onGoingToJobButtonClick()
                            } else {
                                val dialog = Dialog(this@ServiceOrderDetailScreen,
                                        R.style.CustomDialogTheme)
                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                                dialog.setContentView(R.layout.double_button_dialog_with_close)
                                dialog.setCancelable(false)
                                dialog.setCanceledOnTouchOutside(false)
                                val btn_positive = dialog.findViewById<View>(R.id.positiveButton) as Button
                                val btn_negative = dialog.findViewById<View>(R.id.negativeButton) as Button
                                val title = dialog.findViewById<View>(R.id.titleTextView) as TextView
                                val message = dialog.findViewById<View>(R.id.messageTextView) as TextView
                                val deleteButton = dialog.findViewById<View>(R.id.close_btn) as ImageButton
                                title.text = serviceOrder?.jobName + " - " + serviceOrder?.getServiceOrderType()
                                deleteButton.setOnClickListener { dialog.cancel() }
                                message.text = res?.getString(R.string.one_or_more_stops_msg)
                                btn_positive.setOnClickListener {
                                    backButtonClicked()
                                    dialog.cancel()
                                }
                                btn_negative.setOnClickListener {
                                    onGoingToJobButtonClick()
                                    dialog.cancel()
                                }
                                // Swallow every key event while this dialog is shown
                                dialog.setOnKeyListener { _, _, _ -> true }
                                dialog.show()
                            }

                        }
                    } catch (e: Exception) {
                    }

                }
                if (view == readyForPickupButton) {
                    onReadyForPickupButtonClick(
                            res?.getString(R.string.text_ready_for_pickup),
                            res?.getString(R.string.text_job_ready_for_pickup),
                            "ready_for_pickup"
                    )
                }
                // The pickup flags are checked before auto-arrive, so with either one on, start
                // never checks the radius.
                if (view == startButton) {
                    if (getCacheData()?.getEnableCustomerPickup() == true) {

                        onStartButtonClick(
                                res?.getString(R.string.text_start),
                                res?.getString(R.string.text_job_start), "start")
                    } else if (getCacheData()?.getEnableCustomerPickupV2() == true) {

                        onStartButtonClick(
                                res?.getString(R.string.text_start),
                                res?.getString(R.string.text_job_start), "start")
                    } else if (getCacheData()?.getEnableAutoArrive() == true && isOrderWithInDistance()) {
                        onStartButtonClickOutOfRaduis(
                                res?.getString(R.string.text_start),
                                res?.getString(R.string.text_job_start_not_reached_delivery), "start")
                    } else {
                        onStartButtonClick(
                                res?.getString(R.string.text_start),
                                res?.getString(R.string.text_job_start), "start")
                    }
                }
                if (view == restartButton) {
                    onStartButtonClick(
                            res?.getString(R.string.text_restart),
                            res?.getString(R.string.text_job_restart), "restart")
                }
                if (view == resumeButton) {
                    onResumeButtonClick(
                            res?.getString(R.string.text_restart),
                            res?.getString(R.string.text_job_resume), "resume")

                }
                // 0 selects the unable-to-start flow and 1 the unable-to-finish flow.
                if (view == unableToStartButton) {
                    onUnableToFinishOrStartButtonClicked(0)
                }
                // Finish gates run in order: age verification, then required forms, then custom
                // fields. Only the first gate that fails shows its dialog.
                if (view == finishButton) {
                    if (getCacheData()?.getAgeRequirement() == true
                            && getCacheData()?.getServiceOrderAgeVerified(serviceOrder?.id) != true
                            && (serviceOrder?.getAge_required() ?: 0) > 0) {
                        showDialogForAgeRequirement()
                    } else if (checkIfFormSubmissionRequired() && getCacheData()?.getFormsEnabled() == true && getCacheData()?.getEnableAdvanceForms() != true){
                        showDialogForRequiredForm()
                    }else{
                        val value = checkDataForRequiredCustomField()
                        // If the custom-field check returns false, finish stops here without a
                        // further prompt in this method.
                        if (value){
                            println("**************Value is true*******************")
                            val submittedAdvanceFormIds : ArrayList<Int> = advanceFormNotSubmittedList("finish")

                            // When advance forms are on and some are still unsubmitted, the check
                            // starts at index 0 of that list instead of finishing.
                            if (getCacheData()?.getEnableAdvanceForms() == true && submittedAdvanceFormIds.size > 0) {
                                checkAdvanceFormSubmitted("finish",0,submittedAdvanceFormIds)
                            }else{
                                onFinishButtonClicked()
                            }

                        }
                    }
                }
                if (view == unableToFinishButton) {
                    onUnableToFinishOrStartButtonClicked(1)
                }
                if (view == call_ahead_button) {
                    confirmCallAhead(false)
                }
            } else {
                startRouteInterface?.let {
                    Utils.showRouteDialog(
                            this@ServiceOrderDetailScreen,
                            this@ServiceOrderDetailScreen.resources.getString(R.string.route_not_started_title),
                            this@ServiceOrderDetailScreen.resources.getString(R.string.want_to_start_route), true,
                            it)
                }
            }
        }
    }
}
