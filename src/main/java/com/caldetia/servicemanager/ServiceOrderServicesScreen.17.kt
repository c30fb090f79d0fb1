package com.caldetia.servicemanager

import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.LineItemEditModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderLineItemEditDataAccess

class ServiceOrderServicesScreen : AppCompatActivity() {

    internal var serviceOrderItemsList: ArrayList<ServiceOrderItems>? = ArrayList<ServiceOrderItems>()
    private var cacheData: CacheData? = null

    private var checkAllCheckbox: CheckBox? = null

    private var expandableListAdapter: BaseExpandableListAdapter? = null

    private var serviceOrderItemsAdapter: ServiceOrderItemsAdapter? = null

    private var serviceOrderManager: ServiceOrderManager? = null

    private var serviceOrder: ServiceOrder? = null

    internal var startRouteInterface: StartRouteInterface? = null



    /**
     * Handles a click on a pallet group checkbox: marks the matching line items as delivered
     * or not delivered, saves the order and records the edited quantities.
     */
    fun setPalletGroupCheckBoxOnClick(
        pallet_number: String,
        isChecked: Boolean,
        job_name: String,
        lineItem: ServiceOrderItems?
    ) {

        // When viewing a customer's previous order, the click changes nothing: no flags, no save
        // and no edit records.
        if (Utils.isCustomerPreviousOrder()) {
            return
        }

        // If the route has not started, the user is asked to start it and nothing is changed. When
        // cacheData is null this check is skipped and the click goes ahead.
        if (cacheData != null && !cacheData!!.routeStarted) {

            Utils.showRouteDialog(
                this,
                resources.getString(R.string.route_not_started_title),
                resources.getString(R.string.want_to_start_route),
                false,
                startRouteInterface
            )
            return
        }

        if (lineItem != null) {

            if (isChecked) {

                // Pallet numbers are compared case-sensitively, while "Canceled" is matched
                // ignoring case.
                if (lineItem.pallet_number.equals(pallet_number,false)) {

                    // A single item is marked delivered only if it is not yet delivered, its
                    // delivered quantity already equals quantityToBeShown() and it is not
                    // canceled.
                    if(!lineItem.delivered &&
                        (lineItem.deliveredQuantity == lineItem.quantityToBeShown()) &&
                        !lineItem.order_status.equals("Canceled",true)) {

                        // serviceOrderItemsList and serviceOrder.itemsWithoutDriverCode are read
                        // at the same index i, so they must be in the same order and
                        // itemsWithoutDriverCode must be at least as long.
                        for (i in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {

                            if (lineItem.item_id == serviceOrder?.itemsWithoutDriverCode?.get(i)?.item_id) {

                                lineItem.delivered = true
                                lineItem.deliveredQuantity = serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0
                                serviceOrder?.itemsWithoutDriverCode?.get(i)?.deliveredQuantity =
                                    lineItem.quantityToBeShown()
                                serviceOrder?.itemsWithoutDriverCode?.get(i)?.delivered = true

                                serviceOrderManager?.save(serviceOrder)

                                // The edit record stores quantityToBeShown() as the checked
                                // quantity and the delivered quantity. Return code and description
                                // are always blank here.
                                insertAndUpdateEditedLineItem(
                                    lineItem.item_id ?: "",
                                    serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(), lineItem.deliveredQuantity.toString(), "", ""
                                )
                            }
                        }
                    }

                }

            }else {

                if (lineItem.pallet_number.equals(pallet_number,false)) {

                    if(!lineItem.order_status.equals("Canceled",true)) {

                        for (i in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {

                            if (lineItem.item_id == serviceOrder?.itemsWithoutDriverCode?.get(i)?.item_id) {

                                serviceOrderItemsList?.get(i)?.delivered = false
                                serviceOrderItemsList?.get(i)?.deliveredQuantity = 0
                                serviceOrder?.itemsWithoutDriverCode?.get(i)?.deliveredQuantity = 0
                                serviceOrder?.itemsWithoutDriverCode?.get(i)?.delivered = false

                                // Unlike the checking path, which falls back to "", no edit record
                                // is written for an item with a null item_id.
                                serviceOrderItemsList?.get(i)?.item_id?.let { itemId ->
                                    insertAndUpdateEditedLineItem(
                                        itemId,
                                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(), serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(), "", ""
                                    )
                                }
                            }
                        }
                    }

                }

            }

        } else {

            var isOrdersValid = true

            if (isChecked) {

                if (serviceOrderItemsList != null && serviceOrderItemsList!!.size > 0) {

                    for (i in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {

                        if (serviceOrderItemsList?.get(i)?.pallet_number.equals(pallet_number, false)) {

                            // With item master enabled, a non-canceled item whose form is not
                            // submitted is left unchanged and counted as invalid. The dialog at
                            // the end is shown once for all such items.
                            if(cacheData != null && cacheData!!.enableItemMaster && !serviceOrderItemsList?.get(i)?.order_status.equals("Canceled",true)) {
                                if(serviceOrderItemsList?.get(i) != null && !isFormSubmitted(serviceOrderItemsList!![i])) {
                                    isOrdersValid = false
                                    continue
                                }
                            }

                            // Items that are already delivered are skipped, so they get no save
                            // and no new edit record.
                            if (serviceOrderItemsList?.get(i)?.delivered == false) {

                                if(!serviceOrderItemsList?.get(i)?.order_status.equals("Canceled",true)) {

                                    serviceOrderItemsList?.get(i)?.delivered = true
                                    serviceOrderItemsList?.get(i)?.deliveredQuantity =
                                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown() ?: 0
                                    serviceOrder?.itemsWithoutDriverCode?.get(i)?.deliveredQuantity =
                                        serviceOrderItemsList?.get(i)?.quantityToBeShown() ?: 0
                                    serviceOrder?.itemsWithoutDriverCode?.get(i)?.delivered = true

                                    // The order is saved once for each item that changes, not once
                                    // for the whole group.
                                    serviceOrderManager?.save(serviceOrder)

                                    insertAndUpdateEditedLineItem(
                                        serviceOrderItemsList?.get(i)?.item_id?:"",
                                        serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(),
                                        serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(),
                                        "",
                                        ""
                                    )
                                }
                            }
                        }
                    }

                    if(cacheData != null && cacheData!!.enableItemMaster && !isOrdersValid) {

                        displaySubmitMsgDialog()
                    }

                    // The items adapter is refreshed only when grouped sibling mode is off or
                    // cacheData is null.
                    if(cacheData == null || !cacheData!!.enbleGroupedSiblingApp) {
                        serviceOrderItemsAdapter?.notifyDataSetChanged()

                    }

                    // Checking the group ends here. A check on a null or empty list falls through
                    // to the clearing code below, which then only saves, clears check-all and
                    // refreshes.
                    return
                }

            }

            if (serviceOrderItemsList != null) {

                for (i in serviceOrderItemsList?.indices ?: IntRange.EMPTY) {

                    if (serviceOrderItemsList?.get(i)?.pallet_number.equals(pallet_number, false)) {

                        if(!serviceOrderItemsList?.get(i)?.order_status.equals("Canceled",true)) {

                            serviceOrderItemsList?.get(i)?.delivered = false
                            serviceOrderItemsList?.get(i)?.deliveredQuantity = 0
                            serviceOrder?.itemsWithoutDriverCode?.get(i)?.deliveredQuantity = 0
                            serviceOrder?.itemsWithoutDriverCode?.get(i)?.delivered = false

                            serviceOrderItemsList?.get(i)?.item_id?.let { itemId ->
                                insertAndUpdateEditedLineItem(
                                    itemId,
                                    serviceOrder?.itemsWithoutDriverCode?.get(i)?.quantityToBeShown().toString(), serviceOrderItemsList?.get(i)?.deliveredQuantity.toString(), "", ""
                                )
                            }

                        }
                    }
                }
            }

            // This path saves once, after every matching item has been cleared.
            serviceOrderManager?.save(serviceOrder)

            // The check-all box is cleared whenever this path runs, even if nothing matched.
            checkAllCheckbox?.isChecked = false
            expandableListAdapter?.notifyDataSetChanged()

            if(cacheData == null || !cacheData!!.enbleGroupedSiblingApp) {

                serviceOrderItemsList?.size

            }

        }
    }

    /**
     * Updates the stored edits of the given line item, or inserts a new edit when none exists yet.
     */
    fun insertAndUpdateEditedLineItem(
        item_id: String,
        qtytext: String, actualQtyText: String, returncode: String, description: String
    ) {
        // Edits are looked up by line item id. If any exist, the method only updates and never
        // inserts.
        val lineItemEdits = ServiceOrderLineItemEditDataAccess.getEditedItemsByLineItemId(item_id)
        if (lineItemEdits.size > 0) {
            for (j in 0..lineItemEdits.size - 1 step 1) {
                // The id is matched ignoring case. Each matching edit is overwritten with the same
                // values, and if none match, nothing is written.
                if (item_id.equals(lineItemEdits.get(j).line_item_id, true)) {
                    val lineItemEdit = LineItemEditModel()
                    lineItemEdit.line_item_id = item_id
                    // order_id and order_number are null when serviceOrder is null.
                    lineItemEdit.order_id = serviceOrder?.id
                    lineItemEdit.order_number = serviceOrder?.number
                    lineItemEdit.checked_quantity = qtytext
                    lineItemEdit.delivered_quantity = actualQtyText
                    lineItemEdit.return_code = returncode
                    lineItemEdit.description = description
                    ServiceOrderLineItemEditDataAccess.updateId_LineItem(item_id, lineItemEdit)
                }
            }
        } else {
            val lineItemEdit = LineItemEditModel()
            lineItemEdit.line_item_id = item_id
            lineItemEdit.order_id = serviceOrder?.id
            lineItemEdit.order_number = serviceOrder?.number
            lineItemEdit.checked_quantity = qtytext
            lineItemEdit.delivered_quantity = actualQtyText
            lineItemEdit.return_code = returncode
            lineItemEdit.description = description
            ServiceOrderLineItemEditDataAccess.insertEditLineItem(lineItemEdit)
        }
    }

}
