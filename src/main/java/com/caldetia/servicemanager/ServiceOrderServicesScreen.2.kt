package com.caldetia.servicemanager

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.ContextThemeWrapper
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.integration.android.IntentIntegrator
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.RequiredForms
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.utils.getReceiverFlags
import java.util.Locale
import java.util.Vector
import kotlin.text.equals

class ServiceOrderServicesScreen : AppCompatActivity() {
    private var order_id: String? = null
    private var serviceOrder: ServiceOrder? = null
    private var res: Resources? = null
    private var surfaceView: ServiceOrderCustomerSurfaceView? = null
    private var signUrlpath: String? = null
    private var stopNumber: TextView? = null
    var searchText: String = ""
    lateinit var searchSelectedCountTv: TextView
    lateinit var searchCancelBtn: TextView
    lateinit var searchEditText: EditText
    private var searchIcon: ImageView? = null
    private var imageReceiver: ImageReceiver? = null
    private var goToSig: GoToSig? = null
    private var requiredFromsList: ArrayList<RequiredForms>? = null
    private var requiredFormString: String? = ""
    private var descriptionScroll: ScrollView? = null
    private var advanceFormTemplates: ArrayList<AdvanceFormModel>? = ArrayList()
    private var sonimBroadcastReceiver: SonimScanBroadcastReceiver? = null
    private var itemsLayout: LinearLayout? = null
    private var noItemsLayout: LinearLayout? = null
    private var searchViewGroup: RelativeLayout? = null
    private var docsFrameLayout: FrameLayout? = null
    private var details_button_layout: LinearLayout? = null
    private var detailButton: ImageView? = null
    private var scheduleLayout: LinearLayout? = null
    private var schedule_button: ImageView? = null
    private var servicesProvidedButton: ImageView? = null
    private var checkAllCheckbox: CheckBox? = null
    private var checkAllTextView: TextView? = null
    private var selectallitemsText: TextView? = null
    private var cacheData: CacheData? = null
    private var description_header_bar: RelativeLayout? = null
    private var layout_check_addline: LinearLayout? = null
    private var checkAllLayout: LinearLayout? = null
    private var retainedHashMap: HashMap<String, Any>? = null
    private var requiredForms: RequiredForms? = null
    private var customProgressDialog: CustomProgressDialog? = null
    private var drawableManager: DrawableManager? = null
    private var acceptButton: Button? = null
    private var backButton: ImageButton? = null
    private var refreshButton: ImageButton? = null
    private var paymentButton: ImageView? = null
    private var signatureImageView: ImageView? = null
    private var quick_stop: Boolean = false
    private var clearOldSignatureButton: Button? = null
    private var currentSignatureSection: LinearLayout? = null
    private var signature_button_layout: LinearLayout? = null
    private var signature_text: String = ""
    private var addLineItemButton: Button? = null
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems> = ArrayList()
    private  var closedrawable: Drawable? = null
    private var dividerImage: ImageView? = null
    internal var expandableListView: ExpandableListView? = null
    private var expandableListAdapter: BaseExpandableListAdapter? = null
    private var scanCodeEditText: EditText? = null
    private var scanButton: Button? = null
    private var received_items_text: TextView? = null
    private var signature_declaration: TextView? = null
    private var services_indicator: ImageView? = null
    private var servicesProvidedButtonText: TextView? = null
    private var formButtonText: TextView? = null
    private var formsFrameLayout: FrameLayout? = null
    private var formsButton: ImageView? = null
    private var imagesButton: ImageView? = null
    private var notesButton: ImageView? = null
    private var imagesFrameLayout: FrameLayout? = null
    private var orderTitle: TextView? = null
    private var orderDescription: TextView? = null
    private var serviceOrderId: String? = null
    private var zebraBroadcastReceiver: ZebraScanBroadcastReceiver? = null
    private var notesFrameLayout: FrameLayout? = null
    private var listview: ListView? = null
    private var searchListStatus: HashMap<String, Boolean> = HashMap<String, Boolean>()
    private var signatureFlag: Boolean? = false
    private var searchdrawable: Drawable? = null
    private var startRouteInterface: StartRouteInterface? = null
    private var serviceOrderManager: ServiceOrderManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.serviceorderservice)
        res = resources
        customProgressDialog = CustomProgressDialog(this)
        DWUtilities.CreateDWProfile(res?.getString(R.string.activity_intent_filter_action))
        searchdrawable = resources.getDrawable(R.drawable.search_line_icon)
        closedrawable = resources.getDrawable(R.drawable.line_item_close)
        val activity: Activity = this;
        // Static handle to the live instance. The positive button in
        // clearOldSignatureButtonClicked compares against it and does nothing when another
        // instance has taken its place.
        serviceOrderServicesScreen = activity
        checkAllLayout = findViewById<View>(R.id.checkAllLayout) as LinearLayout
        imageReceiver = ImageReceiver()
        cacheData = this.application as CacheData
        requiredFormString = cacheData?.businessRequiredForms
        sonimBroadcastReceiver = SonimScanBroadcastReceiver()
        zebraBroadcastReceiver = ZebraScanBroadcastReceiver()
        listview = findViewById<View>(R.id.listview) as ListView
        expandableListView = findViewById<View>(R.id.expandableListView) as ExpandableListView
        detailButton = findViewById<View>(R.id.details_button) as ImageView
        notesButton = findViewById<View>(R.id.notes_button) as ImageView
        imagesButton = findViewById<View>(R.id.images_button) as ImageView
        schedule_button = findViewById<View>(R.id.schedule_button) as ImageView
        paymentButton = findViewById<View>(R.id.payment_button) as ImageView
        scanCodeEditText = findViewById<View>(R.id.scanCodeEditText) as EditText
        // Focus starts in the scan field so typed input lands there; Enter there submits the code.
        scanCodeEditText?.requestFocus()
        addLineItemButton = findViewById<View>(R.id.addLineItemButtonId) as Button
        formsButton = findViewById<View>(R.id.forms_button) as ImageView
        checkAllCheckbox = findViewById<View>(R.id.checkAllCheckboxId) as CheckBox
        checkAllTextView = findViewById<View>(R.id.selectallitems) as TextView
        layout_check_addline = findViewById<View>(R.id.layout_check_addline) as LinearLayout
        selectallitemsText = findViewById<View>(R.id.selectallitems) as TextView
        acceptButton = findViewById<View>(R.id.accept_button) as Button
        scanButton = findViewById<View>(R.id.scanButtonId) as Button
        clearOldSignatureButton = findViewById<View>(R.id.clear_old_signature_button) as Button
        currentSignatureSection = findViewById<View>(R.id.currentSignatureSection) as LinearLayout
        signatureImageView = findViewById<View>(R.id.signatureImageView) as ImageView
        dividerImage = findViewById<View>(R.id.divider) as ImageView
        drawableManager = DrawableManager(activity, "")
        received_items_text = findViewById<View>(R.id.received_items_text) as TextView
        signature_declaration = findViewById<View>(R.id.signature_declaration) as TextView
        details_button_layout = findViewById<View>(R.id.details_button_layout) as LinearLayout
        signature_button_layout = findViewById<View>(R.id.signature_button_layout) as LinearLayout
        scheduleLayout = findViewById<View>(R.id.scheduleLayout) as LinearLayout
        notesFrameLayout = findViewById<View>(R.id.notesFrameLayout) as FrameLayout
        imagesFrameLayout = findViewById<View>(R.id.imagesFrameLayout) as FrameLayout
        formsFrameLayout = findViewById<View>(R.id.formsFrameLayout) as FrameLayout
        docsFrameLayout = findViewById<View>(R.id.docsFrameLayout) as FrameLayout
        itemsLayout = findViewById<View>(R.id.itemsLayout) as LinearLayout
        stopNumber = findViewById(R.id.stopNumber)
        orderTitle = findViewById(R.id.order_title)
        orderDescription = findViewById(R.id.order_description)
        noItemsLayout = findViewById(R.id.noItemsLayout)
        searchEditText = findViewById(R.id.searchEditText)
        searchCancelBtn = findViewById(R.id.searchCancelBtn)
        searchSelectedCountTv = findViewById(R.id.searchSelectedCountTv)
        searchViewGroup = findViewById(R.id.searchViewGroup)
        searchIcon = findViewById(R.id.searchIcon)
        // Opening search resets the expansion record, shows the search bar, and hides the
        // check-all and add-line rows.
        searchIcon?.let {
            it.setOnClickListener {
                searchListStatus = HashMap<String, Boolean>()
                searchViewGroup?.visibility = (View.VISIBLE)
                searchSelectedCountTv?.visibility = (View.VISIBLE)
                searchSelectedCountTv?.text = ""
                searchIcon?.visibility = (View.GONE)
                checkAllLayout?.visibility = (View.GONE)
                layout_check_addline?.visibility = (View.GONE)
                // childCount counts row views on screen, so zero means the list shows nothing. In
                // that case the no-items layout replaces it; otherwise all groups are collapsed.
                if((expandableListView != null) && (expandableListView!!.childCount == 0) ) {
                    searchSelectedCountTv?.visibility = (View.GONE)
                    noItemsLayout?.visibility = (View.VISIBLE)
                    itemsLayout?.visibility = (View.GONE)
                    description_header_bar?.visibility = (View.GONE)
                    descriptionScroll?.visibility = (View.GONE)
                } else {
                    for (i in 0 until (expandableListAdapter?.groupCount ?: 0)) {
                        expandableListView?.collapseGroup(i);
                    }
                }
                scanCodeEditText?.requestFocus()
            }
        }
        // Undoes the layout swap made when search opened on a list with no rows.
        searchCancelBtn.setOnClickListener {
            if((expandableListView != null) && (expandableListView!!.childCount == 0) ) {
                searchSelectedCountTv?.visibility = (View.VISIBLE)
                noItemsLayout?.visibility = (View.GONE)
                itemsLayout?.visibility = (View.VISIBLE)
                description_header_bar?.visibility = (View.VISIBLE)
                descriptionScroll?.visibility = (View.VISIBLE)
            }
            searchCancel()


        }
        searchEditText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchText = s.toString()
                // The expanded or collapsed state of each group is recorded only when the first
                // character goes into an empty search box: length 1 and nothing removed. Later
                // keystrokes keep that record, so each rebuilt adapter re-expands the groups that
                // were open before the search began. A paste of several characters at once takes
                // no snapshot.
                if (searchText.length == 1 && before == 0) {
                    searchListStatus = HashMap<String, Boolean>()
                    for (i in 0 until (expandableListAdapter?.groupCount ?: 0)) {
                        if (expandableListView?.isGroupExpanded(i) == true) {
                            searchListStatus.put(expandableListAdapter?.getGroup(i).toString(), true)
                        } else {
                            searchListStatus.put(expandableListAdapter?.getGroup(i).toString(), false)
                        }
                    }
                }
                setRefreshAdapter(before == 1)

                // A close icon at the end while there is text, and a search icon at the start when
                // empty. The touch listener below measures the end drawable.
                if (searchEditText.getText().toString().length > 0) {
                    searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, closedrawable, null)
                } else {
                    searchEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(searchdrawable, null, null, null)
                }

            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // A release over the end drawable's width at the right edge clears the search. When no end
        // drawable is set, the width counts as 0.
        searchEditText.setOnTouchListener(View.OnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                // a tap on the end drawable clears the search
                if (event.rawX >= searchEditText.right - (searchEditText.compoundDrawables[2]?.bounds?.width() ?: 0)) {
                    searchEditText.setText("")
                    searchText = ""
                    setRefreshAdapter()
                    hideSoftKeyboard()
                }
            }
            // Returning false lets the field still handle the touch itself, for the cursor and
            // keyboard.
            return@OnTouchListener false
        })




        if (cacheData?.enableDocumentScanner == true) {
            docsFrameLayout?.visibility = View.VISIBLE
        } else {
            docsFrameLayout?.visibility = View.GONE
        }


        checkAllCheckbox?.setOnClickListener {

            // Old customer orders ignore the click.
            if (Utils.isCustomerPreviousOrder()) return@setOnClickListener

            // Until the route is started, the box is forced back to unchecked and a start-route
            // dialog is shown.
            if (cacheData?.routeStarted == false) {
                Utils.showRouteDialog(this@ServiceOrderServicesScreen, resources.getString(R.string.route_not_started_title), resources.getString(R.string.want_to_start_route), false, startRouteInterface)
                checkAllCheckbox?.isChecked = false
                return@setOnClickListener
            }

            val isChecked: Boolean = checkAllCheckbox?.isChecked == true
            val serviceOrderItemsList = serviceOrderItemsList

            // Checking the box marks every undelivered, non-canceled item as delivered at its full
            // quantityToBeShown(). The same index i is written to both serviceOrderItemsList and
            // serviceOrder.itemsWithoutDriverCode, so the two lists must stay index-aligned. The
            // order is saved after each item.
            if ((isChecked) && (serviceOrderItemsList.size > 0)) {
                var editItemMaster = true

                for (i in serviceOrderItemsList.indices) {
                    // With item master on, a non-canceled item whose line-item form is still
                    // pending is skipped and stays unchecked. A single toast follows the loop
                    // rather than one per item.
                    if (cacheData?.enableItemMaster ?: false) {
                        // items whose line item form is not submitted yet are left unchecked
                        if (!(serviceOrderItemsList.getOrNull(i)?.order_status ?: "").equals("Canceled", ignoreCase = true)
                                && serviceOrderItemsList.getOrNull(i)?.let { !isFormSubmitted(it) } == true) {
                            editItemMaster = false
                            continue
                        }
                    }
                    if (serviceOrderItemsList.getOrNull(i)?.delivered == false) {
                        if ((serviceOrderItemsList.getOrNull(i)?.order_status ?: "").equals("Canceled", ignoreCase = true)) continue

                        this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.delivered = true
                        // The local delivered quantity is taken from the order's copy, and the
                        // order's copy from the local list; both use quantityToBeShown().
                        this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.deliveredQuantity = serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0
                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.deliveredQuantity = this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.quantityToBeShown() ?: 0
                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.delivered = true
                        serviceOrderManager?.save(serviceOrder)

                        // A null item id is sent as an empty string.
                        insertAndUpdateEditedLineItem(this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.item_id ?: "", serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.deliveredQuantity.toString(), "", "")
                    }
                }
                if (cacheData?.enableItemMaster ?: false && !editItemMaster) {
                    displaySubmitMsgDialog()
                }
                cacheData?.enbleGroupedSiblingApp

            } else {
                // Unchecking reverts only items delivered at their full quantity. An item
                // delivered at 2 of 5 keeps its partial delivery. Canceled items are left alone,
                // and the order is saved once after the loop.
                for (i in serviceOrderItemsList.indices) {
                    if (serviceOrderItemsList.getOrNull(i)?.delivered ?: false) {
                        if (serviceOrderItemsList.getOrNull(i)?.deliveredQuantity == serviceOrderItemsList.getOrNull(i)?.quantityToBeShown()) {
                            if ((serviceOrderItemsList.getOrNull(i)?.order_status ?: "").equals("Canceled", ignoreCase = true)) continue

                            this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.delivered = false
                            this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.deliveredQuantity = 0
                            serviceOrder?.itemsWithoutDriverCode?.get(i)?.deliveredQuantity = 0
                            serviceOrder?.itemsWithoutDriverCode?.get(i)?.delivered = false


                            val itemID: String? = serviceOrderItemsList.getOrNull(i)?.item_id
                            if (itemID != null) {
                                insertAndUpdateEditedLineItem(itemID, serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                        this@ServiceOrderServicesScreen.serviceOrderItemsList[i]?.deliveredQuantity.toString(), "", "")
                            }
                        }

                    }
                }
                this@ServiceOrderServicesScreen.serviceOrderManager?.save(serviceOrder)
                cacheData?.enbleGroupedSiblingApp
            }
            // Rebuilds the list so the rows show the new delivered states.
            setRefreshAdapter()
        }


        if (cacheData?.disableCheckAllItems == true) {
            checkAllCheckbox?.visibility = View.INVISIBLE
            checkAllTextView?.visibility = View.INVISIBLE
        }

        if (cacheData?.enableMobileBarcode == true) {
            scanButton?.visibility = View.VISIBLE
            // The accept button is narrower when the scan button shares its row.
            val layoutParams = LinearLayout.LayoutParams(resources.getDimension(R.dimen.line_btn_width).toInt(), resources.getDimension(R.dimen.line_btn_height).toInt())
            layoutParams.gravity = Gravity.CENTER
            acceptButton?.layoutParams = layoutParams
        } else {
            val layoutParams2 = LinearLayout.LayoutParams(resources.getDimension(R.dimen.line_btn_witoutscan_width).toInt(), resources.getDimension(R.dimen.line_btn_witoutscan_height).toInt())
            layoutParams2.gravity = Gravity.CENTER
            acceptButton?.layoutParams = layoutParams2
        }

        // An active search is cancelled first so the scan result filters the full list.
        // IntentIntegrator then starts CustomScannerActivity as the capture screen.
        scanButton?.setOnClickListener {
            if (Utils.isCustomerPreviousOrder()) return@setOnClickListener
            if (searchText.length > 0) searchCancel()
            if (cacheData?.routeStarted == false) {
                Utils.showRouteDialog(this@ServiceOrderServicesScreen, resources.getString(R.string.route_not_started_title), resources.getString(R.string.want_to_start_route), false, startRouteInterface)
                return@setOnClickListener
            }

            IntentIntegrator(this@ServiceOrderServicesScreen)
                    .setCaptureActivity(CustomScannerActivity::class.java)
                    .initiateScan()
        }


        // Enter with non-empty text clears the field before the lookup and consumes the key. Any
        // other key, or Enter on an empty field, passes through.
        scanCodeEditText?.setOnKeyListener { v, keyCode, event ->
            val clictest: String = scanCodeEditText?.text.toString()
            if (keyCode == KeyEvent.KEYCODE_ENTER && clictest.length > 0) {
                scanCodeEditText?.setText("")
                println("********Getting barcode :$clictest")
                scanCodeEditText?.requestFocus()
                this@ServiceOrderServicesScreen.checkBarCodeInList(clictest)
                return@setOnKeyListener true
            }
            false
        }



        addLineItemButton?.setOnClickListener(View.OnClickListener {

            if (Utils.isCustomerPreviousOrder()) return@OnClickListener

            searchCancel()

            if (cacheData?.routeStarted == false) {
                Utils.showRouteDialog(this@ServiceOrderServicesScreen, resources.getString(R.string.route_not_started_title), resources.getString(R.string.want_to_start_route), false, startRouteInterface)
                return@OnClickListener
            }

            // Canceled, on-hold and unable-to-complete orders refuse new lines, each with its own
            // message.
            if (serviceOrder?.isStatusCanceled == true) {
                Utils.showErrorMessage(this@ServiceOrderServicesScreen, res?.getString(R.string.order_canceled), res?.getString(R.string.order_canceled_msg_addline))
            } else if (serviceOrder?.isStatusHold == true) {
                Utils.showErrorMessage(this@ServiceOrderServicesScreen, res?.getString(R.string.order_hold), res?.getString(R.string.order_hold_msg_addline))
            } else if (serviceOrder?.isStatusUnableToComplete == true) {
                Utils.showErrorMessage(this@ServiceOrderServicesScreen, res?.getString(R.string.order_unable_to_complete), res?.getString(R.string.order_unable_to_completed_msg_addline))
            } else {
                addLineItemEditDialog(0, "buffer_item_add")
            }
        })


        if (cacheData?.addLineItemEnable == true) {
            addLineItemButton?.visibility = View.VISIBLE
        } else {
            addLineItemButton?.visibility = View.GONE
        }


        cacheData?.enableCustomerPickup

        // A null declaration becomes "", so the !! applied to the whole if-expression never fails.
        signature_text = if (((applicationContext) as CacheData).signatureDeclaration != null) {
            ((applicationContext) as CacheData).signatureDeclaration
        } else {
            ""
        }!!

        if (signature_text != "") {
            received_items_text?.text = signature_text
            signature_declaration?.text = signature_text
        }

        paymentButton = findViewById<View>(R.id.payment_button) as ImageView

        // enablePayment is a string, and only the exact text "true" shows the button.
        if (((applicationContext) as CacheData).enablePayment != null) {
            if (((applicationContext) as CacheData).enablePayment == "true") {
                paymentButton?.visibility = View.VISIBLE
                paymentButton?.setOnClickListener {
                    paymentButtonClicked()
                }
            }
        }

        // An open FormsActivity is finished first so it does not stay beneath the details screen.
        detailButton?.setOnClickListener(View.OnClickListener {
            if(FormsActivity.formsActivity != null){
                FormsActivity.formsActivity?.finish()
            }
            detailsButtonClicked()
        })
        details_button_layout?.setOnClickListener(View.OnClickListener {
            if(FormsActivity.formsActivity != null){
                FormsActivity.formsActivity?.finish()
            }
            detailsButtonClicked()
        })

        formsButton = findViewById<View>(R.id.forms_button) as ImageView
        formButtonText = findViewById<View>(R.id.forms_button_text) as TextView
        Utils.setFormsTabVisibility(formsButton, application as CacheData, formButtonText, formsFrameLayout)
        formsButton?.setOnClickListener(View.OnClickListener { formsButtonClicked() })
        formsFrameLayout?.setOnClickListener(View.OnClickListener { formsButtonClicked() })
        docsFrameLayout?.setOnClickListener(View.OnClickListener { docsButtonClicked() })
        notesButton?.setOnClickListener(View.OnClickListener { notesButtonClicked() })
        notesFrameLayout?.setOnClickListener(View.OnClickListener { notesButtonClicked() })
        imagesButton?.setOnClickListener(View.OnClickListener { imagesButtonClicked() })
        imagesFrameLayout?.setOnClickListener(View.OnClickListener { imagesButtonClicked() })
        schedule_button?.setOnClickListener(View.OnClickListener { scheduleButtonClicked() })
        scheduleLayout?.setOnClickListener(View.OnClickListener { scheduleButtonClicked() })
        backButton = findViewById<View>(R.id.backButton) as ImageButton
        backButton?.setOnClickListener(View.OnClickListener { backButtonClicked() })
        refreshButton = findViewById<View>(R.id.refreshButton) as ImageButton
        refreshButton?.setOnClickListener(View.OnClickListener { refreshButtonClicked() })
        // With item master on, a single non-canceled item with a pending form blocks the signature
        // step.
        acceptButton?.setOnClickListener(View.OnClickListener {

            if (Utils.isCustomerPreviousOrder()) return@OnClickListener

            if (cacheData?.enableItemMaster == true) {
                if (serviceOrder != null) {
                    if (serviceOrder!!.items != null) {
                        var serviceItem: ServiceOrderItems?
                        for (i in 0 until serviceOrder!!.items.size) {
                            serviceItem = serviceOrder?.items?.get(i)
                            if (serviceItem != null && !isFormSubmitted(serviceItem) && !serviceItem.order_status.equals("Canceled", ignoreCase = true)) {
                                displaySubmitMsgDialog()
                                return@OnClickListener
                            }
                        }
                    }

                }
            }


            goToSig = GoToSig(this@ServiceOrderServicesScreen)
            goToSig!!.execute()
        })
        clearOldSignatureButton?.setOnClickListener(View.OnClickListener { clearOldSignatureButtonClicked() })
        val bundle = intent.extras
        serviceOrderManager = ServiceOrderManager(this)
        serviceOrderManager?.setContext(this)
        // Falls back to an empty list so later calls always get a list.
        advanceFormTemplates = serviceOrderManager?.fetchAdvancedFormTemplatesFromDb() ?: ArrayList()

        if (bundle != null) {
            order_id = bundle.getString("order_id")
            // quick_stop defaults to false and is passed on when refreshing.
            quick_stop = bundle.getBoolean("quick_stop", false)
            if (order_id != null) {
                serviceOrderId = order_id!!
                loadData()
            }
        }
        if (retainedHashMap != null) {

            if (retainedHashMap!!.containsKey("signature_sequences") && surfaceView != null) {
                surfaceView!!.setSequences(retainedHashMap!!["signature_sequences"] as Vector<ServiceOrderSignatureView.PointSequence>)
            }
        }
        servicesProvidedButton = findViewById<View>(R.id.services_provided_button) as ImageView
        services_indicator = findViewById<View>(R.id.services_indicator) as ImageView
        servicesProvidedButtonText = findViewById<View>(R.id.services_provided_button_text) as TextView

        if (cacheData?.disableSignature == true) {
            servicesProvidedButton?.setBackgroundResource(R.drawable.ic_lineitem_act)
            currentSignatureSection?.visibility = View.GONE
            signatureImageView?.visibility = View.GONE
            dividerImage?.visibility = View.GONE
            servicesProvidedButtonText?.text = res?.getString(R.string.details_titles_line_items)
        } else {
            servicesProvidedButton?.setBackgroundResource(R.drawable.ic_signature_act_hover)
            servicesProvidedButtonText?.setText(res?.getString(R.string.signature))
        }
        servicesProvidedButtonText?.setTextColor(Color.parseColor("#0C47C7"))
        servicesProvidedButtonText?.setTypeface(Utils.DMSansBold(this))
        try {
            // API 33 and above need an exported/not-exported flag on dynamic receivers;
            // getReceiverFlags() supplies it. Failures are caught so that onCreate carries on.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(imageReceiver, IntentFilter("signature_line_item_image"), getReceiverFlags())
            } else {
                registerReceiver(imageReceiver, IntentFilter("signature_line_item_image"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        hideSoftKeyboard()
        // If loadData did not run, the order is fetched here. If it was loaded and already has a
        // signature URL, the add-line button is hidden.
        if (serviceOrder == null) serviceOrder = serviceOrderManager?.setContext(this)?.getServiceOrder(serviceOrderId)
        else if (serviceOrder?.signatureUrl != null && serviceOrder?.signatureUrl?.length ?: 0 > 0) {

            addLineItemButton?.visibility = View.GONE
        }
        // A null order shows the text "null" as the stop number.
        stopNumber?.setText(serviceOrder?.stop_number.toString())

        if (cacheData?.enableOrderLevelOtp == true || cacheData?.enableCustomerPickup == true) {
            stopNumber?.visibility = View.GONE
        }

        orderTitle?.text = serviceOrder?.client?.uppercase(Locale.ROOT)
        orderDescription?.text = serviceOrder?.number + " - " + serviceOrder?.serviceOrderType?.uppercase(Locale.ROOT)

        if (cacheData?.isLimitedCarrier == false) {
            scheduleLayout?.visibility = View.GONE
        }

        if (cacheData?.enbleCamScanner == true) {
            signatureImageView?.setOnClickListener {
                val intent = Intent(this@ServiceOrderServicesScreen, FullViewImageSignature::class.java)
                intent.putExtra("Imageurl", signUrlpath)
                startActivity(intent)
            }
        }

        try {
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(sonimBroadcastReceiver, IntentFilter("com.sonim.barcode_read"), getReceiverFlags())
            } else {
                registerReceiver(sonimBroadcastReceiver, IntentFilter("com.sonim.barcode_read"))
            }
            // Asks DataWedge to send scanner status notifications to this package. The filter also
            // takes the app's own action, which carries scan data to ZebraScanBroadcastReceiver.
            val bmundle = Bundle()
            bmundle.putString("com.symbol.datawedge.api.APPLICATION_NAME", packageName)
            bmundle.putString("com.symbol.datawedge.api.NOTIFICATION_TYPE", "SCANNER_STATUS")
            DWUtilities.sendDataWedgeIntentWithExtra("com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION", bmundle)

            // register for result.
            val filter = IntentFilter()
            filter.addAction("com.symbol.datawedge.api.NOTIFICATION_ACTION")
            filter.addAction("com.symbol.datawedge.api.RESULT_ACTION")
            filter.addCategory("android.intent.category.DEFAULT")
            filter.addAction(resources.getString(R.string.activity_intent_filter_action))
            filter.addAction(resources.getString(R.string.activity_action_from_service))
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(zebraBroadcastReceiver, filter, getReceiverFlags())
            } else {
                registerReceiver(zebraBroadcastReceiver, filter)
            }
            DWUtilities.sendDataWedgeIntentWithExtra("com.symbol.datawedge.api.ACTION", "com.symbol.datawedge.api.GET_VERSION_INFO", "")

        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (serviceOrder != null && requiredFormString != null && requiredFormString!!.length > 0) {
            requiredFromsList = Utils.getRequiredFormsList(requiredFormString)
        }

        // Assigned last in onCreate. Listeners above read it only when clicked, and
        // setRefreshAdapter dereferences it with !!.
        startRouteInterface = object : StartRouteInterface {
            override fun startRoute() {
                Utils.startEndRoutePopup(this@ServiceOrderServicesScreen, "start", Utils.selected_route_date)
            }

            override fun orderStatus() {

            }

        }
    }

    /**
     * Scans arrive in the "data" extra; null or empty values are ignored.
     */
    inner class SonimScanBroadcastReceiver : BroadcastReceiver() {
        var context: Context? = null
        override fun onReceive(context: Context, intent: Intent) {
            this.context = context
            val b = intent.getStringExtra("data")
            if (b != null && b.length > 0) {
                checkBarCodeInList(b)
            }
        }
    }


    companion object {
        @JvmField
        var serviceOrderServicesScreen: Activity? = null
    }
    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterReceiver(imageReceiver)
            unregisterReceiver(sonimBroadcastReceiver)
            unregisterReceiver(zebraBroadcastReceiver)
            if (advanceFormTemplates != null) advanceFormTemplates!!.clear()
        } catch (ret: Exception) {
            ret.printStackTrace()
        }
        // The static handle is cleared here only on the MC320 model; on other devices it keeps
        // pointing at this instance after destroy.
        if(Build.MODEL.equals("MC320",true)) {
            serviceOrderServicesScreen = null
        }
    }
    /**
     * The order is reloaded from storage so details show the latest saves. signatureFlag selects
     * the detail screen, and otherwise the screen size does.
     */
    private fun detailsButtonClicked() {
        serviceOrder = serviceOrderManager!!.getServiceOrder(serviceOrderId)
        val intent: Intent
        if (signatureFlag!!) {
            intent = Intent(this, ServiceOrderDeatailActivity::class.java)
        } else {
            val intent1: Intent
            if (Utils.isLargeScreenTablet(this)) {
                intent1 = ServiceOrder_Details_Large_Screen.LargeScreenDeliveryActivity()
            } else if (Utils.isMediumWidthTablet(this)) {
                intent1 = ServiceOrder_Details_Large_Screen.MediumSizeScreenDeliveryActivity()
                intent1.putExtra("titleVisible", "title")
            } else {
                intent1 = ServiceOrder_Details()
            }
            intent = intent1
        }
        intent.putExtra("order_id", serviceOrderId)
        intent.putExtra("saveorder", "")
        startActivity(intent)
    }

    /**
     * The payment flags in "DRIVERATION" are reset before the card terminal opens. Each apply()
     * writes asynchronously.
     */
    private fun paymentButtonClicked() {
        val prefs = getSharedPreferences("DRIVERATION", MODE_PRIVATE)
        prefs.edit().putBoolean("MV1Payment", false).apply()
        val prefs2 = getSharedPreferences("DRIVERATION", MODE_PRIVATE)
        prefs2.edit().putBoolean("fromCreditCard", false).apply()
        prefs2.edit().putString("paySrcIso","").apply()
        prefs2.edit().putInt("paySrcGroup",0).apply()
        val intent = Intent(this, CreditCardTerminal::class.java)
        intent.putExtra("order_id", serviceOrderId)
        startActivity(intent)
    }

    fun backButtonClicked() {
        searchText = ""
        finish()
    }

    /**
     * The refresh goes through GetOrdersOnceService, tagged with its source and this order id.
     */
    fun refreshButtonClicked() {
        searchText = ""
            val intent = Intent(this@ServiceOrderServicesScreen, GetOrdersOnceService::class.java)
            intent.putExtra("refresh_source", "service_order")
            intent.putExtra("refresh_orderId", serviceOrderId)
            if (quick_stop) {
                intent.putExtra("quick_stop", true)
            }
            startService(intent)

    }

    private fun clearOldSignatureButtonClicked() {
        searchText = ""
        val alertTitle: String?
        serviceOrder = serviceOrderManager!!.getServiceOrder(serviceOrderId)
        // With item master on and itemsWithoutDeliveredItem empty, only a "No Delivered Items"
        // notice is shown.
        if (serviceOrder!!.itemsWithoutDeliveredItem.size == 0 && cacheData!!.enableItemMaster) {
            val demoConfirmDialog: DemoConfirmDialog = object : DemoConfirmDialog(this, "No Delivered Items", "Please select delivered item(s)") {
                override fun positiveButtonClicked() {
                    this.dismiss(DialogInterface.BUTTON_POSITIVE)
                }
            }
            demoConfirmDialog.setOkCancelAlert(false)
            demoConfirmDialog.setPositiveButtonName("OK")
            demoConfirmDialog.show()
            return
        }
        // The prompt wording depends on disableSignature, enableItemMaster and whether
        // itemsWithoutDeliveredItem has entries.
        if (cacheData!!.disableSignature && cacheData!!.enableItemMaster && serviceOrder!!.itemsWithoutDeliveredItem.size > 0) {
            alertTitle = "You are going to capture Delivered Item Evidence."
        } else if (!cacheData!!.disableSignature && cacheData!!.enableItemMaster && serviceOrder!!.itemsWithoutDeliveredItem.size > 0) {
            alertTitle = "You can proceed and capture Delivered Item Evidence."
        } else {
            alertTitle = "Do you want to delete old signature?"
        }
        object : DemoConfirmDialog(this, alertTitle, "Press YES or NO to continue") {
            override fun positiveButtonClicked() {
                if(serviceOrderServicesScreen != this@ServiceOrderServicesScreen){
                    dismiss(DialogInterface.BUTTON_POSITIVE)
                    return
                }else if (res!!.getString(R.string.no_internet) == Utils.checkServiceOrdersStatus(this@ServiceOrderServicesScreen)) {
                    dismiss(DialogInterface.BUTTON_POSITIVE)
                    return
                }
                // Deletes the stored signature images, clears the signature info on the order, and
                // saves it. Adding lines is allowed again afterwards.
                removeDir(cacheData!!.driverDirectory() + "/IMAGES/Signatures/" + serviceOrderId)
                serviceOrderManager?.setupServiceOrderSignatureInfoForSaving("", "", serviceOrder)
                serviceOrderManager?.save(serviceOrder)
                surfaceView!!.clear()
                surfaceView!!.setSignatureCaptured(false)
                currentSignatureSection!!.visibility = View.GONE
                signatureImageView!!.setImageResource(0)
                addLineItemButton!!.visibility = View.VISIBLE
                dismiss(DialogInterface.BUTTON_POSITIVE)
            }

            override fun negativeButtonClicked() {
                dismiss(DialogInterface.BUTTON_NEGATIVE)
            }
        }.show()
    }

    /**
     * Captures a screenshot and its orientation into BitmapHandler, and keeps the current strokes.
     * It then relaunches this same activity for a result, with the declaration, disclaimer and
     * form extras. requiredForms must be set before this runs.
     */
    private fun GoToSigPage1(str_helper_text_pic: String) {
        searchText = ""
        val bmp = ServiceOrderAndroidScreenShot.takeScreenShot(this)
        if (bmp != null) {
            BitmapHandler.bitmap1 = bmp
            BitmapHandler.step1orientation = resources.configuration.orientation
        }
        retainedHashMap = HashMap()
        if (surfaceView != null) {
            retainedHashMap!!["signature_sequences"] = surfaceView!!.mSequences
        }
        val intent = Intent(this, ServiceOrderServicesScreen::class.java)
        intent.putExtra("order_id", serviceOrderId)
        intent.putExtra("declare_value", str_helper_text_pic)
        intent.putExtra("disclaimer_value", requiredForms!!.text)
        intent.putExtra("forms_type", requiredForms!!.form)
        intent.putExtra("forms_id", requiredForms!!.code)
        startForSignatureResult.launch(intent)
    }


    fun displaySubmitMsgDialog() {
        showToast(this, getString(R.string.submit_line_item_form_msg))
    }

    /**
     * A line-item form counts as submitted when the item has no line_item_advanced_form_templates
     * at all. When templates exist, it counts only if isofflinedata equals "0", in any case.
     * Examples: templates null gives true; templates present with "0" gives true; with "1" or null
     * gives false; a null item gives true.
     */
    private fun isFormSubmitted(serviceOrderItem: ServiceOrderItems?): Boolean {
        var isLineItemFormPresent = false
        var isLineItemFormSubmittedLocally = false
        if (serviceOrderItem != null && serviceOrderItem.isofflinedata != null && (serviceOrderItem.isofflinedata.equals("0", ignoreCase = true))) {
            isLineItemFormSubmittedLocally = true
        }

        if (serviceOrderItem != null && serviceOrderItem.line_item_advanced_form_templates != null) {
            isLineItemFormPresent = true
        }
        return if (isLineItemFormPresent && isLineItemFormSubmittedLocally) {
            true
        } else !isLineItemFormPresent

    }

    private fun displaySignatureNotCapturedDialog() {
        showToast(this, getString(R.string.no_signature_captured))
        scheduleButtonClicked()
    }
    /**
     * Registered as a property initializer because registerForActivityResult must run before the
     * activity reaches STARTED. Both result codes take the same path: the signature strokes
     * returned under "retainedHashMap" are restored and redrawn, whether or not the relaunched
     * screen reported success.
     */
    var startForSignatureResult = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            if (result.data != null && result.data!!.extras != null) {
                val bun = result.data!!.extras
                retainedHashMap = bun!!["retainedHashMap"] as HashMap<String, Any>?
            }
            if (retainedHashMap!!.containsKey("signature_sequences") && surfaceView != null) {
                surfaceView!!.setSequences(retainedHashMap!!["signature_sequences"] as Vector<*>?)
                surfaceView!!.update()
            }
        } else {
            if (result.data != null && result.data!!.extras != null) {
                val bun = result.data!!.extras
                retainedHashMap = bun!!["retainedHashMap"] as HashMap<String, Any>?
            }
            if (retainedHashMap!!.containsKey("signature_sequences") && surfaceView != null) {
                surfaceView!!.setSequences(retainedHashMap!!["signature_sequences"] as Vector<*>?)
                surfaceView!!.update()
            }
        }
    }

    /**
     * Indices come from the database item list for this order. An index that is out of range in
     * serviceOrderItemsList throws and is caught per iteration, so the remaining rows are still
     * processed.
     */
    inner class ImageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val ServiceOrderItemId = intent.getStringExtra("service_order_item_id")
            for (i in App.db!!.getServiceItemList(serviceOrderId)!!.indices) {
                try {
                    // Each row's image list is replaced, not appended to, with the images stored
                    // for the item id named in the broadcast.
                    serviceOrderItemsList[i]!!.serviceOrderItemsImages = java.util.ArrayList()
                    val imgList = App.db!!.getServiceImagesList(serviceOrderId, ServiceOrderItemId)!!
                    val serviceItemImagesList = java.util.ArrayList<ServiceOrderItemImages?>()
                    for (j in imgList!!.indices) {
                        val serviceOrderItemImages: ServiceOrderItemImages = ServiceOrderItemImages()
                        serviceOrderItemImages.name = ServiceOrderItemId
                        serviceOrderItemImages.fileLocation = imgList[j]
                        serviceItemImagesList.add(serviceOrderItemImages)
                    }
                    serviceOrderItemsList[i]!!.serviceOrderItemsImages.addAll(serviceItemImagesList)
                } catch (ret: Exception) {
                    ret.printStackTrace()
                }
            }
            // The list is rebuilt only when the adapter's first group has children.
            if (expandableListView != null && expandableListAdapter?.getChildrenCount(0) ?: 0 > 0) setRefreshAdapter()
        }
    }


    /**
     * Only the app's own intent-filter action is handled; the DataWedge notification and result
     * actions also in the filter are ignored here. An empty scan code logs the scanner utility's
     * error instead of looking anything up.
     */
    inner class ZebraScanBroadcastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val action = intent.action
                if (action == null) return
                if (action == context.resources.getString(R.string.activity_intent_filter_action)) {
                    //  received a result.
                    val result = intent.extras!!.getString("com.symbol.datawedge.api.RESULT_GET_VERSION_INFO")
                    if (result != null) {
                        println("Zebera Barcode result :$result")
                    }
                    val clickvalue = App.barcodeScannerUtils!!.getScanCode(intent)
                    try {
                        if (clickvalue != null && clickvalue.length > 0) {
                            this@ServiceOrderServicesScreen.checkBarCodeInList(clickvalue)
                        } else {
                            println("**********BarcodeScannerUtils Error  :" + App.barcodeScannerUtils!!.error)
                        }
                    } catch (ret: Exception) {
                        ret.printStackTrace()
                    }
                }
            } catch (ret: Exception) {
                ret.printStackTrace()
            }
        }
    }

    /**
     * When isSelectedarea("1") holds, only items fully delivered (deliveredQuantity ==
     * quantityToBeShown()) or fully rejected (rejected > 0 and equal to quantityToBeShown()) are
     * listed. Otherwise every item is listed, with its delivered quantity pre-checked.
     */
    private fun loadData() {
        serviceOrder = serviceOrderManager!!.getServiceOrder(serviceOrderId)
        if (serviceOrder != null && serviceOrder!!.items != null && serviceOrder!!.isSelectedarea("1")) {
            for (i in 0 until serviceOrder!!.items.size) {
                if (serviceOrder!!.getItem(i)!!.delivered) {
                    if (serviceOrder!!.getItem(i)!!.deliveredQuantity == serviceOrder!!.getItem(i)!!.quantityToBeShown()) {
                        val serviceItemObject: ServiceOrderItems = serviceOrder!!.getItem(i)!!
                        serviceItemObject!!.setCheckedForQuantity(serviceOrder!!.getItem(i)!!.deliveredQuantity)
                        serviceOrderItemsList.add(serviceItemObject)
                    }
                } else if (serviceOrder!!.getItem(i)!!.getQuantityRejected() > 0 && serviceOrder!!.getItem(i)!!.getQuantityRejected() == serviceOrder!!.getItem(i)!!.quantityToBeShown()) {
                    val serviceItemObject: ServiceOrderItems = serviceOrder!!.getItem(i)!!
                    serviceOrderItemsList.add(serviceItemObject)
                }
            }
        } else if (serviceOrder != null && serviceOrder!!.items != null) {
            for (i in 0 until serviceOrder!!.items.size) {
                val serviceItemObject: ServiceOrderItems = serviceOrder!!.items[i]!!
                serviceOrder!!.getItem(i)!!.setCheckedForQuantity(serviceOrder!!.getItem(i)!!.deliveredQuantity)
                serviceOrderItemsList.add(serviceItemObject)
            }
        }




        if (serviceOrder!!.items != null) {
            descriptionScroll?.visibility = View.VISIBLE
            // Each delivered item appends one line to the declaration text. For example,
            // quantityToBeShown() 3 and item_name "Pallet" give "3X Pallet" and a newline, added
            // after any declaration text already set in onCreate.
            for (o in 0 until serviceOrder!!.items.size) {
                if (serviceOrder!!.items[o]!!.delivered) {
                    received_items_text!!.append(serviceOrder!!.items[o]!!.quantityToBeShown().toString() + "X " + serviceOrder!!.items[o]!!.item_name + "\n")
                }
            }
        }

        serviceOrder!!.signatureUrl.let {
            surfaceView!!.loadImage(this, (serviceOrder!!.signatureUrl))
        }


        loadItemsList()

        hideSoftKeyboard()
    }

    /**
     * Rebuilds the adapter from scratch on every call with the current searchText, then re-expands
     * groups from searchListStatus. A group whose key is missing reads as the string "null", not
     * "true", so it stays collapsed.
     */
    fun setRefreshAdapter(isTextRemoved: Boolean = false) {
        // The scanning flag goes on the adapter that is current before it is replaced below. It is
        // true only while the check-all/add-line row is INVISIBLE, not GONE or VISIBLE.
        if (layout_check_addline?.visibility == View.INVISIBLE) (expandableListAdapter as? ExpandableListAdapter)?.setScanningFlag(true) else (expandableListAdapter as? ExpandableListAdapter)?.setScanningFlag(false)
        val adapter = ExpandableListAdapter(serviceOrderId, searchText, false, startRouteInterface!!)
        adapter.setAdvancedTemplates(advanceFormTemplates)
        adapter.setServiceOrder(serviceOrder)
        adapter.setLayoutParams(layout_check_addline, checkAllTextView, selectallitemsText)
        adapter.setCheckForSearchList(checkAllLayout)
        expandableListAdapter = adapter
        expandableListView!!.setAdapter(expandableListAdapter)
            hideSoftKeyboard()
        for (i in 0 until expandableListAdapter!!.groupCount) {
            if (searchListStatus!!.get(expandableListAdapter!!.getGroup(i).toString()).toString().equals("true", ignoreCase = true)) {
                expandableListView!!.expandGroup(i)
            }
        }
    }

    /**
     * Shows the list only when an adapter exists and there are items; otherwise it shows the
     * no-items layout.
     */
    private fun loadItemsList() {
        if (expandableListAdapter != null && serviceOrderItemsList.size > 0) {
            noItemsLayout!!.visibility = View.GONE
            itemsLayout!!.visibility = View.VISIBLE
            layout_check_addline!!.visibility = View.VISIBLE
            setRefreshAdapter()
        } else {
            description_header_bar?.visibility = View.GONE
            noItemsLayout!!.visibility = View.VISIBLE
            itemsLayout!!.visibility = View.GONE
            layout_check_addline!!.visibility = View.GONE
            description_header_bar?.visibility = View.GONE
            descriptionScroll?.visibility = View.GONE
        }
    }


    private fun addLineItemEditDialog(serviceOrderItemPosition: Int, Station: String?) {
        val serviceOrderItemID: String
        val serviceOrderItemQuantity: String
        val serviceOrderItem: ServiceOrderItems?
        val al: LayoutInflater = layoutInflater
        val viewdialog: View = al.inflate(R.layout.line_item_add_screen, null)
        val alert = AlertDialog.Builder(ContextThemeWrapper(this, R.style.AppTheme_Dialog), R.style.AppTheme_Dialog)
        alert.setView(viewdialog)
        val dialog = alert.show()
        val dialogClose = dialog.findViewById<ImageView>(R.id.dialogCloseImageId)
        val layout = dialog.findViewById<LinearLayout>(R.id.item_edit_layout)
        val halfnamebutton = dialog.findViewById<Button>(R.id.halfnamebutton)
        val fullnamebutton = dialog.findViewById<Button>(R.id.fullnamebutton)
        val addLineItemBarcodeEditText = dialog.findViewById<EditText>(R.id.addLineItemBarcodeEditTextId)
        val addLineItemNameTextView = dialog.findViewById<TextView>(R.id.addLineItemNameTextViewId)
        val addLineItemQuantityEditText = dialog.findViewById<EditText>(R.id.addLineItemQuantityEditTextId)
        val cancelButton = dialog.findViewById<Button>(R.id.cancelButton)
        val createLineItemButton = dialog.findViewById<Button>(R.id.createLineItemButtonId)
        // Add stays disabled until Enter in the barcode field has looked the item up and filled in
        // its name.
        createLineItemButton!!.isEnabled = false
        addLineItemBarcodeEditText!!.requestFocus()
        if (Station.equals(Constants.XML_NODE_MATERIAL, ignoreCase = true)) createLineItemButton.text = "Add" else createLineItemButton.text = "Add"
        halfnamebutton!!.visibility = View.GONE
        fullnamebutton!!.visibility = View.GONE
        serviceOrderItem = serviceOrder!!.getItem(serviceOrderItemPosition)
        serviceOrderItemID = ""
        serviceOrderItemQuantity = ""
        addLineItemBarcodeEditText!!.setText(serviceOrderItemID)
        addLineItemQuantityEditText!!.setText(serviceOrderItemQuantity)
        addLineItemNameTextView!!.setText("")
        createLineItemButton!!.setOnClickListener(View.OnClickListener { v ->
            Utils.hideKeyboard(createLineItemButton, this)
            // An empty barcode or quantity shows an alert and leaves the dialog open.
            if (addLineItemBarcodeEditText.getText().toString().equals("", ignoreCase = true) || addLineItemQuantityEditText.getText().toString().equals("", ignoreCase = true)) {
                Utils.showOneButtonDialogue(
                    this@ServiceOrderServicesScreen,
                    resources.getString(R.string.btnOK),
                    resources.getString(R.string.alert_heading),
                    resources.getString(R.string.emtpy_barcode)
                )
                return@OnClickListener
            }
            // The dialog closes before the item is added. A failure while adding or saving is only
            // logged, and the list is rebuilt either way.
            dialog.dismiss()
            try {
                addItemToServiceOrderListForSpecifiedMethod(serviceOrder, addLineItemBarcodeEditText.text.toString(), addLineItemQuantityEditText.text.toString())
                serviceOrderManager!!.save(serviceOrder)
                // The extra line-item calls run only with item master or lift break on, a quantity
                // that is not exactly "0", and a barcode of at most 50 characters. The quantity is
                // compared as text, so "00" passes.
                if ((cacheData!!.enableItemMaster || cacheData!!.isLiftBreak)
                    && addLineItemQuantityEditText.text.toString() != "0"
                    && addLineItemBarcodeEditText.text.toString().length <= 50
                ) {
                    val commaSepQuantity = addLineItemQuantityEditText.text.toString()
                    val commaSepBarCode = addLineItemBarcodeEditText.text.toString()
                    // At least one must hold: operations available, an order type containing
                    // "final mile", or advanced-form saving with isAdvOnOpClick.
                    if (cacheData!!.availableOperations() != 0 || cacheData!!.orderType().lowercase(Locale.getDefault()).contains("final mile")
                        || cacheData!!.enbleSaveAdvanceForm() && (cacheData!!.isAdvOnOpClick)
                    ) {
                        onNewLineItemSaveClick(this@ServiceOrderServicesScreen, serviceOrderId, true, "LineItemAdd", "", commaSepBarCode, commaSepQuantity, "", "")
                        insertAndUpdateAddedLineItem(commaSepBarCode, commaSepQuantity, "", "")
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            setRefreshAdapter()
        })
        cancelButton!!.setOnClickListener(View.OnClickListener { v -> dialog.dismiss() })
        dialogClose!!.setOnClickListener(View.OnClickListener { v -> dialog.dismiss() })
        if (Build.VERSION.SDK_INT >= 28) {
            createLineItemButton.setBackgroundResource(R.drawable.ic_add_btn)
        } else {
            createLineItemButton.setBackgroundResource(R.drawable.ic_add_btn)
        }
        halfnamebutton!!.setOnClickListener { halfnamebutton.setVisibility(View.GONE) }
        // Enter in the barcode field filters the list to that code and fills the item name from
        // the matching item.
        addLineItemBarcodeEditText!!.setOnKeyListener { v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                println("********Getting Add barcode :" + addLineItemBarcodeEditText.getText().toString())
                loadToAdapter(addLineItemBarcodeEditText.text.toString())
                addLineItemNameTextView.setText(serviceOrder!!.getItemsWithBarCode(addLineItemBarcodeEditText.text.toString())!!.item_name)
                halfnamebutton.setText(serviceOrder!!.getItemsWithBarCode(addLineItemBarcodeEditText.text.toString())!!.item_name)
                fullnamebutton!!.text = serviceOrder!!.getItemsWithBarCode(addLineItemBarcodeEditText.text.toString())!!.item_name
                createLineItemButton.isEnabled = true
                addLineItemQuantityEditText.requestFocus()
                return@setOnKeyListener true
            }
            false
        }
        // Touching the quantity field shows the looked-up name in the short name button; touches
        // still pass through.
        addLineItemQuantityEditText!!.setOnTouchListener { v, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (addLineItemNameTextView.getText().toString().length > 0) {
                    halfnamebutton.setVisibility(View.VISIBLE)
                    halfnamebutton.setText(addLineItemNameTextView.getText().toString())
                }
            }
            false
        }
        fullnamebutton!!.setOnClickListener { fullnamebutton.setVisibility(View.GONE) }
        addLineItemBarcodeEditText.requestFocus()
        // Touching the name shows it in full. All touches are consumed.
        addLineItemNameTextView!!.setOnTouchListener { view, event ->
            if (event.action == MotionEvent.ACTION_UP) {
                fullnamebutton.setVisibility(View.VISIBLE)
                halfnamebutton.setVisibility(View.GONE)
                addLineItemNameTextView.clearFocus()
            }
            true
        }
    }

    /**
     * Records which groups are expanded, filters the adapter by text, then re-expands the recorded
     * groups by their toString() keys.
     */
    fun loadToAdapter(text: String) {
        searchListStatus = HashMap<String, Boolean>()
        for (i in 0 until expandableListAdapter!!.groupCount) {
            if (expandableListView!!.isGroupExpanded(i)) {
                searchListStatus!!.put(expandableListAdapter!!.getGroup(i).toString(), true)
            } else {
                searchListStatus!!.put(expandableListAdapter!!.getGroup(i).toString(), false)
            }
        }
        (expandableListAdapter as ExpandableListAdapter).getFilter().filter(text)
        for (i in 0 until expandableListAdapter!!.groupCount) {
            if (searchListStatus!!.get(expandableListAdapter!!.getGroup(i).toString()).toString().equals("true", ignoreCase = true)) {
                expandableListView!!.expandGroup(i)
            }
        }
    }

    /**
     * Scans are acted on only while the list shows at least one row. A code matches an undelivered
     * item by item_id, ignoring case, and filters the list to it. Delivered items are never
     * matched.
     */
    private fun checkBarCodeInList(clictest: String) {
        if (expandableListView != null && expandableListView!!.childCount > 0) {
            var isBarCodeValid = false
            var acceptButtonStatus = true
            for (i in 0 until serviceOrderItemsList.size) {
                if (!serviceOrderItemsList.getOrNull(i)!!.delivered) {
                    val bcode = serviceOrderItemsList.getOrNull(i)!!.item_id
                    if (bcode != null && bcode.equals(clictest, ignoreCase = true)) {
                        loadToAdapter(clictest)
                        isBarCodeValid = true
                    }
                } else {
                    if (serviceOrderItemsList.getOrNull(i)!!.deliveredQuantity != serviceOrderItemsList.getOrNull(i)!!.quantityToBeShown()) {
                        acceptButtonStatus = false
                    }
                }
            }
            // When nothing matches, the toast reads "Order Cleared" if every delivered item is at
            // full quantity. If any delivered item is partial, it reads "<code> Invalid Barcode"
            // instead.
            if (!isBarCodeValid) {
                val showToast: Toast
                if (acceptButtonStatus) showToast = Toast.makeText(this@ServiceOrderServicesScreen, "Order Cleared", Toast.LENGTH_SHORT) else showToast = Toast.makeText(this@ServiceOrderServicesScreen, clictest + " Invalid Barcode", Toast.LENGTH_SHORT)
                showToast.setGravity(Gravity.CENTER_VERTICAL or Gravity.CENTER_HORIZONTAL, 0, 0)
                showToast.show()
                scanCodeEditText!!.setText("")
                scanCodeEditText!!.requestFocus()
            } else {
                scanCodeEditText!!.setText("")
                scanCodeEditText!!.requestFocus()
            }
            if (loadItemForAcceptButtonEnable()) {
                acceptButton!!.isEnabled = false
            }
            scanCodeEditText!!.requestFocus()
        }
    }
    /**
     * True only when every listed item is delivered, so an empty list gives false. Examples:
     * [delivered, delivered] gives true; [delivered, undelivered] gives false at the first
     * undelivered item.
     */
    private fun loadItemForAcceptButtonEnable(): Boolean {
        var acceptButtonVisible: Boolean = false
        for (i in 0 until serviceOrderItemsList!!.size) {
            if (serviceOrderItemsList!!.getOrNull(i)!!.delivered) {
                acceptButtonVisible = true
            } else {
                acceptButtonVisible = false
                break
            }
        }
        return acceptButtonVisible
    }

    /**
     * Nothing to hide when no view has focus.
     */
    private fun hideSoftKeyboard() {
        val view = this.currentFocus
        if (view != null) {
            val imm = getSystemService(
                Context.INPUT_METHOD_SERVICE
            ) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }
}
