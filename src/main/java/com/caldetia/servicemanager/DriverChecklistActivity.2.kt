package com.caldetia.servicemanager

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Environment
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.caldetia.servicemanager.room.entity.ServiceRouteDb
import com.caldetia.servicemanager.room.entity.VelocityRouteTable
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections

class DriverChecklistActivity : BaseActivity() {
    companion object

    private var date: Calendar? = null
    private var res: Resources? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var noServiceOrdersText: TextView? = null
    private var listHeaderBar: RelativeLayout? = null
    private var footerButtonsLayout: LinearLayout? = null
    private var noImage_layout: LinearLayout? = null
    private var serviceOrderFetchTask: ServiceOrderFetchTask? = null
    private var scheduledStops: ArrayList<ScheduledStop>? = null
    private var serviceOrders: ArrayList<ServiceOrder>? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var barcodesNumberList: ArrayList<String>? = null
    private var cacheData: CacheData? = null


    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }


    private fun updateScreen(onResume: Boolean) {
        try {
            barcodesNumberList = ArrayList()
            cacheData?.writeBooleanPreference("refresh_check_driverchecklist", false)
            val isMultiDayEnabled: Boolean? =
                cacheData?.enableMultiDayRouting
            // Stops are reloaded only on resume or while no order list exists. Since serviceOrders
            // is only built when stops are found, an empty result makes every later call reload.
            if (onResume || serviceOrders == null) {
                val isVelocity: Boolean =
                    CacheData.getInstance().businessType.equals("Velocity", ignoreCase = true)
                // A null cache reads as multi-day routing being off.
                if (isMultiDayEnabled == true) {
                    if (isVelocity) {
                        val route: ServiceRouteDb? =
                            serviceOrderManager?.getServiceRouteBasedOnRouteId(
                                cacheData?.getServiceRouteIBasedOnDate(
                                    Utils.getDateAsMMDDYYYY(
                                        date
                                    )
                                )
                            )
                        // With no route for the date, scheduledStops keeps whatever it held
                        // before.
                        if (route != null) {
                            val startDate =
                                Utils.getEndDate(route.date)
                            val endDate =
                                Utils.getEndDate(route.end_date)
                            scheduledStops =
                                serviceOrderManager?.getMultiDayScheduledStopsReverseSorted(
                                    startDate,
                                    endDate,
                                    this
                                )
                            // Flips the order returned by the manager. The same reversal follows
                            // every stop query below.
                            Collections.reverse(scheduledStops)
                        }
                    } else {
                        val route: ServiceRouteDb? =
                            serviceOrderManager?.getServiceRouteBasedOnRouteId(
                                cacheData?.getServiceRouteIBasedOnDate(
                                    Utils.getDateAsMMDDYYYY(date)
                                )
                            )
                        if (route != null) {
                            // Multi-day stops only when the selected day is the route's start day
                            if (date?.let { Utils.getDateAsYMD(it) }.equals(route.date, ignoreCase = true)) {
                                val startDate =
                                    Utils.getEndDate(route.date)
                                val endDate =
                                    Utils.getEndDate(route.end_date)
                                scheduledStops =
                                    serviceOrderManager?.getMultiDayScheduledStopsReverseSorted(
                                        startDate,
                                        endDate,
                                        this
                                    )
                                Collections.reverse(scheduledStops)
                            } else if (CacheData.getInstance().enableDriverOtpLogin) {
                                scheduledStops =
                                    serviceOrderManager?.getSchedulesReverseSorted(
                                        date,
                                        this
                                    )
                                Collections.reverse(scheduledStops)
                            } else {
                                scheduledStops = ArrayList()
                            }
                        } else {
                            // With no route stored for the date, the single-day schedule is used.
                            scheduledStops =
                                serviceOrderManager?.getSchedulesReverseSorted(
                                    date,
                                    this
                                )
                            Collections.reverse(scheduledStops)
                        }
                    }
                } else if (isVelocity) {
                    val route: ServiceRouteDb? =
                        serviceOrderManager?.getServiceRouteBasedOnRouteId(
                            cacheData?.getServiceRouteIBasedOnDate(
                                Utils.getDateAsMMDDYYYY(date)
                            )
                        )
                    if (route != null) {
                        val startDate = Utils.getEndDate(route.date)
                        val endDate = Utils.getEndDate(route.end_date)
                        scheduledStops =
                            serviceOrderManager?.getMultiDayScheduledStopsReverseSorted(
                                startDate, endDate, this
                            )
                        Collections.reverse(scheduledStops)
                    }
                } else {
                    scheduledStops =
                        serviceOrderManager?.getSchedulesReverseSorted(date, this)
                    Collections.reverse(scheduledStops)
                }
            }
            val scheduledStopAdapter: ChecklistMergedAdapter =
                ChecklistMergedAdapter()
            if (scheduledStops != null && scheduledStops!!.size > 0) {
                noServiceOrdersText?.visibility = View.GONE
                if (onResume) {
                    // The group order is refreshed only on resume, whether or not stops were
                    // found.
                    setGroupOrderArray()
                }
                footerButtonsLayout?.visibility = View.VISIBLE
                listHeaderBar?.visibility = View.GONE
                noServiceOrdersText?.visibility = View.GONE
                noImage_layout?.visibility = View.GONE
                val refreshBtn: ImageButton =
                    findViewById(R.id.refreshButton2) as ImageButton
                refreshBtn.setOnClickListener {
                    refreshButtonClicked()
                }
            } else {
                if (onResume) {
                    setGroupOrderArray()
                }
                noServiceOrdersText?.visibility = View.GONE
                // With no stops, the image layout replaces the empty text and the list header.
                noImage_layout?.visibility = View.VISIBLE
                listHeaderBar?.visibility = View.GONE
                footerButtonsLayout?.visibility = View.GONE
            }
            if (enableChecking()) {
                showConfirmButton()
                hideEditButton()
            } else {
                hideConfirmButton()
                showEditButton()
            }
            val dateTextField = findViewById<View>(R.id.dateText) as TextView
            if (Utils.sameDay(date, Utils.today())) {
                dateTextField.text = res?.getString(R.string.checklist_date_text) + " " + Utils.getCustomDateFormat(date)
            } else {
                dateTextField.text = res?.getString(R.string.checklist_orders_for_label) + " " + Utils.getCustomDateFormat(date)
            }
            // Velocity businesses show the route instead of the date
            if (cacheData?.businessType.equals("Velocity", ignoreCase = true)) {
                val route: VelocityRouteTable? = cacheData?.route
                if (route != null) dateTextField.text = ("""
                    Route_id: ${route.route_id}
                    Name: ${route.name}
                    """.trimIndent()) else dateTextField.text = ""
            }
            // The flag is stored as text. Any value other than "true", ignoring case, including
            // null, skips navigation handling.
            if (cacheData?.enableDriverLogin.equals("true", true)) {
                checkAndHandleNextAndPrevious(date)
            }
            // OTP login replaces any date or route text set above with the login route date. If
            // driver login is also enabled, next and previous handling runs twice.
            if (cacheData != null && cacheData!!.enableDriverOtpLogin) {
                checkAndHandleNextAndPrevious(date)
                try {
                    val dateFormat =
                        SimpleDateFormat("MM/dd/yyyy")
                    // This local date shadows the selected date field. A null or unparsable route
                    // date throws, and the raw string is shown instead.
                    val date = dateFormat.parse(cacheData?.driverOtpLoginRouteDate)
                    val calendar: Calendar = Calendar.getInstance()
                    calendar.time = date
                    dateTextField.text =
                        res?.getString(R.string.service_order_orders_for_label) + " " + Utils.getCustomDateFormat(
                            calendar
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                    dateTextField.text =
                        res?.getString(R.string.service_order_orders_for_label) + " " + cacheData?.driverOtpLoginRouteDate
                }
            }
            if (Utils.isReadOnlyMode()) {
                // INVISIBLE keeps the footer's space in the layout, unlike GONE.
                footerButtonsLayout?.visibility = View.INVISIBLE
            }
            // Orders are rebuilt only from stops flagged as orders. With no stops, the previous
            // serviceOrders list is left as it was.
            if (scheduledStops != null && scheduledStops!!.size > 0) {
                serviceOrders = ArrayList()
                for (stop: ScheduledStop? in scheduledStops!!) {
                    if (stop != null && stop.isOrder) {
                        val order: ServiceOrder =
                            stop.getServiceOrder(this) as ServiceOrder
                        serviceOrders?.add(order)
                    }
                }
            }
        } catch (ex: Exception) {
            // Any exception in the update ends here, including from a null list passed to
            // Collections.reverse or a failed ServiceOrder cast. Only the progress dialog is
            // stopped, and the view updates after the throwing line are skipped.
            customProgressDialog.stop()
        }
    }


    fun refreshButtonClicked() {
        // Without a selected date no task is created and the refresh does nothing.
        serviceOrderFetchTask =
            if ((date != null)) ServiceOrderFetchTask(
                parent,
                (date)!!
            ) else null
        serviceOrderFetchTask?.execute("")
    }




    private fun confirmButtonClicked() {
        // Confirming requires external storage in the MEDIA_MOUNTED state; otherwise an error
        // message is shown and no orders are touched.
        val sdCardMount: String = Environment.getExternalStorageState()
        val equalsMountState: Boolean = sdCardMount == Environment.MEDIA_MOUNTED
        var isAllOrdersChecked: Boolean = true
        if (equalsMountState) {
            // Orders are updated before they are re-read from the stops for the check.
            updateOrders()
            val checkList: ArrayList<Boolean> = ArrayList<Boolean>()

            if ((scheduledStops != null) && (scheduledStops!!.size) > 0) {
                serviceOrders = ArrayList()
                for (stop: ScheduledStop? in scheduledStops!!) {
                    if (stop != null && stop.isOrder) {
                        val order: ServiceOrder =
                            stop.getServiceOrder(this) as ServiceOrder
                        serviceOrders?.add(order)
                        // Only orders whose status is "Scheduled" take part in the check. Orders
                        // with any other status add no entry.
                        if (order.serviceOrderStatus.equals("Scheduled", ignoreCase = true)) {
                            if (!order.serviceOrderStatus.equals("Canceled", ignoreCase = true)) {
                                checkList.add(order.isFullyCheckedByDriver())
                            } else {
                                checkList.add(true)
                            }
                        }
                    }
                }
            }
            // An empty check list counts as fully checked, so a day with no "Scheduled" orders
            // passes straight to line item validation.
            isAllOrdersChecked = !checkList.contains(false)
            if (isAllOrdersChecked) {
                // Even when every order is checked, the update task runs only if line item
                // validation passes.
                if (lineItemValidation()) {
                    val task: UpdateCheckedItemsTask =
                        UpdateCheckedItemsTask(this)
                    task.execute("")
                }
            } else {
                Utils.showErrorMessage(
                    this,
                    res?.getString(R.string.line_item_not_check),
                    res?.getString(R.string.line_item_confirm)
                )
            }
        } else {
            Utils.showErrorMessage(
                this,
                res?.getString(R.string.sd_card_not_mount),
                res?.getString(R.string.insert_sd_card_message)
            )
        }
    }

    /**
     * Same rule as the confirm check, but using the scan-time flag. A null or empty order list
     * returns true.
     */
    private fun isAllItemsScanned(): Boolean {
        val checkList: ArrayList<Boolean> = ArrayList<Boolean>()
        if ((serviceOrders != null) && (serviceOrders!!.size) > 0) {
            for (order: ServiceOrder in serviceOrders!!) {
                if (order.serviceOrderStatus.equals("Scheduled", ignoreCase = true)) {
                    if (!order.serviceOrderStatus.equals("Canceled", ignoreCase = true)) {
                        checkList.add(order.isFullyCheckedByDriverWhileScan)
                    } else {
                        checkList.add(true)
                    }
                }
            }
        }
        return !checkList.contains(false)
    }


}
