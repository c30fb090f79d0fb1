/*
 * Keeps a save button in step with a title field. After each edit, a title with non-blank text
 * gives the button the active background and white text and enables it, while an empty or
 * whitespace-only title gives it the muted style and disables it.
 */
package com.caldetia.servicemanager

import android.text.Editable
import android.text.TextWatcher
import android.widget.Button
import androidx.core.content.ContextCompat

class TitleTextWatcher(private val saveButton: Button, private val activity: RecordVideoActivity) :
    TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) { }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) { }

    override fun afterTextChanged(title: Editable?) {
        // The title is trimmed first, so a title of only spaces keeps the button disabled.
        if (title.toString().trim().isNotEmpty()) {
            saveButton.background = ContextCompat.getDrawable(
                activity,
                R.drawable.bg_round_corner_4b82fa_36
            )
            saveButton.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color.white
                )
            )
            // Clickable and enabled are always set together in both branches.
            saveButton.isClickable = true
            saveButton.isEnabled = true
        } else {
            saveButton.background = ContextCompat.getDrawable(
                activity,
                R.drawable.bg_round_corner_e1e6ed_36
            )
            saveButton.setTextColor(
                ContextCompat.getColor(
                    activity,
                    R.color._8fa0ba
                )
            )
            saveButton.isClickable = false
            saveButton.isEnabled = false
        }
    }
}
