/*
 * Binds the driver checklist's pallet groups to its expandable list and routes row actions back to
 * DriverChecklistActivity. Indicator taps toggle a group, and checkbox taps pass the pallet and
 * line item to the activity before the list is redrawn.
 */
package com.caldetia.servicemanager

import android.database.DataSetObserver

import com.caldetia.servicemanager.model.PalletDriverLineItemModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems

internal class PalletGroupAdapter
    (private val activity: DriverChecklistActivity, palletParentList: ArrayList<PalletDriverLineItemModel>, palletChildList: HashMap<String, List<PalletDriverLineItemModel>>) : CustomExpandableDriverChecklistAdapter(activity, palletParentList, palletChildList) {

    override fun registerDataSetObserver(observer: DataSetObserver?) {
        super.registerDataSetObserver(observer)
    }

    override fun OnIndicatorClick(isExpanded: Boolean, position: Int) {
        // isExpanded is the group's state before the tap, so an open group collapses and a closed
        // one expands; nothing happens while the activity's list view is null.
        if (isExpanded)
            this.activity.expandableListView?.collapseGroup(position)
        else {
            this.activity.expandableListView?.expandGroup(position)
        }
    }

    override fun OnCheckBoxClick(pallet_number: String, isChecked: Boolean, serviceOrder: ServiceOrder, lineItem: ServiceOrderItems?) {
        this.activity.setPalletGroupCheckBoxOnClick(pallet_number, isChecked, serviceOrder, lineItem)
        this.notifyDataSetChanged()
    }
}
