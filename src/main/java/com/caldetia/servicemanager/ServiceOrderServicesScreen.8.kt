package com.caldetia.servicemanager

import android.content.Intent
import android.content.res.Resources
import android.media.MediaPlayer
import android.widget.BaseExpandableListAdapter
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.zxing.integration.android.IntentIntegrator
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

class ServiceOrderServicesScreen : AppCompatActivity() {
    private var serviceOrder: ServiceOrder? = null
    var expandableListView: ExpandableListView? = null
    private var expandableListAdapter: BaseExpandableListAdapter? = null
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems>? = ArrayList()
    private val barcodesNumberList: ArrayList<String> = ArrayList()
    /**
     * Row to scroll to after a successful scan. It keeps its value between scans.
     */
    private var Scannedpotion = 0

    private var serviceOrderManager: ServiceOrderManager? = null
    private var cacheData: CacheData? = null
    private var res: Resources? = null

    private var notesEditText: EditText? = null
    private var removeHypenFlag = false
    private var quick_stop = false
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A 200 result carrying "close" ends the screen. During a quick stop the order is first
        // updated through UpdateServiceOrderEvent with "finish" instead of closing directly.
        if (resultCode == 200 && data != null && data.hasExtra("close")) {
            if (quick_stop)
                UpdateServiceOrderEvent(this, "finish").execute("")
            else finish()
        }
        if (resultCode == 201 && data != null && data.hasExtra("close")) {
            finish()
        }
        if (resultCode == 100 && data != null && data.hasExtra("barcode")) {
            checkBarCodeInList(data.getStringExtra("barcode"))
        }
        // 49374 is the default request code of ZXing's IntentIntegrator. parseActivityResult
        // yields null for other codes, and null contents means the scan was cancelled.
        if (requestCode == 49374) {
            val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
                ?: return
            if (result.contents != null) {
                // With item scanning enabled and a notes field present, the scanned value goes
                // into the notes instead of being matched against the order.
                if (notesEditText != null && cacheData != null && cacheData!!.enableItemScan)
                    scannedDescriptionInList(result.contents)
                else {
                    scannedCheckBarCodeInList(result.contents)
                }
            }
        }
    }

    private fun checkBarCodeInList(barCodeNumber: String?) {
        var barCodeMatchedDelivered = false
        var palletCount = 0
        var skuCountNumber = 0
        var scannedQuantity = 0
        // count the items on this pallet that are already fully delivered
        for (k in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
            if (!serviceOrderItemsList?.get(k)?.order_status
                    .equals("Canceled", ignoreCase = true)
            ) {
                if (serviceOrderItemsList?.get(k)?.pallet_number
                        .equals(barCodeNumber, ignoreCase = true)
                ) {
                    if (serviceOrderItemsList?.get(k)?.delivered == true) {
                        if (serviceOrderItemsList?.get(k)?.deliveredQuantity == serviceOrderItemsList?.get(k)?.quantityToBeShown()) {
                            skuCountNumber = skuCountNumber + 1
                        }
                    }
                }
            }
        }
        val matchedCount = Utils.getPalletMatchedCountFromItems(serviceOrderItemsList, barCodeNumber)
        if (matchedCount != 0) {
            // If the fully delivered count equals matchedCount, the pallet is treated as already
            // scanned. Otherwise skuCountNumber is forced to 1 so the marking loop below handles
            // the whole pallet as one match.
            if (skuCountNumber == matchedCount) {
                palletCount = 1
            } else {
                skuCountNumber = 1
            }
        } else if (matchedCount == 0) {
            // Without a pallet match, the code is compared with serial_number when SKU-number
            // scanning is on, otherwise with number. Canceled items are skipped.
            skuCountNumber = 0
            for (k in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
                if (!serviceOrderItemsList?.get(k)?.order_status
                        .equals("Canceled", ignoreCase = true)
                ) {
                    if (cacheData != null && cacheData!!.enable_sku_number_scan) {
                        if (serviceOrderItemsList?.get(k)?.serial_number
                                .equals(barCodeNumber, ignoreCase = true)
                        ) {
                            skuCountNumber = skuCountNumber + 1
                            // scannedQuantity keeps the delivered count of the last serial match.
                            // It is the base for the one-step change below and is only meaningful
                            // when exactly one item matches.
                            scannedQuantity = serviceOrderItemsList?.get(k)?.deliveredQuantity ?: 0
                            if (serviceOrderItemsList?.get(k)?.deliveredQuantity == serviceOrderItemsList?.get(k)?.quantityToBeShown()) {
                                barCodeMatchedDelivered = true
                            }
                        }
                    } else {
                        if (serviceOrderItemsList?.get(k)?.number
                                .equals(barCodeNumber, ignoreCase = true)
                        ) {
                            skuCountNumber = skuCountNumber + 1
                            if (serviceOrderItemsList?.get(k)?.deliveredQuantity == serviceOrderItemsList?.get(k)?.quantityToBeShown()) {
                                barCodeMatchedDelivered = true
                            }
                        }
                    }
                }
            }
        }
        // && binds tighter than ||, so this reads (one SKU match that is already fully delivered)
        // or (pallet already counted as delivered). Either way the scan is rejected before
        // anything is changed.
        if (skuCountNumber == 1 && barCodeMatchedDelivered || palletCount == 1) {
            Toast.makeText(
                this,
                res?.getString(R.string.scan_item_already_scanned),
                Toast.LENGTH_LONG
            ).show()
            MediaPlayer.create(this@ServiceOrderServicesScreen, R.raw.bananapeelslipzip)
                .start()
            return
        }


        var found = false
        var isDeleveredSet = false
        for (j in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {
            if (matchedCount != 0) {
                if (serviceOrderItemsList?.get(j)?.pallet_number
                        .equals(barCodeNumber, ignoreCase = true)
                ) {
                    found = true
                    if (skuCountNumber == 1) {
                        serviceOrderItemsList?.get(j)?.delivered = true
                        if (cacheData != null && cacheData!!.enableItemMaster) {
                            // While the item-master form is still outstanding the delivered flag
                            // is put back and nothing is saved. The early return also skips the
                            // remaining items, the found/not-found feedback and the multiple-match
                            // warning, so the scan must be repeated after the form.
                            if (serviceOrderItemsList?.get(j)?.let { !isFormSubmitted(it) } == true) {
                                val orderItems = serviceOrderItemsList?.get(j)
                                serviceOrderItemsList?.get(j)?.delivered = false
                                if (orderItems != null)
                                    displayFormDialog(orderItems)
                                return
                            }
                        }
                        // Index j addresses both serviceOrderItemsList and
                        // serviceOrder.itemsWithoutDriverCode, so both lists must hold the same
                        // items in the same order. Otherwise another item's quantity is written
                        // here.
                        serviceOrderItemsList?.get(j)?.deliveredQuantity =
                            serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() ?: 0
                        // An empty or missing return code is sent as "None".
                        val returnCode: String? =
                            if (!serviceOrderItemsList?.get(j)?.returnCode.isNullOrEmpty()) serviceOrderItemsList?.get(j)?.returnCode else "None"
                        val line_id = serviceOrderItemsList?.get(j)?.item_id ?: ""
                        insertAndUpdateEditedLineItem(line_id, serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown().toString(),
                            serviceOrderItemsList?.get(j)?.deliveredQuantity.toString(),
                            returnCode,
                            ""
                        )
                        serviceOrder?.items = serviceOrderItemsList
                        serviceOrderManager?.save(serviceOrder)
                        isDeleveredSet = true
                    }
                }
            } else {
                if (cacheData != null && cacheData!!.enable_sku_number_scan) {
                    if (serviceOrderItemsList?.get(j)?.serial_number.equals(
                            barCodeNumber,
                            ignoreCase = true
                        )
                    ) {
                        found = true
                        if (skuCountNumber == 1) {
                            // A quantity of exactly 1 is completed in one scan. A missing
                            // itemsWithoutDriverCode entry reads as 0 below and falls into the
                            // decrement branch.
                            if (serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() == 1) {

                                serviceOrderItemsList?.get(j)?.delivered = true
                                if (cacheData != null && cacheData!!.enableItemMaster) {
                                    if (serviceOrderItemsList?.get(j)?.let { !isFormSubmitted(it) } == true) {
                                        val orderItems = serviceOrderItemsList?.get(j)
                                        serviceOrderItemsList?.get(j)?.delivered = false
                                        if (orderItems != null)
                                            displayFormDialog(orderItems)
                                        return
                                    }
                                }
                                serviceOrderItemsList?.get(j)?.deliveredQuantity =
                                    serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() ?: 0
                                val returnCode = if (serviceOrderItemsList?.get(j)?.returnCode != null && serviceOrderItemsList?.get(j)?.returnCode?.isNotEmpty() == true) serviceOrderItemsList?.get(j)?.returnCode else "None"
                                val line_id = serviceOrderItemsList?.get(j)?.item_id ?: ""
                                insertAndUpdateEditedLineItem(line_id, serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown().toString(),
                                    serviceOrderItemsList?.get(j)?.deliveredQuantity.toString(),
                                    returnCode,
                                    ""
                                )
                                serviceOrder?.items = serviceOrderItemsList
                                serviceOrderManager?.save(serviceOrder)
                                Toast.makeText(
                                    this,
                                    res?.getString(R.string.scan_item_found),
                                    Toast.LENGTH_LONG
                                ).show()

                                expandableListAdapter?.notifyDataSetInvalidated()
                            } else {
                                if ((serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() ?: 0) > 1) {
                                    serviceOrderItemsList?.get(j)?.delivered = true
                                    if (cacheData != null && cacheData!!.enableItemMaster) {
                                        if (serviceOrderItemsList?.get(j)?.let { !isFormSubmitted(it) } == true) {
                                            val orderItems = serviceOrderItemsList?.get(j)
                                            serviceOrderItemsList?.get(j)?.delivered = false
                                            if (orderItems != null)
                                                displayFormDialog(orderItems)
                                            return
                                        }
                                    }
                                    // Each scan of a multi-quantity serial adds one unit. With
                                    // quantity 3 and 1 delivered, deliveredQuantity becomes 2,
                                    // then 3. After that the already-scanned check above rejects
                                    // further scans.
                                    if (serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() != serviceOrderItemsList?.get(j)?.deliveredQuantity) {
                                        serviceOrderItemsList?.get(j)?.deliveredQuantity =
                                            scannedQuantity + 1
                                        scannedQuantity = 0
                                    }
                                    serviceOrder?.items = serviceOrderItemsList
                                    serviceOrderManager?.save(serviceOrder)
                                    val returnCode = if (serviceOrderItemsList?.get(j)?.returnCode != null && (serviceOrderItemsList?.get(j)?.returnCode?.length ?: 0) > 0) serviceOrderItemsList?.get(j)?.returnCode else "None"
                                    val line_id = serviceOrderItemsList?.get(j)?.item_id ?: ""
                                    insertAndUpdateEditedLineItem(line_id, serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown().toString(),
                                        serviceOrderItemsList?.get(j)?.deliveredQuantity.toString(),
                                        returnCode,
                                        ""
                                    )
                                    Toast.makeText(
                                        this,
                                        res?.getString(R.string.scan_item_found),
                                        Toast.LENGTH_LONG
                                    ).show()
                                    expandableListAdapter?.notifyDataSetInvalidated()
                                } else if ((serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() ?: 0) < 1) {
                                    serviceOrderItemsList?.get(j)?.delivered = true
                                    if (cacheData != null && cacheData!!.enableItemMaster) {
                                        if (serviceOrderItemsList?.get(j)?.let { !isFormSubmitted(it) } == true) {
                                            val orderItems = serviceOrderItemsList?.get(j)
                                            serviceOrderItemsList?.get(j)?.delivered = false
                                            if (orderItems != null)
                                                displayFormDialog(orderItems)
                                            return
                                        }
                                    }
                                    // Below a quantity of 1 each scan subtracts one instead. With
                                    // quantity -2 and 0 delivered, deliveredQuantity becomes -1,
                                    // then -2, after which the already-scanned check rejects it.
                                    if (serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() != serviceOrderItemsList?.get(j)?.deliveredQuantity) {
                                        serviceOrderItemsList?.get(j)?.deliveredQuantity =
                                            scannedQuantity - 1
                                        scannedQuantity = 0
                                    }
                                    serviceOrder?.items = serviceOrderItemsList
                                    serviceOrderManager?.save(serviceOrder)
                                    val returnCode = if (serviceOrderItemsList?.get(j)?.returnCode != null && serviceOrderItemsList?.get(j)?.returnCode?.isNotEmpty() == true) serviceOrderItemsList?.get(j)?.returnCode else "None"
                                    val line_id = serviceOrderItemsList?.get(j)?.item_id ?: ""
                                    insertAndUpdateEditedLineItem(line_id, serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown().toString(),
                                        serviceOrderItemsList?.get(j)?.deliveredQuantity.toString(),
                                        returnCode,
                                        ""
                                    )
                                    Toast.makeText(
                                        this,
                                        res?.getString(R.string.scan_item_found),
                                        Toast.LENGTH_LONG
                                    ).show()
                                    expandableListAdapter?.notifyDataSetInvalidated()
                                }
                            }
                        }
                    }
                } else {
                    if (serviceOrderItemsList?.get(j)?.number.equals(
                            barCodeNumber,
                            ignoreCase = true
                        )
                    ) {
                        found = true
                        if (skuCountNumber == 1) {
                            serviceOrderItemsList?.get(j)?.delivered = true
                            if (cacheData != null && cacheData!!.enableItemMaster) {
                                if (serviceOrderItemsList?.get(j)?.let { !isFormSubmitted(it) } == true) {
                                    val orderItems = serviceOrderItemsList?.get(j)
                                    serviceOrderItemsList?.get(j)?.delivered = false
                                    if (orderItems != null)
                                        displayFormDialog(orderItems)
                                    return
                                }
                            }
                            serviceOrderItemsList?.get(j)?.deliveredQuantity =
                                serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown() ?: 0
                            val returnCode: String? =
                                if (!serviceOrderItemsList?.get(j)?.returnCode.isNullOrEmpty()) serviceOrderItemsList?.get(j)?.returnCode else "None"
                            val line_id = serviceOrderItemsList?.get(j)?.item_id ?: ""
                            insertAndUpdateEditedLineItem(line_id, serviceOrder?.itemsWithoutDriverCode?.get(j)?.quantityToBeShown().toString(),
                                serviceOrderItemsList?.get(j)?.deliveredQuantity.toString(),
                                returnCode,
                                ""
                            )
                            serviceOrder?.items = serviceOrderItemsList
                            serviceOrderManager?.save(serviceOrder)
                            Toast.makeText(
                                this,
                                res?.getString(R.string.scan_item_found),
                                Toast.LENGTH_LONG
                            ).show()

                            expandableListAdapter?.notifyDataSetInvalidated()
                        }
                    }
                }

            }


        }

        // Pallet items are saved one by one inside the loop, but the found toast and list refresh
        // are issued only once here.
        if (matchedCount != 0 && isDeleveredSet) {
            Toast.makeText(this, res?.getString(R.string.scan_item_found), Toast.LENGTH_LONG)
                .show()
            expandableListAdapter?.notifyDataSetInvalidated()

        }

        if (!found) {
            // check scan id removing hypen from barcode
            val barCodeNumberNew = Utils.removeLastHypenBarcode(barCodeNumber)
            if (!removeHypenFlag) {
                if (!barCodeNumber.equals(barCodeNumberNew, ignoreCase = true)) {
                    removeHypenFlag = true
                    checkBarCodeInList(barCodeNumberNew)
                    // Returning here keeps the outer call from playing the not-found sound and
                    // toast for the original code.
                    return
                }
            }
            removeHypenFlag = false
            MediaPlayer.create(this@ServiceOrderServicesScreen, R.raw.bananapeelslipzip).start()
            Toast.makeText(
                this,
                res?.getString(R.string.scan_item_found_not),
                Toast.LENGTH_LONG
            ).show()
        } else {
            MediaPlayer.create(this@ServiceOrderServicesScreen, R.raw.beepsoundbible).start()
            try {
                for (i in barcodesNumberList.indices) {
                    // Each barcodesNumberList entry holds ":"-separated codes for one row. The
                    // last matching row wins, and this match is case-sensitive, unlike the checks
                    // above. When no row matches, the previous Scannedpotion is reused.
                    if (barCodeNumber != null && barcodesNumberList[i].split(":").contains(barCodeNumber)) {
                        Scannedpotion = i
                    }
                }
                // Scroll failures are caught so they don't interrupt a scan whose changes are
                // already saved.
                expandableListView?.smoothScrollToPositionFromTop(Scannedpotion, 50)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        // All marking branches above require skuCountNumber == 1, so with several matches nothing
        // was changed. found is still true, so the success beep and scroll have already run before
        // this error.
        if (skuCountNumber > 1) {
            Utils.showErrorMessage(
                this@ServiceOrderServicesScreen,
                res?.getString(R.string.scan_item_multiple_title),
                res?.getString(R.string.scan_item_multiple_msg)
            )
        }
    }

    private fun scannedDescriptionInList(barcodeValue: String) {
        // Appends "ScanId : <value>" to the notes, comma-separated. For example, "" becomes
        // "ScanId : A1", and "late" becomes "late, ScanId : A1".
        var description = notesEditText?.text.toString()
        if (description.length > 0) {
            description = "$description, "
        }
        description = "${description}ScanId : $barcodeValue"
        notesEditText?.setText(description)
    }

}
