/*
 * Hands each touch on its view to handleSkuTouch along with the captured views and returns the
 * result as the touch-consumed flag.
 */
package com.caldetia.servicemanager

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

class ServiceOrderServicesSkuTouchListener(val skuLabel: TextView, val context: ServiceOrderServicesScreen,
                                        val palletLabel: TextView, val categoryLabel: TextView, val descriptionLabel: TextView, val quantityEditText: EditText, val quantityLabel: TextView, val numberEditText: EditText, val numberLabel: TextView, val amountEditText: EditText, val amountLabel: TextView) :
    View.OnTouchListener{
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // Here skuLabel leads and palletLabel is third, the reverse of the pallet listeners; keep
        // this in step with handleSkuTouch's parameter order.
        return ServiceOrderServicesScreen.handleSkuTouch(
            skuLabel, context, palletLabel, categoryLabel, descriptionLabel, quantityEditText, quantityLabel, numberEditText, numberLabel,
            amountEditText, amountLabel, v, event)
    }

}
