package com.caldetia.servicemanager

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

/**
 * Holds the views that handleNextToNumber needs and keeps no state of its own. The actual editing
 * logic lives in ServiceOrderServicesScreen.
 */
class ServiceOrderServicesNextToNumberListener(
    private val textView4: EditText,
    private val txtPltCrd: TextView,
    private val Activity: ServiceOrderServicesScreen,
    private val txtRmQty: TextView,
    private val txtOrderQty: TextView,
    private val txtInstalQty: TextView,
    private val InstalledQtyTxt: TextView,
    private val AddNotesTxt: EditText,
    private val txtDelQty: TextView, private val AddNotes: EditText, private val NoteInstallTxt: TextView
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // The event is null when the action comes from the soft keyboard instead of a key press.
        // Returning true marks the action consumed.
        return ServiceOrderServicesScreen.handleNextToNumber(
            textView4, txtPltCrd, Activity, txtRmQty, txtOrderQty, txtInstalQty,
            InstalledQtyTxt, AddNotesTxt, txtDelQty, AddNotes, NoteInstallTxt,
            v, actionId, event
        )
    }
}
