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
    private var rvPDSOrders: RecyclerView? = null
    private var rvDeepLinks: RecyclerView? = null

    private var gridviewViewCustomVariables: GridView? = null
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

    private var res: Resources? = null

    private var accountNameLayout: TableRow? = null
    private var appointmentLayoutId: LinearLayout? = null
    private var statusImgview: ImageView? = null
    private var relativeLayoutPhone: RelativeLayout? = null
    private var relativeLayoutPhone1: RelativeLayout? = null
    private var relativeLayoutPhone2: RelativeLayout? = null
    private var relativeLayoutEmail: RelativeLayout? = null
    private var relativeLayoutName3: RelativeLayout? = null
    private var additionaDetailslayout: LinearLayout? = null
    private var serviceOrderTypeTextContainer: LinearLayout? = null
    /**
     * Overrides a ServiceOrderBase property; base class code goes through this field too.
     */
    override var scheduleLayout: LinearLayout? = null
    private var requiredFormsLayout: RelativeLayout? = null
    private var requiredFormsTextLayout: LinearLayout? = null
    private var image_div_bottom_customFields: RelativeLayout? = null
    private var scanButtonLayout: LinearLayout? = null
    private var productLinkslayout: RelativeLayout? = null

    private var txt_AddressStrength: TextView? = null
    private var btScheduleReservation: Button? = null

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
     * The element type is nullable, so the list may hold null entries and every reader must check
     * each item.
     */
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems?> = ArrayList<ServiceOrderItems?>()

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
    private var customProgressDialog: CustomProgressDialog? = null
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
}
