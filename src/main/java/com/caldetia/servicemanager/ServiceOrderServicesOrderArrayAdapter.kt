package com.caldetia.servicemanager

import android.database.DataSetObserver

import com.caldetia.servicemanager.model.PalletLineItemModel
import com.caldetia.servicemanager.model.ServiceOrderItems

import java.util.ArrayList
import java.util.HashMap

class ServiceOrderServicesOrderArrayAdapter(
    private val activity: ServiceOrderServicesScreen?,
    list: ArrayList<PalletLineItemModel>?,
    hashMap: HashMap<String, List<PalletLineItemModel>>?
) : CustomExpandableListAdapter(activity, list,hashMap) {
    override fun registerDataSetObserver(observer: DataSetObserver) {
        super.registerDataSetObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        super.unregisterDataSetObserver(observer)
    }

    override fun OnIndicatorClick(isExpanded: Boolean, position: Int) {
        if (isExpanded)
            // isExpanded is the state before the click, so the group flips. A null activity or
            // list view makes this do nothing.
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
        // Unlike OnIndicatorClick, this throws NullPointerException when activity is null. The
        // screen state changes before invalidation, so the redraw shows the new checkbox state.
        activity!!.setPalletGroupCheckBoxOnClick(pallet_number, isChecked, job_name, lineItem)
        notifyDataSetInvalidated()
    }
}
