/*
 * Room row for one pending log status change, with a log event id, an edit type, a position and an
 * optional timestamp; lat and lng read 0.0 until set.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "driver_logs_buffer")
class DriverLogsBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int = 0
    @JvmField var log_event_id: String? = null
    @JvmField var status: String? = null
    @JvmField var lat: Double = 0.0
    @JvmField var lng: Double = 0.0
    @JvmField var edit_type: String? = null
    @JvmField var timestamp: Long? = null

}
