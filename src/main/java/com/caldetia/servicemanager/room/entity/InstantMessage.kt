/*
 * Room row for one chat message, whose timeStamp property turns the stored time in seconds into a
 * Calendar.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.Calendar

@Entity(tableName = "instant_message")
class InstantMessage {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id:Int=0
    @JvmField var source:Boolean=false
    @JvmField var content:String?=null
    @JvmField var messageId:String?=null
    @JvmField var timestamp:Long?=null
    @JvmField var messageEventType:String?=null
    @JvmField var sender:String?=null
    @JvmField var message_type:String?=null
    @JvmField var extra_data:String?=null
    @JvmField var lat:Double=0.0
    @JvmField var lng:Double=0.0
    @JvmField var priority:String?=null
    @JvmField var userId:String?=null
    @JvmField var createdTime:String?=null

    // timestamp is stored in seconds
    val timeStamp: Calendar
        get() {
            // The property has no backing field, so it is rebuilt on every read and is not a
            // column; a null timestamp leaves the Calendar at the current time.
            val cal = Calendar.getInstance()
            if (timestamp != null) {
                // The multiplication is on Long, so 90 seconds becomes 90000 milliseconds with no
                // Int overflow.
                cal.timeInMillis = timestamp!! * 1000
            }

            return cal
        }
}
