/*
 * Maps one cached scheduled stop to an ORMLite table row. Scalar scheduling fields live in their
 * own columns, while the stop's detail, its drivers and its truck are stored as JSON text. Each
 * accessor parses that text on every call and returns a new model object, or null when the text
 * does not parse. Nothing parsed is kept on the instance.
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

/**
 * The column-name constants in the companion feed these annotations, so renaming a constant
 * renames its column.
 */
@DatabaseTable(tableName = "scheduled_stop_cache")
class ScheduledStopCache {
    /**
     * generatedId lets the database assign the key on insert; the field starts at 0 until then.
     */
    @DatabaseField(columnName = ID_FIELD_NAME, generatedId = true)
    var id = 0

    @DatabaseField(columnName = SCHEDULED_AT_FIELD_NAME, dataType = DataType.LONG)
    var scheduledAt: Long = 0

    @DatabaseField(columnName = SEQ_NUMBER_FIELD_NAME)
    var sequenceNumber = 0

    @DatabaseField(columnName = STOP_ID_FIELD_NAME)
    var stopId = 0

    @DatabaseField(columnName = SCHEDULE_TYPE_FIELD_NAME)
    var scheduleType = "order"

    /**
     * Holds a JSON object; the empty default fails to parse, so the accessors return null until it
     * is set.
     */
    @DatabaseField(columnName = ATTRIBUTE_DATA_FIELD_NAME, dataType = DataType.LONG_STRING)
    var attributeData: String = ""

    @DatabaseField(columnName = DRIVERS_FIELD_NAME, dataType = DataType.LONG_STRING)
    var drivers: String = ""

    @DatabaseField(columnName = TRUCK_FIELD_NAME, dataType = DataType.LONG_STRING)
    var truck: String = ""

    @DatabaseField(columnName = SCHEDULE_ID, dataType = DataType.LONG_STRING)
    var schedule_id: String = ""

    @DatabaseField(columnName = ROUTE_ID, dataType = DataType.LONG_STRING)
    var route_id: String = ""


    /**
     * Returns null without parsing when context is null, and also when attributeData is not a JSON
     * object.
     */
    fun getServiceOrder(context: Context?): ServiceOrder? {
        try {
            if (context != null) {
                val json = JSONObject(attributeData)
                return ServiceOrder.fromJSON(json, context)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * Copies this row's id into the parsed event's cache_id, linking the event back to its cache
     * row.
     */
    val scheduledEvent: ScheduledEvent?
        get() {
            return try {
                val json = JSONObject(attributeData)
                ScheduledEvent.fromJSON(json).apply {
                    cache_id = this@ScheduledStopCache.id
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                null
            }
        }

    /**
     * Catches every exception, not only JSON ones, so any failure inside Driver.fromJSON also
     * yields null.
     */
    fun getDriver(context: Context?): ArrayList<Driver>? {
        return try {
            Driver.fromJSON(JSONArray(drivers))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }
    }

    fun getTruck(context: Context?): Truck? {
        return try {
            Truck.fromJSON(JSONObject(truck))
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * The comparison ignores case, so "Order" or "ORDER" counts as an order.
     */
    private val isOrder: Boolean
        get() = scheduleType.equals("order", ignoreCase = true)

    companion object {
        const val ID_FIELD_NAME = "id"
        const val SCHEDULED_AT_FIELD_NAME = "scheduled_at"
        const val SEQ_NUMBER_FIELD_NAME = "seq_number"
        const val STOP_ID_FIELD_NAME = "stop_id"
        const val SCHEDULE_TYPE_FIELD_NAME = "schedule_type"
        const val ATTRIBUTE_DATA_FIELD_NAME = "attribute_data"
        const val DRIVERS_FIELD_NAME = "drivers"
        const val TRUCK_FIELD_NAME = "truck"
        const val SCHEDULE_ID = "schedule_id"
        const val ROUTE_ID = "route_id"
    }
}
