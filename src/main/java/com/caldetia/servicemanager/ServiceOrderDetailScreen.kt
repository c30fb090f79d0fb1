package com.caldetia.servicemanager

import android.content.res.Resources
import android.os.Handler
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.github.aakira.expandablelayout.ExpandableRelativeLayout
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.RequiredForms
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.model.TimeWindow
import com.caldetia.servicemanager.model.UpcomingOrder
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.squareup.sdk.pos.PosClient
import java.util.ArrayList
import java.util.Calendar
import java.util.concurrent.atomic.AtomicInteger
import android.os.Bundle
import android.util.Log
import android.widget.ImageButton
import com.caldetia.servicemanager.util.DecimalDigitsInputFilter
import com.brilabex.sdk.remoteapi.Api
import com.brilabex.sdk.remoteapi.ApiCallback
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Paint
import android.net.Uri
import android.text.Html
import android.view.KeyEvent
import android.view.Window
import android.widget.Toast
import androidx.core.app.ActivityCompat
import com.caldetia.servicemanager.customviews.RadioButtonDMSansRegular
import android.content.Context
import android.text.method.ScrollingMovementMethod
import android.view.WindowManager
import com.caldetia.servicemanager.room.entity.CombinedCustomVariableBuffer
import android.view.ViewGroup
import android.widget.EditText
import android.graphics.Color
import android.text.util.Linkify
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess
import android.graphics.Rect
import android.text.InputType
import android.view.Gravity
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.room.dataAccess.MandatoryRouteBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.MandatoryRouteDataAccess
import java.text.SimpleDateFormat
import kotlin.math.ceil
import org.json.JSONException
import org.json.JSONObject
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearLayoutManager
import com.caldetia.servicemanager.model.DeepLinks
import com.squareup.sdk.pos.PosSdk
import androidx.recyclerview.widget.DividerItemDecoration
import com.caldetia.servicemanager.model.CombinedCustomFields
import android.Manifest
import android.os.RemoteException
import android.view.inputmethod.InputMethodManager
import android.widget.Spinner
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import android.content.ActivityNotFoundException
import android.text.TextUtils
import android.view.inputmethod.EditorInfo
import android.widget.TextView.OnEditorActionListener
import androidx.core.util.Pair
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.brilabex.sdk.remoteapi.ApiItinerary
import com.brilabex.sdk.remoteapi.ApiOptions
import com.brilabex.sdk.remoteapi.exception.GeneralException
import com.brilabex.sdk.remoteapi.model.Options
import com.brilabex.sdk.remoteapi.model.StopOffPoint
import android.widget.AdapterView
import android.widget.AdapterView.OnItemSelectedListener
import android.widget.ArrayAdapter
import com.caldetia.privatefleet.model.CodTransactionModel
import org.json.JSONArray
import com.caldetia.servicemanager.room.dataAccess.MultiRouteDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCodBufferDataAccess
import com.caldetia.servicemanager.room.entity.MultiRoute
import android.annotation.SuppressLint
import kotlin.text.equals
import com.caldetia.servicemanager.model.SurveyQuestions
import android.location.LocationManager
import com.caldetia.servicemanager.customviews.TextViewDMSansBold
import com.caldetia.servicemanager.customviews.TextViewDMSansRegular
import android.app.Activity
import android.app.AlertDialog
import android.text.format.DateFormat
import com.caldetia.servicemanager.room.entity.ServiceOrderImage
import com.squareup.sdk.pos.ChargeRequest
import com.squareup.sdk.pos.CurrencyCode
import java.text.ParseException
import java.util.Date
import android.location.Location
import com.caldetia.servicemanager.api.FetchAdvanceFormTask
import android.os.AsyncTask
import com.caldetia.servicemanager.api.RemoteAPI
import android.util.TypedValue
import com.caldetia.servicemanager.room.dataAccess.CombinedCustomVariableBufferDataAccess
import android.app.ProgressDialog

/**
 * Detail screen for a single service order. View references are nullable and updated through ?.,
 * so a view absent from the layout is skipped.
 *
 * Detail screen for one service order; shows or hides the footer action buttons to match the
 * order's status and the cached settings.
 *
 * Screen for one service order. Its finish dialog decides whether the job can be finished or needs
 * COD details, a signature, a survey or line-item checks first.
 */
@SuppressLint(
    "WrongViewCast",
    "ResourceType",
    "SimpleDateFormat",
    "ClickableViewAccessibility",
    "CheckResult"
)
class ServiceOrderDetailScreen : ServiceOrderBase() {

    companion object {
        /**
         * Request code for a result. It must stay distinct from any other request code this screen
         * uses, since results are told apart by code alone.
         */
        private const val CHARGE_REQUEST_CODE = 189
        /**
         * Dropdown and text field types are likewise the literal strings "DropDownField" and
         * "StringField"; the exact spelling and case are what count.
         */
        private const val DROP_DOWN_FIELD = "DropDownField"
        /**
         * A full Android package name; package names only match exactly, so this must stay the
         * complete identifier.
         */
        private const val BRILABEX_FLEET_PACKAGE = "com.brilabex.fleet"
        private const val TEXT_FIELD = "StringField"
        /**
         * The value, not the constant name, is what any comparison sees: YES_NO_FIELD holds
         * "RadioButtonField", so renaming the constant alone changes nothing, and editing the
         * string changes every match.
         */
        private const val YES_NO_FIELD = "RadioButtonField"


        private const val TAG = "MYTAG"
        /**
         * These request codes route results in onActivityResult. They must stay distinct from each
         * other and from the literal codes 0 and 1 checked there.
         */
        private const val REQUEST_CHARGE = 189
        private const val REQUEST_SCAN_ACTIVITY = 42

        /**
         * Keys read from the scan result JSON. All are required by scanDetailsDialog.
         */
        private const val HEIGHT = "kPPHeightCm"
        private const val DOB = "kPPDateOfBirth"
        private const val ID_NUMBER = "kPPCustomerIdNumber"
        private const val FIRST_NAME = "kPPCustomerFirstName"
        private const val FAMILY_NAME = "kPPCustomerFamilyName"
        private const val STREET = "kPPAddressStreet"
        private const val CITY = "kPPAddressCity"
        private const val ISSUE_DATE = "kPPDocumentIssueDate"
        private const val EXPIRY_DATE = "kPPDocumentExpirationDate"
        private const val EYER_COLOR = "kPPEyeColor"
    }

    private var serviceOrderId: String? = null

    private var serviceOrderItem: ServiceOrderItems? = null

    var serviceOrderManager: ServiceOrderManager? = null

    private var updateServiceOrderTask: UpdateServiceOrderTask? = null

    private var checkItemsTask: CheckItemsTask? = null

    private var scrollView: NestedScrollView? = null

    private var uiHandler: Handler? = null

    private var posClient: PosClient? = null

    private var mapButton: RelativeLayout? = null

    private var directionsButton: RelativeLayout? = null

    private var tvNoUpcomingOrdersFound: TextView? = null

    private var llUpcomingOrdersDynamicLayout: LinearLayout? = null

    private var llUpcomingOrderDetails: LinearLayout? = null

    private var llUpcomingOrdersItems: LinearLayout? = null

    private var lineItemTextView: RelativeLayout? = null

    private var lineItemListLayout: LinearLayout? = null

    private var lineItemsLinearLayout: LinearLayout? = null

    private var listContainerCustomVariable: LinearLayout? = null

    private var gridViewContainerCustomVariables: LinearLayout? = null

    private var restartButton: Button? = null

    private var finishButton: Button? = null

    private var unableToStartButton: Button? = null

    private var unableToFinishButton: Button? = null

    private var goingToJobButton: Button? = null

    private var readyForPickupButton: Button? = null

    private var resumeButton: Button? = null

    private var startButton: Button? = null

    /**
     * Overrides a ServiceOrderBase property, so code in the base class reads and writes this same
     * field.
     */
    override var servicesProvidedButton: ImageView? = null

    var phone2Layout: LinearLayout? = null

    var phone3Layout: LinearLayout? = null

    private var phones_layout: LinearLayout? = null

    private var list_header_bar: RelativeLayout? = null

    private var footerButtonsLayout: LinearLayout? = null

    // PDS Orders View
    private var rvPDSOrders: RecyclerView? = null

    // Deep Links View
    private var rvDeepLinks: RecyclerView? = null

    private var gridviewViewCustomVariables: GridView? = null

    // Start Date
    private var startTimeText: TextView? = null

    private var finishTimeText: TextView? = null

    private var descriptionText: TextView? = null

    private var accountNameText: TextView? = null

    private var appointmentText: TextView? = null

    private var paymentTypeText: TextView? = null

    private var paymentNotesText: TextView? = null

    private var serviceOrderTypeText: TextView? = null

    private var jobName: TextView? = null

    private var locationText: TextView? = null

    var paymentTypeLayout: LinearLayout? = null

    var paymentNotesLayout: LinearLayout? = null

    private var paymentTypeRow: TableRow? = null

    private var paymentNotesRow: TableRow? = null

    private var lineItemListView: ListView? = null

    private var customVariableListView: ListView? = null

    private var lineItemBelowView: View? = null

    private var listViewAboveView: View? = null

    private var description: TextView? = null

    private var codButton: RelativeLayout? = null

    private var client: TextView? = null

    private var customer_name: TextView? = null

    private var email: TextView? = null

    private var address: TextView? = null

    private var address2: TextView? = null

    private var phone: TextView? = null

    private var phone2: TextView? = null

    private var phone3: TextView? = null

    private var img_directions: ImageView? = null

    private var img_name: ImageView? = null

    private var img_phone1: ImageView? = null

    private var img_phone2: ImageView? = null

    private var img_phone3: ImageView? = null

    private var date: Calendar? = null

    /**
     * When null, every message and label below is set to null, and TextView shows null text as
     * empty.
     */
    private var res: Resources? = null

    private var accountNameLayout: TableRow? = null

    private var appointmentLayoutId: LinearLayout? = null

    private var statusImgview: ImageView? = null

    private var relativeLayoutPhone: RelativeLayout? = null

    private var relativeLayoutPhone1: RelativeLayout? = null

    private var relativeLayoutPhone2: RelativeLayout? = null

    private var relativeLayoutEmail: RelativeLayout? = null

    private var relativeLayoutName: RelativeLayout? = null

    private var additionaDetailslayout: LinearLayout? = null

    private var serviceOrderTypeTextContainer: LinearLayout? = null

    /**
     * Overrides a ServiceOrderBase property; base class code goes through this field too.
     */
    override var scheduleLayout: LinearLayout? = null

    private var requiredFormsLayout: RelativeLayout? = null

    /*required forms*/
    private var requiredFormsTextLayout: LinearLayout? = null

    private var image_div_bottom_customFields: RelativeLayout? = null

    private var scanButtonLayout: LinearLayout? = null

    private var productLinkslayout: RelativeLayout? = null

    private var txt_AddressStrength: TextView? = null

    private var btScheduleReservation: Button? = null

    /*Status requesttime window schedule view */
    private var mtxt_request_time: TextView? = null

    private var mtxt_schedule_time: TextView? = null

    private var mtxt_window_time: TextView? = null

    private var vi: LayoutInflater? = null

    /**
     * Non-null and starting empty, so it can be appended to or tested for emptiness without a null
     * check.
     */
    var waypoints = ""

    /**
     * Non-null and starting empty, so no null check is needed before it is read.
     */
    private var unableToCompleteNotes = ""

    /**
     * A val, so the counter object is never replaced, only its value. Updates through it are
     * atomic, so increments from different threads are not lost.
     */
    private val allCount = AtomicInteger()

    /**
     * An empty list is read as the order having no line items in the contact-free checks.
     */
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems> = ArrayList<ServiceOrderItems>()

    private var totalCountLayout1: RelativeLayout? = null

    private var totalCountLayout2: RelativeLayout? = null

    private var totalPickedItemCount: TextView? = null

    private var totalDeliveredItemCount: TextView? = null

    // Turn by turn navigation
    private var text_turnbyturn: TextView? = null

    private var turnbyaddress: TextView? = null

    /**
     * Starts true, so the disconnect applies unless something clears this flag first.
     */
    private var shouldDisconnectBrilabexOnStop = true

    private var image_notification_text: TextView? = null

    private var txt_order_status: TextView? = null

    private var txt_order_return_code_status: TextView? = null

    private var txt_order_return_code_tablerow: TableRow? = null

    /**
     * When true, the finish dialog shows the undelivered message with confirm and cancel labels.
     */
    var undelivered = false

    private var strStartNextStop = ""

    private var flag_status = ""

    private var lineItemAdapter: LineItemAdapter? = null

    private var customVariableAdapter: CustomVariableAdapter? = null

    /**
     * Overrides a ServiceOrderBase property; base class code goes through this field too.
     */
    override var cacheData: CacheData? = null

    private var detailsAppointmentActualStartTableRow: TableRow? = null

    private var detailsAppointmentActualEndTableRow: TableRow? = null

    private var detailsAppoinmentScheduledTableRow: TableRow? = null

    private var detailsAppoinmentWindowTableRow: TableRow? = null

    private var detailsAppoinmentReqWindowTableRow: TableRow? = null

    private var schedulingStatusLayout: TableRow? = null

    private var scheduledStops: ArrayList<ScheduledStop>? = null

    // Call Ahead
    private var call_ahead_status_text: TextView? = null

    private var call_ahead_button: Button? = null

    private var preRouteCallStatusLayout: LinearLayout? = null

    private var call_ahead_status_layout: TableRow? = null

    private var txt_call_ahead_status_title: TextView? = null

    private var txt_schedule_callstatus: TextView? = null

    private var img_status_unableStartComplete = false

    private var mDeepLinksAdapter: DeepLinksAdapter? = null

    private var preRouteCallStatus: TextView? = null

    private var callStatus: TextView? = null

    /**
     * Null means no filters are set.
     */
    var inputFilter: Array<InputFilter>? = null

    private var sendDeliveryReceiptButton: Button? = null

    private var txtCod: TextView? = null

    private var codNoteText: TextView? = null

    private var codAmountText: TextView? = null

    private var driver_customer_contact_layout: RelativeLayout? = null

    private var cod_detail_layout: LinearLayout? = null

    private var codRecyclerView: RecyclerView? = null

    private var codDetailAdapter: CodDetailAdapter? = null

    private var pdsOrdersAdapter: PDSOrdersAdapter? = null

    private var order_id: String? = null

    /**
     * Picks which combined custom field DropDownAdapter reloads its items from on a row click.
     */
    private var index = 0

    private var showCodPopup = false

    var cod_type = ""

    private var cod_note = ""

    private var cod_payment_amount = ""

    private var startRouteInterface: StartRouteInterface? = null

    private var routeStartTrigger = false

    var customDropdownlist: ListView? = null

    private var requiredFromsList: ArrayList<RequiredForms>? = null

    /**
     * Overrides a ServiceOrderBase property; base class code goes through this field too.
     */
    override var formsFrameLayout: FrameLayout? = null

    /**
     * Declared nullable although it starts empty, so readers must still allow for null once it is
     * reassigned.
     */
    var requiredFormString: String? = ""

    private var mShowPagination = false

    private var fromPreviousOrder = false

    private var mCanDisplayMore = false

    private lateinit var customProgressDialog: CustomProgressDialog

    /**
     * Created with the screen, so before loading this is an empty list, never null.
     */
    private var mTimeWindowList: ArrayList<TimeWindow> = ArrayList<TimeWindow>()

    /**
     * Created with the screen, so it is empty rather than null until filled.
     */
    private var mUpcomingOrderList: ArrayList<UpcomingOrder> = ArrayList<UpcomingOrder>()

    var callexpandableLayout: ExpandableRelativeLayout? = null

    private var customItemLabelcontainer: RelativeLayout? = null

    private var radioGroup: RadioGroup? = null

    private var radioButton: RadioButton? = null

    private var radioCheque: RadioButton? = null

    private var radioCash: RadioButton? = null

    private var radioOther: RadioButton? = null

    /**
     * Pages count from 1, not 0.
     */
    private var mCurrentPage = 1

    private var llPDSOrdersDetails: LinearLayout? = null

    private val isLargeDevice: Boolean
        private get() = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE

    private val isNormalDevice: Boolean
        private get() = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_NORMAL

    private val isXlargeDevice: Boolean
        private get() = resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_XLARGE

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
        relativeLayoutName = findViewById(R.id.name_layout)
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
        if (relativeLayoutName != null && cacheData != null && cacheData!!.enableCustomerPreviousOrders) {
            relativeLayoutName!!.setOnClickListener {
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

    /**
     * offSet carries the page number (mCurrentPage), not an item offset.
     */
    private fun callTimeWindowAPI(offSet: Int?) {
        if (Utils.isInternetAvailable(this)) {
            TimeWindowAsyncTask(this, serviceOrderId, offSet).execute()
        } else {
            Utils.showErrorMessage(this, res?.getString(R.string.dialog_failure_network_title),
                    res?.getString(R.string.unable_to_connect_on_upload))
        }
    }

    private fun showTimeWindowDialog(list: ArrayList<TimeWindow>, serviceOrderId: String?, canDisplayMore: Boolean?) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.schedule_reservations_dialog1)
        dialog.setCancelable(false)

        val status_dialog_btn_yes = dialog.findViewById(R.id.status_dialog_btn_yes) as Button
        val close_btn = dialog.findViewById(R.id.close_btn) as ImageButton
        val ivScheduleReservationPrev = dialog.findViewById(R.id.ivScheduleReservationPrev) as ImageView
        val ivScheduleReservationNext = dialog.findViewById(R.id.ivScheduleReservationNext) as ImageView
        val llPaginationButtonLayout = dialog.findViewById(R.id.llPaginationButtonLayout) as LinearLayout
        val rgScheduleReservations = dialog.findViewById(R.id.rgScheduleReservations) as RadioGroup
        val tvNoAvailableTimeWindows = dialog.findViewById(R.id.tvNoAvailableTimeWindows) as TextView

        // The selection lives in these locals, which the radio button listeners overwrite. id
        // starts empty so the confirm button can tell that nothing has been picked yet.
        var id: String? = ""
        var rule_id: Int? = 0
        var override_id: String? = ""

        if (mShowPagination) {
            llPaginationButtonLayout.setVisibility(View.VISIBLE)
            status_dialog_btn_yes.setVisibility(View.VISIBLE)
        } else {
            llPaginationButtonLayout.setVisibility(View.GONE)
            status_dialog_btn_yes.setVisibility(View.GONE)
        }
        if (canDisplayMore == true) {
            if (mCurrentPage > 1) {
                ivScheduleReservationNext.visibility = View.VISIBLE
                ivScheduleReservationPrev.setVisibility(View.VISIBLE)
            } else {
                ivScheduleReservationNext.visibility = View.VISIBLE
                ivScheduleReservationPrev.setVisibility(View.INVISIBLE)
            }
        } else {
            ivScheduleReservationNext.visibility = View.INVISIBLE
            ivScheduleReservationPrev.setVisibility(View.VISIBLE)
        }

        if (list.size > 0) {
            tvNoAvailableTimeWindows.visibility = View.GONE
            rgScheduleReservations.visibility = View.VISIBLE
            for (i in list.indices) {
                val rbTimeSlotMulti = RadioButton(this)
                // Ids are list indices starting at 0, so they are unique only within this group.
                rbTimeSlotMulti.id = i
                rbTimeSlotMulti.text = list[i].value
                rbTimeSlotMulti.setPadding(0, 12, 12, 12)
                rbTimeSlotMulti.setOnClickListener {
                    id = list[i].id
                    rule_id = list[i].rule_id
                    override_id = list[i].override_id
                }
                rgScheduleReservations.addView(rbTimeSlotMulti)
            }
        } else {
            tvNoAvailableTimeWindows.visibility = View.VISIBLE
            rgScheduleReservations.visibility = View.GONE
        }
        // On page 1 this is a no-op. Otherwise the dialog is dismissed before the previous page is
        // requested.
        ivScheduleReservationPrev.setOnClickListener {
            if (mCurrentPage != 1) {
                dialog.dismiss()
                mCurrentPage--
                callTimeWindowAPI(mCurrentPage)
            }
        }
        ivScheduleReservationNext.setOnClickListener {
            dialog.dismiss()
            mCurrentPage++
            callTimeWindowAPI(mCurrentPage)
        }
        // Resets paging so the next request for time windows starts again from page 1.
        close_btn.setOnClickListener {
            mCurrentPage = 1
            dialog.cancel()
        }
        // If a slot is picked, the page resets to 1 and the order is created. If slots exist but
        // none is picked, a toast is shown. Otherwise, for an empty list or a picked slot with a
        // null id, the dialog just closes.
        status_dialog_btn_yes.setOnClickListener(View.OnClickListener {
            if (id?.isNotEmpty() == true) {
                mCurrentPage = 1
                dialog.dismiss()
                CreateUpcomingOrderAsyncTask(this, serviceOrderId, id, rule_id, override_id).execute()
            } else if (list.size > 0 && id?.isEmpty() == true) {
                Toast.makeText(this, "Please select time window", Toast.LENGTH_LONG).show()
            } else {
                dialog.dismiss()
            }
        })
        // Returning true consumes every key event, including Back, so together with
        // setCancelable(false) the dialog closes only through its own buttons.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(arg0: DialogInterface, keyCode: Int, event: KeyEvent): Boolean {
                return true
            }
        })
        dialog.show()
    }

    fun setScanLicenseVisibility() {
        // A null order or missing cache data gives false, so the scan button is hidden.
        val enabled  = (getCacheData()?.ageRequirement    ?: false) && (serviceOrder?.age_required ?: 0) > 0
        val isVerified = serviceOrder?.id?.let { getCacheData()?.getServiceOrderAgeVerified(it) == true } ?: false
        // Shown only when age checks are on, this order needs age verification, it is not yet
        // verified, it is not in a closed status (matched case-insensitively), and it is not a
        // previous-order view. A null status counts as open.
        val shouldShow = enabled &&
                !isVerified &&
                !(serviceOrder?.serviceOrderStatus).equals("Unable to Complete", true) &&
                !(serviceOrder?.serviceOrderStatus).equals("Unable to Start",    true) &&
                !(serviceOrder?.serviceOrderStatus).equals("Finished",           true) &&
                !Utils.isCustomerPreviousOrder()
        scanButtonLayout?.visibility = if (shouldShow) View.VISIBLE else View.GONE
    }

    /**
     * Calling is blocked in previous-order and read-only modes. On a device that is not a phone,
     * nothing happens.
     */
    private fun phoneOne() { try { if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) return
        if (getCacheData()?.routeStarted == true) { if (Utils.isDevicePhone(this)) {
            val callIntent: Intent = Intent(Intent.ACTION_CALL)
            callIntent.setData(Uri.parse("tel:" + serviceOrder?.phone))
            val permission: CharSequence = "android.permission.CALL_PHONE"
            // Without CALL_PHONE, this tap only requests the permission (code 121) and places no
            // call.
            if (checkSelfPermission(permission.toString()) != PackageManager.PERMISSION_GRANTED) { ActivityCompat.requestPermissions(this, arrayOf("android.permission.CALL_PHONE"), 121)
                return
            }
            startActivity(callIntent)
        }
        }else{
            // The start-route prompt appears only when startRouteInterface is set. Otherwise the
            // tap does nothing.
            startRouteInterface?.let {Utils.showRouteDialog(this, resources.getString(R.string.route_not_started_title), resources.getString(R.string.want_to_start_route), false, it)  }  } }
        catch (e: Exception) { e.printStackTrace() } }

    /**
     * Same rules as phoneOne, dialing phone2.
     */
    private fun phoneTwo() {
        try {
            if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) return
            if (getCacheData()?.routeStarted == true) {
                if (Utils.isDevicePhone(this)) {
                    val callIntent2 = Intent(Intent.ACTION_CALL)
                    callIntent2.setData(Uri.parse("tel:" + serviceOrder?.phone2))
                    val permission: CharSequence = "android.permission.CALL_PHONE"
                    if (checkSelfPermission(permission.toString()) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, arrayOf("android.permission.CALL_PHONE"), 121)
                        return
                    }
                    startActivity(callIntent2)
                }
            }else{
                startRouteInterface?.let {
                    Utils.showRouteDialog(this,
                        resources.getString(R.string.route_not_started_title),
                        resources.getString(R.string.want_to_start_route), false, it)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same rules as phoneOne, dialing phone3.
     */
    private fun phoneThree() { try { if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) return
        if (getCacheData()?.routeStarted == true) {
            if (Utils.isDevicePhone(this)) {
                val callIntent3: Intent = Intent(Intent.ACTION_CALL)
                callIntent3.setData(Uri.parse("tel:" + serviceOrder?.phone3))
                val permission: CharSequence = "android.permission.CALL_PHONE"
                if (checkSelfPermission(permission.toString()) != PackageManager.PERMISSION_GRANTED) { ActivityCompat.requestPermissions(this, arrayOf("android.permission.CALL_PHONE"), 121)
                    return
                }
                startActivity(callIntent3)
            }
        }else{
            startRouteInterface?.let {
                Utils.showRouteDialog(this,
                    resources.getString(R.string.route_not_started_title),
                    resources.getString(R.string.want_to_start_route), false, it)
            }
        }
        } catch (e: Exception) { e.printStackTrace() }
    }

    private fun  customerPendingOrders(){
        // The network check comes first. In previous-order or read-only mode, nothing happens even
        // when online.
        if (Utils.isInternetAvailable(this)) {
            if(!Utils.isCustomerPreviousOrder() && !Utils.isReadOnlyMode()){
                val orders =  Intent(this, CustomPreviousOrders::class.java)
                orders.putExtra("date",  date)
                orders.putExtra("order_id",  serviceOrderId)
                orders.putExtra("customer_id",serviceOrder?.customer_id)
                startActivity(orders)
            }
        } else
            Utils.showErrorMessage(this, res?.getString(R.string.dialog_failure_network_title),
                    res?.getString(R.string.unable_to_connect_on_upload))
    }

    private  fun driverCustomerContact(){
        if (Utils.isInternetAvailable(this)) {
            // A null or empty stored driver contact leads to the entry dialog instead of the call
            // confirmation.
            if((getCacheData()?.driverContact?.length ?: 0) > 0)
                callConfirmDialog(res?.getString(R.string.ready_to_call), res?.getString(R.string.call_to_customer_confirm))
            else
                enterDriverContactDialog()
        } else
            Utils.showErrorMessage(this, res?.getString(R.string.dialog_failure_network_title),
                res?.getString(R.string.unable_to_connect_on_upload))
    }

    private fun renderRequiredField(value: String, id: Int) {
        // Inflated with no parent, so the row's root layout params are dropped. The container's
        // params are set below instead.
        val tempView: View? = vi?.inflate(R.layout.form_label_image, null)
        serviceOrder?.forms?.let {
            if(it.size > 0){
                for(i in 0 until it.size){
                    // When a form on this order uses this template, the checkmark is hidden but
                    // keeps its space, and the form icon is shown.
                    if(it[i].formTemplateId == id){
                        val thumbnail = tempView?.findViewById<ImageView>(R.id.advancedFormTemplatePreview)
                        val image = tempView?.findViewById<ImageView>(R.id.requiredFormsCheckedImage)
                        image?.visibility = View.INVISIBLE
                        thumbnail?.setBackgroundResource(R.drawable.line_item_form_icon)
                    }
                }
            }
        }

        val label = tempView?.findViewById<TextView>(R.id.label)
        val bullet = tempView?.findViewById<TextView>(R.id.bullet)
        val mandatoryMark = tempView?.findViewById<TextView>(R.id.mandatory_mark)
        bullet?.text = "\u2022 "
        label?.text = value
        label?.let { it.paintFlags = it.paintFlags or Paint.UNDERLINE_TEXT_FLAG }
        mandatoryMark?.text = Html.fromHtml("<font color=#FF5630> *</font>")
        // When vi is null, tempView is null and no row is added.
        requiredFormsTextLayout?.addView(tempView)
        val layout: LinearLayout = findViewById(R.id.requiredFormsTextLayout)
        requiredFormsTextLayout?.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
        requiredFormsTextLayout?.invalidate()
    }

    private fun getCustomRadioButton(value: String): RadioButtonDMSansRegular {
        val radioButton = RadioButtonDMSansRegular(this)
        radioButton.text = value
        // The label is also stored as the tag, so the chosen value can be read back from the
        // button.
        radioButton.tag = value
        radioButton.isClickable = true
        res?.let {
            radioButton.textSize = res!!.getDimension(R.dimen.radio_button_text_size)
        }
        // The first entry matches only unchecked buttons and the second only checked ones: grey
        // when unchecked, blue when checked.
        val colorStates = arrayOf(intArrayOf(-android.R.attr.state_checked), intArrayOf(android.R.attr.state_checked)
        )
        val colors = intArrayOf(getColor(R.color._67768D), getColor(R.color._4B82fa))
        val myList = ColorStateList(colorStates, colors)
        radioButton.buttonTintList = myList
        res?.let {
            radioButton.setTextColor(res!!.getColor(R.color.fragmentLabelTextColor))
        }
        radioButton.setPadding(0, 12, 12, 12)
        radioButton.isEnabled = true
        return radioButton
    }

    /**
     * Shows the dropdown dialog for a custom field and saves the chosen value
     *
     * @param position              position of the custom field
     * @param context               context
     * @param errorReturnCodeLayout layout the dialog is placed at
     */
    fun showDropDownEditDialog(position: Int, context: Context?, errorReturnCodeLayout: LinearLayout) {
        // position must be within the field list, or get throws; a null order or list leaves
        // customField null, and then nothing is shown.
        val customField = serviceOrder?.combinedCustomFieldArrayList?.get(position)
        this.index = position
        if (customField != null) {
            // An empty option list shows an error and no dialog.
            if (customField.list.equals("", ignoreCase = true)) {
                Utils.showErrorMessage(this, "No field values", "Please add field values from server")
            } else {
                val dialog = Dialog(this)
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                dialog.setContentView(R.layout.custom_dropdown_dialog_new)
                dialog.setCancelable(true)
                val lWindowParams: WindowManager.LayoutParams?
                val layoutParams = 25
                lWindowParams = dialog.window?.attributes
                if (lWindowParams != null) {
                    // Places the dialog at the layout's y offset and makes it 25 dp, converted to
                    // pixels, wider than that layout.
                    lWindowParams.y = errorReturnCodeLayout.y.toInt()
                    lWindowParams.width = errorReturnCodeLayout.width + Utils.dpToPx(layoutParams)
                    // A vertical margin of 0.07 is 7% of the available height.
                    lWindowParams.verticalMargin = 0.07f
                }
                dialog.window?.attributes = lWindowParams
                val yesview = dialog.findViewById<Button>(R.id.status_dialog_btn_yes)
                val noview = dialog.findViewById<Button>(R.id.status_dialog_btn_no)
                val headerview = dialog.findViewById<TextView>(R.id.status_dialog_header_text)
                headerview.movementMethod = ScrollingMovementMethod()
                customDropdownlist = dialog.findViewById<ListView>(R.id.custom_dropdown_listViewId)
                val crossview = dialog.findViewById<ImageView>(R.id.status_dialog_close)
                headerview.text = customField.field_name
                // indexOf gives -1 when the stored value is null or not among the parsed options,
                // so the adapter gets -1 as the current selection.
                val selection = Utils.getValueList(Utils.getValueString(customField.list))
                        .indexOf(customField.value?.trim { it <= ' ' })
                val customDropDownDialogAdapter = DropDownAdapter(this, R.layout.custom_dropdown_dialog_row, Utils.getValueList(Utils.getValueString(customField.list)), selection) { item ->
                    if (item != -1) {
                        serviceOrder?.combinedCustomFieldArrayList?.get(position)?.value = Utils.getValueList(Utils.getValueString(customField.list))[item].trim { it <= ' ' }
                        val combinedCustomksVariableBuffer = CombinedCustomVariableBuffer()
                        combinedCustomksVariableBuffer.deleted = ""
                        combinedCustomksVariableBuffer.field_name = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_name ?: ""
                        combinedCustomksVariableBuffer.field_type = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_type ?: ""
                        // Kotlin's toString on a null id gives the text "null", not an empty
                        // string.
                        combinedCustomksVariableBuffer.form_template_field_id = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.form_template_field_id.toString()
                        combinedCustomksVariableBuffer.list = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.list ?: ""
                        combinedCustomksVariableBuffer.order_id = serviceOrder?.id
                        // Stored in whole seconds, e.g. 1_700_000_000_500 ms becomes
                        // 1_700_000_000.
                        val timestamp = Calendar.getInstance().timeInMillis / 1000
                        combinedCustomksVariableBuffer.timestamp = timestamp
                        combinedCustomksVariableBuffer.required = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.required ?: ""
                        combinedCustomksVariableBuffer.seq = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.sequence.toString()
                        combinedCustomksVariableBuffer.value = Utils.getValueList(Utils.getValueString(customField.list))[item].trim { it <= ' ' }
                        combinedCustomksVariableBuffer.dtdl_order_id = serviceOrder?.dtdl_order_id
                        // The variable record is saved before the order, and updateData runs last,
                        // so the screen is redrawn with the new value already on the order.
                        serviceOrderManager?.saveCombinedCustomVariable(combinedCustomksVariableBuffer)
                        serviceOrderManager?.save(serviceOrder)
                        updateData()
                    }
                    dialog.cancel()
                }
                customDropdownlist?.adapter = customDropDownDialogAdapter
                yesview.setOnClickListener {
                    val item = customDropDownDialogAdapter.selectedItem
                    // The adapter's selectedItem is -1 when nothing is chosen, so yes then only
                    // closes the dialog.
                    if (item != -1) {
                        serviceOrder?.combinedCustomFieldArrayList?.get(position)?.value = Utils.getValueList(Utils.getValueString(customField.list))[item].trim { it <= ' ' }
                        val combinedCustomksVariableBuffer = CombinedCustomVariableBuffer()
                        combinedCustomksVariableBuffer.deleted = ""
                        combinedCustomksVariableBuffer.field_name = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_name ?: ""
                        combinedCustomksVariableBuffer.field_type = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_type ?: ""
                        combinedCustomksVariableBuffer.form_template_field_id = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.form_template_field_id.toString()
                        combinedCustomksVariableBuffer.list = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.list ?: ""
                        combinedCustomksVariableBuffer.order_id = serviceOrder?.id
                        val timestamp = Calendar.getInstance().timeInMillis / 1000
                        combinedCustomksVariableBuffer.timestamp = timestamp
                        combinedCustomksVariableBuffer.required = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.required ?: ""
                        combinedCustomksVariableBuffer.seq = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.sequence.toString()
                        combinedCustomksVariableBuffer.value = Utils.getValueList(Utils.getValueString(customField.list))[item].trim { it <= ' ' }
                        combinedCustomksVariableBuffer.dtdl_order_id = serviceOrder?.dtdl_order_id
                        serviceOrderManager?.saveCombinedCustomVariable(combinedCustomksVariableBuffer)
                        serviceOrderManager?.save(serviceOrder)
                        updateData()
                    }

                    dialog.cancel()
                }
                noview.setOnClickListener { dialog.cancel() }
                // Returning true consumes every key event, back included, so back never closes the
                // dialog; the list tap and the yes, no and close buttons are the ways shown to
                // close it.
                dialog.setOnKeyListener { _, _, _ ->
                    // Consume every key event, including back
                    true
                }
                dialog.show()
            }
        }
    }

    fun getListViewSize(myListView: ListView?) {
        if (myListView != null) {
            val myListAdapter = myListView.adapter
            if (myListAdapter != null) {
                var totalHeight: Int
                val items = myListAdapter!!.getCount()
                val rows = items

                // UNSPECIFIED measures items at their natural width, so text is not wrapped to the
                // list's width.
                val widthSpec = View.MeasureSpec.makeMeasureSpec(myListView.width, View.MeasureSpec.UNSPECIFIED)
                totalHeight = 0
                for (index in 0..rows - 1) {
                    // Passing null as convertView inflates a fresh view for every row, so the cost
                    // grows with the item count.
                    val listItem = myListAdapter!!.getView(index, null, myListView)
                    if (listItem != null) {
                        // Give the item wrap-content layout params before measuring it.
                        val listItemAsViewGroup = if (listItem is ViewGroup) listItem else null
                        listItemAsViewGroup?.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                        listItem.measure(widthSpec, 0)
                        totalHeight += listItem.getMeasuredHeight()
                    }
                }

                val params = myListView.layoutParams
                // Item heights plus one divider between each pair, e.g. 3 items of 100 px with 2
                // px dividers give 300 + 2 * 2 = 304 px.
                var height = totalHeight + myListView.dividerHeight * (myListAdapter!!.getCount() - 1)
                params.height = height
                myListView.layoutParams = params
                myListView.requestLayout()
            }
        }
    }

    /**
     * Same as getListViewSize except for the width mode, so the list's full content height is
     * reserved.
     */
    fun getListViewSizeMobile(myListView: ListView?) {
        if (myListView != null) {
            val myListAdapter = myListView.adapter
            if (myListAdapter != null) {
                var totalHeight: Int
                val items = myListAdapter!!.getCount()
                val rows = items

                // EXACTLY forces every item to the list's current width, so wrapped text adds
                // height; call this only after the list has been laid out, or the width is 0.
                val widthSpec = View.MeasureSpec.makeMeasureSpec(myListView.width, View.MeasureSpec.EXACTLY)
                totalHeight = 0
                for (index in 0..rows - 1) {
                    val listItem = myListAdapter!!.getView(index, null, myListView)
                    if (listItem != null) {
                        // Give the item wrap-content layout params before measuring it.
                        val listItemAsViewGroup = if (listItem is ViewGroup) listItem else null
                        listItemAsViewGroup?.setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
                        listItem.measure(widthSpec, 0)
                        totalHeight += listItem.getMeasuredHeight()
                    }
                }

                val params = myListView.layoutParams
                var height = totalHeight + myListView.dividerHeight * (myListAdapter!!.getCount() - 1)
                params.height = height
                myListView.layoutParams = params
                myListView.requestLayout()
            }
        }
    }

    /**
     * position must be a valid index into the order's combinedCustomFieldArrayList, or get throws.
     */
    private fun showEditTextFieldDialog(position: Int, context: Context) {
        val serviceOrder = getServiceOrder()
        val combinedCustomFields = serviceOrder?.combinedCustomFieldArrayList?.get(position)
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_with_edit_text_new)
        dialog.setCancelable(true)

        val yesBT = dialog.findViewById(R.id.positiveButton) as Button
        val noBT = dialog.findViewById(R.id.negativeButton) as Button
        val closeIV = dialog.findViewById(R.id.close_btn) as ImageButton
        val heading = dialog.findViewById(R.id.add_note_picture_headerText) as TextView
        val notesET = dialog.findViewById(R.id.notesEditText) as EditText

        if (combinedCustomFields != null) notesET.setText(combinedCustomFields.value)
        // Put the cursor after any existing value so typing appends to it.
        notesET.setSelection(notesET.getText().length)

        if (combinedCustomFields != null) {
            heading.text = combinedCustomFields.field_name
        }

        yesBT.setOnClickListener {
            // The required flag is compared to "true" ignoring case; any other value, or null,
            // takes the optional branch.
            if (getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.required.equals("true", true)) {
                // A required field with empty text shows a toast and leaves the dialog open.
                if (notesET.text.toString().length > 0) {
                    // The in-memory field is updated first, then the buffer row and the whole
                    // order are saved.
                    getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.value = notesET.text.toString()
                    val customField = CombinedCustomVariableBuffer()
                    customField.deleted = ""
                    customField.field_name = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.field_name ?: ""
                    customField.field_type = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.field_type ?: ""
                    customField.form_template_field_id = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.form_template_field_id.toString()
                    customField.list = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.list ?: ""
                    customField.order_id = getServiceOrder()?.id
                    val timeInMillis = Calendar.getInstance().timeInMillis
                    // Stored in whole seconds, e.g. 12_345_678 ms becomes 12_345.
                    customField.timestamp = timeInMillis / 1000
                    customField.required = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.required ?: ""
                    customField.seq = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.sequence.toString()
                    customField.value = notesET.text.toString()
                    customField.dtdl_order_id = getServiceOrder()?.dtdl_order_id
                    serviceOrderManager?.saveCombinedCustomVariable(customField)
                    serviceOrderManager?.save(getServiceOrder())
                    updateData()
                    dialog.cancel()
                } else {
                    Toast.makeText(getCacheData() as Context, "Required field cannot be left empty !", Toast.LENGTH_LONG).show()
                }
            } else {
                // Optional fields accept empty text and are saved the same way.
                getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.value = notesET.text.toString()
                val customField = CombinedCustomVariableBuffer()
                customField.deleted = ""
                customField.field_name = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.field_name ?: ""
                customField.field_type = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.field_type ?: ""
                customField.form_template_field_id = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.form_template_field_id.toString()
                customField.list = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.list ?: ""
                customField.order_id = getServiceOrder()?.id
                customField.required = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.required ?: ""
                customField.seq = getServiceOrder()?.combinedCustomFieldArrayList?.get(position)?.sequence.toString()
                customField.value = notesET.text.toString()
                customField.dtdl_order_id = getServiceOrder()?.dtdl_order_id
                serviceOrderManager?.saveCombinedCustomVariable(customField)
                serviceOrderManager?.save(getServiceOrder())
                updateData()
                dialog.cancel()
            }
        }
        // Because every key event is consumed below, the back key never closes the dialog; these
        // buttons and the positive button do.
        noBT.setOnClickListener { dialog.cancel() }
        closeIV.setOnClickListener { dialog.cancel() }

        // Consume every key event sent to the dialog.
        dialog.setOnKeyListener { _, _, _ -> true }
        dialog.show()
    }

    private fun callUpcomingOrdersAPI() {
        // With no connection no request is made, and only the error message is shown.
        if (Utils.isInternetAvailable(this@ServiceOrderDetailScreen)) {
            GetUpcomingOrdersAsync(this@ServiceOrderDetailScreen, serviceOrderId).execute()
        } else {
            Utils.showErrorMessage(this@ServiceOrderDetailScreen, res?.getString(R.string.dialog_failure_network_title), res?.getString(R.string.unable_to_connect_on_upload))
        }
    }

    private fun setLineItemView(serviceOrderItemsList: ArrayList<ServiceOrderItems>) {
        lineItemsLinearLayout = findViewById(R.id.lineItemListId_layout)
        // The list is rebuilt from scratch on each call, so rows never accumulate.
        lineItemsLinearLayout?.removeAllViews()
        val inflater =
            getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

        for(position in 0 until serviceOrderItemsList.size) {
            val rowView = inflater.inflate(R.layout.line_item_list_row_new, null)
            // The last row hides its divider.
            if(position == serviceOrderItemsList.size -1){
                rowView.findViewById<View>(R.id.line).visibility = View.GONE
            }
            Log.d("DispatchTrack", "Rendering position: " + position + "Quantity: " + serviceOrderItemsList[position].deliveredQuantity)
            val itemText = rowView.findViewById<TextView>(R.id.itemText)
            val skuLayout: LinearLayout? = rowView.findViewById(R.id.skuLayout)
            val numberLayout: LinearLayout? = rowView.findViewById(R.id.numberLayout)
            val palletLayout: LinearLayout? = rowView.findViewById(R.id.palletLayout)
            val categoryLayout: LinearLayout? = rowView.findViewById(R.id.categoryLayout)
            val skuValue = rowView.findViewById<TextView>(R.id.skuTextValue)
            val numberTextValue = rowView.findViewById<TextView>(R.id.numberTextValue)
            val categoryValue = rowView.findViewById<TextView>(R.id.categoryTextValue)
            val palletNumValue = rowView.findViewById<TextView>(R.id.palletTextValue)
            val qtyText = rowView.findViewById<TextView>(R.id.qtyText)
            val actualText = rowView.findViewById<TextView>(R.id.actualText)
            val lineItemNotesText = rowView.findViewById<TextView>(R.id.lineItemNotesText)
            val itemNotesText = rowView.findViewById<TextView>(R.id.itemNotesText)
            val itemReturnCodeText = rowView.findViewById<TextView>(R.id.itemReturnCodeText)
            val measurementLayout = rowView.findViewById<LinearLayout>(R.id.layout_measurement)
            // Private fleet decides visibility first; the check below can still hide the
            // measurements.
            if (getCacheData()?.enablePrivateFleet == true) {
                measurementLayout.visibility = View.VISIBLE
            } else {
                measurementLayout.visibility = View.GONE
            }
            val measurement_title1 = rowView.findViewById<TextView>(R.id.measurement_title1)
            val measurement_title2 = rowView.findViewById<TextView>(R.id.measurement_title2)
            val measurement_title3 = rowView.findViewById<TextView>(R.id.measurement_title3)
            val measurement_value1 = rowView.findViewById<TextView>(R.id.measurement_value1)
            val measurement_value2 = rowView.findViewById<TextView>(R.id.measurement_value2)
            val measurement_value3 = rowView.findViewById<TextView>(R.id.measurement_value3)
            measurement_title1.text = getCacheData()?.measurement1Name
            measurement_title2.text = getCacheData()?.measurement2Name
            measurement_title3.text = getCacheData()?.measurement3Name
            measurement_value1.text = " : " + serviceOrderItemsList[position].measurement_1_value
            measurement_value2.text = " : " + serviceOrderItemsList[position].measurement_2_value
            measurement_value3.text = " : " + serviceOrderItemsList[position].measurement_3_value
            // Measurements are only shown when all three names are configured
            if ((getCacheData()?.measurement1Name?.length ?: 0) == 0 || (getCacheData()?.measurement2Name?.length ?: 0) == 0 || (getCacheData()?.measurement3Name?.length ?: 0) == 0) {
                measurementLayout.visibility = View.GONE
            }
            itemText.visibility = View.VISIBLE
            lineItemNotesText.visibility = View.VISIBLE
            itemNotesText.visibility = View.VISIBLE
            itemNotesText.isSingleLine = false

            // Converting from HTML first makes the length thresholds below count visible
            // characters rather than markup.
            val itemTextValue: String = java.lang.String.valueOf(Html.fromHtml(serviceOrderItemsList[position].description))
            println("*********Number of characters :" + itemTextValue.length)

            // The wrap helper runs only past a width that depends on the screen size class: 36
            // characters on large screens, 53 on xlarge and 45 on normal.
            if(itemTextValue.length > 36 && isLargeDevice){
                calculateAndSetTextView(itemText, itemTextValue)
            }

            if(itemTextValue.length > 53 && isXlargeDevice){
                calculateAndSetTextView(itemText, itemTextValue)
            }

            if(itemTextValue.length > 45 && isNormalDevice){
                calculateAndSetTextView(itemText, itemTextValue)
            }

            serviceOrderItemsList[position].hasNotes()
            val serviceOrderItems = serviceOrderItemsList[position]

            if(serviceOrderItems.numberString().length > 0){
                numberLayout?.visibility = View.VISIBLE
                numberTextValue.text = serviceOrderItems.numberString()
            }else{
                numberLayout?.visibility = View.GONE
            }

            if (serviceOrderItemsList[position].showReturnCode()) {
                itemReturnCodeText.visibility = View.VISIBLE
                itemReturnCodeText.setTextColor(Color.RED)
                itemReturnCodeText.text = serviceOrderItemsList[position].returnCode
            }
            var serial_number =""
            var category=""
            // Serial number and pallet are each shown whenever they are non-empty. Category
            // additionally needs both advance forms and item master enabled, whatever the pallet.
            if((serviceOrderItemsList[position].pallet_number?.length ?: 0) > 0){
                palletNumValue.text = serviceOrderItemsList[position].pallet_number
                palletLayout?.visibility = View.VISIBLE
                if(CacheData.getInstance()?.enableAdvanceForms == true && CacheData.getInstance()?.enableItemMaster == true && (serviceOrderItemsList[position].category?.length ?: 0) > 0 ){
                    category += serviceOrderItemsList[position].category
                    categoryLayout?.visibility = View.VISIBLE
                }
                if((serviceOrderItemsList[position].serial_number?.length ?: 0) > 0){
                    serial_number += serviceOrderItemsList[position].serial_number
                    skuLayout?.visibility = View.VISIBLE
                }
            }else {
                if (CacheData.getInstance()?.enableAdvanceForms == true && CacheData.getInstance()?.enableItemMaster == true && (serviceOrderItemsList[position].category?.length ?: 0) > 0 ) {
                    category += serviceOrderItemsList[position].category
                    categoryLayout?.visibility = View.VISIBLE
                    if((serviceOrderItemsList[position].serial_number?.length ?: 0) > 0){
                        serial_number += serviceOrderItemsList[position].serial_number
                        skuLayout?.visibility = View.VISIBLE
                    }
                }else{
                    if((serviceOrderItemsList[position].serial_number?.length ?: 0) > 0){
                        serial_number += serviceOrderItemsList[position].serial_number
                        skuLayout?.visibility = View.VISIBLE
                    }
                }
            }
            skuValue.text=serial_number
            categoryValue.text=category
            itemText.text = itemTextValue
            qtyText.text = "" + serviceOrderItemsList[position].quantityToBeShown()
            actualText.text = "" + serviceOrderItemsList[position].deliveredQuantity
            // Any mismatch is shown in red, excess as well as shortfall.
            if(serviceOrderItemsList[position].deliveredQuantity == serviceOrderItemsList[position].quantityToBeShown()){
                actualText.setTextColor(getColor(R.color._39414d))
            }else{
                actualText.setTextColor(getColor(R.color.red_color))
            }
            // This flag is only ever set to true here, never cleared, so one short row marks the
            // whole order undelivered. Over-delivery does not set it.
            if (serviceOrderItemsList[position].quantityToBeShown() > serviceOrderItemsList[position].deliveredQuantity) {
                undelivered = true
            }
            if (serviceOrderItemsList[position].hasLineItemNotes()) {
                // The note is shown stripped of HTML first, then its links are applied and bare
                // web URLs are linkified.
                lineItemNotesText.text = Utils.stripHtml(serviceOrderItemsList[position].lineItemNotes)
                lineItemNotesText.visibility = View.VISIBLE
                Utils.setHtmlUrl(lineItemNotesText, serviceOrderItemsList[position].lineItemNotes,this)
                Linkify.addLinks(lineItemNotesText, Linkify.WEB_URLS)
            } else {
                lineItemNotesText.visibility = View.GONE
            }
            if (serviceOrderItemsList[position].hasNotes()) {
                val hasNotesText = "<font color=#000000>Customer Note : </font> <font color=#0000FF>" + serviceOrderItemsList[position].notes + "</font>"
                itemNotesText.isSingleLine = false
                itemNotesText.text = Html.fromHtml(hasNotesText)
                itemNotesText.setTextColor(Color.BLUE)
                itemNotesText.visibility = View.VISIBLE
                Linkify.addLinks(itemNotesText, Linkify.WEB_URLS)
            } else {
                itemNotesText.visibility = View.GONE
            }
            val previewForm = rowView.findViewById<ImageButton>(R.id.detailAdvancedFormPreview)
            // The button disappears entirely without item master. It stays INVISIBLE rather than
            // GONE when the item has no forms, so its space is kept in the row.
            if (getCacheData()?.enableItemMaster != true) {
                previewForm.visibility = View.GONE
            } else {
                if (serviceOrderItemsList[position].getLineItemAdvancedFormsId().isNotEmpty()) {
                    previewForm.visibility = View.VISIBLE
                    // The icon shows whether this item's forms are already submitted for the
                    // order.
                    if (serviceOrder?.let { Utils.isFormSubmitted(serviceOrderItemsList[position], it) } == true) {
                        previewForm?.setBackgroundResource(R.drawable.line_item_form_icon)
                    } else {
                        previewForm?.setBackgroundResource(R.drawable.list_form_icon)
                    }
                } else {
                    previewForm.visibility = View.INVISIBLE
                }
            }
            // The tap acts only on the first form id, and only when the item has forms and the app
            // is in neither read-only nor previous-order mode. A form in the local buffer opens as
            // submitted. Otherwise a network connection is needed: a server-side submission id is
            // fetched, or else a blank form opens.
            previewForm.setOnClickListener {
                if (serviceOrderItems.getLineItemAdvancedFormsId().isNotEmpty() && !Utils.isReadOnlyMode() && !Utils.isCustomerPreviousOrder()) {
                    if (serviceOrderItems.getLineItemAdvancedFormsId().size > 0) {
                        val formId = serviceOrderItems.getLineItemAdvancedFormsId()[0]
                        var name = Utils.getAdvanceFormName(formId.toString(), serviceOrderManager)
                        name = Utils.getFormNameWithPalletSku(name, serviceOrderItems)
                        if (isFormSubmittedLocally(serviceOrderItems)) {
                            val intent = Intent(this@ServiceOrderDetailScreen, AddAdvancedFormActivity::class.java)
                            intent.putExtra("order_id", serviceOrderId)
                            intent.putExtra("is_form_submitted", true)
                            intent.putExtra("template_id", formId.toString())
                            intent.putExtra("line_item_id", serviceOrderItems.item_id)
                            intent.putExtra("template_name", name)
                            startActivity(intent)
                        } else {
                            if (Utils.isInternetAvailable(this@ServiceOrderDetailScreen)) {
                                if (getSubmittedForm_id(formId.toString(), serviceOrderItems.item_id).isNotEmpty()) {
                                    FetchFormSubmittedData(serviceOrderId,
                                            getSubmittedForm_id(formId.toString(), serviceOrderItems.item_id), formId.toString(), serviceOrderItems.item_id)
                                } else {
                                    val intent = Intent(this@ServiceOrderDetailScreen, AddAdvancedFormActivity::class.java)
                                    intent.putExtra("order_id", serviceOrderId)
                                    intent.putExtra("is_form_submitted", false)
                                    intent.putExtra("line_item_id", serviceOrderItems.item_id)
                                    intent.putExtra("template_id", formId.toString())
                                    intent.putExtra("template_name", name)
                                    startActivity(intent)
                                }
                            } else {
                                Utils.showDialog(this@ServiceOrderDetailScreen, resources.getString(R.string.connectivity_failure_header), resources.getString(R.string.connectivity_failure_message), "Ok")
                            }
                        }
                    }
                }
            }
            lineItemsLinearLayout?.addView(rowView)
            val lineItemListLayout: LinearLayout = findViewById(R.id.lineItemListId_layout)
            lineItemListLayout.layoutParams =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            lineItemListLayout.invalidate()
        }
    }

    /**
     * Returns the id of the first submitted form matching the template, ignoring case, or an empty
     * string when there is none. With a null line id, any line's submission of that template
     * matches.
     */
    private fun getSubmittedForm_id(form_id: String, line_id: String?): String {
        var id: String? = ""
        if (serviceOrder?.advance_submitted_forms_ids?.size != null && serviceOrder?.advance_submitted_forms_ids?.size!! > 0) {
            for (advanceFormId in serviceOrder?.advance_submitted_forms_ids!!) {
                if (line_id!=null){
                    if (advanceFormId.template_id.equals(form_id,ignoreCase = true) && advanceFormId.service_order_item_id.equals(line_id, ignoreCase = true)) {
                        id = advanceFormId.id
                        break
                    }
                }else{
                    if (advanceFormId.template_id.equals(form_id,ignoreCase = true)) {
                        id = advanceFormId.id
                        break
                    }
                }

            }
        }
        return id ?: ""
    }

    // A form counts as submitted when it is in the local buffer, in the order's forms or among the submitted form ids
    private fun isFormSubmitted(lineItem: ServiceOrderItems): Boolean {
        // A zero quantity, or an item with no forms, needs nothing filled in, so it counts as
        // submitted.
        if (lineItem.quantityToBeShown() == 0) {
            return true
        }
        val advancedFormId= lineItem.getLineItemAdvancedFormsId()
        var formList: ArrayList<Int> = ArrayList<Int>()
        var localFormList: MutableList<AdvanceFormModel> = AdvanceFormBufferDataAccess.getByOrderId("" + serviceOrderId)
        if (advancedFormId.size == 0) {
            return true
        } else {
            var formFound: Boolean
            var template: AdvanceFormModel
            for (form_id in advancedFormId) {
                formFound = false
                for (element in localFormList) {
                    template= element
                    // Line item ids are compared case-sensitively here, while getSubmittedForm_id
                    // ignores case.
                    if (template.form_id == form_id.toString() && template.getLine_item_id().equals(
                            lineItem.item_id,ignoreCase = false)) {
                        if (!formList.contains(form_id)) {
                            formList.add(form_id)
                        }
                        formFound = true
                    }
                }
                val templates = serviceOrder?.advanceForms?: arrayListOf()
                val templatess: MutableIterator<AdvanceFormModel> = templates.iterator()
                while (templatess.hasNext()) {
                    template = templatess.next()
                    if(template.form_id==form_id.toString() && template.getLine_item_id().equals(
                            lineItem.item_id,ignoreCase = false)){
                        if(!formList.contains(form_id)){
                            formList.add(form_id)
                        }
                        formFound = true
                    }
                }
                // The server-side id list is consulted only when neither the buffer nor the
                // order's forms hold this form for this line.
                if (!formFound ) {
                    val available = getSubmittedForm_id(form_id.toString(), lineItem.item_id)
                    if(available.isNotEmpty()){
                        formList.add(form_id)
                    }

                }
            }
            // Every required form id must be found in one of the sources. For example, if forms 5
            // and 7 are required, 5 is in the buffer and 7 is among the submitted ids, then 2 == 2
            // and the item counts as submitted.
            if(advancedFormId.size == formList.size){
              return  true
            }
        }

      return false
    }

    /**
     * Looks only at the local buffer, using the same rules as isFormSubmitted: zero quantity or no
     * forms counts as submitted.
     */
    private fun isFormSubmittedLocally(lineItem: ServiceOrderItems): Boolean {

        if (lineItem.quantityToBeShown() == 0) {
            return true
        }
        val advancedFormId = lineItem.getLineItemAdvancedFormsId()
        val formList = ArrayList<Int>()
        val formModelList = AdvanceFormBufferDataAccess.getByOrderId("" + serviceOrderId)
        var template: AdvanceFormModel
        if (advancedFormId.isEmpty()) {
            return true
        } else {
            for (form_id in advancedFormId) {
                for (formModel in formModelList) {
                    template = formModel
                    if (template.form_id == form_id.toString() && template.getLine_item_id().equals(lineItem.item_id,false)) {
                        if(!formList.contains(form_id)){
                            formList.add(form_id)
                        }
                    }
                }
            }

            if(advancedFormId.size == formList.size){
                return true
            }
        }
        return false
    }

    protected fun loadData() {
        // The order is looked up only when none is held yet. The items task starts only once an
        // order is available, and its reference is kept in checkItemsTask.
        if (serviceOrderId != null) {
            if (serviceOrder == null) {
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
            }
            if (serviceOrder != null) {
                val task = CheckItemsTask(this)
                checkItemsTask = task
                task.execute()
            }
        }
    }

    fun getWidthOfTextview(textView: TextView?, deviceWidth: Int): Int? {
        // AT_MOST lets the view take less than the given width, and UNSPECIFIED height lets it
        // grow. Short text measuring 300 px against 720 returns 300, while longer text is capped
        // at 720. The result is null when the view is null.
        val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(deviceWidth, View.MeasureSpec.AT_MOST)
        val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
        textView?.measure(widthMeasureSpec, heightMeasureSpec)
        return textView?.measuredWidth
    }

    fun calculateAndSetTextView(itemText: TextView?, item_text: String) {
        var width = windowManager.defaultDisplay.width

        // Measure the text at the detail screen's text size.
        val rect = Rect()
        val paint = Paint()
        paint.textSize = resources.getDimension(R.dimen.serviceorder_detail_text_size)
        paint.getTextBounds(item_text, 0, item_text.length, rect)

        // Get the ceiling value of the measured text width.
        var textWidth = ceil(rect.width().toDouble()).toInt()

        // Get the number of lines based on the width of the textview.
        var i = textWidth / getWidthOfTextview(itemText, width)!!

        // divide it by one third and add +1 to draw extra line at bottom for the
        // long textview
        var val_val = i / 3

        println("*****************Number of lines in textview :$val_val")
        itemText?.setLines(val_val + 1)
    }

    override fun onResume() {
        super.onResume()

        // The cached previous order replaces the shown order. serviceOrderId is updated so later
        // lookups by id use that order. On bad JSON, both stay unchanged.
        if (Utils.isCustomerPreviousOrder()) {
            try {
                setServiceOrder(
                    ServiceOrder.fromJSON(
                        JSONObject(CacheData.getInstance().previosOrderData),
                        this
                    )
                )

                serviceOrderId = getServiceOrder()?.number

            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // The trigger is cleared only once the route has started, so the going-to-job step runs
        // once per trigger. If the route has not started yet, it is retried on the next resume.
        if (routeStartTrigger && CacheData.getInstance().enableStartFinishRoute) {
            setRouteData()

            if (CacheData.getInstance().routeStarted) {
                routeStartTrigger = false
                onGoingToJobButtonClick()
            }
        }

        // Upcoming orders are fetched again on every resume while scheduled delivery is enabled.
        if (getCacheData() != null && getCacheData()?.enableScheduleDelivery == true) {
            llUpcomingOrderDetails?.visibility = View.VISIBLE
            callUpcomingOrdersAPI()
        } else {
            llUpcomingOrderDetails?.visibility = View.GONE
        }
    }

    private fun setRouteData() {
        val cacheData = CacheData.getInstance()
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
        val model =
            MandatoryRouteBufferDataAccess.fetchByRouteId(
                cacheData.getServiceRouteIBasedOnDate(
                    Utils.getDateAsMMDDYYYY(Utils.getSelected_route_date())
                )
            )
        // A buffered row for the route wins. It is copied into the main route table, deleting
        // first so only one row per route id is kept, and the cache flags come from it.
        model?.let {
            cacheData.getServiceRouteIBasedOnDate(
                Utils.getDateAsMMDDYYYY(Utils.getSelected_route_date())
            )?.let { it1 ->
                MandatoryRouteDataAccess.deleteByRouteId(
                    it1
                )
            }
            MandatoryRouteDataAccess.insertRoute(model)
            // parseBoolean yields true only for "true" in any case. Null or any other value gives
            // false.
            cacheData.deviceEnabled = java.lang.Boolean.parseBoolean(model.device_enabled)
            cacheData.routeStarted = java.lang.Boolean.parseBoolean(model.route_started)
            cacheData.routeFinished = java.lang.Boolean.parseBoolean(model.route_finished)
            cacheData.routeValidStartLocation =
                java.lang.Boolean.parseBoolean(model.route_valid_start_location)
            cacheData.routeValidEndLocation =
                java.lang.Boolean.parseBoolean(model.route_valid_end_location)
        } ?: run {
            val storedModel =
                MandatoryRouteDataAccess.fetchByRouteId(
                    cacheData.getServiceRouteIBasedOnDate(
                        Utils.getDateAsMMDDYYYY(Utils.getSelected_route_date())
                    )
                )

            storedModel?.let { it ->
                cacheData.deviceEnabled = java.lang.Boolean.parseBoolean(it.device_enabled)
                cacheData.routeStarted = java.lang.Boolean.parseBoolean(it.route_started)
                cacheData.routeFinished = java.lang.Boolean.parseBoolean(it.route_finished)
                cacheData.routeValidStartLocation =
                    java.lang.Boolean.parseBoolean(it.route_valid_start_location)
                cacheData.routeValidEndLocation =
                    java.lang.Boolean.parseBoolean(it.route_valid_end_location)
            }
        }
    }

    private fun enterDriverContactDialog() {
        val customDialog = Dialog(this, R.style.CustomDialogTheme)
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.dialog_with_edit_text_new)
        val et_note = customDialog.findViewById<EditText>(R.id.notesEditText)
        val header_text = customDialog.findViewById<TextView>(R.id.add_note_picture_headerText)
        header_text?.text = res?.getString(R.string.enter_phone_number)
        et_note?.inputType = InputType.TYPE_CLASS_PHONE
        val noteCameraButton = customDialog.findViewById<ImageButton>(R.id.close_btn)
        header_text.visibility = View.VISIBLE
        val addNoteButton = customDialog.findViewById<Button>(R.id.positiveButton)
        et_note?.isCursorVisible = true
        addNoteButton.setOnClickListener {
            val title = res?.getString(R.string.driver_contact_title)
            val message = res?.getString(R.string.driver_contact_message)
            var enteredNumber = et_note.text.toString()
            // Any non-empty text is accepted as the number. An empty entry shows an error with an
            // empty title and leaves the dialog open.
            if (enteredNumber.isNotEmpty()) {
                getCacheData()?.driverContact = enteredNumber
                customDialog.dismiss()
                val title =
                    res?.getString(R.string.ready_to_call)
                val message =
                    res?.getString(R.string.call_to_customer_confirm)
                // The contact is stored before the dialog closes, so the call confirmation that
                // follows can use it.
                callConfirmDialog(title, message)
            } else {
                Utils.showErrorMessage(this, "", message)
            }
        }
        val cancelNoteButton =
            customDialog.findViewById<Button>(R.id.negativeButton)
        cancelNoteButton.setOnClickListener {
            customDialog.dismiss()
        }
        noteCameraButton.setOnClickListener { customDialog.dismiss() }
        customDialog.show()
    }

    private fun sendDeliveryReceiptButtonClicked() {
        val customDialog = Dialog(this, R.style.CustomDialogTheme)
        // This must come before setContentView, or the window feature request throws.
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setContentView(R.layout.dialog_with_edit_text_new)
        val et_note = customDialog.findViewById<EditText>(R.id.notesEditText)
        val header_text =
            customDialog.findViewById<TextView>(R.id.add_note_picture_headerText)
        val noteCameraButton =
            customDialog.findViewById<ImageButton>(R.id.close_btn)
        header_text.visibility = View.VISIBLE
        header_text.text = getString(R.string.dialog_enter_email_address)
        // The order's email is used only as a default. Text already in the field is kept.
        if (et_note!!.text.length == 0)
            et_note.setText(getServiceOrder()?.email)
        val addNoteButton = customDialog.findViewById<Button>(R.id.positiveButton)
        et_note.isCursorVisible = true
        addNoteButton.text = getString(R.string.service_order_send_delivery_receipt)
        addNoteButton.setOnClickListener {
            // The entry is written to the order before validation, so an invalid address still
            // replaces the stored email.
            getServiceOrder()?.email = et_note.text.toString()
            val missing_email = res?.getString(R.string.missing_email_address)
            val enter_email = res?.getString(R.string.service_order_enter_an_email_address)
            if (Utils.validateEmailsAddress(getServiceOrder()?.email)) {
                customDialog.dismiss()
                SendEmailTask(
                    this,
                    getServiceOrder()?.id,
                    Utils.getEmails(getServiceOrder()?.email),
                    getServiceOrder()?.dtdl_order_id
                ).execute("")
            } else {
                // An empty entry and a malformed one get different error messages. In both cases
                // the dialog stays open.
                if (getServiceOrder()?.email?.length == 0) {
                    Utils.showErrorMessage(this, missing_email, enter_email)
                } else
                    Utils.showErrorMessage(
                        this, res?.getString(R.string.invalid_email),
                        res?.getString(R.string.invalid_email_msg)
                    )
            }
        }
        val cancelNoteButton = customDialog.findViewById<Button>(R.id.negativeButton)
        cancelNoteButton.setOnClickListener {
            customDialog.dismiss()
        }
        noteCameraButton.setOnClickListener {
            customDialog.dismiss()
        }
        customDialog.show()
    }

    /**
     * Shows the call-ahead status of the order and colours it by state.
     */
    private fun setCallStatusMessage() {
        var TAG = ""
        Log.d(TAG, "======detail cache ========= " + getCacheData()?.callAheadEnabled)
        if (getCacheData()?.isTextAheadEnabled == true || getCacheData()?.callAheadEnabled == true
            || getCacheData()?.isEmailAheadEnabled == true
        ) {
            setCallAheadButtonVisibility()
            serviceOrderManager = ServiceOrderManager(this)
            var orderCall = serviceOrderManager?.getServiceOrder(serviceOrderId)
            getServiceOrder()?.call_status_note = orderCall?.call_status_note

            // orderCall can be null. In that case the note copied above is null too, and the block
            // below shows not_called.
            if (orderCall?.call_status_note.equals("not-called", ignoreCase = true) ) {
                call_ahead_status_text?.setText(R.string.not_called)
                call_ahead_status_text?.setTextColor(getColor(R.color._DE350B))
            } else {
                call_ahead_status_text?.text = orderCall?.call_status_note
            }
            // This block sets the final label and overrides the text chosen above. Both read the
            // same note, since it was just copied from orderCall.
            if (getServiceOrder()?.call_status_note != null && getServiceOrder()?.call_status_note != null && getServiceOrder()?.call_status_note?.isNotEmpty() == true) {
                if (getServiceOrder()?.call_status_note.equals(
                        "not-called",
                        ignoreCase = true
                    )
                ) {
                    call_ahead_status_text?.setText(R.string.not_called)
                } else {
                    call_ahead_status_text?.setText(getServiceOrder()?.call_status_note)
                }
            } else {
                call_ahead_status_text?.setText(R.string.not_called)
            }
            // Colour is decided from the displayed label. Only these states, compared ignoring
            // case, turn green. Anything else, including the not_called text, turns red.
            if (call_ahead_status_text?.getText().toString()
                    .equals("confirmed", ignoreCase = true)
                || call_ahead_status_text?.getText().toString().equals(
                    "call triggered",
                    ignoreCase = true
                )
                || call_ahead_status_text?.getText().toString().equals(
                    "text triggered",
                    ignoreCase = true
                )
                || call_ahead_status_text?.getText().toString().equals(
                    "email triggered",
                    ignoreCase = true
                )
                || call_ahead_status_text?.getText().toString().equals(
                    "text sent",
                    ignoreCase = true
                )
                || call_ahead_status_text?.getText().toString().equals(
                    "manually confirmed",
                    ignoreCase = true
                )
            ) {
                call_ahead_status_text?.setTextColor(getColor(R.color._00875A))
            } else
                call_ahead_status_text?.setTextColor(getColor(R.color._DE350B))

        } else {
            call_ahead_status_layout?.visibility = View.GONE
            call_ahead_button?.visibility = View.GONE
        }
        // Customer pickup hides the status row even when an ahead feature is enabled.
        if (getCacheData() != null && getCacheData()?.enableCustomerPickup == true) {
            call_ahead_status_layout?.visibility = View.GONE
        }
    }

    private fun setCallAheadButtonVisibility() {
        // By operator precedence, enableCustomerPickupV2 alone is enough to hide the button.
        if (getCacheData() != null && getCacheData()?.enableCustomerPickup == true
            || getCacheData()?.enableCustomerPickupV2 == true
        ) {

            call_ahead_button?.visibility = View.GONE
        } else if ((getCacheData() != null && getCacheData()?.isTextAheadEnabled == true) || (getCacheData() != null && getCacheData()?.callAheadEnabled == true) || (getCacheData() != null && getCacheData()?.isEmailAheadEnabled == true)
        ) {
            setServiceOrder(serviceOrderManager?.getServiceOrder(serviceOrderId))
            // The button shows only when the status is exactly "not-called", matched
            // case-sensitively here, and route_order_id is an empty string rather than null.
            if ((getServiceOrder()?.call_status_note.toString() == "not-called") && (getServiceOrder()?.call_status_note != null) && (getServiceOrder() != null)
                && (getServiceOrder()?.route_order_id != null) &&
                (getServiceOrder()?.route_order_id?.isEmpty() == true)
            ) {
                // Text ahead wins. Email ahead is used only when call ahead is explicitly off.
                // Otherwise the button keeps the text it already has.
                if (getCacheData() != null && getCacheData()?.isTextAheadEnabled == true) {
                    call_ahead_button?.setText(R.string.text_ahead_text) //To change text ALready on button
                } else if ((getCacheData() != null && getCacheData()?.callAheadEnabled == false)
                    && (getCacheData() != null && getCacheData()?.isEmailAheadEnabled == true)
                ) {
                    call_ahead_button?.setText(R.string.email_ahead_text) //To change text ALready on button
                }
                call_ahead_button?.visibility = View.VISIBLE
            } else {
                call_ahead_button?.visibility = View.GONE
            }
        }
        // With the button gone, the footer is re-laid out centred at full height so the remaining
        // buttons are not left off-centre.
        if (call_ahead_button != null && call_ahead_button?.visibility == View.GONE) {
            val params =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            params.gravity = Gravity.CENTER
            footerButtonsLayout?.setLayoutParams(params) // causes layout update
        }
    }

    /**
     * Refreshes every section of the screen from getServiceOrder() and getCacheData(). Any
     * exception stops the remaining steps inside the try. When there is no service order, only the
     * layout reset, dialog stop and footer/scan rules run.
     */
    fun updateData() {
        try {
            if (getServiceOrder() != null) {
                imageCount()
                notesCount()
                formsCount()
                docsCount()
                // Set Call Status Message
                setCallStatusMessage()

                // The stop-number prefix is dropped when customer pickup or order-level OTP is on.
                // With stop_number 3, jobName "Repair" and type "Install" this gives "3. Repair -
                // Install". Without a jobName it gives "3. Install".
                var jobNameStr = if (getCacheData()?.enableCustomerPickup == true || getCacheData()?.enableOrderLevelOtp == true) {
                    ""
                } else {
                    "${getServiceOrder()?.stop_number}. "
                }

                if (!getServiceOrder()?.jobName.isNullOrEmpty()) {
                    jobNameStr += "${getServiceOrder()?.jobName}"
                    if (!getServiceOrder()?.serviceOrderType.isNullOrEmpty()) {
                        jobNameStr += " - ${getServiceOrder()?.serviceOrderType}"
                    }
                    jobName?.text = jobNameStr
                } else {
                    if (!getServiceOrder()?.serviceOrderType.isNullOrEmpty()) {
                        jobNameStr += "${getServiceOrder()?.serviceOrderType}"
                    }
                    jobName?.text = jobNameStr
                }

                /*Turn by turn view*/
                val address1 = if (!getServiceOrder()?.addressLine1.isNullOrEmpty()) "${getServiceOrder()?.addressLine1}," else ""
                val addressLine2 = if(!getServiceOrder()?.addressLine2.isNullOrEmpty()) "${getServiceOrder()?.addressLine2}," else ""
                val city = if (!getServiceOrder()?.city.isNullOrEmpty()) "${getServiceOrder()?.city}," else ""
                val state = if (!getServiceOrder()?.state.isNullOrEmpty()) "${getServiceOrder()?.state}" else ""
                val zipcode = if (!getServiceOrder()?.zipcode.isNullOrEmpty()) "-${getServiceOrder()?.zipcode}" else ""
                turnbyaddress?.text = "$address1$addressLine2$city$state$zipcode"

                if (!getServiceOrder()?.geoPrecision.isNullOrEmpty()){
                    txt_AddressStrength?.visibility = View.VISIBLE
                    txt_AddressStrength?.text = getAddressPrecision(getServiceOrder()?.geoPrecision)
                } else {
                    txt_AddressStrength?.visibility = View.GONE
                }
                // Newlines are turned into <br> because Html.fromHtml folds plain newlines into
                // spaces. The converted text is written back into the service order, so the later
                // descriptionText step and any repeat call read the <br> form.
                if (!getServiceOrder()?.description.isNullOrEmpty()) {
                    if (getServiceOrder()?.description?.contains("\n") == true) {
                        getServiceOrder()?.description =
                            getServiceOrder()?.description?.replace("\n", "<br>").toString()
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        description?.text = Html.fromHtml(getServiceOrder()?.description, Html.FROM_HTML_MODE_COMPACT)
                    } else {
                        description?.text = Html.fromHtml(getServiceOrder()?.description)
                    }
                } else {
                    description?.visibility = View.GONE
                }
                if (!getServiceOrder()?.email.isNullOrEmpty()) {
                    relativeLayoutEmail?.visibility = View.VISIBLE
                    email?.text =getServiceOrder()?.email
                } else {
                    relativeLayoutEmail?.visibility = View.GONE
                }
                // The row is hidden only when start and end are both empty, or both the text
                // "null". If just one side is empty, the row still shows "start - end".
                if ("".equals(getServiceOrder()?.requestWindowStartTime, ignoreCase = true) && "".equals(getServiceOrder()?.requestWindowEndTime, ignoreCase = true)
                    ||"null".equals(getServiceOrder()?.requestWindowStartTime, ignoreCase = true) && "null".equals(getServiceOrder()?.requestWindowEndTime, ignoreCase = true)) {
                    mtxt_request_time?.text = "--:--"
                    detailsAppoinmentReqWindowTableRow?.visibility = View.GONE
                } else {
                    mtxt_request_time?.text = "${getServiceOrder()?.requestWindowStartTime} - ${getServiceOrder()?.requestWindowEndTime}"
                    detailsAppoinmentReqWindowTableRow?.visibility = View.VISIBLE
                }
                // Hidden only when both window ends are empty strings.
                if ("".equals(getServiceOrder()?.time_window_start, ignoreCase = true) && "".equals(getServiceOrder()?.time_window_end, ignoreCase = true)) {
                    mtxt_window_time?.text = "--:--"
                    detailsAppoinmentWindowTableRow?.visibility = View.GONE
                } else {
                    mtxt_window_time?.text = "${getServiceOrder()?.time_window_start} - ${getServiceOrder()?.time_window_end}"
                    detailsAppoinmentWindowTableRow?.visibility = View.VISIBLE
                }

                // Assign Schedule time
                if (getServiceOrder()?.durationStringStart() != null && !"".equals(getServiceOrder()?.durationStringStart(), ignoreCase = true)) {
                    mtxt_schedule_time?.text =getServiceOrder()?.durationStringStart()
                    this.detailsAppoinmentScheduledTableRow?.visibility = View.VISIBLE
                } else {
                    this.detailsAppoinmentScheduledTableRow?.visibility = View.GONE
                }

                client?.text = getServiceOrder()?.fullClientName()

                // Set Phone number
                if(!getServiceOrder()?.phone.isNullOrEmpty()) {
                    relativeLayoutPhone?.visibility = View.VISIBLE
                    // Only 10-character numbers go through getFormattedPhoneString. Any other
                    // length is shown exactly as stored.
                    if (getServiceOrder()?.phone?.length == 10) {
                        phone?.text = getServiceOrder()?.phone?.let { getFormattedPhoneString(it) }
                    } else {
                        phone?.text = getServiceOrder()?.phone
                    }
                } else {
                    phone?.text = "--:--"
                    relativeLayoutPhone?.visibility = View.GONE
                }

                // set phone 1
                if (!getServiceOrder()?.phone2.isNullOrEmpty()) {
                    relativeLayoutPhone1?.visibility = View.VISIBLE
                    if (getServiceOrder()?.phone2?.length == 10) {
                        phone2?.text = getServiceOrder()?.phone2?.let { getFormattedPhoneString(it) }
                    } else {
                        phone2?.text = getServiceOrder()?.phone2
                    }
                } else {
                    phone2?.text = "--:--"
                    relativeLayoutPhone1?.visibility = View.GONE
                }

                // For Delivery
                // SHOW PICKED AND DELIVERED ITEMS COUNT
                val totalCount = getServiceOrder()?.items?.size ?: 0
                if (totalCount == 0) {
                    totalDeliveredItemCount?.text = getTotalDeliveredItemCount()
                    totalPickedItemCount?.text = getTotalPickedItemCount()

                    // Hides the divider 1
                    findViewById<View>(R.id.line_divider_top).visibility = View.GONE

                    // Shows the divider 2
                    findViewById<View>(R.id.line_divider_bottom).visibility = View.VISIBLE
                } else if (!getServiceOrder()?.signatureUrl.isNullOrEmpty()) {
                    totalDeliveredItemCount?.text = getTotalDeliveredItemCount()
                    totalPickedItemCount?.text = getTotalPickedItemCount()
                } else {
                    totalDeliveredItemCount?.text = "0"
                    totalPickedItemCount?.text = "0"
                }

                // set phone 2
                if (!getServiceOrder()?.phone3.isNullOrEmpty()) {
                    relativeLayoutPhone2?.visibility = View.VISIBLE
                    if (getServiceOrder()?.phone3?.length == 10) {
                        phone3?.text = getServiceOrder()?.phone3?.let { getFormattedPhoneString(it) }
                    } else {
                        phone3?.text = getServiceOrder()?.phone3
                    }
                } else {
                    phone3?.text = "--:--"
                    relativeLayoutPhone2?.visibility = View.GONE
                }

                if (!Utils.isReadOnlyMode()) {
                    showDriverCustomerContactView()
                }
                if (!getServiceOrder()?.client.isNullOrEmpty()) {
                    customer_name?.text = getServiceOrder()?.client
                    relativeLayoutName?.visibility = View.VISIBLE
                } else relativeLayoutName?.visibility = View.GONE

                // Resetting to WRAP_CONTENT makes the expandable section re-measure after the
                // contact rows above changed visibility.
                callexpandableLayout?.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                callexpandableLayout?.invalidate()

                if (getCacheData()?.isEnableDeepLink == true) {
                    val deepLinksArrayList: ArrayList<DeepLinks> = ArrayList()

                    // The deep-link section is made visible only when the cache holds at least one
                    // link. If linking is enabled but the list is empty, the views keep whatever
                    // visibility they had.
                    if ((getCacheData()?.getDeepLinks()?.size ?: 0) > 0) {
                        val deepLinks = getCacheData()?.getDeepLinks()
                        if (deepLinks != null) {
                            for (i in 0 until deepLinks.size) {

                                val deepLink = DeepLinks()
                                if (deepLinks[i].url?.contains("order_number") == true) {
                                    deepLink.name = deepLinks[i].name
                                    deepLink.icon_url = deepLinks[i].icon_url
                                    // serviceOrderId must be set before this point. A null throws,
                                    // and the outer catch then skips every later section. Matching
                                    // links are copied into new DeepLinks objects, so the cached
                                    // entries keep their "{{order_number}}" placeholder for the
                                    // next call.
                                    deepLink.url = deepLinks[i].url?.replace("{{order_number}}", serviceOrderId!!)
                                    deepLinksArrayList.add(deepLink)

                                } else {

                                    deepLinksArrayList.add(deepLinks[i])
                                }
                            }
                        }

                        productLinkslayout?.visibility = View.VISIBLE
                        rvDeepLinks?.visibility = View.VISIBLE
                        rvDeepLinks?.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                        mDeepLinksAdapter = DeepLinksAdapter(this, deepLinksArrayList)
                        rvDeepLinks?.adapter = mDeepLinksAdapter
                    }
                } else {
                    productLinkslayout?.visibility = View.GONE
                    rvDeepLinks?.visibility = View.GONE
                }

                // Cash on delivery button
                if (!getServiceOrder()?.cod.isNullOrEmpty() && getCacheData()?.enableCOD == true) {
                    val cod = getServiceOrder()?.cod?.toDouble() ?: 0.0
                    if (cod > 0) {
                        // Display Cash On Delivery
                        codButton?.visibility = View.VISIBLE
                        txtCod?.text = "${getCacheData()?.currencyFormat} "
                        if(getCacheData()?.enablePrivateFleet == true) {
                            codAmountText?.text = "${getServiceOrder()?.cod}".trimIndent()
                        } else {
                            codAmountText?.text = "${getServiceOrder()?.cod}".trimIndent()
                            codNoteText?.visibility = View.VISIBLE
                            codNoteText?.text = "${getServiceOrder()?.cod_note}".trimIndent()
                        }
                        try {
                            // If the Square point-of-sale client can't be created, the exception
                            // is only printed and posClient stays as it was.
                            posClient = PosSdk.createClient(this, "YOUR_SQUARE_APPLICATION_ID")
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        codButton?.visibility = View.GONE
                    }
                } else {
                    codButton?.visibility = View.GONE
                }

                // Runs after the COD branch so previous-order and read-only modes always hide the
                // button, whatever the amount.
                if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) {
                    codButton?.visibility = View.GONE
                }

                if (!getServiceOrder()?.cod_type.isNullOrEmpty() && getCacheData()?.enableCOD == true) {
                    // "Check" matches in any letter case. Any other non-empty type shows the
                    // generic payment-type label.
                    if ("Check".equals(getServiceOrder()?.cod_type, ignoreCase = true)) {
                        paymentTypeText?.text = getString(R.string.cod_payment_type_cheque)
                    } else {
                        paymentTypeText?.text = getString(R.string.cod_payment_type_other)
                    }
                    paymentTypeRow?.visibility = View.VISIBLE
                } else {
                    paymentTypeRow?.visibility = View.GONE
                }


                if (!getServiceOrder()?.cod_note.isNullOrEmpty() && getCacheData()?.enableCOD == true) {
                    paymentNotesText?.text = getServiceOrder()?.cod_note
                    paymentNotesRow?.visibility = View.VISIBLE
                } else {
                    paymentNotesRow?.visibility = View.GONE
                }


                address?.text = "${getServiceOrder()?.addressLine1} - ${getServiceOrder()?.geoPrecision}"
                if (!getServiceOrder()?.addressLine2.isNullOrEmpty()) {
                    address2?.visibility = View.VISIBLE
                    address2?.text = getServiceOrder()?.addressLine2
                } else {
                    address2?.visibility = View.GONE
                }
                locationText?.text = "${getServiceOrder()?.city}, ${getServiceOrder()?.state} - ${getServiceOrder()?.zipcode}"
                appointmentText?.text = Utils.date24FormatString(getServiceOrder()?.scheduleDate)
                if (getCacheData()?.enableCallIntegration == true) {
                    // Color.parseColor throws IllegalArgumentException for strings it can't read.
                    // Utils.getColorValueFromString has to return a parseable value such as
                    // "#RRGGBB", or the rest of the update is skipped.
                    if (getServiceOrder()?.hasPreRouteCallStatus() == true) { // Set Pre-Route statu and color
                        preRouteCallStatus?.text = getServiceOrder()?.derrivedPreRouteCallStatus
                        preRouteCallStatus?.setTextColor(Color.parseColor(Utils.getColorValueFromString(getServiceOrder()?.derrivedPreRouteCallStatus)))
                    } else {
                        preRouteCallStatusLayout?.visibility = View.GONE
                    }
                    if (getServiceOrder()?.hasCallStatus() == true) { // Set Status and Color
                        callStatus?.text = getServiceOrder()?.derrivedCallStatus
                        txt_schedule_callstatus?.text = getServiceOrder()?.call_status
                        callStatus?.setTextColor(Color.parseColor(Utils.getColorValueFromString(getServiceOrder()?.derrivedCallStatus)))
                    } else {
                        callStatus?.text = getServiceOrder()?.call_status
                        txt_schedule_callstatus?.text = getServiceOrder()?.call_status
                        callStatus?.setTextColor(Color.parseColor(Utils.getColorValueFromString(getServiceOrder()?.call_status)))
                    }
                } else {
                    preRouteCallStatusLayout?.visibility = View.GONE
                    schedulingStatusLayout?.visibility = View.GONE
                }

                if (getServiceOrder()?.hasServiceOrderType() == true) {
                    serviceOrderTypeText?.text = "${getServiceOrder()?.serviceOrderType}  "
                    serviceOrderTypeTextContainer?.visibility = View.GONE
                } else {
                    serviceOrderTypeTextContainer?.visibility = View.GONE
                }

                if (statusImgview != null) {
                    var res : Drawable? = null
                    // A null status leaves the background cleared rather than keeping the previous
                    // drawable.
                    if (getServiceOrder()?.serviceOrderStatus != null){
                        res = resources.getDrawable(Utils.getStatusDrawable(getServiceOrder()?.serviceOrderStatus!!))
                    }
                    statusImgview?.background = res
                }
                // The status image is given the size from Utils and pinned to its parent's right
                // edge, even when no drawable was set.
                val sw = Utils.getStatusImg_width()
                val sh = Utils.getStatusImg_height()
                val lp = RelativeLayout.LayoutParams(sw, sh)
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                statusImgview?.layoutParams = lp

                getServiceOrder()?.description?.let { descriptionValue ->
                    descriptionText?.let { Utils.htmlText(it, descriptionValue) }
                }
                if (getServiceOrder()?.displayAccountName() == true) {
                    accountNameText?.text = getServiceOrder()?.account_name
                    accountNameLayout?.visibility = View.VISIBLE
                } else {
                    accountNameLayout?.visibility = View.GONE
                }

                // Return code for orders that could not be started or completed
                if ("Unable to Start".equals(getServiceOrder()?.serviceOrderStatus, ignoreCase = true) || "Unable to Complete".equals(getServiceOrder()?.serviceOrderStatus, ignoreCase = true)) {
                    if (!getServiceOrder()?.order_return_code.isNullOrEmpty()) {
                        txt_order_return_code_status?.text = getServiceOrder()?.order_return_code
                        txt_order_return_code_tablerow?.visibility = View.VISIBLE
                    } else {
                        txt_order_return_code_tablerow?.visibility = View.GONE
                    }
                } else {
                    txt_order_return_code_tablerow?.visibility = View.GONE
                }

                // Restore start and finish dates saved in the preferences
                if (getServiceOrder()?.serviceOrderStatus != "Scheduled" && getServiceOrder()?.serviceOrderStatus != "In Transit" && getServiceOrder()?.serviceOrderStatus != "Unable to Start") {
                    if (getServiceOrder()?.startDate == null) {
                        getServiceOrder()?.startDate = Utils.parseDateStr(getCacheData()?.readStringPreference("service_order_startdate_" + getServiceOrder()?.getId()))
                    }

                    if (getServiceOrder()?.finishDate == null) {
                        getServiceOrder()?.finishDate = Utils.parseDateStr(getCacheData()?.readStringPreference("service_order_finishdate_" + getServiceOrder()?.getId()))
                    }
                }

                // Update Started DateTime
                if (getServiceOrder()?.startDate != null) {
                    detailsAppointmentActualStartTableRow?.visibility = View.VISIBLE
                    startTimeText?.text = Utils.date24FormatString(getServiceOrder()?.startDate)
                } else {
                    detailsAppointmentActualStartTableRow?.visibility = View.GONE
                    startTimeText?.text = "--:--"
                }

                // Update finished datetime
                if (getServiceOrder()?.finishDate == null || !"Finished".equals(getServiceOrder()?.serviceOrderStatus, ignoreCase = true) && !"Unable to Complete".equals(getServiceOrder()?.serviceOrderStatus, ignoreCase = true)) {
                    detailsAppointmentActualEndTableRow?.visibility = View.GONE
                    finishTimeText?.text = "--:--"
                } else {
                    detailsAppointmentActualEndTableRow?.visibility = View.VISIBLE
                    finishTimeText?.text = Utils.date24FormatString(getServiceOrder()?.finishDate)
                }


                if (getServiceOrder()?.customFieldValues != null) {

                    // Old rows are cleared first so repeated calls don't stack duplicate fields.
                    // Fields with an empty value get no row.
                    additionaDetailslayout?.removeAllViews()
                    getServiceOrder()?.customFieldValues?.let { customFieldValues ->
                        for (i in 0 until customFieldValues.size) {
                            if (!customFieldValues[i].value.isNullOrEmpty()) {
                                val v = vi?.inflate(R.layout.additional_fields_row, null)
                                val txt_field_title = v?.findViewById<TextView>(R.id.txt_field_title)
                                val txt_field_value = v?.findViewById<TextView>(R.id.txt_field_value)
                                // Title is the label up to the first colon
                                if (customFieldValues[i].label?.contains(":") == true) {
                                    val colonIndex = customFieldValues[i].label?.indexOf(":")
                                    txt_field_title?.text = colonIndex?.let {
                                        customFieldValues[i].label?.substring(0, it)?.trim { c -> c <= ' ' }
                                    }
                                } else {
                                    txt_field_title?.text = customFieldValues[i].label
                                }
                                txt_field_value?.text = customFieldValues[i].value

                                val a: String = Utils.stripHtml(txt_field_value?.text?.toString())
                                val u = txt_field_value?.text?.toString()?.let { Utils.gethref(it) }
                                val anchorValue = txt_field_value?.text?.toString()?.let { Utils.getAnchorvalue(it) }
                                // Anchor offsets come from the tag-stripped text but are applied
                                // to the Html.fromHtml spannable. They line up only when both
                                // yield the same characters. If the anchor isn't found, indexOf
                                // gives -1, setSpan throws, and the catch leaves the field without
                                // the clickable span.
                                val begin: Int? = anchorValue?.let { a.indexOf(it) }
                                val last: Int? = anchorValue?.length?.let { begin?.plus(it) }
                                val ss = SpannableStringBuilder(Html.fromHtml(txt_field_value?.text?.toString(), Html.FROM_HTML_MODE_COMPACT))
                                // Opens the link of the field's anchor
                                val clickableTerms = object : ClickableSpan() {
                                    override fun onClick(widget: View) {
                                        if (!u.isNullOrEmpty()) {
                                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(u)))
                                        }
                                    }
                                }
                                try {
                                    if (begin != null && last != null) {
                                        ss.setSpan(
                                            clickableTerms,
                                            begin,
                                            last,
                                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                                        )
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                                txt_field_value?.text = ss
                                txt_field_value?.movementMethod = LinkMovementMethod.getInstance()
                                txt_field_value?.visibility = View.VISIBLE
                                txt_field_value?.let { Linkify.addLinks(it, Linkify.WEB_URLS) }
                                additionaDetailslayout?.addView(v)
                                val layout = findViewById<ExpandableRelativeLayout>(R.id.expandableLayout4)
                                layout.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                                layout.invalidate()
                            }
                        }
                    }
                }

                requiredFromsList = ArrayList()
                requiredFromsList!!.clear()
                if (requiredFormString != null){
                    requiredFromsList = Utils.getRequiredFormsList(requiredFormString)
                }

                if (requiredFromsList != null){
                    // The forms section is hidden when forms are disabled, the release count is 0,
                    // or the parsed list is empty. Otherwise one row is rendered per form.
                    if (getCacheData() != null && getCacheData()?.getFormsEnabled() != true ||
                        getCacheData()?.getReleaseFormsCount()?.toInt() == 0
                        || requiredFromsList != null && requiredFromsList!!.size == 0){
                        requiredFormsLayout?.visibility = View.GONE
                    } else {
                        requiredFormsTextLayout?.removeAllViews()
                        for (i in 0..requiredFromsList?.size?.minus(1)!!) {
                            // Forms without a title are skipped. A titled form must carry a
                            // non-null id, or !! throws.
                            if (requiredFromsList?.get(i)?.title != null){
                                val value = requiredFromsList?.get(i)?.title
                                renderRequiredField(value!!, requiredFromsList?.get(i)?.id!!)
                            }
                        }
                    }
                } else {
                    requiredFormsLayout?.visibility = View.GONE
                }

                // Hides the text container when no form row was rendered, including when every
                // form lacked a title.
                if (requiredFormsTextLayout?.childCount == 0){
                    findViewById<LinearLayout>(R.id.requiredFormsTextLayout).visibility = View.GONE
                }

                val combinedCustomFieldArrayList = getServiceOrder()?.combinedCustomFieldArrayList
                val count = combinedCustomFieldArrayList?.size ?: 0

                // Hides the Extra Fields
                if (count == 0) {
                    customItemLabelcontainer?.visibility = View.GONE
                    image_div_bottom_customFields?.visibility = View.GONE
                    gridviewViewCustomVariables?.visibility = View.GONE
                    findViewById<LinearLayout>(R.id.listContainerCustomVariable).visibility = View.GONE
                }
                // Large screens at high density and large/xlarge screens size the list with
                // WRAP_CONTENT and getListViewSize. Other screens use MATCH_PARENT and
                // getListViewSizeMobile. Every branch shows the list and hides the grid.
                if (resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK == Configuration.SCREENLAYOUT_SIZE_LARGE
                    && resources.displayMetrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
                    listContainerCustomVariable?.visibility = View.VISIBLE
                    gridViewContainerCustomVariables?.visibility = View.GONE
                    customVariableListView?.adapter = customVariableAdapter
                    val layout = findViewById<LinearLayout>(R.id.listContainerCustomVariable)
                    layout.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    layout.invalidate()
                    getListViewSize(customVariableListView)
                } else if (isXlargeDevice || isLargeDevice) {
                    listContainerCustomVariable?.visibility = View.VISIBLE
                    gridViewContainerCustomVariables?.visibility = View.GONE
                    customVariableListView?.adapter = customVariableAdapter
                    val layout = findViewById<LinearLayout>(R.id.listContainerCustomVariable)
                    layout.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
                    layout.invalidate()
                    getListViewSize(customVariableListView)
                } else {
                    listContainerCustomVariable?.visibility = View.VISIBLE
                    gridViewContainerCustomVariables?.visibility = View.GONE
                    customVariableListView?.adapter = customVariableAdapter
                    val layout = findViewById<LinearLayout>(R.id.listContainerCustomVariable)
                    layout.setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                    layout.invalidate()
                    getListViewSizeMobile(customVariableListView)
                }

                // Customer pickup replaces the map button with the directions button. Otherwise
                // neither is changed here.
                if (getCacheData()?.enableCustomerPickup == true) {
                    mapButton?.visibility = View.GONE
                    directionsButton?.visibility = View.VISIBLE
                }
                getServiceOrder()?.serviceOrderStatus?.let { setButtonOnStatusChange(it) }

                // In PDS mode the going-to-job button is always hidden, and start is hidden once
                // the order is Started or Finished.
                if (getCacheData()?.isPdsEntityEnabled == true) {
                    goingToJobButton?.visibility = View.GONE
                    if ("Started".equals(getServiceOrder()?.serviceOrderStatus, ignoreCase = true)
                        || "Finished".equals(getServiceOrder()?.serviceOrderStatus, ignoreCase = true)) {
                        startButton?.visibility = View.GONE
                    } else {
                        startButton?.visibility = View.VISIBLE
                    }

                    if ((getServiceOrder()?.linkedOriginalOrdersArrayList?.size ?: 0) > 0) {
                        llPDSOrdersDetails?.visibility = View.VISIBLE
                        // Nested scrolling is off so the linked-orders list scrolls together with
                        // the page.
                        rvPDSOrders?.isNestedScrollingEnabled = false
                        rvPDSOrders?.layoutManager = LinearLayoutManager(this)
                        pdsOrdersAdapter =
                            PDSOrdersAdapter(this, getServiceOrder()?.linkedOriginalOrdersArrayList!!)
                        rvPDSOrders?.adapter = pdsOrdersAdapter
                    } else {
                        llPDSOrdersDetails?.visibility = View.GONE
                    }
                } else {
                    llPDSOrdersDetails?.visibility = View.GONE
                }

                // Orders opened from a customer's earlier orders rebuild the toolbar after the
                // data is bound.
                if (fromPreviousOrder){
                    setupToolBar()
                }
            }

            // Runs even when there is no service order. It resets the custom-variable container to
            // WRAP_CONTENT, so on phones it overrides the MATCH_PARENT set in the last branch of
            // the layout choice above.
            findViewById<LinearLayout>(R.id.listContainerCustomVariable).setLayoutParams(LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            findViewById<LinearLayout>(R.id.listContainerCustomVariable).invalidate()
            ServiceOrderScreen.customDialog?.stop()

            if (Utils.isCustomerPreviousOrder()){
                footerButtonsLayout?.visibility = View.GONE
            }
            setScanLicenseVisibility()

            // Must follow setScanLicenseVisibility and the previous-order check so read-only mode
            // has the last word on the scan and footer buttons.
            if (Utils.isReadOnlyMode()){
                scanButtonLayout?.visibility = View.GONE
                footerButtonsLayout?.visibility = View.GONE
            }

        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // Sits outside the try, so COD transaction details are still added when an earlier step
        // threw. addCodDetail runs only with private fleet and COD both enabled and at least one
        // transaction in the list.
        if (getCacheData()?.enablePrivateFleet == true && getCacheData()?.enableCOD == true) {
            // Show the COD transaction details
            if (getServiceOrder()?.codTransactiosnList?.size != null && getServiceOrder()?.codTransactiosnList?.size ?: 0 > 0) {
                addCodDetail()
            }
        }

    }

    private fun addCodDetail() {
        findViewById<LinearLayout>(R.id.cod_detail_layout).also { cod_detail_layout = it }?.setVisibility(View.VISIBLE)
        if (paymentNotesRow != null) paymentNotesRow!!.setVisibility(View.GONE)
        if (paymentTypeRow != null) paymentTypeRow!!.setVisibility(View.GONE)
        val thisOrder: ServiceOrder? = getServiceOrder()
        // The adapter is null when the order or its list is null, and the list then shows no rows.
        codDetailAdapter = thisOrder?.let { it.codTransactiosnList?.let { CodDetailAdapter(this@ServiceOrderDetailScreen, it) } }
        val layoutManager = LinearLayoutManager(this@ServiceOrderDetailScreen, LinearLayoutManager.VERTICAL, false)
        codRecyclerView?.visibility = View.VISIBLE
        codRecyclerView?.layoutManager = layoutManager
        codRecyclerView?.adapter = codDetailAdapter
        codRecyclerView?.addItemDecoration(DividerItemDecoration(baseContext, layoutManager.orientation))
        codRecyclerView?.invalidate()
        val totalCodAmount = findViewById<TextView>(R.id.total_cod_text)
        val totalCodCollectedAmount = findViewById<TextView>(R.id.total_cod_collected_text)
        val currencyString = getCacheData()?.currencyFormat
        // A null cod is printed as "null" instead of throwing. The "%.2f" format uses the default
        // locale, so the decimal separator may be a comma. A null currencyFormat is also prepended
        // as "null".
        val codAmount = String.format("%.2f", getServiceOrder()?.cod?.toDouble())
        totalCodAmount.text = currencyString + codAmount
        val collectedCurrencyString = getCacheData()?.currencyFormat
        val codCollected = String.format("%.2f", getServiceOrder()?.cod_collected_amount)
        totalCodCollectedAmount.text = collectedCurrencyString + codCollected
    }

    private fun getAddressPrecision(precision: String?): String? {
        // Matching ignores case. Any other text, including an empty string, maps to low
        // confidence.
        return if (precision.equals("Address Resolved", ignoreCase = true)) {
            getString(R.string.address_precision_resolved)
        } else if (precision.equals("Zip Code Mismatch", ignoreCase = true)) {
            getString(R.string.address_precision_zip_mismatch)
        } else if (precision.equals("Manually Overridden", ignoreCase = true)) {
            getString(R.string.address_precision_manually_overridden)
        } else {
            getString(R.string.address_precision_low_confidence)
        }
    }

    private fun getTotalDeliveredItemCount(): CharSequence? {
        var totalDeliverdItems = 0
        val items = getServiceOrder()?.items
        if (items != null) {
            for (item in items) {
                // A delivered item adds its delivered quantity. Otherwise only a positive shown
                // quantity counts, so negative (picked) quantities are skipped.
                if (item.delivered && item.deliveredQuantity >= 0) {
                    totalDeliverdItems += item.deliveredQuantity
                } else if (item.quantityToBeShown() > 0) {
                    totalDeliverdItems += item.quantityToBeShown()
                }
            }
        }
        return totalDeliverdItems.toString()
    }

    private fun getTotalPickedItemCount(): CharSequence? {
        var totalPickedItems = 0
        val items = getServiceOrder()?.items
        if (items != null) {
            for (item in items) {
                // Picked quantities are stored as non-positive values, so they are subtracted
                if (item.delivered && item.deliveredQuantity <= 0) {
                    // Subtracting a non-positive value makes the total positive; a quantity of -3
                    // adds 3.
                    totalPickedItems -= item.deliveredQuantity
                } else if (item.quantityToBeShown() < 0) {
                    totalPickedItems -= item.quantityToBeShown()
                }
            }
        }
        return totalPickedItems.toString()
    }

    private fun checkIfListSizeisOdd(customFieldsArrayList: ArrayList<CombinedCustomFields>): Boolean {
        // An empty list counts as even.
        return customFieldsArrayList.size % 2 != 0
    }

    private fun getFormattedPhoneString(phone: String?): String? {
        // Expects at least 6 characters, because substring(0, 3) and substring(3, 6) throw on
        // anything shorter. "5551234567" becomes "(555)123-4567". Characters between index 6 and
        // the last four are dropped, and a null phone gives "(null)null-null".
        val phoneSubString = phone?.substring(Math.max(phone.length - 4, 0))
        val areaCode = phone?.substring(0, 3)
        val phoneFirst3 = phone?.substring(3, 6)
        return "($areaCode)$phoneFirst3-$phoneSubString"
    }

    /**
     * Builds the reason dialog for an order that cannot go ahead. buttonClicked 1 means "Unable to
     * Complete" and any other value means "Unable to Start". res must already be set, or the !! on
     * it below throws.
     */
    fun showOtherUnableToCompleteDialog(buttonClicked:Int) {
        // Reset before showing, so the positive button only passes the photo check if something
        // writes true to this preference after this point.
        img_status_unableStartComplete=false
        getCacheData()?.writeBooleanPreference("img_status_unableStartComplete",img_status_unableStartComplete)

        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.editable_dialog1)
        dialog.setCancelable(true)
        val btnPositive = dialog.findViewById<View>(R.id.positiveButton) as Button
        val btnNegative = dialog.findViewById<View>(R.id.negativeButton) as Button
        val closeBtn = dialog.findViewById<ImageButton>(R.id.close_btn)
        val notesEditText = dialog.findViewById<EditText>(R.id.notesEditText)
        notesEditText?.isCursorVisible = true
        val headerTextView = dialog.findViewById<View>(R.id.headerText) as TextView
        val imgLayout=dialog.findViewById<LinearLayout>(R.id.imageLayout)
        val image_button = dialog.findViewById<View>(R.id.image_button) as Button
        headerTextView.visibility = TextView.VISIBLE

        val errorReturnCodeLayout = dialog.findViewById<LinearLayout>(R.id.error_returncode_layout)
        val returncode = dialog.findViewById<View>(R.id.returnCode) as Spinner
        val spinnerframe = dialog.findViewById<View>(R.id.spinnerframe) as FrameLayout
        val textviewSpinner = dialog.findViewById<TextView>(R.id.textviewSpinner)
        val return_code_required = dialog.findViewById<TextView>(R.id.return_code_required)
        image_notification_text = dialog.findViewById<TextView>(R.id.imagesToSendTxt)
        val view = dialog.findViewById<LinearLayout>(R.id.returnCodeContainer)
        textviewSpinner.text =res!!.getString(R.string.order_return)
        return_code_required.text = resources.getString(R.string.order_reason_code_msg)

        // The application object must be a CacheData, or this cast throws.
        val orderReturnCodes: String? = (applicationContext as CacheData).orderReturnCodeValues

        val servOrder = getServiceOrder()
        // flag_status is only set further down, so this key uses whatever value the field held
        // before this call ("" on the first call).
        val image_hold = servOrder?.let { hasImage(serviceOrderId + flag_status, it) }


        if (image_hold != null && image_hold > 0){
            image_notification_text?.visibility = TextView.VISIBLE
            image_notification_text?.text = resources.getString(R.string.images_to_send, image_hold)
        }
        else {
            image_notification_text?.visibility = TextView.GONE
        }


        var returnCodeArray: Array<String>? = null
        var required = false
        if (orderReturnCodes != null) {
            // Both an empty string and null hide the return-code picker, and the positive button
            // then needs no code.
            if (orderReturnCodes.length == 0) {
                view.visibility = LinearLayout.GONE
            } else if (orderReturnCodes.length > 0) {
                view.visibility = LinearLayout.VISIBLE
                // "None" is put first so there is always a no-choice entry. For example, "A||B"
                // becomes ["None", "A", "B"].
                returnCodeArray = ("None||" + orderReturnCodes).split("||").toTypedArray()
                spinnerframe.setOnClickListener {
                    dial(textviewSpinner, returncode, errorReturnCodeLayout, true, view)
                }
            }
        } else {
            view.visibility = LinearLayout.GONE
        }
        // Preselects the first empty entry, if there is one. For example, "A||||B" gives ["None",
        // "A", "", "B"], so index 2 is picked and the label goes blank.
        var index = -1
        if (returnCodeArray != null) {
            for (i in returnCodeArray.indices) {
                if (returnCodeArray[i] == "") {
                    index = i
                    break
                }
            }

            if (index > -1) {
                returncode.setSelection(index)
                textviewSpinner.text = returnCodeArray[index]
            }
        }

        var imgName: String
        if (buttonClicked == 1) {
            headerTextView.text = res?.getString(R.string.dialog_complete_reason)
            flag_status = "Unable to Complete"
            val c = Calendar.getInstance()
            // Same as comparing with == true: a null flag or a null cache both count as not
            // required.
            required = (getCacheData()?.proof_for_unable_to_complete != null && getCacheData()!!.proof_for_unable_to_complete)
            if (required) {
                imgLayout.visibility = View.VISIBLE
            } else {
                imgLayout.visibility = View.GONE
            }
            imgName = "unable_to_finish"
        } else {
            headerTextView.text = res?.getString(R.string.dialog_start_reason)
            flag_status="Unable to Start"
            required = getCacheData()?.proof_for_unable_to_start == true
            if (required) {
                imgLayout.visibility = View.VISIBLE
            } else {
                imgLayout.visibility = View.GONE
            }
            imgName = "unable_to_start"
        }
        if (getServiceOrder()?.notCompletedNotes != null) notesEditText.setText(getServiceOrder()?.notCompletedNotes)

        // Copied into vals so the click handler sees the values fixed when the dialog was built.
        val img_name = imgName
        val required_img  = required
        btnPositive.setOnClickListener {
            val orderId = getServiceOrder()?.let { it1 -> hasImage(serviceOrderId + flag_status, it1) }

            // Go on when no image is required or one has been taken
            val canProceed = (getCacheData()?.readBooleanPreference("img_status_unableStartComplete") == true || !required_img)

            if (!canProceed) {
                Utils.showErrorMessage(this, "", res?.getString(R.string.please_take_image))
            } else {
                // The placeholder label and "None" (any case) both count as no code chosen and are
                // sent as "".
                var textSpinner = textviewSpinner.text.toString()
                if (textSpinner.length > 0) {
                    if (textSpinner.equals(res?.getString(R.string.order_return), ignoreCase = true)  || textSpinner.equals("None", ignoreCase = true)) {
                        textSpinner = ""
                    }
                } else {
                    textSpinner = ""
                }
                // If codes are configured and none is chosen, only the error row is shown, and the
                // dialog stays open with nothing sent.
                if (orderReturnCodes != null && orderReturnCodes.length != 0 && textSpinner.length == 0) {
                    errorReturnCodeLayout.visibility = LinearLayout.VISIBLE
                } else {
                    unableToCompleteNotes = notesEditText.getText().toString()
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(notesEditText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    // Runs only after the photo check and the code check pass. The dialog is
                    // closed right after starting the task.
                    UpdateServiceOrderEvent(this, img_name, textSpinner, true).execute("")
                    dialog.cancel()
                }
            }
        }

        btnNegative.setOnClickListener {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            dialog.cancel()
        }
        closeBtn.setOnClickListener {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            dialog.cancel()
        }
        image_button.setOnClickListener {
            // From Android 13 only the camera permission is checked. On older versions storage is
            // checked first, then camera. Each tap asks for at most one missing permission and
            // then returns, so the user taps again after granting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        this@ServiceOrderDetailScreen,
                        arrayOf(Manifest.permission.CAMERA),
                        120
                    )
                    return@setOnClickListener
                }
            } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this@ServiceOrderDetailScreen,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    119
                )
                return@setOnClickListener
            } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this@ServiceOrderDetailScreen,
                    arrayOf(Manifest.permission.CAMERA),
                    120
                )
                return@setOnClickListener
            }

            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText.windowToken, 0)
            val intent = Intent("com.caldetia.servicemanager.camera_photo")
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("order_id", getServiceOrder()?.id)
            intent.putExtra("lat", (applicationContext as CacheData).latestLat)
            // "item" uses the same serviceOrderId + flag_status key that hasImage is queried with.
            // flag_status has already been set above for this dialog.
            intent.putExtra("item", serviceOrderId + flag_status)
            intent.putExtra("lon", (applicationContext as CacheData).latestLon)
            startActivityForResult(intent, 0)
        }
        // Same flow as image_button, except it also adds the signature_line_item extra.
        imgLayout.setOnClickListener(View.OnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        this@ServiceOrderDetailScreen,
                        arrayOf(Manifest.permission.CAMERA),
                        120
                    )
                    return@OnClickListener
                }
            } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this@ServiceOrderDetailScreen,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    119
                )
                return@OnClickListener
            } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this@ServiceOrderDetailScreen,
                    arrayOf(Manifest.permission.CAMERA),
                    120
                )
                return@OnClickListener
            }

            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText.windowToken, 0)
            val intent = Intent("com.caldetia.servicemanager.camera_photo")
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("order_id", getServiceOrder()?.id)
            intent.putExtra("lat", (applicationContext as CacheData).latestLat)
            intent.putExtra("item", serviceOrderId + flag_status)
            intent.putExtra("signature_line_item", "signature_line_item_image")
            intent.putExtra("lon", (applicationContext as CacheData).latestLon)
            startActivityForResult(intent, 0)
        })

        // Swallow every key event so the dialog can't be dismissed by keys
        dialog.setOnKeyListener { _, _, _ -> true }

        dialog.show()
    }

    /**
     * Lists every required advanced form, but OK opens only the first one, list[0]. An empty list
     * throws below.
     */
    fun displayFormDialog(list: List<Int>)
    {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)

        val btnPositive = dialog.findViewById<View>(R.id.positiveButton) as Button
        val btnNegative = dialog.findViewById<View>(R.id.negativeButton) as Button
        val headerTextView = dialog.findViewById<View>(R.id.titleTextView) as TextView
        val messageTextView = dialog.findViewById<View>(R.id.messageTextView) as TextView
        val closeBtn = dialog.findViewById<ImageButton>(R.id.close_btn)

        headerTextView.text = getServiceOrder()?.jobName + " - " + getServiceOrder()?.serviceOrderType

        closeBtn.setOnClickListener(View.OnClickListener {
            dialog.cancel()
        })
        // Starts with a newline so the bullet list begins on its own line under the message text.
        var names="\n"
        for (id in list)
        {
            names += "\n\u2022 "+ Utils.getAdvanceFormName(id.toString(),this.serviceOrderManager)
        }
        names = names.removeSuffix(" , ")

        messageTextView.text = getString(R.string.order_advanced_form_required,names)
        messageTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

        val name =Utils.getAdvanceFormName(list[0].toString(),serviceOrderManager)
        btnPositive.setOnClickListener() {
            // The order is saved before leaving for the form screen.
            serviceOrderManager?.save(getServiceOrder())
            dialog.cancel()

            val intent = Intent(this, AddAdvancedFormActivity::class.java).apply {
                putExtra("order_id", serviceOrderId)
                putExtra("is_form_submitted", false)
                putExtra("order_level", true)
                putExtra("template_id", list[0].toString())
                putExtra("template_name", name)
            }
            startActivity(intent)
        }
        btnPositive.text = res?.getString(R.string.ok_text)
        btnNegative.visibility = Button.GONE
        btnNegative.setOnClickListener() {
            dialog.cancel()
        }

        // Same key blocking as the reason dialog, so only the buttons can close this one.
        dialog.setOnKeyListener { _, _, _ -> true }

        // Shown about 100 ms later, not before this method returns. Handler() binds to the calling
        // thread's looper, so this must run on a thread that has one.
        Handler().postDelayed(
            {
                dialog.show()
            }, 100)

    }

    /**
     * Opens MapsV2 for this order and finishes this screen, so back does not return here.
     */
    fun mapButtonClicked() {
        Log.d("ServiceOrder", "Map Button Clicked")
        val intent = Intent().setClass(this@ServiceOrderDetailScreen, MapsV2::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("order_id", getServiceOrder()?.id)
        intent.putExtra("Map", "Map")
        startActivity(intent)
        finish()
    }

    /**
     * If the Brilabex app is installed, its launcher intent gets a google.navigation URI. Otherwise
     * any app that handles that URI is used. For lat 12.9 and lon 77.5 the URI starts
     * "google.navigation:ll=12.9,77.5&q=", followed by the URL-encoded address, where spaces
     * become "+".
     */
    fun directionsButtonClickedDt() {
        try {
            val isPackageInstalled = Utils.appInstalledOrNot(this@ServiceOrderDetailScreen, "com.brilabex.aura")
            if (isPackageInstalled == true) {
                var launchIntent: Intent? = packageManager.getLaunchIntentForPackage("com.brilabex.aura")
                launchIntent?.setData(
                    Uri.parse(
                        "google.navigation:ll=" + getServiceOrder()?.lat + "," + getServiceOrder()?.lon + "&q=" + URLEncoder.encode(
                            getServiceOrder()?.fullAddress(),
                            "UTF-8"
                        )
                    )
                )
                startActivity(launchIntent)
            } else {
                val uri = Uri.parse(
                    "google.navigation:ll=" + getServiceOrder()?.lat + "," + getServiceOrder()?.lon + "&q=" + URLEncoder.encode(
                        getServiceOrder()?.fullAddress(),
                        "UTF-8"
                    )
                )
                val i = Intent(Intent.ACTION_VIEW, uri)
                // Needed because the activity is started from the application context below, not
                // from this Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // With no app to handle the navigation URI, an error is shown instead of starting
                // anything.
                if (i.resolveActivity(packageManager) != null) {
                    getCacheData()?.startActivity(i)

                } else {

                    Utils.showErrorMessage(
                        this@ServiceOrderDetailScreen,
                        "Service not available !",
                        "Please install the Google Map and try again !"
                    )
                }
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Any RemoteException or IllegalStateException from the Brilabex remote API is only printed,
     * never passed to the caller.
     */
    private fun navigateBrilabexPf() {
        try {
            // Show Brilabex app
            Api.getInstance().show(false)

            // Keep the Brilabex connection when this screen stops
            shouldDisconnectBrilabexOnStop = false

            // Start navigation only if Brilabex Fleet is running
            if (isBrilabexFleetRunning()) {
                startBrilabexNavigation()
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    /**
     * Sends an itinerary to Brilabex Fleet: the loaded waypoints as via points, then the service order location
     * as the destination.
     */
    private fun startBrilabexNavigation() {
        // Degrees are scaled by 100000 and truncated to Int. For example, 48.145129 becomes
        // 4814512. A null order or coordinate puts null into the Pair.
        val destination: StopOffPoint = createDestinationPoint(
            Pair((getServiceOrder()?.lat?.times(100000))?.toInt(), (getServiceOrder()?.lon?.times(100000))?.toInt())
        )
        // waypoints must hold a JSON array of objects with "lat" and "lng". Anything else throws
        // here, before any itinerary is sent, and the catch below does not cover it.
        val wayPoints: JsonArray = JsonParser().parse(waypoints).asJsonArray
        val items: ArrayList<StopOffPoint> = ArrayList()
        for (i in wayPoints) {
            val jObject: JsonObject = i.asJsonObject
            items.add(
                createViaPoint(
                    Pair(
                        (jObject.get("lat").asDouble * 100000).toInt(),
                        (jObject.get("lng").asDouble * 100000).toInt()
                    )
                )
            )
        }
        // The destination is appended last, so it always follows every via point.
        items.add(destination)
        try {
            // A GeneralException is caught inside setBrilabexFleetOptions, so the itinerary is still
            // sent when the options fail.
            setBrilabexFleetOptions()
            ApiItinerary.addItinerary(items, "IT", 0)
            // The itinerary name must match the one passed to addItinerary.
            ApiItinerary.setRoute("IT", 0, 0)
        } catch (e: GeneralException) {
            e.printStackTrace()
        }
    }

    /**
     * At the moment we are using Truck weight axle only for navigation.
     */
    private fun setBrilabexFleetOptions() {
        try {
            val options = Options()
            options.bUseTruckAtt = 1
            // A missing weight becomes 0. A non-numeric value throws NumberFormatException, which
            // the GeneralException catch does not stop.
            options.nTruckWeightAxle = getCacheData()?.getTrackWeight()?.let { Integer.parseInt(it) } ?: 0
            ApiOptions.changeApplicationOptions(options, 0)
        } catch (e: GeneralException) {
            e.printStackTrace()
        }
    }

    /**
     * Based on user selected custom map navigation method will create intent and open selected application with given type of navigation.
     */
    private fun customMapDirectionsButtonClicked() {
        try {
            val enablePf = getCacheData()?.enablePrivateFleet
            val enableBrilabexSupport = getCacheData()?.enableBrilabexFleetSupport
            // The preference match ignores case. Any value other than Brilabex or Waze falls through
            // to Google Maps.
            if ("Brilabex".equals(getCacheData()?.getStringPreference("customMap"), ignoreCase = true)) {
                // Brilabex Fleet is used only when a fleet option is enabled, the app is installed
                // and the device is online. Offline shows an error; the other cases fall back to
                // consumer Brilabex.
                if (enablePf == true || enableBrilabexSupport == true) {
                    if (Utils.appInstalledOrNot(this@ServiceOrderDetailScreen, "com.brilabex.fleet")) {
                        if (Utils.isInternetAvailable(this@ServiceOrderDetailScreen)) {
                            OrderWayPoints(this@ServiceOrderDetailScreen).execute()
                        } else {
                            Utils.showErrorMessage(
                                    this@ServiceOrderDetailScreen,
                                    res?.getString(R.string.dialog_failure_network_title),
                                    res?.getString(R.string.unable_to_connect_on_upload)
                            )
                        }
                    } else {
                        customBrilabexMap()
                    }
                } else {
                    customBrilabexMap()
                }
            } else {
                if ("Waze".equals(getCacheData()?.getStringPreference("customMap"), ignoreCase = true)) {
                    try {
                        if (Utils.appInstalledOrNot(this@ServiceOrderDetailScreen, "com.waze")) {
                            // A null order launches nothing.
                            if (getServiceOrder() != null) {
                                val intent = packageManager.getLaunchIntentForPackage("com.waze")
                                intent?.data = Uri.parse(
                                        "waze://?navigate=yes&ll=" + getServiceOrder()?.lat + "," + (getServiceOrder()?.lon)
                                )
                                startActivity(intent)
                            }
                        } else {
                            val uri = Uri.parse("market://details?id=com.waze")
                            startActivity(Intent(Intent.ACTION_VIEW, uri))
                        }
                    } catch (e: ActivityNotFoundException) {
                        val uri = Uri.parse("market://details?id=com.waze")
                        startActivity(Intent(Intent.ACTION_VIEW, uri))
                    }

                } else {
                    val gmmIntentUri = Uri
                            .parse("google.navigation:ll=" + getServiceOrder()?.lat
                                    + "," + getServiceOrder()?.lon)
                    val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
                    mapIntent.setPackage("com.google.android.apps.maps")
                    // Needed when getCacheData() is not an Activity context. A null getCacheData()
                    // launches nothing.
                    mapIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // Checking resolution first shows a message instead of throwing when Maps is
                    // absent.
                    if (mapIntent.resolveActivity(packageManager) != null) {
                        getCacheData()?.startActivity(mapIntent)
                    } else {
                        Utils.showErrorMessage(
                                this@ServiceOrderDetailScreen,
                                "Service not available !",
                                "Please install the Google Map and try again !"
                        )
                    }
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Every exception is dropped, so any failure leaves the screen unchanged without a message.
     */
    private fun customBrilabexMap() {
        try {
            if (Utils.appInstalledOrNot(this@ServiceOrderDetailScreen, "com.brilabex.aura")) {
                val intent = packageManager.getLaunchIntentForPackage("com.brilabex.aura")
                intent?.data = Uri.parse(
                        "google.navigation:ll=" + getServiceOrder()?.lat
                                + "," + getServiceOrder()?.lon + "&q="
                                + URLEncoder.encode(getServiceOrder()?.fullAddress(), "UTF-8")
                )
                startActivity(intent)
            } else {
                startActivity(
                        Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=com.brilabex.aura")
                        )
                )
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The Pair holds (lat, lon), but StopOffPoint receives lon first and lat second. Via and
     * destination points differ only in the third argument (4 versus 2).
     */
    private fun createViaPoint(coordinate: Pair<Int, Int>): StopOffPoint {
        return StopOffPoint(
                false, false, 4, coordinate.second, coordinate.first, -1, 0, "", "", ""
        )
    }

    private fun createDestinationPoint(coordinate: Pair<Int, Int>): StopOffPoint {
        return StopOffPoint(
                false, false, 2, coordinate.second, coordinate.first, -1, 0, "", "", ""
        )
    }

    private fun isBrilabexFleetRunning(): Boolean {
        return try {
            // Any failure reports Brilabex Fleet as not running.
            Api.getInstance().isAppRunning
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Coordinates stay in decimal degrees here. Waypoints are joined with "|", e.g.
     * "12.97,77.59|13.01,77.61".
     */
    private fun navigateMapsPf() {
        val eta = getServiceOrder()?.lat.toString() + "," + getServiceOrder()?.lon.toString()
        val wayPoints: JsonArray = JsonParser().parse(waypoints).asJsonArray
        val items: MutableList<String> = ArrayList()
        for (i in wayPoints) {
            val jObject: JsonObject = i.asJsonObject
            items.add(jObject["lat"].asString + "," + jObject["lng"].asString)
        }
        val uri: String = java.lang.String.format(
                "https://www.google.com/maps/dir/?api=1&destination=%s&waypoints=%s&dir_action=navigate", eta,
                TextUtils.join("|", items)
        )
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(uri))
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        // Resolved against the explicit Maps component, so a missing app shows the message instead
        // of throwing.
        if (intent.resolveActivity(packageManager) != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            getCacheData()?.startActivity(intent)
        } else {
            Utils.showErrorMessage(
                    this@ServiceOrderDetailScreen,
                    "Service not available !",
                    "Please install the Google Map and try again !"
            )
        }
    }

    /**
     * Builds the COD dialog where the payment type (Check/Other) and a note are entered. When COD with Square
     * is enabled, a Square transaction for the COD amount is started instead of showing the dialog.
     */

    fun codButtonClicked() {
        val cod_dialog = Dialog(this@ServiceOrderDetailScreen, R.style.CustomDialogTheme)
        cod_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        cod_dialog.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        cod_dialog.setContentView(R.layout.cod_dialog_new_ui)
        cod_dialog.setCancelable(true)

        // The order is re-read on every open, so the dialog shows the stored cod_type and
        // cod_note.
        setServiceOrder(serviceOrderManager?.getServiceOrder(serviceOrderId))
        if (getServiceOrder() != null) {
            val customFields = getServiceOrder()?.combinedCustomFieldArrayList
            // Appends a placeholder "Checking" field to the order's own list each time
            // checkIfListSizeisOdd holds.
            if (customFields != null && checkIfListSizeisOdd(customFields)) {
                var combinedCustomFields = CombinedCustomFields()
                combinedCustomFields.apply {
                    defaultValue = ""
                    deleted = false
                    value = "Checking"
                    field_name = ""
                    field_type = "StringField"
                    form_template_field_id = 0
                    list = ""
                    required = ""
                }
                getServiceOrder()?.combinedCustomFieldArrayList?.add(combinedCustomFields)
            }


            radioGroup = cod_dialog.findViewById(R.id.radioGroupCODfiled) as RadioGroup?
            val scale = resources.displayMetrics.density
            // Sizes are in dp converted to pixels. At density 2.0, this is 360 x 80 px with a 2 px
            // bottom margin.
            val layoutparam: RadioGroup.LayoutParams = RadioGroup.LayoutParams(
                    (180 * scale).toInt(), (40 * scale).toInt()
            )
            layoutparam.setMargins(0, 0, 10, (1 * scale).toInt())
            var editText = cod_dialog.findViewById(R.id.cod_dialog_editText) as EditText
            radioGroup?.addView(getRadioButton("Check"), layoutparam)
            radioGroup?.addView(getRadioButton("Other"), layoutparam)
            if ("Check".equals(getServiceOrder()?.cod_type, ignoreCase = true)) {
                radioCheque?.isChecked = true
                cod_type = "Check"
            } else if ("Other".equals(getServiceOrder()?.cod_type, ignoreCase = true)) {
                radioOther?.isChecked = true
                cod_type = "Other"

            }
            editText.setText(getServiceOrder()?.cod_note)

            // Returning false lets the EditText still handle the touch for focus and cursor
            // placement.
            editText.setOnTouchListener { v, event ->
                editText.background = resources.getDrawable(R.drawable.edittext_shape)
                editText.setCursorVisible(true)
                val inputManager =
                        application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
                false
            }

            // Only IME_ACTION_DONE is consumed; other actions keep their default handling.
            editText.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editText.setCursorVisible(false)
                    editText.setBackgroundColor(Color.parseColor("#eef1f6"))
                    val inputManager = application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
                    handled = true
                }
                handled
            })


            // Only ids 0 and 2 change cod_type. Any other id leaves the previous value.
            radioGroup?.setOnCheckedChangeListener { group, checkedId ->
                when (checkedId) {
                    0 -> cod_type = "Check"
                    2 -> cod_type = "Other"
                }
            }
            val positiveButton = cod_dialog.findViewById(R.id.positiveButton) as Button
            val negativeButton = cod_dialog.findViewById(R.id.negativeButton) as Button
            val crossBtn = cod_dialog.findViewById(R.id.close_btn) as ImageButton


            positiveButton.setOnClickListener {
                val inputManager =
                        application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
                cod_note = editText.text.toString()
                updateServiceOrderCod()
                // The note is saved before the dialog closes, so cancelling here never loses it.
                cod_dialog.cancel()
            }
            crossBtn.setOnClickListener {
                // Cancelling restores cod_type from the stored order. A null cod_type becomes the
                // string "null" here.
                cod_type = getServiceOrder()?.cod_type.toString()
                val inputManager =
                        application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
                cod_dialog.cancel()
            }
            negativeButton.setOnClickListener {
                cod_type = getServiceOrder()?.cod_type.toString()
                val inputManager =
                        application.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.hideSoftInputFromWindow(editText.windowToken, 0)
                cod_dialog.cancel()
            }
            // Consumes every key event, so Back never dismisses the dialog despite
            // setCancelable(true). Only the three buttons close it.
            cod_dialog.setOnKeyListener { _, _, _ -> true }
            // With COD via Square, the dialog is built but never shown, and a null cod is passed
            // as null.
            if (getCacheData()?.enableCODWithSquare == true) {
                startTransaction(getServiceOrder()?.cod?.toDouble())
            } else {
                cod_dialog.show()
            }
        }
    }

    /**
     * Opens the cash-on-delivery dialog. Without a codTransactionModel the entry is a new payment;
     * with one, the dialog edits that transaction and writes the new values back into it.
     */
    fun codButtonClickedForPrivateFleet(codTransactionModel: CodTransactionModel? = null) {
        // Orders whose COD is not editable never get the dialog; an error naming the order status
        // is shown instead.
        if (Utils.isCodEditable(getServiceOrder())) {
            val payment_types: String? = (this.getApplicationContext() as CacheData).payment_types
            var paymentTypes: JSONArray? = null
            // A null payment_types string leaves paymentTypes null, and a blank or "null" string
            // gives an empty array. Either way the choice list ends up with no entries.
            if (payment_types != null) {
                if (!payment_types.equals("", true) && !payment_types.equals("null", true)) {
                    paymentTypes = Utils.getPaymentTypes(payment_types)
                } else {
                    paymentTypes = JSONArray()
                }
            }
            val builder = Dialog(this, R.style.CustomDialogTheme)
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
            builder.setContentView(R.layout.new_cod_dialog_private_fleet)
            builder.setCancelable(false)
            builder.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            val pendingamounttxt = builder.findViewById<View>(R.id.pending_amount_text) as TextView
            // Amount still to collect: the order's COD minus what has already been collected
            (pendingamounttxt).setText("" + (getServiceOrder()?.let { String.format("%.2f", getServiceOrder()?.cod?.toDouble()?.minus(it.cod_collected_amount)) }))
            (builder.findViewById<View>(R.id.pending_amount_format) as TextView).setText((this.getCacheData()?.currencyFormat.toString()))

            val returnCodeContainer = builder.findViewById<View>(R.id.returnCodeContainer) as LinearLayout
            val errorPaymentLayout = builder.findViewById<View>(R.id.error_payment_layout) as LinearLayout
            val errorAmountLayout = builder.findViewById<View>(R.id.error_amount_layout) as LinearLayout
            errorPaymentLayout.setVisibility(View.GONE)
            errorAmountLayout.setVisibility(View.GONE)
            val closeButton = builder.findViewById<ImageView?>(R.id.close_btn)
            val days_text = builder.findViewById<TextView>(R.id.delayed_error_txt)
            val errorReturnCodeLayout = builder.findViewById<View>(R.id.error_returncode_layout) as LinearLayout
            var returncode = builder.findViewById<View>(R.id.returnCode) as Spinner
            var spinnerFrame = builder.findViewById<View>(R.id.spinnerframe) as FrameLayout
            var textspinner = builder.findViewById<View>(R.id.textviewSpinner) as TextView
            textspinner.setText("Select")
            days_text.setText(resources.getString(R.string.delayed_error_msg, getServiceOrder()?.number))
            //Full screen close

            closeButton?.setOnClickListener {
                try {
                    builder.cancel()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // The order is reloaded through serviceOrderManager; if it is not found, no dialog is
            // shown and nothing else happens.
            serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
            if (serviceOrder != null) {
                val scale = resources.displayMetrics.density
                // Parsed back from the two-decimal text above, so the limit is rounded. For
                // example, cod 150 with 40.5 collected shows "109.50" and gives 109.5.
                val pendingamount = pendingamounttxt.getText().toString().toDouble()
                var editbox_cod_note = builder.findViewById<View>(R.id.cod_dialog_editText) as EditText
                var editbox_cod_payment = builder.findViewById<View>(R.id.cod_dialog_amountText) as EditText
                editbox_cod_payment.setFilters(inputFilter)
                var editbox_cod_type = builder.findViewById<Spinner>(R.id.spinner)
                var spinner_frame = builder.findViewById<FrameLayout>(R.id.spinner_layout)
                var spinner_text = builder.findViewById<View>(R.id.spinner_text) as TextView

                spinner_frame.setOnClickListener {
                    editbox_cod_type.performClick()
                }
                var paymentTypeArray = arrayOfNulls<String>(paymentTypes?.length()?:0)
                for (i in 0 until (paymentTypes?.length() ?: 0)) {
                    val value = paymentTypes?.getString(i)
                    paymentTypeArray[i] = value
                }
                val adapter = ArrayAdapter(
                    this, android.R.layout.simple_spinner_item, paymentTypeArray
                )
                adapter.setDropDownViewResource(R.layout.spinner_drop_down_textview) // Set the custom layout
                editbox_cod_type?.setAdapter(adapter)
                editbox_cod_type?.setSelection(-1)//for resetting spinner not to get first element as default
                // When editing, the fields are prefilled from the transaction. The black text
                // marks the type as a real choice rather than the "Select" placeholder.
                if (codTransactionModel != null) {
                    textspinner.setText(codTransactionModel.cod_type.toString())
                    editbox_cod_note.setText(codTransactionModel.cod_note.toString())
                    editbox_cod_payment.setText(codTransactionModel.payment_amount.toString())
                    textspinner.setTextColor(Color.parseColor("#000000"))
                } else {
                    editbox_cod_note.setText("")
                }

                // The payment type is picked through codDial on textspinner, not through the
                // Spinner. Validation and saving read textspinner's text.
                spinnerFrame.setOnClickListener {
                    codDial(textspinner, returncode, errorReturnCodeLayout, paymentTypeArray, errorPaymentLayout, returnCodeContainer)
                }
                editbox_cod_type?.setOnItemSelectedListener(object : OnItemSelectedListener {
                    override fun onItemSelected(
                        listener: AdapterView<*>?, view: View?, position: Int, id: Long
                    ) {
                        if (paymentTypeArray[position] == "Select") {
                            spinner_text.setTextColor(
                                resources.getColor(R.color.colorBlack)
                            )
                        }
                    }

                    override fun onNothingSelected(listener: AdapterView<*>?) {
                    }
                })

                // Returning false lets the touch carry on to the field's default handling, so
                // focus and cursor placement still work.
                editbox_cod_payment.setOnTouchListener { v, event ->

                    errorAmountLayout.setVisibility(View.GONE)
                    editbox_cod_payment.setBackground(resources.getDrawable(R.drawable.edittext_shape))
                    editbox_cod_payment.setCursorVisible(true)
                    var inputMethodManager =
                        getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(editbox_cod_note, InputMethodManager.SHOW_IMPLICIT)
                    false
                }
                editbox_cod_note.setOnTouchListener { v, event ->
                    editbox_cod_note.setBackground(resources.getDrawable(R.drawable.edittext_shape))
                    editbox_cod_note.setCursorVisible(true)
                    var inputMethodManager =
                        getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.showSoftInput(editbox_cod_note, InputMethodManager.SHOW_IMPLICIT)
                    false
                }

                // Only the Done action is consumed here; other editor actions fall through to the
                // default handling.
                editbox_cod_note.setOnEditorActionListener(OnEditorActionListener { v, actionId, event ->
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        editbox_cod_note.setCursorVisible(false)
                        editbox_cod_note.setBackgroundColor(Color.parseColor("#eef1f6"))
                        val inputMethodManager = getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(
                            editbox_cod_note.windowToken, 0
                        )
                        true
                    } else false
                })

                val ok_button = builder.findViewById<Button>(R.id.positiveButton)
                val cancel_button = builder.findViewById<Button>(R.id.negativeButton)
                ok_button.setOnClickListener {
                    val inputMethodManager = getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(editbox_cod_note.windowToken, 0)
                    try {
                        // A missing type (text still "Select", any case) or an empty amount blocks
                        // saving. The type error takes precedence, so only one error shows at a
                        // time.
                        if (textspinner.getText().toString().equals("Select", ignoreCase = true) || (editbox_cod_payment.getText()?.toString()?.length ?: 0) <= 0) {
                            if (textspinner.getText().toString().equals("Select", ignoreCase = true)) {
                                errorPaymentLayout.setVisibility(View.VISIBLE)
                                Toast.makeText(this, "Please select payment type ", Toast.LENGTH_SHORT).show()
                            } else {
                                if ((editbox_cod_payment.getText()?.toString()?.length ?: 0) == 0) {
                                    errorAmountLayout.setVisibility(View.VISIBLE)
                                    Toast.makeText(this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show()
                                }
                            }
                            return@setOnClickListener
                        }


                        // A new payment may not exceed the pending amount. With 109.50 pending,
                        // entering 110 is rejected.
                        if (codTransactionModel == null) if ((editbox_cod_payment.getText()?.toString()?.toDouble() ?: 0.0) > pendingamount) {
                            errorAmountLayout.setVisibility(View.VISIBLE)
                            Toast.makeText(this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                        // A zero amount is rejected when nothing is pending.
                        if ((editbox_cod_payment.getText()?.toString()?.toDouble() ?: 0.0) == 0.0 && pendingamount == 0.0) {
                            Toast.makeText(this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show()
                            return@setOnClickListener
                        }
                        // When editing, the transaction's previous amount counts back toward the
                        // limit. For example, a previous 50 plus 20 still pending allows up to 70.
                        if (codTransactionModel != null) {
                            val pendingAmount: Double? =
                                codTransactionModel.payment_amount?.toDouble()?.plus(pendingamount)

                            if ((editbox_cod_payment.getText()?.toString()?.toDouble()
                                    ?: 0.0) > pendingAmount!!
                            ) {
                                Toast.makeText(
                                    this, "Please Enter Valid Amount", Toast.LENGTH_SHORT
                                ).show()
                                errorAmountLayout.setVisibility(View.VISIBLE)
                                return@setOnClickListener
                            }

                            // An edit that leaves both the amount and the limit at zero closes the
                            // dialog without saving.
                            if ((editbox_cod_payment.getText()?.toString()?.toDouble()
                                    ?: 0.0) == pendingAmount && pendingAmount == 0.0
                            ) {
                                builder.cancel()
                                return@setOnClickListener
                            }
                        }
                        cod_type = textspinner.getText().toString()
                        cod_note = editbox_cod_note.getText().toString()
                        cod_payment_amount = editbox_cod_payment.getText()?.toString() ?: "0"
                        // The passed model is changed in place before it is handed to
                        // updateServiceOrderCod.
                        if (codTransactionModel != null) {
                            codTransactionModel.cod_type = cod_type
                            codTransactionModel.cod_note = cod_note
                            codTransactionModel.payment_amount = cod_payment_amount
                        }
                        // Save first, then refresh, then close, so the refreshed data already
                        // includes this payment.
                        updateServiceOrderCod(codTransactionModel)
                        updateData()
                        builder.cancel()
                        // Larger amounts were rejected above, so a mismatch here means a partial
                        // new payment. The prompt then offers to record the rest.
                        if (pendingamount != cod_payment_amount.toDouble() && codTransactionModel == null) {
                            codDialogConfirmation()
                        }
                    } catch (npe: NumberFormatException) {
                        errorAmountLayout.setVisibility(View.VISIBLE)
                        Toast.makeText(this, "Please Enter Valid Amount", Toast.LENGTH_SHORT).show()
                        return@setOnClickListener
                    } catch (e: Exception) {
                    }
                }
                cancel_button.setOnClickListener {
                    // Cancelling puts cod_type back to the order's stored value, undoing any
                    // choice made in the dialog.
                    cod_type = (serviceOrder?.cod_type.toString())
                    val inputMethodManager = getApplication().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    inputMethodManager.hideSoftInputFromWindow(editbox_cod_note.windowToken, 0)
                    builder.cancel()
                }
                // Back is swallowed and the dialog is not cancelable. Only the close, cancel and
                // OK buttons dismiss it.
                builder.setOnKeyListener { arg0, keyCode, event ->
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return@setOnKeyListener true
                    }
                    false
                }
                builder.show()
            }

        } else {

            Utils.showErrorMessage(
                this,
                "Order is ${getServiceOrder()?.serviceOrderStatus}",
                res?.getString(
                    R.string.cod_unable_to_take, getServiceOrder()?.serviceOrderStatus.toString()
                )
            )
        }
    }

    /**
     * Shown after a partial new payment. OK reopens the COD dialog as a fresh entry, so the
     * pending amount is recomputed from the order.
     */
    private fun codDialogConfirmation() {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)
        val okButton = dialog.findViewById<Button>(R.id.positiveButton)
        val cancelButton = dialog.findViewById<Button>(R.id.negativeButton)
        val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        titleTextView.setText("Alert")
        val closeButton = dialog.findViewById<ImageButton?>(R.id.close_btn)
        closeButton?.setOnClickListener {
            dialog.cancel()
        }
        messageTextView.setText(res?.getString(R.string.cod_payment_requirement))
        okButton.setOnClickListener {
            codButtonClickedForPrivateFleet()
            dialog.cancel()
        }
        cancelButton.setOnClickListener {
            dialog.cancel()
        }
        closeButton?.setVisibility(View.VISIBLE)
        // Consumes every key event, including back
        dialog.setOnKeyListener { arg0, keyCode, event ->
            true
        }

        // A failure to show the prompt is only printed; the payment has already been saved by
        // then.
        try {
            dialog.show()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    // Builds the payment type radio button for the given COD type
    private fun getRadioButton(string: String?): View? {
        // The match is case-insensitive. Cheque gets fixed id 0 and "Other" fixed id 2. Any
        // unknown type still shows an "Other" button, but with a generated id, so it never equals
        // 0 or 2.
        if (string.equals("check", true)) {
            radioCheque = RadioButton(getCacheData()?.applicationContext)
            radioCheque?.text = getString(R.string.cod_payment_type_cheque)
            radioCheque?.textSize = 14f
            radioCheque?.setPadding(35, 0, 0, 0)
            radioCheque?.typeface = Utils.latoRegular(this)
            radioCheque?.id = 0
            radioCheque?.setButtonDrawable(R.drawable.custome_radio_design)
            radioCheque?.setTextColor(Color.parseColor("#1a1d22"))
            radioButton = radioCheque
        } else if (string.equals("Other", true)) {
            radioOther = RadioButton(getCacheData()?.applicationContext)
            radioOther?.text = getString(R.string.cod_payment_type_other)
            radioOther?.textSize = 14f
            radioOther?.typeface = Utils.latoRegular(this)
            radioOther?.id = 2
            radioOther?.setPadding(35, 0, 0, 0)
            radioOther?.setButtonDrawable(R.drawable.custome_radio_design)
            radioOther?.setTextColor(Color.parseColor("#1a1d22"))
            radioButton = radioOther
        } else {
            radioOther = RadioButton(getCacheData()?.applicationContext)
            radioOther?.text = getString(R.string.cod_payment_type_other)
            radioOther?.textSize = 14f
            radioOther?.typeface = Utils.latoRegular(this)
            radioOther?.id = View.generateViewId()
            radioOther?.setPadding(35, 0, 0, 0)
            radioOther?.setButtonDrawable(R.drawable.custome_radio_design)
            radioOther?.setTextColor(Color.parseColor("#1a1d22"))
            radioButton = radioOther
        }
        return radioButton
    }

    override fun onBackPressed() {
        // The base handling runs first. Then any open FormsActivity is closed along with this
        // screen.
        super.onBackPressed()
        backButtonClicked()
    }

    fun backButtonClicked() {
        if (FormsActivity.formsActivity != null) {
            FormsActivity.formsActivity?.finish()
        }
        finish()
    }

    fun refreshButtonClicked() {
        // Refresh does nothing until an order id is known.
        serviceOrderId?.let {
            updateServiceOrderTask = UpdateServiceOrderTask(this, true)
            updateServiceOrderTask?.execute("")
        }
    }

    private fun startCallAheadAsync(isPlaceCall: Boolean, num_minutes: String, updateEvent: Boolean) {
        CallAheadAsyn(this, isPlaceCall,num_minutes,updateEvent).execute()
    }

    private fun updateCallAheadForSiblings() {
        val order: ArrayList<ServiceOrder>?
        if (!getCacheData()?.enableDriverLogin.equals("true", true) || !Utils.isMultiRouteEnabled) {
            order = serviceOrderManager?.getLocationSiblings(getServiceOrder())
            if (order != null) {
                for (serviceOrderToSL in order) {
                    serviceOrderManager?.updateSiblingCallStatus(serviceOrderToSL.id, getServiceOrder())
                }
            }
        }
    }

    private fun updateServiceOrderCod(codTransactionModel: CodTransactionModel? = null) {
        var codId: String? = null

        if (codTransactionModel != null) {
            // When no buffer row matches buffer_id, codId stays null and cod_id is set to the text
            // "null".
            codId = ServiceOrderCodBufferDataAccess.fetchCodBufferByBufferId(codTransactionModel.buffer_id)?.cod_id?.toString()
            codTransactionModel.cod_id = codId.toString()
        }

        if (codTransactionModel != null) {
            // With an order id, the existing buffer entry is updated from the model. Otherwise a
            // new entry is saved from the cod_type, cod_note and amount fields.
            if (getServiceOrder()?.id != null && getServiceOrder()?.id != null && serviceOrderManager != null) {
                serviceOrderManager?.updateCodinBuffer(getServiceOrder()?.id!!, codTransactionModel!!)
            } else if (serviceOrderManager != null) {
                serviceOrderManager?.saveCodinBuffer(getServiceOrder()?.id, cod_type, cod_note, cod_payment_amount)
            }
        } else if (serviceOrderManager != null) {
            serviceOrderManager?.saveCodinBuffer(getServiceOrder()?.id, cod_type, cod_note, cod_payment_amount)
        }
        
        // Only "Check", in any case, shows the cheque label. Every other type shows "Other".
        if (cod_type.equals("Check",true)) {
            paymentTypeText?.text = getString(R.string.cod_payment_type_cheque)
        } else {
            paymentTypeText?.text = getString(R.string.cod_payment_type_other)
        }
        
        paymentNotesText?.text = cod_note
        
        // The order is reloaded so the custom fields and COD details reflect the buffer just
        // written.
        setServiceOrder(serviceOrderManager?.getServiceOrder(getServiceOrder()?.id))
        if (getServiceOrder() != null) {
            val fieldsArrayList = getServiceOrder()?.combinedCustomFieldArrayList
            if (fieldsArrayList != null) {
                val field = getServiceOrder()?.combinedCustomFieldArrayList
                if (field != null) {
                    // When checkIfListSizeisOdd reports true, one placeholder StringField is
                    // appended before updateData redraws.
                    if (checkIfListSizeisOdd(field)) {
                        val customFieldostring = CombinedCustomFields()
                        customFieldostring.defaultValue = ""
                        customFieldostring.deleted = false
                        customFieldostring.value = "Checking"
                        customFieldostring.field_name = ""
                        customFieldostring.field_type = "StringField"
                        customFieldostring.form_template_field_id = 0
                        customFieldostring.list = ""
                        customFieldostring.required = ""
                        getServiceOrder()?.combinedCustomFieldArrayList?.add(customFieldostring)
                    }
                }
            }
        }
        
        if (getCacheData()?.enablePrivateFleet == true) {
            getServiceOrder()?.getCodDetails()
        }
        updateData()
    }

    private fun advanceFormNotSubmittedList(event_type: String): ArrayList<Int> {
        val formArray = ArrayList<Int>()
        // This throws if no service order is loaded.
        val advancedFormArrayList: ArrayList<Int> = getServiceOrder()?.getOrderAdvancedFormsId(event_type)!!
        if (advancedFormArrayList.size > 0) {
            for (form_id in advancedFormArrayList) {
                if (!isFormSubmitted(form_id.toString())) {
                    formArray.add(form_id)
                }
            }
        }
        return formArray
    }

    private fun checkAdvanceFormSubmitted(event_type: String, buttonClicked: Int,  formatedDataArray: ArrayList<Int>) {
        if (formatedDataArray.size > 0) {
            displayFormDialog(formatedDataArray.toList())
        } else {
            // For "finish", an empty list shows nothing. Other events go on to the
            // unable-to-complete dialog.
            if (!event_type.equals("finish", true)) {
                showOtherUnableToCompleteDialog(buttonClicked)
            }
        }
    }

    /**
     * A form counts as submitted if it appears in the order's advanceForms, then in the buffered
     * forms for serviceOrderId, then if getSubmittedForm_id returns a non-empty id. The order is
     * reloaded on every call, once per form id in the caller's loop.
     */
    private fun isFormSubmitted(form_id: String?): Boolean {
        setServiceOrder(serviceOrderManager?.getServiceOrder(getServiceOrder()?.id))
        val advanceFormModelArrayList: ArrayList<AdvanceFormModel>? = getServiceOrder()?.advanceForms
        if (advanceFormModelArrayList != null) {
            for (model in advanceFormModelArrayList) {
                if (form_id == model.form_id) {
                    return true
                }
            }
        }
        val advanceFormBufferModelArrayList: List<AdvanceFormModel> =
            AdvanceFormBufferDataAccess.getByOrderId(serviceOrderId.toString())
        for (model in advanceFormBufferModelArrayList) {
            if (form_id == model.form_id) {
                return true
            }
        }
        return (getSubmittedForm_id(form_id.toString(), null).length > 0)
    }

    /**
     * Returns true when there are no orders at all, because the flag starts true. The loop stops
     * at the first order that is neither finished nor "reconciled".
     */
    private fun allOrdersAreFinished(): Boolean {
        var ordersAreFinished = true
        
        //check multiday
        val cacheData = getCacheData()
        if (cacheData != null && cacheData.enableMultiDayRouting) {
            val serviceRecurrencesArray = ArrayList<String>()
            
            val todaysServicedb = serviceOrderManager?.getServiceRouteBasedOnRouteId(getCacheData()?.getServiceRouteIBasedOnDate(Utils.getDateAsMMDDYYYY(date)))
            val orderList: ArrayList<ServiceOrder>
            if (todaysServicedb != null) {
                val serviceStartDate = Utils.getEndDate(todaysServicedb.date)
                val serviceEndDate = Utils.getEndDate(todaysServicedb.end_date)
                orderList = serviceOrderManager?.getMultiDayServiceOrdersReverseSorted(serviceStartDate, serviceEndDate,this@ServiceOrderDetailScreen) ?: ArrayList()
            } else {
                orderList = serviceOrderManager?.getServiceOrdersReverseSorted(date, this@ServiceOrderDetailScreen) ?: ArrayList()
            }
            for (order in orderList) {
                ordersAreFinished = order.isFinished || order.serviceOrderStatus.equals("reconciled",true)
                if (!ordersAreFinished) {
                    break
                }
            }
        } else {
            val scheduledStops: ArrayList<ScheduledStop> = serviceOrderManager?.getScheduledStops(date, this, true) ?: ArrayList()
            for (stops in scheduledStops) {
                
                if (stops.isOrder) {
                    val order = stops.getServiceOrderWithStatusOnly(this)
                    if (order != null) {
                        // A stop whose order lookup returns null keeps the result of the previous
                        // stop.
                        ordersAreFinished = order.isFinished || order.serviceOrderStatus.equals("reconciled",true)
                    }
                    if (!ordersAreFinished) {
                        break
                    }
                }
            }
        }
        return ordersAreFinished
    }

    private fun changeMultiRouteStatus() {
        //Change Trip Status
        if (CacheData.getInstance().enableStartFinishRoute) {
            val mutli_route_finish: MultiRoute? = MultiRouteDataAccess
                .fetchRouteByRouteId(CacheData.getInstance().selectedRouteId!!)
            if (mutli_route_finish != null) {
                if ((mutli_route_finish.route_status == "Finished")) {
                    try {
                        if (mutli_route_finish != null && mutli_route_finish.route_date != null) {
                            
                            var start_date_timestamp: Long = 0
                            val today_date: Calendar = Utils.today()
                            var todayRoute: MultiRoute? = null
                            // The route lookup takes epoch seconds, so the millisecond value is
                            // divided by 1000, e.g. 1700000000123 ms becomes 1700000000.
                            start_date_timestamp = today_date.timeInMillis / 1000
                            todayRoute = MultiRouteDataAccess.fetchSchedulesRouteByRouteBtwDates(start_date_timestamp, "")
                            
                            if (todayRoute != null) {
                                
                                todayRoute.route_status = "In Progress"
                                todayRoute.active_route = true
                                MultiRouteDataAccess.updateMultiRoute(todayRoute)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                
            }
        }
        // To update Multi Route
        else if (allOrdersAreFinished()) {
            
            val multiRouteObj: MultiRoute? = MultiRouteDataAccess
                .fetchRouteByRouteId(CacheData.getInstance().selectedRouteId!!)
            if (multiRouteObj != null) {
                // The finish time is stored as epoch milliseconds in text form, unlike the seconds
                // used for the route lookup.
                multiRouteObj.route_job_finish = Calendar.getInstance().timeInMillis
                    .toString()
                multiRouteObj.route_status = "Finished"
                try {
                    MultiRouteDataAccess.updateMultiRoute(multiRouteObj)
                    
                    if (multiRouteObj != null && multiRouteObj.route_date != null) {
                        
                        var start_date_timestamp: Long = 0
                        val today_date: Calendar = Utils.today()
                        var todayRoute: MultiRoute? = null
                        start_date_timestamp = today_date.timeInMillis / 1000
                        todayRoute = MultiRouteDataAccess.fetchSchedulesRouteByRouteBtwDates(start_date_timestamp, "")
                        if (todayRoute != null) {
                            // The finished route loses its active flag only when a route for today
                            // exists, so one route stays active at any time.
                            multiRouteObj.active_route = false
                            MultiRouteDataAccess.updateMultiRoute(multiRouteObj)
                            
                            todayRoute.route_status = "In Progress"
                            todayRoute.active_route = true
                            MultiRouteDataAccess.updateMultiRoute(todayRoute)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    private fun showPictureRequiredDialog() {
        if (serviceOrder != null) {

            val dialog = Dialog(this, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.picture_required_dialog_new)
            // Back and outside touches do not close it; only the close button or the picture row
            // do.
            dialog.setCancelable(false)
            val takePicLayout = dialog.findViewById<View>(R.id.takePicLayout) as LinearLayout
            val closeBtn=dialog.findViewById<View>(R.id.close_btn) as ImageButton

            takePicLayout.setOnClickListener {
                dialog.dismiss()
                val intent = Intent("com.caldetia.servicemanager.camera_photo")
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                intent.putExtra("order_id",serviceOrder?.id)
                intent.putExtra("lat",(applicationContext as CacheData).latestLat)
                intent.putExtra("item",serviceOrderId + flag_status)
                intent.putExtra("lon",(applicationContext as CacheData).latestLon)
                // The result comes back to onActivityResult with request code 1.
                startActivityForResult(intent,1)
            }
            closeBtn.setOnClickListener {
                dialog.cancel()

            }
            dialog.show()
        }
    }

    private fun showDelayedReason() {
        if (serviceOrder != null) {

            val dialog = Dialog(this, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.delayed_reason_dialog_new)
            dialog.setCancelable(false)
            val yesBtn = dialog.findViewById<View>(R.id.status_dialog_btn_yes) as Button
            val text =
                dialog.findViewById<View>(R.id.status_dialog_msg_text) as TextView

            val delayedErrorMsg =
                dialog.findViewById<View>(R.id.delayed_error_txt) as TextView
            val errorReturnCodeLayout =
                dialog.findViewById<View>(R.id.error_returncode_layout) as LinearLayout
            val returncode =
                dialog.findViewById<View>(R.id.spinner) as Spinner
            val spinnerframe =
                dialog.findViewById<View>(R.id.spinnerframe) as FrameLayout
            val textviewSpinner =
                dialog.findViewById<View>(R.id.textviewSpinner) as TextView
            var returnCodeContainer =
                dialog.findViewById<View>(R.id.returnCodeContainer) as LinearLayout
            val closeBtn = dialog.findViewById<View>(R.id.close_btn) as ImageButton
            // The same string is compared against at Yes time, so an unchanged prompt counts as no
            // choice.
            textviewSpinner.text=res?.getString(R.string.delayed_reason)
            text.text =
                resources.getString(R.string.delayed_msg, serviceOrder?.number, serviceOrder?.time_window_start, serviceOrder?.time_window_end)
            delayedErrorMsg.text =
                resources.getString(R.string.delayed_error_msg, serviceOrder?.number)
            var mobileStopDelayOptions = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
            var str:Array<String?>? = null
            if (mobileStopDelayOptions != null && mobileStopDelayOptions.size != 0) {
                returnCodeContainer.visibility = View.VISIBLE
                if(mobileStopDelayOptions.size > 0){
                    // Slot 0 holds "None", so option i lands at index i + 1; three options give an
                    // array of four.
                    str=arrayOfNulls(mobileStopDelayOptions.size+1)
                    str[0]="None"
                    var count=0
                    for (mdbOption in mobileStopDelayOptions){
                        count++;
                        str[count]=mdbOption.name
                    }
                    spinnerframe.setOnClickListener {
                        dial(textviewSpinner,returncode,errorReturnCodeLayout,false,errorReturnCodeLayout)
                    }
                }
            }
            else{
                returnCodeContainer.visibility = View.GONE
            }
            // Preselects the first empty option, if there is one
            str?.let {
                var optionIndex=  it.indexOfFirst { it=="" }
                if(optionIndex > -1){
                    returncode.setSelection(optionIndex)
                    textviewSpinner.text=it[optionIndex]
                }
            }
            closeBtn.setOnClickListener {
                dialog.cancel()

            }
            yesBtn.setOnClickListener {
                // A true value here means the update goes ahead; false keeps the dialog open with
                // the error shown.
                var probelmFlag = true
                var errorText:String? = null
                // With no delay options there is nothing to pick, so the update goes ahead with a
                // null reason, which the id lookup turns into "".
                if (mobileStopDelayOptions == null || mobileStopDelayOptions.size == 0) {
                    probelmFlag = true
                } else {
                    try {
                        errorText = textviewSpinner.text.toString()
                        // The choice counts only if it is non-empty and is neither the prompt text
                        // nor "None", both compared ignoring case; otherwise the error layout is
                        // shown and the dialog stays open.
                        if (errorText.length > 0 && !(errorText.equals(
                                res?.getString(R.string.delayed_reason),
                                ignoreCase = true
                            )||errorText.equals(
                                "None",
                                ignoreCase = true))
                        ) {
                            probelmFlag = true
                        } else {
                            probelmFlag = false
                        }
                    } catch (ex: Exception) {
                        // If reading the choice fails, the dialog closes without sending any
                        // update.
                        ex.printStackTrace()
                        dialog.dismiss()
                        return@setOnClickListener
                    }
                }

                if (probelmFlag) {
                    // The spinner holds option names, so the id is found again by name; see
                    // getMobileStopDelayOptionId.
                    var s_id = getMobileStopDelayOptionId(errorText)
                    UpdateServiceOrderEvent(
                        this@ServiceOrderDetailScreen,
                        "finish", s_id
                    ).execute("")
                    dialog.dismiss()
                } else {
                    errorReturnCodeLayout.visibility = View.VISIBLE
                }
            }
            // Returning true consumes every key, Back included, so only the close button or a
            // valid Yes can end this dialog.
            dialog.setOnKeyListener { dialog, keyCode, event -> true }
            dialog.show()
        }
    }

    /**
     * Options are matched by name ignoring case, and the first match wins when names repeat.
     * Returns "" when nothing matches, the options are null, or the lookup throws.
     */
    private fun getMobileStopDelayOptionId(returnValue: String?): String {
        try {

            val mobileStopDelayOptions = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
            if (mobileStopDelayOptions != null) {
                for (mdbOption in mobileStopDelayOptions) {
                    if (mdbOption.name.equals(returnValue, ignoreCase = true)) {
                        return mdbOption.id.toString() + ""
                    }
                }
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
        return ""
    }

    fun codDial(textviewSpinner: TextView, returncode: Spinner, errorReturnCodeLayout: LinearLayout,list: Array<String?>,errorPaymentLayout: LinearLayout,returnCodeContainer: LinearLayout) {
        textviewSpinner.text.toString()
        val dialog:Dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_dropdown_dialog_new)
        dialog.setCancelable(true)
        val window = dialog.window
        var wlp  = window?.attributes
        // The dialog is placed at the container's y, made 25 dp wider than it, and lifted by 7% of
        // the window height through the negative margin.
        wlp?.y = returnCodeContainer.y.toInt()
        wlp?.width = returnCodeContainer.width + Utils.dpToPx(25)
        wlp?.verticalMargin = -0.07f
        dialog.window?.attributes = wlp

        val yesBtn = dialog.findViewById<View>(R.id.status_dialog_btn_yes) as Button
        val noBtn = dialog.findViewById<View>(R.id.status_dialog_btn_no) as Button
        val label = dialog.findViewById<View>(R.id.status_dialog_header_text) as TextView
        val listView = dialog.findViewById<View>(R.id.custom_dropdown_listViewId) as ListView
        label.text= this.res?.getString(R.string.prompt_order_cod)
        label.isAllCaps=false

        var mobileStopDelayOptions = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
        // "Select" takes position 0 and each entry of list moves up by one. Positions from this
        // list are also passed to returncode.setSelection, so the spinner must hold the same
        // order.
        var str=if(mobileStopDelayOptions!=null) arrayOfNulls<String>(list.size+1) else null;
        str?.set(0,"Select")
        var count =0
        for(returnCode in list){
            count++;
            str?.set(count,returnCode)
        }
        var strList:List<String?>? = if (str != null) listOf(*str) else null
        var retrunCodeList : ArrayList<String?> = ArrayList(strList)

        var itemPosition = -1
        // This trim drops spaces and control characters from both ends. The current text
        // preselects its row, and itemPosition stays -1 when the text is not in the list.
        if (retrunCodeList.contains(textviewSpinner.text.toString().trim { it <= ' ' })) {
            itemPosition =
                retrunCodeList.indexOf(textviewSpinner.text.toString().trim { it <= ' ' })
        }


        val adapter = DelayedDropDownAdapter(this, R.layout.custom_dropdown_dialog_row,
            retrunCodeList.map { it ?: "" },itemPosition,returncode
        ) { p ->
            if (p != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                val option = retrunCodeList[p]
                textviewSpinner.text=option?.trim { it <= ' ' }
                textviewSpinner.setTextColor(Color.parseColor("#000000"))
                returncode.setSelection(p)
            }
            dialog.cancel()
        }
        listView.adapter = adapter
        yesBtn.setOnClickListener {
            if (adapter.selectedItem != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                val option = retrunCodeList[adapter.selectedItem]
                textviewSpinner.text=option?.trim { it <= ' ' }
                textviewSpinner.setTextColor(Color.parseColor("#000000"))
                returncode.setSelection(adapter.selectedItem)
                errorPaymentLayout.visibility = View.GONE
            }
            dialog.cancel()
        }
        noBtn.setOnClickListener {
            dialog.cancel()
        }
        // Only Back is consumed here; the dialog can still be cancelled by touching outside it,
        // since it is cancelable.
        dialog.setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        try {
            // A failure to show is logged and the dialog is never displayed.
            dialog.show()
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Shows a list dialog of order return codes or delay reasons, with "None" at index 0. The
     * chosen text goes into textviewSpinner, and the same index is selected in returncode.
     */
    fun dial(
        textviewSpinner: TextView,
        returncode: Spinner,
        errorReturnCodeLayout: LinearLayout,
        orderReturnCode: Boolean,
        parentLayout: View,
    ) {
        var newtext = ""
        newtext = textviewSpinner.text.toString()
        val myDialog = Dialog(this)
        var mPosition: Int
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.custom_dropdown_dialog_new)
        myDialog.setCancelable(true)

        val yesBtn = myDialog.findViewById<View>(R.id.status_dialog_btn_yes) as Button
        val noBtn = myDialog.findViewById<View>(R.id.status_dialog_btn_no) as Button
        val title = myDialog.findViewById<View>(R.id.status_dialog_header_text) as TextView
        title.text = res?.getString(if (orderReturnCode) R.string.prompt_order_return else R.string.prompt_return)
        val listview = myDialog.findViewById<View>(R.id.custom_dropdown_listViewId) as ListView

        mPosition = -1

        var spinnerArray: Array<String>?

        if (orderReturnCode) {
            val cacheData = applicationContext as CacheData
            // Prepends "None" so the configured codes start at index 1. For example, "A||B" gives
            // ["None", "A", "B"]. An empty value list gives ["None", ""].
            spinnerArray = "None||${cacheData.orderReturnCodeValues}".split("||").toTypedArray()
        } else {
            val serviceOrderManager = serviceOrderManager
            val mobileDelayOptions = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
            @Suppress("UNCHECKED_CAST")
            spinnerArray = mobileDelayOptions?.let { arrayOfNulls<String>(it.size + 1) as Array<String> }
            spinnerArray?.let { ary ->
                ary[0] = "None"
            }
            mobileDelayOptions?.forEachIndexed { index, delayOption ->
                spinnerArray?.let { ary ->
                    ary[index + 1] = delayOption.name ?: ""
                }
            }
        }

        var items = ArrayList(spinnerArray!!.toList())

        // The current text is matched after trimming. Text not in the list, such as a prompt,
        // falls back to position 0 ("None").
        val spinnerArrayText = textviewSpinner.text.toString().trim { it <= ' ' }
        val position = items.indexOf(spinnerArrayText)
        if (position != -1) {
            mPosition = position
        }

        if (mPosition == -1) {
            mPosition = 0
        }

        val adapter = DelayedDropDownAdapter(
            this,
            R.layout.custom_dropdown_dialog_row,
            items,
            mPosition,
            returncode,
            orderReturnCode
        ) { clickedPosition ->
            if (clickedPosition != -1) {
                errorReturnCodeLayout.visibility = LinearLayout.GONE
                val text = items[clickedPosition]
                textviewSpinner.text = text.trim { it <= ' ' }
                textviewSpinner.setTextColor(Color.parseColor("#000000"))
                // The dialog index is used directly as the spinner position, so the spinner must
                // list the same items in the same order.
                returncode.setSelection(clickedPosition)
            }
            myDialog.cancel()
        }

        listview.adapter = adapter

        yesBtn.setOnClickListener {
            // -1 means no row was chosen. The dialog still closes but leaves the field unchanged.
            if (adapter.selectedItem != -1) {
                errorReturnCodeLayout.visibility = LinearLayout.GONE
                val text = items[adapter.selectedItem]
                textviewSpinner.text = text.trim { it <= ' ' }
                textviewSpinner.setTextColor(Color.parseColor("#000000"))
                returncode.setSelection(adapter.selectedItem)
            }
            myDialog.cancel()
        }

        noBtn.setOnClickListener { myDialog.cancel() }

        // The back key is consumed so it does not close the dialog
        myDialog.setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }

        // A failure to show is only logged, and the caller gets no signal.
        try {
            myDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updateServiceOrderSibling(
        updateType: String,
        statusString: String?,
        notes: String?,
        order_return_code: String?
    ) {
        // Only these four update types do anything. Any other value returns without saving or
        // buffering.
        if (updateType == "going_to_job" || updateType == "start" ||
            updateType == "restart" || updateType == "unable_to_start"
        ) {
            val siblingOrders = serviceOrderManager?.getLocationSiblings(
                serviceOrder
            )
            // When online with arrival notifications on, a start is saved locally and synced at
            // once instead of being buffered.
            if (Utils.isInternetAvailable(applicationContext) && getCacheData()?.enableArrivalNotification == true
                && updateType.equals("start", ignoreCase = true)
            ) {
                if (statusString != null) {
                    serviceOrder?.event_type_to_server = statusString
                }
                serviceOrder?.serviceOrderStatus = "Started"

                if (notes != null) {
                    serviceOrder?.notCompletedNotes = notes
                }

                serviceOrder?.timestamp = Calendar.getInstance()

                serviceOrderManager?.save(serviceOrder)
                // Keyed per order as "service_order_status_" followed by order_id.
                getCacheData()?.writePreference("service_order_status_" + order_id, "Started")
                // Posted to the UI thread, so the sync and refresh run there even if this method
                // does not.
                runOnUiThread {
                    OrderStatusSync(serviceOrder).execute("")
                    updateData()
                }
            } else {
                // These buffered paths require a non-null statusString because of the !!.
                if (updateType == "unable_to_start") {
                    serviceOrderManager?.saveEventInBuffer(
                        serviceOrder?.id,
                        serviceOrder?.number,
                        statusString!!,
                        notes,
                        "",
                        order_return_code
                    )
                } else if (updateType == "start" && getCacheData()?.enableCustomerPickupV2 == true) {
                    // With pickup V2, a start is both saved locally as Started and buffered as an
                    // event.
                    if (statusString != null) {
                        serviceOrder?.event_type_to_server = statusString
                    }
                    serviceOrder?.serviceOrderStatus = "Started"

                    if (notes != null) {
                        serviceOrder?.notCompletedNotes = notes
                    }

                    serviceOrder?.timestamp = Calendar.getInstance()

                    serviceOrderManager?.save(serviceOrder)
                    serviceOrderManager?.saveEventInBuffer(
                        serviceOrder?.id,
                        serviceOrder?.number,
                        statusString!!,
                        notes,
                        "",
                        ""
                    )
                } else {
                    serviceOrderManager?.saveEventInBuffer(
                        serviceOrder?.id, serviceOrder?.number,
                        statusString!!, notes, "", ""
                    )
                }
            }

            // Siblings get the same event only when customer pickup is off and driver login with
            // multi-route is not active.
            if (getCacheData()?.enableCustomerPickup != true) {
                if (!(
                            (getCacheData()?.enableDriverLogin ?: "").equals(
                                "true",
                                ignoreCase = true
                            ) && Utils.isMultiRouteEnabled
                            )
                ) {
                    // In Transit and Started match in any case, but Scheduled must match exactly.
                    // A sibling with a null id is recorded as "".
                    siblingOrders?.forEach { siblingOrder ->
                        if (siblingOrder.serviceOrderStatus.equals("In Transit", ignoreCase = true) ||
                            siblingOrder.serviceOrderStatus.equals("Started", ignoreCase = true) ||
                            siblingOrder.serviceOrderStatus == "Scheduled"
                        ) {
                            Utils.ordersStartedList.add(siblingOrder.id ?: "")
                            // A null statusString skips buffering, but the sibling id is still
                            // added to ordersStartedList.
                            if (statusString != null) {
                                serviceOrderManager?.saveEventInBuffer(
                                    siblingOrder.id, siblingOrder.number,
                                    statusString, notes, "", ""
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Offers to start the next order only if its status is "scheduled" in any case. Otherwise it
     * goes straight back.
     */
    private fun markNextOrder(nextOrder: ServiceOrder?) {
        if (nextOrder != null && nextOrder.serviceOrderStatus.equals(
                "scheduled",
                ignoreCase = true
            )
        ) {
            val dialog = Dialog(this)

            dialog.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.dialogbg))
            dialog.setContentView(R.layout.next_order_dialog)
            // Not cancellable and every key is consumed below, so only the two buttons close this
            // dialog.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setTitle(resources.getString(R.string.service_order_detail_next_order))
            val title: TextView? = dialog.findViewById<TextView>(
                android.R
                    .id.title
            )
            if (title != null) {
                title.typeface = Utils.latoHeavy(this)
                title.setTextColor(Color.parseColor("#1a1d22"))
            }
            val stopNumber = dialog.findViewById<TextView>(R.id.stopNumber)
            val jobName = dialog.findViewById<TextView>(R.id.jobName)
            val scheduleTime = dialog.findViewById<TextView>(R.id.scheduleTime)
            val addressText = dialog.findViewById<TextView>(R.id.addressText)
            val startNowButton = dialog.findViewById<Button>(R.id.startNowButton)
            val startLaterButton =
                dialog.findViewById<Button>(R.id.startLaterButton)

            // With order-level OTP, the stop number and schedule are blanked and the full OTP
            // address is shown.
            if (getCacheData()?.enableOrderLevelOtp == true) {
                stopNumber.text = ""
                jobName.text = nextOrder.jobName
                scheduleTime.text = ""
                addressText.text = nextOrder.orderLevelOtpfullAddress
            } else {
                // Stop 3 shows as "3.".
                stopNumber.text = nextOrder.stop_number.toString() + "."
                jobName.text = nextOrder.jobName
                scheduleTime.text = nextOrder.durationString()
                addressText.text = nextOrder.cityAddress()
            }

            startNowButton.setOnClickListener {
                try {
                    dialog.dismiss()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

                // With order-level OTP, the order is fetched first through a task. Otherwise it is
                // started directly.
                if (getCacheData()?.enableOrderLevelOtp == true) {
                    FetchNextServiceOrderTask(this, nextOrder).execute("")
                } else {
                    startNextOrder(nextOrder)
                }
            }

            startLaterButton.setOnClickListener {
                try {
                    dialog.dismiss()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

                backButtonClicked()
            }
            // Consumes every key, not just back.
            dialog.setOnKeyListener { _, _, _ ->
                true
            }
            try {
                dialog.show()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        } else {
            backButtonClicked()
        }
    }

    private fun startNextOrder(startServiceOrder: ServiceOrder) {
        // The order is recorded as started before anything else runs. A null id is stored as an
        // empty string.
        Utils.getOrdersStartedList().add(startServiceOrder.id ?: "")
        // The screen switches to the stored copy of the order. If the manager is null or has no
        // order for this id, serviceOrder becomes null, and the status change and save below are
        // skipped.
        serviceOrder = serviceOrderManager?.getServiceOrder(startServiceOrder.id)
        serviceOrderId = startServiceOrder.id

        // The order is saved as In Transit before the toolbar and data refresh, so those steps see
        // the new status.
        serviceOrder?.serviceOrderStatus = "In Transit"
        serviceOrderManager?.save(serviceOrder)

        setupToolBar()
        setDetailsButtonActive()
        setScanLicenseVisibility()
        updateData()

        strStartNextStop = "Next Stop"
        if (Utils.isInternetAvailable(this)) {
            if ((getCacheData()?.callAheadEnabled == true) || getCacheData()?.isTextAheadEnabled == true || getCacheData()?.isEmailAheadEnabled == true) {
                // A null route_order_id is not equal to "" here, so this prompt appears only for
                // an empty route id on an order that has not been called yet.
                if (serviceOrder?.route_order_id.equals("", ignoreCase = true) && serviceOrder?.call_status_note == "not-called") {
                    confirmCallAhead(true)
                    // Returning early also skips CheckItemsTask and the going_to_job event below.
                    return
                }
            }
        }

        updateData()
        // The order may still be null if the lookup above failed, so it is fetched once more. The
        // items check runs only when an order exists.
        if (serviceOrder == null) {
            serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
        }
        if (serviceOrder != null) {
            checkItemsTask = CheckItemsTask(this)
            checkItemsTask?.execute()
        }

        // The event is sent with the order passed in, not the stored copy.
        UpdateServiceOrderEventSilent(this, startServiceOrder, "going_to_job").execute("")
    }

    /**
     * Statuses are matched without regard to case. A status that matches no branch only changes
     * the label, and the pickup rules and footer sizing below still run.
     */
    private fun setButtonOnStatusChange(status: String) {
        txt_order_status?.text = status
        if (status.equals("Scheduled", ignoreCase = true)) {
            goingToJobButton?.visibility = View.VISIBLE
            footerButtonsLayout?.visibility = View.VISIBLE
            if (getCacheData()?.callAheadEnabled == true || getCacheData()?.isEmailAheadEnabled == true) {
                setCallAheadButtonVisibility()
            }
        } else if (status.equals("In Transit", ignoreCase = true)) {
                goingToJobButton?.visibility = View.GONE
                if (sendDeliveryReceiptButton != null)
                    sendDeliveryReceiptButton?.visibility = View.GONE
                startButton?.visibility = View.VISIBLE
                restartButton?.visibility = View.GONE
                unableToStartButton?.visibility = View.VISIBLE
                resumeButton?.visibility = View.GONE
                footerButtonsLayout?.visibility = View.VISIBLE

                setCallAheadButtonVisibility()
        } else if (status.equals("Started", ignoreCase = true)) {
            finishButton?.visibility = View.VISIBLE
            restartButton?.visibility = View.GONE
            resumeButton?.visibility = View.GONE

            unableToFinishButton?.visibility = View.VISIBLE
            footerButtonsLayout?.visibility = View.VISIBLE
            startButton?.visibility = View.GONE
            unableToStartButton?.visibility = View.GONE

            // This must stay before the next line: the call-ahead button is always hidden once an
            // order is Started.
            setCallAheadButtonVisibility()
            call_ahead_button?.visibility = View.GONE

        }else if (status.equals("Unable to Complete", ignoreCase = true)) {
            call_ahead_button?.visibility = View.GONE
            goingToJobButton?.visibility = View.GONE
            startButton?.visibility = View.GONE
            restartButton?.visibility = View.GONE
            unableToStartButton?.visibility = View.GONE
            finishButton?.visibility = View.GONE
            unableToFinishButton?.visibility = View.GONE

            resumeButton?.visibility = View.VISIBLE

            // WRAP_CONTENT with centre gravity keeps the single Resume button in the middle. If
            // the count-based sizing below applies, it replaces these params.
            val resumeParam = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            resumeParam.gravity = Gravity.CENTER
            footerButtonsLayout?.layoutParams = resumeParam
            footerButtonsLayout?.visibility = View.VISIBLE

        } else if (status.equals("Unable to Start", ignoreCase = true)) {
            call_ahead_button?.visibility = View.GONE
            goingToJobButton?.visibility = View.GONE
            startButton?.visibility = View.GONE
            restartButton?.visibility = View.VISIBLE
            unableToStartButton?.visibility = View.GONE

            resumeButton?.visibility = View.GONE
            finishButton?.visibility = View.GONE
            unableToFinishButton?.visibility = View.GONE

            val restartParam = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            restartParam.gravity = Gravity.CENTER
            footerButtonsLayout?.layoutParams = restartParam
            footerButtonsLayout?.visibility = View.VISIBLE

        } else if (status.equals("Finished", ignoreCase = true)) {
            call_ahead_button?.visibility = View.GONE
            goingToJobButton?.visibility = View.GONE
            startButton?.visibility = View.GONE
            restartButton?.visibility = View.GONE
            unableToStartButton?.visibility = View.GONE
            finishButton?.visibility = View.GONE
            unableToFinishButton?.visibility = View.GONE
            resumeButton?.visibility = View.GONE
            footerButtonsLayout?.visibility = View.VISIBLE

            if(sendDeliveryReceiptButton!=null) {
                sendDeliveryReceiptButton?.visibility = if (getCacheData()?.enableMobileSendReceipt == true) View.VISIBLE else View.GONE
            }

        }

        // This block runs after the status branches and overrides them. It first hides the entry
        // buttons and then shows them again per status.
        if(getCacheData()?.enableCustomerPickup==true || getCacheData()?.enableCustomerPickupV2==true) {

            call_ahead_button?.visibility = View.GONE
            goingToJobButton?.visibility = View.GONE
            startButton?.visibility = View.GONE
            readyForPickupButton?.visibility = View.GONE
            unableToStartButton?.visibility = View.GONE

            // Checked In always matches here, so the Checked In case in the next condition is
            // never reached.
            if (status.equals("Checked In", ignoreCase = true)) {
                startButton?.visibility = View.VISIBLE
                finishButton?.visibility = View.GONE
                readyForPickupButton?.visibility = View.GONE
                footerButtonsLayout?.visibility = View.VISIBLE
                setCallAheadButtonVisibility()
            } else if (status.equals("Scheduled", ignoreCase = true) ||
                (getCacheData()?.enableCustomerPickupV2 == true) && status.equals(
                    "Checked In",
                    ignoreCase = true
                )
            ) {
                if (getCacheData()?.enableCustomerPickupV2 == true && serviceOrder?.customer_pickup == true) {
                    readyForPickupButton?.visibility = View.VISIBLE
                    startButton?.visibility = View.GONE
                } else {
                    readyForPickupButton?.visibility = View.GONE
                    startButton?.visibility = View.VISIBLE
                }
                finishButton?.visibility = View.GONE
                footerButtonsLayout?.visibility = View.VISIBLE
                setCallAheadButtonVisibility()
            } else if ((getCacheData()?.enableCustomerPickupV2 == true) && status.equals(
                    "Ready for Pickup",
                    ignoreCase = true
                )
            ) {
                startButton?.visibility = View.VISIBLE
                readyForPickupButton?.visibility = View.GONE
                finishButton?.visibility = View.GONE
                footerButtonsLayout?.visibility = View.VISIBLE
                setCallAheadButtonVisibility()
            } else if (status.equals("Started", ignoreCase = true)) {
                startButton?.visibility = View.GONE
                finishButton?.visibility = View.VISIBLE

            } else if (status.equals("Finished", ignoreCase = true)) {
                startButton?.visibility = View.GONE
                finishButton?.visibility = View.GONE
            }
            // With customer pickup enabled, Unable to Finish is always hidden, whatever the
            // status.
            unableToFinishButton?.visibility = View.GONE
        }
        // Footer sizing depends on how many buttons ended up visible. For counts other than 1, 2
        // or 3, the footer keeps whatever params it already had.
        val visibleCount = getVisibleViewsCount()
        if (visibleCount == 3) {
            if (footerButtonsLayout != null) {
                val childCount = footerButtonsLayout!!.childCount
                var index = 0
                for (i in 0 until childCount) {
                    // isShown is false when the view or any of its parents is hidden, or when it
                    // is not attached. Hidden children are skipped, so index counts only shown
                    // buttons.
                    if (footerButtonsLayout?.getChildAt(i) != null && footerButtonsLayout?.getChildAt(
                            i
                        )?.isShown == true
                    ) {
                        val bottomChild = footerButtonsLayout?.getChildAt(i)
                        val threeBtnParam = LinearLayout.LayoutParams(
                            resources.getDimension(R.dimen.three_btn_width).toInt(),
                            resources.getDimension(R.dimen.three_btn_height).toInt()
                        )
                        threeBtnParam.gravity = Gravity.CENTER
                        // getDimension returns pixels as a float. toInt drops the fraction.
                        val smallMargin = resources.getDimension(R.dimen.three_btn_margin).toInt()
                        val marginTop = resources.getDimension(R.dimen.three_btn_margin_top).toInt()
                        val paddingSmall = resources.getDimension(R.dimen.three_btn_padding).toInt()

                        if (index == 0) {
                            // The first button has margins on both sides. In left-to-right layouts
                            // the later buttons add only a right margin, so each gap is a single
                            // smallMargin wide.
                            threeBtnParam.setMargins(
                                smallMargin,
                                marginTop,
                                smallMargin,
                                marginTop
                            )
                        } else if (index == 1) {
                            if (Utils.isRightToLeft) {
                                // Only the middle button gets horizontal padding, in both
                                // directions.
                                bottomChild?.setPadding(paddingSmall, 0, paddingSmall, 0)
                                threeBtnParam.setMargins(
                                    smallMargin,
                                    marginTop,
                                    smallMargin,
                                    marginTop
                                )
                            } else {
                                bottomChild?.setPadding(paddingSmall, 0, paddingSmall, 0)
                                threeBtnParam.setMargins(0, marginTop, smallMargin, marginTop)
                            }
                        } else if (Utils.isRightToLeft) {
                            threeBtnParam.setMargins(
                                smallMargin,
                                marginTop,
                                smallMargin,
                                marginTop
                            )// left, top, right, bottom
                        } else {
                            threeBtnParam.setMargins(0, marginTop, smallMargin, marginTop)
                        }
                        bottomChild?.layoutParams = threeBtnParam
                        index++
                    }
                }
            }
            // MATCH_PARENT replaces any WRAP_CONTENT params set by the Unable to Complete or
            // Unable to Start branches.
            val footerParam = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            footerParam.gravity = Gravity.CENTER
            footerButtonsLayout?.layoutParams = footerParam
        }

        if (visibleCount == 2) {
            if (footerButtonsLayout != null) {
                val childCount = footerButtonsLayout!!.childCount
                var index = 0
                for (i in 0 until childCount) {
                    if (footerButtonsLayout?.getChildAt(i) != null && footerButtonsLayout?.getChildAt(i)?.isShown == true) {
                        val bottomChild = footerButtonsLayout?.getChildAt(i)
                        val twoBtnParam = LinearLayout.LayoutParams(
                            resources.getDimension(R.dimen.btn_width).toInt(),
                            resources.getDimension(R.dimen.btn_height).toInt()
                        )
                        twoBtnParam.gravity = Gravity.CENTER
                        val mediumMargin = resources.getDimension(R.dimen.btn_margin).toInt()
                        val marginTop = resources.getDimension(R.dimen.three_btn_margin_top).toInt()
                        if (index == 0) {
                            // The first button has a right margin only. The second mirrors it: a
                            // left margin in left-to-right layouts, a right margin in
                            // right-to-left ones. This gives one mediumMargin gap between the two
                            // buttons.
                            twoBtnParam.setMargins(0, marginTop, mediumMargin, marginTop)
                            bottomChild?.layoutParams = twoBtnParam
                        } else {
                            if (Utils.isRightToLeft) {
                                twoBtnParam.setMargins(0, marginTop, mediumMargin, marginTop)
                            } else {
                                twoBtnParam.setMargins(mediumMargin, marginTop, 0, marginTop)
                            }
                            bottomChild?.layoutParams = twoBtnParam
                        }
                        ++index
                    }
                }
            }
            val footerParam = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            footerParam.gravity = Gravity.CENTER
            footerButtonsLayout?.layoutParams = footerParam
        }

        // A single button still gets full-size footer params, which overrides the centred
        // WRAP_CONTENT params set above.
        if (visibleCount == 1) {
            val footerParam = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            footerParam.gravity = Gravity.CENTER
            footerButtonsLayout?.layoutParams = footerParam
        }
    }

    /**
     * Asks for confirmation, then records the given status through UpdateServiceOrderEvent. The
     * close and cancel buttons send nothing. With setCancelable(false) and every key swallowed,
     * the buttons are the only way out.
     */
    private fun onReadyForPickupButtonClick(titleText: String?, buttonText: String?, status: String) {
        if (getServiceOrder() == null) return

        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(false)

        val acceptBTN = dialog.findViewById<Button>(R.id.positiveButton)
        val cancelBTN = dialog.findViewById<Button>(R.id.negativeButton)

        val title = dialog.findViewById<TextView>(R.id.titleTextView)
        val message = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeBTN = dialog.findViewById<ImageButton>(R.id.close_btn)

        // The caller's titleText is not used. The title is always built from the order as "jobName
        // - type".
        title.setText(getServiceOrder()?.jobName + " - " + getServiceOrder()?.getServiceOrderType())

        message.setText(buttonText)

        closeBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        val screen = this

        acceptBTN.setOnClickListener {
            // The task is started before the dialog is cancelled, so the event is queued even
            // though the dialog goes away at once.
            UpdateServiceOrderEvent(screen, status).execute("")
            dialog.cancel()
        }
        cancelBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        // Swallow key events (including back) while the dialog is open
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ ->
            true
        })

        dialog.show()
    }

    /**
     * Same flow as onReadyForPickupButtonClick. The caller decides which status is sent.
     */
    private fun onStartButtonClick(titleText: String?, buttonText: String?, status: String) {
        if (getServiceOrder() == null) return

        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(false)

        val acceptBTN = dialog.findViewById<Button>(R.id.positiveButton)
        val cancelBTN = dialog.findViewById<Button>(R.id.negativeButton)

        val title = dialog.findViewById<TextView>(R.id.titleTextView)
        val message = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeBTN = dialog.findViewById<ImageButton>(R.id.close_btn)

        title.setText(getServiceOrder()?.jobName + " - " + getServiceOrder()?.getServiceOrderType())

        message.setText(buttonText)

        closeBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        val screen = this

        acceptBTN.setOnClickListener {
            UpdateServiceOrderEvent(screen, status).execute("")
            dialog.cancel()
        }
        cancelBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ ->
            true
        })

        dialog.show()
    }

    /**
     * Same flow as onStartButtonClick. The caller passes the status for a start made outside the
     * radius.
     */
    private fun onStartButtonClickOutOfRaduis(titleText: String?, buttonText: String?, status: String) {
        if (getServiceOrder() == null) return

        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(false)

        val acceptBTN = dialog.findViewById<Button>(R.id.positiveButton)
        val cancelBTN = dialog.findViewById<Button>(R.id.negativeButton)

        val title = dialog.findViewById<TextView>(R.id.titleTextView)
        val message = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeBTN = dialog.findViewById<ImageButton>(R.id.close_btn)

        title.setText(getServiceOrder()?.jobName + " - " + getServiceOrder()?.getServiceOrderType())

        message.setText(buttonText)

        closeBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        val screen = this

        acceptBTN.setOnClickListener {
            UpdateServiceOrderEvent(screen, status).execute("")
            dialog.cancel()
        }
        cancelBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ ->
            true
        })

        dialog.show()
    }

    private fun onResumeButtonClick(titleText: String?, buttonText: String?, status: String) {
        if (getServiceOrder() == null) return

        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        // Marked cancelable, but the key listener below still consumes back, so only the buttons
        // close it.
        dialog.setCancelable(true)

        val acceptBTN = dialog.findViewById<Button>(R.id.positiveButton)
        val cancelBTN = dialog.findViewById<Button>(R.id.negativeButton)

        val title = dialog.findViewById<TextView>(R.id.titleTextView)
        val message = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeBTN = dialog.findViewById<ImageButton>(R.id.close_btn)

        title.setText(getServiceOrder()?.jobName + " - " + getServiceOrder()?.getServiceOrderType())

        message.setText(buttonText)

        closeBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        val screen = this

        acceptBTN.setOnClickListener {
            UpdateServiceOrderEvent(screen, status).execute("")
            dialog.cancel()
        }
        cancelBTN.setOnClickListener(View.OnClickListener { dialog.cancel() })

        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ ->
            true
        })

        dialog.show()
    }

    /**
     * Lets the user pick a lead time and start the call ahead. When updateEvent is true, closing
     * or cancelling still moves the job to going_to_job, with no call ahead.
     */
    private fun showPlaceCallDialog(updateEvent: Boolean, message: String?) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.place_a_call_dialog1)
        dialog.setCancelable(true)

        val placeCall = dialog.findViewById<Button>(R.id.place_call)
        val cancel = dialog.findViewById<Button>(R.id.cancel)
        val note = dialog.findViewById<TextView>(R.id.messageText)
        val close = dialog.findViewById<ImageButton>(R.id.close_btn)
        val spinner = dialog.findViewById<Spinner>(R.id.spinner)

        // Call ahead time is stored in seconds; the spinner offers minutes
        val call_duration_min: Int? = getServiceOrder()?.let { Math.round(it.call_ahead_time / 60.0).toInt() }

        note.setText(message)

        // Picks the first bucket whose limit is at least the rounded minutes. Example: 870 s
        // rounds to 15 min, giving index 1. 1500 s gives 25 min, index 3. Anything over 150 min
        // gives the last index, 10. If there is no order, the spinner keeps its default.
        if (call_duration_min != null) {
            if (call_duration_min <= 10) {
                spinner.setSelection(0)
            } else if (call_duration_min <= 15) {
                spinner.setSelection(1)
            } else if (call_duration_min <= 20) {
                spinner.setSelection(2)
            } else if (call_duration_min <= 30) {
                spinner.setSelection(3)
            } else if (call_duration_min <= 45) {
                spinner.setSelection(4)
            } else if (call_duration_min <= 60) {
                spinner.setSelection(5)
            } else if (call_duration_min <= 75) {
                spinner.setSelection(6)
            } else if (call_duration_min <= 90) {
                spinner.setSelection(7)
            } else if (call_duration_min <= 120) {
                spinner.setSelection(8)
            } else if (call_duration_min <= 150) {
                spinner.setSelection(9)
            } else {
                spinner.setSelection(10)
            }
        }
        // When call ahead is required, close and cancel are hidden and back is swallowed, so
        // Continue is the only way out.
        if (getCacheData()?.callAheadRequired == true) {
            cancel.setVisibility(View.GONE)
            close.setVisibility(View.GONE)
            placeCall.setText("Continue")
        } else if (getCacheData()?.callAheadEnabled == false && getCacheData()?.isTextAheadEnabled == false && getCacheData()?.isEmailAheadEnabled == true && placeCall != null) {
            placeCall.setText(getString(R.string.place_email))
        }

        val screen: ServiceOrderDetailScreen = this

        placeCall.setOnClickListener {
            // The status text is set before the async call runs, so it shows "initiated" whatever
            // the outcome.
            screen.call_ahead_status_text?.text = screen.getString(R.string.call_initiated)
            screen.call_ahead_status_text?.setTextColor(screen.getColor(R.color._00875A))

            // The selected spinner label is passed through as the minutes string.
            screen.startCallAheadAsync(true, spinner.getSelectedItem().toString(), updateEvent)

            dialog.cancel()
        }

        close.setOnClickListener {
            dialog.cancel()
            // Close cancels first and then records the event. Cancel below does the same work but
            // cancels last. When updateEvent is false, both only dismiss.
            if (updateEvent) if ((strStartNextStop.equals("Next Stop", ignoreCase = true))) {
                updateData()
                // Reload the order from the manager if updateData left it null. CheckItemsTask
                // runs only when an order exists. The silent going_to_job event is sent even if
                // the order is still null.
                if (getServiceOrder() == null) setServiceOrder(if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(
                    serviceOrderId
                ) else null)
                if (getServiceOrder() != null) {
                    checkItemsTask = CheckItemsTask(screen)
                    checkItemsTask!!.execute()
                }
                UpdateServiceOrderEventSilent(screen, getServiceOrder(), "going_to_job").execute("")
            } else {
                screen.updateEventGoingToJob()
            }
        }

        cancel.setOnClickListener {
            if (updateEvent) if ((strStartNextStop.equals("Next Stop", ignoreCase = true))) {
                updateData()
                if (getServiceOrder() == null) setServiceOrder(if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(
                    serviceOrderId
                ) else null)
                if (getServiceOrder() != null) {
                    checkItemsTask = CheckItemsTask(screen)
                    checkItemsTask!!.execute()
                }
                UpdateServiceOrderEventSilent(screen, getServiceOrder(), "going_to_job").execute("")
            } else {
                updateEventGoingToJob()
            }
            dialog.cancel()
        }

        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ ->
            true
        })
        // If show throws, the trace is printed and nothing else happens: no call ahead and no
        // going_to_job event.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks whether to contact the customer ahead. Accepting hands off to callAheadButtonClick.
     * Declining follows the same going_to_job paths as showPlaceCallDialog.
     */
    private fun confirmCallAhead(updateEvent: Boolean) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)

        val acceptBTN = dialog.findViewById<Button>(R.id.positiveButton)
        val cancelBTN = dialog.findViewById<Button>(R.id.negativeButton)

        val title = dialog.findViewById<TextView>(R.id.titleTextView)
        val message = dialog.findViewById<TextView>(R.id.messageTextView)
        message.setVisibility(View.GONE)
        val closeBTN = dialog.findViewById<ImageButton>(R.id.close_btn)

        var titleTxt: String? = null
        // Precedence is text, then call, then email. If none is enabled, the title is empty.
        if (getCacheData()?.isTextAheadEnabled == true) {
            titleTxt = res?.getString(R.string.want_text_ahead)
        } else if (getCacheData()?.callAheadEnabled == true) {
            titleTxt = res?.getString(R.string.want_call_ahead)
        } else if (getCacheData()?.isEmailAheadEnabled == true) {
            titleTxt = res?.getString(R.string.want_email_ahead)
        } else {
            titleTxt = ""
        }
        title.setText(titleTxt)
        val screen: ServiceOrderDetailScreen = this
        acceptBTN.setOnClickListener {
            screen.callAheadButtonClick(updateEvent)
            dialog.cancel()
        }
        closeBTN.setOnClickListener {
            dialog.cancel()
            if (updateEvent) if ((strStartNextStop.equals("Next Stop", ignoreCase = true))) {
                updateData()
                if (getServiceOrder() == null) setServiceOrder(if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(
                    serviceOrderId
                ) else null)
                if (getServiceOrder() != null) {
                    checkItemsTask = CheckItemsTask(screen)
                    checkItemsTask!!.execute()
                }
                UpdateServiceOrderEventSilent(screen, getServiceOrder(), "going_to_job").execute("")
            } else {
                screen.updateEventGoingToJob()
            }
        }
        cancelBTN.setOnClickListener {
            if (updateEvent) if ((strStartNextStop.equals("Next Stop", ignoreCase = true))) {
                updateData()
                if (getServiceOrder() == null) setServiceOrder(if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(
                    serviceOrderId
                ) else null)
                if (getServiceOrder() != null) {
                    checkItemsTask = CheckItemsTask(screen)
                    checkItemsTask!!.execute()
                }
                UpdateServiceOrderEventSilent(screen, getServiceOrder(), "going_to_job").execute("")
            } else {
                screen.updateEventGoingToJob()
            }
            dialog.cancel()
        }
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ ->
            true
        })

        // When call ahead is required (or no cache data), skip the question and go straight to it
        if (getCacheData()?.callAheadRequired == false) {
            // The listeners are built even on the branch that skips the dialog. A null cache also
            // takes the else path.
            dialog.show()
        } else {
            callAheadButtonClick(updateEvent)
        }
    }

    /**
     * Sends going_to_job, first offering a call ahead when the device is online, a contact channel
     * is enabled and the order qualifies. Offline, it goes straight to the event.
     */
    private fun onGoingToJobButtonClick() {
        if (getServiceOrder() == null) return

        if (Utils.isInternetAvailable(this)) {
            // If call, text or email ahead is enabled
            if (getCacheData()?.callAheadEnabled == true || getCacheData()?.isTextAheadEnabled == true || getCacheData()?.isEmailAheadEnabled == true) {
                // If the order is not on a route and has not been called yet,
                // offer to send the call ahead before going to the job
                if ((getServiceOrder()?.route_order_id).equals("", ignoreCase = true)) if (getServiceOrder()?.call_status_note == "not-called") {
                    // The return stops a second going_to_job event, because every exit of
                    // confirmCallAhead(true) sends it or starts the call ahead.
                    confirmCallAhead(true)
                    return
                }
            }
            updateEventGoingToJob()
        } else updateEventGoingToJob()
    }

    private fun updateEventGoingToJob() {
        // Unlike the dialog paths for "Next Stop", this uses the non-silent
        // UpdateServiceOrderEvent and does not run CheckItemsTask.
        UpdateServiceOrderEvent(this, "going_to_job").execute("")
    }

    // Builds and shows the finish-job dialog and picks its message and buttons
    // from the order's state and the cached settings.
    private fun onFinishButtonClicked() {
        // Nothing is shown when there is no current order.
        if (serviceOrder != null) {
            val dialog = Dialog(this, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.double_button_dialog_with_close)
            dialog.setCancelable(true)
            val positiveButton = dialog.findViewById<Button>(R.id.positiveButton)
            val negativeButton = dialog.findViewById<Button>(R.id.negativeButton)
            val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
            val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
            val closeButton = dialog.findViewById<ImageButton>(R.id.close_btn)
            closeButton.setOnClickListener({ dialog.cancel() })


            titleTextView.text = ((serviceOrder?.jobName + " - "  + serviceOrder?.getServiceOrderType()))
            closeButton.setOnClickListener {
                dialog.cancel()
            }

            // Each case sets the message and buttons and then leaves this block.
            run to_finish@{
                if(cacheData != null && cacheData!!.enableContactFreeDelivery) {
                    if (serviceOrder != null && serviceOrder!!.isFullyChecked
                        && checkContactLessRequiredCustomField()) {
                        // Elvis binds tighter than >, so a null cod counts as length 0. An empty,
                        // null or non-numeric cod gives 0.0; "12.50" gives 12.5.
                        val codValue = (if (serviceOrder?.cod?.length ?: 0 > 0 && Utils.isNumeric(serviceOrder?.cod)) java.lang.Double.valueOf(serviceOrder?.cod) else 0.0)
                        println("*********Cod value :" + codValue)
                        // The collected amount and the expected cod are compared as text, so the
                        // collected amount's string form must equal cod exactly for this prompt to
                        // be skipped.
                        if(cacheData != null && cacheData!!.enablePrivateFleet && cacheData != null && cacheData!!.enableCOD && serviceOrder?.cod_collected_amount.toString() != serviceOrder?.cod) {

                            messageTextView.text = res?.getString(R.string.enter_cod_details)

                            positiveButton.setOnClickListener {
                                // The COD prompt offers only an OK that clears the flag and closes
                                // the dialog, and the job is not finished.
                                showCodPopup = false;
                                dialog.cancel()
                            }

                            positiveButton.text = res?.getString(R.string.editable_dialog_ok )

                            // Hiding the negative button leaves OK and the close button as the
                            // only choices on the COD prompt.
                            negativeButton.visibility = View.GONE

                            return@to_finish
                        }
                        else if (cacheData != null && !cacheData!!.enablePrivateFleet && serviceOrder?.cod != null && serviceOrder?.cod?.length ?: 0 > 0 && codValue > 0  && (serviceOrder?.cod_note?.isEmpty() ?: false) && cacheData != null && cacheData!!.enableCOD) {

                            messageTextView.text = res?.getString(R.string.enter_cod_details)

                            positiveButton.setOnClickListener {
                                showCodPopup = false;
                                dialog.cancel()
                            }

                            positiveButton.text = res?.getString(R.string.editable_dialog_ok )

                            negativeButton.visibility = View.GONE

                            return@to_finish
                        }
                        if(undelivered){
                            // An undelivered job can finish only after the contact-free
                            // confirmation is recorded for this order id. Otherwise the driver is
                            // sent back to the line items.
                            if(cacheData != null && cacheData!!.getOrderIdContactFreeConfirm(serviceOrder?.getId())){
                                messageTextView.text = res?.getString(R.string.undelivered_job_finish)
                                closeButton.visibility = View.VISIBLE
                                positiveButton.text = res?.getString(R.string.exit_dialog_confirm)
                                negativeButton.text = res?.getString(R.string.exit_dialog_cancel)
                                // The undelivered case relabels both buttons, so confirm finishes
                                // the job and cancel only closes the dialog.
                                positiveButton.setOnClickListener { view ->

                                    callFinishEvent()
                                    dialog.cancel()
                                }
                            } else {
                                messageTextView.text = res?.getString(R.string.please_confirm_line_items)

                                positiveButton.setOnClickListener {

                                    // The services screen is started first, then this screen is
                                    // left through backButtonClicked, and then the dialog is
                                    // closed.
                                    toStartActivity("com.caldetia.servicemanager.service_order_services")
                                    backButtonClicked()
                                    dialog.cancel()
                                }
                            }

                        }else if(serviceOrderItemsList.size == 0 && isContactLessRequiredCustomFieldSelectedNo()){
                            // Questions are looked up by client id when client-based surveys are
                            // enabled and by dispatch account id otherwise.
                            var surveyQuestions:java.util.ArrayList<SurveyQuestions>? = arrayListOf<SurveyQuestions>()
                            if(cacheData != null && cacheData!!.isClientBasedSurveyEnabled()){
                                surveyQuestions  = serviceOrderManager?.getSurveyQuestions(cacheData?.businessSurveyQuestions, serviceOrder?.getClient_id())
                            }else{
                                surveyQuestions  = serviceOrderManager?.getSurveyQuestions(cacheData?.businessSurveyQuestions, serviceOrder?.getDispatch_account_id())
                            }
                            // A null lookup is treated as no questions, so the survey prompt below
                            // is not offered.
                            if(surveyQuestions == null) surveyQuestions =  arrayListOf<SurveyQuestions>()

                            // A null or empty signatureUrl counts as no signature, and the
                            // signature must come before the survey or the finish.
                            if(serviceOrder?.signatureUrl != null && (serviceOrder?.signatureUrl?.length?:0) > 0) {
                                // The survey is offered only when it is enabled for the order,
                                // customer pickup is off, no sibling order has taken, declined or
                                // saved it, it is not email-only, and there are questions. A null
                                // cacheData counts as pickup off and email-only off.
                                if(Utils.isSurveyEnabled(serviceOrder) &&
                                    (cacheData == null || !cacheData!!.enableCustomerPickup) &&
                                    serviceOrder?.surveyTakenOrDeclinedOrSavedByAnySibling(this) !=true
                                        && (cacheData == null || !cacheData!!.emailOnlySurvey)
                                        && surveyQuestions.isNotEmpty()){

                                    messageTextView.text = res?.getString(R.string.please_take_survey)
                                    positiveButton.setOnClickListener {

                                        surveyButtonClicked()
                                        dialog.cancel()
                                    }
                                } else if (cacheData != null && cacheData!!.enableCustomerPickup) {
                                    messageTextView.text = res?.getString(R.string.text_job_finish)
                                    closeButton.visibility = View.VISIBLE
                                    positiveButton.setOnClickListener {
                                        callFinishEvent()
                                        dialog.cancel()
                                    }
                                }else{
                                    messageTextView.text = res?.getString(R.string.text_job_finish)
                                    closeButton.visibility = View.VISIBLE
                                    positiveButton.setOnClickListener {
                                        callFinishEvent()
                                        dialog.cancel()
                                    }
                                }

                            } else {

                                messageTextView.text = res?.getString(R.string.please_take_signature)
                                positiveButton.setOnClickListener {
                                    goToSignatureScreen()
                                    dialog.cancel()
                                }

                            }
                        }
                        else if(cacheData != null && cacheData!!.getOrderIdContactFreeConfirm(serviceOrder?.getId()) || serviceOrderItemsList.size == 0){

                            if(isContactLessRequiredCustomFieldSelectedNo()){
                                var surveyQuestions:java.util.ArrayList<SurveyQuestions>? = arrayListOf<SurveyQuestions>()
                                if(cacheData != null && cacheData!!.isClientBasedSurveyEnabled()){
                                    surveyQuestions  = serviceOrderManager?.getSurveyQuestions(cacheData?.businessSurveyQuestions, serviceOrder?.getClient_id())
                                }else{
                                    surveyQuestions  = serviceOrderManager?.getSurveyQuestions(cacheData?.businessSurveyQuestions, serviceOrder?.getDispatch_account_id())
                                }
                                if(surveyQuestions == null) surveyQuestions =  arrayListOf<SurveyQuestions>()

                                if(serviceOrder?.signatureUrl != null && (serviceOrder?.signatureUrl?.length?:0) > 0) {
                                    if(Utils.isSurveyEnabled(serviceOrder) &&
                                        (cacheData == null || !cacheData!!.enableCustomerPickup) &&
                                        serviceOrder?.surveyTakenOrDeclinedOrSavedByAnySibling(this) !=true
                                            && (cacheData == null || !cacheData!!.emailOnlySurvey)
                                            && surveyQuestions.isNotEmpty()){

                                        messageTextView.text = res?.getString(R.string.please_take_survey)
                                        positiveButton.setOnClickListener {

                                            surveyButtonClicked()
                                            dialog.cancel()
                                        }
                                    }else if (cacheData != null && cacheData!!.enableCustomerPickup) {
                                        messageTextView.text = res?.getString(R.string.text_job_finish)
                                        closeButton.visibility = View.VISIBLE
                                        positiveButton.setOnClickListener {
                                            callFinishEvent()
                                            dialog.cancel()
                                        }
                                    }else{
                                        messageTextView.text = res?.getString(R.string.text_job_finish)
                                        closeButton.visibility = View.VISIBLE
                                        positiveButton.setOnClickListener {
                                            callFinishEvent()
                                            dialog.cancel()
                                        }
                                    }

                                } else {

                                    messageTextView.text = res?.getString(R.string.please_take_signature)
                                    positiveButton.setOnClickListener {
                                        goToSignatureScreen()
                                        dialog.cancel()
                                    }

                                }
                            }else{
                                messageTextView.text = res?.getString(R.string.text_job_finish)
                                closeButton.visibility = View.VISIBLE
                                positiveButton.setOnClickListener {
                                    callFinishEvent()
                                    dialog.cancel()
                                }
                            }

                        }
                        else {
                            messageTextView.text = res?.getString(R.string.please_confirm_line_items)

                            positiveButton.setOnClickListener {

                                toStartActivity("com.caldetia.servicemanager.service_order_services")
                                backButtonClicked()
                                dialog.cancel()
                            }
                        }
                    } else if (checkContactLessRequiredCustomField()) {
                        if(isContactLessRequiredCustomFieldSelectedNo()){
                            messageTextView.text = res?.getString(R.string.please_take_signature)
                        } else {
                            messageTextView.text = res?.getString(R.string.please_confirm_line_items)
                        }

                        positiveButton.setOnClickListener {

                            toStartActivity("com.caldetia.servicemanager.service_order_services")
                            backButtonClicked()
                            dialog.cancel()
                        }
                    } else {
                        messageTextView.text = res?.getString(R.string.please_check_line_items_contact_less )

                        positiveButton.setOnClickListener {

                            dialog.cancel()
                        }
                    }

                }
                else {
                    // With signatures disabled there is no signature or survey step, only the COD
                    // checks and then the finish.
                    if(cacheData != null && cacheData!!.disableSignature){
                        if(serviceOrder != null && serviceOrder!!.isFullyChecked){
                            val codValue = (if (serviceOrder?.cod?.length ?: 0 > 0 && Utils.isNumeric(serviceOrder?.cod)) java.lang.Double.valueOf(serviceOrder?.cod) else 0.0)
                            println("*********Cod value :" + codValue)
                            // Unlike the contact-free branch, an empty cod string is excluded here
                            // before the collected amount is compared.
                            if(cacheData != null && cacheData!!.enablePrivateFleet && serviceOrder?.cod != "" && cacheData != null && cacheData!!.enableCOD && serviceOrder?.cod_collected_amount.toString() != serviceOrder?.cod) {

                                messageTextView.text = res?.getString(R.string.enter_cod_details)

                                positiveButton.setOnClickListener {
                                    showCodPopup = false;
                                    dialog.cancel()
                                }

                                positiveButton.text = res?.getString(R.string.editable_dialog_ok )

                                negativeButton.visibility = View.GONE

                                return@to_finish
                            }
                            if(cacheData != null && !cacheData!!.enablePrivateFleet && serviceOrder?.cod != null && serviceOrder?.cod?.length ?: 0 > 0 && codValue > 0  && (serviceOrder?.cod_note?.isEmpty() ?: false) && cacheData != null && cacheData!!.enableCOD) {

                                messageTextView.text = res?.getString(R.string.enter_cod_details)

                                positiveButton.setOnClickListener {
                                    showCodPopup = false;
                                    dialog.cancel()
                                }

                                positiveButton.text = res?.getString(R.string.editable_dialog_ok )

                                negativeButton.visibility = View.GONE

                                return@to_finish
                            }
                            if(undelivered){
                                messageTextView.text = res?.getString(R.string.undelivered_job_finish)
                                closeButton.visibility = View.VISIBLE
                                positiveButton.text = res?.getString(R.string.exit_dialog_confirm)
                                negativeButton.text = res?.getString(R.string.exit_dialog_cancel)
                                positiveButton.setOnClickListener { view ->

                                    callFinishEvent()
                                    dialog.cancel()
                                }
                            }
                            else{
                                messageTextView.text = res?.getString(R.string.text_job_finish)
                                closeButton.visibility = View.VISIBLE
                                positiveButton.setOnClickListener {
                                    callFinishEvent()
                                    dialog.cancel()
                                }
                            }
                        } else {
                            // The order is not fully checked, so the driver is sent to the
                            // services screen before finishing.
                            messageTextView.text = res?.getString(R.string.please_check_line_items)

                            positiveButton.setOnClickListener {

                                toStartActivity("com.caldetia.servicemanager.service_order_services")
                                backButtonClicked()
                                dialog.cancel()
                            }
                        }


                    } else {

                        var surveyQuestions:java.util.ArrayList<SurveyQuestions>? = arrayListOf<SurveyQuestions>()
                        if(cacheData != null && cacheData!!.isClientBasedSurveyEnabled()){
                            surveyQuestions  = serviceOrderManager?.getSurveyQuestions(cacheData?.businessSurveyQuestions, serviceOrder?.getClient_id())
                        }else{
                            surveyQuestions  = serviceOrderManager?.getSurveyQuestions(cacheData?.businessSurveyQuestions, serviceOrder?.getDispatch_account_id())
                        }
                        if(surveyQuestions == null) surveyQuestions =  arrayListOf<SurveyQuestions>()

                        if(serviceOrder?.signatureUrl != null && (serviceOrder?.signatureUrl?.length?:0) > 0) {
                            if(Utils.isSurveyEnabled(serviceOrder) &&
                                (cacheData == null || !cacheData!!.enableCustomerPickup) &&
                                serviceOrder?.surveyTakenOrDeclinedOrSavedByAnySibling(this) !=true
                                && (cacheData == null || !cacheData!!.emailOnlySurvey)
                                && surveyQuestions.isNotEmpty()){

                                messageTextView.text = res?.getString(R.string.please_take_survey)
                                positiveButton.setOnClickListener {

                                    surveyButtonClicked()
                                    dialog.cancel()
                                }
                            }else if (cacheData != null && cacheData!!.enableCustomerPickup) {

                                if(undelivered){
                                    messageTextView.text = this.res?.getString(R.string.undelivered_job_finish)
                                    closeButton.visibility = View.VISIBLE
                                    positiveButton.text = res?.getString(R.string.exit_dialog_confirm)
                                    negativeButton.text = res?.getString(R.string.exit_dialog_cancel)
                                    positiveButton.setOnClickListener { view ->

                                        callFinishEvent()
                                        dialog.cancel()
                                    }
                                }
                                else{
                                    messageTextView.text = res?.getString(R.string.text_job_finish)
                                    closeButton.visibility = View.VISIBLE
                                    positiveButton.setOnClickListener {
                                        callFinishEvent()
                                        dialog.cancel()
                                    }
                                }

                            }
                            else{
                                // The COD checks here run only when the survey is not offered and
                                // customer pickup is off.
                                val codValue = (if (serviceOrder?.cod?.length ?: 0 > 0 && Utils.isNumeric(serviceOrder?.cod)) java.lang.Double.valueOf(serviceOrder?.cod) else 0.0)
                                println("*********Cod value :" + codValue)
                                println("********COD notes length :" + serviceOrder?.cod_note)
                                if(cacheData != null && cacheData!!.enablePrivateFleet && serviceOrder?.cod != "" && cacheData != null && cacheData!!.enableCOD && serviceOrder?.cod_collected_amount.toString() != serviceOrder?.cod) {

                                    messageTextView.text = res?.getString(R.string.enter_cod_details)

                                    positiveButton.setOnClickListener {
                                        showCodPopup = false;
                                        dialog.cancel()
                                    }

                                    positiveButton.text = res?.getString(R.string.editable_dialog_ok )

                                    negativeButton.visibility = View.GONE

                                    return@to_finish
                                }
                                if(cacheData != null && !cacheData!!.enablePrivateFleet && serviceOrder?.cod != null && serviceOrder?.cod?.length ?: 0 > 0 && codValue > 0  && (serviceOrder?.cod_note?.isEmpty() ?: false) && cacheData != null && cacheData!!.enableCOD) {

                                    messageTextView.text = res?.getString(R.string.enter_cod_details)

                                    positiveButton.setOnClickListener {
                                        showCodPopup = false;
                                        dialog.cancel()
                                    }

                                    positiveButton.text = res?.getString(R.string.editable_dialog_ok )

                                    negativeButton.visibility = View.GONE

                                    return@to_finish
                                }
                                if(undelivered){
                                    messageTextView.text = res?.getString(R.string.undelivered_job_finish)
                                    closeButton.visibility = View.VISIBLE
                                    positiveButton.text = res?.getString(R.string.exit_dialog_confirm)
                                    negativeButton.text = res?.getString(R.string.exit_dialog_cancel)
                                    positiveButton.setOnClickListener { view ->

                                        callFinishEvent()
                                        dialog.cancel()
                                    }
                                }
                                else{
                                    messageTextView.text = res?.getString(R.string.text_job_finish)
                                    closeButton.visibility = View.VISIBLE
                                    positiveButton.setOnClickListener {
                                        callFinishEvent()
                                        dialog.cancel()
                                    }
                                }

                            }

                        } else {

                            messageTextView.text = res?.getString(R.string.please_take_signature)
                            positiveButton.setOnClickListener {
                                goToSignatureScreen()
                                dialog.cancel()
                            }

                        }

                    }
                }
            }

            // This listener is set after every case, so the negative button only closes the dialog
            // even where a case has hidden it.
            negativeButton.setOnClickListener { dialog.cancel() }
            // Every key returns true, not only back, so no key press reaches the dialog. With back
            // consumed, the close button and the dialog buttons are the only ways to dismiss it,
            // although setCancelable(true) is set.
            dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(arg0: DialogInterface, keyCode: Int,
                                   event: KeyEvent): Boolean {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // Consume the back key so it doesn't close the dialog.
                        return true
                    }
                    else
                        return true
                }
            } )
            dialog.show()
        }
    }

    /**
     * Sends the user to the services screen first if any item lacks a driver code. Otherwise the
     * cache's scan flag chooses image capture over signature. Does nothing when there is no order.
     */
    private fun goToSignatureScreen(){
        if(getServiceOrder()==null)
            return

        val itemsWithoutCodeCount : Int= getServiceOrder()?.itemsWithoutDriverCode?.size ?: 0
        if(itemsWithoutCodeCount>0)
            toStartActivity("com.caldetia.servicemanager.service_order_services")
        else {
            val isScanEnable = getCacheData()?.enbleCamScanner ?: false
            if (isScanEnable)
                toStartActivity("com.caldetia.servicemanager.imagecaptureactivity")
            else
                toStartActivity("com.caldetia.servicemanager.signature_activity")
        }
    }

    /**
     * buttonClicked 0 means "unable to start" and any other value means "unable to finish". With
     * advance forms enabled, that event's unsubmitted forms are checked first; otherwise the plain
     * dialog opens.
     */
    private fun onUnableToFinishOrStartButtonClicked(buttonClicked : Int){
        if(getServiceOrder()==null)
            return
        val isEnableAdvanceForm = getCacheData()?.enableAdvanceForms ?: false
        if (isEnableAdvanceForm){
            val eventType = if (buttonClicked==0){
                        "unable_to_start"
                    }else{
                        "unable_to_finish"
                    }
            checkAdvanceFormSubmitted(eventType,buttonClicked,advanceFormNotSubmittedList(eventType))
        }
        else{
            showOtherUnableToCompleteDialog(buttonClicked)

        }
    }

    private fun setScanButtonClicked() {
        try {
            // REQUEST_SCAN_ACTIVITY marks this scan result when it comes back.
            // ActivityNotFoundException is caught first so a missing scanner app gets the toast;
            // any other failure is only logged.
            val intent = Intent("android.intent.action.PICK", Uri.parse("scannr://"))
            startActivityForResult(intent, REQUEST_SCAN_ACTIVITY)
        } catch (anf: ActivityNotFoundException) {
            Toast.makeText(this, "Please install the scanner application to continue.", Toast.LENGTH_SHORT).show()
            anf.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * True if any stop that is an order has status "Started" or "In Transit", ignoring case. A
     * stop flagged as an order must yield a ServiceOrder for the cast.
     */
    private fun checkAnyOrderStarted() : Boolean{
        var orderStarted = false
        for (stop in ServiceOrderScreen.scheduledStops){
            if (stop.isOrder){
                val scheduleStopOrder = stop.getServiceOrder(getCacheData()?.applicationContext) as ServiceOrder
                if(scheduleStopOrder.serviceOrderStatus.equals("Started", ignoreCase = true) || scheduleStopOrder.serviceOrderStatus.equals("In Transit", ignoreCase = true)){
                    orderStarted = true
                    break
                }
            }
        }
        return orderStarted
    }

    /**
     * Same scan as checkAnyOrderStarted, but returns the first matching order number, or "" when
     * none matches.
     */
    private fun getStartedOrderId() : String {
        var orderId = ""
        for (stop in ServiceOrderScreen.scheduledStops){
            if (stop.isOrder){
                val scheduleStopOrder = stop.getServiceOrder(getCacheData()?.applicationContext) as ServiceOrder
                if(scheduleStopOrder.serviceOrderStatus.equals("Started",ignoreCase = true) || scheduleStopOrder.serviceOrderStatus.equals("In Transit", ignoreCase = true)){
                    orderId = scheduleStopOrder.number
                    break
                }
            }
        }
        return orderId
    }

    /**
     * Checks run in this order: no network shows the network dialog, GPS off or no fix offers a
     * manual call with a reason, and only a fix starts the arrival-time request.
     */
    private fun callAheadButtonClick(updateCallAheadEvent: Boolean){
        if(!Utils.isInternetAvailable(this)) {
            showMessageDialog()
        }else {
            val unableToFetchLocationMsg = res?.getString(R.string.unable_to_fetch_arrival_time)
            if (!isGPSActive()) {
                showPlaceCallDialog(updateCallAheadEvent,res?.getString(R.string.no_gps_to_fetch_arrival_time))
            }else{
                // A latitude or longitude of exactly 0.0 counts as no fix yet. If getCacheData()
                // is null, both comparisons are false and the arrival-time request still starts.
                if(getCacheData()?.latestLat == 0.0 || getCacheData()?.latestLon == 0.0){
                    showPlaceCallDialog(updateCallAheadEvent,unableToFetchLocationMsg)
                }else{
                    startCallAheadAsync(false, "",updateCallAheadEvent)
                }
            }
        }
    }

    fun showDialogForRequiredForm(){
        val requiredForm=getRequiredFormsName()
        val dialog = Dialog(this,R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.single_button_dialog_with_close)
        dialog.setCancelable(true)
        val positiveButton : Button = dialog.findViewById(R.id.positiveButton)
        val titleTextView : TextViewDMSansBold = dialog.findViewById(R.id.titleTextView)
        val messageTextView : TextViewDMSansRegular = dialog.findViewById(R.id.messageTextView)
        val close_btn : ImageButton = dialog.findViewById(R.id.close_btn)
        titleTextView.text = res?.getString(R.string.details_required_form_title)
        messageTextView.text = res?.getString(R.string.msg_required_forms) + "\n                            " + TextUtils.join(",", requiredForm)
        close_btn.setOnClickListener { dialog.cancel() }
        positiveButton?.setOnClickListener {
            // Only templates missing from the local store are fetched. When offline the error is
            // shown and the finish flow continues anyway. The dialog closes in every case.
            val requiredFormIds = checkAvailableFormInCache()
            if (requiredFormIds.isNotEmpty()){
                if(Utils.isInternetAvailable(this)) {
                    val ids : String = TextUtils.join(",", requiredFormIds.toTypedArray())
                    getRequiredFormsFromServer(this, ids).execute()
                }else {
                    Utils.showErrorMessage(this, res?.getString(R.string.dialog_failure_network_title), res?.getString(R.string.unable_to_connect_on_upload))
                    onFinishButtonClicked()
                }
            }
            try {
                dialog.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // Consuming every key event stops Back from closing the dialog, so only its buttons
        // dismiss it.
        dialog.setOnKeyListener( DialogInterface.OnKeyListener { _,_,_ ->
            true
        })
        try {
            dialog.show()
        } catch (e: Exception) {

            e.printStackTrace()
        }
    }

    fun showDialogForAgeRequirement(){

        val dialog = Dialog(this,R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.single_button_dialog_with_close)
        dialog.setCancelable(false)
        val positiveButton : Button = dialog.findViewById(R.id.positiveButton)
        val titleTextView : TextView = dialog.findViewById(R.id.titleTextView)
        val messageTextView : TextView = dialog.findViewById(R.id.messageTextView)
        val close_btn : ImageButton = dialog.findViewById(R.id.close_btn)
        titleTextView.text = ""
        messageTextView.text = res?.getString(R.string.msg_to_scan)
        positiveButton.text = res?.getString(R.string.dialog_ok)
        close_btn.setOnClickListener { dialog.cancel() }
        positiveButton.setOnClickListener { dialog.cancel() }
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ -> true })
        dialog.show()
    }

    /**
     * Ids of required forms whose template is not in the local store. Empty when the list is null
     * or empty; if the store returns null, every id is reported.
     */
    protected fun checkAvailableFormInCache():List<Int> {

        val listReqFormIds = arrayListOf<Int>()
        val formListFromDb = serviceOrderManager?.fetchFormTemplatesFromDb()

        if(!requiredFromsList.isNullOrEmpty()){
            for (i in requiredFromsList?.indices!!){
                val isFormAvailable: Boolean = formListFromDb?.any { it.formTemplateId == requiredFromsList!![i].id } ?: false
                if (!isFormAvailable) {
                    listReqFormIds.add(requiredFromsList!![i].id)
                }
            }
        }
        return listReqFormIds
    }

    /**
     * True as soon as one required template has no form on the order with the same template id.
     * Null entries are skipped, and no order or no forms counts as not submitted.
     */
    fun checkIfFormSubmissionRequired() : Boolean {
        var formRequired = false
        val formTemplate = serviceOrderManager?.fetchFormTemplatesFromDb()
        if (!formTemplate.isNullOrEmpty()) {
            for (formData in formTemplate) {
                if (formData != null && formData.isRequired) {
                    val isFORM = getServiceOrder()?.forms?.any { it.formTemplateId == formData.formTemplateId } ?: false
                    if (!isFORM) {
                        formRequired = true
                        break
                    }
                }
            }
        }
        return formRequired
    }

    /**
     * Titles of required templates with no matching form on the order, in store order, by the same
     * rule as checkIfFormSubmissionRequired.
     */
    fun getRequiredFormsName(): List<String> {
        val listReqFormNames = arrayListOf<String>()
        val formListFromDb = serviceOrderManager?.fetchFormTemplatesFromDb()

        if(!formListFromDb.isNullOrEmpty()){
            for (i in formListFromDb.indices){
                if (formListFromDb[i]!=null && formListFromDb[i].isRequired) {
                    val isFormAvailable = getServiceOrder()?.forms?.any {it.formTemplateId == formListFromDb[i].formTemplateId} ?: false
                    if (!isFormAvailable) {
                        listReqFormNames.add(formListFromDb[i].title ?: "")
                    }
                }
            }
        }
        return listReqFormNames
    }

    /**
     * Stops at the first required field (required is "true", any case) that is empty, shows an
     * error naming it and returns false. Later fields are not checked. True when none are missing
     * or there is no order.
     */
    fun checkDataForRequiredCustomField():Boolean {
        var allRequiredFilled = true
        val combinedCustomFieldArrayList = getServiceOrder()?.combinedCustomFieldArrayList ?: arrayListOf()
        for (i in combinedCustomFieldArrayList.indices) {
            if (combinedCustomFieldArrayList[i]?.required.equals("true", ignoreCase = true)) {
                println("**********Text :" + combinedCustomFieldArrayList[i]?.field_name + " getValue :" + combinedCustomFieldArrayList[i]?.value)
                // A null value counts as length 0, so it is treated the same as an empty value or
                // the dropdown prompt.
                if (combinedCustomFieldArrayList[i]?.value?.length ?: 0 == 0 || combinedCustomFieldArrayList[i]?.value.equals(res?.getString(R.string.customFields_dropdownprompt),ignoreCase = true)) {
                    println("*************Custom filed Name :" + combinedCustomFieldArrayList[i]?.field_name)
                    println("**********Value :" + combinedCustomFieldArrayList[i]?.value)
                    Utils.showErrorMessage(this, res?.getString(R.string.service_order_custom_field_missing), res?.getString(R.string.pls_add)+" \"" + combinedCustomFieldArrayList[i]?.field_name + "\"")
                    allRequiredFilled = false
                    break
                }
            }
        }
        return allRequiredFilled
    }

    private fun isGPSActive(): Boolean {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    private fun showMessageDialog(){
        val dialog = Dialog(this,R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.single_button_dialog_with_close)
        dialog.setCancelable(true)
        val positiveButton : Button = dialog.findViewById(R.id.positiveButton)
        val titleTextView : TextView = dialog.findViewById(R.id.titleTextView)
        val messageTextView : TextView = dialog.findViewById(R.id.messageTextView)
        val close_btn : ImageButton = dialog.findViewById(R.id.close_btn)
        titleTextView.text = res?.getString(R.string.dialog_failure_network_title)
        messageTextView.text = res?.getString(R.string.unable_to_call_ahead)
        positiveButton.setOnClickListener { dialog.cancel() }
        close_btn.setOnClickListener { dialog.cancel() }
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { _, _, _ -> true })
        dialog.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        customProgressDialog.stop()

    }

    override fun onPause() {
        super.onPause()
        Log.v("On Pause", "Called")

    }

    /**
     * Connects on start; onStop disconnects unless shouldDisconnectBrilabexOnStop was cleared.
     * Failures are only logged.
     */
    override fun onStart() {
        super.onStart()

        try {
            Api.getInstance().connect()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop() {
        super.onStop()
        if (shouldDisconnectBrilabexOnStop) {
            try {
                Api.getInstance().disconnect()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Returns to the top after a rotation or other configuration change.
        scrollView?.smoothScrollTo(0, 0)
    }

    /**
     * isShown also requires every ancestor to be visible, so this is 0 while the footer itself is
     * hidden, and 0 with no footer.
     */
    fun getVisibleViewsCount(): Int {
        if (footerButtonsLayout == null) return 0
        var count = 0
        val layout = footerButtonsLayout ?: return count
        val totalChildCount = layout.childCount
        for (i in 0 until totalChildCount) {
            val child = layout.getChildAt(i)
            if (child != null && child.isShown) {
                count++
            }
        }
        return count
    }

    /**
     * Fills the dialog from the scan result. Every key is read with getString, so one missing key
     * throws JSONException. An unparsable date throws ParseException. In either case the error is
     * only logged and the dialog is never shown.
     */
    private fun scanDetailsDialog(scanDetailsObj: JSONObject) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.scan_details_dialog_new)
        val name = dialog.findViewById<TextView>(R.id.titleTextView)
        val address = dialog.findViewById<TextView>(R.id.address_text)
        val addressCity = dialog.findViewById<TextView>(R.id.city)
        val issueDate = dialog.findViewById<TextView>(R.id.date_of_issue)
        val expiryDate = dialog.findViewById<TextView>(R.id.Expiry_date)
        val height = dialog.findViewById<TextView>(R.id.height)
        val eyeColor = dialog.findViewById<TextView>(R.id.eye_color)
        val age = dialog.findViewById<TextView>(R.id.age_text)
        val save_scan_btn = dialog.findViewById<Button>(R.id.scan_save)
        val closeButton = dialog.findViewById<ImageButton>(R.id.scan_dialog_close)
        try {
            name.text = "${scanDetailsObj.getString(FIRST_NAME)} " +
                    (scanDetailsObj.getString(FAMILY_NAME))
            address.text = scanDetailsObj.getString(STREET)

            addressCity.text = scanDetailsObj.getString(CITY)
            height.text = scanDetailsObj.getString(HEIGHT)
            eyeColor.text = scanDetailsObj.getString(EYER_COLOR)

            // Scanned dates arrive as MMddyyyy, and issue and expiry are shown as dd/MM/yyyy. For
            // example, "07041990" is displayed as "04/07/1990".
            val dateFormat = SimpleDateFormat("MMddyyyy")

            val dobDate = dateFormat.parse(scanDetailsObj.getString(DOB))
            val df = DateFormat()
            issueDate.text = DateFormat.format(
                    "dd/MM/yyyy",
                    dateFormat.parse(scanDetailsObj.getString(ISSUE_DATE)))
            expiryDate.text = DateFormat.format(
                    "dd/MM/yyyy",
                    dateFormat.parse(scanDetailsObj.getString(EXPIRY_DATE)))
            val nowDate = Date()
            val nowCal = Calendar.getInstance()
            nowCal.time = nowDate
            val dobCal = Calendar.getInstance()
            dobCal.time = dobDate

            // Age in full years, counting month and day of birth
            val birthdayNotReached =
                    nowCal.get(Calendar.MONTH) < dobCal.get(Calendar.MONTH) ||
                    (nowCal.get(Calendar.MONTH) == dobCal.get(Calendar.MONTH) &&
                            nowCal.get(Calendar.DAY_OF_MONTH) < dobCal.get(Calendar.DAY_OF_MONTH))
            // Example: born 15 Aug 2000 and checked on 10 Aug 2024 gives 2024 - 2000 - 1 = 23.
            val age_info = nowCal.get(Calendar.YEAR) - dobCal.get(Calendar.YEAR) -
                    (if (birthdayNotReached) 1 else 0)


            age.text = "$age_info Years old"
            val id = scanDetailsObj.getString(ID_NUMBER)
            val first_name = scanDetailsObj.getString(FIRST_NAME)
            val last_name = scanDetailsObj.getString(FAMILY_NAME)
            dialog.show()
            save_scan_btn.setOnClickListener {
                val age_required_by_rp = serviceOrder?.age_required
                // An age equal to age_required passes. Only a passing age saves the buffer and
                // marks the order verified in the cache.
                if (age_info >= age_required_by_rp!!) {
                    serviceOrderManager?.saveVerifyAgeBuffer(order_id)
                    val orderId = order_id
                    // The cache flag is set only when order_id is known. saveVerifyAgeBuffer above
                    // is still called with whatever order_id holds.
                    if (orderId != null) {
                        getCacheData()?.setServiceOrderAgeVerified(orderId, true)
                    }

                    //Show Scan Button
                    setScanLicenseVisibility()
                } else {
                    var age_error_message = getString(R.string.age_validate_msg1)
                    val age_required: Int? = serviceOrder?.age_required
                    val age_error_message_1 = getString(R.string.age_validate_msg2)
                    age_error_message =
                            age_error_message + " " + age_required + " " + age_error_message_1
                    Utils.showErrorMessage(this, "", age_error_message)
                }
                // Both the pass and the fail branch close the dialog after handling the save.
                dialog.cancel()
            }
            closeButton.setOnClickListener { dialog.cancel() }
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: ParseException) {
            e.printStackTrace()
        }
    }

    /**
     * Results are routed by request code: 0 and 1 reload the order, REQUEST_SCAN_ACTIVITY opens
     * the scan dialog, and REQUEST_CHARGE records or reports a payment. The scan and charge
     * branches need non-null data.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


        if (requestCode == 0) {
            if (resultCode == Activity.RESULT_OK) {
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                imageCount()
                // The flag is stored both in preferences and in the field.
                getCacheData()?.writeBooleanPreference("img_status_unableStartComplete", true)
                img_status_unableStartComplete = true
                // Pending images are those whose title is exactly serviceOrderId followed by
                // flag_status. The notice is shown only when that count is above zero.
                val imagesCount: Int? = serviceOrder?.let { hasImage("$serviceOrderId$flag_status", it) }

                if ((imagesCount ?: 0) > 0) {
                    // Show the pending images notification

                    if (image_notification_text != null) {
                        image_notification_text?.text = resources.getString(R.string.images_to_send,
                                imagesCount)
                        image_notification_text?.visibility = View.VISIBLE
                    }
                }
                Log.d("gfgfggf", "ajdkasdkasdad")
            }

        } else if (requestCode == REQUEST_SCAN_ACTIVITY && data != null) {
            try {
                // Malformed scan JSON is logged and no dialog appears.
                var jsonObject = JSONObject(data.getStringExtra("scanData"))
                scanDetailsDialog(jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else if (requestCode == REQUEST_CHARGE && data != null) {
            if (resultCode == Activity.RESULT_OK) {
                val success = posClient?.parseChargeSuccess(data)
                Log.d(TAG, "Success Client transaction ID: " + success?.clientTransactionId)
                // cod_type and cod_note are assigned from the successful charge before
                // updateServiceOrderCod() is called.
                cod_type = "Other";
                cod_note = "Transaction: " + success?.clientTransactionId;

                updateServiceOrderCod()

            } else {
                // On a failed or cancelled charge, the Point of Sale error's debug description is
                // shown and nothing is recorded.
                val error = posClient?.parseChargeError(data)
                val builder = AlertDialog.Builder(this)
                builder.setMessage(error?.debugDescription)
                builder.setPositiveButton("Ok") { dialog, which -> dialog.dismiss() }
                builder.show()
            }
        } else if (requestCode == 1) {
            // The order is refreshed only when the result is OK.
            if (resultCode == Activity.RESULT_OK) {
                serviceOrder =
                        if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(serviceOrderId)
                        else null
            }
        }


    }

    /**
     * Counts images whose title matches exactly, including case. A null image list gives 0.
     */
    private fun hasImage(title: String, obj: ServiceOrder): Int {
        var counter = 0
        if (obj.images != null) {
            for (image: ServiceOrderImage in obj.images!!) {
                if (image.title == title)
                    counter++
            }
        }
        return counter
    }

    /**
     * Only the first field named "Contact-free" (any case) is checked. It returns true when its
     * trimmed value is non-empty and is not the dropdown prompt text. It returns false when no
     * such field exists.
     */
    fun checkContactLessRequiredCustomField(): Boolean {
        var _value: String? = null
        val getCombinedCustomFieldArrayList = serviceOrder?.combinedCustomFieldArrayList
        if (getCombinedCustomFieldArrayList != null) {
            for (i in getCombinedCustomFieldArrayList.indices) {
                val combinedCustomFields = getCombinedCustomFieldArrayList[i]
                if (combinedCustomFields.field_name.equals("Contact-free", ignoreCase = true)) {
                    println("**********Text :" + combinedCustomFields.field_name + " getValue :" + combinedCustomFields.value)
                    _value = combinedCustomFields.value?.trim()
                    return if ((_value?.length ?: 0) == 0 ||_value.equals(resources.getString(R.string.customFields_dropdownprompt),ignoreCase = true)) {
                        false
                    } else true

                }
            }
        }
        return false
    }

    /**
     * Returns true only when the first "Contact-free" field, trimmed, equals "no" in any case. A
     * missing field or a blank value gives false.
     */
    fun isContactLessRequiredCustomFieldSelectedNo(): Boolean {
        var value: String? = null
        val getCombinedCustomFieldArrayList = serviceOrder?.combinedCustomFieldArrayList
        if (getCombinedCustomFieldArrayList != null) {
            for (i in getCombinedCustomFieldArrayList.indices) {
                val combinedCustomFields = getCombinedCustomFieldArrayList[i]
                if (combinedCustomFields.field_name.equals("Contact-free", ignoreCase = true)) {
                    println("**********Text :" + combinedCustomFields.field_name + " getValue :" + combinedCustomFields.value)
                    value = combinedCustomFields.value?.trim()
                    return if ((value?.length ?: 0) > 0 && value.equals("no", ignoreCase = true))
                        true
                    else false
                }
            }
        }
        return false
    }

    /**
     * A null, empty or non-JSON response gives 301. Valid JSON without a readable error_code gives
     * 0 through getJsonInt.
     */
    fun getResponseCode(responseStr: String?): Int {
        if (responseStr != null && responseStr.length > 0) {
            try {
                val jsonObject = JSONObject(responseStr)
                return getJsonInt(jsonObject, "error_code")
            } catch (e: JSONException) {
                e.printStackTrace()
                return 301
            }
        } else {
            return 301
        }
    }

    /**
     * A missing key or a value that org.json cannot read as an int gives 0. A numeric string such
     * as "5" is read as 5.
     */
    private fun getJsonInt(itemsJSON: JSONObject, key: String): Int {
        var resultValue = 0
        if (itemsJSON.has(key)) {
            try {
                resultValue = itemsJSON.getInt(key)
            } catch (e: JSONException) {
                resultValue = 0
            }
        }
        return resultValue
    }

    /**
     * The driver contact view is shown only if all of these hold: the order is "In Transit" (any
     * case) or exactly "Scheduled", driver contact is enabled, a contact phone setting is chosen,
     * and the phone it names is non-empty.
     */
    private fun showDriverCustomerContactView() {
        val customerContactViaPhoneSettings = getCacheData()?.customerContactPhone
        if ((getServiceOrder() != null && (serviceOrder?.serviceOrderStatus.equals("In Transit", ignoreCase = true)
                        || serviceOrder?.serviceOrderStatus == "Scheduled")) && getCacheData()?.enableDriverCustomerContact == true && !customerContactViaPhoneSettings.equals("",ignoreCase = true)) {
            if ((customerContactViaPhoneSettings.equals("phone1", ignoreCase = true) && (serviceOrder?.phone?.length ?: 0) > 0) ||
                    (customerContactViaPhoneSettings.equals("phone2", ignoreCase = true) && (serviceOrder?.phone2?.length ?: 0) > 0) ||
                    (customerContactViaPhoneSettings.equals("phone3", ignoreCase = true) && (serviceOrder?.phone3?.length ?: 0) > 0)) {

                if (driver_customer_contact_layout != null) {
                    driver_customer_contact_layout?.visibility = View.VISIBLE
                }
                // In read-only mode or for a customer's previous order, the contact view is still
                // visible but tapping it does nothing.
                if (!Utils.isReadOnlyMode() && !Utils.isCustomerPreviousOrder()) {
                    if (driver_customer_contact_layout != null) {
                        driver_customer_contact_layout?.setOnClickListener { view: View? -> driverCustomerContact() }
                    }
                }
            } else {
                // The plain phones layout is shown only when driver contact is disabled. Otherwise
                // it keeps its current visibility.
                if (getCacheData()?.enableDriverCustomerContact != true) {
                    if (phones_layout != null) {
                        phones_layout?.visibility = View.VISIBLE
                    }
                }
                if (driver_customer_contact_layout != null) {
                    driver_customer_contact_layout?.visibility = View.GONE
                }
            }
        } else {
            if (getCacheData()?.enableDriverCustomerContact != true) {
                if (phones_layout != null) {
                    phones_layout?.visibility = View.VISIBLE
                }
            }
            if (driver_customer_contact_layout != null) {
                driver_customer_contact_layout?.visibility = View.GONE
            }
        }

    }

    private fun callConfirmDialog(title: String?, message: String?) {
        val callConfirmDialog = Dialog(this, R.style.CustomDialogTheme)
        callConfirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        callConfirmDialog.setContentView(R.layout.double_button_dialog_with_close)
        callConfirmDialog.setCancelable(true)
        val layout_ok = callConfirmDialog.findViewById<Button>(R.id.positiveButton)
        val layout_cancel = callConfirmDialog.findViewById<Button>(R.id.negativeButton)
        val content_title = callConfirmDialog.findViewById<TextView>(R.id.titleTextView)
        val content_message = callConfirmDialog.findViewById<TextView>(R.id.messageTextView)
        val close_dialog = callConfirmDialog.findViewById<ImageButton>(R.id.close_btn)
        content_message.text = message
        content_title.text = title

        layout_ok.setOnClickListener {
            // The dialog is closed first. The call task then starts only if a driver contact
            // number is cached.
            callConfirmDialog.cancel()
            val driverContact = getCacheData()?.driverContact
            if (driverContact != null) {
                DriverCallCustomer(this@ServiceOrderDetailScreen, driverContact).execute()
            }
        }
        close_dialog.setOnClickListener { callConfirmDialog.cancel() }
        layout_cancel.setOnClickListener { callConfirmDialog.cancel() }
        // Returning true consumes every key, including Back, so the dialog closes only through its
        // buttons.
        callConfirmDialog.setOnKeyListener { dialogInterface: DialogInterface?, i: Int, keyEvent: KeyEvent? -> true }
        callConfirmDialog.show()
    }

    /**
     * Starts a USD charge in the Point of Sale app. The result returns to onActivityResult under
     * REQUEST_CHARGE.
     */
    fun startTransaction(amount: Double?) {

        // The unit for the amount is the lowest value of the currency. ie. cents
        val amountInt: Int? = if(amount!=null) (amount*100).toInt() else null

// Create the payment request
        val request = ChargeRequest.Builder(amountInt!!,
                CurrencyCode.USD).build()


        try {
            val intent = posClient?.createChargeIntent(request)
            // If no app can handle the charge intent, the Point of Sale store listing is opened
            // instead.
            startActivityForResult(intent, REQUEST_CHARGE)
        } catch (e: ActivityNotFoundException) {
            posClient?.openPointOfSalePlayStoreListing()
        }
    }

    /**
     * Orders from a customer's previous history never load form data.
     */
    fun FetchFormSubmittedData(orderId: String?, submitted_form_id: String?, form_id: String?, line_id: String?) {
        if (Utils.isCustomerPreviousOrder()) {
            return
        }
        // Forms are fetched when the route is started, or in read-only mode even without a route.
        if (getCacheData()?.routeStarted == true || Utils.isReadOnlyMode()) {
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
        if (getCacheData()?.mandatoryPictureRequired == true) {
            // A null image list counts as zero pictures.
            if ((serviceOrder?.images?.size ?: 0) == 0) {
                showPictureRequiredDialog()
                return
            }
        }
        if (getCacheData()?.enableMobileDelayReason == true) {
            if (Utils.checkOrderDelayed(serviceOrder?.time_window_end, serviceOrderManager)) {
                showDelayedReason()
                return
            }
        }
        if (getCacheData()?.enableContactFreeDelivery == true) {
            getCacheData()?.removeOrderIdContactFreeConfirm(serviceOrder?.id)
        }
        UpdateServiceOrderEvent(this, "finish").execute("")
    }

    override fun detailsButtonClicked() {

    }

    /**----------------------------------
     * Show upcoming orders
     * @param upcomingOrders
     */
    private fun showUpcomingOrders(upcomingOrders: ArrayList<UpcomingOrder>) {
        // Old rows are cleared first so repeated calls do not stack duplicates. An empty list
        // leaves the layout empty.
        llUpcomingOrdersDynamicLayout?.removeAllViews()
        for (i in upcomingOrders.indices) {
            val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

            val view = inflater.inflate(R.layout.layout_upcoming_order_items, null)
            val tvUpcomingOrderNumber : TextView = view.findViewById(R.id.tvUpcomingOrderNumberAndTimestamp)
            // Built as "<date> <start>-<end>" and shown after the order number, e.g. "<number> -
            // <date> <start>-<end>".
            val timeStamp:String = "${upcomingOrders[i].request_date} ${upcomingOrders[i].request_window_start_time}-${upcomingOrders[i].request_window_end_time}"
            tvUpcomingOrderNumber.text = "${upcomingOrders[i].number} - $timeStamp"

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
            if (getCacheData()?.routeStarted == true) {
                if (view == goingToJobButton) {

                    try {
                        val isMultiRouteJob = getCacheData()?.startOrTransitAnyOrder == true//check if multiroute job

                        // With active-stop mode on, an order already in progress blocks going to
                        // this job. The only button navigates back.
                        if (getCacheData()?.mobileActiveStop == true) {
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
                    if (getCacheData()?.enableCustomerPickup == true) {

                        onStartButtonClick(
                                res?.getString(R.string.text_start),
                                res?.getString(R.string.text_job_start), "start")
                    } else if (getCacheData()?.enableCustomerPickupV2 == true) {

                        onStartButtonClick(
                                res?.getString(R.string.text_start),
                                res?.getString(R.string.text_job_start), "start")
                    } else if (getCacheData()?.enableAutoArrive == true && isOrderWithInDistance()) {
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
                    if (getCacheData()?.ageRequirement == true
                            && getCacheData()?.getServiceOrderAgeVerified(serviceOrder?.id) != true
                            && (serviceOrder?.age_required ?: 0) > 0) {
                        showDialogForAgeRequirement()
                    } else if (checkIfFormSubmissionRequired() && getCacheData()?.getFormsEnabled() == true && getCacheData()?.enableAdvanceForms != true){
                        showDialogForRequiredForm()
                    }else{
                        val value = checkDataForRequiredCustomField()
                        // If the custom-field check returns false, finish stops here without a
                        // further prompt in this method.
                        if (value){
                            println("**************Value is true*******************")
                            val notSubmittedAdvanceFormIds : ArrayList<Int> = advanceFormNotSubmittedList("finish")

                            // When advance forms are on and some are still unsubmitted, the check
                            // starts at index 0 of that list instead of finishing.
                            if (getCacheData()?.enableAdvanceForms == true && notSubmittedAdvanceFormIds.size > 0) {
                                checkAdvanceFormSubmitted("finish",0,notSubmittedAdvanceFormIds)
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

    /**
     * Place a call to the customer /receiver, or fetch the ETA first
     */
    @SuppressLint("StaticFieldLeak")
    private inner class CallAheadAsyn(var context: Context, var isPlaceCall: Boolean, var num_minutes: String, var updateEvent: Boolean) : AsyncTask<String, Void, Int>() {

        override fun onPreExecute() {

            // A failure to show the progress dialog is only logged, so the request still runs.
            try {
                customProgressDialog.start(getString(R.string.please_wait_text))

            } catch (e: Exception) {

                e.printStackTrace()

            }

        }

        override fun doInBackground(vararg param: String): Int? {

            var placeCall: Int? = null
            if (isPlaceCall) {
                placeCall = serviceOrderManager?.placeCall(serviceOrder?.id, num_minutes, Calendar.getInstance(), serviceOrder?.dtdl_order_id)
            } else {
                placeCall = serviceOrderManager?.getETA(serviceOrder?.id, serviceOrder?.dtdl_order_id)
            }
            // A null result, such as when the manager is missing, becomes 0 and is compared
            // against RemoteAPI.SUCCESS like any other code.
            return placeCall ?: 0
        }




        override fun onPostExecute(result: Int?) {

            customProgressDialog.stop()

            if (result == RemoteAPI.SUCCESS) {
                if (isPlaceCall) {
                    setCallStatusMessage()

                    // update call ahead status to sibling orders
                    updateCallAheadForSiblings()

                    if (updateEvent) {
                        // Compared ignoring case. strStartNextStop starts empty, so the default
                        // path is updateEventGoingToJob().
                        if (strStartNextStop.equals("Next Stop", ignoreCase = true)) {
                            updateData()
                            // The order is reloaded only when it is null. CheckItemsTask needs it,
                            // while the silent event update is sent even if it stays null.
                            if (serviceOrder == null)
                                serviceOrder = if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(serviceOrderId) else null

                            if (serviceOrder != null) {

                                checkItemsTask = CheckItemsTask(this@ServiceOrderDetailScreen)
                                checkItemsTask?.execute()

                            }
                            UpdateServiceOrderEventSilent(
                                this@ServiceOrderDetailScreen,
                                serviceOrder, "going_to_job"
                            ).execute("")
                        } else {
                            updateEventGoingToJob()

                        }
                    }

                } else {
                    serviceOrder = if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(serviceOrderId) else null
                    // Converts call_ahead_time by dividing by 60 and rounding half up. For
                    // example, 150 gives 2.5, which rounds to 3. A null order leaves this null.
                    val timeToReachMinutes = if (serviceOrder != null) Math.round(serviceOrder!!.call_ahead_time / 60.0).toInt() else null
                    var techMessage: String? = res?.getString(R.string.unable_to_fetch_arrival_time)
                    // A zero or null result keeps the "unable to fetch arrival time" message.
                    if (timeToReachMinutes != null && timeToReachMinutes != 0)
                        techMessage = res?.getString(R.string.approx_time_text) + " " + timeToReachMinutes + " " + res?.getString(R.string.time_to_reach_text) + "\n" + res?.getString(R.string.notify_call_ahead_text)


                    if (getCacheData()?.callAheadRequired == true) {

                        // When the value is null, neither branch acts: no status change, no
                        // dialog, and the going-to-job update is not started.
                        if (timeToReachMinutes != null) {
                            if (timeToReachMinutes <= 180) {
                                // Only the first enabled channel sets the status text, checked in
                                // the order text, call, email.
                                if (getCacheData()?.isTextAheadEnabled == true) {

                                    // UI changes to SMS Initiated.
                                    call_ahead_status_text?.setText(getString(R.string.text_initiated))


                                } else if (getCacheData()?.callAheadEnabled == true) {


                                    // UI changes to Call Initiated.
                                    call_ahead_status_text?.setText(getString(R.string.call_initiated))

                                }else  if (getCacheData()?.isEmailAheadEnabled == true) {


                                    // UI changes to Email Initiated.
                                    call_ahead_status_text?.setText(getString(R.string.email_initiated))

                                }
                                // The green colour is applied even when none of the three channels
                                // is enabled and the status text is unchanged.
                                call_ahead_status_text?.setTextColor(getColor(R.color._00875A))
                                // Places the call with the rounded value passed as num_minutes.
                                // The success path of that call then performs the going-to-job
                                // update, so it is not done here.
                                startCallAheadAsync(true, "" + timeToReachMinutes, updateEvent)

                            } else {

                                techMessage = res?.getString(R.string.unable_to_determine_eta)
                                showPlaceCallDialog(updateEvent, techMessage)
                            }
                        }

                    } else {

                        // Show alert to notify the technician.
                        if (timeToReachMinutes != null) {
                            // Without automatic call-ahead, the technician always gets the dialog.
                            // Only its message depends on the 180 limit.
                            if (timeToReachMinutes <= 180) {

                                // call ahead is manual
                                showPlaceCallDialog(updateEvent, techMessage)

                            } else {

                                techMessage = res?.getString(R.string.unable_to_determine_eta)
                                showPlaceCallDialog(updateEvent, techMessage)

                            }
                        }

                    }


                }
            } else {

                // The going-to-job update still runs when the request fails, so a failed
                // call-ahead does not block the event.
                if (updateEvent) {
                    if (strStartNextStop.equals("Next Stop", ignoreCase = true)) {
                        updateData()
                        if (serviceOrder == null)
                            serviceOrder = if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(serviceOrderId) else null

                        if (serviceOrder != null) {

                            checkItemsTask = CheckItemsTask(this@ServiceOrderDetailScreen)
                            checkItemsTask?.execute()

                        }
                        UpdateServiceOrderEventSilent(
                            this@ServiceOrderDetailScreen,
                            serviceOrder, "going_to_job"
                        ).execute("")
                    } else {
                        updateEventGoingToJob()

                    }
                }
            }
        }
    }

    /**
    - Collect the order's items that have no driver code into a list.
    - Show the items in the line item list, or hide the list views when there are none.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class CheckItemsTask(var context: Context) : AsyncTask<String, Void, Int>() {

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg arg0: String): Int? {

            // The list is replaced on the background thread and is read only in onPostExecute. A
            // null order gives an empty list, which hides the list views.
            serviceOrderItemsList = serviceOrder?.getItemsWithoutDriverCode() ?: ArrayList()
            return 0

        }

        override fun onPostExecute(result: Int?) {
            customProgressDialog.stop()

            // The adapter is created even when the list is empty.
            lineItemAdapter = LineItemAdapter(this@ServiceOrderDetailScreen, R.layout.line_item_list_row, serviceOrderItemsList)
            // show items list on UI, or hide the list views when there are no items
            if (serviceOrderItemsList.size > 0) {
                setLineItemView(serviceOrderItemsList)
                jobName?.setFocusableInTouchMode(true)
                jobName?.requestFocus()
            } else {
                // All five views around the list are hidden together so no empty header or
                // separators remain.
                lineItemListLayout?.setVisibility(View.GONE)
                list_header_bar?.setVisibility(View.GONE)
                lineItemTextView?.setVisibility(View.GONE)
                lineItemBelowView?.setVisibility(View.GONE)
                listViewAboveView?.setVisibility(View.GONE)
            }
        }
    }

    inner class CodDetailAdapter(
        private val mContext: Context,
        private val codTransactionList: ArrayList<CodTransactionModel>
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val itemView: View =
                LayoutInflater.from(mContext).inflate(R.layout.cod_detail_row, parent, false)
            return CodViewHolder(itemView)
        }

        override fun getItemCount(): Int = codTransactionList.size

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val element = codTransactionList[position]
            (holder as CodViewHolder).setData(element)
        }

        inner class CodViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val codTypeText: TextView = itemView.findViewById(R.id.cod_type_textview)
            private val codAmountText: TextView = itemView.findViewById(R.id.cod_amount_textview)
            private val codNotesText: TextView = itemView.findViewById(R.id.cod_notes_textview)
            private val codEditIcon: ImageView = itemView.findViewById(R.id.cod_edit_icon)

            fun setData(codTransactionModel: CodTransactionModel) {
                codTypeText.text = codTransactionModel.cod_type
                codAmountText.text =
                    getCacheData()?.currencyFormat + codTransactionModel.payment_amount
                codNotesText.text = codTransactionModel.cod_note
                // INVISIBLE keeps the icon's space, so rows stay aligned whether or not editing is
                // allowed.
                codEditIcon.visibility =
                    if (Utils.isCodEditable(serviceOrder)) View.VISIBLE else View.INVISIBLE
                // Previous-order and read-only modes hide the icon even when the order is
                // editable.
                if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) {
                    codEditIcon.visibility = View.INVISIBLE
                }
                codEditIcon.setOnClickListener {
                    // The tap re-checks only the previous-order and read-only modes, not
                    // editability.
                    if(!Utils.isCustomerPreviousOrder() && !Utils.isReadOnlyMode()) {
                        codButtonClickedForPrivateFleet(codTransactionModel)
                    }
                }
            }
        }

    }

    /**
     * Drop-down rows that mark the chosen entry with a tick and a blue background and copy the
     * choice into the returncode spinner.
     */
    inner class CodDropDownAdapter(
        context: Context?,
        textViewResourceId: Int,
        var items: MutableList<String>,
        var selectedItem: Int,
        var returncode: Spinner,
        var list: Array<String>?
    ) :
        ArrayAdapter<String>(context!!, textViewResourceId, items), View.OnClickListener {
        /**
         * The count follows the items property, not the list given to the ArrayAdapter
         * constructor, because refresh and row clicks replace items.
         */
        override fun getCount(): Int {
            return items.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView = convertView

            if (convertView == null) {
                val vi =
                    this@ServiceOrderDetailScreen.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = vi.inflate(R.layout.custom_dropdown_dialog_row, null)
            }
            val mTextView =
                convertView!!.findViewById<View>(R.id.idEditText) as TextView
            mTextView.text = items[position]
            mTextView.visibility = View.VISIBLE

            // 10 dp of side padding in pixels, e.g. 20 px at a density of 2.0.
            val pixels = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10F,
                this@ServiceOrderDetailScreen.resources.displayMetrics
            ).toInt()
            mTextView.setOnClickListener {
                // selectedItem is a position in the current items and is handed to the spinner as
                // is, so both must list entries in the same order.
                selectedItem = position
                // In right-to-left layouts the tick goes on the left, which is the end side there.
                if(Utils.isRightToLeft()) {
                    mTextView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.tick_mark,
                            0,
                            0,
                            0
                    );
                }
                else{
                    mTextView.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.tick_mark,
                            0
                    );
                }
                mTextView.setTextColor(Color.parseColor("#ffffff"))
                mTextView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                mTextView.setPadding(pixels,0,pixels,0)
                returncode.setSelection(selectedItem)
                // After a pick, the shown items are replaced by a fresh copy of list, so a set
                // passed in through refresh gives way to the full array again.
                items = list?.toMutableList() as ArrayList<String>
                notifyDataSetChanged()
            }
            // A value of -1 means nothing is chosen yet, so row styling is left unchanged.
            if (selectedItem != -1) {
                if (selectedItem == position) {
                    if(Utils.isRightToLeft()) {
                        mTextView.setCompoundDrawablesWithIntrinsicBounds(
                                R.drawable.tick_mark,
                                0,
                                0,
                                0
                        );
                    }
                    else{
                        mTextView.setCompoundDrawablesWithIntrinsicBounds(
                                0,
                                0,
                                R.drawable.tick_mark,
                                0
                        );
                    }
                    mTextView.setTextColor(Color.parseColor("#ffffff"))
                    mTextView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                    mTextView.setPadding(pixels,0,pixels,0)
                    mTextView.invalidate();
                    mTextView.refreshDrawableState();
                    notifyDataSetChanged()

                } else {
                    mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    mTextView.setTextColor(Color.parseColor("#1a1d22"))
                    mTextView.setBackgroundResource(R.drawable.custom_dropdown_white_rounded)
                    mTextView.setPadding(pixels,0,pixels,0)
                    mTextView.invalidate();
                    mTextView.refreshDrawableState();
                    notifyDataSetChanged()

                }
            }

            return convertView

        }

        fun refresh(items: MutableList<String>) {
            this.items = items
            notifyDataSetChanged()
        }

        override fun onClick(view: View) {
        }


    }

    /**
     * Creates an upcoming order on a background thread while a progress dialog is shown.
     */
    inner class CreateUpcomingOrderAsyncTask(
            var context: Context, var serviceOrderId: String?,
            var timeWindow: String? , var ruleId: Int?,var overrideId: String?
    ) : AsyncTask<String, Void, String>() {
        override fun doInBackground(vararg params: String?): String {
            return RemoteAPI(context).createUpcomingOrder(serviceOrderId,timeWindow,ruleId?.toString(),overrideId)
        }

        override fun onPreExecute() {

            customProgressDialog.start(getString(R.string.please_wait_text))

        }

        override fun onPostExecute(result: String?) {
            try {
                // The dialog is stopped before parsing, so it closes even when the result is not
                // valid JSON.
                customProgressDialog.stop()

                // A null or malformed result throws here and is only logged, with no toast and no
                // reload.
                val json = JSONObject(result)
                // Only a response with a note shows a message and reloads the upcoming orders
                // list.
                if(json.has("note")){
                    val note = json.getString("note")
                    Toast.makeText(
                            this@ServiceOrderDetailScreen,
                            note,
                            Toast.LENGTH_SHORT
                    ).show()
                    callUpcomingOrdersAPI()
                }

            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Each row is bound from serviceOrder's combinedCustomFieldArrayList at the same position, so
     * that list and getItemViewType must stay in step.
     */
    private inner class CustomVariableAdapter(
        context: Context,
        textViewResourceId: Int
    ) : ArrayAdapter<Void>(context, textViewResourceId) {
        private var vi: LayoutInflater
        var mContext: Context

        init {
            // The inflater comes from the enclosing screen, not from the context argument.
            vi = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            this.mContext = context
        }

        // View types: 1 text field, 2 drop-down, 3 radio list, 0 no view needed
        override fun getItemViewType(position: Int): Int {


            // Matching ignores case, and a null field or field type gives type 0.
            if (serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_type.equals(
                    "StringField",
                    true
                )
            ) {
                return 1
            } else if (serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_type.equals(
                    "DropDownField",
                    true
                )
            ) {
                return 2
            }  else if (serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_type.equals(
                    "RadioButtonField",
                    true
                )
            ) {
                return 3
            } else {
                return 0
            }
        }


        /**
         * Gives 0 rows when there is no service order or it has no custom fields.
         */
        override fun getCount(): Int {
            val serviceOrder = serviceOrder
            if (serviceOrder != null) {
                val combinedCustomFieldArrayList = serviceOrder.combinedCustomFieldArrayList
                if (combinedCustomFieldArrayList != null) {
                        return combinedCustomFieldArrayList.size

                }
                else {
                    return 0
                }
            }
            else {
                return 0
            }
        }


        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val textField: EditText?
            val radioGroup: RadioGroup?
            val spinner: Spinner?
            val zone: TextView?
            val editButton: ImageView?
            val textFieldFrame: FrameLayout?
            val returnCodeContainer: LinearLayout?
            val fields =
                serviceOrder?.combinedCustomFieldArrayList?.get(position)
            var convertView: View? = convertView
            val type = getItemViewType(position)
            // 1 = text field, 2 = drop-down, 3 = boolean; other types reuse the given view
            if (type != 0) {
                // A recycled view is reused as is, so everything below must reset its state rather
                // than rely on a fresh layout.
                if (convertView == null) {
                    convertView = when (type) {
                        1 -> {
                            vi?.inflate(R.layout.custom_variable_text_field, parent, false)
                        }

                        2 -> {
                            vi?.inflate(R.layout.custom_variable_drop_down, parent, false)
                        }

                        3 -> {
                            vi?.inflate(R.layout.custom_variable_boolean, parent, false)
                        }

                        else -> {
                            convertView
                        }
                    }
                }
            }

            val label = convertView?.findViewById<View?>(R.id.label) as TextView?
            textField = convertView?.findViewById<View?>(R.id.textField) as EditText?
            spinner = convertView?.findViewById<View?>(R.id.spinner) as Spinner?
            radioGroup = convertView?.findViewById<View?>(R.id.radioGroup) as RadioGroup?
            editButton = convertView?.findViewById<View?>(R.id.edit_button) as ImageView?
            textFieldFrame = convertView?.findViewById<View?>(R.id.spinnerframe) as FrameLayout?
            returnCodeContainer =
                convertView?.findViewById<View?>(R.id.returnCodeContainer) as LinearLayout?
            zone = convertView?.findViewById<View?>(R.id.textviewSpinner) as TextView?
            if (fields != null) {
                // A "Checking" value hides the text input and edit button. INVISIBLE keeps their
                // space in the layout.
                if (fields.value.equals("Checking", ignoreCase = true)) {
                    textField?.visibility = View.INVISIBLE
                    editButton?.visibility = View.INVISIBLE
                }
            }
            textField?.onFocusChangeListener =
                View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                }

            if (spinner != null) {
                // A new listener is set on every bind so that selections are recorded against this
                // row's position, even in a recycled view.
                spinner.onItemSelectedListener = SpinnerItemSelectedListener(position)
            }

            if (label != null) {
                if (fields != null) {
                    label.text = fields.field_name
                }
            }
            // This must run after the label is set, because it reads label.text back. For example,
            // "Serial" becomes a red "*" followed by a black "Serial".
            if (fields?.required.equals("true", ignoreCase = true)) {
                val text =
                    String.format("<font color=#FF0000>%s</font> <font color=#000000>%s</font>", "*", label?.text)
                label?.text = Html.fromHtml(text)
            }

            if (textField != null) {
                if (fields != null) {
                    textField.setText(fields.value)
                }
                // Values still waiting to be sent take precedence over the stored value
                val bufferCombined = CombinedCustomVariableBufferDataAccess.fetchPendingCombinedCustomVariables()
                val posField = fields?.form_template_field_id
                for (x in bufferCombined.indices) {
                    if (serviceOrder?.id.equals(bufferCombined[x].order_id, ignoreCase = true)) {
                        // Field ids in the buffer are strings; empty ones are skipped before toInt
                        // so they cannot match.
                        if (!bufferCombined[x].form_template_field_id.isNullOrEmpty() && posField == bufferCombined[x].form_template_field_id!!.toInt()
                        ) {
                            textField.setText(bufferCombined[x].value)
                        }
                    }
                }
            }

            if (spinner != null) {
                val defaultValue = fields?.list ?: ""
                var list: String = Utils.getValueString(defaultValue)
                if (fields != null) {
                    // With an empty default the prompt is made the first option. For example, "A,
                    // B" becomes "<prompt>, A, B", and the closed spinner shows the prompt.
                    if (fields.defaultValue != null && fields.defaultValue!!.isEmpty()) {
                        list = res?.getString(R.string.customFields_dropdownprompt) + ", " +
                                list
                        if (zone != null) {
                            zone.setText(res?.getString(R.string.customFields_dropdownprompt))
                        }
                    } else {
                        val valueList: MutableList<String?> = Utils.getValueList(list)
                        val value = fields.value ?: ""
                        val selectedValue: String = Utils.getValueString(value)
                        val index: Int
                        // An empty option list gives -1 here, so the prompt is prepended as well.
                        if (valueList.size > 0) {
                            index = valueList.indexOf(selectedValue)
                        } else if (fields.defaultValue != "") {
                            index = valueList.indexOf(selectedValue)
                        } else {
                            index = 0
                        }
                        // A stored value that is not among the options also gets the prompt as the
                        // first entry.
                        if (index == -1) {
                            list = res?.getString(R.string.customFields_dropdownprompt) + ", " +
                                    list
                            if (zone != null) {
                                zone.setText(res?.getString(R.string.customFields_dropdownprompt))
                            }
                        }
                    }
                }
                // The list is parsed again because the prompt may have been prepended above.
                val valueList: MutableList<String?> = Utils.getValueList(list)
                val value = fields?.value ?: ""
                var selectedValue = Utils.getValueString(value)
                val bufferCombined = CombinedCustomVariableBufferDataAccess.fetchPendingCombinedCustomVariables()
                val posField = fields?.form_template_field_id
                for (x in bufferCombined.indices) {
                    if (serviceOrder?.id.equals(bufferCombined[x].order_id, ignoreCase = true)) {
                        if (!bufferCombined[x].form_template_field_id.isNullOrEmpty() && posField == bufferCombined[x].form_template_field_id!!.toInt()
                        ) {
                            selectedValue = bufferCombined[x].value.toString()
                        }
                    }
                }
                val adapter =
                    ArrayAdapter<String?>(this@ServiceOrderDetailScreen, android.R.layout.simple_spinner_item, valueList)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                spinner.setAdapter(adapter)
                val index: Int
                // Options are trimmed before lookup so that entries split from "A, B" with spaces
                // still match the selected value.
                val trimmedOptionList: MutableList<String?> =
                    valueList.toTypedArray<String?>().map<String?, String?>(
                        fun(it: String?): String? {
                            return it?.trim { it <= ' ' }
                        }).toMutableList()
                if (fields == null) {
                    index = 0
                } else if (trimmedOptionList.size > 0) {
                    index = trimmedOptionList.indexOf(selectedValue)
                } else if (fields.defaultValue != "") {
                    index = trimmedOptionList.indexOf(selectedValue)
                } else {
                    index = 0
                }
                spinner.setSelection(index)
                // When nothing matched, the closed spinner shows the prompt instead of a value.
                if (index == -1) {
                    zone?.setText(res?.getString(R.string.customFields_dropdownprompt))
                } else {
                    zone?.setText(selectedValue)
                }
                // The displayed text is always black, whether it is the prompt or a value.
                zone?.setTextColor(Color.parseColor("#000000"))
            }
            if (radioGroup != null) {
                radioGroup.isEnabled = true
                // The listener is keyed to the current position for the same reason as the
                // spinner's.
                radioGroup.setOnCheckedChangeListener(this@ServiceOrderDetailScreen.RadioButtonCheckedListenerCustomFields(position))
                val `val` = fields?.value ?: ""
                var z: String = Utils.getValueString(`val`)
                val bufferCombined = CombinedCustomVariableBufferDataAccess.fetchPendingCombinedCustomVariables()
                val posField = fields?.form_template_field_id
                for (x in bufferCombined.indices) {
                    if (serviceOrder?.id.equals(bufferCombined[x].order_id, ignoreCase = true)) {
                        if (!bufferCombined[x].form_template_field_id.isNullOrEmpty() && posField == bufferCombined[x].form_template_field_id!!.toInt()
                        ) {
                            z = bufferCombined[x].value.toString()
                        }
                    }
                }
                val list: String = Utils.getValueString(fields?.list ?: "")
                val optionsList: String
                if (list.equals("", ignoreCase = true)) {
                    // A boolean field with no option list falls back to the two choices "Yes" and
                    // "No".
                    optionsList = "Yes, No"
                } else {
                    optionsList = list
                }
                val valueList: MutableList<String?> = Utils.getValueList(optionsList)
                for (values in valueList) {
                    var radioButton: RadioButtonDMSansRegular? = null
                    if (values != null) {
                        radioButton = this@ServiceOrderDetailScreen.getCustomRadioButton(values)
                    }
                    // A recycled row already holds its buttons, so new ones are only added while
                    // the group has fewer children than there are options.
                    if (radioGroup.childCount < valueList.size) {
                        if (radioButton != null) {
                            radioButton.textSize = 13.0f
                        }
                        if (radioButton != null) {
                            // Tapping a button outside read-only or previous-order mode asks to
                            // start the route when none is started. The dialog is only shown if a
                            // StartRouteInterface is set.
                            radioButton.setOnClickListener {
                                if (!Utils.isCustomerPreviousOrder()
                                    && !Utils.isReadOnlyMode()) {
                                    val cacheData = getCacheData()
                                    if (cacheData == null || !cacheData.routeStarted) {
                                        val sri = startRouteInterface
                                        if (sri != null) {
                                            Utils.showRouteDialog(
                                                this@ServiceOrderDetailScreen,
                                                resources.getString(R.string.route_not_started_title),
                                                resources.getString(R.string.want_to_start_route),
                                                false,
                                                sri
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        radioGroup.addView(radioButton)
                    }
                    radioGroup.orientation = LinearLayout.VERTICAL
                    // Options are matched to the current value after trimming, ignoring case.
                    if (values!!.trim { it <= ' ' }.equals(z.trim { it <= ' ' }, ignoreCase = true) && radioButton != null) {
                        radioButton.isChecked = true
                    }
                }
            }
            if (textField != null) {
                val cacheData = getCacheData()
                // Text is editable only once the route is started.
                if (cacheData != null && cacheData.routeStarted) {
                    textField.isEnabled = true
                } else {
                    textField.isEnabled = false
                }
                // This check must come after the route check, because read-only and previous-order
                // modes override it.
                if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) {
                    textField.isEnabled = false
                }
                textField.addTextChangedListener(CustomVariableTextWatcher(this@ServiceOrderDetailScreen, position))
            }
            // The edit button and the field frame open the same editor. Without a return code
            // container the click listener is cleared.
            if (editButton != null) {
                editButton.isEnabled = true
                editButton.setOnClickListener(
                    if ((returnCodeContainer != null))
                        EditButtonClickListener(
                            position,
                            this@ServiceOrderDetailScreen,
                            returnCodeContainer
                        )
                    else
                        null
                )
            }
            if (textFieldFrame != null) {
                textFieldFrame.isEnabled = true
                textFieldFrame.setOnClickListener(
                    if ((returnCodeContainer != null))
                        EditButtonClickListener(
                            position,
                            this@ServiceOrderDetailScreen,
                            returnCodeContainer
                        ) else
                        null
                )
            }
            return convertView!!
        }

        /**
         * getItemViewType must return a value from 0 to 5; the framework only hands back a
         * recycled view of the same type.
         */
        override fun getViewTypeCount(): Int {
            return 6
        }
    }

    private inner class EditButtonClickListener(
        var position: Int,
        var context: Context,
        var errorReturnCodeLayout: LinearLayout
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // Previous orders and read-only mode never allow editing or prompting to start the
            // route.
            if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) {
                return
            }

            val cacheData: CacheData? = getCacheData()

            // Check if route is started.
            if (cacheData?.routeStarted == true) {
                // Route is started, so go ahead.
                if (getServiceOrder()?.getCombinedCustomFieldArrayList()?.get(position)?.field_type.equals("StringField", ignoreCase = true)) {
                    showEditTextFieldDialog(position, context)
                } else if (getServiceOrder()?.getCombinedCustomFieldArrayList()?.get(position)?.field_type.equals("DropDownField", ignoreCase = true)) {
                    showDropDownEditDialog(position, context, errorReturnCodeLayout)
                } else if (getServiceOrder()?.getCombinedCustomFieldArrayList()?.get(position)?.field_type.equals("RadioButtonField", ignoreCase = true)) {
                    // Radio button fields reuse the drop-down dialog. Field types other than these
                    // three do nothing.
                    showDropDownEditDialog(position, context, errorReturnCodeLayout)
                }

            } else {

                // A local copy allows the smart cast. When no interface is set, the click does
                // nothing.
                val routeInterface = startRouteInterface
                if (routeInterface != null) {
                    Utils.showRouteDialog(
                        this@ServiceOrderDetailScreen,
                        resources.getString(R.string.route_not_started_title),
                        resources.getString(R.string.want_to_start_route),
                        false,
                        routeInterface
                    )
                }

            }
        }
    }

    /**
     * Places a call to the given contact for the current order off the main thread and shows any
     * "note" from the reply.
     */
    inner class DriverCallCustomer(
        private val context: Context,
        var driver_contact: String
    ) : AsyncTask<Void, Void, String>() {

        private val remoteAPI = RemoteAPI(this@ServiceOrderDetailScreen)

        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog.start(getString(R.string.placecall_dialog_loading))
        }

        override fun doInBackground(vararg params: Void): String? {

            return remoteAPI.customerCall(
                getServiceOrder()?.number,
                driver_contact
            )
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // The dialog is stopped before the result is checked, so it closes whatever the
            // response is.
            customProgressDialog.stop()

            val code: Int = getResponseCode(result)
            // Only these two codes are parsed for a "note" to show. Every other code is dropped
            // without any message.
            if (code == RemoteAPI.SUCCESS || code == RemoteAPI.INVALID_SESSION) {
                try {
                    // Parsing JSON into JSONObject.
                    val obj = JSONObject(result)
                    if (obj.has("note")) {
                        val message = obj.getString("note")
                        Utils.showErrorMessage(this@ServiceOrderDetailScreen, "", message)
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * The list shows items with one highlighted row at selectedItem. Clicking a row selects it and
     * reports the position through onSelect.
     */
    private inner class DropDownAdapter(
        context: Context?,
        textViewResourceId: Int,
        var items: List<String>,
        var selectedItem: Int,
        var onSelect: (index: Int) -> Unit
    ) : ArrayAdapter<String>(context!!, textViewResourceId, items),
        View.OnClickListener {

        /**
         * The count is read from items, so after refresh the list shows the new size.
         */
        fun refresh(items: List<String>) {
            this.items = items
            this.notifyDataSetChanged()
        }

        /**
         * The count follows the replaceable items list rather than the list passed to the
         * constructor.
         */
        override fun getCount(): Int {
            return items.size
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View {
            var convertView = convertView
            var view: TextView? = null
            if (convertView == null) {
                val inflater = this@ServiceOrderDetailScreen
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                // With a null parent, the row's root layout params are not applied.
                convertView = inflater.inflate(R.layout.custom_dropdown_dialog_row, null)
            }
            if (convertView != null) {
                view = convertView.findViewById(R.id.idEditText)
            }
            if (view != null) {
                // This trim drops leading and trailing characters up to and including space, which
                // covers control characters too.
                view.text = items[position].trim { it <= ' ' }
            }
            view?.visibility = View.VISIBLE

             // Padding of 10dp converted to pixels, e.g. 20 at density 2.0. toInt truncates any
             // fraction.
             val i: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                resources.displayMetrics
            ).toInt()

            if (view != null) {
                val finalView = view
                view.setOnClickListener {
                    selectedItem = position
                    if (Utils.isRightToLeft) {
                        finalView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.tick_mark,
                            0,
                            0,
                            0
                        )
                    } else {
                        finalView.setCompoundDrawablesWithIntrinsicBounds(
                            0,
                            0,
                            R.drawable.tick_mark,
                            0
                        )
                    }
                    finalView.setTextColor(Color.parseColor("#ffffff"))
                    finalView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                    finalView.setPadding(i, 0, i, 0)

                    // The list is rebuilt from the custom field at the screen's index, not from
                    // the clicked position.
                    val combinedCustomFields = getServiceOrder()
                        ?.combinedCustomFieldArrayList?.get(index)
                    if (combinedCustomFields != null) {
                        items = Utils.getValueList(Utils.getValueString(combinedCustomFields.list))
                    }

                    this.notifyDataSetChanged()
                    onSelect(selectedItem)
                }
            }

            // -1 means nothing is selected, and rows keep their inflated look.
            if (selectedItem != -1) {
                if (selectedItem != position) {
                    //unselect
                    view?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    view?.setTextColor(Color.parseColor("#1a1d22"))
                    view?.setBackgroundResource(R.drawable.custom_dropdown_white_rounded)
                    view?.setPadding(i, 0, i, 0)
                    view?.invalidate()
                    view?.refreshDrawableState()
                    this.notifyDataSetChanged()
                } else {
                    //select
                    if (Utils.isRightToLeft) {
                        view?.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.tick_mark1,
                            0, 0, 0
                        )
                    } else {
                        view?.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0,
                            R.drawable.tick_mark1,
                            0
                        )
                    }
                    view?.setTextColor(Color.parseColor("#ffffff"))
                    view?.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                    view?.setPadding(i, 0, i, 0)
                    view?.invalidate()
                    view?.refreshDrawableState()
                    this.notifyDataSetChanged()
                }
            }

            // Not null here, because a missing view was inflated above.
            return convertView!!
        }

        /**
         * Rows handle their own clicks, so the adapter-level listener is left empty.
         */
        override fun onClick(view: View) {}
    }

    /**
     * Row 0 is always "None" after a click. The click also moves the given spinner to match the
     * clicked row.
     */
    inner class DelayedDropDownAdapter(
        context: Context?,
        textViewResourceId: Int,
        var items: List<String>,
        var selectedItem: Int,
        var returncode: Spinner,
        var orderReturnCode: Boolean = false,
        var onSelect: (index: Int) -> Unit
    ) : ArrayAdapter<String>(context!!, textViewResourceId, items),
        View.OnClickListener {

        fun refresh(items: List<String>) {
            this.items = items
            this.notifyDataSetChanged()
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getView(
            position: Int,
            convertView: View?,
            parent: ViewGroup
        ): View? {
            var convertView = convertView
            var view: View? = null
            if (convertView == null) {
                val inflater = getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                convertView = inflater.inflate(R.layout.custom_dropdown_dialog_row, null)
            }
            if (convertView != null) {
                view = convertView.findViewById(R.id.idEditText)
            }
            // The row layout must hold a TextView with id idEditText, otherwise this cast throws.
            val finalView = view as TextView
            finalView.text = items[position]
            finalView.visibility = View.VISIBLE

            val i: Int = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                10f,
                resources.displayMetrics
            ).toInt()

            finalView.setOnClickListener {

                selectedItem = position

                if (Utils.isRightToLeft) {
                    finalView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.tick_mark,
                        0,
                        0,
                        0
                    )
                } else {
                    finalView.setCompoundDrawablesWithIntrinsicBounds(
                        0, 0,
                        R.drawable.tick_mark,
                        0
                    )
                }
                finalView.setTextColor(Color.parseColor("#ffffff"))
                finalView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                finalView.setPadding(i, 0, i, 0)
                val texts: Array<String?>
                if (orderReturnCode) {
                    // Prepending "None" keeps slot 0 as "None" and shifts the return codes by one,
                    // so "A||B" becomes ["None", "A", "B"]. The cast requires the application
                    // object to be a CacheData.
                    texts = "None||${(applicationContext as CacheData).orderReturnCodeValues}".split("||").toTypedArray<String?>()
                } else {

                    // A null manager or null result leaves texts as just ["None"].
                    val selected = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
                    // Slot 0 always holds "None", followed by the delay options.
                    texts = arrayOfNulls<String>(selected?.size?.plus(1) ?: 1)
                    texts[0] = "None"

                    selected?.forEachIndexed { index, mobileStopDelayOptionDb ->
                        texts[index+1] = mobileStopDelayOptionDb.name
                    }
                }

                // The spinner is moved to the clicked row. Its positions line up with texts
                // because both start with "None" at 0.
                returncode.setSelection(selectedItem)
                // The cast holds because split never yields null and every slot from arrayOfNulls
                // is filled above, as long as each option name is non-null.
                @Suppress("UNCHECKED_CAST")
                items = texts.toList() as List<String>

                this.notifyDataSetChanged()
                onSelect(selectedItem)
            }

            if (selectedItem != -1) {
                if (selectedItem != position) {
                    //unselect
                    finalView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                    finalView.setTextColor(Color.parseColor("#1a1d22"))
                    finalView.setBackgroundResource(R.drawable.custom_dropdown_white_rounded)
                    finalView.setPadding(i, 0, i, 0)
                    finalView.invalidate()
                    finalView.refreshDrawableState()
                    this.notifyDataSetChanged()
                } else {
                    //select
                    if (Utils.isRightToLeft) {
                        finalView.setCompoundDrawablesWithIntrinsicBounds(
                            R.drawable.tick_mark1,
                            0, 0, 0
                        )
                    } else {
                        finalView.setCompoundDrawablesWithIntrinsicBounds(
                            0, 0,
                            R.drawable.tick_mark1,
                            0
                        )
                    }
                    finalView.setTextColor(Color.parseColor("#ffffff"))
                    finalView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                    finalView.setPadding(i, 0, i, 0)
                    finalView.invalidate()
                    finalView.refreshDrawableState()
                    this.notifyDataSetChanged()
                }
            }

            return convertView
        }

        override fun onClick(view: View) {}
    }

    private inner class FetchNextServiceOrderTask(
        var context: Context,
        var order: ServiceOrder
    ) :
        AsyncTask<String?, Void?, Int?>() {
        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        protected override fun doInBackground(vararg arg0: String?): Int? {
            var responsecode = 0
            if (serviceOrderManager != null) {
                responsecode = serviceOrderManager!!.refreshServiceOrder(order.id)
            }
            // Read after the refresh so the screen uses the updated copy. If the order is not
            // found, the previous item list is kept.
            serviceOrder = serviceOrderManager?.getServiceOrder(order.id)
            if (serviceOrder != null) {
                serviceOrderItemsList = serviceOrder?.itemsWithoutDriverCode ?: ArrayList()
            }
            return responsecode
        }

        override fun onPostExecute(responsecode: Int?) {
            customProgressDialog.stop()
            // Called whatever the refresh returned, including 0 when there is no manager.
            startNextOrder(order)
        }
    }

    /**
     * Get upcoming orders from REST API
     *
     */
    inner class GetUpcomingOrdersAsync(var context: Context, var serviceOrderId: String?) :
        AsyncTask<String?, Void?, String?>() {
        protected override fun doInBackground(vararg params: String?): String {
            return RemoteAPI(context).getUpcomingOrders(serviceOrderId)
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.please_wait_text))
        }

        override fun onPostExecute(result: String?) {
            try {
                // Stopped before parsing so a malformed or null response still dismisses the
                // dialog.
                customProgressDialog.stop()
                val resultObj = JSONObject(result)
                if (resultObj.has("upcoming_orders")) {
                    // Replaced rather than appended, so repeated fetches do not duplicate orders.
                    mUpcomingOrderList = ArrayList()
                    val upcomingOrdersArray = resultObj.getJSONArray("upcoming_orders")
                    if (upcomingOrdersArray != null) {
                        val length = upcomingOrdersArray.length()
                        // getLong and getString throw when a field is missing. The catch below
                        // then abandons the whole list, and the views are left as they were.
                        for (i in 0..<length) {
                            val jsonObject = upcomingOrdersArray.getJSONObject(i)
                            val order = UpcomingOrder()
                            order.id = jsonObject.getLong("id")
                            order.number = jsonObject.getString("number")
                            order.request_date = jsonObject.getString("request_date")
                            order.request_window_start_time = jsonObject.getString("request_window_start_time")
                            order.request_window_end_time = jsonObject.getString("request_window_end_time")
                            mUpcomingOrderList.add(order)
                        }

                        if (mUpcomingOrderList.size > 0) {
                            tvNoUpcomingOrdersFound?.visibility = View.GONE
                            llUpcomingOrdersDynamicLayout?.visibility = View.VISIBLE
                            showUpcomingOrders(mUpcomingOrderList)
                        } else {
                            tvNoUpcomingOrdersFound?.visibility = View.VISIBLE
                            llUpcomingOrdersDynamicLayout?.visibility = View.GONE
                        }
                    }
                } else {
                    tvNoUpcomingOrdersFound?.visibility = View.VISIBLE
                    llUpcomingOrdersDynamicLayout?.visibility = View.GONE
                }
            } catch (jsone: Exception) {
                jsone.printStackTrace()
            }
        }
    }

    private inner class LineItemAdapter(
        context: Context?,
        textViewResourceId: Int,
        var items: ArrayList<ServiceOrderItems>
    ) :
        ArrayAdapter<ServiceOrderItems>(context!!, textViewResourceId, items), View.OnClickListener {
        init {
            // The undelivered flag starts false for each new adapter; getView only ever sets it to
            // true, when a rendered row shows more quantity than was delivered.
            undelivered = false
        }

        override fun getCount(): Int {
            return this.items.size
        }

        override fun getView(position: Int, row: View?, parent: ViewGroup): View {
            var row = row
            // Inflate only when the list gives no recycled row to reuse.
            if (row == null) {
                val inflater = getSystemService(LAYOUT_INFLATER_SERVICE) as LayoutInflater
                row = inflater.inflate(R.layout.line_item_list_row_new, null)
            }

            val o = this.items.get(position)

            Log.d("DispatchTrack", "Rendering position: " + position + "Quantity: " + o.deliveredQuantity)

            val itemText = row?.findViewById<View?>(R.id.itemText) as TextView?
            itemText?.setMovementMethod(ScrollingMovementMethod())
            val qtyText = row?.findViewById<View?>(R.id.qtyText) as TextView?
            val actualText = row?.findViewById<View?>(R.id.actualText) as TextView?

            val lineItemNotesText = row?.findViewById<View?>(R.id.lineItemNotesText) as TextView?
            val itemNotesText = row?.findViewById<View?>(R.id.itemNotesText) as TextView?
            val itemReturnCodeText = row?.findViewById<View?>(R.id.itemReturnCodeText) as TextView?

            lineItemNotesText?.setMovementMethod(ScrollingMovementMethod())
            itemNotesText?.setMovementMethod(ScrollingMovementMethod())
            itemReturnCodeText?.setMovementMethod(ScrollingMovementMethod())

            // Rows are recycled, so visibility is reset on every bind; otherwise a row could stay
            // hidden because of the previous item's notes.
            itemText?.visibility = View.VISIBLE
            lineItemNotesText?.visibility = View.VISIBLE
            itemNotesText?.visibility = View.VISIBLE
            itemNotesText?.setSingleLine(false)

            var row_value = o.description

            println("*********Number of characters :" + row_value?.length)
            // Long descriptions are resized to fit the current screen size
            if (row_value != null) {
                // Lengths are measured on the bare description, before the number, pallet and
                // serial suffixes are appended below. Each size class has its own threshold.
                if (row_value.length > 36 && isLargeDevice) {
                    calculateAndSetTextView(itemText, row_value)
                }

                if (row_value.length > 53 && isXlargeDevice) {
                    calculateAndSetTextView(itemText, row_value)
                }

                if (row_value.length > 45 && isNormalDevice) {
                    calculateAndSetTextView(itemText, row_value)
                }
            }

            o.hasNotes()

            if (o.numberString().length > 0) {
                row_value = row_value + " - " + o.numberString()
            }

            if (o.showReturnCode()) {
                itemReturnCodeText?.visibility = View.VISIBLE
                itemReturnCodeText?.setTextColor(Color.RED)
                itemReturnCodeText?.text = o.returnCode
            }

            // For description "Sofa", number "N1", pallet "P7" and serial "S9" the text becomes
            // "Sofa - N1 - P7:S9". Without a pallet it becomes "Sofa - N1 - S9".
            if ((o.pallet_number?.length ?: 0) > 0) {
                row_value = row_value + " - " + o.pallet_number
                if ((o.serial_number?.length ?: 0) > 0) {
                    row_value = row_value + ":" + o.serial_number
                }
            } else if ((o.serial_number?.length ?: 0) > 0) {
                row_value = row_value + " - " + o.serial_number
            }

            itemText?.setText(row_value)
            // Concatenated to a String so setText does not take the Int as a resource id.
            qtyText?.setText("" + o.quantityToBeShown())
            actualText?.setText("" + o.deliveredQuantity)

            if (o.quantityToBeShown() > o.deliveredQuantity) {
                undelivered = true
            }

            val hasLineItemNotes = o.hasLineItemNotes()

            if (hasLineItemNotes) {
                lineItemNotesText?.text = o.lineItemNotes
                lineItemNotesText?.visibility = View.VISIBLE
                // Linkify needs a non-null view, so the layout must contain this id.
                Linkify.addLinks(lineItemNotesText!!, Linkify.WEB_URLS)
            } else {
                lineItemNotesText?.visibility = View.GONE
            }

            if (o.hasNotes()) {
                val htmlData = "<font color=#000000>Customer Note : </font>" +
                        " <font color=#0000FF>" + o.notes + "</font>"
                itemNotesText?.setSingleLine(false)
                itemNotesText?.text = Html.fromHtml(htmlData)
                // Only text outside the font tags picks up this colour; the tagged spans keep
                // their own colours.
                itemNotesText?.setTextColor(Color.BLUE)
                itemNotesText?.visibility = View.VISIBLE
                Linkify.addLinks(itemNotesText!!, Linkify.WEB_URLS)
            } else {
                itemNotesText?.visibility = View.GONE
            }

            // Never null here, because a missing row was inflated above.
            return row!!
        }

        override fun onClick(v: View) {}
    }

    private inner class OrderStatusSync(private val order: ServiceOrder?) :
        AsyncTask<String?, Void?, Int?>() {
        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        protected override fun doInBackground(vararg args: String?): Int? {
            val cacheData = getCacheData()
            val remoteAPI = if (cacheData != null) RemoteAPI(cacheData) else null
            return if (this.order != null && remoteAPI != null) remoteAPI
                .syncBufferEvent(this.order) else null
        }

        override fun onPostExecute(resultCode: Int?) {
            // A null result (no cache data, no order, or no response) counts as a failure just
            // like any non-200 code, so the event is kept in the local buffer instead of being
            // saved as synced.
            if (resultCode == null || resultCode != RemoteAPI.SUCCESS) {
                if (this.order != null) {
                    serviceOrderManager?.saveEventInBuffer(
                        this.order.id,
                        this.order.number,
                        this.order.event_type_to_server,
                        this.order.notCompletedNotes,
                        "",
                        ""
                    )

                    updateData()
                }
            } else {
                // Only a 200 response saves the order and sends the arrival notification; the
                // buffered path never triggers the notification.
                if (this.order != null && this@ServiceOrderDetailScreen.serviceOrderManager != null) {
                    serviceOrderManager?.save(this.order)
                    updateData()
                }

                if (this.order != null) {
                    val orderno = this.order.number
                    if (orderno != null) {
                        SendArrivalNotification(this@ServiceOrderDetailScreen, orderno).execute()
                    }
                }
            }

            // Stopped after both branches so the dialog is dismissed whatever the outcome.
            customProgressDialog.stop()
        }
    }

    /**
     * Inner class to fetch waypoints json string from the server
     *
     */
    inner class OrderWayPoints(private val context: Context) :
        AsyncTask<Void?, Void?, Void?>() {
        private val remoteAPI: RemoteAPI

        init {
            this.remoteAPI = RemoteAPI(this@ServiceOrderDetailScreen)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        /**
         * Runs off the main thread, so waypoints is set from the background thread.
         */
        override fun doInBackground(vararg voids: Void?): Void? {
            val wayPoints = this.remoteAPI
                .fetchServiceOrderWayPoints(serviceOrder?.number)
            try {
                // Parsing first means a response that is not a JSON object skips the code check
                // and is only logged.
                val obj = JSONObject(wayPoints)

                val code = getResponseCode(wayPoints)

                if (code == RemoteAPI.SUCCESS) {
                    try {
                        if (obj.has("waypoints")) {
                            // Waypoints are passed on as the raw JSON string.
                            waypoints = obj.getString("waypoints")
                        }
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            customProgressDialog.stop()
        }
    }

    private inner class RadioButtonCheckedListenerCustomFields(psition: Int) : RadioGroup.OnCheckedChangeListener {

        private val position: Int

        init {
            this.position = psition
        }

        override fun onCheckedChanged(radioGroup: RadioGroup, buttonID: Int) {

            // Changes are ignored for previous orders, in read-only mode, and until the route has
            // started.
            if (Utils.isCustomerPreviousOrder()) {
                return
            }

            if (Utils.isReadOnlyMode()) {
                return
            }

            if (getCacheData()?.routeStarted == true) {

                val customField = serviceOrder?.combinedCustomFieldArrayList?.get(position)
                val selCustomFieldValue = customField?.value

                val radioButton = radioGroup.findViewById<RadioButton>(buttonID)

                if (customField != null) {
                    // Drops leading and trailing spaces and control characters, the same set
                    // String.trim in Java removes.
                    customField.value = radioButton.text.toString().trim { it <= ' ' }

                }

                val checkedValue = radioButton.text.toString().trim { it <= ' ' }
                // Case-insensitive, so a case-only change saves nothing. A null old value counts
                // as changed, since the trimmed text is never null.
                if (!selCustomFieldValue.equals(checkedValue, ignoreCase = true)) {

                    val combinedCustomVariableBuffer = CombinedCustomVariableBuffer().apply {
                        deleted = ""
                        field_name = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_name ?: ""
                        field_type = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.field_type ?: ""
                        // A missing field gives the text "null" here, because toString on a null
                        // value returns it.
                        form_template_field_id = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.form_template_field_id.toString()
                        list = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.list ?: ""
                        order_id = serviceOrder?.id
                        // Seconds, not milliseconds: 1234567890123 ms becomes 1234567890.
                        timestamp = Calendar.getInstance().timeInMillis / 1000
                        required = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.required ?: ""
                        seq = serviceOrder?.combinedCustomFieldArrayList?.get(position)?.sequence.toString()
                        value = checkedValue
                        dtdl_order_id = serviceOrder?.dtdl_order_id
                    }

                    serviceOrderManager?.saveCombinedCustomVariable(combinedCustomVariableBuffer)
                    serviceOrderManager?.save(serviceOrder)

                    updateData()
                }

            }

        }
    }

    /**
     * Saves the option picked in a custom field's spinner the same way the drop-down dialog does.
     * The prompt entry and the value already stored save nothing.
     */
    private inner class SpinnerItemSelectedListener(private val position: Int) : OnItemSelectedListener {

        override fun onItemSelected(parent: AdapterView<*>?, view: View?, pos: Int, id: Long) {
            // Same rules as the radio buttons: no changes for previous orders, in read-only mode,
            // or before the route has started.
            if (Utils.isCustomerPreviousOrder() || Utils.isReadOnlyMode()) {
                return
            }
            if (getCacheData()?.routeStarted != true) {
                return
            }
            val customField = serviceOrder?.combinedCustomFieldArrayList?.getOrNull(position) ?: return
            val selectedValue = parent?.getItemAtPosition(pos)?.toString()?.trim { it <= ' ' } ?: return
            if (selectedValue == res?.getString(R.string.customFields_dropdownprompt)
                || selectedValue.equals(customField.value?.trim { it <= ' ' }, ignoreCase = true)) {
                return
            }
            customField.value = selectedValue
            val combinedCustomVariableBuffer = CombinedCustomVariableBuffer().apply {
                deleted = ""
                field_name = customField.field_name ?: ""
                field_type = customField.field_type ?: ""
                form_template_field_id = customField.form_template_field_id.toString()
                list = customField.list ?: ""
                order_id = serviceOrder?.id
                timestamp = Calendar.getInstance().timeInMillis / 1000
                required = customField.required ?: ""
                seq = customField.sequence.toString()
                value = selectedValue
                dtdl_order_id = serviceOrder?.dtdl_order_id
            }
            serviceOrderManager?.saveCombinedCustomVariable(combinedCustomVariableBuffer)
            serviceOrderManager?.save(serviceOrder)
            updateData()
        }

        override fun onNothingSelected(parent: AdapterView<*>?) {
        }
    }

    private inner class SaveCustomFieldValues(var serviceOrder: ServiceOrder, var combinedCustomVariableBuffer: CombinedCustomVariableBuffer, var context: Context) : AsyncTask<String, Void, Int>() {

        override fun doInBackground(vararg params: String): Int {

            val result: Int

            // When offline, the buffer is only stored locally and SUCCESS is reported, so the page
            // still refreshes.
            if (Utils.isInternetAvailable(this@ServiceOrderDetailScreen)) {
                result = RemoteAPI(this@ServiceOrderDetailScreen).syncCustomVariable(combinedCustomVariableBuffer)

                serviceOrderManager?.save(serviceOrder)
            } else {
                val so = ServiceOrderManager(this@ServiceOrderDetailScreen)
                so.saveCombinedCustomVariable(combinedCustomVariableBuffer)
                so.save(serviceOrder)

                result = RemoteAPI.SUCCESS
            }

            return result
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.please_wait_text))
        }

        override fun onPostExecute(result: Int?) {

            customProgressDialog.stop()

            // The page is reloaded only on SUCCESS; other results leave it as it is.
            if (result != null && result == RemoteAPI.SUCCESS) {

                // Refresh page here again.
                updateData()
            }
        }

    }

    inner class SendArrivalNotification(private val context: Context, private val order_number: String) : AsyncTask<Void, Void, Int>() {

        private val remoteAPI: RemoteAPI = RemoteAPI(this@ServiceOrderDetailScreen)

        override fun onPreExecute() {
            super.onPreExecute()

        }

        override fun doInBackground(vararg params: Void): Int {

            // If there is no cache data, null credentials are passed.
            return remoteAPI.sendArrivalNotification(getCacheData()?.businessCode, getCacheData()?.login, getCacheData()?.sessionID, order_number)

        }

        override fun onPostExecute(result: Int?) {
            super.onPostExecute(result)

        }
    }

    private inner class SendEmailTask(var context: Context, var order_id: String?, var email: String?, dtdl_order_id: String?) : AsyncTask<String, Void, Int?>() {
        var dialog: ProgressDialog? = null
        var dtdl_order_id: String = ""

        init {
            // A null id is sent as an empty string.
            if (dtdl_order_id != null)
                this.dtdl_order_id = dtdl_order_id
        }

        override fun doInBackground(vararg params: String): Int? {

            // Yields null when there is no manager, which onPostExecute treats as a failure.
            return serviceOrderManager?.sendDeliveryReceipt(order_id, email, dtdl_order_id)

        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_sending_email))
        }

        override fun onPostExecute(result: Int?) {
            customProgressDialog.stop()

            if (result != null && result == RemoteAPI.SUCCESS) {
                Utils.showErrorMessage(context, res?.getString(R.string.dialog_sending_email_success), res?.getString(R.string.dialog_sending_email_success_message))
            } else {
                Utils.showErrorMessage(context, "", res?.getString(R.string.receipt_not_sent))
            }
        }

    }

    /**
     * Loads one page of time windows at offSet and shows them in the time window dialog.
     */
    inner class TimeWindowAsyncTask(var context: Context, var serviceOrderId: String?, var offSet: Int?) :
        AsyncTask<String, Void, String>() {

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.please_wait_text));
        }

        override fun doInBackground(vararg arg: String?): String {

            return RemoteAPI(context).getTimeWindows(serviceOrderId, offSet)
        }

        override fun onPostExecute(result: String?) {

            try {
                // The dialog is stopped before parsing so that a parse failure does not leave it
                // spinning.
                customProgressDialog.stop()
                val jb = JSONObject(result)

                if (jb.has("time_windows")) {
                    // Reset on every response, so a page without "can_display_more" does not keep
                    // the previous page's value.
                    mCanDisplayMore = false
                    if (jb.has("can_display_more")) {
                        mShowPagination = true
                        mCanDisplayMore = jb.getBoolean("can_display_more")
                    }

                    // Each response replaces the list; pages are not appended.
                    mTimeWindowList = ArrayList<TimeWindow>()
                    val array = jb.getJSONArray("time_windows")
                    if (array != null) {
                        val len = array.length()
                        for (i in 0 until len) {
                            val timeWindowJson = array.getJSONObject(i)
                            val timeWindow = TimeWindow()

                            timeWindow.rule_id = timeWindowJson.getInt("rule_id")
                            timeWindow.request_date = timeWindowJson.getString("request_date")
                            timeWindow.override_id = timeWindowJson.getString("override_id")
                            timeWindow.value = timeWindowJson.getString("value")
                            timeWindow.request_timings = timeWindowJson.getString("request_timings")
                            timeWindow.id = timeWindowJson.getString("id")
                            timeWindow.display_date = timeWindowJson.getString("display_date")
                            mTimeWindowList.add(timeWindow)
                        }
                        if(mTimeWindowList.size > 0) {
                            showTimeWindowDialog(mTimeWindowList, serviceOrderId, mCanDisplayMore)
                        }else {
                            mShowPagination = false
                            showTimeWindowDialog(mTimeWindowList, serviceOrderId, mCanDisplayMore)
                        }
                    }
                }else{
                    // With no "time_windows" key, the list and more-flag from the previous
                    // response are shown again.
                    mShowPagination = false
                    showTimeWindowDialog(mTimeWindowList, serviceOrderId, mCanDisplayMore)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private inner class UpdateServiceOrderCod(
        var context: Context,
        var cod_type: String,
        var cod_note: String
    ) : AsyncTask<String, Void, Int>() {

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg arg: String?): Int? {
            if(serviceOrderManager !=  null){
                // The payment amount comes from the screen's field, while type and note come from
                // this task's constructor.
                serviceOrderManager!!.saveCodinBuffer(serviceOrderId, cod_type, cod_note , cod_payment_amount)
            }
            // Reloads the order so the screen holds the buffered COD values; it becomes null when
            // there is no manager.
            setServiceOrder(if(serviceOrderManager !=  null)serviceOrderManager!!.getServiceOrder(serviceOrderId)  else null)
            // SUCCESS is returned whether or not anything was saved.
            return RemoteAPI.SUCCESS
        }

        override fun onPostExecute(result: Int?) {
            customProgressDialog.stop()
        }
    }

    /**
     * Records a status change for the current order, updates the drive score and moves the screen
     * on afterwards.
     */
    private inner class UpdateServiceOrderEvent : AsyncTask<String, Void, Int> {

        var context: Context
        var updateType: String

        var notes: String? = null
        var statusString: String? = null
        var delayed_reason = ""

        var orderReturnCode = ""
        var nextStop: ScheduledStop? = null
        var haveOrderReturnCode = false

        constructor(context: Context, updateType: String) {
            this.context = context
            this.updateType = updateType
        }

        /**
         * Null arguments fail here with a NullPointerException.
         */
        constructor(context: Context?, updateType: String?, orderReturnCode: String?,haveOrderReturnCode: Boolean): this(context!!, updateType!!) {
            this.orderReturnCode = orderReturnCode!!
            this.haveOrderReturnCode = haveOrderReturnCode
        }

        constructor(context: Context, updateType: String, delayed_reason: String): this(context, updateType) {
            this.delayed_reason = delayed_reason
        }

        override fun onPreExecute() {
            checkAndRestartDataService(context)
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg arg: String?): Int {

            // The next stop is looked up before this status change is buffered, and onPostExecute
            // uses it after finish or unable_to_finish.
            nextStop = if (serviceOrderManager != null) serviceOrderManager!!.getNextStop(getServiceOrder(),context) else null


            if (updateType == "going_to_job") {
                statusString = "going_to_job"
                notes = null
            }

            if (updateType == "start") {
                statusString = "start"
                notes = null

                // The on-time score is added only when the driver is before the window end.
                if(Utils.isDriverBeforeTime(getServiceOrder()?.time_window_end)){
                    Utils.increaseDriveScore(getServiceOrder(), "arrived_on_time");
                }
            }

            if (updateType == "unable_to_start") {
                statusString = "unable_to_start"
                notes = unableToCompleteNotes
                Utils.increaseDriveScore(getServiceOrder(),"order_exited");
            }


            if (updateType == "finish") {
                statusString = "finish"
                notes = null
                Utils.increaseDriveScore(getServiceOrder(),"order_exited");
            }

            if (updateType == "unable_to_finish") {
                statusString = "unable_to_finish"
                notes = unableToCompleteNotes
                Utils.increaseDriveScore(getServiceOrder(),"order_exited");
            }

            if (updateType == "restart") {
                statusString = "restart"
                notes = null
                // restart and resume take back the exit score added by unable_to_start, finish or
                // unable_to_finish.
                Utils.decreaseDriveScore(getServiceOrder(),"order_exited");
            }

            if (updateType == "resume") {
                statusString = "resume"
                notes = null
                Utils.decreaseDriveScore(getServiceOrder(),"order_exited");
            }


            if (updateType == "ready_for_pickup") {
                statusString = "ready_for_pickup"
                notes = null
            }

            checkAndRestartDataService(context)
            // These three statuses go through updateServiceOrderSibling instead of the event
            // buffer, and skip the in-background screen refresh below; onPostExecute still
            // refreshes the screen.
            if(updateType == "start" || updateType == "going_to_job" || updateType == "unable_to_start"){
                updateServiceOrderSibling(updateType, statusString,notes,orderReturnCode)
            }else {
                // statusString stays null for an unmatched updateType, so nothing is buffered, but
                // the screen is still refreshed.
                if (statusString != null) {
                    if (serviceOrderManager != null) {
                        serviceOrderManager!!.saveEventInBuffer(
                            getServiceOrder()?.id,
                            getServiceOrder()?.number,
                            statusString!!,
                            notes,
                            delayed_reason,
                            orderReturnCode
                        )
                    }
                }

                // Only ready_for_pickup is pushed at once, and only when online; other events stay
                // in the buffer.
                if(Utils.isInternetAvailable(applicationContext) && updateType == "ready_for_pickup"){
                    DataServiceManager(context).flushEventBuffer()
                }

                // doInBackground runs off the main thread, so the reload and view refresh are
                // posted to it.
                runOnUiThread {
                    setServiceOrder(serviceOrderManager?.getServiceOrder(getServiceOrder()?.id))
                    updateData()
                }
            }
            return RemoteAPI.SUCCESS
        }

        override fun onPostExecute(result: Int?) {
            customProgressDialog.stop()
            when {
                updateType == "finish" || updateType == "unable_to_finish" -> {
                    val mAppInstance: CacheData =
                        this@ServiceOrderDetailScreen.getApplication() as CacheData
                    // The stored status is read under "service_order_status_" plus the order id.
                    val state = mAppInstance.readStringPreference(
                        "service_order_status_" + getServiceOrder()?.id
                    )

                    setButtonOnStatusChange(state)

                    // With customer pickup enabled, the screen always closes instead of moving to
                    // the next order.
                    if(getCacheData()?.enableCustomerPickup == true){
                        backButtonClicked()
                    }else{
                        if(nextStop == null) {
                            backButtonClicked()
                        }else{
                            if(nextStop != null){
                                //check if stop is an order
                                if(nextStop!!.isOrder){
                                    //get order and display
                                    markNextOrder(nextStop!!.getServiceOrder(getCacheData()?.applicationContext) as ServiceOrder)
                                }else{
                                    // A next stop that is not an order closes the screen.
                                    backButtonClicked()
                                }
                            }
                        }
                    }

                    // The route status changes only when driver login and multi-route are both on
                    // and a route is selected.
                    if(getCacheData()?.enableDriverLogin.equals("true", ignoreCase = true) && Utils.isMultiRouteEnabled()) {
                        if (getCacheData()?.selectedRouteId != null) {
                            changeMultiRouteStatus()
                        }
                    }

                }
                else -> {
                    if (updateType == "unable_to_start") {
                        if(getCacheData()?.enableDriverLogin.equals("true", ignoreCase = true) && Utils.isMultiRouteEnabled()) {
                            if (getCacheData()?.selectedRouteId != null) {
                                changeMultiRouteStatus()
                            }
                        }
                    }
                    // A null cache also skips the reload, since null is not equal to false.
                    if(getCacheData()?.enableCustomerPickupV2 == false) {
                        setServiceOrder(if (serviceOrderManager != null) serviceOrderManager!!.getServiceOrder(getServiceOrder()?.id) else null)
                    }
                    updateData()
                }
            }
        }

    }

    private inner class UpdateServiceOrderTask(var context: Context, var refresh_flag: Boolean) : AsyncTask<String, Void, Int>() {


        override fun onPreExecute() {
            // A dialog is shown until data is fetched from the server
            Log.d("Service Order", "Updating the service order")
            checkAndRestartDataService(context)
            try {
                // A failure to show the dialog is only logged, so the update still runs.
                customProgressDialog.start(getString(R.string.dialog_updating))
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun doInBackground(vararg params: String): Int? {

            // Fetch new data only when a refresh was requested

            var result: Int? = RemoteAPI.SUCCESS
            // When no refresh is requested, result stays SUCCESS, so onPostExecute still reloads
            // the order from the manager and calls updateData().
            if (refresh_flag) {

                // A null serviceOrderId or serviceOrderManager gives 0 instead of a server code,
                // and onPostExecute handles 0 like any other result.
                result = serviceOrderId?.let { serviceOrderManager?.refreshServiceOrder(it) } ?: 0

                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
            }

            // Apply cached line item edits to the service order
            Utils.updateEditLineItems(serviceOrder, cacheData, serviceOrderManager)


            if (serviceOrder != null) {
                // The list is replaced only when an order is present; otherwise it keeps its
                // previous contents, and the adapter below shows those.
                this@ServiceOrderDetailScreen.serviceOrderItemsList = serviceOrder?.itemsWithoutDriverCode ?: ArrayList<ServiceOrderItems>()

            }

            return result
        }

        override fun onPostExecute(result: Int?) {
            // The dialog is stopped before any error dialog below can be shown.
            customProgressDialog.stop()
            // Update the order details on Screen

            this@ServiceOrderDetailScreen.lineItemAdapter = LineItemAdapter(this@ServiceOrderDetailScreen, R.layout.line_item_list_row_new, this@ServiceOrderDetailScreen.serviceOrderItemsList)

            // Returning false leaves the touch to the ListView itself, while the parent is told
            // not to intercept, so the list scrolls inside the outer scroll container.
            lineItemListView?.setOnTouchListener { view, event ->
                // Disallow the touch request for parent scroll on touch of child view
                view.getParent().requestDisallowInterceptTouchEvent(true)
                return@setOnTouchListener false
            }

            //Show view when line item is added to service order
            if (serviceOrderItemsList.size > 0) {
                setLineItemView(serviceOrderItemsList)
                // In touch mode, requestFocus() has no effect unless the view is focusable in
                // touch mode.
                jobName?.setFocusableInTouchMode(true)
                jobName?.requestFocus()
                lineItemListLayout?.setVisibility(View.VISIBLE)
                list_header_bar?.setVisibility(View.VISIBLE)
                lineItemTextView?.setVisibility(View.VISIBLE)
                lineItemBelowView?.setVisibility(View.VISIBLE)
                listViewAboveView?.setVisibility(View.VISIBLE)
            } else {                                            //hide views when line item is not added to service order
                lineItemListLayout?.setVisibility(View.GONE)
                list_header_bar?.setVisibility(View.GONE)
                lineItemTextView?.setVisibility(View.GONE)
                lineItemBelowView?.setVisibility(View.GONE)
                listViewAboveView?.setVisibility(View.GONE)
            }
            // 100 is handled the same as SUCCESS. The order is read again from the manager after
            // the line item views were already built from the list.
            if (result == 100 || result == RemoteAPI.SUCCESS) {
                serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                updateData()
            } else if (result == RemoteAPI.INVALID_SESSION) {
                //session failed
                Utils.showErrorMessage(context, res?.getString(R.string.session_expired), res?.getString(R.string.dialog_invalid_session), "Logout")
            } else if (result == RemoteAPI.INVALID_ORDER_NUMBER) {
                Utils.showOrderInvalidDialog(this@ServiceOrderDetailScreen, resources.getString(R.string.alert_title), resources.getString(R.string.order_not_found_message), "Ok")
                ServiceOrderScreen.customDialog?.stop()

            } else {
                Utils.showDataErrorMessage(context)

                ServiceOrderScreen.customDialog?.stop()
            }
        }
    }

    private inner class UpdateServiceOrderEventSilent(var context: Context, orderDetails: ServiceOrder?, var updateType: String)
        : AsyncTask<String, Void, Int>() {
        var statusString: String? = null
        var notes: String? = null


        override fun onPreExecute() {
            checkAndRestartDataService(context)

        }

        override fun doInBackground(vararg params: String): Int? {
            // For any other updateType, statusString and notes keep their current values (null at
            // first) and are still passed on.
            if (updateType.equals("going_to_job", ignoreCase = true)) {
                statusString = "going_to_job"
                notes = null
            } else if (updateType.equals("start", ignoreCase = true)) {
                statusString = "start"
                notes = null
            }
            updateServiceOrderSibling(updateType, statusString, notes, "")
            // SUCCESS is always returned, whatever the update did, and onPostExecute ignores it.
            return RemoteAPI.SUCCESS
        }


        override fun onPostExecute(result: Int?) {


        }
    }

    inner class getRequiredFormsFromServer(var context : Context, var ids : String) : AsyncTask<String, Void, Int>() {
        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.please_wait_text))
        }

        override fun doInBackground(vararg params: String?): Int {
            return RemoteAPI(context).fetchFormTemplates(ids)
        }

        /**
         * The code from fetchFormTemplates reaches here, but only the dialog is closed.
         */
        override fun onPostExecute(result: Int?) {
            customProgressDialog.stop()
        }
    }
}

// The screen reads and writes the order and the cache through ServiceOrderBase's properties.
private fun ServiceOrderDetailScreen.getServiceOrder(): ServiceOrder? = serviceOrder
private fun ServiceOrderDetailScreen.setServiceOrder(order: ServiceOrder?) { serviceOrder = order }
private fun ServiceOrderDetailScreen.getCacheData(): CacheData? = cacheData
