/*
 * Room row for one payment entry against a service order, with the amount as text, a type, a note,
 * a position and a time; cod_id starts as "0" on a new row rather than null.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "service_order_cod")
class ServiceOrderCodBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var buffer_id: Int = 0
    @JvmField var payment_amount: String? = null
    @JvmField var cod_type: String? = null
    @JvmField var service_order_id: String? = null
    @JvmField var lat: Double = 0.0
    @JvmField var lon: Double = 0.0
    @JvmField var timestamp: Long = 0
    @JvmField var num_tries: Int = 0
    @JvmField var isSync: Boolean = false//Setting this true would mean sync is completed
    @JvmField var cod_id: String? = "0"
    @JvmField var cod_note: String? = null
}
