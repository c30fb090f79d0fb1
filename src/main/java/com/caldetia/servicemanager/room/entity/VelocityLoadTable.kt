/*
 * Maps table loadtablefinal. It has the same columns as the loadtable and routetablefinal entities
 * except load_table_id, which it lacks. All fields are @JvmField, and Room assigns id when a row
 * with 0 is inserted.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "loadtablefinal")
class VelocityLoadTable {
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
     * These are independent flags that default to false.
     */
    @JvmField
    @ColumnInfo
    var active: Boolean = false

    @JvmField
    @ColumnInfo
    var finished: Boolean = false

    @JvmField
    @ColumnInfo
    var route_id: String? = null

}
