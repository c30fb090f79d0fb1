package com.caldetia.servicemanager

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

class ServiceOrderServicesNextToQuantityListener(
    private val quantityEditText: EditText,
    private val quantityLabel: TextView,
    private val context: ServiceOrderServicesScreen,
    private val skuLabel: TextView,
    private val palletLabel: TextView,
    private val categoryLabel: TextView,
    private val descriptionLabel: TextView,
    private val numberEditText: EditText,
    private val numberLabel: TextView,
    private val amountEditText: EditText,
    private val amountLabel: TextView
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Argument order follows handleNextToQuantity, not the other editor listeners. Here
        // quantityEditText is the EditText and comes first. Same-typed views would swap silently. The
        // event may be null.
        return ServiceOrderServicesScreen.handleNextToQuantity(
            quantityEditText, quantityLabel, context, skuLabel, palletLabel, categoryLabel, descriptionLabel,
            numberEditText, numberLabel, amountEditText, amountLabel, v, actionId, event
        )
    }
}
