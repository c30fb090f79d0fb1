/*
 * Keeps a quantity field and the checkedQuantity of its order item in step: each edit is
 * normalised and parsed into the item, and with a null item only the text cleanup happens.
 */
package com.caldetia.servicemanager

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

import com.caldetia.servicemanager.model.ServiceOrderItems

class AddNotesQuantityWatcher
(private val actualQtyText: EditText, private val soItem: ServiceOrderItems?) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        try {
            // strip a leading zero; skip negative input
            if (s.toString().length > 1 && s.toString()[0] == '0') {
                // Setting text here fires this watcher again on the stripped value, so "007" is
                // stripped twice down to "7" before each level parses 7.
                actualQtyText.setText(s.toString().substring(1))
                actualQtyText.setSelection(actualQtyText.text.length)
                soItem?.checkedQuantity = Integer.parseInt(s.toString().substring(1))

            } else if (s.toString().length > 0 && s.toString()[0] != '-') {
                soItem?.checkedQuantity = Integer.parseInt(s.toString())
            }
        } catch (ex: Exception) {
            // Unparseable or overflowing text such as "1-" lands here, leaving checkedQuantity
            // unchanged; empty text matches neither branch and also keeps it.
            ex.printStackTrace()
        }

    }
}
