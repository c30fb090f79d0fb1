package com.caldetia.servicemanager

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.drawable.Drawable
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
import android.widget.TableLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.PalletLineItemModel
import com.caldetia.servicemanager.model.RequiredForms
import com.caldetia.servicemanager.model.SearchLineItemModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

// This file shows one part of the ServiceOrderServicesScreen activity: its fields, their
// accessors, and the broadcast receiver for Sonim scanners. The rest of the class is in other parts.
// Members from other parts that this code uses:
//   private fun checkBarCodeInList(barCodeNumber: String)
//   inner class CheckItemsTask : AsyncTask
//   inner class GoToSig : AsyncTask
//   inner class ImageReceiver : BroadcastReceiver
//   private inner class SearchLineItemAdapter : ArrayAdapter<SearchLineItemModel>
//   private inner class ServiceOrderItemsAdapter : ArrayAdapter<ServiceOrderItems>, View.OnClickListener
//   inner class ZebraScanBroadcastReceiver : BroadcastReceiver
class ServiceOrderServicesScreen : AppCompatActivity() {
    companion object {
        /**
         * The two codes must stay distinct so the two cases can be told apart.
         */
        private val SIGNATURE_INTENT = 200
        private val IMAGE_CAPTURE_INTENT = 201
        private val TYPE_DATA = 0
        private val TYPE_DIVIDER = 1
        @JvmField
        var serviceOrderServicesScreen: Activity? = null
        private val LOCALMODEDATA = 100;
    }

    var scheduleLayout: LinearLayout? = null
    var list_header_bar: TableLayout? = null
    private var itemsLayout: LinearLayout? = null
    private var signatureImageView: ImageView? = null
    var docsFrameLayout: FrameLayout? = null
    var notesFrameLayout: FrameLayout? = null
    var imagesFrameLayout: FrameLayout? = null
    var advanceFormFlag: Boolean = false

    internal var expandableListView: ExpandableListView? = null
    private var refreshButton: ImageButton? = null

    private var selectallitemsText: TextView? = null
    var checkAllCheckbox: CheckBox? = null
    private var checkAllLayout: LinearLayout? = null
    private var retainedHashMap: HashMap<String, Any>? = null
    var formsFrameLayout: FrameLayout? = null
    var listviewLayout: RelativeLayout? = null
    private var closedrawable: Drawable? = null
    private var searchdrawable: Drawable? = null
    /**
     * Reading any lateinit view field before it is assigned throws
     * UninitializedPropertyAccessException instead of returning null.
     */
    lateinit var searchLineLayout: RelativeLayout
    lateinit var searchSelectedCountTv: TextView
    private var orderTitle: TextView? = null
    private var orderDescription: TextView? = null
    /**
     * Defaults to "" rather than null, so string operations on it never need a null check.
     */
    private var orderNumber: String = ""
    var description_header_bar: RelativeLayout? = null
    var descriptionScroll: ScrollView? = null
    private var signature_declaration: TextView? = null
    var description: EditText? = null
    private var signature_text: String = ""
    var cacheData: CacheData? = null
    private var customProgressDialog: CustomProgressDialog? = null
    var drawableManager: DrawableManager? = null
    private var jobName: String = ""
    private var res: Resources? = null
    private var signUrlpath: String? = null
    private var goToSig: GoToSig? = null
    var categoryEditText: EditText? = null
    /**
     * Starts empty and is never null, so callers can add to it without a null check.
     */
    private var barcodesNumberList = ArrayList<String>()
    var scanButton: Button? = null
    private var scanCodeEditText: EditText? = null
    private var addLineItemButton: Button? = null
    private var clearOldSignatureButton: Button? = null
    var search: String = ""
    private var searchViewGroup: RelativeLayout? = null
    private var searchListView: ListView? = null
    private var searchIcon: ImageView? = null
    lateinit var searchEditText: EditText
    lateinit var searchCancelBtn: TextView

    var headerText = ""
    var headerTitle: TextView? = null
    var searchLayout: RelativeLayout? = null
    private var search_list: ArrayList<SearchLineItemModel> = ArrayList()
    private var listadapter: SearchLineItemAdapter? = null
    private var listview: ListView? = null
    /**
     * Nullable, but it starts as "" rather than null, so an unset value and an empty value look
     * the same until something assigns null.
     */
    var requiredFormString: String? = ""
    var titleArray: ArrayList<PalletLineItemModel> = ArrayList()
    /**
     * Group key to its child items. A key absent from the map yields null from get, not an empty
     * list.
     */
    var hashMap: HashMap<String, List<PalletLineItemModel>> = HashMap()
    private var expandableListAdapter: BaseExpandableListAdapter? = null
    var advanceFormTemplates: ArrayList<AdvanceFormModel> = ArrayList()
    private var serviceOrderId: String? = null
    private var requiredFromsList: ArrayList<RequiredForms>? = null
    var searchText: String = ""
    var groupSearchItemsList: ArrayList<ServiceOrderItems> = ArrayList()
    private var searchListStatus = HashMap<String, Boolean>()
    var signature_button_layout: LinearLayout? = null
    var notesEditText: EditText? = null
    var palletEditText: EditText? = null
    private var received_items_text: TextView? = null
    var skuCode: EditText? = null
    private var footerButtons: LinearLayout? = null
    private var layout_check_addline: LinearLayout? = null
    private var imagesButton: ImageView? = null
    private var formsButton: ImageView? = null
    private var paymentButton: ImageView? = null
    private var schedule_button: ImageView? = null
    var serviceOrder: ServiceOrder? = null
    var serviceOrderItemsList: ArrayList<ServiceOrderItems> = ArrayList()
    /**
     * All four counters start at zero and only change when other code updates them.
     */
    var num_picked_items: Int = 0
    var num_delivered_items: Int = 0
    var num_total_picked_items: Int = 0
    var num_total_delivered_items: Int = 0

    private var order_id: String? = null

    private var checkedItemsStr: String = ""
    private var checkedItemsDetails: String = ""
    var stopNumber: TextView? = null
    private var formButtonText: TextView? = null
    private var imageReceiver: ImageReceiver? = null
    private var image_notification_text: TextView? = null

    private var currentSignatureSection: LinearLayout? = null

    private var surfaceView: ServiceOrderCustomerSurfaceView? = null
    private var servicesProvidedButton: ImageView? = null
    private var servicesProvidedButtonText: TextView? = null
    private var noItemsLayout: LinearLayout? = null
    private var checkItemsTask: CheckItemsTask? = null
    private var notesButton: ImageView? = null

    private var items_enabled: Boolean = false
    private var dividerImage: ImageView? = null

    private var detailButton: ImageView? = null
    private var services_indicator: ImageView? = null
    private var serviceOrderItemsAdapter: ServiceOrderItemsAdapter? = null
    private var quick_stop = false
    private var removeHypenFlag = false


    /**
     * Lateinit, so it must be set before first use or access throws.
     */
    private lateinit var startRouteInterface: StartRouteInterface
    var details_button_layout: LinearLayout? = null
    private var item_position: Int = 0

    private var backButton: ImageButton? = null
    var checkAllTextView: TextView? = null
    /**
     * Android's unregisterReceiver needs the same instance that was registered, so the scanner
     * receivers are held in fields rather than created inline.
     */
    private var zebraBroadcastReceiver: ZebraScanBroadcastReceiver? = null
    private var sonimBroadcastReceiver: SonimScanBroadcastReceiver? = null


    private var serviceOrderManager: ServiceOrderManager? = null

    private var acceptButton: Button? = null
    private var Scannedpotion: Int = 0

    /**
     * Inner class, so that onReceive can call the activity's checkBarCodeInList with the scanned
     * text. Each broadcast is handled on its own; nothing is queued or de-duplicated here.
     */
    inner class SonimScanBroadcastReceiver : BroadcastReceiver() {

        /**
         * Null until the first broadcast arrives.
         */
        var context: Context? = null

        override fun onReceive(context: Context, intent: Intent) {
            // Keeps the context of the latest delivery. It is overwritten on every broadcast, even
            // one whose payload is then ignored.
            this.context = context
            val dataString = intent.getStringExtra("data")
            // Only a non-empty "data" extra reaches checkBarCodeInList. A missing extra (null) or
            // an empty string is dropped without any feedback.
            if (dataString != null && dataString.length > 0) {
                checkBarCodeInList(dataString)
            }

        }
    }

}
