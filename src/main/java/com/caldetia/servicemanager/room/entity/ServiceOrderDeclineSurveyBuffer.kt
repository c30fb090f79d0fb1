/*
 * Room row that records only which service order is meant, by id and number, plus a position, a
 * time and a try count, with each numeric field starting at 0.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "decline_survey_buffer")
class ServiceOrderDeclineSurveyBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var buffer_id: Int = 0
    @JvmField var service_order_id: String? = null
    @JvmField var service_order_number: String? = null
    @JvmField var lat: Double = 0.0
    @JvmField var lon: Double = 0.0
    @JvmField var timestamp: Long = 0
    @JvmField var num_tries: Int = 0

}
