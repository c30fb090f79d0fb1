/*
 * Maps one cached scheduled stop to the scheduled_stop_cache table through ORMLite, keeping the
 * stop's details, its drivers and its truck as JSON text. The getters parse that text again on
 * each call into a ServiceOrder, a ScheduledEvent, a Driver list or a Truck. A parse failure
 * prints the stack trace and gives null instead of throwing.
 */
package com.caldetia.servicemanager.model

import android.content.Context
import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import com.caldetia.servicemanager.driver.Driver
import com.caldetia.servicemanager.truck.Truck
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Date

@DatabaseTable(tableName = "scheduled_stop_cache")
class DriverChecklistCache {

    /**
     * ORMLite assigns this id when the row is inserted.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = STOP_ID_FIELD_NAME)
    var stopId: Int = 0

    @DatabaseField(columnName = SEQ_NUMBER_FIELD_NAME)
    var sequenceNumber: Int = 0

    /**
     * Stored as a long count of milliseconds rather than as text.
     */
    @DatabaseField(columnName = SCHEDULED_AT_FIELD_NAME, dataType = DataType.DATE_LONG)
    var scheduledAt: Date? = null

    /**
     * New rows default to "order" until set.
     */
    @DatabaseField(columnName = SCHEDULE_TYPE_FIELD_NAME)
    var scheduleType = "order"

    @DatabaseField(columnName = ATTRIBUTE_DATA_FIELD_NAME, dataType = DataType.LONG_STRING)
    var attributeData = ""

    @DatabaseField(columnName = DRIVERS_FIELD_NAME, dataType = DataType.LONG_STRING)
    var drivers = ""

    @DatabaseField(columnName = TRUCK_FIELD_NAME, dataType = DataType.LONG_STRING)
    var truck = ""

    private fun isOrder(): Boolean {
        // The match is case-insensitive, so "Order" and "ORDER" also count; scheduleType is
        // non-null, so the elvis fallback is never taken.
        return scheduleType?.equals("order", ignoreCase = true) ?: false
    }

    /**
     * Returns null without parsing when context is null; only JSONException is caught, so other
     * exceptions from ServiceOrder.fromJSON propagate to the caller.
     */
    fun getServiceOrder(context: Context?): ServiceOrder? {
        var serviceOrder: ServiceOrder? = null
        try {
            if (context != null) {//check for context object
                serviceOrder = ServiceOrder.fromJSON(JSONObject(attributeData), context)
            }
        } catch (e: JSONException) {//catch exception
            e.printStackTrace()
        }
        return serviceOrder
    }

    fun getScheduledEvent(): ScheduledEvent? {
        var scheduledEvent: ScheduledEvent? = null
        try {
            scheduledEvent = ScheduledEvent.fromJSON(JSONObject(attributeData))
            // Copies this row's generated id into the event, linking it to its cache row.
            scheduledEvent.cache_id = id
        } catch (e: JSONException) {//catch exception
            e.printStackTrace()
        }
        return scheduledEvent
    }

    fun getDriver(context: Context?): ArrayList<Driver>? {
        var mDriverArray: ArrayList<Driver>? = null
        try {
            mDriverArray = Driver.fromJSON(JSONArray(drivers))
        } catch (e: java.lang.Exception) {//catch exception
            e.printStackTrace()
        }
        return mDriverArray
    }

    fun getTruck(context: Context?): Truck? {
        var truck: Truck? = null
        try {
            // this.truck names the JSON string property, because the local variable shadows it.
            truck = Truck.fromJSON(JSONObject(this.truck))
        } catch (e: java.lang.Exception) {//catch exception
            e.printStackTrace()
        }
        return truck
    }

    companion object {

        const val ID_FIELD_NAME = "id"
        const val STOP_ID_FIELD_NAME = "stop_id"
        const val SEQ_NUMBER_FIELD_NAME = "seq_number"
        const val ATTRIBUTE_DATA_FIELD_NAME = "attribute_data"
        const val SCHEDULE_TYPE_FIELD_NAME = "schedule_type"
        const val SCHEDULED_AT_FIELD_NAME = "scheduled_at"
        const val DRIVERS_FIELD_NAME = "drivers"
        const val TRUCK_FIELD_NAME = "truck"

    }
}
