/*
 * Room row for one scheduled stop whose attribute_data JSON is parsed on demand into a
 * ServiceOrder or a ScheduledEvent, both of which are returned as ScheduledStop. schedule_type
 * picks the branch: getScheduledStop uses the full order parse, and getScheduledStopForSocketIO
 * uses the status-only one. A JSONException is printed and yields null.
 */
package com.caldetia.servicemanager.room.entity

import android.content.Context

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.caldetia.servicemanager.model.ScheduledEvent
import com.caldetia.servicemanager.model.ServiceOrder

import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

@Entity(tableName = "scheduled_stop")
open class ScheduledStop {
    @PrimaryKey(autoGenerate = true)
    var table_id:Int=0
    @Ignore
    @JvmField var id:String?=""
    var scheduled_at:Long=0
    var attribute_data:String?=null
    var schedule_type:String?=null
    var seq_number:Int=0
    var truck:String?=null
    var drivers:String?=null
    var route_id:String?=null
    var schedule_id:String?=null
    var stop_id:Int=0
    // Read from schedule_type on every access (Room fills schedule_type after construction).
    @Ignore
    open var isOrder:Boolean = false
        get() = schedule_type.equals("order",true)
    /**
     * A null schedule_type makes both flags false, and any type other than "order" takes the event
     * branch in getScheduledStop.
     */
    @Ignore
    open var isEvent:Boolean = false
        get() = schedule_type.equals("event",true)
    @Ignore
    @JvmField var scheduleDate:Calendar?=null
    @Ignore
    @JvmField var order: ServiceOrder?=null

    fun getId(): String? = id
    fun setId(id: String?) { this.id = id }

    /**
     * Returns null without parsing when context is null; the local order hides the order field, so
     * that field is left unchanged.
     */
    fun getServiceOrder(context: Context?): ServiceOrder? {
        var order: ServiceOrder? = null
        if (context != null) {
            try {
                order = ServiceOrder.fromJSON(JSONObject(attribute_data), context)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return order
    }

    fun getServiceOrderWithStatusOnly(context: Context?): ServiceOrder? {
        var order: ServiceOrder? = null
        if (context != null) {
            try {
                order = ServiceOrder.getOrderStatusOnlyFromJson(JSONObject(attribute_data), context)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return order
    }

    /**
     * Needs no context and parses attribute_data again on every read.
     */
    val scheduledEvent: ScheduledEvent?
        get() {
            try {
                return ScheduledEvent.fromJSON(JSONObject(attribute_data))
            } catch (e: JSONException) {
                e.printStackTrace()

            }
             return null
        }

    fun getScheduledStop(context: Context?): ScheduledStop? =
        if(isOrder) getServiceOrder(context) else scheduledEvent

    fun getScheduledStopForSocketIO(context: Context?): ScheduledStop? =
        if(isOrder) getServiceOrderWithStatusOnly(context) else scheduledEvent


}
