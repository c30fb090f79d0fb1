/*
 * Room row for one queued message, holding content, type, extra data, priority and position, with
 * an optional timestamp and lat and lng defaulting to 0.0.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "instant_message_buffer")
class InstantMessageBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id:Int=0
    @JvmField var content:String?=null
    @JvmField var timestamp:Long?=null
    @JvmField var message_type:String?=null
    @JvmField var extra_data:String?=null
    @JvmField var lat:Double=0.0
    @JvmField var lng:Double=0.0
    @JvmField var priority:String?=null
}
