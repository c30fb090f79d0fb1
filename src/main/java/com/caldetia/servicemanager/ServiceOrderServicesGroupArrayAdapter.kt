/*
 * Routes the base adapter's row callbacks to the screen: indicator clicks expand or collapse the
 * matching group in its expandable list view, and checkbox clicks update the screen before the
 * list is redrawn.
 */
package com.caldetia.servicemanager

import android.database.DataSetObserver

import com.caldetia.servicemanager.model.PalletLineItemModel
import com.caldetia.servicemanager.model.ServiceOrderItems

import java.util.ArrayList
import java.util.HashMap

class ServiceOrderServicesGroupArrayAdapter(
    val activity: ServiceOrderServicesScreen?, list: ArrayList<PalletLineItemModel>?,
    hashMap: HashMap<String, List<PalletLineItemModel>>?
) : CustomExpandableGroupListAdapter(activity, list, hashMap) {
    override fun registerDataSetObserver(observer: DataSetObserver) {
        super.registerDataSetObserver(observer)
    }

    /**
     * isExpanded is the group's state before the tap, so an open group closes and a closed one
     * opens; a null activity or list view makes the tap do nothing.
     */
    override fun OnIndicatorClick(isExpanded: Boolean, position: Int) {
        if (isExpanded)
            activity?.expandableListView?.collapseGroup(position);
        else
            activity?.expandableListView?.expandGroup(position);
    }

    override fun OnCheckBoxClick(
        pallet_number: String,
        isChecked: Boolean,
        job_name: String,
        lineItem: ServiceOrderItems?
    ) {
        // The screen updates the checkbox state first, so the redraw below reads the new state. It
        // invalidates even when activity is null.
        activity?.setPalletGroupCheckBoxOnClick(pallet_number, isChecked, job_name, lineItem)
        this.notifyDataSetInvalidated()
    }
}
