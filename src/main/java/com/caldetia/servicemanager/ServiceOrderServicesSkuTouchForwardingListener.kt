package com.caldetia.servicemanager

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

class ServiceOrderServicesSkuTouchForwardingListener(val textView4: TextView, val Activity: ServiceOrderServicesScreen,
                                         val Lb1: TextView, val Lb2: TextView, val Lb3: TextView, val Lb4: EditText, val Lb5: TextView, val txtPltCrd: EditText, val txtRmQty: TextView, val txtOrderQty: EditText, val txtInstalQty: TextView) :
    View.OnTouchListener{
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // Returning true consumes the touch, so the view's default handling is skipped. False lets
        // it continue. Lb1 to Lb5 are passed through unchanged.
        return ServiceOrderServicesScreen.forwardSkuTouch(
            textView4, Activity, Lb1, Lb2, Lb3, Lb4, Lb5, txtPltCrd, txtRmQty,
            txtOrderQty, txtInstalQty, v, event)
    }

}
