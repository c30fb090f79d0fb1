package com.caldetia.servicemanager

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

class ServiceOrderServicesSkuEditorListener(
    private val Activity: ServiceOrderServicesScreen, private val txtRmQty: TextView,
    private val txtOrderQty: TextView, private val textView4: EditText, private val txtInstalQty: TextView, private val InstalledQtyTxt: TextView,
    private val NoteInstallTxt: TextView, private val AddNotesTxt:EditText, private val txtDelQty: TextView, private val AddNotes: EditText, private val PalletTaggedTab: TextView
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Views go in the exact order that forwardSkuEditorAction declares. Many share the TextView
        // type, so a swapped pair would still compile. The event may be null.
        return ServiceOrderServicesScreen.forwardSkuEditorAction(Activity,txtRmQty, txtOrderQty, textView4, txtInstalQty,
            InstalledQtyTxt, NoteInstallTxt, AddNotesTxt, txtDelQty, AddNotes, PalletTaggedTab, v, actionId, event)
    }
}
