package com.caldetia.servicemanager

import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.caldetia.servicemanager.model.ServiceOrderItems

class ServiceOrderServicesReturnCodeClickListener(private val Activity: ServiceOrderServicesScreen, private val textView4: TextView, private val prdName: Spinner,
                                          private val selected: ServiceOrderItems, private val prdNameRow: LinearLayout, private val lotNoLayout: LinearLayout, private val palletLayout: LinearLayout) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // The selected reference is fixed when this listener is built. Replacing the item
        // elsewhere does not update it, so each item needs its own listener.
        ServiceOrderServicesScreen.handleReturnCodeClick(
            Activity, textView4,
            prdName, selected, prdNameRow, lotNoLayout, palletLayout, v
        )
    }
}
