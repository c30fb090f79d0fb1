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
        // The static handle is cleared here when it still points at this instance.
        if(serviceOrderServicesScreen === this) {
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
                    // Only the row of the item id named in the broadcast has its image list
                    // replaced, not appended to, with the images stored for that item.
                    if (serviceOrderItemsList[i]!!.item_id != ServiceOrderItemId) continue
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
     * Shows the list only when there are items; otherwise it shows the
     * no-items layout.
     */
    private fun loadItemsList() {
        if (serviceOrderItemsList.size > 0) {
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
                acceptButton!!.isEnabled = true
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
