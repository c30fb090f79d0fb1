package com.caldetia.servicemanager.model

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.Log
import com.caldetia.privatefleet.model.CodTransactionModel
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCodBufferDataAccess
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import java.util.Calendar

class ServiceOrder : ScheduledStop() {
    @JvmField
    var jobName: String = ""
    @JvmField
    var addressLine1: String? = ""


    @JvmField
    var addressLine2: String? = ""
    private var address: String? = ""
    @JvmField
    var city: String? = ""
    @JvmField
    var state: String? = ""
    @JvmField
    var zipcode: String? = ""
    @JvmField
    var serviceOrderStatus: String? = ""
    private var account_name: String? = ""
    private var serviceOrderType: String? = ""

    private var order_eta: String? = ""
    @JvmField
    var items: ArrayList<ServiceOrderItems>? = ArrayList()
    var duration: Int = 0
    var stop_number: Int = 0
    private var codTransactiosnList: ArrayList<CodTransactionModel>? = ArrayList()
    private var cod_collected_amount : Double = 0.toDouble()

    /**
     * Null parts are written as the text "null" by string concatenation.
     */
    fun fullAddress(): String {
        return addressLine1 + " " + addressLine2 + ", " + city + " " + state + " " + zipcode
    }

    /**
     * Rebuilds the COD list from the buffer on every call, so repeated calls never duplicate
     * entries. With a null id nothing is loaded.
     */
    fun getCodDetails() {

        codTransactiosnList?.clear()

        val bufferList = id?.let { ServiceOrderCodBufferDataAccess.fetchCodBufferByOrderId(it) } ?: ArrayList<ServiceOrderCodBuffer>()

        var cod_amount = 0.0
        bufferList.forEach {

            // A buffer entry without a payment amount fails here
            cod_amount = it.payment_amount?.toDouble()?.plus(cod_amount)!!
            var client_model = CodTransactionModel()
            client_model.service_order_id = it.service_order_id
            client_model.service_order_id = it.service_order_id
            client_model.timestamp = it.timestamp
            client_model.cod_type =it.cod_type
            client_model.isSync = it.isSync
            client_model.cod_id = it.cod_id
            client_model.lat = it.lat
            client_model.lon = it.lon
            client_model.cod_note = it.cod_note
            client_model.payment_amount = it.payment_amount
            client_model.buffer_id = it.buffer_id
            // Running total: buffer amounts 10.5 and 4.5 leave 15.0. With no buffer rows the loop
            // never runs, so the previous collected amount stays.
            cod_collected_amount = cod_amount
            codTransactiosnList?.add(client_model)
        }
    }


    fun listScreenfullAddress1(): String {
        return "$addressLine1 $addressLine2, $city, $state $zipcode"
    }



    fun getOrderLevelOtpfullAddress(): String? {
        // address must not be null here. It is used only when longer than one character; otherwise
        // the list-screen format is built.
        return if (address!!.length > 1) address else listScreenfullAddress1()
    }


    fun eta(): String {
        return "ETA : $order_eta"
    }

    fun etaList(): String? {
        return order_eta
    }


    fun cityAddress(): String {
        // addressLine2 is left out when null or empty, e.g. "12 Main St, Springfield, IL-62701".
        return if (addressLine2!= null && (addressLine2?.isNotEmpty() == true)) {
            "$addressLine1 $addressLine2, $city, $state-$zipcode"
        } else {
            "$addressLine1, $city, $state-$zipcode"
        }

    }

    override fun toString(): String {
        return jobName
    }


    fun durationString(): String {

        return if (scheduleDate != null) {
            // Works on a clone so the end time does not shift scheduleDate. A 09:00 start with
            // duration 90 ends at 10:30.
            val cal = scheduleDate?.clone() as Calendar
            if (duration > 0) {
                cal.add(Calendar.MINUTE, duration)
                Utils.get24TimeFormat(scheduleDate) + " - " + Utils.get24TimeFormat(cal)
            } else {
                Utils.get24TimeFormat(scheduleDate)
            }
        } else ""
    }

    fun durationStringStart(): String? {
        try {

            // Any formatting exception gives an empty string.
            return if (scheduleDate != null) Utils.get24TimeFormat(scheduleDate) else ""
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return ""
    }


    /**
     * Limited carriers and stops numbered 0 always get "red". Stop 7 maps to "image_count_7", and
     * stop 25 maps to "image_count_20_more".
     */
    fun getMapResourceName(): String {
        return if(CacheData.getInstance().isLimitedCarrier()) {
            "red"
        } else {
            if (stopNumberOrSeqNumber() != 0) {
                "image_count_" + (if (stopNumberOrSeqNumber() <= 20) stopNumberOrSeqNumber() else "20_more")
            } else {
                "red"
            }
        }
    }

    // Falls back to the sequence number when no stop number is set
    private fun stopNumberOrSeqNumber(): Int {
        return if (stop_number <= 0) seq_number else stop_number
    }

    /**
     * Looks the drawable up by name in this package. Returns null when no such resource exists,
     * for example for a count of 0 or below.
     */
    fun getImageCountResource(count: Int, context: Context): Drawable? {
        val resource = "image_count_" + if (count <= 20) count else "20_more"
        val drawableResource = context.resources.getIdentifier(
            resource, "drawable",
            "com.caldetia.servicemanager"
        )
        val d: Drawable?
        if (drawableResource != 0) {
            d = context.resources.getDrawable(drawableResource)
        } else {
            Log.d("Service Order", " resource  found $resource")
            d = null
        }

        return d
    }

    /**
     * True only for a non-null, non-empty account name.
     */
    fun displayAccountName(): Boolean {
        return account_name != null && (account_name?.length)!! > 0
    }



    /**
     * Side effect: with item master enabled, items showing zero quantity are marked delivered.
     * There is no early break, so every such item is marked even after a failure.
     */
    fun isFullyChecked(): Boolean {

        var driver_return = true
        if (getItemsWithoutDriverCode() != null && getItemsWithoutDriverCode().size != 0) {

            for (item in getItemsWithoutDriverCode()) {

                if (CacheData.getInstance().enableItemMaster && item.quantityToBeShown() == 0) {
                    item.delivered = true
                }

                // Canceled items never block completion. An empty item list counts as fully
                // checked.
                if (!item.getOrder_status().equals("Canceled", ignoreCase = true)) {
                    driver_return = driver_return && ((item.delivered))
                }

            }
        }
        return driver_return
    }

    fun isFullyCheckedWhileScan(): Boolean {

        var driver_return = true
        if (getItemsWithoutDriverCode() != null && getItemsWithoutDriverCode().size != 0) {

            for(item in getItemsWithoutDriverCode()) {

                if (CacheData.getInstance().enableItemMaster && item.quantityToBeShown() == 0) {
                    item.delivered = true
                }

                if (!item.getOrder_status().equals("Canceled", ignoreCase = true)) {
                    // Scan mode also needs the delivered quantity to equal the shown quantity,
                    // unless the item has a return code.
                    driver_return = driver_return && ((item.delivered)) &&
                            (item.deliveredQuantity == item.quantityToBeShown() || item.hasReturnCode())
                }
            }
        }
        return driver_return
    }

    fun isFullyCheckedByDriver(): Boolean {

        var driver_return = true
        if (items != null && items!!.size != 0) {

            for(item in items!!) {
                if (!item.getOrder_status().equals("Canceled", ignoreCase = true)) {
                    // Items with negative quantity count as checked without a driver check. The
                    // loop stops at the first unchecked item.
                    driver_return = driver_return && (item.getDriverChecked() || item.quantity < 0)
                }
                if (!driver_return) break
            }
        }
        return driver_return
    }

    fun isFullyCheckedByDriverWhileScan(): Boolean {

        var driver_return = true
        if (items != null && items!!.size != 0) {

            for (item in items!!) {
                if (!item.getOrder_status().equals("Canceled", ignoreCase = true)) {
                    // Scan mode also needs the checked quantity to equal the quantity, unless a
                    // driver return code is set.
                    driver_return = (driver_return && (item.getDriverChecked() || item.quantity < 0)  &&
                            ((item.checkedQuantity == item.quantity || item.hasDriverReturnCode())))
                }
                if (!driver_return) break
            }
        }
        return driver_return
    }

    fun hasServiceOrderType(): Boolean {
        return serviceOrderType != null && serviceOrderType!!.isNotEmpty()
    }

    fun getItemsWithPositiveQuantity(): ArrayList<ServiceOrderItems> {

        // Returns a new list with every item in order. Changing it leaves items untouched.
        val returnList: ArrayList<ServiceOrderItems> = if (items != null && items!!.size != 0) {
            ArrayList(items!!.size)
        } else {
            ArrayList(0)
        }


        if (items != null && items!!.size != 0) {

            items?.forEach { item ->
                returnList.add(item)
            }

        }
        return returnList
    }

    /**
     * Exact, case-sensitive match. The first matching item wins.
     */
    fun getLineItemById(item_id: String): ServiceOrderItems? {

        if (items != null && items!!.size != 0) {

            items?.forEach { item ->
                if (item.item_id.equals(item_id, ignoreCase = false)) {
                    return item
                }
            }
        }
        return null
    }

    fun getLineItemsByPalletNumber(pallet_number: String): ArrayList<ServiceOrderItems> {

        val lineItems = ArrayList<ServiceOrderItems>()
        if (items != null && items!!.size != 0) {

            items?.forEach { item ->
                if (item.pallet_number.equals(pallet_number, ignoreCase = false)) {
                    lineItems.add(item)
                }
            }
        }
        return lineItems
    }

    /**
     * Keeps only items that showOnServiceScreen allows, in their original order.
     */
    fun getItemsWithoutDriverCode(): ArrayList<ServiceOrderItems> {

        val returnList: ArrayList<ServiceOrderItems> = if (items != null && items!!.size != 0) {
            ArrayList(items!!.size)
        } else {
            ArrayList(0)
        }


        if (items != null && items!!.size != 0) {

            for(item in items!!) {

                if (item.showOnServiceScreen()) {
                    returnList.add(item)
                }
            }
        }
        return returnList
    }

    /**
     * Returns the first visible item with this exact id, or null if none matches.
     */
    fun getitemsWithoutDriverCode(item_id: String?): ServiceOrderItems? {
        var lineItem: ServiceOrderItems? = null
        if (items != null && items!!.size != 0) {
            val itemList = ArrayList<ServiceOrderItems>(items!!.size)


            if (items != null && items!!.size != 0) {

                items?.forEach { item ->
                    if (item.showOnServiceScreen()) {
                        if (item.item_id.equals(item_id, ignoreCase = false)) {
                            itemList.add(item)
                        }
                    }
                }
            }
            if (itemList.size > 0) {

                lineItem = itemList[0]

            }
        }
        return lineItem
    }

    /**
     * A null status is never started. With pickup V2, "Ready for Pickup" and "Checked In" also
     * count as not started. All matches ignore case.
     */
    fun startedOrBetter(): Boolean {
        return if(CacheData.getInstance().enableCustomerPickupV2) {
            serviceOrderStatus != null && !serviceOrderStatus!!.equals(
                "Scheduled",
                ignoreCase = true
            ) &&
                    !serviceOrderStatus!!.equals("In Transit", ignoreCase = true) && !serviceOrderStatus!!.equals("Ready for Pickup", ignoreCase = true)
                    && !serviceOrderStatus!!.equals("Checked In", ignoreCase = true)

        } else {
            serviceOrderStatus != null && !serviceOrderStatus!!.equals(
                "Scheduled",
                ignoreCase = true
            ) &&
                    !serviceOrderStatus!!.equals("In Transit", ignoreCase = true)
        }
    }

    val isStatusUnableToStart: Boolean
        get() = serviceOrderStatus != null && serviceOrderStatus.equals("Unable to Start", ignoreCase = true)

    val isStatusCanceled: Boolean
        get() = serviceOrderStatus != null && serviceOrderStatus.equals("Canceled", ignoreCase = true)

    val isStatusHold: Boolean
        get() = serviceOrderStatus != null && serviceOrderStatus.equals("Hold", ignoreCase = true)

    val isStatusUnableToComplete: Boolean
        get() = serviceOrderStatus != null && serviceOrderStatus.equals("Unable to Complete", ignoreCase = true)

}
