/*
 * Room row for one document attached to a service order, with local path, remote URLs, title,
 * content type and ids; timeStamp turns the stored time into a Calendar.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Calendar

@Entity(tableName = "service_order_doc")
class ServiceOrderDoc {
    @PrimaryKey(autoGenerate = true)
    @JvmField var buffer_id: Int = 0
    @JvmField var service_order_id: String? = null

    @JvmField var path: String? = null
    @JvmField var host_url: String? = null
    @JvmField var title: String? = null
    @JvmField var lat: Double = 0.0
    @JvmField var lon: Double = 0.0
    @JvmField var timestamp: Long? = null
    @JvmField var contentType: String? = null
    @JvmField var num_tries: Int = 0
    @JvmField var url: String? = null
    @JvmField var attachment_id: String? = null
    @JvmField var thumb_nail_url: String? = null
    @JvmField var service_order_number: String? = null
    val timeStamp: Calendar
        get() {
            // Copied to a local val because a mutable field cannot be smart-cast; the value is
            // used as milliseconds directly, unlike InstantMessage, and a null value leaves the
            // current time.
            val value = timestamp
            val calendar = Calendar.getInstance()
            if (value != null) {
                calendar.timeInMillis = value
            }
            return calendar
        }
}
