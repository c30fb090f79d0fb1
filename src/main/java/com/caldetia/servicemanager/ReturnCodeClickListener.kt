package com.caldetia.servicemanager

import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.caldetia.servicemanager.model.ServiceOrderItems

/**
 * Click on the return code frame of a line item's notes dialog: opens the return code picker
 * for the item (ServiceOrderServicesScreen.handleReturnCodeClick).
 */
class ReturnCodeClickListener(
    private val context: ServiceOrderServicesScreen,
    private val textView: TextView,
    private val returnCode: Spinner,
    private val soItem: ServiceOrderItems?,
    private val errorReturnCodeLayout: LinearLayout,
    private val parentLayout: LinearLayout,
    private val notesLayout: LinearLayout
) : View.OnClickListener {

    override fun onClick(view: View) {
        val item = soItem ?: return
        ServiceOrderServicesScreen.handleReturnCodeClick(context, textView, returnCode, item,
            errorReturnCodeLayout, parentLayout, notesLayout, view)
    }
}
