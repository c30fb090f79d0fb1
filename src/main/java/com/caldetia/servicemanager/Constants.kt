package com.caldetia.servicemanager

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

object Constants {

    /**
     * Hides the soft keyboard as soon as the field loses focus.
     */
    @JvmStatic
    fun autoHide(editText: EditText?) {
        editText?.setOnFocusChangeListener { view, hasFocus ->
            if (!hasFocus) {
                val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(view.windowToken, 0)
            }
        }
    }
}
