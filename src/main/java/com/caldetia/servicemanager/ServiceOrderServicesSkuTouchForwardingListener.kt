package com.caldetia.servicemanager

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

class ServiceOrderServicesSkuTouchForwardingListener(val skuLabel: TextView, val context: ServiceOrderServicesScreen,
                                         val palletLabel: TextView, val categoryLabel: TextView, val descriptionLabel: TextView, val quantityEditText: EditText, val quantityLabel: TextView, val numberEditText: EditText, val numberLabel: TextView, val amountEditText: EditText, val amountLabel: TextView) :
    View.OnTouchListener{
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // Returning true consumes the touch, so the view's default handling is skipped. False lets
        // it continue. All views are passed through unchanged.
        return ServiceOrderServicesScreen.forwardSkuTouch(
            skuLabel, context, palletLabel, categoryLabel, descriptionLabel, quantityEditText, quantityLabel, numberEditText, numberLabel,
            amountEditText, amountLabel, v, event)
    }

}
