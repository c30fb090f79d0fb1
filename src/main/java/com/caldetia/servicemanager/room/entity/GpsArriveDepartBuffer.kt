/*
 * Room row for one GPS arrival or departure mark at a position and time, tied to a service order
 * by its Int id.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "gps_arrival_departure")
class GpsArriveDepartBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id:Int=0
    @JvmField var lat:Double=0.0
    @JvmField var lng:Double=0.0
    @JvmField var timestamp:Long?=null
    @JvmField var service_order_id:Int=0
    @JvmField var gps_status:String?=null
}
