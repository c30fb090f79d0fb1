/*
 * Maps table businessflags, which stores a flags string, host URL and name for each business code
 * and route id. Every field is @JvmField, so Java code reads the columns directly.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "businessflags")
class VelocityBusinessFlags {
    @JvmField
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    @JvmField
    @ColumnInfo
    var business_code: String? = null

    @JvmField
    @ColumnInfo
    var flags: String? = null

    @JvmField
    @ColumnInfo
    var business_host_url: String? = null

    @JvmField
    @ColumnInfo
    var route_id: String? = null

    @JvmField
    @ColumnInfo
    var business_name: String? = null


}
