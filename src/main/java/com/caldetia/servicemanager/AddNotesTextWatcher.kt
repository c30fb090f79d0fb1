/*
 * Strips a leading zero from a quantity field and copies the typed number into the item's
 * deliveredQuantity after each edit.
 */
package com.caldetia.servicemanager

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.caldetia.servicemanager.model.ServiceOrderItems

class AddNotesTextWatcher(private val actualQtyText: EditText, private val soItem: ServiceOrderItems?) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun afterTextChanged(s: Editable) {
        try {
            // For "007" the field becomes "07" and deliveredQuantity becomes 7; if this watcher is
            // on actualQtyText, setText runs it again and "07" becomes "7".
            if(s.toString().length > 1 && s.toString()[0] == '0'){
                actualQtyText.setText(s.toString().substring(1))
                actualQtyText.setSelection(actualQtyText.getText().length)
                soItem?.let { it.deliveredQuantity = s.toString().substring(1).toInt() }
            }else if(s.toString().length > 0 && s.toString()[0] != '-') {
                soItem?.let { it.deliveredQuantity = s.toString().toInt() }
            }
        } catch (exp: Exception) {
            // Non-numeric text such as "1a" fails toInt and ends up here, leaving
            // deliveredQuantity unchanged.
            exp.printStackTrace()
        }
    }
}
