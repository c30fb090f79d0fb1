/*
 * Maps table loadtable. It has the same columns as VelocityRouteTable (table routetablefinal), and
 * the same as VelocityLoadTable plus load_table_id. These classes share no supertype, so a column
 * change must be made in each one by hand.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "loadtable")
class VelocityRouteBufferTable {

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

    @JvmField
    @ColumnInfo
    var active: Boolean = false

    @JvmField
    @ColumnInfo
    var finished: Boolean = false

    /**
     * This is a plain string, not a foreign key, so Room enforces no link between it and any other
     * table's id.
     */
    @JvmField
    @ColumnInfo
    var load_table_id: String? = null

    @JvmField
    @ColumnInfo
    var route_id: String? = null


}
