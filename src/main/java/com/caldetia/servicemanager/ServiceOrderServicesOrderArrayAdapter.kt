package com.caldetia.servicemanager

import android.database.DataSetObserver

import com.caldetia.servicemanager.model.PalletLineItemModel
import com.caldetia.servicemanager.model.ServiceOrderItems

import java.util.ArrayList
import java.util.HashMap

class ServiceOrderServicesOrderArrayAdapter(
    private val Activity: ServiceOrderServicesScreen?,
    list: ArrayList<PalletLineItemModel>?,
    hashMap: HashMap<String, List<PalletLineItemModel>>?
) : CustomExpandableListAdapter(Activity, list,hashMap) {
    override fun registerDataSetObserver(observer: DataSetObserver) {
        super.registerDataSetObserver(observer)
    }

    override fun unregisterDataSetObserver(observer: DataSetObserver) {
        super.unregisterDataSetObserver(observer)
    }

    override fun OnIndicatorClick(isExpanded: Boolean, position: Int) {
        if (isExpanded)
            // isExpanded is the state before the click, so the group flips. A null Activity or
            // list view makes this do nothing.
            Activity?.expandableListView?.collapseGroup(position);
        else
            Activity?.expandableListView?.expandGroup(position);
    }

    override fun OnCheckBoxClick(
        pallet_number: String,
        isChecked: Boolean,
        job_name: String,
        lineItem: ServiceOrderItems?
    ) {
        // Unlike OnIndicatorClick, this throws NullPointerException when Activity is null. The
        // screen state changes before invalidation, so the redraw shows the new checkbox state.
        Activity!!.setPalletGroupCheckBoxOnClick(pallet_number, isChecked, job_name, lineItem)
        notifyDataSetInvalidated()
    }
}
