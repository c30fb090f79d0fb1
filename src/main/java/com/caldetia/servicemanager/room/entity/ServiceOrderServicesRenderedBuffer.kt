/*
 * Maps table serviceorderservicesrenderedbuffer: service-order ids and number, coordinates, a try
 * count and two string columns whose format this class leaves open.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "serviceorderservicesrenderedbuffer")
class ServiceOrderServicesRenderedBuffer {
    @PrimaryKey(autoGenerate = true)
    var buffer_id: Int = 0

    @ColumnInfo
    var num_tries: Int = 0

    /**
     * This timestamp is nullable, unlike the non-null Long in the survey and age entities, so code
     * that reads it must handle null.
     */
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

    @ColumnInfo
    var service_order_number: String? = null

    @ColumnInfo
    var items_list_str: String? = null

    @ColumnInfo
    var items_details_str: String? = null

    @ColumnInfo
    var load_table_id: String? = null

}
