package com.caldetia.servicemanager

import android.view.View
import android.widget.BaseExpandableListAdapter
import android.widget.CheckBox
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager

class ServiceOrderServicesScreen : AppCompatActivity() {
    private var serviceOrderItemsList: ArrayList<ServiceOrderItems> = ArrayList()
    private var serviceOrder: ServiceOrder? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var items_enabled: Boolean = false
    var cacheData: CacheData? = null
    var checkAllCheckbox: CheckBox? = null

    // Toggles the delivered state and quantity of a service line when its row is clicked,
    // then saves the order and refreshes the list.
    inner class ServiceOrderItemClickListener1(private val rowView: View, private val item_id: String?,
                                               private val textChecked: Boolean, var adapter: BaseExpandableListAdapter?)
        : View.OnClickListener {
        /**
         * The position is looked up once, when the listener is built; the size check in onClick
         * keeps a stale index from reading past the end of the list.
         */
        var position: Int = getPositionByItemID(item_id)
        override fun onClick(view: View) {
            val checkBox: CheckBox = rowView.findViewById<View>(R.id.item_checkbox) as CheckBox
            if (checkBox.visibility == View.VISIBLE
                && items_enabled
                && (serviceOrder != null)
                && (serviceOrderItemsList != null)
                && (serviceOrderItemsList!!.size > position)) {
                // On a text click the checkbox is toggled here; otherwise the checkbox's own click
                // has already changed its state.
                if (textChecked) {
                    if (checkBox.isChecked) {
                        checkBox.isChecked = false
                        // Unchecking any row clears the check-all box.
                        checkAllCheckbox?.isChecked = false
                    } else {
                        checkBox.isChecked = true
                    }
                }
                // Set first; the form branch and the unchecked branch reset it, so it stays true
                // only for a checked row.
                serviceOrderItemsList?.get(position)?.delivered = true
                val lineItem: ServiceOrderItems?
                if (checkBox.isChecked) {
                    // With item master enabled, a line with an item_id and no submitted form opens
                    // the form, reverts the checkbox and returns before anything is saved.
                    if ((cacheData != null) && cacheData!!.getEnableItemMaster()&& serviceOrderItemsList?.get(position)?.item_id != null && !isFormSubmitted(serviceOrderItemsList?.get(position)!!)){
                        // The line needs a submitted form before it can be marked delivered
                        lineItem = serviceOrderItemsList?.get(position)
                        serviceOrderItemsList?.get(position)?.delivered = false
                        if (lineItem != null)
                            displayFormDialog(lineItem)
                        checkBox.isChecked = false
                        return
                    }
                    // Reads by position, so this list must share the order of
                    // serviceOrderItemsList; a missing entry gives 0.
                    val deliveredQty: Int =
                        serviceOrder?.getItemsWithoutDriverCode()?.get(position)?.quantityToBeShown() ?: 0
                    serviceOrderItemsList?.get(position)?.deliveredQuantity = deliveredQty
                    // The screen list and the order's own line are both updated, so the order that
                    // gets saved matches the row.
                    serviceOrder?.getitemsWithoutDriverCode(serviceOrderItemsList?.get(position)?.item_id)
                        ?.deliveredQuantity =  serviceOrderItemsList?.get(position)?.quantityToBeShown() ?: 0
                    serviceOrder?.getitemsWithoutDriverCode(serviceOrderItemsList?.get(position)?.item_id)
                        ?.delivered =  true
                } else {
                    serviceOrderItemsList?.get(position)?.delivered = false
                    serviceOrderItemsList?.get(position)?.deliveredQuantity = 0
                    checkAllCheckbox?.isChecked = false
                    serviceOrder?.getitemsWithoutDriverCode(serviceOrderItemsList?.get(position)?.item_id)
                        ?.deliveredQuantity =  0
                    serviceOrder?.getitemsWithoutDriverCode(serviceOrderItemsList?.get(position)?.item_id)
                        ?.delivered = false
                }
                (rowView.findViewById<View>(R.id.qtyDeliveredText) as TextView).text =
                    "" + serviceOrderItemsList?.get(position)?.deliveredQuantity
                serviceOrderManager?.save(serviceOrder)
                val itemId = serviceOrderItemsList?.get(position)?.item_id
                if(itemId != null) {
                    insertAndUpdateEditedLineItem(
                        itemId,
                        serviceOrder?.getitemsWithoutDriverCode(serviceOrderItemsList?.get(position)?.item_id)?.quantityToBeShown().toString(),
                        serviceOrderItemsList?.get(position)?.deliveredQuantity.toString(),
                        "",
                        ""
                    )
                }
                updateItemsChecked()
                adapter?.notifyDataSetInvalidated()
            }
        }
    }
}
