/*
 * Room row for one route start and finish record, with validity locations, route type, date and
 * device flag stored as text plus a position; its table is mandatory_route_buffer, while
 * MandatoryRouteBuffer uses mandatory_route.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "mandatory_route_buffer")
class MandatoryRoute {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id:Int=0
    @JvmField var route_valid_start_location:String?=null
    @JvmField var route_valid_end_location:String?=null
    @JvmField var route_type:String?=null
    @JvmField var service_route_id:String?=null
    @JvmField var route_started:String?=null
    @JvmField var route_finished:String?=null
    @JvmField var lat:Double=0.0
    @JvmField var lon:Double=0.0
    @JvmField var timestamp:String?=null
    @JvmField var device_enabled:String?=null
    @JvmField var route_date :String?=null

}
