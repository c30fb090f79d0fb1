package com.caldetia.servicemanager

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.BaseExpandableListAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.PalletDriverLineItemModel
import com.caldetia.servicemanager.model.ScheduledEvent
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.caldetia.utils.getReceiverFlags
import java.util.Calendar

class DriverChecklistActivity : BaseActivity() {
    // Barcode
    private var scanCodeEditText: EditText? = null
    private var scanButton: Button? = null
    var serviceOrderManager: ServiceOrderManager? = null
    private var cacheData: CacheData? = null
    private var serviceOrderFetchTask: ServiceOrderFetchTask? = null
    private var date: Calendar? = null
    private var scheduledStops: ArrayList<ScheduledStop?>? = null
    /**
     * titleArray is the flat list of group and pallet headers, and hashMap holds each header's
     * rows under the key number + "group" or number + pallet.
     */
    internal var titleArray: kotlin.collections.ArrayList<PalletDriverLineItemModel> = ArrayList()
    internal var hashMap: kotlin.collections.HashMap<String?, kotlin.collections.List<PalletDriverLineItemModel?>?> = HashMap()
    private var expandableListAdapter: BaseExpandableListAdapter? = null
    internal var barcodesNumberList: ArrayList<String> = ArrayList()
    private var imageReceiver: ImageReceiver? = null
    private var zebraBroadcastReceiver: ZebraScanBroadcastReceiver? = null
    private var sonimBroadcastReceiver: SonimScanBroadcastReceiver? = null
    private lateinit var customProgressDialog: CustomProgressDialog

    companion object {
        /**
         * Exposed to Java as a plain static field and reset to true on every resume.
         */
        @JvmField
        var status: Boolean = true
    }

    fun setRefreshAdapter() {
        val serviceOrderOfScheduledStopWithNoCheckListItems =
            ArrayList<ScheduledStop?>()
        val orderNumbersWithCheckListItems = ArrayList<String>()
        // The first pass keeps each order number, or reload event id, once in first-seen order,
        // and records the first stop that produced it.
        for (stop in scheduledStops!!) {
            if (stop != null && stop.isOrder) {
                val order = stop.getServiceOrder(this@DriverChecklistActivity) as ServiceOrder
                if (!orderNumbersWithCheckListItems.contains(order.number)) {
                    orderNumbersWithCheckListItems.add(order.number)
                    serviceOrderOfScheduledStopWithNoCheckListItems.add(stop)
                }
            } else if (cacheData != null && cacheData!!.enableReloadEventFeature && (stop?.getScheduledEvent() as ScheduledEvent).reload_event) {
                val scheduledEvent = stop?.getScheduledEvent() as ScheduledEvent
                if (!orderNumbersWithCheckListItems.contains(scheduledEvent.id)) {
                    scheduledEvent.id?.let {
                        orderNumbersWithCheckListItems.add(it)
                        serviceOrderOfScheduledStopWithNoCheckListItems.add(stop)
                    }
                }
            }
        }
        val palletArray: List<String> =
            getPalletArray()
        // The headers, child map and scan list are rebuilt from scratch together, so they always
        // describe the same set of stops.
        hashMap.clear()
        titleArray.clear()
        barcodesNumberList.clear()
        var childList: MutableList<PalletDriverLineItemModel> = ArrayList()
        var counter = 0
        for (number in orderNumbersWithCheckListItems) {
            counter++
            val groupList =
                ArrayList<PalletDriverLineItemModel?>()
            if (!hashMap.containsKey(number)) {
                hashMap[number + "group"] =
                    groupList as List<PalletDriverLineItemModel?>
                titleArray.add(
                    PalletDriverLineItemModel(
                        "" + number + "group",
                        "" + titleArray.size,
                        true,
                        number,
                        serviceOrderOfScheduledStopWithNoCheckListItems.get(counter - 1)
                    )
                )
            }
            // Every stop is rescanned per number, and only orders with that number add pallet
            // rows, so a reload-event group gets just its header unless an order shares its id.
            for (stop in scheduledStops!!) {
                if (stop != null) {
                    if (stop.isOrder
                    ) {
                        val serviceOrder =
                            stop.getServiceOrder(this@DriverChecklistActivity) as ServiceOrder
                        if (serviceOrder.number != number) {
                            continue
                        }
                        val itemList: List<ServiceOrderItems> =
                            serviceOrder.itemsWithPositiveQuantity
                        for (ix in 0 until palletArray.size) {
                            childList = ArrayList()
                            var oiCount = 0
                            var totalQtyShown = 0
                            for (oi in itemList) {
                                // && binds tighter than ||, so an item matches when its
                                // order_number equals this group's number or appears inside the
                                // order description, and a null order_number never matches.
                                if (oi.order_number != null && oi.order_number == number || oi.order_number != null && serviceOrder.getDescription()
                                        .contains(oi.order_number)
                                ) {
                                    if (oi.pallet_number != null && oi.pallet_number == palletArray[ix]) {
                                        childList.add(
                                            PalletDriverLineItemModel(
                                                number + palletArray[ix],
                                                "" + titleArray.size,
                                                oi,
                                                number,
                                                serviceOrder
                                            )


                                        )
                                        // Two totals are kept: totalQtyShown sums
                                        // quantityToBeShown() and oiCount sums raw quantity.
                                        totalQtyShown += oi.quantityToBeShown()
                                        oiCount = oiCount + oi.quantity
                                        // The entry pairs pallet and item as "pallet:code", using
                                        // the serial number when SKU scanning is on and the item
                                        // number otherwise, e.g. pallet "P1" and item "123" give
                                        // "P1:123".
                                        val barcodeInfoString =
                                            palletArray[ix] + ":" +
                                                    if (cacheData?.enable_sku_number_scan == true) oi.serial_number else oi.number
                                        barcodesNumberList.add(barcodeInfoString)
                                    }
                                }
                            }
                            // Pallets with no matching items get neither a header nor a hashMap
                            // entry.
                            if (childList.size > 0) {
                                hashMap[number + palletArray[ix]] =
                                    childList
                                titleArray.add(
                                    PalletDriverLineItemModel(
                                        "" + number + palletArray[ix],
                                        "" + titleArray.size,
                                        null,
                                        childList.size,
                                        totalQtyShown,
                                        oiCount,
                                        number,
                                        serviceOrder
                                    )
                                )
                            }
                        }
                    }
                }
            }
        }
        expandableListAdapter?.notifyDataSetInvalidated()
    }

    private fun hideEditButton() {
        val editButton = findViewById<Button>(R.id.edit_button)
        editButton.visibility = View.GONE

    }

    private fun showEditButton() {
        val editButton = findViewById<Button>(R.id.edit_button)
        editButton.visibility = View.VISIBLE

    }

    private fun showConfirmButton() {
        val confirmButton = findViewById<Button>(R.id.confirm_button)
        confirmButton.visibility = View.VISIBLE

    }

    private fun hideConfirmButton() {
        val confirmButton = findViewById<Button>(R.id.confirm_button)
        confirmButton.visibility = View.GONE
    }

    private fun buildServiceOrderView(
        rowView: View?, order: ServiceOrder?
    ): View? {
        if (rowView != null && order != null) {

            val stopNumberView =
                rowView.findViewById<TextView>(R.id.serviceOrderStopNumber)
            val titleView =
                rowView.findViewById<TextView>(R.id.serviceOrderTitle)
            val startTimeView =
                rowView.findViewById<TextView>(R.id.serviceOrderStartTime)
            val orderTypeView =
                rowView.findViewById<TextView>(R.id.orderTypeText)
            try {
                // jobName must hold at least two "-" separated parts, e.g. "Acme-12" gives
                // customer "Acme" and stop "12", and with stop_number 3 the title starts "3.12 -
                // Acme". With fewer parts the empty catch leaves the title unset.
                val nameToGetStopNo =
                    order.jobName.split("-").toTypedArray()
                val customerName = nameToGetStopNo[0]
                val stopNo = nameToGetStopNo[1]
                stopNumberView.text = "" + order.stop_number
                // Limited carriers get the same title without the duration.
                if (cacheData?.isLimitedCarrier == true) {
                    // The flag overload of Html.fromHtml exists only from API 24.
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                        titleView.text = Html
                            .fromHtml(
                                "<b>" + order.stop_number + "." + stopNo + " - " + customerName + "</b>" + "  " + order.serviceOrderType,
                                Html.FROM_HTML_MODE_LEGACY
                            )
                    } else {
                        titleView.text =
                            Html
                                .fromHtml(
                                    "<b>" + order.stop_number + "." + stopNo + " - " + customerName + "</b>" + "  " + order.serviceOrderType
                                )
                    }

                } else {
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                        titleView.text = Html
                            .fromHtml(
                                "<b>" + order.stop_number + "." + stopNo + " - " + customerName + "</b>" + "  " + order.serviceOrderType + "  <b>" + order.durationString + "</b>",
                                Html.FROM_HTML_MODE_LEGACY
                            )
                    } else {
                        titleView.text =
                            Html
                                .fromHtml(
                                    "<b>" + order.stop_number + "." + stopNo + " - " + customerName + "</b>" + "  " + order.serviceOrderType + "  <b>" + order.durationString + "</b>"
                                )
                    }

                }
            } catch (e: Exception) {
            }

            return rowView
        } else {
            return null
        }
    }


    override fun onResume() {
        super.onResume()
        status = true
        val isMobileBarcodeEnabled = cacheData?.enableMobileBarcode
        date?.let {
            Utils.selected_route_date = it
        }
        scanCodeEditText?.requestFocus()
        // Scanner receivers are registered only outside read-only mode.
        if (!Utils.isReadOnlyMode) {
            try {


                // From API 33 registration passes explicit flags from getReceiverFlags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val filter = IntentFilter("com.sonim.barcode_read")

                    registerReceiver(
                        sonimBroadcastReceiver,
                        filter,
                        getReceiverFlags()
                    )
                } else {
                    registerReceiver(
                        sonimBroadcastReceiver,
                        IntentFilter("com.sonim.barcode_read")
                    )
                }

                // Asks DataWedge to send this package scanner status notifications.
                var b = Bundle()
                b.putString("com.symbol.datawedge.api.APPLICATION_NAME", packageName)
                b.putString(
                    "com.symbol.datawedge.api.NOTIFICATION_TYPE",
                    "SCANNER_STATUS"
                )
                DWUtilities.sendDataWedgeIntentWithExtra(
                    "com.symbol.datawedge.api.ACTION",
                    "com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION", b
                )

                // One filter covers DataWedge notifications and results plus the two app-defined
                // actions.
                val filter =
                    IntentFilter()
                filter.addAction("com.symbol.datawedge.api.NOTIFICATION_ACTION")
                filter.addAction("com.symbol.datawedge.api.RESULT_ACTION")
                filter.addCategory(Intent.CATEGORY_DEFAULT)
                filter
                    .addAction(resources.getString(R.string.activity_intent_filter_action))
                filter.addAction(resources.getString(R.string.activity_action_from_service))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {

                    registerReceiver(
                        zebraBroadcastReceiver,
                        filter,
                        getReceiverFlags()
                    )
                } else {
                    registerReceiver(zebraBroadcastReceiver, filter)
                }

                // The version reply comes back as a RESULT_ACTION broadcast, so the receiver is
                // registered before this request.
                DWUtilities.sendDataWedgeIntentWithExtra(
                    "com.symbol.datawedge.api.ACTION",
                    "com.symbol.datawedge.api.GET_VERSION_INFO",
                    ""
                )


            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // The on-screen scan button is shown only when mobile barcode scanning is enabled.
        if (isMobileBarcodeEnabled == true) {
            scanButton?.visibility = View.VISIBLE
        } else {
            scanButton?.visibility = View.GONE
        }
        updateScreen(false)
        updateTotalRouteScore()
    }

    override fun onDestroy() {
        super.onDestroy()
        // unregisterReceiver throws for a receiver that was never registered, as in read-only
        // mode, so the failure is caught.
        try {
            unregisterReceiver(imageReceiver)
            unregisterReceiver(sonimBroadcastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        customProgressDialog.stop()
    }

    /**
     * With no date set, the date stays null and nothing is fetched.
     */
    private fun prevDayButtonClicked() {
        if (date != null) {
            this.date = Utils.getPrevDay(date!!)
        } else {
            this.date = null
        }
        Utils.selected_route_date = this.date

        this.serviceOrderFetchTask =
            if (date != null) ServiceOrderFetchTask(this.parent, date!!) else null
        serviceOrderFetchTask?.execute("")
    }

    private fun nextDayButtonClicked() {

        if (date != null) {
            this.date = Utils.getNextDay(this.date!!)
        } else {
            this.date = null
        }
        Utils.selected_route_date = this.date

        this.serviceOrderFetchTask =
            if (date != null) ServiceOrderFetchTask(
                this.parent,
                date!!
            ) else null
        serviceOrderFetchTask?.execute("")
    }

    /**
     * Returns false only when the date already has a driver signature and edit mode is off.
     */
    fun enableChecking(): Boolean {
        val tempCacheData = applicationContext as CacheData
        val hasDriverSignature =
            tempCacheData.hasDriverSignature(Utils.getDateAsYMD(date))
        if (hasDriverSignature && !(applicationContext as CacheData).getEditMode(this.date)) {
            // if already signed, but edit mode is deactivated, don't update data
            return false
        } else {
            return true
        }

    }


    /**
     * Every branch takes a reverse-sorted list and reverses it in place, leaving stops in
     * ascending order. A null serviceOrderManager makes the reverse throw.
     */
    private fun updateOrders() {
        if (cacheData?.enableMultiDayRouting == true) {
            if (CacheData.getInstance().businessType.equals(
                    "Velocity",
                    ignoreCase = true
                )
            ) {

                val routeObj = if (serviceOrderManager != null) {
                    serviceOrderManager!!.getServiceRouteBasedOnRouteId(
                        cacheData?.getServiceRouteIBasedOnDate(
                            Utils
                                .getDateAsMMDDYYYY(this.date)
                        )
                    )
                } else null
                // With no route for this date the method returns and scheduledStops keeps its
                // previous value.
                val startDate: Calendar? = if (routeObj != null) {
                    Utils.getEndDate(
                        routeObj.date
                    )
                } else {
                    return
                }
                val endDate: Calendar? =
                    Utils.getEndDate(
                        routeObj!!.end_date
                    )

                scheduledStops =
                    if (serviceOrderManager != null) serviceOrderManager!!.getMultiDayScheduledStopsReverseSorted(
                        startDate,
                        endDate,
                        (this) as Context
                    ) else null
                scheduledStops!!.reverse()
            } else {
                val routeObj = if (serviceOrderManager != null) {
                    serviceOrderManager!!.getServiceRouteBasedOnRouteId(
                        cacheData?.getServiceRouteIBasedOnDate(
                            Utils
                                .getDateAsMMDDYYYY(this.date)
                        )
                    )
                } else null
                if (routeObj != null) {
                    // Outside Velocity, the multi-day range is used only when the selected date is
                    // the route's start date.
                    if (date?.let {
                            Utils.getDateAsYMD(
                                it
                            )
                        }.equals(routeObj.date, ignoreCase = true)
                    ) {
                        val startDate: Calendar? =
                            Utils.getEndDate(
                                routeObj.date
                            )
                        val endDate: Calendar? =
                            Utils.getEndDate(
                                routeObj.end_date
                            )

                        scheduledStops =
                            if (serviceOrderManager != null) serviceOrderManager!!.getMultiDayScheduledStopsReverseSorted(
                                startDate,
                                endDate,
                                (this) as Context
                            ) else null
                        scheduledStops!!.reverse()

                    } else if (CacheData.getInstance().enableDriverOtpLogin) {
                        scheduledStops =
                            if (serviceOrderManager != null) serviceOrderManager!!.getSchedulesReverseSorted(
                                date,
                                (this) as Context
                            ) else null
                        scheduledStops!!.reverse()
                    } else {
                        scheduledStops = ArrayList()
                    }
                } else {
                    // With no route for the date, the single-day schedule is used.
                    scheduledStops =
                        if (serviceOrderManager != null) serviceOrderManager!!.getSchedulesReverseSorted(
                            date,
                            (this) as Context
                        ) else null
                    scheduledStops!!.reverse()
                }
            }
        } else {

            if (CacheData.getInstance().businessType.equals(
                    "Velocity",
                    ignoreCase = true
                )
            ) {
                val routeObj = if (serviceOrderManager != null) {
                    serviceOrderManager!!.getServiceRouteBasedOnRouteId(
                        cacheData?.getServiceRouteIBasedOnDate(
                            Utils
                                .getDateAsMMDDYYYY(this.date)
                        )
                    )
                } else null
                // Here too a Velocity date with no route leaves scheduledStops unchanged.
                if (routeObj != null) {
                    val startDate: Calendar? =
                        Utils.getEndDate(
                            routeObj.date
                        )
                    val endDate: Calendar? =
                        Utils.getEndDate(
                            routeObj.end_date
                        )

                    scheduledStops =
                        if (serviceOrderManager != null) serviceOrderManager!!.getMultiDayScheduledStopsReverseSorted(
                            startDate,
                            endDate,
                            (this) as Context
                        ) else null
                    scheduledStops!!.reverse()
                }
            } else {
                scheduledStops =
                    if (serviceOrderManager != null) serviceOrderManager!!.getSchedulesReverseSorted(
                        date,
                        (this) as Context
                    ) else null
                scheduledStops!!.reverse()
            }
        }

    }

}
