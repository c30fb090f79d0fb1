/*
 * Room row for one email address tied to a service order by id and number, with a position, a
 * non-null timestamp and a try count, each starting at 0.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "service_order_customer_email")
class ServiceOrderCustomerEmailBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var buffer_id: Int = 0
    @JvmField var email: String? = null
    @JvmField var service_order_id: String? = null
    @JvmField var service_order_number: String? = null
    @JvmField var lat: Double = 0.0
    @JvmField var lon: Double = 0.0
    @JvmField var timestamp: Long = 0
    @JvmField var num_tries: Int = 0

}
