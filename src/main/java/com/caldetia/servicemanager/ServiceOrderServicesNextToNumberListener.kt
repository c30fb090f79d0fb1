/*
 * Each editor action from the bound field goes, along with the captured views, to
 * handleNextToNumber, and its boolean is returned so the framework knows whether the action was
 * consumed.
 */
package com.caldetia.servicemanager

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

/**
 * Holds the views that handleNextToNumber needs and keeps no state of its own. The actual editing
 * logic lives in ServiceOrderServicesScreen.
 */
class ServiceOrderServicesNextToNumberListener(
    private val numberEditText: EditText,
    private val numberLabel: TextView,
    private val context: ServiceOrderServicesScreen,
    private val skuLabel: TextView,
    private val palletLabel: TextView,
    private val categoryLabel: TextView,
    private val descriptionLabel: TextView,
    private val quantityEditText: EditText,
    private val quantityLabel: TextView, private val amountEditText: EditText, private val amountLabel: TextView
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Argument order must match handleNextToNumber; most parameters are TextView or EditText,
        // so a swapped pair still compiles. event is null when the action comes from an IME action
        // rather than an enter key.
        return ServiceOrderServicesScreen.handleNextToNumber(
            numberEditText, numberLabel, context, skuLabel, palletLabel, categoryLabel,
            descriptionLabel, quantityEditText, quantityLabel, amountEditText, amountLabel,
            v, actionId, event
        )
    }
}
