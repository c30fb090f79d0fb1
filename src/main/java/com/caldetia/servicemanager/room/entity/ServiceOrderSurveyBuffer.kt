/*
 * Room keeps each instance as one row of service_order_survey_buffer, one column per property
 * under its own name; buffer_id is assigned on insert when left at 0, and timestamp is a non-null
 * Long that defaults to 0.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "service_order_survey_buffer")
class ServiceOrderSurveyBuffer {
    @PrimaryKey(autoGenerate = true)
    var buffer_id: Int = 0

    @ColumnInfo
    var service_order_id: String? = null

    @ColumnInfo
    var service_order_number: String? = null

    @ColumnInfo
    var answers: String? = null

    @ColumnInfo
    var lat: Double = 0.0

    @ColumnInfo
    var lon: Double = 0.0

    @ColumnInfo
    var timestamp: Long = 0

    @ColumnInfo
    var num_tries: Int = 0

    @ColumnInfo
    var signature_url: String? = null

    @ColumnInfo
    var image_id_in_device: String? = null
}
