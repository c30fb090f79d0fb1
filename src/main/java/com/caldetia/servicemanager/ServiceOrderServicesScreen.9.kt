package com.caldetia.servicemanager

import android.content.res.Resources
import android.media.MediaPlayer
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

class ServiceOrderServicesScreen : AppCompatActivity() {

    var expandableListView: ExpandableListView? = null

    private var serviceOrder: ServiceOrder? = null

    private var serviceOrderItemsList: ArrayList<ServiceOrderItems>? = arrayListOf()

    private var barcodesNumberList = arrayListOf<String>()


    private var serviceOrderManager: ServiceOrderManager? = null
    private var expandableListAdapter: BaseExpandableListAdapter? = null

    private var cacheData: CacheData? = null

    /**
     * Row to scroll to after a successful scan. It keeps its old value when the barcode is in no
     * entry of barcodesNumberList.
     */
    private var Scannedpotion = 0

    /**
     * True while a scan is being retried without its trailing hyphen part.
     */
    private var removeHypenFlag: Boolean = false

    private var res: Resources? = null


    /**
     * Looks up a scanned barcode in the line items, marks the matching items as delivered
     * (or asks for the item form first) and reports the result.
     *
     * @param barCode Bar code number scanned
     */
    private fun scannedCheckBarCodeInList(barCode: String?) {
        var delivereditempresent = false
        var valueToDisplay = 0
        var itempresent = false
        // Holds the number of matches first, then acts as the go-ahead. Only a value of 1 lets the
        // loop below deliver anything.
        var palletdelivered = 0
        for (m in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
            // Canceled items are left out of every match count.
            if (serviceOrderItemsList?.get(m)?.order_status?.equals("Canceled", true) == true) {
                continue
            }
            // The comparison ignores case, and a null pallet number matches only a null barcode.
            if (serviceOrderItemsList?.get(m)?.pallet_number.equals(barCode, true)) {
                // A pallet item counts as delivered only when its delivered quantity equals the
                // quantity to be shown.
                if ((serviceOrderItemsList?.get(m)?.delivered == true && serviceOrderItemsList?.get(m)?.deliveredQuantity == serviceOrderItemsList?.get(m)?.quantityToBeShown())) {
                    palletdelivered = palletdelivered + 1
                }
            }
        }

        // A nonzero count means the barcode is handled as a pallet. Otherwise it is matched
        // against single items.
        val palletCount = Utils.getPalletMatchedCountFromItems(serviceOrderItemsList, barCode)

        var ispalletDelivered = false
            if (palletCount != 0) {
                if (palletdelivered == palletCount) {
                    ispalletDelivered = true
                } else {
                    // When any item on the pallet is still open, the count is forced to 1. That is
                    // the value the loop below needs before it marks each matching pallet item as
                    // delivered.
                    palletdelivered = 1
                }
            } else {
                if (palletCount == 0){
                palletdelivered = 0
                for (m in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
                    if (serviceOrderItemsList?.get(m)?.order_status?.equals("Canceled", true) == true) {
                        continue
                    }
                    // With SKU scanning on, the barcode is matched against the serial number
                    // instead of the item number. valueToDisplay keeps the delivered quantity of
                    // the last match for the counting branches below.
                    if (cacheData?.enable_sku_number_scan == true) {
                        if (serviceOrderItemsList?.get(m)?.serial_number.equals(barCode, true)) {
                            palletdelivered = palletdelivered + 1
                            valueToDisplay = serviceOrderItemsList?.get(m)?.deliveredQuantity ?: 0
                            if ((serviceOrderItemsList?.get(m)?.deliveredQuantity == serviceOrderItemsList?.get(m)?.quantityToBeShown())) {
                                delivereditempresent = true
                            }
                        }
                    } else {
                        if (serviceOrderItemsList?.get(m)?.number.equals(barCode, true)) {
                            palletdelivered = palletdelivered + 1
                            if ((serviceOrderItemsList?.get(m)?.deliveredQuantity == serviceOrderItemsList?.get(m)?.quantityToBeShown())) {
                                delivereditempresent = true
                            }
                        }
                    }
                }
                }
            }

            // A scan is rejected only for a single complete match or a fully delivered pallet.
            // With several matches the loop below changes nothing, and the multiple-found dialog
            // is shown at the end.
            if ((delivereditempresent && palletdelivered == 1) || ispalletDelivered) {
                Toast.makeText(
                        this@ServiceOrderServicesScreen,
                    res?.getString(R.string.scan_item_already_scanned),
                        Toast.LENGTH_LONG
                )
                        .show()
                // Plays the failure sound and restarts scanning for the next code.
                MediaPlayer.create(this, R.raw.bananapeelslipzip).start()
                initiateScan()
                return
            }
        // Set when the scan stops to let the user fill in the item form
        var formDialogShown = false
        for (i in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
            if (palletCount != 0) {
                if (serviceOrderItemsList?.get(i)?.pallet_number.equals(barCode, true)) {
                    if (palletdelivered == 1) {
                        serviceOrderItemsList?.get(i)?.delivered = true
                        if (cacheData?.enableItemMaster == true) {
                            val lineItem = serviceOrderItemsList?.get(i)
                            // The item stays undelivered until its form is submitted. The loop
                            // stops here, so no other item is updated while the dialog is open.
                            if (lineItem != null && !isFormSubmitted(lineItem)) {
                                serviceOrderItemsList?.get(i)?.delivered = false
                                displayScanFormDialog(lineItem)
                                formDialogShown = true
                                break
                            }
                        }
                        // Index i is read from both serviceOrderItemsList and
                        // itemsWithoutDriverCode, so the two lists must hold the same items in the
                        // same order.
                        serviceOrderItemsList?.get(i)?.deliveredQuantity = serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0
                        // A blank or missing return code is sent as "None".
                        val returncodetemp = if (serviceOrderItemsList?.get(i)?.returnCode.isNullOrEmpty()) "None" else serviceOrderItemsList?.get(i)?.returnCode
                        insertAndUpdateEditedLineItem(serviceOrderItemsList?.get(i)?.item_id
                                ?: "",
                                serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(),
                            returncodetemp, "")
                        // The order is saved after every item update rather than once at the end.
                        serviceOrder?.items = serviceOrderItemsList
                        serviceOrderManager?.save(serviceOrder)
                        showToastForScannedBarcode("Quantity: ${serviceOrderItemsList?.get(i)?.quantityToBeShown()} Actual: ${serviceOrderItemsList?.get(i)?.deliveredQuantity}")
                        expandableListAdapter?.notifyDataSetInvalidated()
                    }
                    itempresent = true
                }
            } else {
                if (cacheData?.enable_sku_number_scan == true) {
                    if (serviceOrderItemsList?.get(i)?.serial_number.equals(barCode, true)) {
                        if (palletdelivered == 1) {
                            // A quantity of exactly 1 is delivered in full on one scan. Larger and
                            // smaller quantities move one unit per scan.
                            if (serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() == 1 ) {
                                serviceOrderItemsList?.get(i)?.delivered = true
                                if (cacheData?.enableItemMaster == true) {
                                    val lineItem = serviceOrderItemsList?.get(i)
                                    if (lineItem != null && !isFormSubmitted(lineItem)) {
                                        serviceOrderItemsList?.get(i)?.delivered = false
                                        displayScanFormDialog(lineItem)
                                        formDialogShown = true
                                        break
                                    }
                                }
                                serviceOrderItemsList?.get(i)?.deliveredQuantity = serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0
                                serviceOrder?.items = serviceOrderItemsList
                                serviceOrderManager?.save(serviceOrder)
                                val returncodetemp = if (serviceOrderItemsList?.get(i)?.returnCode.isNullOrEmpty()) "None" else serviceOrderItemsList?.get(i)?.returnCode
                                insertAndUpdateEditedLineItem(serviceOrderItemsList?.get(i)?.item_id.orEmpty(),
                                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                        serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(),
                                        returncodetemp, "")
                                showToastForScannedBarcode("Quantity: ${serviceOrderItemsList?.get(i)?.quantityToBeShown()} Actual: ${serviceOrderItemsList?.get(i)?.deliveredQuantity}")
                                expandableListAdapter?.notifyDataSetInvalidated()
                            } else if ((serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0) > 1) {
                                serviceOrderItemsList?.get(i)?.delivered = true
                                if (cacheData?.enableItemMaster == true) {
                                    val lineItem = serviceOrderItemsList?.get(i)
                                    if (lineItem != null && !isFormSubmitted(lineItem)) {
                                        serviceOrderItemsList?.get(i)?.delivered = false
                                        displayScanFormDialog(lineItem)
                                        formDialogShown = true
                                        break
                                    }
                                }
                                if (serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() != serviceOrderItemsList?.get(i)?.deliveredQuantity) {
                                    // Each scan adds one unit, starting from the delivered
                                    // quantity found by the match loop. With a quantity of 3 and 1
                                    // delivered, this scan sets 2, and the next sets 3.
                                    serviceOrderItemsList?.get(i)?.deliveredQuantity = valueToDisplay + 1
                                    valueToDisplay = 0
                                }
                                serviceOrder?.items = serviceOrderItemsList
                                serviceOrderManager?.save(serviceOrder)
                                val returncodetemp = if (serviceOrderItemsList?.get(i)?.returnCode.isNullOrEmpty()) "None" else serviceOrderItemsList?.get(i)?.returnCode
                                insertAndUpdateEditedLineItem(serviceOrderItemsList?.get(i)?.item_id.orEmpty(),
                                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                        serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(),
                                        returncodetemp, "")
                                showToastForScannedBarcode("Quantity: ${serviceOrderItemsList?.get(i)?.quantityToBeShown()} Actual: ${serviceOrderItemsList?.get(i)?.deliveredQuantity}")
                                expandableListAdapter?.notifyDataSetInvalidated()
                            } else if ((serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0) < 1) {
                                serviceOrderItemsList?.get(i)?.delivered = true
                                if (cacheData?.enableItemMaster == true) {
                                    val lineItem = serviceOrderItemsList?.get(i)
                                    if (lineItem != null && !isFormSubmitted(lineItem)) {
                                        serviceOrderItemsList?.get(i)?.delivered = false
                                        displayScanFormDialog(lineItem)
                                        formDialogShown = true
                                        break
                                    }
                                }
                                if (serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() != serviceOrderItemsList?.get(i)?.deliveredQuantity) {
                                    // Quantities below 1 count down instead. With a quantity of -2
                                    // and 0 delivered, this scan sets -1 and the next sets -2,
                                    // after which a further scan is reported as already scanned.
                                    serviceOrderItemsList?.get(i)?.deliveredQuantity = valueToDisplay - 1
                                    valueToDisplay = 0
                                }
                                serviceOrder?.items = serviceOrderItemsList
                                serviceOrderManager?.save(serviceOrder)
                                val returncodetemp = if (serviceOrderItemsList?.get(i)?.returnCode.isNullOrEmpty()) "None" else serviceOrderItemsList?.get(i)?.returnCode
                                insertAndUpdateEditedLineItem(serviceOrderItemsList?.get(i)?.item_id.orEmpty(),
                                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                        serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(),
                                        returncodetemp, "")
                                showToastForScannedBarcode("Quantity: ${serviceOrderItemsList?.get(i)?.quantityToBeShown()} Actual: ${serviceOrderItemsList?.get(i)?.deliveredQuantity}")
                                expandableListAdapter?.notifyDataSetInvalidated()
                            }
                        }
                        itempresent = true
                    }
                } else {
                    if (serviceOrderItemsList?.get(i)?.number.equals(barCode, true)) {
                        if (palletdelivered == 1) {
                            serviceOrderItemsList?.get(i)?.delivered = true
                            if (cacheData?.enableItemMaster == true) {
                                val lineItem = serviceOrderItemsList?.get(i)
                                if (lineItem != null && !isFormSubmitted(lineItem)) {
                                    serviceOrderItemsList?.get(i)?.delivered = false
                                    displayScanFormDialog(lineItem)
                                    formDialogShown = true
                                    break
                                }
                            }
                            serviceOrderItemsList?.get(i)?.deliveredQuantity = serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0
                            serviceOrder?.items = serviceOrderItemsList
                            serviceOrderManager?.save(serviceOrder)
                            val returncodetemp = if (serviceOrderItemsList?.get(i)?.returnCode.isNullOrEmpty()) "None" else serviceOrderItemsList?.get(i)?.returnCode
                            insertAndUpdateEditedLineItem(serviceOrderItemsList?.get(i)?.item_id.orEmpty(),
                                    serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                    serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(),
                                    returncodetemp, "")
                            showToastForScannedBarcode("Quantity: ${serviceOrderItemsList?.get(i)?.quantityToBeShown()} Actual: ${serviceOrderItemsList?.get(i)?.deliveredQuantity}")
                            expandableListAdapter?.notifyDataSetInvalidated()
                        }
                        itempresent = true
                    }
                }
            }
        }
            if (!formDialogShown) {
                if (!itempresent) {
                    val filterBarCode = Utils.removeLastHypenBarcode(barCode)
                    // Retry once with the trailing hyphen part of the barcode removed
                    if (!removeHypenFlag && !(barCode.equals(filterBarCode, true))) {
                        removeHypenFlag = true
                        scannedCheckBarCodeInList(filterBarCode)
                        return
                    } else {
                        removeHypenFlag = false
                        MediaPlayer.create(this, R.raw.bananapeelslipzip).start()
                        displayScanNotFoundDialog()
                    }
                } else {
                    MediaPlayer.create(this, R.raw.beepsoundbible).start()
                    // The scanner restarts only for a single match. After several matches it stays
                    // stopped, and a shown form dialog skips this step entirely.
                    if (palletdelivered == 1) {
                        initiateScan()
                    }
                    try {
                        val listSize = barcodesNumberList.size
                        for (i in 0 until listSize) {
                            val listData = barcodesNumberList[i]
                            // Each entry holds a row's barcodes joined by colons. The last row
                            // containing the scanned code sets the scroll position, and if no row
                            // does, the previous position is kept.
                            val result = listData.split(":")
                            if (barCode != null && result.contains(barCode)) {
                                Scannedpotion = i
                            }
                        }
                        // The row is placed 50 pixels below the top of the list. Scroll errors are
                        // only logged, so the delivery already saved stands.
                        expandableListView?.smoothScrollToPositionFromTop(Scannedpotion, 50)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        // When several items share the barcode, none of them is changed, and all are reported in
        // one dialog.
        if (palletdelivered > 1) {
            displayScanMultipleFoundDialog()
        }
        }


}
