package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * The table is serviceorderlineitem, not the class name, so queries must use that name.
 */
@Entity(tableName = "serviceorderlineitem")
class ServiceOrderLineItemEdit {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    @ColumnInfo
    var return_code: String? = null

    @ColumnInfo
    var line_item_id: String? = null

    @ColumnInfo
    var description: String? = null

    /**
     * Quantities are stored as text.
     */
    @ColumnInfo
    var delivered_quantity: String? = null

    @ColumnInfo
    var order_id: String? = null

    @ColumnInfo
    var order_number: String? = null

    @ColumnInfo
    var checked_quantity: String? = null

}
