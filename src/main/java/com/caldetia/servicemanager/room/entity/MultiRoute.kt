/*
 * Room row for one route and its schedule summary; these are plain Kotlin properties, so Room and
 * Java callers go through generated getters and setters instead of public fields.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "multi_route")
class MultiRoute {
    @PrimaryKey(autoGenerate = true)
    var id:Int=0
    var route_id:String?=null
    var route_name:String?=null
    var route_date:String?=null
    /**
     * The start and end dates are each kept twice, as text and as a Long that defaults to 0.
     */
    var route_date_timestamp:Long=0
    var route_end_date:String?=null
    var route_end_date_timestamp:Long=0
    var route_status:String?=null
    var route_job_start:String?=null
    var route_job_finish:String?=null
    var no_of_orders:Int=0
    var active_route:Boolean=false
    var route_start_location:String?=null
    var route_start_time:Int=0
    var route_end_location:String?=null
    var route_end_time:Int=0
    var sr_route_start_time:String?=null
    var sr_route_end_time:String?=null
    var schedules_cache_key:String?=null
    var isSync:Boolean=false
}
