package com.caldetia.servicemanager

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

class ServiceOrderServicesNextToQuantityListener(
    private val txtRmQty: EditText,
    private val textView4: TextView,
    private val Activity: ServiceOrderServicesScreen,
    private val txtInstalQty: TextView,
    private val InstalledQtyTxt: TextView,
    private val txtDelQty: TextView,
    private val NoteInstallTxt: TextView,
    private val AddNotesTxt: EditText,
    private val txtOrderQty: TextView,
    private val AddNotes: EditText,
    private val PalletTaggedTab: TextView
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Argument order follows handleNextToQuantity, not the other editor listeners. Here
        // txtRmQty is the EditText and comes first. Same-typed views would swap silently. The
        // event may be null.
        return ServiceOrderServicesScreen.handleNextToQuantity(
            txtRmQty, textView4, Activity, txtInstalQty, InstalledQtyTxt, txtDelQty, NoteInstallTxt,
            AddNotesTxt, txtOrderQty, AddNotes, PalletTaggedTab, v, actionId, event
        )
    }
}
