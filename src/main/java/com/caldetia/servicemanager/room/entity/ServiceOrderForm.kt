/*
 * Room maps each instance to one row of service_order_form_buffer, one column per property under
 * its own name; form_id is assigned by the database when a row is inserted with 0, and only the
 * nullable properties may hold NULL.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "service_order_form_buffer")
class ServiceOrderForm {
    @PrimaryKey(autoGenerate = true)
    var form_id: Int = 0

    @ColumnInfo
    var form_template_id: Int = 0

    @ColumnInfo
    var order_id: String? = null

    @ColumnInfo
    var image_path: String? = null

    @ColumnInfo
    var lat: Double = 0.0

    @ColumnInfo
    var lng: Double = 0.0

    @ColumnInfo
    var timestamp: Long? = null

    @ColumnInfo
    var custom_form_template_id: Int = 0

    @ColumnInfo
    var custom_form_values: String? = null
}
