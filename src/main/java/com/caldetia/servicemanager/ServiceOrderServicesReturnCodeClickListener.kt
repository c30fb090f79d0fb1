package com.caldetia.servicemanager

import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import com.caldetia.servicemanager.model.ServiceOrderItems

class ServiceOrderServicesReturnCodeClickListener(private val context: ServiceOrderServicesScreen, private val textView: TextView, private val returnCode: Spinner,
                                          private val soItem: ServiceOrderItems, private val errorReturnCodeLayout: LinearLayout, private val parentLayout: LinearLayout, private val notesLayout: LinearLayout) :
    View.OnClickListener {
    override fun onClick(v: View) {
        // The soItem reference is fixed when this listener is built. Replacing the item
        // elsewhere does not update it, so each item needs its own listener.
        ServiceOrderServicesScreen.handleReturnCodeClick(
            context, textView,
            returnCode, soItem, errorReturnCodeLayout, parentLayout, notesLayout, v
        )
    }
}
