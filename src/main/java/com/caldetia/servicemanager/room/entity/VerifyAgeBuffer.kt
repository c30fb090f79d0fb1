/*
 * Maps table verifyagebuffer: an order id and number with coordinates and a non-null Long
 * timestamp defaulting to 0. All fields are @JvmField for direct Java access.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "verifyagebuffer")
class VerifyAgeBuffer {
    @JvmField
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    @JvmField
    @ColumnInfo
    var lat: Double = 0.0

    @JvmField
    @ColumnInfo
    var lon: Double = 0.0

    @JvmField
    @ColumnInfo
    var timestamp: Long = 0

    @JvmField
    @ColumnInfo
    var order_id: String? = null

    @JvmField
    @ColumnInfo
    var order_number: String? = null
}
