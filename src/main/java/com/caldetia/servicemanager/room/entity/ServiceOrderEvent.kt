/*
 * Room row for one order event, keeping the event type and the type sent to the server apart, with
 * a position, a time, notes, a delay reason and an image count.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "service_order_event")
class ServiceOrderEvent {
    @PrimaryKey(autoGenerate = true)
    @JvmField var buffer_id: Int = 0
    @JvmField var service_order_id: Int = 0
    @JvmField var service_order_number: String? = null
    @JvmField var event_type: String? = null
    @JvmField var load_table_id: String? = null
    @JvmField var dtdl_order_id: String? = null
    @JvmField var event_type_to_server: String? = null
    @JvmField var lat: Double = 0.0
    @JvmField var lon: Double = 0.0
    @JvmField var timestamp: Long? = null
    @JvmField var num_tries: Int = 0
    @JvmField var notes: String? = null
    /**
     * Unlike the fields around it, this and order_reason_code are plain properties, so Java
     * callers use generated getters and setters.
     */
    var images_counter: Int = 0
    var order_reason_code: String? = null
    @JvmField var delayed_reason: String? = null

}
