package com.caldetia.servicemanager

import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.zxing.integration.android.IntentIntegrator
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.PalletDriverLineItemModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.caldetia.utils.getReceiverFlags
import java.util.Calendar
import android.content.res.Configuration
import android.os.Environment
import com.caldetia.servicemanager.room.entity.ServiceRouteDb
import com.caldetia.servicemanager.room.entity.VelocityRouteTable
import java.text.SimpleDateFormat
import java.util.Collections
import com.caldetia.servicemanager.model.ScheduledEvent
import com.caldetia.servicemanager.model.ServiceOrderItems
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.text.Html
import android.os.Handler
import android.widget.Toast
import com.google.zxing.integration.android.IntentResult
import android.content.DialogInterface
import android.util.Log
import android.graphics.Color
import android.widget.ListView
import android.widget.Spinner
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderChecklistReloadBufferDataAccess
import com.caldetia.servicemanager.room.entity.ServiceOrderChecklistReloadBuffer
import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.api.CommonStatusCodes
import java.util.Locale
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.app.Activity
import android.os.AsyncTask
import android.text.util.Linkify
import android.widget.CheckBox
import android.widget.TableRow
import com.caldetia.servicemanager.api.RemoteAPI
import java.util.ArrayList

/**
 * Driver Checklist Interface class
 * Use to display service orders
 * List the item to deleviery
 **/
class DriverChecklistActivity : BaseActivity() {
    /**
     * Holds the titleArray rows once setGroupOrderArray attaches an adapter; both barcode handlers
     * scroll it to the row of the last matching barcode entry.
     */
    var expandableListView: ExpandableListView? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Only setGroupOrderArray assigns a new PalletGroupAdapter here. setRefreshAdapter and the
     * scan handlers refill titleArray and hashMap in place and then only invalidate whatever
     * adapter is current.
     */
    var expandableListAdapter: BaseExpandableListAdapter? = null
    private var searchIcon : ImageButton? = null
    /**
     * Source of every load, save and buffer operation on this screen. Each use is null-guarded
     * with ?., except in the paths that use !!, such as updateOrders and UpdateCheckedItemsTask.
     */
    private var serviceOrderManager: ServiceOrderManager? = null
    /* Initialize Fields */
    private var serviceOrders: ArrayList<ServiceOrder>? = null
    /**
     * Stops for the selected day or route, in forward order: the manager queries return them
     * reverse-sorted and every loader reverses them. serviceOrders is rebuilt from the order stops
     * in this list, but only when the list is non-empty, so an empty reload leaves the previous
     * serviceOrders in place. Non-order stops only become rows when the reload-event feature is
     * on.
     */
    private var scheduledStops: ArrayList<ScheduledStop>? = null
    /**
     * A new task is created for every fetch, because an AsyncTask instance can be executed only
     * once.
     */
    private var serviceOrderFetchTask: ServiceOrderFetchTask? = null
    /**
     * Points at the image-count label of the most recently opened line-item dialog, so that
     * ImageReceiver can update the count while that dialog is still showing.
     */
    private var image_notification_text: TextView? = null
    /**
     * Starts as the activity resources and is replaced in onConfigurationChanged by resources for
     * CacheData.appLanguage. Texts read through res follow the app language, while getString and
     * resources calls elsewhere use the activity's own configuration.
     */
    private var res: Resources? = null
    /**
     * Passed as the extra argument to Utils.showErrorMessage on invalid-session errors, both in
     * the fetch task and in the upload task.
     */
    private val LOGOUT = "Logout"
    /**
     * The selected checklist day. It is mirrored into Utils.selected_route_date whenever it
     * changes, and it is the key for the signature and edit-mode lookups in enableChecking.
     */
    private var date: Calendar? = null
    private var progressDialog: AlertDialog? = null
    /**
     * Read only when state is restored in onCreate: null or empty shows Confirm and hides Edit,
     * and any other value does the reverse.
     */
    private var driverSignatureURL: String? = ""
    private var footerButtonsLayout: LinearLayout? = null
    private var nextDayButton: ImageView? = null
    private var prevDayButton: ImageView? = null
    private var noServiceOrdersText: TextView? = null
    /**
     * Index of the edited item in serviceOrder.items. The line-item dialog sets it together with
     * serviceOrderId so that ImageReceiver can find the same item after a photo broadcast. It is
     * -1 when the id is not found.
     */
    private var item_position = 0
    private var listHeaderBar: RelativeLayout? = null
    /**
     * The application object cast to CacheData; it supplies the feature flags, preferences, return
     * codes and location read throughout this screen.
     */
    private var cacheData: CacheData? = null
    /**
     * Both scanner receivers are registered in onResume and unregistered in onPause, so hardware
     * scans reach checkBarCodeInList only while the screen is in the foreground.
     */
    private var sonimBroadcastReceiver: SonimScanBroadcastReceiver? = null
    private var zebraBroadcastReceiver: ZebraScanBroadcastReceiver? = null
    /**
     * Holds the order id as text; toString turns a null id into the string "null", which
     * ImageReceiver then looks up.
     */
    private var serviceOrderId: String = ""
    private var scanButton: Button? = null
    // Barcode
    private var scanCodeEditText: EditText? = null
    /**
     * Carries an item's checkedQuantity from the counting pass of a scan to the apply pass, and is
     * reset to 0 after each SKU-mode apply.
     */
    private var lineitems_incre = 0
    /**
     * One "pallet:code" entry per listed item, in build order, where code is serial_number when
     * SKU scan is on and number otherwise. For example, pallet P7 with item number A12 gives
     * "P7:A12". Scan handlers search these entries to pick a scroll position.
     */
    private var barcodesNumberList = ArrayList<String>()
    /**
     * Flat row list for PalletGroupAdapter: one header per order or reload event, each followed by
     * one row for every pallet that the order has items on.
     */
    var titleArray = ArrayList<PalletDriverLineItemModel>()
    /**
     * Child lists keyed by order number plus "group" for headers, which are always empty, and by
     * order number plus pallet number for pallet rows. For example, order SO1 on pallet P7 uses
     * the key "SO1P7".
     */
    var hashMap = HashMap<String, List<PalletDriverLineItemModel>>()
    private var noImage_layout: LinearLayout? = null
    private var routeScoreTextView: TextView? = null
    private var scoreLayout: LinearLayout? = null
    /**
     * Scroll target kept from scan to scan. When a scan matches no entry in barcodesNumberList,
     * the previous value is scrolled to again.
     */
    private var Scannedpotion = 0
    /**
     * Registered for the "image" action in onCreate and released in onDestroy, so unlike the
     * scanner receivers it stays active while the screen is in the background.
     */
    private var imageReceiver: ImageReceiver? = null

    companion object {
        /**
         * Shared by all instances. SonimScanBroadcastReceiver ignores scans while this is false,
         * and onResume sets it back to true.
         */
        @JvmField
        var status: Boolean = true
        private val IMAGE_DIRECTORY = "/DigitalSignature"
        private val MY_SIGNATURE_REQUEST = 101
        val MY_PRINT_REQUEST = 102
    }

    /**
     * Receives the com.sonim.barcode_read broadcasts registered in onResume. The scanned text
     * arrives in the "data" extra, and a missing or empty value is ignored.
     */
    inner class SonimScanBroadcastReceiver : BroadcastReceiver() {
        var context: Context? = null
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            this.context = context
            if (status) {
                val data = intent.getStringExtra("data")
                if (data != null && data.isNotEmpty()) {
                    checkBarCodeInList(data)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driver_checklist_new)
        (findViewById<View>(R.id.settingsButton) as ImageButton) .setOnClickListener { view -> super.onClick(view!!) }
        sonimBroadcastReceiver = SonimScanBroadcastReceiver()
        zebraBroadcastReceiver = ZebraScanBroadcastReceiver()
        imageReceiver = ImageReceiver()
        res = resources
        customProgressDialog = CustomProgressDialog(this@DriverChecklistActivity)
        // Passes the same action string that ZebraScanBroadcastReceiver filters on, so scanner
        // output arrives as broadcasts with that action.
        DWUtilities.CreateDWProfile(res?.getString(R.string.activity_intent_filter_action))
        serviceOrderManager = ServiceOrderManager(this@DriverChecklistActivity)
        searchIcon = findViewById<ImageButton>(R.id.searchIcon)
        searchIcon?.visibility = View.INVISIBLE
        noServiceOrdersText = findViewById<TextView>(R.id.noServiceOrdersText)
        scanButton = findViewById<Button>(R.id.scanButtonId)
        scanCodeEditText = findViewById<EditText>(R.id.scanCodeEditText)
        // Focus starts in the scan field, so text typed or entered by a scanner and followed by
        // Enter reaches the key listener set below.
        scanCodeEditText?.requestFocus()
        expandableListView = findViewById<View>(R.id.expandableListView) as ExpandableListView
        listHeaderBar = findViewById<RelativeLayout>(R.id.list_header_bar)
        footerButtonsLayout = findViewById<LinearLayout>(R.id.footerButtons)
        val confirmButton = findViewById<Button>(R.id.confirm_button)
        val editButton = findViewById<Button>(R.id.edit_button)
        routeScoreTextView = findViewById<TextView>(R.id.routeScoreTextView)
        scoreLayout = findViewById<LinearLayout>(R.id.scoreLayout)
        cacheData = applicationContext as CacheData
        noImage_layout = findViewById<LinearLayout>(R.id.noImage_layout)
        // The camera scanner runs in CustomScannerActivity, and its result comes back in
        // onActivityResult under IntentIntegrator.REQUEST_CODE.
        scanButton?.setOnClickListener {
            IntentIntegrator(this@DriverChecklistActivity).setCaptureActivity(CustomScannerActivity::class.java).initiateScan()
        }
        // An OnKeyListener receives both the key-down and the key-up event. The first Enter event
        // clears the field, so the second one sees empty text and returns false, and a single
        // Enter press checks the barcode only once. Keys other than Enter are not consumed.
        scanCodeEditText?.setOnKeyListener { view, keyCode, event ->
        var brcd=scanCodeEditText?.text.toString()

            if ((keyCode == KeyEvent.KEYCODE_ENTER) && (brcd.isNotEmpty())) {
                scanCodeEditText?.setText("")
                println ("********Getting barcode :$brcd")

                // Keep focus on the field for the next scan
                scanCodeEditText?.requestFocus()

                checkBarCodeInList(brcd)

                true
            } else {
                false
            }
        }

        (findViewById<View>(R.id.refreshButton) as ImageButton).setOnClickListener {
            refreshButtonClicked()
        }
        // Confirm uploads data, so it requires a network connection; without one it shows the
        // network error and nothing is validated.
        confirmButton.setOnClickListener {
            if (Utils.isInternetAvailable(this@DriverChecklistActivity)) {
                confirmButtonClicked()
            } else {
                Utils.showErrorMessage(this@DriverChecklistActivity, res?.getString(R.string.dialog_failure_network_title), res?.getString(R.string.unable_to_connect_on_upload))
            }
        }
        editButton.setOnClickListener { editButtonClicked() }
        nextDayButton = findViewById<ImageView>(R.id.nextDayButton)
        prevDayButton = findViewById<ImageView>(R.id.prevDayButton)
        nextDayButton?.setOnClickListener { nextDayButtonClicked() }
        prevDayButton?.setOnClickListener { prevDayButtonClicked() }
        // Saved state is a HashMap whose "activity" entry names the class that saved it. The
        // parent's saved object is used only when that entry matches localClassName; otherwise it
        // is dropped.
        var data: HashMap<String?, Any?>? = null
        if (parent?.lastNonConfigurationInstance  != null) {
            data = parent.lastNonConfigurationInstance as HashMap<String?, Any?>
            if (data["activity"] != this.localClassName) {
                data = null
            }
        } else if (lastNonConfigurationInstance != null) {
            // A saved object that is not a HashMap fails the cast, leaves data null, and falls
            // through to a fresh fetch below.
            try {
                data = lastNonConfigurationInstance as HashMap<String?, Any?>
            } catch (e: Exception) {
                // May or may not be relevant. There is the possibility that the
                // source activity returned an object different than a HashMap.
            }
            val cache = CacheData.getInstance()
            // The tab manager is notified only on this branch, where state comes from this
            // activity's own saved instance.
            cache?.tabManager?.OnCheckListClicked()
            if (data != null) {
                // Saved data only counts when it belongs to this activity
                val savedData = if (data["activity"] != null && data["activity"] == this.localClassName) data else null
                // When the saved map belongs to this class and holds orders, the orders and the
                // signature URL are restored, and the signature decides which footer button shows.
                if (data.containsKey("serviceOrders") && savedData?.get("serviceOrders") != null) {
                    // Restore serviceOrders
                    this.serviceOrders =
                        data["serviceOrders"] as ArrayList<ServiceOrder>?
                    driverSignatureURL = data["driverSignatureURL"] as String?
                    if (driverSignatureURL.isNullOrEmpty()) {
                        showConfirmButton()
                        hideEditButton()
                    } else {
                        hideConfirmButton()
                        showEditButton()
                    }
                }
                // From here on data is non-null only for a map saved by this class; anything else
                // is treated as no saved state.
                data = savedData
            }
        }
        // Fresh start: date comes from the launching intent's "date" extra, or today. The fetch
        // task reloads orders for that day and calls updateScreen(true) when it finishes.
        if (data == null) {
            // No saved state: fetch the service orders for the date
            val bundle = intent.extras
            if (bundle != null) {
                date = bundle["date"] as Calendar?
            }
            if (date == null) {
                date = Utils.today()
            }
            // The fetch task receives parent as its context and later casts it to Activity for its
            // error dialogs.
            serviceOrderFetchTask = if (date != null) ServiceOrderFetchTask(parent, date!!) else null
            serviceOrderFetchTask?.execute("")
        } else {
            // Restored start: serviceOrders is kept as saved, and updateScreen(false) reloads
            // stops only if the saved orders are null.
            date = data["date"] as Calendar?
            serviceOrders = data["serviceOrders"] as ArrayList<ServiceOrder>?
            if (date == null) {
                date = Utils.today()
            }
            updateScreen(false)
        }
        // Publishes the chosen date for other screens through Utils; onResume and the day buttons
        // keep it in step.
        Utils.selected_route_date = date


        // On Android 13 and later, registerReceiver takes a flags argument, supplied here by
        // getReceiverFlags. Registration failures are only logged.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(imageReceiver,IntentFilter("image"), getReceiverFlags())
            } else
                this.registerReceiver(imageReceiver, IntentFilter("image"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The day arrows follow the date only when driver login is enabled, compared as the text
        // "true" ignoring case.
        if(cacheData?.enableDriverLogin.equals("true", ignoreCase = true)) {
            checkAndHandleNextAndPrevious(date)
        }
        // The camera scan button appears only when mobile barcode scanning is enabled; onResume
        // repeats this check.
        if(cacheData?.enableMobileBarcode ?: false) {
            scanButton?.visibility = View.VISIBLE
        }else{
            scanButton?.visibility = View.GONE

        }


    }

    /**
     * Shows the stored "total_route_score" preference after the score label when driver scores are
     * on, and shows 0 when the preference is empty. Otherwise the score row is hidden. A limited
     * carrier always ends with the score text INVISIBLE, because the second visibility assignment
     * wins.
     */
    fun updateTotalRouteScore(){
        if(cacheData!=null && cacheData!!.enableDriverScores == true) {
            routeScoreTextView?.visibility = View.VISIBLE
            if(CacheData.getInstance().getStringPreference("total_route_score").isNullOrEmpty()){
                routeScoreTextView?.text = res?.getString(R.string.score_lable) +" 0"
            }else {
                routeScoreTextView?.text = res?.getString(R.string.score_lable) + " " + CacheData.getInstance().getStringPreference("total_route_score")
            }
        }else{
            scoreLayout?.visibility = View.INVISIBLE
            routeScoreTextView?.visibility = View.GONE
        }

        if(cacheData!=null && cacheData!!.isLimitedCarrier){
            routeScoreTextView?.visibility = View.GONE
            routeScoreTextView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Calendar.compareTo compares instants and returns -1, 0 or 1. sameDay is tested first, so
     * another time on today still counts as today. Today shows only the next arrow, past days show
     * both, and future days show only the previous arrow. A null date changes nothing. OTP login
     * hides both arrows whatever the date is.
     */
    private fun checkAndHandleNextAndPrevious(date: Calendar?) {
        if(Utils.sameDay(date,Utils.today())){
            nextDayButton?.visibility = View.VISIBLE
            prevDayButton?.visibility = View.INVISIBLE
        }else if(((date?.compareTo(Utils.today()) ?: 1) == -1)){
            nextDayButton?.visibility = View.VISIBLE
            prevDayButton?.visibility = View.VISIBLE
            nextDayButton?.isClickable = true
            prevDayButton?.isClickable = true
        }
        else if(((date?.compareTo(Utils.today()) ?: 0) == 1)){
            nextDayButton?.visibility = View.INVISIBLE
            prevDayButton?.visibility = View.VISIBLE
        }
        if(cacheData!=null && cacheData!!.enableDriverOtpLogin) {
            prevDayButton?.visibility = View.INVISIBLE
            nextDayButton?.visibility = View.INVISIBLE
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Releases the scanner receivers that onResume registered. Unregistering a receiver that is
     * not registered throws IllegalArgumentException, for example after a read-only onResume; the
     * catch only logs it.
     */
    override fun onPause() {
        super.onPause()
        // Scanner receivers registered in onResume are released here.
        try {
            unregisterReceiver(sonimBroadcastReceiver)
            unregisterReceiver(zebraBroadcastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Asks before reopening a signed checklist. Confirming sets CacheData edit mode for date,
     * which makes enableChecking return true again, then redraws and shows Confirm instead of
     * Edit. The key listener consumes the back key, so the dialog closes through its buttons or
     * close icon.
     */
    private fun editButtonClicked() {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)
        (dialog.findViewById<View>(R.id.close_btn) as ImageButton).setOnClickListener { dialog.cancel() }
        val positiveButton = dialog.findViewById<Button>(R.id.positiveButton)
        val negativeButton = dialog.findViewById<Button>(R.id.negativeButton)
        val titleTextView = dialog.findViewById<View>(R.id.titleTextView) as TextView
        val messageTextView = dialog.findViewById<View>(R.id.messageTextView) as TextView
        titleTextView.text = res?.getString(R.string.clear_signature)
        messageTextView.text = res?.getString(R.string.checklist_exit_dialog_message)
        positiveButton.setOnClickListener {
            dialog.cancel()
            (applicationContext as CacheData).setEditMode(date)
            updateScreen(false)
            hideEditButton()
            showConfirmButton()
        }
        negativeButton.setOnClickListener { dialog.cancel() }
        dialog.setOnKeyListener { dialogInterface, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        dialog.show()
    }

    /**
     * Refreshes the footer, labels and data for date. Stops are reloaded only when onResume is
     * true or serviceOrders is null. Only onResume true also rebuilds the rows through
     * setGroupOrderArray; false keeps the existing rows and only updates visibility and labels.
     * Any exception is caught and only stops the progress dialog, for example reversing a null
     * stop list when the manager is missing.
     */
    private fun updateScreen(onResume: Boolean) {
        try {
            // A new empty list is assigned here, but only setGroupOrderArray refills it. After a
            // call with onResume false, scans therefore find no entry and scroll to the previous
            // Scannedpotion until the next full rebuild.
            barcodesNumberList = ArrayList()
            // Clears the refresh_check_driverchecklist preference on every redraw.
            cacheData?.writeBooleanPreference("refresh_check_driverchecklist", false)
            val isMultiDayEnabled: Boolean? =
                cacheData?.enableMultiDayRouting
            if (onResume || serviceOrders == null) {
                val isVelocity: Boolean =
                    CacheData.getInstance().businessType.equals("Velocity", ignoreCase = true)
                if (isMultiDayEnabled == true) {
                    if (isVelocity) {
                        // Velocity with multi-day routing: the route id is looked up from the date
                        // as MMDDYYYY text, and the stops cover the route's whole span from
                        // route.date to route.end_date, whichever day inside it is selected. A
                        // missing route leaves scheduledStops unchanged.
                        val route: ServiceRouteDb? =
                            serviceOrderManager?.getServiceRouteBasedOnRouteId(
                                cacheData?.getServiceRouteIBasedOnDate(
                                    Utils.getDateAsMMDDYYYY(
                                        date
                                    )
                                )
                            )
                        if (route != null) {
                            val startDate =
                                Utils.getEndDate(route.date)
                            val endDate =
                                Utils.getEndDate(route.end_date)
                            scheduledStops =
                                serviceOrderManager?.getMultiDayScheduledStopsReverseSorted(
                                    startDate,
                                    endDate,
                                    this
                                )
                            // The query returns stops reverse-sorted; reversing restores forward
                            // order, and every loader below does the same.
                            Collections.reverse(scheduledStops)
                        }
                    } else {
                        val route: ServiceRouteDb? =
                            serviceOrderManager?.getServiceRouteBasedOnRouteId(
                                cacheData?.getServiceRouteIBasedOnDate(
                                    Utils.getDateAsMMDDYYYY(date)
                                )
                            )
                        if (route != null) {
                            // Multi-day stops only when the selected day is the route's start day
                            if (date?.let { Utils.getDateAsYMD(it) }.equals(route.date, ignoreCase = true)) {
                                // The selected day is compared as YMD text with route.date. For
                                // example, on the first day of a three-day route the stops of all
                                // three days load here.
                                val startDate =
                                    Utils.getEndDate(route.date)
                                val endDate =
                                    Utils.getEndDate(route.end_date)
                                scheduledStops =
                                    serviceOrderManager?.getMultiDayScheduledStopsReverseSorted(
                                        startDate,
                                        endDate,
                                        this
                                    )
                                Collections.reverse(scheduledStops)
                            } else if (CacheData.getInstance().enableDriverOtpLogin) {
                                // Later days of a multi-day route load only their own stops when
                                // OTP login is on, and an empty list otherwise, so those days show
                                // no rows.
                                scheduledStops =
                                    serviceOrderManager?.getSchedulesReverseSorted(
                                        date,
                                        this
                                    )
                                Collections.reverse(scheduledStops)
                            } else {
                                scheduledStops = ArrayList()
                            }
                        } else {
                            // Without a matching route, multi-day routing falls back to the stops
                            // of the single selected day.
                            scheduledStops =
                                serviceOrderManager?.getSchedulesReverseSorted(
                                    date,
                                    this
                                )
                            Collections.reverse(scheduledStops)
                        }
                    }
                } else if (isVelocity) {
                    // Velocity without multi-day routing still loads the whole span of the route
                    // found for the date, and leaves the stops unchanged when no route is found.
                    val route: ServiceRouteDb? =
                        serviceOrderManager?.getServiceRouteBasedOnRouteId(
                            cacheData?.getServiceRouteIBasedOnDate(
                                Utils.getDateAsMMDDYYYY(date)
                            )
                        )
                    if (route != null) {
                        val startDate = Utils.getEndDate(route.date)
                        val endDate = Utils.getEndDate(route.end_date)
                        scheduledStops =
                            serviceOrderManager?.getMultiDayScheduledStopsReverseSorted(
                                startDate, endDate, this
                            )
                        Collections.reverse(scheduledStops)
                    }
                } else {
                    scheduledStops =
                        serviceOrderManager?.getSchedulesReverseSorted(date, this)
                    Collections.reverse(scheduledStops)
                }
            }
            val scheduledStopAdapter: ChecklistMergedAdapter =
                ChecklistMergedAdapter()
            // With stops present the list and footer show and the empty-state layout hides; with
            // none, the empty-state layout shows and the footer hides.
            if (scheduledStops != null && scheduledStops!!.size > 0) {
                noServiceOrdersText?.visibility = View.GONE
                // The rows are rebuilt only for onResume true, in both branches; with no stops,
                // setGroupOrderArray clears the rows and invalidates the adapter.
                if (onResume) {
                    setGroupOrderArray()
                }
                footerButtonsLayout?.visibility = View.VISIBLE
                listHeaderBar?.visibility = View.GONE
                noServiceOrdersText?.visibility = View.GONE
                noImage_layout?.visibility = View.GONE
                // The second refresh button lives in the list area and starts the same fetch as
                // the header refresh button.
                val refreshBtn: ImageButton =
                    findViewById(R.id.refreshButton2) as ImageButton
                refreshBtn.setOnClickListener {
                    refreshButtonClicked()
                }
            } else {
                if (onResume) {
                    setGroupOrderArray()
                }
                noServiceOrdersText?.visibility = View.GONE
                noImage_layout?.visibility = View.VISIBLE
                listHeaderBar?.visibility = View.GONE
                footerButtonsLayout?.visibility = View.GONE
            }
            // While the date is editable Confirm shows; once the date is signed and not in edit
            // mode, Edit shows instead.
            if (enableChecking()) {
                showConfirmButton()
                hideEditButton()
            } else {
                hideConfirmButton()
                showEditButton()
            }
            val dateTextField = findViewById<View>(R.id.dateText) as TextView
            // Today's date uses the checklist label and other days use the orders-for label, both
            // followed by Utils.getCustomDateFormat of date.
            if (Utils.sameDay(date, Utils.today())) {
                dateTextField.text = res?.getString(R.string.checklist_date_text) + " " + Utils.getCustomDateFormat(date)
            } else {
                dateTextField.text = res?.getString(R.string.checklist_orders_for_label) + " " + Utils.getCustomDateFormat(date)
            }
            // Velocity businesses show the route instead of the date
            if (cacheData?.businessType.equals("Velocity", ignoreCase = true)) {
                // Builds a two-line text of the cached route's id and name with the indentation
                // trimmed, and clears the label when no route is cached.
                val route: VelocityRouteTable? = cacheData?.route
                if (route != null) dateTextField.text = ("""
                    Route_id: ${route.route_id}
                    Name: ${route.name}
                    """.trimIndent()) else dateTextField.text = ""
            }
            if (cacheData?.enableDriverLogin.equals("true", true)) {
                checkAndHandleNextAndPrevious(date)
            }
            // With OTP login, the label shows the login route date, which is stored as MM/dd/yyyy
            // text. The local date declared here shadows the date field. If parsing fails, the raw
            // stored text is shown after the label instead.
            if (cacheData != null && cacheData!!.enableDriverOtpLogin) {
                checkAndHandleNextAndPrevious(date)
                try {
                    val dateFormat =
                        SimpleDateFormat("MM/dd/yyyy")
                    val date = dateFormat.parse(cacheData?.driverOtpLoginRouteDate)
                    val calendar: Calendar = Calendar.getInstance()
                    calendar.time = date
                    dateTextField.text =
                        res?.getString(R.string.service_order_orders_for_label) + " " + Utils.getCustomDateFormat(
                            calendar
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                    dateTextField.text =
                        res?.getString(R.string.service_order_orders_for_label) + " " + cacheData?.driverOtpLoginRouteDate
                }
            }
            // Read-only mode keeps the footer's space but hides Confirm and Edit.
            if (Utils.isReadOnlyMode()) {
                footerButtonsLayout?.visibility = View.INVISIBLE
            }
            // getServiceOrder is cast to a non-null ServiceOrder, so an order stop without an
            // order throws into the catch below and serviceOrders stays partly filled.
            if (scheduledStops != null && scheduledStops!!.size > 0) {
                serviceOrders = ArrayList()
                for (stop: ScheduledStop? in scheduledStops!!) {
                    if (stop != null && stop.isOrder) {
                        val order: ServiceOrder =
                            stop.getServiceOrder(this) as ServiceOrder
                        serviceOrders?.add(order)
                    }
                }
            }
        } catch (ex: Exception) {
            customProgressDialog.stop()
        }
    }

    /**
     * Starts a fresh fetch for the current date; with a null date no task is created and nothing
     * happens.
     */
    fun refreshButtonClicked() {
        serviceOrderFetchTask =
            if ((date != null)) ServiceOrderFetchTask(
                parent,
                (date)!!
            ) else null
        serviceOrderFetchTask?.execute("")
    }

    /**
     * Upload path. It requires mounted external storage, reloads stops through updateOrders,
     * rebuilds serviceOrders, and records isFullyCheckedByDriver for each Scheduled order; orders
     * in other statuses do not count. Only when none is incomplete does lineItemValidation run,
     * and only if that passes does UpdateCheckedItemsTask start.
     */
    private fun confirmButtonClicked() {
        // The external storage state must be exactly MEDIA_MOUNTED; a read-only mount also shows
        // the insert-card message.
        val sdCardMount: String = Environment.getExternalStorageState()
        val equalsMountState: Boolean = sdCardMount == Environment.MEDIA_MOUNTED
        var isAllOrdersChecked: Boolean = true
        if (equalsMountState) {
            updateOrders()
            val checkList: ArrayList<Boolean> = ArrayList<Boolean>()

            if ((scheduledStops != null) && (scheduledStops!!.size) > 0) {
                serviceOrders = ArrayList()
                for (stop: ScheduledStop? in scheduledStops!!) {
                    if (stop != null && stop.isOrder) {
                        val order: ServiceOrder =
                            stop.getServiceOrder(this) as ServiceOrder
                        serviceOrders?.add(order)
                        if (order.serviceOrderStatus.equals("Scheduled", ignoreCase = true)) {
                            if (!order.serviceOrderStatus.equals("Canceled", ignoreCase = true)) {
                                checkList.add(order.isFullyCheckedByDriver())
                            } else {
                                checkList.add(true)
                            }
                        }
                    }
                }
            }
            // contains(false) on an empty list is false, so a day with no Scheduled orders counts
            // as fully checked.
            isAllOrdersChecked = !checkList.contains(false)
            if (isAllOrdersChecked) {
                if (lineItemValidation()) {
                    val task: UpdateCheckedItemsTask =
                        UpdateCheckedItemsTask(this)
                    task.execute("")
                }
            } else {
                Utils.showErrorMessage(
                    this,
                    res?.getString(R.string.line_item_not_check),
                    res?.getString(R.string.line_item_confirm)
                )
            }
        } else {
            Utils.showErrorMessage(
                this,
                res?.getString(R.string.sd_card_not_mount),
                res?.getString(R.string.insert_sd_card_message)
            )
        }
    }

    /**
     * Uses the same rule as the confirm check, but with isFullyCheckedByDriverWhileScan over the
     * current serviceOrders. It returns true when nothing is left unchecked, which stops
     * initiateScan from reopening the camera.
     */
    private fun isAllItemsScanned(): Boolean {
        val checkList: ArrayList<Boolean> = ArrayList<Boolean>()
        if ((serviceOrders != null) && (serviceOrders!!.size) > 0) {
            for (order: ServiceOrder in serviceOrders!!) {
                if (order.serviceOrderStatus.equals("Scheduled", ignoreCase = true)) {
                    if (!order.serviceOrderStatus.equals("Canceled", ignoreCase = true)) {
                        checkList.add(order.isFullyCheckedByDriverWhileScan())
                    } else {
                        checkList.add(true)
                    }
                }
            }
        }
        return !checkList.contains(false)
    }

    /**
     * Checkbox handler for pallet rows; it does nothing once the date is locked by enableChecking.
     * A non-null lineItem toggles only that item, while a null one toggles every item of the order
     * on pallet_number. Checking sets checkedQuantity to quantity and unchecking sets it to 0;
     * each item is buffered, and the order is saved once at the end. A pallet with no items in
     * this order changes nothing.
     */
    fun setPalletGroupCheckBoxOnClick(
        pallet_number: String,
        isChecked: Boolean,
        serviceOrder: ServiceOrder,
        lineItem: ServiceOrderItems?
    ) {
        if(enableChecking()) {
            val palletNumberList: MutableList<ServiceOrderItems> =
                serviceOrder.getLineItemsByPalletNumber(pallet_number)
            if (serviceOrder.getItemsWithPositiveQuantity() != null) {
                if (palletNumberList.size > 0) {
                    if (lineItem != null) {
                        if (isChecked) {
                            lineItem.driverChecked = true
                            lineItem.checkedQuantity = lineItem.quantity
                            saveLineItemBuffer(lineItem)
                        } else {
                            lineItem.driverChecked = false
                            lineItem.checkedQuantity = 0
                            saveLineItemBuffer(lineItem)
                        }
                    } else {
                        if (isChecked) {
                            for (item in palletNumberList) {
                                item.driverChecked = true
                                item.driverChecked = true
                                item.checkedQuantity = item.quantity
                                saveLineItemBuffer(item)
                            }
                        } else {
                            for (item in palletNumberList) {
                                item.driverChecked = false
                                item.checkedQuantity = 0
                                saveLineItemBuffer(item)
                            }
                        }
                    }
                    if (serviceOrderManager != null) {
                        serviceOrderManager!!.save(serviceOrder)
                    }
                }
            }
        }
    }

    /**
     * Collects the distinct non-null pallet numbers of positive-quantity items across all order
     * stops and sorts them as text in descending order. For example, "10", "9" and "2" come out as
     * "9", "2", "10", not in numeric order. It requires scheduledStops to be non-null and throws
     * on an order stop whose order is null.
     */
    private fun getPalletArray(): List<String> {
        val palletList = ArrayList<String>()
        //Get distinct pallet numbers from all order stops
        for (stop in scheduledStops!!){
            if (stop != null && stop.isOrder) {
                val serviceOrder = stop.getServiceOrder(this)

                val itemsWithPositiveQuantity = serviceOrder!!.getItemsWithPositiveQuantity()
                if (itemsWithPositiveQuantity != null) {
                    for (i in itemsWithPositiveQuantity.indices ) {
                        val valueItem = itemsWithPositiveQuantity[i]
                        if (valueItem != null) {
                            if (valueItem.pallet_number != null) {
                                if (!palletList.contains(valueItem.pallet_number)) {
                                    palletList.add(valueItem.pallet_number!!)
                                }
                            }
                        }
                    }
                }
            }
        }
        return palletList.sortedDescending()
    }

    /**
     * Rebuilds the whole row model and installs a new adapter. The first pass picks group keys:
     * each distinct order number that has positive-quantity items, plus reload-event ids when that
     * feature is on, with the matching stop kept at the same index in scheduledStopsNew. The
     * second pass adds one header per key and, for each matching order stop and pallet, one pallet
     * row with its items. Errors are logged and end the progress dialog.
     */
    private fun setGroupOrderArray() {
        customProgressDialog.start(getString(R.string.dialog_updating))
        try {
            val titleOrderList = ArrayList<String>()
            val scheduledStopsNew = ArrayList<ScheduledStop>()
            // With no stop list there is nothing to build; the old rows stay and the progress
            // dialog closes.
            if(scheduledStops == null) {
                customProgressDialog.stop()
                return
            }
            for(stop in scheduledStops!!) {
                if (stop != null && stop.isOrder) {
                    // The order is stored on the stop, and the later passes read stop.order
                    // instead of loading the order again.
                    stop.order = stop.getServiceOrder(this) as ServiceOrder
                    // Orders with no positive-quantity items get no group, so they never appear as
                    // rows; a repeated order number is taken only once.
                    if(stop.order!!.getItemsWithPositiveQuantity().size>0 && !titleOrderList.contains(stop.order!!.number)){
                        titleOrderList.add(stop.order!!.number)
                        scheduledStopsNew.add(stop)
                    }
                } else {
                    // Non-order stops count only when the reload-event feature is on and their
                    // event is a reload event. The cast throws when scheduledEvent is null, which
                    // ends the rebuild in the catch.
                    if(cacheData != null && cacheData!!.enableReloadEventFeature) {
                        if ((stop?.scheduledEvent as ScheduledEvent).reload_event) {
                            val scheduledEvent = stop?.scheduledEvent as ScheduledEvent
                            if (!titleOrderList.contains(scheduledEvent.id)) {
                                val id = scheduledEvent.id
                                if (id != null) {
                                    titleOrderList.add(id)
                                    scheduledStopsNew.add(stop)
                                }
                            }
                        }
                    }
                }
            }
            // Pallet numbers are collected once from all stops and then tried against every order,
            // so an order gets rows only for the pallets its own items use.
            val palletArray = getPalletArray()
            //Clear caches first
            hashMap.clear()
            // titleArray, hashMap and barcodesNumberList are cleared and refilled in place rather
            // than replaced with new collections.
            titleArray.clear()
            barcodesNumberList.clear()
            val items = ArrayList<String>()
            for (i in 0 until titleOrderList.size) {
                val listData: MutableList<PalletDriverLineItemModel> = ArrayList<PalletDriverLineItemModel>()
                val key = titleOrderList[i]
                //For every group of orders create parent group.
                if(!hashMap.containsKey(key)){
                    // Each header is stored under the key plus "group" with an empty child list.
                    // Its position string is the titleArray size at that moment, which is the
                    // header's own row index.
                    hashMap.put(key+"group", listData)
                    titleArray.add(PalletDriverLineItemModel(key+"group", titleArray.size.toString(), true, key, scheduledStopsNew[i]))
                }
                for(stopIndex in 0 until scheduledStops!!.size) {
                    val stop = scheduledStops!![stopIndex]
                    if (stop != null && stop.isOrder && stop.order != null && stop.order!!.number.equals(key)) {
                        val itemsWithPositiveQuantity : ArrayList<ServiceOrderItems> = stop.order!!.getItemsWithPositiveQuantity()
                        for (j in 0 until palletArray.size) {
                            val listDataChild: MutableList<PalletDriverLineItemModel> = ArrayList<PalletDriverLineItemModel>()
                            // The position string is the titleArray size before the pallet row is
                            // added, which is that row's own index.
                            val number : String = titleArray.size.toString()
                            var totalCheckedQuantity = 0
                            var totalQuantity = 0
                            for (k in itemsWithPositiveQuantity.indices) {
                                // An item belongs to this row when its order_number equals the key
                                // or appears in the order's description, and its pallet number
                                // matches. For example, with key SO1 and description "SO1, SO2",
                                // items marked SO2 are grouped under SO1 as well.
                                if ((itemsWithPositiveQuantity[k].order_number != null && itemsWithPositiveQuantity[k].order_number!!.equals(key) || (itemsWithPositiveQuantity[k].order_number != null && stop.order!!.description.contains(itemsWithPositiveQuantity[k].order_number!!))) && itemsWithPositiveQuantity[k].pallet_number != null && itemsWithPositiveQuantity[k].pallet_number!!.equals(palletArray[j])) {
                                    listDataChild.add(
                                        PalletDriverLineItemModel(
                                            key+palletArray[j],
                                            number,
                                            itemsWithPositiveQuantity[k],
                                            key,
                                            stop.order!!
                                        )
                                    )
                                    // totalQuantity adds up quantityToBeShown, while
                                    // totalCheckedQuantity adds up the raw quantity; both values
                                    // go into the pallet row model.
                                    totalQuantity += itemsWithPositiveQuantity[k].quantityToBeShown()
                                    totalCheckedQuantity += itemsWithPositiveQuantity[k].quantity
                                    //Pallet and item number (serial number when SKU scan is enabled)
                                    barcodesNumberList.add((palletArray[j])+":"+(if (cacheData != null && cacheData!!.enable_sku_number_scan) itemsWithPositiveQuantity[k].serial_number else itemsWithPositiveQuantity[k].number))
                                }
                            }
                            // Pallets on which the order has no matching item get no row and no
                            // hashMap entry.
                            if (listDataChild.size > 0) {
                                hashMap.put(key+palletArray[j], listDataChild)
                                titleArray.add(PalletDriverLineItemModel(key+palletArray[j], number, null, listDataChild.size, totalQuantity, totalCheckedQuantity, key, stop.order!!))
                            }
                        }
                    }
                }
            }

            // An empty stop list empties the rows and invalidates the current adapter instead of
            // installing a new one.
            if(scheduledStops!=null && scheduledStops!!.size==0) {
                titleArray.clear()
                hashMap.clear()
                if(expandableListAdapter!=null)
                    expandableListAdapter!!.notifyDataSetInvalidated()
                customProgressDialog.stop()
                return
            }

            //Now add the Adapter in UI thread.
            expandableListView?.setGroupIndicator(null);
            // A new adapter is created over titleArray and hashMap.
            expandableListAdapter = PalletGroupAdapter(this@DriverChecklistActivity, titleArray, hashMap);
            // Dispatchers.Main posts this block to the main queue, so the
            // customProgressDialog.stop call below runs before the adapter is attached.
            CoroutineScope(Dispatchers.Main).launch {
                expandableListView?.setAdapter(expandableListAdapter)

                // This event fires when the children of the group has shown
                expandableListView?.setOnGroupExpandListener { groupPosition ->

                }

                // This event fires when the children of the group has hidden
                expandableListView?.setOnGroupCollapseListener { groupPosition ->

                }

                expandableListView?.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
                    false
                }
                expandableListAdapter?.notifyDataSetInvalidated()
            }
            customProgressDialog.stop()
        } catch (e: Exception) {
            customProgressDialog.stop()
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds titleArray, hashMap and barcodesNumberList like setGroupOrderArray, but shows no
     * progress dialog and creates no new adapter; it only invalidates the current one. Unlike
     * setGroupOrderArray, every order stop gets a header, including orders without
     * positive-quantity items, which end up as a header with no pallet rows. It requires
     * scheduledStops to be non-null.
     */
    fun setRefreshAdapter() {
        val serviceOrderOfScheduledStopWithNoCheckListItems =
            ArrayList<ScheduledStop?>()
        val orderNumbersWithCheckListItems = ArrayList<String>()
        for (stop in scheduledStops!!) {
            if (stop != null && stop.isOrder) {
                val order = stop.getServiceOrder(this@DriverChecklistActivity) as ServiceOrder
                if (!orderNumbersWithCheckListItems.contains(order.number)) {
                    orderNumbersWithCheckListItems.add(order.number)
                    serviceOrderOfScheduledStopWithNoCheckListItems.add(stop)
                }
            } else if (cacheData != null && cacheData!!.enableReloadEventFeature && (stop?.scheduledEvent as ScheduledEvent).reload_event) {
                val scheduledEvent = stop?.scheduledEvent as ScheduledEvent
                if (!orderNumbersWithCheckListItems.contains(scheduledEvent.id)) {
                    scheduledEvent.id?.let {
                        orderNumbersWithCheckListItems.add(it)
                        serviceOrderOfScheduledStopWithNoCheckListItems.add(stop)
                    }
                }
            }
        }
        val palletArray: List<String> =
            getPalletArray()
        hashMap.clear()
        titleArray.clear()
        barcodesNumberList.clear()
        var childList: MutableList<PalletDriverLineItemModel> = ArrayList()
        var counter = 0
        // counter - 1 indexes the stop that first introduced each number, because both lists grow
        // together in the first loop.
        for (number in orderNumbersWithCheckListItems) {
            counter++
            val groupList =
                ArrayList<PalletDriverLineItemModel?>()
            if (!hashMap.containsKey(number)) {
                hashMap[number + "group"] =
                    groupList as List<PalletDriverLineItemModel>
                titleArray.add(
                    PalletDriverLineItemModel(
                        "" + number + "group",
                        "" + titleArray.size,
                        true,
                        number,
                        serviceOrderOfScheduledStopWithNoCheckListItems.get(counter - 1)
                    )
                )
            }
            for (stop in scheduledStops!!) {
                if (stop != null) {
                    if (stop.isOrder
                    ) {
                        val serviceOrder =
                            stop.getServiceOrder(this@DriverChecklistActivity) as ServiceOrder
                        if (serviceOrder.number != number) {
                            continue
                        }
                        val itemList: List<ServiceOrderItems> =
                            serviceOrder.itemsWithPositiveQuantity
                        for (ix in 0 until palletArray.size) {
                            childList = ArrayList()
                            var oiCount = 0
                            var totalQtyShown = 0
                            for (oi in itemList) {
                                // The expression a && b || c && d groups as (a && b) || (c && d):
                                // the item's order_number equals number, or the order description
                                // contains it.
                                if (oi.order_number != null && oi.order_number == number || oi.order_number != null && serviceOrder.description
                                        .contains(oi.order_number!!)
                                ) {
                                    if (oi.pallet_number != null && oi.pallet_number == palletArray[ix]) {
                                        childList.add(
                                            PalletDriverLineItemModel(
                                                number + palletArray[ix],
                                                "" + titleArray.size,
                                                oi,
                                                number,
                                                serviceOrder
                                            )


                                        )
                                        totalQtyShown += oi.quantityToBeShown()
                                        // oiCount adds up raw quantities, the same total that
                                        // setGroupOrderArray names totalCheckedQuantity.
                                        oiCount = oiCount + oi.quantity
                                        val barcodeInfoString =
                                            palletArray[ix] + ":" +
                                                    if (cacheData?.enable_sku_number_scan == true) oi.serial_number else oi.number
                                        barcodesNumberList.add(barcodeInfoString)
                                    }
                                }
                            }
                            if (childList.size > 0) {
                                hashMap[number + palletArray[ix]] =
                                    childList
                                titleArray.add(
                                    PalletDriverLineItemModel(
                                        "" + number + palletArray[ix],
                                        "" + titleArray.size,
                                        null,
                                        childList.size,
                                        totalQtyShown,
                                        oiCount,
                                        number,
                                        serviceOrder
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
        expandableListAdapter?.notifyDataSetInvalidated()
    }

    private fun hideEditButton() {
        val editButton = findViewById<Button>(R.id.edit_button)
        editButton.visibility = View.GONE

    }

    private fun showEditButton() {
        val editButton = findViewById<Button>(R.id.edit_button)
        editButton.visibility = View.VISIBLE

    }

    private fun showConfirmButton() {
        val confirmButton = findViewById<Button>(R.id.confirm_button)
        confirmButton.visibility = View.VISIBLE

    }

    private fun hideConfirmButton() {
        val confirmButton = findViewById<Button>(R.id.confirm_button)
        confirmButton.visibility = View.GONE
    }

    /**
     * Fills an order row's stop number and title from jobName split on "-": part 0 is the customer
     * and part 1 is the stop suffix. For jobName "Store-12", stop_number 3 and type Delivery, the
     * title is "3.12 - Store" in bold, then the type, then the bold duration unless the carrier is
     * limited. A jobName without "-" throws at index 1, and the empty catch leaves both texts
     * unset. Null inputs return null.
     */
    private fun buildServiceOrderView(
        rowView: View?, order: ServiceOrder?
    ): View? {
        if (rowView != null && order != null) {

            val stopNumberView =
                rowView.findViewById<TextView>(R.id.serviceOrderStopNumber)
            val titleView =
                rowView.findViewById<TextView>(R.id.serviceOrderTitle)
            val startTimeView =
                rowView.findViewById<TextView>(R.id.serviceOrderStartTime)
            val orderTypeView =
                rowView.findViewById<TextView>(R.id.orderTypeText)
            try {
                val nameToGetStopNo =
                    order.jobName.split("-").toTypedArray()
                val customerName = nameToGetStopNo[0]
                val stopNo = nameToGetStopNo[1]
                stopNumberView.text = "" + order.stop_number
                if (cacheData?.isLimitedCarrier == true) {
                    // From Android N on, fromHtml needs a mode flag, and the legacy mode is used;
                    // older versions use the one-argument form.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                        titleView.text = Html
                            .fromHtml(
                                "<b>" + order.stop_number + "." + stopNo + " - " + customerName + "</b>" + "  " + order.serviceOrderType,
                                Html.FROM_HTML_MODE_LEGACY
                            )
                    } else {
                        titleView.text =
                            Html
                                .fromHtml(
                                    "<b>" + order.stop_number + "." + stopNo + " - " + customerName + "</b>" + "  " + order.serviceOrderType
                                )
                    }

                } else {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                        titleView.text = Html
                            .fromHtml(
                                "<b>" + order.stop_number + "." + stopNo + " - " + customerName + "</b>" + "  " + order.serviceOrderType + "  <b>" + order.durationString() + "</b>",
                                Html.FROM_HTML_MODE_LEGACY
                            )
                    } else {
                        titleView.text =
                            Html
                                .fromHtml(
                                    "<b>" + order.stop_number + "." + stopNo + " - " + customerName + "</b>" + "  " + order.serviceOrderType + "  <b>" + order.durationString() + "</b>"
                                )
                    }

                }
            } catch (e: Exception) {
            }

            return rowView
        } else {
            return null
        }
    }

    /**
     * Re-enables scanning each time the screen returns. It sets status, publishes date, and
     * outside read-only mode registers both scanner receivers and asks the scanner API for status
     * notifications and version info. Then updateScreen(false) refreshes labels without rebuilding
     * rows, unless serviceOrders is null, and the route score is redrawn.
     */
    override fun onResume() {
        super.onResume()
        status = true
        val isMobileBarcodeEnabled = cacheData?.enableMobileBarcode
        date?.let {
            Utils.selected_route_date = it
        }
        scanCodeEditText?.requestFocus()
        if (!Utils.isReadOnlyMode) {
            try {


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val filter = IntentFilter("com.sonim.barcode_read")

                    registerReceiver(
                        sonimBroadcastReceiver,
                        filter,
                        getReceiverFlags()
                    )
                } else {
                    registerReceiver(
                        sonimBroadcastReceiver,
                        IntentFilter("com.sonim.barcode_read")
                    )
                }

                // Registers this package for SCANNER_STATUS notifications. Those arrive as
                // NOTIFICATION_ACTION broadcasts in the filter below; ZebraScanBroadcastReceiver
                // receives them but acts only on scan broadcasts.
                var b = Bundle()
                b.putString("com.symbol.datawedge.api.APPLICATION_NAME", packageName)
                b.putString(
                    "com.symbol.datawedge.api.NOTIFICATION_TYPE",
                    "SCANNER_STATUS"
                )
                DWUtilities.sendDataWedgeIntentWithExtra(
                    "com.symbol.datawedge.api.ACTION",
                    "com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION", b
                )

                // The filter combines the scanner API's notification and result actions with the
                // app's own scan action and service action from resources.
                val filter =
                    IntentFilter()
                filter.addAction("com.symbol.datawedge.api.NOTIFICATION_ACTION")
                filter.addAction("com.symbol.datawedge.api.RESULT_ACTION")
                filter.addCategory(Intent.CATEGORY_DEFAULT)
                filter
                    .addAction(resources.getString(R.string.activity_intent_filter_action))
                filter.addAction(resources.getString(R.string.activity_action_from_service))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    registerReceiver(
                        zebraBroadcastReceiver,
                        filter,
                        getReceiverFlags()
                    )
                } else {
                    registerReceiver(zebraBroadcastReceiver, filter)
                }

                // Asks for version information. The reply comes as a RESULT_ACTION broadcast,
                // which the receiver takes in but ignores.
                DWUtilities.sendDataWedgeIntentWithExtra(
                    "com.symbol.datawedge.api.ACTION",
                    "com.symbol.datawedge.api.GET_VERSION_INFO",
                    ""
                )


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        if (isMobileBarcodeEnabled == true) {
            scanButton?.visibility = View.VISIBLE
        } else {
            scanButton?.visibility = View.GONE
        }
        updateScreen(false)
        updateTotalRouteScore()
    }

    /**
     * Releases imageReceiver and then the Sonim receiver again. onPause normally released the
     * Sonim receiver already, so that second call throws and is caught, after imageReceiver has
     * been released.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            unregisterReceiver(imageReceiver)
            unregisterReceiver(sonimBroadcastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        customProgressDialog.stop()
    }

    /**
     * Moves date one day back through Utils.getPrevDay, publishes it, and fetches that day's
     * orders; the rows change only when the fetch finishes and calls updateScreen(true).
     */
    private fun prevDayButtonClicked() {
        if (date != null) {
            this.date = Utils.getPrevDay(date!!)
        } else {
            this.date = null
        }
        Utils.selected_route_date = this.date

        this.serviceOrderFetchTask =
            if (date != null) ServiceOrderFetchTask(this.parent, date!!) else null
        serviceOrderFetchTask?.execute("")
    }

    /**
     * Same as prevDayButtonClicked, but one day forward through Utils.getNextDay.
     */
    private fun nextDayButtonClicked() {

        if (date != null) {
            this.date = Utils.getNextDay(this.date!!)
        } else {
            this.date = null
        }
        Utils.selected_route_date = this.date

        this.serviceOrderFetchTask =
            if (date != null) ServiceOrderFetchTask(
                this.parent,
                date!!
            ) else null
        serviceOrderFetchTask?.execute("")
    }

    /**
     * Editing is allowed unless a driver signature exists for date, looked up by YMD text, and
     * edit mode for that date is off. For example, signed with edit mode off gives false, signed
     * after editButtonClicked set edit mode gives true, and unsigned always gives true. Row
     * checkboxes, line-item dialogs, pallet checkboxes and the footer buttons all read this.
     */
    fun enableChecking(): Boolean {
        val hasDriverSignature =
            (applicationContext as CacheData).hasDriverSignature(Utils.getDateAsYMD(date))
        if (hasDriverSignature && !(applicationContext as CacheData).getEditMode(this.date)) {
            // if already signed, but edit mode is deactivated, don't update data
            return false
        } else {
            return true
        }

    }

    /**
     * Reloads scheduledStops right before upload, with the same branch rules as updateScreen.
     * Unlike updateScreen, it always reloads, and the Velocity multi-day case returns early when
     * no route is found. It reverses with !!, so a missing serviceOrderManager throws out of
     * confirmButtonClicked instead of being caught.
     */
    private fun updateOrders() {
        if (cacheData?.enableMultiDayRouting == true) {
            if (CacheData.getInstance().businessType.equals(
                    "Velocity",
                    ignoreCase = true
                )
            ) {

                val routeObj = if (serviceOrderManager != null) {
                    serviceOrderManager!!.getServiceRouteBasedOnRouteId(
                        cacheData?.getServiceRouteIBasedOnDate(
                            Utils
                                .getDateAsMMDDYYYY(this.date)
                        )
                    )
                } else null
                val startDate: Calendar? = if (routeObj != null) {
                    Utils.getEndDate(
                        routeObj.date
                    )
                } else {
                    return
                }
                val endDate: Calendar? =
                    Utils.getEndDate(
                        routeObj!!.end_date
                    )

                scheduledStops =
                    if (serviceOrderManager != null) serviceOrderManager!!.getMultiDayScheduledStopsReverseSorted(
                        startDate,
                        endDate,
                        this
                    ) else null
                scheduledStops!!.reverse()
            } else {
                val routeObj = if (serviceOrderManager != null) {
                    serviceOrderManager!!.getServiceRouteBasedOnRouteId(
                        cacheData?.getServiceRouteIBasedOnDate(
                            Utils
                                .getDateAsMMDDYYYY(this.date)
                        )
                    )
                } else null
                if (routeObj != null) {
                    // Only the first day of a multi-day route loads the whole span; later days
                    // load their own stops under OTP login, and nothing otherwise.
                    if (date?.let {
                            Utils.getDateAsYMD(
                                it
                            )
                        }.equals(routeObj.date, ignoreCase = true)
                    ) {
                        val startDate: Calendar? =
                            Utils.getEndDate(
                                routeObj.date
                            )
                        val endDate: Calendar? =
                            Utils.getEndDate(
                                routeObj.end_date
                            )

                        scheduledStops =
                            if (serviceOrderManager != null) serviceOrderManager!!.getMultiDayScheduledStopsReverseSorted(
                                startDate,
                                endDate,
                                this
                            ) else null
                        scheduledStops!!.reverse()

                    } else if (CacheData.getInstance().enableDriverOtpLogin) {
                        scheduledStops =
                            if (serviceOrderManager != null) serviceOrderManager!!.getSchedulesReverseSorted(
                                date,
                                this
                            ) else null
                        scheduledStops!!.reverse()
                    } else {
                        scheduledStops = ArrayList()
                    }
                } else {
                    scheduledStops =
                        if (serviceOrderManager != null) serviceOrderManager!!.getSchedulesReverseSorted(
                            date,
                            this
                        ) else null
                    scheduledStops!!.reverse()
                }
            }
        } else {

            if (CacheData.getInstance().businessType.equals(
                    "Velocity",
                    ignoreCase = true
                )
            ) {
                val routeObj = if (serviceOrderManager != null) {
                    serviceOrderManager!!.getServiceRouteBasedOnRouteId(
                        cacheData?.getServiceRouteIBasedOnDate(
                            Utils
                                .getDateAsMMDDYYYY(this.date)
                        )
                    )
                } else null
                if (routeObj != null) {
                    val startDate: Calendar? =
                        Utils.getEndDate(
                            routeObj.date
                        )
                    val endDate: Calendar? =
                        Utils.getEndDate(
                            routeObj.end_date
                        )

                    scheduledStops =
                        if (serviceOrderManager != null) serviceOrderManager!!.getMultiDayScheduledStopsReverseSorted(
                            startDate,
                            endDate,
                            this
                        ) else null
                    scheduledStops!!.reverse()
                }
            } else {
                scheduledStops =
                    if (serviceOrderManager != null) serviceOrderManager!!.getSchedulesReverseSorted(
                        date,
                        this
                    ) else null
                scheduledStops!!.reverse()
            }
        }

    }

    /**
     * Two results are handled: camera scans under IntentIntegrator.REQUEST_CODE, and result code
     * 100 with a "barcode" extra. A cancelled camera scan has null contents and is ignored. A read
     * scan is matched by scannedcheckBarCodeInList, and then updateScreen(true) rebuilds the rows.
     * Other results, including photo and signature returns, only reach the base class.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val result: IntentResult?
        if (requestCode == IntentIntegrator.REQUEST_CODE) {
            result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
            if (result == null) {
                return
            } else {
                val barcode = result.contents
                if (barcode != null) {
                    scannedcheckBarCodeInList(barcode)
                    updateScreen(true)
                }
            }
        }

        if (resultCode == 100) {
            if (data != null && data.hasExtra("barcode")) {
                //code found
                checkBarCodeInList(data.getStringExtra("barcode"))
            }
        }

    }

    /**
     * Reopens the camera scanner only while serviceOrders is loaded and some Scheduled order is
     * not yet fully scanned, so the camera flow continues scan after scan until everything is
     * checked.
     */
    fun initiateScan() {

        if (serviceOrders != null) {
            if (!isAllItemsScanned()) {
                val integrator = IntentIntegrator(this)
                integrator.setCaptureActivity(CustomScannerActivity::class.java).initiateScan()
            }
        }
    }

    /**
     * Applies one camera scan. A barcode equal to a pallet_number marks every non-canceled item on
     * that pallet as fully checked. Otherwise the barcode is compared with serial_number when SKU
     * scan is on, or with the item number. In item mode, checked ends up as the match count, so
     * only a single match is applied and more than one opens the multiple-found dialog; in pallet
     * mode 1 means apply. Found scans beep, scroll and reopen the camera.
     */
    private fun scannedcheckBarCodeInList(barcode: String) {

        if (serviceOrders != null) {
            if (serviceOrders?.size!! > 0) {
                noServiceOrdersText?.visibility = View.GONE

                var checked = 0
                var itemFound = false
                var barcodeAlreadyScanned = false
                var areAllQuantitiesChecked = false
                // First pass: counts the non-canceled items on the scanned pallet that are
                // driverChecked and at full quantity.
                for (serviceOrder in serviceOrders!!) {
                    if (serviceOrder.items != null && serviceOrder.itemsWithPositiveQuantity.size > 0) {
                        if (!serviceOrder.serviceOrderStatus.equals("Canceled", ignoreCase = true)) {

                            if (serviceOrder.itemsWithPositiveQuantity.size > 0) {

                                for (i in 0 until serviceOrder.itemsWithPositiveQuantity.size) {
                                    if (!serviceOrder.itemsWithPositiveQuantity[i].order_status.equals("Canceled",true)) {
                                        if (serviceOrder.itemsWithPositiveQuantity[i].pallet_number.equals(barcode,true)) {
                                            if (serviceOrder.itemsWithPositiveQuantity[i].driverChecked && serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity == serviceOrder.itemsWithPositiveQuantity[i].quantity) {
                                                checked++
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }


                // If the fully checked count equals the Utils match count, the pallet is a repeat;
                // otherwise checked becomes 1 to flag the apply pass. For example, 4 matching
                // items with 3 full gives checked 1, and all 4 are set to full below.
                val palletMatchedCount = Utils.getPalletMatchedCountFromOrders(serviceOrders, barcode)

                if (palletMatchedCount != 0){
                    if (checked == palletMatchedCount) {
                        barcodeAlreadyScanned = true
                    } else {
                        barcodeAlreadyScanned = false
                        checked = 1
                    }
                }else if (palletMatchedCount == 0){
                    // Item mode: checked becomes the number of matches. lineitems_incre takes the
                    // checkedQuantity of the last SKU match, and areAllQuantitiesChecked turns
                    // true if any match is already full.
                    checked = 0
                    for (serviceOrder in serviceOrders!!) {
                        if (serviceOrder.items != null && serviceOrder.itemsWithPositiveQuantity.size > 0) {
                            if (!serviceOrder.serviceOrderStatus.equals("Canceled", ignoreCase = true)) {

                                if (serviceOrder.itemsWithPositiveQuantity.size > 0) {

                                    for (i in 0 until serviceOrder.itemsWithPositiveQuantity.size) {
                                        if (!serviceOrder.itemsWithPositiveQuantity[i].order_status.equals("Canceled", ignoreCase= true)) {
                                            if (cacheData != null && cacheData!!.enable_sku_number_scan){
                                                if(serviceOrder.itemsWithPositiveQuantity[i].serial_number.equals(barcode, ignoreCase = true)) {
                                                    checked++
                                                    lineitems_incre = serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity
                                                    if (serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity == serviceOrder.itemsWithPositiveQuantity[i].quantity){
                                                        areAllQuantitiesChecked = true
                                                    }
                                                }
                                            }
                                            else if (serviceOrder.itemsWithPositiveQuantity[i].number.equals(barcode, ignoreCase = true)){
                                                checked++
                                                if (serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity == serviceOrder.itemsWithPositiveQuantity[i].quantity){
                                                    areAllQuantitiesChecked = true
                                                }
                                            }

                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // A repeat is a single item match that is already full, or a pallet whose items
                // are all full; it shows a toast, plays the sound and reopens the camera without
                // changing anything.
                if ((areAllQuantitiesChecked && checked == 1) || barcodeAlreadyScanned) {
                    Toast.makeText(this, res?.getString(R.string.scan_item_already_scanned), Toast.LENGTH_LONG).show()

                    Utils.playSound(this, R.raw.bananapeelslipzip)
                    initiateScan()
                } else {
                    var itemFoundFlag = false
                    for (serviceOrder in serviceOrders!!) {
                        if (serviceOrder.items != null && serviceOrder.itemsWithPositiveQuantity.size > 0) {
                            if (!serviceOrder.serviceOrderStatus.equals("Canceled", ignoreCase = true)) {
                                if (serviceOrder.itemsWithPositiveQuantity.size > 0) {

                                    for (i in 0 until serviceOrder.itemsWithPositiveQuantity.size) {

                                        // Pallet apply: every matching item is set to full,
                                        // buffered and saved with its order. itemFound is set even
                                        // when checked is not 1.
                                        if (palletMatchedCount != 0) {

                                            if (serviceOrder.itemsWithPositiveQuantity[i].pallet_number.equals(barcode, ignoreCase = true)) {

                                                if (checked == 1) {
                                                    serviceOrder.itemsWithPositiveQuantity[i].driverChecked = true
                                                    if (serviceOrder.itemsWithPositiveQuantity[i].quantity != serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity){
                                                        serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity = serviceOrder.itemsWithPositiveQuantity[i].quantity
                                                    }
                                                    saveLineItemBuffer(serviceOrder.itemsWithPositiveQuantity[i])
                                                    serviceOrderManager?.save(serviceOrder)
                                                    expandableListAdapter?.notifyDataSetInvalidated()
                                                    itemFoundFlag = true
                                                }
                                                itemFound = true
                                            }
                                        }else{
                                            if (cacheData != null && cacheData!!.enable_sku_number_scan){

                                                // A single SKU match with quantity 1 is set to full.
                                                // A larger quantity steps up by one from
                                                // lineitems_incre: for example, quantity 3 with 1
                                                // checked becomes 2, then 3 on the next scan, and a
                                                // fourth scan is reported as already scanned.
                                                if (serviceOrder.itemsWithPositiveQuantity[i].serial_number.equals(barcode, ignoreCase = true)){
                                                    if (checked == 1) {
                                                        if (serviceOrder.itemsWithPositiveQuantity[i].quantity == 1){
                                                    serviceOrder.itemsWithPositiveQuantity[i].driverChecked = true
                                                            serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity =  serviceOrder.itemsWithPositiveQuantity[i].quantity
                                                    saveLineItemBuffer(serviceOrder.itemsWithPositiveQuantity[i])
                                                    serviceOrderManager?.save(serviceOrder)
                                                            lineitems_incre = 0
                                                            Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                                                    expandableListAdapter?.notifyDataSetInvalidated()
                                                        }
                                                        else if (serviceOrder.itemsWithPositiveQuantity[i].quantity > 1){
                                                            serviceOrder.itemsWithPositiveQuantity[i].driverChecked = true

                                                            if (serviceOrder.itemsWithPositiveQuantity[i].quantity!= serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity){
                                                                serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity = lineitems_incre+1
                                                            }
                                                            saveLineItemBuffer(serviceOrder.itemsWithPositiveQuantity[i])
                                                            serviceOrderManager?.save(serviceOrder)
                                                            lineitems_incre = 0
                                                            Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                                                            expandableListAdapter?.notifyDataSetInvalidated()
                                                        }
                                                        else if (serviceOrder.itemsWithPositiveQuantity[i].quantity < 1){
                                                            // A quantity below 1 steps down by one from
                                                            // lineitems_incre unless it already equals
                                                            // checkedQuantity.
                                                            serviceOrder.itemsWithPositiveQuantity[i].driverChecked = true
                                                            if (serviceOrder.itemsWithPositiveQuantity[i].quantity!= serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity){
                                                                serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity = lineitems_incre-1
                                                            }
                                                            saveLineItemBuffer(serviceOrder.itemsWithPositiveQuantity[i])
                                                            serviceOrderManager?.save(serviceOrder)
                                                            lineitems_incre = 0
                                                            Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                                                            expandableListAdapter?.notifyDataSetInvalidated()
                                                        }
                                                    }
                                                    itemFound = true
                                                }
                                            }
                                           else {
                                                // Number mode sets a single matching item straight
                                                // to full quantity, whatever its current count.
                                                if (serviceOrder.itemsWithPositiveQuantity[i].number.equals(barcode, ignoreCase = true)) {
                                                    if (checked == 1) {
                                                        serviceOrder.itemsWithPositiveQuantity[i].driverChecked = true
                                                        serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity =  serviceOrder.itemsWithPositiveQuantity[i].quantity
                                                        saveLineItemBuffer(serviceOrder.itemsWithPositiveQuantity[i])
                                                        serviceOrderManager?.save(serviceOrder)
                                                        Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                                                        expandableListAdapter?.notifyDataSetInvalidated()
                                                    }
                                                    itemFound = true
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Pallet scans show a single found toast after the loop, rather than one toast
                    // per item.
                    if (palletMatchedCount != 0 && itemFoundFlag){
                        Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                    }


                    if (!itemFound) {
                        Utils.playSound(this, R.raw.bananapeelslipzip)
                        displayScanNotFoundDialog()
                    } else {
                        Utils.playSound(this, R.raw.beepsoundbible)

                        // The camera reopens only after a single-match or pallet apply; multiple
                        // matches leave the multiple-found dialog to reopen it.
                        if (checked == 1)
                            initiateScan()
                        try{
                            // The last entry whose pallet part or code part equals the barcode
                            // wins, and its index becomes the list position, scrolled to with a 50
                            // pixel offset from the top.
                            for ((index, element) in barcodesNumberList.withIndex()) {
                                if (barcode != null){
                                    val stringArray = element.split(":")
                                    if(stringArray.contains(barcode))
                                        Scannedpotion = index
                                }
                            }
                            expandableListView?.smoothScrollToPositionFromTop(Scannedpotion,50)

                        }catch (e: java.lang.Exception){
                            e.printStackTrace()
                        }


                    }

                    // More than one item match changes nothing and asks the driver through the
                    // multiple-found dialog.
                    if (checked > 1) {
                        displayScanMultipleFoundDialog()
                    }

                }
            }
        }
    }

    /**
     * A notice for an unknown barcode that cannot be cancelled. The positive button calls
     * initiateScan, which reopens the camera if scanning is unfinished, and closes the dialog 100
     * ms later. The close icon's first listener is replaced further down, so the icon only closes
     * the dialog.
     */
    fun displayScanNotFoundDialog() {
        val scanNotFoundDialog = Dialog(this, R.style.CustomDialogTheme)
        scanNotFoundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        scanNotFoundDialog.setContentView(R.layout.single_button_dialog_with_close)
        scanNotFoundDialog.setCancelable(false)
        val positiveButton: Button = scanNotFoundDialog.findViewById(R.id.positiveButton)
        val titleTextView: TextView = scanNotFoundDialog.findViewById(R.id.titleTextView)
        val messageTextView: TextView = scanNotFoundDialog.findViewById(R.id.messageTextView)
        val closeBtn: ImageButton = scanNotFoundDialog.findViewById(R.id.close_btn)

        val h = Handler()
        closeBtn.setOnClickListener {
            initiateScan()
            h.postDelayed({ scanNotFoundDialog.cancel() }, 100)
        }

        titleTextView.text = getString(R.string.item_not_found_title)
        messageTextView.text = getString(R.string.item_not_found) + " "

        positiveButton.setOnClickListener {
            initiateScan()
            h.postDelayed({
                try{
                    scanNotFoundDialog.cancel()
                }catch (e:Exception){
                    e.printStackTrace()
                }
            }, 100)
        }

        // Setting a new click listener replaces the one set above, so the close icon no longer
        // reopens the camera.
        closeBtn.setOnClickListener {
            try{
                scanNotFoundDialog.cancel()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        positiveButton.text = res?.getString(R.string.text_confirm)

        try{
            scanNotFoundDialog.show()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * Same layout and behaviour as displayScanNotFoundDialog, with the multiple-match title and
     * message; only the positive button reopens the camera.
     */
    fun displayScanMultipleFoundDialog() {
        val scanMultipleFoundDialog = Dialog(this, R.style.CustomDialogTheme)
        scanMultipleFoundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        scanMultipleFoundDialog.setContentView(R.layout.single_button_dialog_with_close)
        scanMultipleFoundDialog.setCancelable(false)
        val positiveButton: Button = scanMultipleFoundDialog.findViewById(R.id.positiveButton)
        val titleTextView: TextView = scanMultipleFoundDialog.findViewById(R.id.titleTextView)
        val messageTextView: TextView = scanMultipleFoundDialog.findViewById(R.id.messageTextView)
        val closeBtn: ImageButton = scanMultipleFoundDialog.findViewById(R.id.close_btn)

        titleTextView.text = getString(R.string.scan_item_multiple_title)
        val h = Handler()
        closeBtn.setOnClickListener {
            initiateScan()
            h.postDelayed({ scanMultipleFoundDialog.cancel() }, 100)
        }
        messageTextView.text = getString(R.string.scan_item_multiple_msg)

        positiveButton.setOnClickListener {
            initiateScan()
            h.postDelayed({
                try{
                    scanMultipleFoundDialog.cancel()
                }catch (e:Exception){
                   e.printStackTrace()
                }
            }, 100)
        }

        closeBtn.setOnClickListener {
            try{
                scanMultipleFoundDialog.cancel()
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

        positiveButton.text = res?.getString(R.string.text_confirm)

        try{
            scanMultipleFoundDialog.show()
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    var selectedDate : String? = null
    private var maximum_items_excel_download : Int = 0

    /**
     * Applies a scan from the text field, a hardware scanner broadcast, or result code 100.
     * Matching follows scannedcheckBarCodeInList: pallet number first, then serial_number in SKU
     * mode or the item number, skipping canceled orders and items. It never reopens the camera,
     * reports not-found with a toast and multiples with an error dialog, and calls
     * updateScreen(true) after item saves. The loops keep walking the list they started with,
     * because a for loop evaluates serviceOrders!! once.
     */
    private fun checkBarCodeInList(barcodeValue:String?)
    {
        if(serviceOrders != null) {
            if (serviceOrders!!.size > 0) {
                noServiceOrdersText?.visibility = View.GONE
                var barcodeFoundFlag = 0
                var multiBarcodeFoundFlag = 0
                var iterationFoundFlag = 0
                var palletExistingItemCount : Int = 0
                var isAllPalletItemsChecked = false
                var eachPalletIterationCheck = 0
                // Count the pallet items that are already fully checked
                for(order in serviceOrders!!) {
                    if(order.items != null) {
                        // Only non-canceled orders with positive-quantity items
                        if (order.getItemsWithPositiveQuantity().size > 0 && !order.serviceOrderStatus.equals(
                                "Canceled",
                                ignoreCase = true
                            )
                        ) {
                            if (order.getItemsWithPositiveQuantity().size > 0) {
                                val itemsWithPositiveQuantity = order.getItemsWithPositiveQuantity()
                                for (j in itemsWithPositiveQuantity.indices) {
                                    if (!itemsWithPositiveQuantity[j].order_status.equals(
                                            "Canceled",
                                            ignoreCase = true
                                        )
                                    ) {
                                        // The empty first branch skips items on other pallets;
                                        // only matching items that are driverChecked and at full
                                        // quantity are counted.
                                        if (!itemsWithPositiveQuantity[j].pallet_number.equals(
                                                barcodeValue,
                                                ignoreCase = true
                                            )
                                        ) {
                                        } else if (itemsWithPositiveQuantity[j].driverChecked) {
                                            if (order.getItemsWithPositiveQuantity()[j].checkedQuantity == order.getItemsWithPositiveQuantity()[j].quantity) {
                                                eachPalletIterationCheck += 1
                                            }
                                        }

                                    }
                                }

                            }
                        }
                    }
                }

                // If the Utils match count equals the fully checked count, the pallet is done. A
                // different count sets multiBarcodeFoundFlag to 1, which in pallet mode means
                // apply.
                palletExistingItemCount = Utils.getPalletMatchedCountFromOrders(serviceOrders, barcodeValue)
                if(palletExistingItemCount != 0)
                {
                    if(eachPalletIterationCheck == palletExistingItemCount)
                        isAllPalletItemsChecked = true
                    else
                        multiBarcodeFoundFlag = 1
                }
                else if(palletExistingItemCount == 0)
                {
                    // Item mode: multiBarcodeFoundFlag becomes the number of matching items, and
                    // barcodeFoundFlag becomes 1 if any of them is already full.
                    for (order in serviceOrders!!) {
                        if (order.items != null) {
                            // Only non-canceled orders with positive-quantity items
                            if (order.getItemsWithPositiveQuantity().size > 0 && !order.serviceOrderStatus.equals("Canceled", ignoreCase = true)) {
                                if (order.getItemsWithPositiveQuantity().size > 0) {
                                    val itemsWithPositiveQuantity = order.getItemsWithPositiveQuantity()
                                    for (j in itemsWithPositiveQuantity.indices) {
                                        if (!itemsWithPositiveQuantity[j].order_status.equals("Canceled", ignoreCase = true)) {
                                            val cachedata = cacheData
                                            if (cachedata != null && cachedata.enable_sku_number_scan) {

                                                if (itemsWithPositiveQuantity[j].serial_number.equals(barcodeValue, ignoreCase = true)) {
                                                    multiBarcodeFoundFlag += 1
                                                    lineitems_incre = order.getItemsWithPositiveQuantity()[j].checkedQuantity
                                                    if (order.getItemsWithPositiveQuantity()[j].checkedQuantity == order.getItemsWithPositiveQuantity()[j].quantity)
                                                        barcodeFoundFlag = 1

                                                }

                                            } else {

                                                if (itemsWithPositiveQuantity[j].number.equals(barcodeValue, ignoreCase = true)) {
                                                    multiBarcodeFoundFlag += 1
                                                    if (order.getItemsWithPositiveQuantity()[j].checkedQuantity == order.getItemsWithPositiveQuantity()[j].quantity)
                                                        barcodeFoundFlag = 1

                                                }

                                            }
                                        }
                                    }

                                }
                            }
                        }
                    }
                }

                // A repeat is exactly one match that is already full, or a pallet that is done; it
                // gets only a toast and the sound.
                if ((barcodeFoundFlag == 1 && multiBarcodeFoundFlag == 1) || isAllPalletItemsChecked) {
                    Toast.makeText(this,res?.getString(R.string.scan_item_already_scanned),Toast.LENGTH_LONG).show()
                    Utils.playSound(this, R.raw.bananapeelslipzip)
                } else {
                    for (order in serviceOrders!!) {
                        if(order.items != null) {
                            // Only non-canceled orders with positive-quantity items
                            if (order.getItemsWithPositiveQuantity().size > 0 && !order.serviceOrderStatus.equals("Canceled", ignoreCase = true)) {
                                if (order.getItemsWithPositiveQuantity().size > 0) {
                                    val itemsWithPositiveQuantity = order.getItemsWithPositiveQuantity()
                                    for (j in itemsWithPositiveQuantity.indices) {
                                        // For pallet scans, barcodeFoundFlag and
                                        // iterationFoundFlag are set for every match, while items
                                        // change only when the apply flag is 1.
                                        if (palletExistingItemCount != 0) {
                                            if (itemsWithPositiveQuantity[j].pallet_number.equals(barcodeValue, ignoreCase = true)) {
                                                if (multiBarcodeFoundFlag == 1) {
                                                    order.getItemsWithPositiveQuantity()[j].driverChecked = true
                                                    if (order.getItemsWithPositiveQuantity()[j].quantity != order.getItemsWithPositiveQuantity()[j].checkedQuantity)
                                                        order.getItemsWithPositiveQuantity()[j].checkedQuantity = order.getItemsWithPositiveQuantity()[j].quantity
                                                    saveLineItemBuffer(order.getItemsWithPositiveQuantity()[j])
                                                    serviceOrderManager?.save(order)
                                                    expandableListAdapter?.notifyDataSetInvalidated()
                                                }
                                                barcodeFoundFlag = 1
                                                iterationFoundFlag = 1
                                            }
                                        } else {
                                            val cachedata = cacheData
                                            if (cachedata != null && cachedata.enable_sku_number_scan) {
                                                if (itemsWithPositiveQuantity[j].serial_number.equals(barcodeValue, ignoreCase = true)) {
                                                    if (multiBarcodeFoundFlag == 1) {
                                                        if (order.getItemsWithPositiveQuantity()[j].quantity == 1) {
                                                            order.getItemsWithPositiveQuantity()[j].driverChecked = true
                                                            order.getItemsWithPositiveQuantity()[j].checkedQuantity = order.getItemsWithPositiveQuantity()[j].quantity
                                                            saveLineItemBuffer(order.getItemsWithPositiveQuantity()[j])
                                                            serviceOrderManager?.save(order)
                                                            lineitems_incre = 0
                                                            Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                                                            updateScreen(true)
                                                            expandableListAdapter?.notifyDataSetInvalidated()
                                                        } else if (order.getItemsWithPositiveQuantity()[j].quantity > 1) {
                                                            order.getItemsWithPositiveQuantity()[j].driverChecked = true
                                                            // Unlike the camera path, lineitems_incre is read
                                                            // from this item just before the step, so for
                                                            // example 1 of 3 becomes 2.
                                                            if (order.getItemsWithPositiveQuantity()[j].quantity != order.getItemsWithPositiveQuantity()[j].checkedQuantity) {
                                                                lineitems_incre = order.getItemsWithPositiveQuantity()[j].checkedQuantity
                                                                order.getItemsWithPositiveQuantity()[j].checkedQuantity = lineitems_incre + 1
                                                            }
                                                            saveLineItemBuffer(order.getItemsWithPositiveQuantity()[j])
                                                            serviceOrderManager?.save(order)
                                                            lineitems_incre = 0
                                                            Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                                                            updateScreen(true)
                                                            expandableListAdapter?.notifyDataSetInvalidated()
                                                        } else if (order.getItemsWithPositiveQuantity()[j].quantity < 1) {
                                                            order.getItemsWithPositiveQuantity()[j].driverChecked = true
                                                            if (order.getItemsWithPositiveQuantity()[j].quantity != order.getItemsWithPositiveQuantity()[j].checkedQuantity)
                                                                order.getItemsWithPositiveQuantity()[j].checkedQuantity = lineitems_incre - 1
                                                            saveLineItemBuffer(order.getItemsWithPositiveQuantity()[j])
                                                            serviceOrderManager?.save(order)
                                                            lineitems_incre = 0
                                                            Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                                                            expandableListAdapter?.notifyDataSetInvalidated()
                                                    }
                                                    }

                                                    iterationFoundFlag = 1

                                                }
                                            } else {
                                                if (itemsWithPositiveQuantity[j].number.equals(barcodeValue, ignoreCase = true)) {
                                                    if (multiBarcodeFoundFlag == 1) {
                                                        order.getItemsWithPositiveQuantity()[j].driverChecked = true
                                                        order.getItemsWithPositiveQuantity()[j].checkedQuantity  = order.getItemsWithPositiveQuantity()[j].quantity
                                                        saveLineItemBuffer(order.getItemsWithPositiveQuantity()[j])
                                                        serviceOrderManager?.save(order)
                                                        Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                                                        updateScreen(true)
                                                        expandableListAdapter?.notifyDataSetInvalidated()
                                                    }
                                                    iterationFoundFlag = 1

                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    //Pallet Number Show
                    if(palletExistingItemCount != 0) {
                        // After a pallet apply, one toast and one full rebuild run once, not once
                        // per item.
                        if (barcodeFoundFlag == 1) {
                            Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                            updateScreen(true)
                            expandableListAdapter?.notifyDataSetInvalidated()
                        }
                    }
                    // Nothing matched at all; the driver gets the sound and a not-found toast
                    // instead of a dialog.
                    if (iterationFoundFlag == 0) {
                        Utils.playSound(this, R.raw.bananapeelslipzip)
                        Toast.makeText(
                            this,
                            res?.getString(R.string.scan_item_found_not),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        Utils.playSound(this, R.raw.beepsoundbible)
                        try
                        {
                            // The same scroll rule as the camera path: the last matching
                            // "pallet:code" entry gives the list position.
                            for(iterSize in 0 until barcodesNumberList.size)
                            {
                                if(barcodeValue != null)
                                {
                                    if(barcodesNumberList[iterSize].split(":").contains(barcodeValue))
                                    {
                                        Scannedpotion = iterSize
                                    }
                                }

                            }

                            expandableListView?.smoothScrollToPositionFromTop(Scannedpotion,50)
                        }catch (e: Exception)
                        {
                            e.printStackTrace()
                        }


                    }

                    // Several items matched the code, so nothing was changed, and the driver is
                    // told through an error dialog.
                    if(multiBarcodeFoundFlag > 1)
                    {
                        Utils.showErrorMessage(this,res?.getString(R.string.scan_item_multiple_title),res?.getString(R.string.scan_item_multiple_msg))
                    }
                }
            }
        }
    }

    /**
     * Counts the order's images whose title equals title exactly. Callers build the title as
     * item_id followed by description, for example "42" and "Chair" give "42Chair", which is the
     * same text sent as the camera "item" extra. A null order throws NullPointerException at the
     * !!.
     */
    fun hasImage(title: String, order: ServiceOrder?):Int {
        var index = 0
        for (i in order?.images!!)
            if (i.title == title) index++
        return index
    }

    private fun exit() {
        finish()
    }

    /**
     * Confirms leaving the checklist. Only the positive button finishes the activity, and the key
     * listener consumes the back key while the dialog shows.
     */
    private fun showExitDialog() {
        Log.d("Service Order", "Showing Exit Dialog")
        val dialog  = Dialog(this,R.style.CustomDialogTheme)

        dialog .requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog .setContentView(R.layout.double_button_dialog_with_close)
        dialog .setCancelable(true)
        var  dialogText : TextView = dialog .findViewById(R.id.titleTextView)
        dialogText.text = resources.getString(R.string.exit_dialog_exittext)
        var  messageText = dialog  .findViewById(R.id.messageTextView) as TextView
        messageText.visibility = View.GONE

        val posBtn = dialog .findViewById<Button>(R.id.positiveButton)
        val negBtn = dialog .findViewById<Button>(R.id.negativeButton)
        val closeBtn = dialog .findViewById<ImageButton>(R.id.close_btn)

        posBtn.setOnClickListener {
            dialog .cancel()
            exit()
        }

        negBtn.setOnClickListener {
            dialog .cancel()
        }

        closeBtn.setOnClickListener {
            dialog.cancel()
        }

        dialog.setOnKeyListener { dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent? ->
            // Consume the back key while the dialog is shown
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
                return@setOnKeyListener true
            }
            false
        }

        try
        {
            dialog.show()
        }catch (e : Exception)
        {
            e.printStackTrace()
        }

    }

    /**
     * Back never finishes the screen directly; it always goes through showExitDialog.
     */
    override fun onBackPressed() {
        showExitDialog()
    }

    /**
     * Shows a return-code list as a dialog placed at parentLayout's y position and 25 dp wider
     * than it. The list is "None" followed by returnCodeValues split on "||", for example
     * "Damaged||Short" gives None, Damaged, Short. A row, or the select button, writes the trimmed
     * choice into textviewSpinner, selects the same position in returncode and hides the error
     * row. Without soItem there is no adapter, so the list stays empty and select only closes.
     */
    fun dial(
        textviewSpinner: TextView, returncode: Spinner,
        soItem: ServiceOrderItems?,
        errorReturnCodeLayout: LinearLayout, parentLayout: View, notesLayout: View
    ) {
        val context: Context = this
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.custom_dropdown_dialog_new)
        dialog.setCancelable(false)
        val window = dialog.window
        val wlp = window?.attributes
        val listView: ListView
        val headerText: TextView
        val selectButton: Button
        val cancelButton: Button
        if (wlp != null) {
            wlp.y = parentLayout.y.toInt()
            wlp.width = parentLayout.width + Utils.dpToPx(25)
            wlp.verticalMargin = -0.03f
        }
        dialog.window?.attributes = wlp
        selectButton = dialog.findViewById<View>(R.id.status_dialog_btn_yes) as Button
        cancelButton = dialog.findViewById<View>(R.id.status_dialog_btn_no) as Button
        headerText = dialog.findViewById<View>(R.id.status_dialog_header_text) as TextView
        listView =
            dialog.findViewById<View>(R.id.custom_dropdown_listViewId) as ListView
        headerText.setText(res?.getString(R.string.prompt_return))
        val cacheData = applicationContext as CacheData
        val list: MutableList<String>
        val s = "None||" + cacheData.returnCodeValues
        list = s.split("||").toMutableList()
        // The row whose text equals the current trimmed label starts selected; with no match, row
        // 0, "None", is used.
        val foundIndex = list.indexOf(textviewSpinner.getText().toString().trim { it <= ' ' })
        var index = foundIndex
        if (index == -1) index = 0 else index = foundIndex
        val adapter: DropDownAdapter?
        if (soItem != null) adapter = DropDownAdapter(
            context,
            R.layout.custom_dropdown_dialog_row,
            list,
            index,
            returncode,
            soItem
        ) { position: Int ->
            if (position != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                val returnCodeValue = list[position]

                textviewSpinner.setText(returnCodeValue.trim { it <= ' ' })
                textviewSpinner.setTextColor(
                    Color.parseColor(
                        "#000000"
                    )
                )
                returncode.setSelection(position)
            }

            dialog.cancel()
        } else adapter = null
        listView.setAdapter(adapter)
        selectButton.setOnClickListener(View.OnClickListener { v: View? ->

            if (adapter == null || adapter.selectedItem != -1) {
                errorReturnCodeLayout.visibility = View.GONE
                if (adapter != null) {
                    val selectedItemReturnCode = list[adapter.selectedItem]

                    textviewSpinner.setText(selectedItemReturnCode.trim { it <= ' ' })
                    textviewSpinner.setTextColor(
                        Color.parseColor(
                            "#000000"
                        )
                    )
                    returncode.setSelection(adapter.selectedItem)
                }
            }

            dialog.cancel()
        })
        //cancel button click of custom layout
        cancelButton.setOnClickListener(View.OnClickListener { dialog.cancel() })
        // The key listener consumes the back key, so only select, cancel or a row tap closes the
        // list.
        dialog.setOnKeyListener(DialogInterface.OnKeyListener { dialogInterface: DialogInterface?, keyCode: Int, keyEvent: KeyEvent? ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                return@OnKeyListener true
            }
            false
        })
        //pop dialog
        dialog.show()
    }

    /**
     * Requires a return code for every short item before upload, but only when returnCodeValues is
     * non-empty. For each Scheduled order, every non-canceled item with positive quantity whose
     * checkedQuantity differs from quantity needs a driverReturnCode that is non-empty, not the
     * prompt text and not "None". For example, quantity 5, checked 3 and code "None" shows the
     * missing-code error and returns false at that item. No stops returns true.
     */
    fun lineItemValidation(): Boolean {
        val cacheData: CacheData =
            applicationContext as CacheData

        val returnCodes = cacheData.returnCodeValues

        if (scheduledStops != null && scheduledStops!!.size > 0) {
            for (stop in scheduledStops!!) {
                if (stop != null) {
                    val isOrder = stop.isOrder
                    if (isOrder == true) {
                        val serviceOrder = stop.getServiceOrder(this) as ServiceOrder
                        val items = serviceOrder.items
                        if (items != null) {
                            val soItems = items
                            for (i in soItems.indices) {
                                val item = soItems[i]
                                if (item.quantity != item.checkedQuantity && item.quantity > 0) {
                                    if (serviceOrder.serviceOrderStatus.equals(
                                            "Scheduled",
                                            ignoreCase = true
                                        ) == true && returnCodes != null && returnCodes.length != 0
                                        && !item.order_status.equals(
                                            "Canceled",
                                            ignoreCase = true
                                        )
                                    ) {

                                        // A return code other than the prompt text or "None" counts as selected
                                        if (item.driverReturnCode?.length ?: 0 > 0 && !item.driverReturnCode.equals(
                                                res?.getString(R.string.prompt_return),
                                                ignoreCase = true
                                            ) && !item.driverReturnCode.equals(
                                                "None",
                                                true
                                            )
                                        ) {

                                        } else {
                                            Utils.showErrorMessage(
                                                this,
                                                res?.getString(R.string.missing_return_code),
                                                res?.getString(R.string.please_select_return_code)
                                            )
                                            return false
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return true
    }

    /**
     * With the reload-event feature on, copies the item's check flag, delivered and checked
     * quantities, notes and return code into a new buffer row keyed by order number and item id.
     * UpdateCheckedItemsTask deletes these rows after a successful upload. Without the feature
     * nothing is stored.
     */
    fun saveLineItemBuffer(item: ServiceOrderItems) {
        if (cacheData != null && cacheData!!.enableReloadEventFeature) {
            val checklistReloadBuffer = ServiceOrderChecklistReloadBuffer()
            checklistReloadBuffer.service_order_number = item.order_number
            checklistReloadBuffer.item_id = item.item_id
            checklistReloadBuffer.driver_checked = item.driverChecked
            checklistReloadBuffer.delivered_quantity = item.deliveredQuantity
            checklistReloadBuffer.checked_quantity = item.checkedQuantity
            checklistReloadBuffer.notes = item.driverNotes
            checklistReloadBuffer.return_code = item.driverReturnCode
            ServiceOrderChecklistReloadBufferDataAccess.insert(checklistReloadBuffer)
        }
    }

    var serviceOrder: ServiceOrder? = null
    var momentName = ""
    var returnCodeRequired = false  //to determine if reason code should be asked
    var autoResolve = false  //to determine if discrepancies can be auto resolved when driver's data is submitted
    /**
     * A minimal logger object handed to the Utils error helpers; debug writes through Log.d with
     * the activity tag.
     */
    private val logger = object {
        fun debug(message: String) {
            Log.d("DriverChecklistActivity", message)
        }
    }

    /**
     * Rebuilds res for CacheData.appLanguage after every configuration change, so texts read
     * through res stay in the app language; this throws if cacheData is null.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (newConfig != null) {
            res=getLocalizedResources(this.applicationContext, Locale(cacheData!!.appLanguage))
        }
    }

    /**
     * Copies the context's configuration, sets the locale, and returns resources from a
     * configuration context, leaving the context's own configuration unchanged.
     */
    private fun getLocalizedResources(context: Context, desiredLocale: Locale): Resources {
        val conf = Configuration(context.resources.configuration)
        conf.setLocale(desiredLocale)
        return context.createConfigurationContext(conf).resources
    }

    /**
     * Click handler for a line item's edit control. It opens the line-item dialog for item_id in
     * serviceOrder; that dialog's save step and return-code picker are the two private overloads
     * below. All three work on the object returned by getLineItemById, so stepper changes show at
     * once and cancel has to undo them.
     */
    inner class CheckedQuantityClickListener(
        private val item_id: String, serviceOrder: ServiceOrder?
    ) : View.OnClickListener {
        private val serviceOrder: ServiceOrder?
        init {
            this.serviceOrder = serviceOrder
        }
        private var serviceOrderItems: ServiceOrderItems? = null
        private var clickedView: View? = null

        /**
         * Nothing opens once the date is locked, or when the item id is unknown. The clicked view
         * is kept so that the save step can mark it.
         */
        override fun onClick(view: View) {
            if (enableChecking() == false) return
            if (serviceOrder != null) {
                val items = serviceOrder.itemsWithPositiveQuantity
                if (items != null && item_id != null) {
                    serviceOrderItems = serviceOrder.getLineItemById(item_id)
                    if (serviceOrderItems == null) return

                    clickedView = view
                    addNotesButtonClicked(view.context, item_id)
                }
            }
        }
        /**
         * Builds and shows the edit dialog. It records serviceOrderId and item_position for
         * ImageReceiver, fills quantity, notes and return code from lineItem and the buffered
         * checklist copy, and wires the stepper, camera, save and cancel buttons. The buffered
         * result is cast to a non-null ArrayList, so a null manager or result throws here.
         */
        fun addNotesButtonClicked(context: Context?,item_id: String) {
            serviceOrderId = (serviceOrder?.id).toString()
            item_position = serviceOrder?.items?.indexOfFirst { it.item_id == item_id } ?: 0
            val driverChecklistItems =
                serviceOrderManager?.fetchDriverChecklistFromBuffer(serviceOrder?.id) as ArrayList<ServiceOrderItems>
            val dialogs = Dialog(context!!, R.style.CustomDialogTheme)
            dialogs.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogs.setContentView(R.layout.lineitemsedit_new)
            dialogs.setCancelable(true)
            val positiveButton = dialogs.findViewById<Button>(R.id.positiveButton)
            val negativeButton = dialogs.findViewById<Button>(R.id.negativeButton)
            val returnCode = dialogs.findViewById<TextView>(R.id.return_code_required)
            returnCode.text = resources.getString(R.string.return_code_required_checklist)
            val tv_qtyText = dialogs.findViewById<TextView>(R.id.qtyText)
            val text = dialogs.findViewById<TextView>(R.id.descriptionText)
            val et_checkedQty = dialogs.findViewById<EditText>(R.id.actualQtyText1)
            val notesEditText = dialogs.findViewById<EditText>(R.id.notesEditText)
            val increment_image = dialogs.findViewById<FrameLayout>(R.id.increment_image)
            val decrement_image = dialogs.findViewById<FrameLayout>(R.id.decrement_image)
            val returnCode_spinner = dialogs.findViewById<Spinner>(R.id.returnCode)
            val spinner_layout = dialogs.findViewById<FrameLayout>(R.id.spinnerframe)
            val error_layout = dialogs.findViewById<View>(R.id.error_returncode_layout) as LinearLayout
            val spinnerTv = dialogs.findViewById<TextView>(R.id.textviewSpinner)
            val returnCodeContainer = dialogs.findViewById<LinearLayout>(R.id.returnCodeContainer)
            val close_btn = dialogs.findViewById<ImageButton>(R.id.close_btn)
            val lineItem = serviceOrder?.getLineItemById(item_id)

            val imageButton = dialogs.findViewById<Button>(R.id.image_button)
            val lineItemNotesLayout = dialogs.findViewById<View>(R.id.notes_layout) as LinearLayout
            val framelayoutForImages = dialogs.findViewById<View>(R.id.imagesFrameLayout) as LinearLayout
            image_notification_text =
                dialogs.findViewById<TextView>(R.id.imagesToSendTxt)
            image_notification_text?.visibility = View.GONE
            // The image count uses the same item_id plus description key as the camera intent, and
            // the label stays hidden when there are no photos.
            val imageCount = hasImage((lineItem?.item_id + lineItem?.description), serviceOrder)
            if (imageCount > 0) {
                image_notification_text?.visibility = View.VISIBLE
                image_notification_text?.setText(
                    resources.getString(
                        R.string.images_to_send,
                        imageCount
                    )
                )
            }

            // This snapshot is taken before any edit, because increment, decrement and save all
            // change lineItem directly. It throws if the line item or its checkedQuantity is null.
            val checkedQuantityObt = lineItem?.checkedQuantity!!
            if (notesEditText != null) {
                if (lineItem?.driverNotes != null) {
                    // <br />, <br/> and <br> become newlines for editing; the save step turns
                    // newlines back into <br>.
                    val html_string = lineItem?.driverNotes?.replace(("<br />").toRegex(), "\n")?.replace(("<br/>").toRegex(), "\n")?.replace(("<br>").toRegex(), "\n")
                    notesEditText.setText(html_string)
                }
            }
                                      // An empty or missing return code shows the prompt text in
                                      // the default colour; a stored code shows in black.
                                      if (lineItem?.driverReturnCode != null) {
                                          if ((lineItem?.driverReturnCode?.length ?: 0) > 0) {
                                              spinnerTv.setText(lineItem?.driverReturnCode)
                                              spinnerTv.setTextColor(Color.parseColor("#000000"))
                                          } else {
                                              spinnerTv.setText(res?.getString(R.string.prompt_return))
                                          }
                                      } else {
                                          spinnerTv.setText(res?.getString(R.string.prompt_return))
                                      }
            tv_qtyText.text = "" + lineItem?.quantity
            et_checkedQty.setText("" + lineItem?.checkedQuantity)
            // Clamps typed quantities: negative input becomes 0, and input above quantity becomes
            // quantity, for example 7 with quantity 5 becomes 5. The watcher removes itself around
            // its own setText so that it is not re-entered. Non-numeric text throws in
            // Integer.valueOf and the catch leaves it as typed. The typed value reaches lineItem
            // only at save.
            et_checkedQty.addTextChangedListener(
                object : TextWatcher {

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                        try {
                            if ((Integer.valueOf(s.toString()) < 0)) {
                                et_checkedQty.removeTextChangedListener(this)
                                et_checkedQty.setText("0")
                                et_checkedQty.setSelection(et_checkedQty.text.length)
                                et_checkedQty.addTextChangedListener(this)
                            } else if (Integer.parseInt(s.toString()) > lineItem?.quantity!!) {
                                et_checkedQty.removeTextChangedListener(this)
                                et_checkedQty.setText("" + lineItem?.quantity)
                                et_checkedQty.setSelection(et_checkedQty.text.length)
                                et_checkedQty.addTextChangedListener(this)
                            } else if (s.toString().equals("")) {
                                et_checkedQty!!.removeTextChangedListener(this)
                                et_checkedQty.setSelection(et_checkedQty.getText().length)
                                et_checkedQty.addTextChangedListener(this)
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }

                    override fun afterTextChanged(s: Editable?) {
                    }
                }
            )
            // The description is read as HTML and the serial number is appended after a space; a
            // null serial shows as the text "null".
            val str_desc = Html.fromHtml(lineItem?.description)
            val serial_number = lineItem?.serial_number
            text.text = "$str_desc $serial_number"

            val returnCodeValues = (applicationContext as CacheData).returnCodeValues
            var items:Array<String>? = null
            // With no configured return codes, the return-code row is hidden and the picker is
            // never wired, so the save step skips the mandatory-code check.
            if (returnCodeValues == null || returnCodeValues.length == 0) {
                returnCodeContainer.visibility = LinearLayout.GONE
            } else if (returnCodeValues.length > 0) {
                returnCodeContainer.visibility = LinearLayout.VISIBLE
                items = (("None||$returnCodeValues").split(
                    "||"
                ).toTypedArray())
                // The picker writes its choice into lineItem.driverReturnCode and spinnerTv, which
                // the save reads back.
                spinner_layout.setOnClickListener { addNotesButtonClicked(this@DriverChecklistActivity,spinnerTv, returnCode_spinner, lineItem,error_layout,returnCodeContainer,lineItemNotesLayout,it) }
            }

            // Existing codes are preselected only for items with a driver discrepancy, using their
            // position in the None-prefixed list.
            if (items != null && lineItem != null && lineItem.hasDriverDiscrepancy()) {
                val position=items.indexOf(lineItem.driverReturnCode)
                if (position > -1) {
                    returnCode_spinner.setSelection(position)
                    spinnerTv?.setText(items[position].toString())
                }
            }
            // The buffered copy of this item takes priority for the spinner selection. Notes are
            // still refilled from lineItem.
            for (item in driverChecklistItems) {
                if (lineItem?.item_id.equals(item.item_id, ignoreCase = true)) {
                    if (items != null && item.driverReturnCode != null && item.driverReturnCode?.length!! > 0) {
                        val itemPosition=items.indexOf(item.driverReturnCode)
                        if (itemPosition > -1) {
                            returnCode_spinner.setSelection(itemPosition)
                        }
                    }
                    val html_string = lineItem?.driverNotes?.replace(("<br />").toRegex(), "\n")?.replace(("<br/>").toRegex(), "\n")?.replace(
                        ("<br>").toRegex(), "\n"
                    )
                    notesEditText?.setText(html_string)
                }
            }

            notesEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            }
            // Save goes through the private overload, which may keep the dialog open for a missing
            // return code; clickedView, or else the button itself, is the view it marks.
            positiveButton.setOnClickListener(View.OnClickListener {
                addNotesButtonClicked(et_checkedQty, notesEditText, lineItem,dialogs,
                    returnCodeValues,spinnerTv,this,item_id,
                    error_layout,returnCode_spinner,clickedView ?: it)
            })
            negativeButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // Cancelling undoes any stepper changes already written into lineItem. Notes and
                    // return code are not restored here.
                    lineItem?.checkedQuantity=checkedQuantityObt
                    Utils.hideKeyboardEdittext(this@DriverChecklistActivity, notesEditText!!)
                    dialogs.cancel()
                }
            })
            close_btn.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    lineItem?.checkedQuantity=checkedQuantityObt
                    Utils.hideKeyboardEdittext(this@DriverChecklistActivity, notesEditText!!)
                    dialogs.dismiss()
                }
            })
            if (notesEditText != null){
                notesEditText.setOnTouchListener(object : View.OnTouchListener {
                    override fun onTouch(v: View, event: MotionEvent): Boolean {
                        notesEditText.isCursorVisible = true
                        notesEditText.background = resources.getDrawable(R.drawable.edittext_shape)
                        return false
                    }
                })
            }
            notesEditText.setOnEditorActionListener { v, actionId, event ->
                var handled = false
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    notesEditText.isCursorVisible = false
                    notesEditText.background = resources.getDrawable(R.drawable.lineitemeditbg)
                    Utils.hideKeyboardEdittext(this@DriverChecklistActivity, notesEditText!!)
                    handled = true
                }
                handled
            }
            // Steps checkedQuantity up with wraparound as (c + 1) mod (q + 1), so with quantity 3
            // the values run 0, 1, 2, 3 and then back to 0. A quantity of 0 or less leaves it
            // unchanged.
            increment_image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        if (lineItem?.quantity!! > 0) {
                            lineItem?.checkedQuantity =
                                (lineItem?.checkedQuantity!! + 1) % (lineItem?.quantity!! + 1)
                            et_checkedQty.setText("" + lineItem?.checkedQuantity)
                        }
                        val inputManager =
                            (application.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                        inputManager.hideSoftInputFromWindow(notesEditText.windowToken, 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            // (q + c) mod (q + 1) is c minus one with wraparound: with quantity 3, checked 0 gives
            // 3 and checked 2 gives 1.
            decrement_image.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        if (lineItem?.quantity!! > 0) {
                            lineItem?.checkedQuantity =
                                (lineItem?.quantity!! + lineItem?.checkedQuantity!!) % (lineItem?.quantity!! + 1)
                            et_checkedQty.setText("" + lineItem?.checkedQuantity)
                        }
                        val inputManager =
                            (application.getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                        inputManager.hideSoftInputFromWindow(notesEditText.windowToken, 0)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })

            // On Android 13 and later only the camera permission is needed; earlier versions need
            // storage write first, then camera. Each missing permission is requested and the click
            // ends, so the driver taps again after granting it. The intent carries the order id,
            // the item key used by hasImage and the cached location, with
            // CommonStatusCodes.SUCCESS as the request code.
            imageButton.setOnClickListener(View.OnClickListener {
                Utils.hideKeyboardEdittext(this@DriverChecklistActivity,notesEditText!!)
                var currentAPIVersion = 0
                currentAPIVersion = Build.VERSION.SDK_INT
                if (currentAPIVersion >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            this@DriverChecklistActivity,
                            arrayOf(Manifest.permission.CAMERA),
                            120
                        )
                        return@OnClickListener
                    }
                } else {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            this@DriverChecklistActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            119
                        )
                        return@OnClickListener
                    }
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            this@DriverChecklistActivity,
                            arrayOf(Manifest.permission.CAMERA),
                            120
                        )
                        return@OnClickListener
                    }
                }
                val cameraPhotoPackage = Intent("com.caldetia.servicemanager.camera_photo")
                cameraPhotoPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cameraPhotoPackage.putExtra("order_id", serviceOrder?.id)
                cameraPhotoPackage.putExtra(
                    "lat",
                    (applicationContext as CacheData).latestLat
                )
                cameraPhotoPackage.putExtra(
                    "item",
                    lineItem?.item_id + lineItem?.description
                )
                cameraPhotoPackage.putExtra(
                    "lon",
                    (applicationContext as CacheData).latestLon
                )
                startActivityForResult(
                    cameraPhotoPackage,
                    CommonStatusCodes.SUCCESS
                )
            })

            // Tapping the images area runs the same permission checks and photo launch as the
            // image button.
            framelayoutForImages.setOnClickListener(View.OnClickListener {
                Utils.hideKeyboardEdittext(this@DriverChecklistActivity,notesEditText!!)
                var currentAPIVersion = 0
                currentAPIVersion = Build.VERSION.SDK_INT
                if (currentAPIVersion >= Build.VERSION_CODES.TIRAMISU) {
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            this@DriverChecklistActivity,
                            arrayOf(Manifest.permission.CAMERA),
                            120
                        )
                        return@OnClickListener
                    }
                } else {
                    if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            this@DriverChecklistActivity,
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            119
                        )
                        return@OnClickListener
                    }
                    if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(
                            this@DriverChecklistActivity,
                            arrayOf(Manifest.permission.CAMERA),
                            120
                        )
                        return@OnClickListener
                    }
                }
                val cameraPhotoPackage = Intent("com.caldetia.servicemanager.camera_photo")
                cameraPhotoPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                cameraPhotoPackage.putExtra("order_id", serviceOrder?.id)
                cameraPhotoPackage.putExtra(
                    "lat",
                    (applicationContext as CacheData).latestLat
                )
                cameraPhotoPackage.putExtra(
                    "item",
                    lineItem?.item_id + lineItem?.description
                )
                cameraPhotoPackage.putExtra(
                    "lon",
                    (applicationContext as CacheData).latestLon
                )
                startActivityForResult(
                    cameraPhotoPackage,
                    CommonStatusCodes.SUCCESS
                )
            })

            // Keep the soft keyboard hidden while the dialog is shown.
            val window = dialogs.window
            // The soft keyboard stays hidden when the dialog opens, so the quantity and notes
            // fields do not pop it up by themselves.
            window?.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
            )
            // Display the dialog
            dialogs.show()
        }



        /**
         * Save step for the line-item dialog. The return-code check runs only when lineItem's
         * checkedQuantity differs from quantity (the steppers change it, typed digits do not yet)
         * or a code is already set. If codes are configured and none is set, it shows the error
         * row, tints the notes red, opens the spinner and returns with the dialog open. Otherwise,
         * when notes are non-empty or quantities differ, it stores notes, quantity and return
         * code. The item is then buffered again and the dialog closes.
         */
        @SuppressLint("ClickableViewAccessibility")
        @RequiresApi(Build.VERSION_CODES.KITKAT)
        private fun addNotesButtonClicked(
            et_checkedQty: EditText, notesEditText: EditText?, lineItem: ServiceOrderItems?,
            dialog: Dialog, returnCodeValues: String?,spinnerTv: TextView,
            item: CheckedQuantityClickListener,item_id: String,error_layout : LinearLayout,returnCode_spinner : Spinner, it: View,
        ) {
            var notes: String? = null
            if (et_checkedQty != null) {
                Utils.hideKeyboardEdittext(this@DriverChecklistActivity, et_checkedQty)
            }
            try {
                if (notesEditText != null) {
                    Utils.hideKeyboardEdittext(this@DriverChecklistActivity, notesEditText)
                }
                // a || b && c groups as a || (b && c): either the quantities differ, or the item
                // is full and already has a return code.
                if(lineItem!=null) if (lineItem.checkedQuantity != lineItem.quantity || lineItem.checkedQuantity == lineItem.quantity && lineItem.driverReturnCode != null){
                    //Return code mandatory check - start
                    if (returnCodeValues != null) {
                        // When return codes are configured and none is chosen, the error row shows
                        // and the notes are tinted red. The return keeps the dialog open, so
                        // nothing is saved. The spinner is then opened programmatically.
                        if (returnCodeValues.length > 0
                            && (lineItem?.driverReturnCode == null || lineItem?.driverReturnCode.isNullOrEmpty())
                        ) {
                            error_layout.visibility = View.VISIBLE
                            notesEditText?.background?.setTint(Color.RED)
                            returnCode_spinner?.performClick()
                            return
                        } else {
                            error_layout.visibility = View.GONE
                            notesEditText?.background = notesEditText?.background
                        }
                    } else {
                        error_layout.visibility = View.GONE
                        notesEditText?.background = notesEditText?.background
                    }
                    //Return code mandatory check - end

                    if ((notesEditText?.text?.trim()?.length!! > 0)
                        or (lineItem?.checkedQuantity != lineItem?.quantity)
                    ) {
                        // Notes are taken only when the item description passes
                        // Utils.isValidString; otherwise driverNotes is set to null.
                        if (!Utils.isValidString(lineItem.description)) {
                            val errorStr = " "
                        } else {
                            notes = notesEditText.text.toString()
                        }
                        // Save the driver checklist even when only notes are added
                        // store the return code into buffer table
                        if (!spinnerTv?.text.isNullOrEmpty()) {
                            if (!spinnerTv.text.equals("Return") &&  lineItem?.checkedQuantity == lineItem?.quantity && lineItem?.isTechNotesAvail!!) {
                                lineItem?.returnCode = spinnerTv?.text as String?
                            }
                        }
                        lineItem?.driverNotes = notes
                        // Integer.valueOf on an empty field throws NumberFormatException; the
                        // outer catch passes it to Utils.unhadledExceptions, and the dialog stays
                        // open.
                        lineItem?.checkedQuantity = Integer.valueOf(et_checkedQty.text.toString())
                        lineItem?.returnCode = spinnerTv?.text as String?
                        serviceOrderManager?.insertDriverChecklistIntoBuffer( lineItem,serviceOrder?.id)
                        try {
                            // A short quantity marks the clicked view, or its edit_image child,
                            // with the green_star drawable.
                            if (lineItem?.quantity != lineItem?.checkedQuantity) {
                                val imageviewHolder = arrayOfNulls<ImageView>(1)
                                imageviewHolder[0] = it as? ImageView ?: it.findViewById(R.id.edit_image)
                                var red_tick_highlight = ContextCompat
                                    .getDrawable(
                                        this@DriverChecklistActivity,
                                        R.drawable.green_star
                                    )

                                // set to right compound
                                imageviewHolder[0]?.setImageDrawable(
                                    red_tick_highlight
                                )
                                logger.debug(
                                    "DriverChecklistActivity onClick: checked vs original quantity " +
                                            lineItem?.checkedQuantity + "notes " + notesEditText.text
                                )
                            }
                        } catch (npe: NullPointerException) {
                            Utils.noSuchServerThrow(
                                this@DriverChecklistActivity,
                                npe.message, logger
                            )
                        } catch (e: Exception) {
                            Utils.unhadledExceptions(
                                e.message, this@DriverChecklistActivity,
                                logger
                            )
                        }
                        // The final notes are the edit text with newlines turned into <br> and
                        // passed through Utils.escapeHtmlTags; they replace the plain notes set
                        // above.
                        val driverNotes: String = Utils.escapeHtmlTags(notesEditText?.text.toString().replace("\n","<br>"))
                        lineItem?.driverNotes = driverNotes
                        logger.debug("DriverChecklistAdapter View.${lineItem?.driverNotes}")
                        // A code listed in the ListOfReturnCode property forces checkedQuantity to
                        // 0, for example a listed code with 2 of 5 typed stores 0. If the property
                        // is missing, the !! throws and the outer catch reports it.
                        val listOfReturnCodes = PropertyReader.getPropertyArray("ListOfReturnCode")
                        if(listOfReturnCodes?.contains(lineItem?.driverReturnCode)!!){
                            lineItem?.checkedQuantity = Integer.valueOf("0")
                        }else{
                            lineItem?.checkedQuantity = Integer.valueOf(et_checkedQty.text.toString())
                        }
                        // shouldUpdate marks the item as changed for the later upload.
                        lineItem?.shouldUpdate = true
                        lineItem?.returnCode = spinnerTv?.text as String?
                    }
                }
                // The item is buffered here whether or not anything changed, then the dialog
                // closes.
                serviceOrderManager?.insertDriverChecklistIntoBuffer( lineItem,serviceOrder?.id)
                if (dialog != null) {
                    Utils.hideKeyboardEdittext(this@DriverChecklistActivity, et_checkedQty)
                    dialog.cancel()
                }
            } catch (npe: NullPointerException) {
                Utils.noSuchServerThrow(this@DriverChecklistActivity, npe.message, logger)
            } catch (e: Exception) {
                Utils.unhadledExceptions(e.message, this@DriverChecklistActivity, logger)
            }
        }




        /**
         * Opens the return-code picker for one item. OK writes the choice to lineItem and to
         * tv_reason, while cancel and close leave both unchanged.
         */
        @SuppressLint("ResourceType")
        private fun addNotesButtonClicked(context: Context, tv_reason: TextView, spinner: Spinner,
            lineItem: ServiceOrderItems?, error_layout : LinearLayout, returnCodeContainer: LinearLayout,
            lineItemNotesLayout: LinearLayout, it: View) {
            // The caller wires this picker only when returnCodeValues is non-empty, so the !!
            // further down holds on that path.
            val dialog = Dialog(context, R.style.CustomDialogTheme)
            dialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            val layoutInflater = LayoutInflater.from(context)
            val dialogView: View = layoutInflater.inflate(R.layout.returncode_item, null)
            dialog.setContentView(dialogView)
            dialog.setCancelable(true)

            // Map the View components & adjust values.
            val spinner_layouts = dialog!!.findViewById<LinearLayout>(R.id.spinnerLayout)
            val title = dialog!!.findViewById<TextView>(R.id.title)
            val title_name = dialog!!.findViewById<TextView>(R.id.title_name)
            val et_notes = dialog!!.findViewById<EditText>(R.id.et_notes)
            val okbutton = dialog.findViewById<Button>(R.id.okbutton)
            val cancelButton = dialog.findViewById<Button>(R.id.negativeButton)
            val closeImageview = dialog.findViewById<ImageButton>(R.id.close_btn)
            title.setText(R.string.return_code)
            title_name.setText(lineItem?.item_id+" - "+lineItem?.description) //item_id and item description in the return code popup
            Constants.autoHide(et_notes)
            //set spinner starts
            val returnCodeValues = (applicationContext as CacheData).returnCodeValues

            // Empty strings from the split, such as those from a trailing "||", are left out of
            // the spinner list.
            if (returnCodeValues!!.isEmpty()) {
                spinner_layouts.visibility = View.GONE
            } else if (returnCodeValues.length > 0) {
                spinner_layouts.visibility = View.VISIBLE
                val items: Array<String>? = returnCodeValues.split("||").toTypedArray()
                val temp = ArrayList<String?>()
                for (j in items!!.indices) {
                    if (items[j].isNotEmpty()) {
                        temp.add(items[j])
                    }
                }

                if (items != null) {
                    //dynamic spinner for return code
                    Utils.setReturnCodeSpinner(temp,spinner,lineItemNotesLayout,context)
                }
                // For items with a driver discrepancy, the existing code is preselected and also
                // written to tv_reason.
                if (items != null && lineItem != null && lineItem.hasDriverDiscrepancy()) {
                    val position=items.indexOf(lineItem.driverReturnCode)
                    if (position > -1) {
                        spinner.setSelection(position)
                        tv_reason?.setText(items[position].toString())
                    }
                }
            }
            if(okbutton != null){
                okbutton.setOnClickListener(object  : View.OnClickListener {
                    override fun onClick(v: View) {
                        // Hides the error row unless the prompt is still selected, copies the
                        // choice to tv_reason and stores it as driverReturnCode; a choice equal to
                        // "NONE|", ignoring case, is stored as an empty string.
                        if(spinner.selectedItem != resources.getString(R.string.prompt_return)){
                            error_layout.visibility = LinearLayout.GONE
                        }
                        tv_reason.text = spinner.selectedItem.toString()
                        lineItem?.driverReturnCode = if (spinner.selectedItem.toString().equals("NONE|",true))
                            ""
                        else
                            spinner.selectedItem.toString()
                        dialog.dismiss()
                    }
                })
            }
            if(cancelButton != null){
                cancelButton.setOnClickListener { dialog.cancel() }
            }
            if(closeImageview != null){
                closeImageview.setOnClickListener { dialog.dismiss() }
            }
            // The window background is black, and with SOFT_INPUT_ADJUST_PAN the notes field pans
            // into view instead of resizing the dialog.
            dialog!!.window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
            val window = dialog.window
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
            dialog.show()
        }
    }

    /**
     * Row adapter for the list in dial. selectedItem is the highlighted position, or -1 for none.
     * Tapping a row highlights it with the tick and blue background, tick side mirrored for
     * right-to-left, writes the matching return code into so_item.driverReturnCode, selects it in
     * returncode, and calls onSelect. All other rows are drawn white without a tick.
     */
    inner class DropDownAdapter(context: Context?, textViewResourceId: Int, items: List<String>, selectedItem: Int, returncode: Spinner, so_item: ServiceOrderItems, onSelect: (Int) -> Unit) :
        ArrayAdapter<String>(context!!, textViewResourceId, items),
        View.OnClickListener {

        var items = items
        var selectedItem = selectedItem
        var returncode = returncode
        var so_item = so_item
        var onSelect = onSelect


    fun refresh(items: List<String>) {
        this.items = items
        notifyDataSetChanged()
    }


       override fun getCount(): Int {
           return items.size
       }


        /**
         * Reuses convertView when one is given; every call rebinds the text and the click handler,
         * so a recycled row acts on its new position.
         */
        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
           var convertView = convertView

           if (convertView == null) {
               val inflater: LayoutInflater = this@DriverChecklistActivity
                   .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
               convertView = inflater.inflate(R.layout.custom_dropdown_dialog_row, null)
           }

           val textView: TextView? = convertView?.findViewById(R.id.idEditText)

           textView?.text = items[position]

           if (textView != null) {
               textView.visibility = View.VISIBLE
           }

           val sidePadding = TypedValue.applyDimension(
               TypedValue.COMPLEX_UNIT_DIP, 10f,
               resources.displayMetrics
           ).toInt()
           textView?.setOnClickListener(View.OnClickListener { v ->
                   selectedItem = position

                   if (Utils.isRightToLeft()) {
                       textView.setCompoundDrawablesWithIntrinsicBounds(
                           R.drawable.tick_mark,
                           0,
                           0,
                           0
                       )
                   } else {
                       textView.setCompoundDrawablesWithIntrinsicBounds(
                           0,
                           0,
                           R.drawable.tick_mark,
                           0
                       )
                   }
                   textView.setTextColor(Color.parseColor("#ffffff"))
                   textView.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                   textView.setPadding(sidePadding, 0, sidePadding, 0)
                   val applicationContext = applicationContext as CacheData
                   // Rebuilds the same None-prefixed list as dial, so selectedItem indexes both
                   // lists alike; for example, position 0 stores "None" as the code.
                   val returnCodePrimaryItems =("None"+"||"+applicationContext.returnCodeValues).split("||").toTypedArray()

                   so_item.driverReturnCode = returnCodePrimaryItems[selectedItem]
                   returncode.setSelection(selectedItem)
              items = ArrayList(listOf(*returnCodePrimaryItems))

                   notifyDataSetChanged()

                   onSelect(selectedItem)

           })


           // Redraws each row from selectedItem: the selected row gets the tick and blue
           // background, and any other row is reset to white with no tick.
           if (selectedItem != -1) {

                 if (selectedItem != position) {
                     textView?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                     textView?.setTextColor(Color.parseColor("#1a1d22"))
                     textView?.setBackgroundResource(R.drawable.custom_dropdown_white_rounded)
                     textView?.setPadding(sidePadding, 0, sidePadding, 0)

                     textView?.invalidate()
                     textView?.refreshDrawableState()

                     notifyDataSetChanged()

                   } else {

                     if (Utils.isRightToLeft()) {
                         textView?.setCompoundDrawablesWithIntrinsicBounds(
                             R.drawable.tick_mark,
                             0,
                             0,
                             0
                         )
                     } else {
                         textView?.setCompoundDrawablesWithIntrinsicBounds(
                             0,
                             0,
                             R.drawable.tick_mark,
                             0
                         )
                     }
                     textView?.setTextColor(Color.parseColor("#ffffff"))
                     textView?.setBackgroundResource(R.drawable.custom_dropdown_blue_rounded)
                     textView?.setPadding(sidePadding, 0, sidePadding, 0)

                     textView?.invalidate()
                     textView?.refreshDrawableState()

                     notifyDataSetChanged()

                 }

             }

           return convertView!!
       }

        override fun onClick(view: View) {
            // Row clicks are handled by the listeners set in getView
        }
    }

    /**
     * Handles the "image" broadcast by reloading the order recorded by the last opened line-item
     * dialog and recounting that item's photos; when there are any, the dialog's label shows the
     * count. An unknown order or position -1 throws on lookup, and the catches only log it. A null
     * item_id contributes nothing to the key here, while the camera extra would contain "null".
     */
    inner class ImageReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            try {
                val serviceOrder = serviceOrderManager?.getServiceOrder(serviceOrderId)
                val serviceOrderItems = serviceOrder?.items?.get(item_position)
                val imageName = (serviceOrderItems?.item_id ?: "") + serviceOrderItems?.description
                val result = hasImage(imageName, serviceOrder)
                if (result > 0) {
                    image_notification_text?.text =
                            resources.getString(R.string.images_to_send, result)
                    image_notification_text?.visibility = View.VISIBLE
                }
            } catch (npe: NullPointerException) {
                npe.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Fetches one day's orders off the main thread. doInBackground first installs a downloaded app
     * update if one is ready, then refreshes orders from mDate to the end of that day and returns
     * the RemoteAPI status, or 0 when the manager is null. onPostExecute redraws with
     * updateScreen(true) on success, not-modified and any other failure; failures also show an
     * airplane-mode or network message. An invalid session shows the logout error instead of
     * redrawing. context must be an Activity.
     */
    inner class ServiceOrderFetchTask(var context: Context, var mDate: Calendar) :
            AsyncTask<String, Void, Int>() {

        override fun doInBackground(vararg params: String?): Int {
            val updateChecker = DispatchTrackAppChecker(context)
            if (updateChecker.isUpdateDownloaded) {
                updateChecker.installUpdate()
            }
            // This local status shadows the companion status flag and has no effect on scanning.
            var status = 0
            val end: Calendar = Utils.getDayEnd(mDate)

            status = serviceOrderManager?.refreshServiceOrders(mDate, end) ?: 0

            return status
        }

        /**
         * The progress shown here is stopped by setGroupOrderArray, which updateScreen(true) calls
         * on every redrawing result.
         */
        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        override fun onPostExecute(result: Int) {
            when (result) {
                RemoteAPI.SUCCESS -> {
                    updateScreen(true)
                }
                RemoteAPI.NOT_MODIFIED -> {
                    updateScreen(true)
                }
                RemoteAPI.INVALID_SESSION -> {

                    if (!(context as Activity).isFinishing)
                        Utils.showErrorMessage(
                                context,
                                res?.getString(R.string.session_expired),
                                res?.getString(R.string.dialog_invalid_session),
                                LOGOUT
                        )
                }
                else -> {
                    updateScreen(true)

                    if (!(context as Activity).isFinishing) {
                        if (Utils.checkAirplaneMode(context)) {
                            Utils.showErrorMessage(
                                    context, res?.getString(R.string.dialog_failure_network_title),
                                    res?.getString(R.string.unable_to_connect_on_airplanemode)
                            )
                        } else {
                            Utils.showErrorMessage(
                                    context, res?.getString(R.string.dialog_failure_network_title),
                                    res?.getString(R.string.dialog_failure_network)
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Checkbox handler for simple item rows. It reads the row checkbox after the click: checked
     * sets checkedQuantity to quantity, unchecked sets it to 0. It then updates the quantity text
     * in place, buffers the item, saves the order and asks the adapter to redraw. Clicks on a
     * locked date are ignored.
     */
    inner class ServiceOrderItemClickListener(
            private val rowView: View,
            private val item_id: String,
            private val serviceOrder: ServiceOrder?,
            var adapter: BaseExpandableListAdapter?
    ) :
            View.OnClickListener {
        override fun onClick(view: View) {
            if (!enableChecking()) return
            if (serviceOrder?.itemsWithPositiveQuantity != null) {
                val checkBox = rowView.findViewById(R.id.item_checkbox) as CheckBox?
                if (checkBox != null && checkBox.isChecked) {
                    serviceOrder.getLineItemById(item_id)?.let {
                        it.driverChecked = true
                        it.checkedQuantity = it.quantity
                    }
                } else {
                    serviceOrder.getLineItemById(item_id)?.let {
                        it.driverChecked = false
                        it.checkedQuantity = 0
                    }
                }
                val tv = rowView.findViewById(R.id.qtyDeliveredText) as TextView
                tv.text = "" + serviceOrder.getLineItemById(item_id)?.checkedQuantity

                // Keep the changed line item for saving
                serviceOrder.getLineItemById(item_id)?.let { saveLineItemBuffer(it) }

                serviceOrderManager?.save(serviceOrder)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * List adapter over an order's positive-quantity items, using the servicelistrow layout. Each
     * row shows a description built from the item's fields, the quantity and checked quantity,
     * notes, the return code, and a checkbox or discrepancy marker. The checkbox is disabled when
     * the order is not Scheduled, the item is negative or canceled, or the app is read-only.
     */
    inner class ServiceOrderItemsAdapter(
            context: Context?,
            textViewResourceId: Int,
            private val order: ServiceOrder
    ) :
            ArrayAdapter<ServiceOrderItems?>(
                    context!!,
                    textViewResourceId,
                    order.itemsWithPositiveQuantity as List<ServiceOrderItems?>
            ),
            View.OnClickListener {

        /**
         * The row count comes from this list, read once at construction.
         */
        var items: ArrayList<ServiceOrderItems> = order.itemsWithPositiveQuantity

        override fun onClick(v: View) {
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var v: View? = convertView

            if (v == null) {
                val vi = this@DriverChecklistActivity.getSystemService(
                        Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
                v = vi.inflate(R.layout.servicelistrow, null)
            }

            val item = items[position]

            val jobNameLabel = v?.findViewById(R.id.jobNameLabel) as TableRow?
            val itemText = v?.findViewById(R.id.itemText) as TextView?
            val lineItemNotesText = v?.findViewById(R.id.lineItemNotesText) as TextView?
            val qtyText = v?.findViewById(R.id.qtyText) as TextView?
            val qtyDeliveredText = v?.findViewById(R.id.qtyDeliveredText) as TextView?
            val qtyDeliveredTextHolder =
                    v?.findViewById(R.id.qtyDeliveredTextHolder) as LinearLayout?
            val itemNotesText =
                    v?.findViewById(R.id.itemNotesText) as TextView?
            val itemReturnCodeText =
                    v?.findViewById(R.id.itemReturnCodeText) as TextView?
            val item_checkbox = v?.findViewById(R.id.item_checkbox) as CheckBox?
            val imageView = v?.findViewById(R.id.exclamation_mark) as ImageView?
            val icon_image = v?.findViewById(R.id.icon_image) as ImageView?
            icon_image?.setBackgroundResource(R.drawable.icon_camera_gray)

            // The camera icon turns golden when the item already has photos under its item_id plus
            // description key.
            val edit_image = v?.findViewById(R.id.edit_image) as ImageView?
            if (hasImage(
                            item.item_id + item
                                    .description,
                            order
                    ) > 0 && icon_image != null
            ) {
                icon_image.setBackgroundResource(R.drawable.icon_camera_golden)
            }

            // With description Chair, number text A12, pallet P7 and serial S9 the text is "Chair
            // - A12 - P7:S9"; with advance forms and category C it becomes "Chair - A12 -
            // P7:C:S9". Without a pallet, category and serial show only with advance forms and a
            // category, for example "Chair - A12 - C:S9". A location is appended last.
            var descTxt = Html.fromHtml(item.description).toString()

            if (item.numberString().length > 0) {
                descTxt += " - " + item.numberString()
            }

            if (item.pallet_number?.length ?: 0 > 0) {
                descTxt += " - " + item.pallet_number
                if (cacheData?.enableAdvanceForms ?: false) {
                    if (item.category?.length ?: 0 > 0) descTxt += ":" + item.category
                }
                if (item.serial_number?.length ?: 0 > 0) {
                    descTxt += ":" + item.serial_number
                }
            } else {
                if (cacheData?.enableAdvanceForms ?: false) {
                    if (item.category?.length ?: 0 > 0) {
                        descTxt += " - " + item.category
                        if (item.serial_number?.length ?: 0 > 0) {
                            descTxt += ":" + item.serial_number
                        }
                    }
                }
            }
            if (item.location != null && item.location != "") descTxt += " - " + item.location
            itemText?.setText(descTxt)
            qtyText?.setText("" + item.quantity)

            // Negative items hide the camera and edit icons
            if (item.quantity < 0) {
                icon_image?.visibility = View.GONE
                edit_image?.visibility = View.GONE
            } else {
                edit_image?.visibility = View.VISIBLE
            }

            // A negative or zero checked quantity shows as 0.
            var checkedQty = 0
            if (item.checkedQuantity > 0) checkedQty = item.checkedQuantity
            qtyDeliveredText?.setText("" + checkedQty)
            if (item.hasLineItemNotes()) {
                // The stripped text replaces the raw notes set on the line above, and web
                // addresses in it become clickable links.
                lineItemNotesText?.text = item.lineItemNotes
                lineItemNotesText?.text = Utils.stripHtml(item.lineItemNotes)
                lineItemNotesText?.visibility = View.VISIBLE
                if (lineItemNotesText != null) Linkify.addLinks(
                        lineItemNotesText,
                        Linkify.WEB_URLS
                )
            } else {
                lineItemNotesText?.visibility = View.GONE
            }

            if (item.hasDriverNotes()) {
                itemNotesText?.text = Utils.stripHtml(item.driverNotes)
                itemNotesText?.setTextColor(Color.BLUE)
                itemNotesText?.visibility = View.VISIBLE
                if (itemNotesText != null) Linkify.addLinks(itemNotesText, Linkify.WEB_URLS)
            } else {
                itemNotesText?.visibility = View.GONE
            }

            if (item.showDriverReturnCode()) {
                itemReturnCodeText?.text = item.driverReturnCode
                itemReturnCodeText?.setTextColor(Color.RED)
                itemReturnCodeText?.visibility = View.VISIBLE
            } else {
                itemReturnCodeText?.visibility = View.GONE
            }

            // Checkbox and discrepancy marker
            if (item.driverChecked) {
                // A checked item with a driver discrepancy shows the exclamation marker in place
                // of the checkbox; a negative item uses hasnagDriverDiscrepancy for the same
                // choice.
                if (item.quantity >= 0) {
                    if (item.hasDriverDiscrepancy()) {
                        imageView?.visibility = View.VISIBLE
                        item_checkbox?.visibility = View.GONE
                    } else {
                        item_checkbox?.visibility = View.VISIBLE
                        imageView?.visibility = View.GONE
                        item_checkbox?.setChecked(true)
                    }
                } else if (item.quantity < 0 && item.hasnagDriverDiscrepancy()) {
                    imageView?.visibility = View.VISIBLE
                    item_checkbox?.visibility = View.GONE
                }
            } else {
                item_checkbox?.setChecked(false)
                item_checkbox?.visibility = View.VISIBLE
                imageView?.visibility = View.GONE
            }

            val actual_status = order.serviceOrderStatus
            if (actual_status != null) Log.e("Status", actual_status)
            // Non-Scheduled orders and negative items get a disabled checkbox on grey; other items
            // follow enableChecking on white.
            if (!actual_status.equals("Scheduled", true)) {
                item_checkbox?.isEnabled = false
                jobNameLabel?.setBackgroundColor(Color.LTGRAY)
            } else {
                if (item.quantity < 0) {
                    item_checkbox?.isEnabled = false
                    jobNameLabel?.setBackgroundColor(Color.LTGRAY)
                } else {
                    item_checkbox?.isEnabled = enableChecking()
                    jobNameLabel?.setBackgroundColor(Color.WHITE)
                }
            }

            // A canceled item is disabled even inside a Scheduled order.
            if (item.getOrder_status().equals("Canceled", true)) {
                item_checkbox?.isEnabled = false
                jobNameLabel?.setBackgroundColor(Color.LTGRAY)
            }



            // In non-Scheduled orders, tapping the quantity explains, while the date is editable,
            // that items in that status cannot be edited.
            if (item.quantity >= 0) {
                if (!actual_status.equals("Scheduled", true)) {
                    qtyDeliveredTextHolder?.setOnClickListener {
                        if (enableChecking()) {
                            Utils.showErrorMessage(
                                    this@DriverChecklistActivity,
                                    res?.getString(R.string.event_details_alert),

                                    res?.getString(R.string.line_item_not_edit) + " " + actual_status + " " +
                                            res?.getString(R.string.line_item_cannot_be_edit)
                            )
                        }
                    }
                }
            }
            // Read-only mode disables the checkbox and hides the quantity area, whatever the
            // item's status.
            if (Utils.isReadOnlyMode()) {
                item_checkbox?.isEnabled = false
                qtyDeliveredTextHolder?.visibility = View.INVISIBLE
            }

            return v!!
        }
    }

    /**
     * Acts only on the scan action configured in activity_intent_filter_action; notification and
     * result broadcasts from the same filter pass through unhandled. The scanned text is read
     * under the configured data key, and non-empty values go to checkBarCodeInList.
     */
    inner class ZebraScanBroadcastReceiver : BroadcastReceiver() {

        var context: Context? = null

        override fun onReceive(context: Context, intent: Intent) {
            this.context = context

            if (intent.action == resources.getString(R.string.activity_intent_filter_action)) { //  Received a barcode scan
                try {
                    val decodedSource = intent.getStringExtra(resources.getString(R.string.datawedge_intent_key_source))
                    val decodedData = intent.getStringExtra(resources.getString(R.string.datawedge_intent_key_data))
                    if (decodedData?.isNotEmpty() == true) {
                        checkBarCodeInList(decodedData)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Uploads the checked items of serviceOrders. Creating the task already shows a please-wait
     * progress, and onPreExecute switches it to the updating text. On SUCCESS the footer switches
     * to Edit, the rows are rebuilt, the reload buffer is cleared when that feature is on, and the
     * driver-signature screen opens for date. INVALID_SESSION shows the logout error; other
     * results only close the progress.
     */
    inner class UpdateCheckedItemsTask(var context: Context) :
        AsyncTask<String, Void, Int>() {
        init {
            customProgressDialog.start(getString(R.string.please_wait_text))
        }

        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        /**
         * The result is NO_DATA when serviceOrders is null; a null manager throws at the !!.
         */
        override fun doInBackground(vararg strings: String): Int? {
            var result: Int
            result = RemoteAPI.NO_DATA
            if (serviceOrders != null) {
                result = serviceOrderManager?.updateCheckedItems(serviceOrders!!)!!

            }
            return result
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            if (result == RemoteAPI.SUCCESS) {
                hideConfirmButton()
                showEditButton()
                updateScreen(true)

                if (cacheData?.enableReloadEventFeature == true) {
                    serviceOrders?.let { serviceOrderManager?.deleteDriverChecklistReloadBuffer(it) }
                }

                // The signature screen gets date as YMD text and is started with RemoteAPI.SUCCESS
                // as its request code.
                val serviceTypeIntent = Intent("com.caldetia.servicemanager.driver_signature")
                serviceTypeIntent.putExtra("date", Utils.getDateAsYMD(date))
                startActivityForResult(serviceTypeIntent, RemoteAPI.SUCCESS)

            } else if (result == RemoteAPI.INVALID_SESSION) {
                Utils.showErrorMessage(context, res?.getString(R.string.session_expired), res?.getString(R.string.dialog_invalid_session), LOGOUT)
            }
        }
    }
}
