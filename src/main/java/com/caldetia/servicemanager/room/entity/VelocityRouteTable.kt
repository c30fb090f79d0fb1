/*
 * Maps table routetablefinal. It is a field-for-field copy of VelocityRouteBufferTable stored
 * under a different table name, so a row can be copied between the two by assigning each field.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "routetablefinal")
class VelocityRouteTable {

    @JvmField
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    @JvmField
    @ColumnInfo
    var name: String? = null

    @JvmField
    @ColumnInfo
    var date: String? = null

    @JvmField
    @ColumnInfo
    var phone: String? = null

    @JvmField
    @ColumnInfo
    var business_code: String? = null

    @JvmField
    @ColumnInfo
    var token: String? = null

    @JvmField
    @ColumnInfo
    var business_name: String? = null

    @JvmField
    @ColumnInfo
    var business_host_url: String? = null

    @JvmField
    @ColumnInfo
    var status: String? = null

    /**
     * Room stores active and finished as integer columns holding 0 or 1.
     */
    @JvmField
    @ColumnInfo
    var active: Boolean = false

    @JvmField
    @ColumnInfo
    var finished: Boolean = false

    /**
     * Holds the load table reference as text. No index is declared on it.
     */
    @JvmField
    @ColumnInfo
    var load_table_id: String? = null

    @JvmField
    @ColumnInfo
    var route_id: String? = null


}
