/*
 * Room row for one route event of a given type, with an optional time and a try count that starts
 * at 0.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "route_event_buffer")
class RouteEventBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var buffer_id:Int=0
    @JvmField var route_id:String?=null
    @JvmField var timestamp:Long?=null
    @JvmField var num_tries:Int=0
    @JvmField var  event_type:String?=null
}
