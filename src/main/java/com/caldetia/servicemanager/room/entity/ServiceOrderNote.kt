/*
 * Maps table serviceordernote: a message tied to a service order, with coordinates, a try count, a
 * nullable timestamp and text naming who created the note.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "serviceordernote")
class ServiceOrderNote {
    @JvmField
    @PrimaryKey(autoGenerate = true)
    var buffer_id: Int = 0

    @ColumnInfo
    var num_tries: Int = 0

    @JvmField
    @ColumnInfo
    var timestamp: Long? = null

    @ColumnInfo
    var lat: Double = 0.0

    @ColumnInfo
    var lon: Double = 0.0

    @ColumnInfo
    var service_order_id: String? = null

    @ColumnInfo
    var dtdl_order_id: String? = null

    @JvmField
    @ColumnInfo
    var message: String? = null

    @ColumnInfo
    var load_table_id: String? = null

    @ColumnInfo
    var notesCreatedBy: String? = null

}
