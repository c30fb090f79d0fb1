/*
 * Room row that keeps only an email address, with the generated key as its sole other column.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "driver_logs_email_later_buffer")
class DriverLogsEmailLaterBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int = 0
    @JvmField var email: String? = null

}
