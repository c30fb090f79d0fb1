/*
 * Room row pairing a date string with the logs for that date, which are stored as a single text
 * value.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "driver_logs_cache")
class DriverLogsCache {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int = 0
    @JvmField var date: String? = null
    @JvmField var logs: String? = null

}
