/*
 * Room row for one event status update, storing start and end times as text and the position as
 * doubles that read 0.0 until set.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "event_status_buffer")
class EventStatusBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int = 0
    @JvmField var event_id: String? = null
    @JvmField var status: String? = null
    @JvmField var load_table_id: String? = null
    @JvmField var actual_start_time: String? = null
    @JvmField var lat: Double = 0.0
    @JvmField var lng: Double = 0.0
    @JvmField var actual_end_time: String? = null
}
