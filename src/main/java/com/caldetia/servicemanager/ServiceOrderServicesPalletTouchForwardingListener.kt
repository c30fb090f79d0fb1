/*
 * Passes every touch on its view, together with the captured pallet, SKU, category, description,
 * quantity, number and amount views, to forwardPalletTouch and returns that result.
 */
package com.caldetia.servicemanager

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

class ServiceOrderServicesPalletTouchForwardingListener(val palletLabel: TextView, val context: ServiceOrderServicesScreen,
                                                   val skuLabel: TextView, val categoryLabel: TextView, val descriptionLabel: TextView, val quantityEditText: EditText, val quantityLabel: TextView, val numberEditText: EditText, val numberLabel: TextView, val amountEditText: EditText, val amountLabel: TextView) :
    View.OnTouchListener{
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // A true result consumes the touch; event may be null and is passed on unchecked.
        return ServiceOrderServicesScreen.forwardPalletTouch(
            palletLabel, context, skuLabel, categoryLabel, descriptionLabel, quantityEditText, quantityLabel, numberEditText, numberLabel,
            amountEditText, amountLabel, v, event)
    }

}
