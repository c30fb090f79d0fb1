package com.caldetia.servicemanager

import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView

class ServiceOrderServicesPalletTouchForwardingListener(val textView4: TextView, val Activity: ServiceOrderServicesScreen,
                                                   val Lb1: TextView, val Lb2: TextView, val Lb3: TextView, val Lb4: EditText, val Lb5: TextView, val txtPltCrd: EditText, val txtRmQty: TextView, val txtOrderQty: EditText, val txtInstalQty: TextView) :
    View.OnTouchListener{
    override fun onTouch(v: View, event: MotionEvent?): Boolean {
        // The result decides whether the touched view still gets its default touch handling. True
        // stops it and false lets it run.
        return ServiceOrderServicesScreen.forwardPalletTouch(
            textView4, Activity, Lb1, Lb2, Lb3, Lb4, Lb5, txtPltCrd, txtRmQty,
            txtOrderQty, txtInstalQty, v, event)
    }

}
