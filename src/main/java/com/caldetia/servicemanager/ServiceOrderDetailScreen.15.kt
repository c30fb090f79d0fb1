package com.caldetia.servicemanager

import android.app.Dialog
import android.content.res.Resources
import android.graphics.Color
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.Spinner
import android.widget.TextView
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import java.util.ArrayList
import java.util.Calendar

class ServiceOrderDetailScreen : ServiceOrderBase() {
    internal var serviceOrderManager: ServiceOrderManager? = null
    private var order_id: String? = null
    private var cacheData: CacheData? = null

    private var res: Resources? = null

    private var jobName: TextView? = null

    companion object

    /**
     * Shows a list dialog of order return codes or delay reasons, with "None" at index 0. The
     * chosen text goes into textviewSpinner, and the same index is selected in returncode.
     */
    fun dial(
        textviewSpinner: TextView,
        returncode: Spinner,
        errorReturnCodeLayout: LinearLayout,
        orderReturnCode: Boolean,
        parentLayout: View,
    ) {
        var newtext = ""
        newtext = textviewSpinner.text.toString()
        val myDialog = Dialog(this)
        var mPosition: Int
        myDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        myDialog.setContentView(R.layout.custom_dropdown_dialog_new)
        myDialog.setCancelable(true)

        val button1 = myDialog.findViewById<View>(R.id.status_dialog_btn_yes) as Button
        val button2 = myDialog.findViewById<View>(R.id.status_dialog_btn_no) as Button
        val title = myDialog.findViewById<View>(R.id.status_dialog_header_text) as TextView
        title.text = res?.getString(if (orderReturnCode) R.string.prompt_order_return else R.string.prompt_return)
        val listview = myDialog.findViewById<View>(R.id.custom_dropdown_listViewId) as ListView

        mPosition = -1

        var spinnerArray: Array<String>?

        if (orderReturnCode) {
            val cacheData = applicationContext as CacheData
            // Prepends "None" so the configured codes start at index 1. For example, "A||B" gives
            // ["None", "A", "B"]. An empty value list gives ["None", ""].
            spinnerArray = "None||${cacheData.orderReturnCodeValues}".split("||").toTypedArray()
        } else {
            val serviceOrderManager = serviceOrderManager
            val mobileDelayOptions = serviceOrderManager?.fetchMobileStopDelayOptionsFromDb()
            @Suppress("UNCHECKED_CAST")
            spinnerArray = mobileDelayOptions?.let { arrayOfNulls<String>(it.size + 1) as Array<String> }
            spinnerArray?.let { ary ->
                ary[0] = "None"
            }
            mobileDelayOptions?.forEachIndexed { index, delayOption ->
                spinnerArray?.let { ary ->
                    ary[index + 1] = delayOption.name
                }
            }
        }

        var items = ArrayList(spinnerArray!!.toList())

        // The current text is matched after trimming. Text not in the list, such as a prompt,
        // falls back to position 0 ("None").
        val spinnerArrayText = textviewSpinner.text.toString().trim { it <= ' ' }
        val position = items.indexOf(spinnerArrayText)
        if (position != -1) {
            mPosition = position
        }

        if (mPosition == -1) {
            mPosition = 0
        }

        val adapter = DelayedDropDownAdapter(
            this,
            R.layout.custom_dropdown_dialog_row,
            items,
            mPosition,
            returncode,
            orderReturnCode
        ) { clickedPosition ->
            if (clickedPosition != -1) {
                errorReturnCodeLayout.visibility = LinearLayout.GONE
                val text = items[clickedPosition]
                textviewSpinner.text = text.trim { it <= ' ' }
                textviewSpinner.setTextColor(Color.parseColor("#000000"))
                // The dialog index is used directly as the spinner position, so the spinner must
                // list the same items in the same order.
                returncode.setSelection(clickedPosition)
            }
            myDialog.cancel()
        }

        listview.adapter = adapter

        button1.setOnClickListener {
            // -1 means no row was chosen. The dialog still closes but leaves the field unchanged.
            if (adapter.selectedItem != -1) {
                errorReturnCodeLayout.visibility = LinearLayout.GONE
                val text = items[adapter.selectedItem]
                textviewSpinner.text = text.trim { it <= ' ' }
                textviewSpinner.setTextColor(Color.parseColor("#000000"))
                returncode.setSelection(adapter.selectedItem)
            }
            myDialog.cancel()
        }

        button2.setOnClickListener { myDialog.cancel() }

        // The back key is consumed so it does not close the dialog
        myDialog.setOnKeyListener { dialog, keyCode, event -> keyCode == KeyEvent.KEYCODE_BACK }

        // A failure to show is only logged, and the caller gets no signal.
        try {
            myDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    private fun updateServiceOrderSibling(
        updateType: String,
        statusString: String?,
        notes: String?,
        order_return_code: String?
    ) {
        // Only these four update types do anything. Any other value returns without saving or
        // buffering.
        if (updateType == "going_to_job" || updateType == "start" ||
            updateType == "restart" || updateType == "unable_to_start"
        ) {
            val siblingOrders = serviceOrderManager?.getLocationSiblings(
                serviceOrder
            )
            // When online with arrival notifications on, a start is saved locally and synced at
            // once instead of being buffered.
            if (Utils.isInternetAvailable(applicationContext) && getCacheData()?.enableArrivalNotification == true
                && updateType.equals("start", ignoreCase = true)
            ) {
                if (statusString != null) {
                    serviceOrder?.event_type_to_server = statusString
                }
                serviceOrder?.serviceOrderStatus = "Started"

                if (notes != null) {
                    serviceOrder?.notCompletedNotes = notes
                }

                serviceOrder?.timestamp = Calendar.getInstance()

                serviceOrderManager?.save(serviceOrder)
                // Keyed per order as "service_order_status_" followed by order_id.
                getCacheData()?.writePreference("service_order_status_" + order_id, "Started")
                // Posted to the UI thread, so the sync and refresh run there even if this method
                // does not.
                runOnUiThread {
                    OrderStatusSync(serviceOrder).execute("")
                    updateData()
                }
            } else {
                // These buffered paths require a non-null statusString because of the !!.
                if (updateType == "unable_to_start") {
                    serviceOrderManager?.saveEventInBuffer(
                        serviceOrder?.id,
                        serviceOrder?.number,
                        statusString!!,
                        notes,
                        "",
                        order_return_code
                    )
                } else if (updateType == "start" && getCacheData()?.enableCustomerPickupV2 == true) {
                    // With pickup V2, a start is both saved locally as Started and buffered as an
                    // event.
                    if (statusString != null) {
                        serviceOrder?.event_type_to_server = statusString
                    }
                    serviceOrder?.serviceOrderStatus = "Started"

                    if (notes != null) {
                        serviceOrder?.notCompletedNotes = notes
                    }

                    serviceOrder?.timestamp = Calendar.getInstance()

                    serviceOrderManager?.save(serviceOrder)
                    serviceOrderManager?.saveEventInBuffer(
                        serviceOrder?.id,
                        serviceOrder?.number,
                        statusString!!,
                        notes,
                        "",
                        ""
                    )
                } else {
                    serviceOrderManager?.saveEventInBuffer(
                        serviceOrder?.id, serviceOrder?.number,
                        statusString!!, notes, "", ""
                    )
                }
            }

            // Siblings get the same event only when customer pickup is off and driver login with
            // multi-route is not active.
            if (getCacheData()?.enableCustomerPickup != true) {
                if (!(
                            (getCacheData()?.enableDriverLogin ?: "").equals(
                                "true",
                                ignoreCase = true
                            ) && Utils.isMultiRouteEnabled
                            )
                ) {
                    // In Transit and Started match in any case, but Scheduled must match exactly.
                    // A sibling with a null id is recorded as "".
                    siblingOrders?.forEach { siblingOrder ->
                        if (siblingOrder.serviceOrderStatus.equals("In Transit", ignoreCase = true) ||
                            siblingOrder.serviceOrderStatus.equals("Started", ignoreCase = true) ||
                            siblingOrder.serviceOrderStatus == "Scheduled"
                        ) {
                            Utils.ordersStartedList.add(siblingOrder.id ?: "")
                            // A null statusString skips buffering, but the sibling id is still
                            // added to ordersStartedList.
                            if (statusString != null) {
                                serviceOrderManager?.saveEventInBuffer(
                                    siblingOrder.id, siblingOrder.number,
                                    statusString, notes, "", ""
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Offers to start the next order only if its status is "scheduled" in any case. Otherwise it
     * goes straight back.
     */
    private fun markNextOrder(nextOrder: ServiceOrder?) {
        if (nextOrder != null && nextOrder.serviceOrderStatus.equals(
                "scheduled",
                ignoreCase = true
            )
        ) {
            val dialog = Dialog(this)

            dialog.window?.setBackgroundDrawable(resources.getDrawable(R.drawable.dialogbg))
            dialog.setContentView(R.layout.next_order_dialog)
            // Not cancellable and every key is consumed below, so only the two buttons close this
            // dialog.
            dialog.setCancelable(false)
            dialog.setCanceledOnTouchOutside(false)
            dialog.setTitle(resources.getString(R.string.service_order_detail_next_order))
            val title: TextView? = dialog.findViewById<TextView>(
                android.R
                    .id.title
            )
            if (title != null) {
                title.typeface = Utils.latoHeavy(this)
                title.setTextColor(Color.parseColor("#1a1d22"))
            }
            val stopNumber = dialog.findViewById<TextView>(R.id.stopNumber)
            val jobName = dialog.findViewById<TextView>(R.id.jobName)
            val scheduleTime = dialog.findViewById<TextView>(R.id.scheduleTime)
            val addressText = dialog.findViewById<TextView>(R.id.addressText)
            val startNowButton = dialog.findViewById<Button>(R.id.startNowButton)
            val startLaterButton =
                dialog.findViewById<Button>(R.id.startLaterButton)

            // With order-level OTP, the stop number and schedule are blanked and the full OTP
            // address is shown.
            if (getCacheData()?.enableOrderLevelOtp == true) {
                stopNumber.text = ""
                jobName.text = nextOrder.jobName
                scheduleTime.text = ""
                addressText.text = nextOrder.orderLevelOtpfullAddress
            } else {
                // Stop 3 shows as "3.".
                stopNumber.text = nextOrder.stop_number.toString() + "."
                jobName.text = nextOrder.jobName
                scheduleTime.text = nextOrder.durationString()
                addressText.text = nextOrder.cityAddress()
            }

            startNowButton.setOnClickListener {
                try {
                    dialog.dismiss()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

                // With order-level OTP, the order is fetched first through a task. Otherwise it is
                // started directly.
                if (getCacheData()?.enableOrderLevelOtp == true) {
                    FetchNextServiceOrderTask(this, nextOrder).execute("")
                } else {
                    startNextOrder(nextOrder)
                }
            }

            startLaterButton.setOnClickListener {
                try {
                    dialog.dismiss()
                } catch (exception: Exception) {
                    exception.printStackTrace()
                }

                backButtonClicked()
            }
            // Consumes every key, not just back.
            dialog.setOnKeyListener { _, _, _ ->
                true
            }
            try {
                dialog.show()
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        } else {
            backButtonClicked()
        }
    }
}
