package com.caldetia.servicemanager

import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

class ServiceOrderServicesDelayReasonClickListener(private  val Activity:ServiceOrderServicesScreen,private val txtPltNo:TextView,private val prdName:Spinner,private val prdNameRow:LinearLayout, private val lotNoLayout: LinearLayout):View.OnClickListener {
    override fun onClick(v: View) {
       // All click logic is in handleDelayReasonClick. This object only carries the views handed to it.
       ServiceOrderServicesScreen.handleDelayReasonClick(Activity,txtPltNo,prdName,prdNameRow,lotNoLayout,v);
    }
}
