/*
 * Room row for one checked item on an order, where delivered and checked counts default to 0 and
 * driver_checked to false, with optional return code and notes.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "service_order_checklist_reload_buffer")
class ServiceOrderChecklistReloadBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int = 0
    @JvmField var service_order_number: String? = null
    @JvmField var item_id: String? = null
    @JvmField var delivered_quantity: Int = 0
    @JvmField var checked_quantity: Int = 0
    @JvmField var driver_checked: Boolean = false
    @JvmField var return_code: String? = null
    @JvmField var notes: String? = null

}
