package com.caldetia.servicemanager

import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.view.Window
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

/**
 * Driver checklist screen. Scans pallets or items against the loaded service orders, sets
 * driverChecked and checkedQuantity, and saves each changed order through serviceOrderManager.
 */
class DriverChecklistActivity : BaseActivity() {

    internal var expandableListView: ExpandableListView? = null
    private var expandableListAdapter: BaseExpandableListAdapter? = null
    private var serviceOrders: ArrayList<ServiceOrder>? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var barcodesNumberList: ArrayList<String> = arrayListOf()
    private var noServiceOrdersText: TextView? = null
    private var lineitems_incre = 0
    private var Scannedpotion = 0
    private var cacheData: CacheData? = null
    private var res: Resources? = null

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
                    // Runs only when the scan returned contents. A cancelled scan leaves the
                    // screen unchanged.
                    updateScreen(true)
                }
            }
        }

        // Checked separately from the request code. Any result with code 100 and a "barcode" extra
        // goes through this path.
        if (resultCode == 100) {
            if (data != null && data.hasExtra("barcode")) {
                //code found
                checkBarCodeInList(data.getStringExtra("barcode"))
            }
        }

    }

    fun initiateScan() {

        if (serviceOrders != null) {
            // No scanner is launched once every item is scanned. This ends the scan chains started
            // after each successful or repeated scan.
            if (!isAllItemsScanned()) {
                val integrator = IntentIntegrator(this)
                integrator.setCaptureActivity(CustomScannerActivity::class.java).initiateScan()
            }
        }
    }

    /**
     * Matches a scanned code against the loaded orders and updates driver checks. A pallet code
     * marks every item on that pallet as fully checked. Otherwise the code is matched per item, by
     * serial_number when SKU scan is enabled and by number when it is not. Cancelled orders and
     * cancelled items are ignored throughout.
     */
    private fun scannedcheckBarCodeInList(barcode: String) {

        if (serviceOrders != null) {
            if (serviceOrders?.size!! > 0) {
                noServiceOrdersText?.visibility = View.GONE

                var checked = 0
                var itemFound = false
                var barcodeAlreadyScanned = false
                var areAllQuantitiesChecked = false
                // First pass counts the items whose pallet_number matches and that are already
                // fully checked by the driver.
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


                val palletMatchedCount = Utils.getPalletMatchedCountFromOrders(serviceOrders, barcode)

                // If every item on a matching pallet is already complete, the pallet counts as
                // scanned already. Otherwise the pallet is treated as one new match.
                if (palletMatchedCount != 0){
                    if (checked == palletMatchedCount) {
                        barcodeAlreadyScanned = true
                    } else {
                        barcodeAlreadyScanned = false
                        // Forcing checked to 1 lets the update pass below mark every item on the
                        // pallet, because that pass only writes when checked == 1. For example, a
                        // pallet of 3 items with 1 already done gives checked = 1, and all 3 are
                        // set to full quantity.
                        checked = 1
                    }
                }else if (palletMatchedCount == 0){
                    // Without a pallet match, checked is recounted as the number of items matching
                    // by serial or number.
                    checked = 0
                    for (serviceOrder in serviceOrders!!) {
                        if (serviceOrder.items != null && serviceOrder.itemsWithPositiveQuantity.size > 0) {
                            if (!serviceOrder.serviceOrderStatus.equals("Canceled", ignoreCase = true)) {

                                if (serviceOrder.itemsWithPositiveQuantity.size > 0) {

                                    for (i in 0 until serviceOrder.itemsWithPositiveQuantity.size) {
                                        if (!serviceOrder.itemsWithPositiveQuantity[i].order_status.equals("Canceled", ignoreCase= true)) {
                                            // With SKU scanning enabled, only serial_number is
                                            // compared. The number field is never tried in that
                                            // mode.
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

                // An item match counts as already scanned only when exactly one item matched and
                // it is complete. With several matches the flag is ignored, and the multiple-match
                // dialog is shown instead.
                if ((areAllQuantitiesChecked && checked == 1) || barcodeAlreadyScanned) {
                    Toast.makeText(this, res?.getString(R.string.scan_item_already_scanned), Toast.LENGTH_LONG).show()

                    MediaPlayer.create(this, R.raw.bananapeelslipzip).start()
                    // Reopens the scanner so the driver can scan the next code right away.
                    initiateScan()
                } else {
                    var itemFoundFlag = false
                    for (serviceOrder in serviceOrders!!) {
                        if (serviceOrder.items != null && serviceOrder.itemsWithPositiveQuantity.size > 0) {
                            if (!serviceOrder.serviceOrderStatus.equals("Canceled", ignoreCase = true)) {
                                if (serviceOrder.itemsWithPositiveQuantity.size > 0) {

                                    for (i in 0 until serviceOrder.itemsWithPositiveQuantity.size) {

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

                                                if (serviceOrder.itemsWithPositiveQuantity[i].serial_number.equals(barcode, ignoreCase = true)){
                                                    // Writes only when exactly one item matched. With
                                                    // several matches nothing is saved, and the driver
                                                    // gets the multiple-match dialog.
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
                                                                // Each scan adds one to the count. For example,
                                                                // quantity 3 with checkedQuantity 1 becomes 2, so a
                                                                // third scan completes the line.
                                                                serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity = lineitems_incre+1
                                                            }
                                                            saveLineItemBuffer(serviceOrder.itemsWithPositiveQuantity[i])
                                                            serviceOrderManager?.save(serviceOrder)
                                                            lineitems_incre = 0
                                                            Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                                                            expandableListAdapter?.notifyDataSetInvalidated()
                                                        }
                                                        else if (serviceOrder.itemsWithPositiveQuantity[i].quantity < 1){
                                                            serviceOrder.itemsWithPositiveQuantity[i].driverChecked = true
                                                            if (serviceOrder.itemsWithPositiveQuantity[i].quantity!= serviceOrder.itemsWithPositiveQuantity[i].checkedQuantity){
                                                                // Mirrors the branch above, but steps the count down
                                                                // by one from the stored base.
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
                                                if (serviceOrder.itemsWithPositiveQuantity[i].number.equals(barcode, ignoreCase = true)) {
                                                    if (checked == 1) {
                                                        serviceOrder.itemsWithPositiveQuantity[i].driverChecked = true
                                                        // A number match completes the whole line in one
                                                        // scan, whatever the quantity.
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

                    // A pallet scan shows one found message after the loop, not one per item.
                    if (palletMatchedCount != 0 && itemFoundFlag){
                        Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                    }


                    if (!itemFound) {
                        MediaPlayer.create(this, R.raw.bananapeelslipzip).start()
                        displayScanNotFoundDialog()
                    } else {
                        MediaPlayer.create(this, R.raw.beepsoundbible).start()

                        // The scanner is relaunched at once only for a single match. With several
                        // matches it restarts from the dialog buttons instead.
                        if (checked == 1)
                            initiateScan()
                        try{
                            for ((index, element) in barcodesNumberList.withIndex()) {
                                if (barcode != null){
                                    val stringArray = element.split(":")
                                    // Entries are colon-separated codes, and the match here is
                                    // exact and case-sensitive, unlike the item comparisons. The
                                    // last matching entry's index is used.
                                    if(stringArray.contains(barcode))
                                        Scannedpotion = index
                                }
                            }
                            // If no entry matched, the previous Scannedpotion is reused. The 50 is
                            // a pixel offset from the top.
                            expandableListView?.smoothScrollToPositionFromTop(Scannedpotion,50)

                        }catch (e: java.lang.Exception){
                            e.printStackTrace()
                        }


                    }

                    // Can follow the success beep, since several matching items still set
                    // itemFound.
                    if (checked > 1) {
                        displayScanMultipleFoundDialog()
                    }

                }
            }
        }
    }

    fun displayScanNotFoundDialog() {
        val scanNotFoundDialog = Dialog(this, R.style.CustomDialogTheme)
        scanNotFoundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        scanNotFoundDialog.setContentView(R.layout.single_button_dialog_with_close)
        // Back and outside touches do not dismiss this dialog. Only its buttons do.
        scanNotFoundDialog.setCancelable(false)
        val positiveButton: Button = scanNotFoundDialog.findViewById(R.id.positiveButton)
        val titleTextView: TextView = scanNotFoundDialog.findViewById(R.id.titleTextView)
        val messageTextView: TextView = scanNotFoundDialog.findViewById(R.id.messageTextView)
        val closeBtn: ImageButton = scanNotFoundDialog.findViewById(R.id.close_btn)

        val h = Handler()
        closeBtn.setOnClickListener {
            initiateScan()
            // The dialog is cancelled 100 ms after the scanner launch is requested, on the thread
            // that created the Handler.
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

        // This replaces the close listener set above. Closing therefore only dismisses the dialog
        // and does not restart the scanner.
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
     * Uses the same layout and button behaviour as the not-found dialog, with the multiple-match
     * texts.
     */
    fun displayScanMultipleFoundDialog() {
        val scanNotFoundDialog = Dialog(this, R.style.CustomDialogTheme)
        scanNotFoundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        scanNotFoundDialog.setContentView(R.layout.single_button_dialog_with_close)
        scanNotFoundDialog.setCancelable(false)
        val positiveButton: Button = scanNotFoundDialog.findViewById(R.id.positiveButton)
        val titleTextView: TextView = scanNotFoundDialog.findViewById(R.id.titleTextView)
        val messageTextView: TextView = scanNotFoundDialog.findViewById(R.id.messageTextView)
        val closeBtn: ImageButton = scanNotFoundDialog.findViewById(R.id.close_btn)

        titleTextView.text = getString(R.string.scan_item_multiple_title)
        val h = Handler()
        closeBtn.setOnClickListener {
            initiateScan()
            h.postDelayed({ scanNotFoundDialog.cancel() }, 100)
        }
        messageTextView.text = getString(R.string.scan_item_multiple_msg)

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

        // Replaces the earlier close listener, so closing does not relaunch the scanner.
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

}
