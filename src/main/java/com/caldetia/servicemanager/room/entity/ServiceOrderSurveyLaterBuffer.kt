/*
 * Maps table serviceordersurveylaterbuffer, pairing a service order id and number with an email,
 * plus coordinates and a try count.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "serviceordersurveylaterbuffer")
class ServiceOrderSurveyLaterBuffer {
    @PrimaryKey(autoGenerate = true)
    var buffer_id: Int = 0

    @ColumnInfo
    var num_tries: Int = 0

    /**
     * This timestamp is non-null with a default of 0, so an unset time is stored as 0 rather than
     * null.
     */
    @ColumnInfo
    var timestamp: Long = 0

    @ColumnInfo
    var lat: Double = 0.0

    @ColumnInfo
    var lon: Double = 0.0

    @ColumnInfo
    var service_order_id: String? = null

    @ColumnInfo
    var service_order_number: String? = null

    @ColumnInfo
    var email: String? = null


}
