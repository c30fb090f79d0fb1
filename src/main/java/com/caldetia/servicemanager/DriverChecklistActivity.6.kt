package com.caldetia.servicemanager

import android.app.Dialog
import android.content.DialogInterface
import android.content.res.Resources
import android.media.MediaPlayer
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager

/**
 * Driver Checklist Interface class
 * Use to display service orders
 * List the item to deleviery
 **/
class DriverChecklistActivity : BaseActivity() {
    var expandableListView: ExpandableListView? = null
    private var expandableListAdapter: BaseExpandableListAdapter? = null

    /* Initialize Fields */
    private var serviceOrders: ArrayList<ServiceOrder>? = null
    private var noServiceOrdersText: TextView? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var res: Resources? = null
    var selectedDate : String? = null
    private var cacheData: CacheData? =null
    private var maximum_items_excel_download : Int = 0

    private var barcodesNumberList = ArrayList<String>()
    /**
     * Working value for serial-number scans of multi-quantity items. It is reset to 0 after each
     * update.
     */
    private var lineitems_incre = 0
    /**
     * Row index of the last scanned barcode. It is kept between scans and used for scrolling.
     */
    private var Scannedpotion = 0

    private fun checkBarCodeInList(barcodeValue:String?)
    {
        if(serviceOrders != null) {
            if (serviceOrders!!.size > 0) {
                // Orders exist, so the empty-list text is hidden before scanning.
                noServiceOrdersText?.visibility = View.GONE
                // barcodeFoundFlag marks an already-complete match (or any pallet match later).
                // multiBarcodeFoundFlag holds the number of matches, or 1 to allow pallet marking.
                // iterationFoundFlag marks that any item matched.
                var barcodeFoundFlag = 0
                var multiBarcodeFoundFlag = 0
                var iterationFoundFlag = 0
                var palletExistingItemCount : Int = 0
                var isAllPalletItemsChecked = false
                val serviceOrders1 = serviceOrders!!
                var eachPalletIterationCheck = 0
                // Count the pallet items that are already fully checked
                for(order in serviceOrders1) {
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

                // A nonzero count makes the barcode a pallet scan, and the item-number or serial
                // search below is skipped. The count is compared with eachPalletIterationCheck,
                // which counts only items on this pallet that are driver-checked and have
                // checkedQuantity equal to quantity.
                palletExistingItemCount = Utils.getPalletMatchedCountFromOrders(serviceOrders, barcodeValue)
                if(palletExistingItemCount != 0)
                {
                    // Example: 3 items on the pallet, 2 already complete, so 2 != 3 and the pallet
                    // is marked again. multiBarcodeFoundFlag is set to 1, the value the marking
                    // loop requires.
                    if(eachPalletIterationCheck == palletExistingItemCount)
                        isAllPalletItemsChecked = true
                    else
                        multiBarcodeFoundFlag = 1
                }
                else if(palletExistingItemCount == 0)
                {
                    for (order in serviceOrders!!) {
                        if (order.items != null) {
                            // Only non-canceled orders with positive-quantity items
                            if (order.getItemsWithPositiveQuantity().size > 0 && !order.serviceOrderStatus.equals("Canceled", ignoreCase = true)) {
                                if (order.getItemsWithPositiveQuantity().size > 0) {
                                    val itemsWithPositiveQuantity = order.getItemsWithPositiveQuantity()
                                    for (j in itemsWithPositiveQuantity.indices) {
                                        if (!itemsWithPositiveQuantity[j].order_status.equals("Canceled", ignoreCase = true)) {
                                            val cachedata = cacheData
                                            // The enable_sku_number_scan setting picks which field
                                            // the barcode is compared with: serial_number when on,
                                            // item number when off.
                                            if (cachedata != null && cachedata.enable_sku_number_scan) {

                                                if (itemsWithPositiveQuantity[j].serial_number.equals(barcodeValue, ignoreCase = true)) {
                                                    // Counts every matching line item across all orders.
                                                    // Only a count of exactly 1 lets the loop below
                                                    // change an item.
                                                    multiBarcodeFoundFlag += 1
                                                    // Holds the checked quantity of the last serial
                                                    // match, but the serial branch below reloads it
                                                    // before incrementing.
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

                // Stop with the "already scanned" sound when exactly one item matched and it was
                // already fully checked, or when every item on the matched pallet is already fully
                // checked. With two or more matches this is skipped even if all are complete, so
                // the multiple-match message below is shown.
                if ((barcodeFoundFlag == 1 && multiBarcodeFoundFlag == 1) || isAllPalletItemsChecked) {
                    Toast.makeText(this,res?.getString(R.string.scan_item_already_scanned),Toast.LENGTH_LONG).show()
                    val mediaPlayer = MediaPlayer.create(this,R.raw.bananapeelslipzip)
                    mediaPlayer.start()
                } else {
                    val serviceOrders1 = serviceOrders!!
                    for (order in serviceOrders1) {
                        if(order.items != null) {
                            // Only non-canceled orders with positive-quantity items
                            if (order.getItemsWithPositiveQuantity().size > 0 && !order.serviceOrderStatus.equals("Canceled", ignoreCase = true)) {
                                if (order.getItemsWithPositiveQuantity().size > 0) {
                                    val itemsWithPositiveQuantity = order.getItemsWithPositiveQuantity()
                                    for (j in itemsWithPositiveQuantity.indices) {
                                        // Pallet scans mark every item on the pallet complete in
                                        // one pass. The order is saved once per matching item, not
                                        // once per order.
                                        if (palletExistingItemCount != 0) {
                                            if (itemsWithPositiveQuantity[j].pallet_number.equals(barcodeValue, ignoreCase = true)) {
                                                if (multiBarcodeFoundFlag == 1) {
                                                    order.getItemsWithPositiveQuantity()[j].driverChecked = true
                                                    if (order.getItemsWithPositiveQuantity()[j].quantity != order.getItemsWithPositiveQuantity()[j].checkedQuantity)
                                                        order.getItemsWithPositiveQuantity()[j].checkedQuantity = order.getItemsWithPositiveQuantity()[j].quantity
                                                    saveLineItemBuffer(order.getItemsWithPositiveQuantity()[j])
                                                    serviceOrderManager?.save(order)
                                                    // Redraws the list after each save so the new
                                                    // checked state is visible.
                                                    expandableListAdapter?.notifyDataSetInvalidated()
                                                }
                                                // Set for each pallet item so that the "found" toast
                                                // and screen refresh after the loop run once, not
                                                // once per item.
                                                barcodeFoundFlag = 1
                                                iterationFoundFlag = 1
                                            }
                                        } else {
                                            val cachedata = cacheData
                                            if (cachedata != null && cachedata.enable_sku_number_scan) {
                                                if (itemsWithPositiveQuantity[j].serial_number.equals(barcodeValue, ignoreCase = true)) {
                                                    if (multiBarcodeFoundFlag == 1) {
                                                        // Serial scans by quantity. A quantity of 1
                                                        // completes the item on the first scan.
                                                        if (order.getItemsWithPositiveQuantity()[j].quantity == 1) {
                                                            order.getItemsWithPositiveQuantity()[j].driverChecked = true
                                                            order.getItemsWithPositiveQuantity()[j].checkedQuantity = order.getItemsWithPositiveQuantity()[j].quantity
                                                            saveLineItemBuffer(order.getItemsWithPositiveQuantity()[j])
                                                            serviceOrderManager?.save(order)
                                                            // Reset after each serial update so a later scan
                                                            // does not start from a stale count.
                                                            lineitems_incre = 0
                                                            Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                                                            updateScreen(true)
                                                            expandableListAdapter?.notifyDataSetInvalidated()
                                                        } else if (order.getItemsWithPositiveQuantity()[j].quantity > 1) {
                                                            order.getItemsWithPositiveQuantity()[j].driverChecked = true
                                                            if (order.getItemsWithPositiveQuantity()[j].quantity != order.getItemsWithPositiveQuantity()[j].checkedQuantity) {
                                                                lineitems_incre = order.getItemsWithPositiveQuantity()[j].checkedQuantity
                                                                // Each scan adds one unit until checkedQuantity
                                                                // reaches quantity. Example: quantity 3 and checked
                                                                // 1 becomes checked 2. At 3/3, further scans leave
                                                                // the count unchanged.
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
                                                // Matching by item number completes the whole
                                                // quantity in a single scan, unlike serial matching.
                                                if (itemsWithPositiveQuantity[j].number.equals(barcodeValue, ignoreCase = true)) {
                                                    // With more than one match no item is changed, but
                                                    // iterationFoundFlag is still set, so the scan
                                                    // counts as found.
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
                        // Pallet scans show their single "found" toast here. Item and serial scans
                        // already showed theirs inside the loop.
                        if (barcodeFoundFlag == 1) {
                            Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG).show()
                            updateScreen(true)
                            expandableListAdapter?.notifyDataSetInvalidated()
                        }
                    }
                    // Nothing matched in any branch, so the not-found sound and message are used.
                    if (iterationFoundFlag == 0) {
                        val mediaPlayer = MediaPlayer.create(this, R.raw.bananapeelslipzip)
                        mediaPlayer.start()
                        Toast.makeText(
                            this,
                            res?.getString(R.string.scan_item_found_not),
                            Toast.LENGTH_LONG
                        ).show()
                    } else {
                        val mediaPlayer = MediaPlayer.create(this, R.raw.beepsoundbible)
                        mediaPlayer.start()
                        try
                        {
                            // barcodesNumberList entries hold colon-separated barcodes for one
                            // list row. The last row containing the scanned value wins. If none
                            // contains it, Scannedpotion keeps the row from the previous scan.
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

                            // Scrolls the scanned row into view with an offset of 50 pixels from
                            // the top of the list. Scroll errors are only printed so the completed
                            // scan is not lost.
                            expandableListView?.smoothScrollToPositionFromTop(Scannedpotion,50)
                        }catch (e: Exception)
                        {
                            e.printStackTrace()
                        }


                    }

                    // Shown after the found handling because several line items share this
                    // barcode, and none of them was changed.
                    if(multiBarcodeFoundFlag > 1)
                    {
                        Utils.showErrorMessage(this,res?.getString(R.string.scan_item_multiple_title),res?.getString(R.string.scan_item_multiple_msg))
                    }
                }
            }
        }
    }

    /**
     * Returns how many images of the order have this title, not a yes/no value. Both order and its
     * images must be non-null, or the !! throws.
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

    private fun showExitDialog() {
        Log.d("Service Order", "Showing Exit Dialog")
        val dialog  = Dialog(this,R.style.CustomDialogTheme)

        dialog .requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog .setContentView(R.layout.double_button_dialog_with_close)
        dialog .setCancelable(true)
        var  dialogText : TextView = dialog .findViewById(R.id.titleTextView)
        dialogText.text = resources.getString(R.string.exit_dialog_exittext)
        // The message line is hidden so only the title question appears.
        var  disableMessageEndSignature = dialog  .findViewById(R.id.messageTextView) as TextView
        disableMessageEndSignature.visibility = View.GONE

        val posBtn = dialog .findViewById<Button>(R.id.positiveButton)
        val negBtn = dialog .findViewById<Button>(R.id.negativeButton)
        val closeBtn = dialog .findViewById<ImageButton>(R.id.close_btn)

        // Confirming closes the dialog and then finishes the activity.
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

        // The back key is consumed while the dialog is open, so only the buttons can close it.
        dialog.setOnKeyListener { dialogInterface: DialogInterface, keyCode: Int, keyEvent: KeyEvent? ->
            // Consume the back key while the dialog is shown
            if(keyCode == KeyEvent.KEYCODE_BACK)
            {
                return@setOnKeyListener true
            }
            false
        }

        // Any exception from show() is printed instead of crashing the activity.
        try
        {
            dialog.show()
        }catch (e : Exception)
        {
            e.printStackTrace()
        }

    }

    /**
     * Back asks for confirmation through the exit dialog instead of finishing straight away.
     */
    override fun onBackPressed() {
        showExitDialog()
    }


}
