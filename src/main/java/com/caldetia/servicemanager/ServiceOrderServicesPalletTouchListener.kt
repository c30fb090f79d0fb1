/*
 * Sends each touch, plus the captured label and field views, to handlePalletTouch and returns its
 * boolean, so the screen decides whether the touch is consumed.
 */
package com.caldetia.servicemanager

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

class ServiceOrderServicesPalletTouchListener(val palletLabel: TextView, val context: ServiceOrderServicesScreen,
                                        val skuLabel: TextView, val categoryLabel: TextView, val descriptionLabel: TextView, val quantityEditText: EditText, val quantityLabel: TextView, val numberEditText: EditText, val numberLabel: TextView, val amountEditText: EditText, val amountLabel: TextView) :
    View.OnTouchListener{
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // palletLabel leads and skuLabel comes third; keep this order in step with
        // handlePalletTouch, since same-typed views swap without a compile error.
        return ServiceOrderServicesScreen.handlePalletTouch(
            palletLabel, context, skuLabel, categoryLabel, descriptionLabel, quantityEditText, quantityLabel, numberEditText, numberLabel,
            amountEditText, amountLabel, v, event)
    }

}
