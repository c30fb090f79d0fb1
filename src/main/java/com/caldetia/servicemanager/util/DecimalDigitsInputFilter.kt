/*
 * Limits a text field to up to seven integer digits and two fraction digits by checking the text
 * as it would read after the edit.
 */
package com.caldetia.servicemanager.util

import android.text.InputFilter
import android.text.Spanned

class DecimalDigitsInputFilter : InputFilter {
    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned,
                         dstart: Int, dend: Int): CharSequence? {
        val builder = StringBuilder(dest)
        builder.replace(dstart, dend, source.subSequence(start, end).toString())
        val newVal = builder.toString()
        if (!newVal.matches(("(([0-9]{1})([0-9]{0," + 6 + "})?)?(\\.[0-9]{0,2})?").toRegex())) {
            // A rejected deletion returns the removed text, which keeps it: deleting "." from
            // "1234567.12" would leave nine digits.
            if (source.isEmpty()) {
                // backspace
                return dest.subSequence(dstart, dend)
            }
            return ""
        }
        return null
    }
}
