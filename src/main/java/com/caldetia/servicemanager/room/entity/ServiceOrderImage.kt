/*
 * Maps one row of table serviceorderimage: strings linking an image to a service order,
 * coordinates, a try count and an optional epoch-millisecond timestamp. Every field is mutable
 * with a default, so Room can build an instance with no arguments and then fill it.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Calendar

@Entity(tableName = "serviceorderimage")
class ServiceOrderImage {

    @JvmField
    @PrimaryKey(autoGenerate = true)
    var buffer_id: Int = 0

    @ColumnInfo
    var code: String? = null

    @ColumnInfo
    var path: String? = null

    @ColumnInfo
    var host_url: String? = null

    @ColumnInfo
    var num_tries: Int = 0

    @ColumnInfo
    var lat: Double = 0.0

    @ColumnInfo
    var lon: Double = 0.0

    @ColumnInfo
    var timestamp: Long? = null

    /**
     * Computed with no backing field, so it is not stored as a column. A null timestamp gives the
     * epoch itself, and timestamp 1000 gives one second after it. Each call returns a new Calendar
     * in the default time zone.
     */
    val timeStamp: Calendar
        get() {
            val mCal = Calendar.getInstance()
            mCal.timeInMillis = if (timestamp != null) timestamp!! else 0
            return mCal
        }


    @ColumnInfo
    var service_order_id: String? = null

    @ColumnInfo
    var dtdl_order_id: String? = null

    @ColumnInfo
    var service_order_number: String? = null

    @ColumnInfo
    var url: String? = null

    @JvmField
    @ColumnInfo
    var contenttype: String? = null

    @JvmField
    @ColumnInfo
    var title: String? = null

    @ColumnInfo
    var edit: String? = null

    @ColumnInfo
    var thumb_nail_url: String? = null

    @ColumnInfo
    var attachment_id: String? = null

    @ColumnInfo
    var load_table_id: String? = null


}
