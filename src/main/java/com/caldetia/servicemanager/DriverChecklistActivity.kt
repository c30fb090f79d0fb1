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

class DriverChecklistActivity : BaseActivity() {
    var expandableListView: ExpandableListView? = null
    private var customProgressDialog: CustomProgressDialog? = null
    var expandableListAdapter: BaseExpandableListAdapter? = null
    private var searchIcon : ImageButton? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    protected var serviceOrders: ArrayList<ServiceOrder>? = null
    private var scheduledStops: ArrayList<ScheduledStop>? = null
    private var serviceOrderFetchTask: ServiceOrderFetchTask? = null
    private var image_notification_text: TextView? = null
    private var res: Resources? = null
    private val LOGOUT = "Logout"
    private var date: Calendar? = null
    private var progressDialog: AlertDialog? = null
    private var driverSignatureURL: String? = ""
    private var footerButtonsLayout: LinearLayout? = null
    private var nextDayButton: ImageView? = null
    private var prevDayButton: ImageView? = null
    private var noServiceOrdersText: TextView? = null
    private var item_position = 0
    private var listHeaderBar: RelativeLayout? = null
    private var cacheData: CacheData? = null
    private var sonimBroadcastReceiver: SonimScanBroadcastReceiver? = null
    private var zebraBroadcastReceiver: ZebraScanBroadcastReceiver? = null
    private var serviceOrderId: String = ""
    private var scanButton: Button? = null
    private var scanCodeEditText: EditText? = null
    private var lineitems_incre: Int = 0
    private var barcodesNumberList = ArrayList<String>()
    var titleArray = ArrayList<PalletDriverLineItemModel>()
    var hashMap = HashMap<String, List<PalletDriverLineItemModel>>()
    private var noImage_layout: LinearLayout? = null
    private var routeScoreTextView: TextView? = null
    private var scoreLayout: LinearLayout? = null
    private var Scannedpotion = 0
    private var imageReceiver: ImageReceiver? = null

    companion object {
        @JvmField
        var status = true
    }

    inner class SonimScanBroadcastReceiver : BroadcastReceiver() {
        var context: Context? = null
        override fun onReceive(
            context: Context,
            intent: Intent
        ) {
            this.context = context
            // The shared status flag gates broadcast scans. While it is false, scans are dropped.
            if (status) {
                val data = intent.getStringExtra("data")
                // Broadcasts with a missing or empty "data" extra are ignored.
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
        DWUtilities.CreateDWProfile(res?.getString(R.string.activity_intent_filter_action))
        serviceOrderManager = ServiceOrderManager(this@DriverChecklistActivity)
        searchIcon = findViewById<ImageButton>(R.id.searchIcon)
        // INVISIBLE keeps the icon's space in the header layout.
        searchIcon?.visibility = View.INVISIBLE
        noServiceOrdersText = findViewById<TextView>(R.id.noServiceOrdersText)
        scanButton = findViewById<Button>(R.id.scanButtonId)
        scanCodeEditText = findViewById<EditText>(R.id.scanCodeEditText)
        scanCodeEditText?.requestFocus()
        expandableListView = findViewById<View>(R.id.expandableListView) as ExpandableListView
        listHeaderBar = findViewById<RelativeLayout>(R.id.list_header_bar)
        footerButtonsLayout = findViewById<LinearLayout>(R.id.footerButtons)
        val confirmButton = findViewById<Button>(R.id.confirm_button)
        val editButton = findViewById<Button>(R.id.edit_button)
        routeScoreTextView = findViewById<TextView>(R.id.routeScoreTextView)
        scoreLayout = findViewById<LinearLayout>(R.id.scoreLayout)
        // This assumes the application object is a CacheData; otherwise the cast throws.
        cacheData = applicationContext as CacheData
        noImage_layout = findViewById<LinearLayout>(R.id.noImage_layout)
        scanButton?.setOnClickListener {
            IntentIntegrator(this@DriverChecklistActivity).setCaptureActivity(CustomScannerActivity::class.java).initiateScan()
        }
        scanCodeEditText?.setOnKeyListener { view, keyCode, event ->
        var brcd=scanCodeEditText?.text.toString()

            // The field is cleared on the first Enter event, so the matching key-up sees empty
            // text and returns false, and each scan is checked once. Returning true consumes
            // Enter, and other keys still reach the field.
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
        // Confirming needs a network connection; offline, only an error is shown.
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
        var data: HashMap<String?, Any?>? = null
        // Saved state from the parent is preferred, but it is dropped when its "activity" entry
        // names a different class, so another screen's data is never restored here.
        if (parent?.lastNonConfigurationInstance  != null) {
            data = parent.lastNonConfigurationInstance as HashMap<String?, Any?>
            if (data["activity"] != this.localClassName) {
                data = null
            }
        } else if (lastNonConfigurationInstance != null) {
            // A failed cast leaves data null, which falls through to a fresh fetch below.
            try {
                data = lastNonConfigurationInstance as HashMap<String?, Any?>
            } catch (e: Exception) {
                // May or may not be relevant. There is the possibility that the
                // source activity returned an object different than a HashMap.
            }
            val cache = CacheData.getInstance()
            cache?.tabManager?.OnCheckListClicked()
            if (data != null) {
                // Saved data only counts when it belongs to this activity
                val savedData = if (data["activity"] != null && data["activity"] == this.localClassName) data else null
                // The button state is set only when the saved map belongs to this activity and
                // holds service orders; a signature URL that is null or empty means the checklist
                // is still unconfirmed.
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
                // From here on only a matching map counts as restored state.
                data = savedData
            }
        }
        // The date comes from the launching intent and falls back to today.
        if (data == null) {
            // No saved state: fetch the service orders for the date
            val bundle = intent.extras
            if (bundle != null) {
                date = bundle["date"] as Calendar?
            }
            if (date == null) {
                date = Utils.today()
            }
            // The fetch task is created only with a non-null date.
            serviceOrderFetchTask = if (date != null) ServiceOrderFetchTask(parent, date!!) else null
            serviceOrderFetchTask?.execute("")
        } else {
            // Restored state redraws from the saved orders without fetching again, still falling
            // back to today for a missing date.
            date = data["date"] as Calendar?
            serviceOrders = data["serviceOrders"] as ArrayList<ServiceOrder>?
            if (date == null) {
                date = Utils.today()
            }
            updateScreen(false)
        }
        // Set on both paths, so the shared route date always matches this screen.
        Utils.selected_route_date = date


        // A failed registration is only logged, and the screen keeps working without "image"
        // broadcasts. From Tiramisu on, the flags from getReceiverFlags are passed.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                this.registerReceiver(imageReceiver,IntentFilter("image"), getReceiverFlags())
            } else
                this.registerReceiver(imageReceiver, IntentFilter("image"))
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The comparison ignores case. A null cache or value leaves the day buttons in their
        // layout state.
        if(cacheData?.enableDriverLogin.equals("true", ignoreCase = true)) {
            checkAndHandleNextAndPrevious(date)
        }
        // A null cache counts as barcode scanning disabled.
        if(cacheData?.enableMobileBarcode ?: false) {
            scanButton?.visibility = View.VISIBLE
        }else{
            scanButton?.visibility = View.GONE

        }


    }

    fun updateTotalRouteScore(){
        if(cacheData!=null && cacheData!!.enableDriverScores == true) {
            routeScoreTextView?.visibility = View.VISIBLE
            // A missing or empty stored score is shown as 0.
            if(CacheData.getInstance().getStringPreference("total_route_score").isNullOrEmpty()){
                routeScoreTextView?.text = res?.getString(R.string.score_lable) +" 0"
            }else {
                routeScoreTextView?.text = res?.getString(R.string.score_lable) + " " + CacheData.getInstance().getStringPreference("total_route_score")
            }
        }else{
            scoreLayout?.visibility = View.INVISIBLE
            routeScoreTextView?.visibility = View.GONE
        }

        // A limited carrier hides the score even when scores are enabled, so this check runs after
        // the branch above.
        if(cacheData!=null && cacheData!!.isLimitedCarrier()){
            routeScoreTextView?.visibility = View.GONE
            routeScoreTextView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Today shows only next, a past date shows both, and a future date shows only previous. The
     * same-day check runs first because compareTo compares exact instants.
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
        // OTP login hides both buttons whatever the date, so this check has to stay last.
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
        // Back is consumed, so the dialog closes only through the close or negative buttons, or a
        // positive choice.
        dialog.setOnKeyListener { dialogInterface, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }
        dialog.show()
    }


}
