/*
 * Room row for one line item change on an order, with item details as text, quantity and amount as
 * numbers, the order's id and number, a position, a time, an edit type and a try count.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "new_item_buffer")
class NewLineItemBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var buffer_id: Int = 0
    @JvmField var item_id: String? = null
    @JvmField var description: String? = null
    @JvmField var quantity: Int = 0
    @JvmField var amount: Double = 0.toDouble()
    @JvmField var category: String? = null
    @JvmField var physical_item: String? = null
    @JvmField var weight: String? = null
    @JvmField var serial_number: String? = null
    @JvmField var setup_time: String? = null
    @JvmField var number: String? = null
    @JvmField var pallet_number: String? = null
    @JvmField var volume: String? = null
    @JvmField var service_order_id: String? = null
    @JvmField var service_order_number: String? = null
    @JvmField var lat: Double = 0.0
    @JvmField var lon: Double = 0.0
    @JvmField var timestamp: Long? = null
    @JvmField var edit_type: String? = null
    @JvmField var num_tries: Int = 0

}
