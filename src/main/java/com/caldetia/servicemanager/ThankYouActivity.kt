/*
 * Shows a completion screen for one service order. onCreate looks up the order from the "order_id"
 * extra through a ServiceOrderManager, stores it in the inherited serviceOrder and sets up the
 * toolbar. It then calls the inherited image, note and form count helpers, but only when the order
 * was found. OK opens the service order detail screen and back finishes the activity.
 */
package com.caldetia.servicemanager

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import com.caldetia.servicemanager.model.ServiceOrderManager

class ThankYouActivity : ServiceOrderBase() {

    private var serviceOrderManager : ServiceOrderManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.thank_you_activity)
        val backButton = findViewById<View>(R.id.backButton) as ImageButton
        val okButton = findViewById<View>(R.id.okButton) as Button
        val serviceOrderId = intent.getStringExtra("order_id")
        serviceOrderManager = ServiceOrderManager(this)
        // When this lookup gives null, the count calls below are skipped.
        serviceOrder =
            serviceOrderManager!!.getServiceOrder(serviceOrderId)
        setupToolBar()
        okButton.setOnClickListener { detailsButtonClicked() }
        backButton.setOnClickListener { finish() }
        if (serviceOrder != null) {
            imageCount()
            notesCount()
            formsCount()
        }
    }

    override fun onStart() {
        super.onStart()
    }


    override fun onStop() {
        super.onStop()
    }

    /**
     * Overrides the inherited handler so that OK starts the activity for the detail action string.
     */
    override fun detailsButtonClicked() {
       toStartActivity("com.caldetia.servicemanager.service_order_detail")
    }



}
