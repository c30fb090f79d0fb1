package com.caldetia.servicemanager

import android.view.View
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

class ServiceOrderServicesDelayReasonClickListener(private  val context:ServiceOrderServicesScreen,private val textviewSpinner:TextView,private val spinner:Spinner,private val errorReturnCodeLayout:LinearLayout, private val returncodeContainer: LinearLayout):View.OnClickListener {
    override fun onClick(v: View) {
       // All click logic is in handleDelayReasonClick. This object only carries the views handed to it.
       ServiceOrderServicesScreen.handleDelayReasonClick(context,textviewSpinner,spinner,errorReturnCodeLayout,returncodeContainer,v);
    }
}
