/*
 * Room row for one buffered GPS fix; timestamp and num_tries are non-null and both start at 0 on a
 * new row.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "gps_buffer")
class GpsBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var buffer_id:Int=0
    @JvmField var gps:String?=null
    @JvmField var timestamp:Long=0
    @JvmField var lat:Double=0.0
    @JvmField var lon:Double=0.0
    @JvmField var num_tries:Int=0
}
