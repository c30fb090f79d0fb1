/*
 * Room keeps each instance as one row of service_order_signature_buffer, one column per property.
 * buffer_id is the key and is filled in by the database when a row goes in with 0; the nullable
 * types mark the only columns that may hold NULL.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "service_order_signature_buffer")
class ServiceOrderSignature {
    @PrimaryKey(autoGenerate = true)
    var buffer_id: Int = 0

    @ColumnInfo
    var service_order_id: String? = null

    @ColumnInfo
    var service_order_number: String? = null

    @ColumnInfo
    var path: String? = null

    @ColumnInfo
    var lat: Double = 0.0

    @ColumnInfo
    var lon: Double = 0.0

    @ColumnInfo
    var timestamp: Long? = null

    @ColumnInfo
    var num_tries: Int = 0

    /**
     * The column is named imageid_in_device, so SQL against this table must use that name rather
     * than the property name.
     */
    @ColumnInfo(name = "imageid_in_device")
    var imageIdInDevice: String? = null

    @ColumnInfo
    var signed_customer_name: String? = null

    @ColumnInfo
    var email: String? = null

    @ColumnInfo
    var sendreceipt: String? = null

    @ColumnInfo
    var load_table_id: String? = null

    @ColumnInfo
    var dtdl_order_id: String? = null

    @ColumnInfo
    var code: String? = null

    @ColumnInfo
    var host_url: String? = null
}
