/*
 * Records line item edits keyed by line_item_id within an order: edits are inserted, read per
 * order or per line item, rewritten in place by line_item_id, and deleted per order or all at
 * once. Quantities are passed in as strings.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.ServiceOrderLineItemEdit

@Dao
interface ServiceOrderLineItemEditDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEditLineItem(serviceOrderLineItemEdit: ServiceOrderLineItemEdit)

    @Query("SELECT * FROM ServiceOrderLineItemEdit WHERE order_id = :order_id")
    fun getEditedItemsByOrderId(order_id: String): List<ServiceOrderLineItemEdit>

    @Query("SELECT * FROM ServiceOrderLineItemEdit WHERE line_item_id = :line_item_id")
    fun getEditedItemsByLineItemId(line_item_id: String): List<ServiceOrderLineItemEdit>

    @Query("DELETE FROM ServiceOrderLineItemEdit")
    fun deleteAll()


    /**
     * line_item_id is both the match and one of the columns set, so it keeps its value, and every
     * row with that line_item_id receives the same values.
     */
    @Query("UPDATE ServiceOrderLineItemEdit set line_item_id=:line_item_id,order_id=:order_id,order_number=:order_number,return_code=:return_code,checked_quantity=:checked_quantity,description = :description, delivered_quantity=:delivered_quantity where line_item_id is :line_item_id")
    fun updateIdLineItem(line_item_id: String, order_id : String, order_number : String, return_code: String,checked_quantity: String,description : String,delivered_quantity:String)

    @Query( "DELETE FROM ServiceOrderLineItemEdit WHERE order_id is :order_id")
    fun deleteByOrderId(order_id: String)

}
