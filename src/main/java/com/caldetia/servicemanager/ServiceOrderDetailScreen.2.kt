package com.caldetia.servicemanager

import android.content.res.Resources
import android.os.Bundle
import android.os.Handler
import android.text.InputFilter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.github.aakira.expandablelayout.ExpandableRelativeLayout
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.RequiredForms
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.util.DecimalDigitsInputFilter
import com.brilabex.sdk.remoteapi.Api
import com.brilabex.sdk.remoteapi.ApiCallback
import java.util.ArrayList
import java.util.Calendar

class ServiceOrderDetailScreen : ServiceOrderBase() {

    private var lineItemBelowView: View? = null
    protected var rvDeepLinks : RecyclerView? = null
    private var description: TextView? = null
    private var customItemLabelcontainer : RelativeLayout? = null
    private var image_div_bottom_customFields: RelativeLayout? = null
    private var listContainerCustomVariable : LinearLayout? = null
    protected var llUpcomingOrdersItems : LinearLayout? = null
    protected var llUpcomingOrdersDynamicLayout : LinearLayout? = null
    protected var llUpcomingOrderDetails : LinearLayout? = null
    private var gridViewContainerCustomVariables : LinearLayout? = null
    private var gridviewViewCustomVariables : GridView? = null
    private var customVariableAdapter : CustomVariableAdapter? = null
    private var customVariableListView : ListView? = null
    private var preRouteCallStatus: TextView? = null
    private var preRouteCallStatusLayout: LinearLayout? = null
    private var serviceOrderTypeText : TextView? = null
    private var client : TextView? = null
    protected var mapButton : RelativeLayout? = null
    protected var footerButtonsLayout : LinearLayout? = null
    private var additionaDetailslayout : LinearLayout? = null
    private var phone2Layout : LinearLayout? = null
    private var phone3Layout : LinearLayout? = null
    private var scrollView : NestedScrollView? = null
    private var order_id : String? = null
    private var statusImgview : ImageView? = null
    private var callexpandableLayout : ExpandableRelativeLayout? = null
    private var customProgressDialog : CustomProgressDialog? = null
    protected var totalCountLayout1 : RelativeLayout? = null
    protected var directionsButton : RelativeLayout? = null
    protected var phone2 : TextView? = null
    private var phone3 : TextView? = null
    private var readyForPickupButton : Button? = null
    private var restartButton : Button? = null
    private var finishButton : Button? = null
    protected var formsFrameLayout : FrameLayout? = null

    private var phone: TextView? = null
    private var address : TextView? = null
    protected var address2 : TextView? = null

    protected var totalPickedItemCount : TextView? = null
    private var mtxt_request_time : TextView? = null
    protected var mtxt_window_time : TextView? = null
    protected var mtxt_schedule_time : TextView? = null
    private var turnbyaddress : TextView? = null
    protected var txt_AddressStrength : TextView? = null
    private var txt_order_return_code_status : TextView? = null
    private var callStatus : TextView? = null
    private var schedulingStatusLayout : TableRow? = null
    protected var sendDeliveryReceiptButton : Button? = null

    private var txtCod : TextView? = null
    private var text_turnbyturn : TextView? = null
    private var accountNameLayout: TableRow? = null
    private var accountNameText: TextView? = null
    private var res: Resources? = null
    private var jobName : TextView? = null
    protected var call_ahead_status_layout : TableRow? = null
    protected var call_ahead_status_text : TextView? = null
    protected var driver_customer_contact_layout: RelativeLayout? = null
    private var lineItemListView: ListView? = null
    private var inputFilter: Array<InputFilter>? = null

    private var serviceOrderId: String? = null
    var serviceOrderManager: ServiceOrderManager? = null
    private var date: Calendar? = null
    private var showCodPopup = false
    private var customer_name: TextView? = null
    private var img_name: ImageView? = null
    private var img_phone1: ImageView? = null
    private var img_phone2: ImageView? = null
    private var img_phone3: ImageView? = null
    private var img_directions: ImageView? = null
    private var relativeLayoutPhone: RelativeLayout? = null
    private var relativeLayoutPhone1: RelativeLayout? = null
    private var relativeLayoutPhone2: RelativeLayout? = null
    private var relativeLayoutName3: RelativeLayout? = null
    private var relativeLayoutEmail: RelativeLayout? = null
    private var phones_layout: LinearLayout? = null
    private var totalCountLayout2 : RelativeLayout? = null
    private var email: TextView? = null
    protected var lineItemTextView : RelativeLayout? = null
    private var lineItemListLayout : LinearLayout? = null
    private var codButton : RelativeLayout? = null
    private var list_header_bar : RelativeLayout? = null
    private var listViewAboveView : View? = null
    private var locationText : TextView? = null
    private var descriptionText : TextView? = null
    private var startTimeText : TextView? = null
    private var finishTimeText : TextView? = null
    private var appointmentText : TextView? = null
    private var totalDeliveredItemCount : TextView? = null
    private var requiredFromsList : ArrayList<RequiredForms>? = null
    private var btScheduleReservation : Button? = null
    private var paymentTypeText : TextView? = null
    private var paymentNotesText : TextView? = null
    private var paymentTypeLayout : LinearLayout? = null
    private var paymentNotesLayout : LinearLayout? = null
    protected var paymentNotesRow : TableRow? = null
    private var paymentTypeRow : TableRow? = null
    private var appointmentLayoutId : LinearLayout? = null
    private var detailsAppoinmentReqWindowTableRow : TableRow? = null
    private var detailsAppoinmentWindowTableRow : TableRow? = null
    private var detailsAppoinmentScheduledTableRow : TableRow? = null
    protected var detailsAppointmentActualStartTableRow: TableRow? = null
    protected var detailsAppointmentActualEndTableRow: TableRow? = null
    private var tvNoUpcomingOrdersFound : TextView? = null
    private var codAmountText : TextView? = null
    private var codNoteText : TextView? = null
    private var serviceOrderTypeTextContainer : LinearLayout? = null
    private var scanButtonLayout : LinearLayout? = null
    private var resumeButton : Button? = null
    private var requiredFormsLayout : RelativeLayout? = null
    private var requiredFormsTextLayout : LinearLayout? = null
    var scheduleLayout: LinearLayout? = null
    var servicesProvidedButton: ImageView? = null
    protected var call_ahead_button: Button? = null
    private var goingToJobButton: Button? = null
    private var fromPreviousOrder = false
    private var startButton: Button? = null
    private var startRouteInterface: StartRouteInterface? = null

    private var routeStartTrigger = false

    private var codRecyclerView: RecyclerView? = null
    private var productLinkslayout: RelativeLayout? = null

    private var rvPDSOrders: RecyclerView? = null
    private var llPDSOrdersDetails: LinearLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.detail_screen_new)
        cacheData = CacheData.getInstance()
        // The route-start chain must not carry over from an earlier instance of this screen.
        routeStartTrigger = false
        res = this.resources
        run {
            customProgressDialog = CustomProgressDialog(this)
        }
        if (!Utils.isCustomerPreviousOrder) {
            // The navigation service is bound only outside the customer-previous-order view. Event
            // code 1010 is the one event this callback acts on; the other events and connection
            // changes are ignored.
            Api.init(this, "com.brilabex.fleet", "com.brilabex.fleet.BrilabexService", object : ApiCallback {
                override fun onEvent(code: Int, message: String) {
                    // The flag makes this a one-shot. After navigation starts and the service
                    // disconnects, shouldDisconnectBrilabexOnStop is true, so any later 1010 event is
                    // ignored until something clears it.
                    if (code == 1010 && !shouldDisconnectBrilabexOnStop) {
                        startBrilabexNavigation()
                        Api.getInstance().disconnect()
                        shouldDisconnectBrilabexOnStop = true
                    }
                }

                override fun onServiceConnected() {}
                override fun onServiceDisconnected() {}
            })
        }
        startRouteInterface = object : StartRouteInterface {
            override fun startRoute() {
                Utils.startEndRoutePopup(this@ServiceOrderDetailScreen, "start", Utils.selected_route_date)
            }

            // The trigger is set here and checked in the same call, so the route-data and
            // going-to-job steps depend only on the other three conditions. Those are: the
            // selected route date is not today, start/finish route is enabled, and the route has
            // already started. It is cleared before the going-to-job step so that step runs once
            // per call.
            override fun orderStatus() {
                routeStartTrigger = true
                Utils.startEndRoutePopup(this@ServiceOrderDetailScreen, "start", Utils.selected_route_date)
                if (!Utils.sameDay(Utils.selected_route_date, Utils.today())
                    && routeStartTrigger
                    && CacheData.getInstance().enableStartFinishRoute
                ) {
                    setRouteData()
                    if (CacheData.getInstance().routeStarted) {
                        routeStartTrigger = false
                        onGoingToJobButtonClick()
                    }
                }
            }
        }

        // This replaces the instance fetched at the top of onCreate. It assumes the application
        // object is a CacheData; any other application class throws ClassCastException here.
        cacheData = applicationContext as CacheData
        requiredFormString = cacheData?.businessRequiredForms

        // A no-argument Handler binds to the looper of the creating thread, here the main thread,
        // so posted work touches views safely.
        uiHandler = Handler()
        // The COD popup is armed fresh each time the screen is created.
        showCodPopup = true

        vi = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater

        statusImgview = findViewById(R.id.status_imgview)
        callexpandableLayout = findViewById<View>(R.id.expandableLayout2) as ExpandableRelativeLayout?
        appointmentLayoutId = findViewById(R.id.appointmentLayoutId)
        scheduleLayout = findViewById(R.id.scheduleLayout)
        customItemLabelcontainer = findViewById(R.id.customItemLabelcontainer)
        image_div_bottom_customFields = findViewById(R.id.image_div_bottom_customFields)
        listContainerCustomVariable = findViewById(R.id.listContainerCustomVariable)
        gridViewContainerCustomVariables = findViewById(R.id.gridViewContainerCustomVariables)
        customVariableAdapter = CustomVariableAdapter(this, R.layout.custom_variable_row)
        gridviewViewCustomVariables = findViewById(R.id.gridviewViewCustomVariables)
        customVariableListView = findViewById(R.id.listViewCustomVariables)


        totalCountLayout1 = findViewById(R.id.item_id_footer1)
        totalCountLayout2 = findViewById<View>(R.id.item_id_footer2) as RelativeLayout?
        jobName = findViewById(R.id.txt_jobname)
        turnbyaddress = findViewById(R.id.txt_directionaddress)
        txt_AddressStrength = findViewById(R.id.txt_addressstrength)
        description = findViewById(R.id.txt_description)
        mtxt_request_time = findViewById(R.id.txt_request_time)
        mtxt_window_time = findViewById(R.id.txt_window_time)
        mtxt_schedule_time = findViewById(R.id.txt_schedule_time)
        detailsAppoinmentReqWindowTableRow = findViewById(R.id.details_appointment_req_window_layout)
        detailsAppoinmentWindowTableRow = findViewById(R.id.details_appointment_window_layout)
        detailsAppoinmentScheduledTableRow = findViewById(R.id.details_appointment_scheduled_layout)
        detailsAppointmentActualStartTableRow = findViewById(R.id.details_appointment_actual_start_layout)
        detailsAppointmentActualEndTableRow = findViewById(R.id.details_appointment_actual_end_layout)

        text_turnbyturn = findViewById(R.id.text_turnbyturn)
        img_directions = findViewById(R.id.img_directions)

        rvDeepLinks = findViewById(R.id.rvDeepLinks)

        codRecyclerView = findViewById(R.id.codRecyclerView)
        productLinkslayout = findViewById(R.id.productLinkslayout)

        rvPDSOrders = findViewById(R.id.rvPDSOrders)
        llPDSOrdersDetails = findViewById(R.id.llPDSOrdersDetails)

        llUpcomingOrderDetails = findViewById(R.id.llUpcomingOrderDetails)
        llUpcomingOrdersItems = findViewById(R.id.llUpcomingOrdersItems)
        llUpcomingOrdersDynamicLayout = findViewById(R.id.llUpcomingOrdersDynamicLayout)
        btScheduleReservation = findViewById(R.id.btScheduleReservation)

        phone = findViewById(R.id.txt_phone1)
        phone2 = findViewById(R.id.txt_phone2)
        phone3 = findViewById(R.id.txt_phone3)
        img_phone1 = findViewById(R.id.img_phone1)
        img_phone2 = findViewById(R.id.img_phone2)
        img_phone3 = findViewById(R.id.img_phone3)
        img_name = findViewById(R.id.img_name)
        relativeLayoutPhone = findViewById(R.id.phone_layout)
        relativeLayoutPhone1 = findViewById(R.id.phone1_layout)
        relativeLayoutPhone2 = findViewById(R.id.phone2_layout)
        relativeLayoutName3 = findViewById(R.id.name_layout)
        relativeLayoutEmail = findViewById(R.id.email_layout)
        phones_layout = findViewById(R.id.phonesLayout)
        // Phones start hidden and are shown later, once order data decides which numbers exist.
        phones_layout?.visibility = View.GONE

        driver_customer_contact_layout = findViewById(R.id.driver_customer_contact_layout)

        txt_order_status = findViewById(R.id.txt_order_status)
        txt_order_return_code_status = findViewById(R.id.txt_order_return_code_status)
        txt_order_return_code_tablerow = findViewById(R.id.txt_order_return_code_tablerow)
        tvNoUpcomingOrdersFound = findViewById(R.id.tvNoUpcomingOrdersFound)
        email = findViewById<View>(R.id.txt_email) as TextView?
        client = findViewById(R.id.client)
        additionaDetailslayout = findViewById(R.id.additional_fields_layout)
        address = findViewById(R.id.address)
        address2 = findViewById(R.id.address2)
        formsFrameLayout = findViewById(R.id.formsFrameLayout)
        totalDeliveredItemCount = findViewById(R.id.totalDeliveredItemCount)
        totalPickedItemCount = findViewById(R.id.totalPickedItemCount)
        phone2Layout = findViewById(R.id.phone2Layout)
        phone3Layout = findViewById(R.id.phone3Layout)
        lineItemListLayout = findViewById(R.id.lineItemListLayout)
        paymentTypeLayout = findViewById(R.id.paymentTypeLayout)
        paymentNotesLayout = findViewById(R.id.paymentNotesLayout)


        locationText = findViewById(R.id.locationText)
        descriptionText = findViewById(R.id.descriptionText)
        appointmentText = findViewById(R.id.appointment)
        serviceOrderTypeText = findViewById(R.id.serviceOrderTypeText)
        serviceOrderTypeTextContainer = findViewById(R.id.serviceOrderTypeTextContainer)
        startTimeText = findViewById(R.id.txt_actual_start_time)
        finishTimeText = findViewById(R.id.txt_actual_end_time)
        accountNameText = findViewById(R.id.txt_account)
        accountNameLayout = findViewById(R.id.accountName_tablayout)
        requiredFormsTextLayout = findViewById(R.id.requiredFormsTextLayout)

        requiredFormsLayout = findViewById(R.id.requiredFormsLayout)
        preRouteCallStatus = findViewById(R.id.preRouteCallStatusTextViewId)
        preRouteCallStatusLayout = findViewById(R.id.preRouteCallStatus)
        schedulingStatusLayout = findViewById(R.id.schedulecallstatus_tablerow)
        callStatus = findViewById(R.id.callStatusTextViewId)
        txt_schedule_callstatus = findViewById(R.id.txt_schedule_callstatus)
        paymentTypeText = findViewById(R.id.txt_schedule_paymenttype)
        paymentNotesText = findViewById(R.id.txt_schedule_paymentnotes)
        codAmountText = findViewById(R.id.txt_cod_amount)
        codNoteText = findViewById(R.id.txt_cod_note)
        txtCod = findViewById(R.id.txt_cod)
        paymentTypeRow = findViewById(R.id.paymenttype_tablerow)
        paymentNotesRow = findViewById(R.id.paymentnotes_tablerow)
        scrollView = findViewById(R.id.scrllvwNo1)
        goingToJobButton = findViewById(R.id.going_to_job_button)
        scanButtonLayout = findViewById(R.id.scan_button_layout)
        startButton = findViewById(R.id.start_button)
        readyForPickupButton = findViewById(R.id.ready_for_pickup_button)
        restartButton = findViewById(R.id.restart_button)
        unableToStartButton = findViewById(R.id.unable_to_start_button)
        finishButton = findViewById(R.id.finish_button)
        unableToFinishButton = findViewById(R.id.unable_to_finish_button)
        resumeButton = findViewById(R.id.resume_button)
        sendDeliveryReceiptButton = findViewById(R.id.send_delivery_receipt_button)
        call_ahead_status_text = findViewById(R.id.txt_call_ahead_status)
        txt_call_ahead_status_title = findViewById(R.id.txt_call_ahead_status_title)
        call_ahead_status_layout = findViewById(R.id.callahead_tablerow)
        call_ahead_button = findViewById(R.id.call_ahead_button)

        goingToJobButton?.setOnClickListener(ButtonOnClickListener())
        startButton?.setOnClickListener(ButtonOnClickListener())
        readyForPickupButton?.setOnClickListener(ButtonOnClickListener())
        restartButton?.setOnClickListener(ButtonOnClickListener())
        resumeButton?.setOnClickListener(ButtonOnClickListener())
        unableToStartButton?.setOnClickListener(ButtonOnClickListener())
        finishButton?.setOnClickListener(ButtonOnClickListener())
        unableToFinishButton?.setOnClickListener(ButtonOnClickListener())
        call_ahead_button?.setOnClickListener(ButtonOnClickListener())
        scanButtonLayout?.setOnClickListener {
            setScanButtonClicked()
        }

        list_header_bar = findViewById(R.id.list_header_bar)
        lineItemTextView = findViewById(R.id.lineItemTextLayoutId)
        lineItemBelowView = findViewById(R.id.lineItemBelowViewId)
        listViewAboveView = findViewById(R.id.listviewAboveViewId)

        mapButton = findViewById(R.id.mapButton)
        directionsButton = findViewById(R.id.directions_layout)
        codButton = findViewById(R.id.cod_layout)
        val backButton: ImageButton? = findViewById(R.id.backButton)
        val refreshButton: ImageButton? = findViewById(R.id.refreshButton)
        footerButtonsLayout = findViewById(R.id.footerButtons)
        // Footer actions stay hidden until the order status is known.
        footerButtonsLayout?.visibility = View.GONE
        servicesProvidedButton = findViewById(R.id.services_provided_button)
        // With signatures disabled, the same button leads to line items, so its icon and label
        // switch to match.
        if (cacheData?.disableSignature == true) {
            servicesProvidedButton?.setBackgroundResource(R.drawable.ic_lineitem_act)
            servicesProvidedButtonText?.text = res?.getString(R.string.details_titles_line_items)
        } else {
            servicesProvidedButton?.setBackgroundResource(R.drawable.ic_signature_act)
            servicesProvidedButtonText?.text = res?.getString(R.string.signature)
        }

        val bundle = intent.extras

        serviceOrderManager = ServiceOrderManager(this)

        // loadData runs only when the intent carries a non-null "order_id". Without it the screen
        // falls through with serviceOrderId unset.
        if (bundle != null) {
            order_id = bundle.getString("order_id")
            fromPreviousOrder = bundle.getBoolean("previous_order", false)
            if (order_id != null) {
                serviceOrderId = order_id
                loadData()
            }
        }

        date = Utils.today()
        if (bundle != null) {
            // This re-reads the same "order_id" extra as above. serviceOrderId ends up null when
            // the extra is absent, even though the earlier block skipped assignment in that case.
            serviceOrderId = bundle.getString("order_id")
            val forceRefresh = bundle.getString("forceRefresh")
            // The order is fetched from the manager only when none is set yet, so an order already
            // loaded earlier in onCreate is not replaced.
            if (serviceOrderId != null && serviceOrder == null) {
                serviceOrder =
                    serviceOrderManager?.getServiceOrder(serviceOrderId)
            }
            // Previous-order and order-level-OTP views always force a refresh. Otherwise the
            // "forceRefresh" extra decides, compared ignoring case. For example, "TRUE" refreshes,
            // while "yes" or a missing extra does not.
            if (Utils.isCustomerPreviousOrder || cacheData?.enableOrderLevelOtp == true) {
                updateServiceOrderTask = UpdateServiceOrderTask(this, true)
                updateServiceOrderTask?.execute("")
            } else {
                updateServiceOrderTask = UpdateServiceOrderTask(this, if (forceRefresh != null) forceRefresh.equals("true", ignoreCase = true) else false)
                updateServiceOrderTask?.execute("")
            }

            if (bundle.containsKey("prev_order_id")) {
                // A key that is present must map to a non-null string. The !! throws a
                // NullPointerException for a null value, not just for a missing key.
                val id = bundle.getString("prev_order_id")
                Log.d("PREV ORDER ID", id!!)
            }
            if (bundle.containsKey("next_order_id")) {
                val id = bundle.getString("next_order_id")
                Log.d("NEXT ORDER ID", id!!)
            }
        }

        if (mapButton != null) {
            mapButton!!.setOnClickListener {
                mapButtonClicked()
            }
        }

        directionsButton?.setOnClickListener {
            // Directions open only for an editable, current order with customer pickup off. A null
            // cacheData counts as pickup off.
            if (!Utils.isCustomerPreviousOrder && !Utils.isReadOnlyMode) {
                if (cacheData == null || !cacheData!!.enableCustomerPickup) {
                    customMapDirectionsButtonClicked()
                }
            }
        }

        codButton?.setOnClickListener {
            // A null cacheData falls through to the standard COD handler.
            if (cacheData != null && cacheData!!.enablePrivateFleet) {
                codButtonClickedForPrivateFleet()
            } else {
                codButtonClicked()
            }
        }

        // The layout must contain both toolbar buttons. A missing view throws here instead of
        // being skipped like the other optional views.
        backButton!!.setOnClickListener {
            backButtonClicked()
        }
        refreshButton!!.setOnClickListener {
            refreshButtonClicked()
        }
        sendDeliveryReceiptButton?.setOnClickListener {
            sendDeliveryReceiptButtonClicked()
        }
        lineItemListView = findViewById(R.id.lineItemListId)
        if (relativeLayoutPhone  != null) {
            // Each row is mapped one step up from its id. phone_layout calls phoneOne,
            // phone1_layout calls phoneTwo and phone2_layout calls phoneThree. The img_phoneN
            // icons match the same numbers, so keep rows and icons paired when renaming.
            relativeLayoutPhone!!.setOnClickListener {
                phoneOne()
            }
        }
        if (img_phone1 != null) {
            img_phone1!!.setOnClickListener {
                phoneOne()
            }
        }
        if (relativeLayoutPhone1 != null) {
            relativeLayoutPhone1!!.setOnClickListener {
                phoneTwo()
            }
        }

        if (img_phone2 != null) {
            img_phone2!!.setOnClickListener {
                phoneTwo()
            }
        }
        if (relativeLayoutPhone2 != null) {
            relativeLayoutPhone2!!.setOnClickListener {
                phoneThree()
            }
        }
        if (img_phone3 != null) {
            img_phone3!!.setOnClickListener {
                phoneThree()
            }
        }
        customer_name = findViewById(R.id.customer_name)
        // Tapping the name row opens pending orders only when previous orders are enabled. The
        // name icon is wired without that check.
        if (relativeLayoutName3 != null && cacheData != null && cacheData!!.enableCustomerPreviousOrders) {
            relativeLayoutName3!!.setOnClickListener {
                customerPendingOrders()
            }
        }
        if (img_name != null) {
            img_name!!.setOnClickListener {
                customerPendingOrders()
            }
        }

        // Both background services are started on every creation whenever cacheData is available.
        if (cacheData != null) cacheData!!.startDataService(this)
        if (cacheData != null) cacheData!!.startSocketIOService(this)

        scrollView?.smoothScrollTo(0, 0)

        // The required-forms list stays null when there is no order, or when the business form
        // string is null or empty.
        if (serviceOrder != null) {
            if (requiredFormString != null && requiredFormString!!.isNotEmpty()) {
                requiredFromsList = Utils.getRequiredFormsList(requiredFormString!!)
            }
        }

        // Customer pickup has no map or appointment scheduling, so those rows are hidden and only
        // the directions entry stays visible.
        if (cacheData != null && cacheData!!.enableCustomerPickup) {
            mapButton?.visibility = View.GONE
            directionsButton?.visibility = View.VISIBLE
            call_ahead_status_layout?.visibility = View.GONE
            schedulingStatusLayout?.visibility = View.GONE
            appointmentLayoutId?.visibility = View.GONE
            detailsAppoinmentReqWindowTableRow?.visibility = View.GONE
            detailsAppoinmentWindowTableRow?.visibility = View.GONE
            detailsAppoinmentScheduledTableRow?.visibility = View.GONE
            text_turnbyturn?.visibility = View.GONE
            img_directions?.visibility = View.GONE
        }

        // Only limited carriers keep the schedule layout. Everyone else has it hidden.
        if (cacheData != null && cacheData!!.isLimitedCarrier) {

        } else {
            scheduleLayout?.visibility = View.GONE
        }

        // This is a one-shot request from elsewhere. It is cleared before the click handler runs,
        // so recreating the activity does not start the job again.
        if (cacheData?.lineItemsStartNow == true) {
            cacheData?.lineItemsStartNow = false
            onGoingToJobButtonClick()
        }
        btScheduleReservation?.setOnClickListener {
            // A new reservation request always starts from the first page of time windows.
            mCurrentPage = 1
            callTimeWindowAPI(mCurrentPage)
        }

        setupToolBar()
        setDetailsButtonActive()
        setScanLicenseVisibility()
        // Decimal input later in this screen is limited by this filter.
        inputFilter = arrayOf(DecimalDigitsInputFilter())
    }

}
