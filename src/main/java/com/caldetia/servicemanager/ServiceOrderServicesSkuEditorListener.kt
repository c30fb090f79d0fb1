package com.caldetia.servicemanager

import android.view.KeyEvent
import android.widget.EditText
import android.widget.TextView

class ServiceOrderServicesSkuEditorListener(
    private val context: ServiceOrderServicesScreen, private val palletLabel: TextView,
    private val categoryLabel: TextView, private val nextEditText: EditText, private val nextLabel: TextView, private val skuLabel: TextView,
    private val descriptionLabel: TextView, private val quantityEditText:EditText, private val quantityLabel: TextView, private val amountEditText: EditText, private val amountLabel: TextView
) : TextView.OnEditorActionListener {
    override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
        // Views go in the exact order that forwardSkuEditorAction declares. Many share the TextView
        // type, so a swapped pair would still compile. The event may be null.
        return ServiceOrderServicesScreen.forwardSkuEditorAction(context,palletLabel, categoryLabel, nextEditText, nextLabel,
            skuLabel, descriptionLabel, quantityEditText, quantityLabel, amountEditText, amountLabel, v, actionId, event)
    }
}
