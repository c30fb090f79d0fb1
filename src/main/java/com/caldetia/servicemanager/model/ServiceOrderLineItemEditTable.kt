/*
 * Stores local edits to service order line items in the service_order_line_item_edited SQLite
 * table and reads them back as LineItemEditModel objects. Rows are inserted one at a time from a
 * model, updated by line item id, and deleted by line item id, order id, both, or all at once.
 * Reads filter by order id, order number or line item id, or take the whole table. Each read
 * copies every cursor row into a new model and closes the cursor after the last row.
 */
package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

import com.caldetia.servicemanager.CacheData

import java.util.ArrayList

class ServiceOrderLineItemEditTable(cacheData: CacheData) {

    /**
     * Taken once from cacheData.db at construction. When it is null, every method except
     * insertEditLineItem does nothing, and reads return empty lists.
     */
    private val db : SQLiteDatabase?
    private var mCacheData: CacheData? = null
    init {

        this.mCacheData = cacheData

        this.db = cacheData.db
    }

    /**
     * Binds the seven model fields to placeholders 1 to 7 in INSERT_DATA's column order and leaves
     * id to the database. The database is read through mCacheData at call time, not from the
     * captured db. Android's bindString rejects null, so each field must be non-null. The finally
     * block closes the statement even when the insert throws.
     */
    fun insertEditLineItem(model: LineItemEditModel){
        val sql:SQLiteStatement ?
        sql =  this.mCacheData?.db?.compileStatement(INSERT_DATA)
        try {
        sql?.bindString(1, model.line_item_id)
        sql?.bindString(2, model.order_id)
        sql?.bindString(3, model.order_number)
        sql?.bindString(4, model.return_code)
        sql?.bindString(5, model.checked_quantity)
        sql?.bindString(6, model.delivered_quantity)
        sql?.bindString(7, model.description)
        if(model.line_item_id!=null)
            sql?.bindString(7, model.description)
        sql?.executeInsert()
        } finally {
            sql?.close()
        }
    }

    /**
     * Overwrites all seven data columns of every row whose line_item_id equals item_id. The
     * model's own line_item_id is written too, so a different value changes the key of the matched
     * rows. If no row matches, nothing is inserted.
     */
    fun updateId_LineItem(item_id: String,model: LineItemEditModel){
        val rowData = ContentValues()
        rowData.put(LINE_ITEM_ID, model.line_item_id)
        rowData.put(ORDER_ID, model.order_id)
        rowData.put(ORDER_NUMBER, model.order_number)
        rowData.put(RETURN_CODE, model.return_code)
        rowData.put(CHECKED_QUANTITY, model.checked_quantity)
        rowData.put(DELIVERED_QUANTITY, model.delivered_quantity)
        rowData.put(DESCRIPTION, model.description)
        this.db?.update(TABLE_NAME, rowData, "$LINE_ITEM_ID = ?", arrayOf(item_id))
    }

    /**
     * No where clause, so every row in the table is removed.
     */
    fun deleteAll(){
        this.db?.delete(TABLE_NAME, null, null)
    }

    fun deleteByOrderId(orderId: String){
        this.db?.delete(TABLE_NAME, "$ORDER_ID = ?", arrayOf(orderId))
    }

    /**
     * Returns the number of rows removed, or 0 when nothing matched or the database is null.
     */
    fun deleteByLineItemId(lineItemId: String):Int{
        return this.db?.delete(TABLE_NAME, "$LINE_ITEM_ID = ?", arrayOf(lineItemId)) ?: 0
    }

    /**
     * Both ids must match, so an edit for the same line item under another order is kept.
     */
    fun deleteEditLineItem(item_id: String, order_id: String){
        this.db?.delete(TABLE_NAME, "$LINE_ITEM_ID = ? and $ORDER_ID = ?", arrayOf(item_id,order_id))
    }


    /**
     * Moves to the first row and then loops exactly getCount times, copying the current row and
     * advancing each time. With zero rows the loop never runs and an empty list is returned.
     * Columns are found by name, so the order of the projection does not matter.
     */
    fun getEditedItemsByOrderId(orderId: String): ArrayList<LineItemEditModel> {
        val items = ArrayList<LineItemEditModel>()
        val mCursor = this.db?.query(TABLE_NAME, arrayOf(ID, LINE_ITEM_ID, ORDER_ID, ORDER_NUMBER, RETURN_CODE, CHECKED_QUANTITY, DELIVERED_QUANTITY, DESCRIPTION), "$ORDER_ID=?", arrayOf(orderId), null, null, null,null)
        mCursor?.moveToFirst()
        if (mCursor != null) {
            for (i in 0 until mCursor?.getCount()!!) {
                val item = LineItemEditModel()
                item.id=mCursor.getInt(mCursor.getColumnIndex(ID))
                item.line_item_id = mCursor.getString(mCursor.getColumnIndex(LINE_ITEM_ID))
                item.order_id = mCursor.getString(mCursor.getColumnIndex(ORDER_ID))
                item.order_number = mCursor.getString(mCursor.getColumnIndex(ORDER_NUMBER))
                item.return_code = mCursor.getString(mCursor.getColumnIndex(RETURN_CODE))
                item.checked_quantity = mCursor.getString(mCursor.getColumnIndex(CHECKED_QUANTITY))
                item.delivered_quantity= mCursor.getString(mCursor.getColumnIndex(DELIVERED_QUANTITY))
                item.description = mCursor.getString(mCursor.getColumnIndex(DESCRIPTION))
                items.add(item)
                mCursor.moveToNext()
            }
            mCursor.close()
        }
        return items;
    }
    //service order number
    fun getEditedItemsByOrderNumber(orderNumber: String): ArrayList<LineItemEditModel> {
        // Uses the same copy loop as getEditedItemsByOrderId but matches on order_number. The
        // value is compared exactly as passed.
        val items = ArrayList<LineItemEditModel>()
        val mCursor = this.db?.query(TABLE_NAME, arrayOf(ID, LINE_ITEM_ID, ORDER_ID, ORDER_NUMBER, RETURN_CODE, CHECKED_QUANTITY, DELIVERED_QUANTITY, DESCRIPTION), "$ORDER_NUMBER=?", arrayOf(orderNumber), null, null, null,null)
        mCursor?.moveToFirst()
        if (mCursor != null) {
            for (i in 0 until mCursor?.getCount()!!) {
                val item = LineItemEditModel()
                item.id=mCursor.getInt(mCursor.getColumnIndex(ID))
                item.line_item_id = mCursor.getString(mCursor.getColumnIndex(LINE_ITEM_ID))
                item.order_id = mCursor.getString(mCursor.getColumnIndex(ORDER_ID))
                item.order_number = mCursor.getString(mCursor.getColumnIndex(ORDER_NUMBER))
                item.return_code = mCursor.getString(mCursor.getColumnIndex(RETURN_CODE))
                item.checked_quantity = mCursor.getString(mCursor.getColumnIndex(CHECKED_QUANTITY))
                item.delivered_quantity= mCursor.getString(mCursor.getColumnIndex(DELIVERED_QUANTITY))
                item.description = mCursor.getString(mCursor.getColumnIndex(DESCRIPTION))
                items.add(item)
                mCursor.moveToNext()
            }
            mCursor.close()
        }
        return items;
    }

    /**
     * Returns a list because insertEditLineItem adds a row on every call without checking for an
     * existing one, so one line item can have several rows.
     */
    fun getEditedItemsByLineItemId(lineItemId: String): ArrayList<LineItemEditModel> {
        val items = ArrayList<LineItemEditModel>()
        val mCursor = this.db?.query(TABLE_NAME, arrayOf(ID, LINE_ITEM_ID, ORDER_ID, ORDER_NUMBER, RETURN_CODE, CHECKED_QUANTITY, DELIVERED_QUANTITY, DESCRIPTION), "$LINE_ITEM_ID=?", arrayOf(lineItemId), null, null, null,null)
        mCursor?.moveToFirst()
        if (mCursor != null) {
            for (i in 0 until mCursor?.getCount()!!) {
                val item = LineItemEditModel()
                item.id=mCursor.getInt(mCursor.getColumnIndex(ID))
                item.line_item_id = mCursor.getString(mCursor.getColumnIndex(LINE_ITEM_ID))
                item.order_id = mCursor.getString(mCursor.getColumnIndex(ORDER_ID))
                item.order_number = mCursor.getString(mCursor.getColumnIndex(ORDER_NUMBER))
                item.return_code = mCursor.getString(mCursor.getColumnIndex(RETURN_CODE))
                item.checked_quantity = mCursor.getString(mCursor.getColumnIndex(CHECKED_QUANTITY))
                item.delivered_quantity= mCursor.getString(mCursor.getColumnIndex(DELIVERED_QUANTITY))
                item.description = mCursor.getString(mCursor.getColumnIndex(DESCRIPTION))
                items.add(item)
                mCursor.moveToNext()
            }


            mCursor.close()
        }
        return items;
    }

    /**
     * No filter or ordering, so rows come back in whatever order SQLite returns them.
     */
    fun fetchAll(): ArrayList<LineItemEditModel>{
        val lineItemArrayList=ArrayList<LineItemEditModel>()
        val existingItems=this.db?.query(TABLE_NAME, arrayOf(ID, LINE_ITEM_ID, ORDER_ID, ORDER_NUMBER, RETURN_CODE, CHECKED_QUANTITY, DELIVERED_QUANTITY, DESCRIPTION), null, null, null, null, null,null)
        existingItems?.moveToFirst()
        if (existingItems != null) {
            val rowCount = existingItems.getCount()
            for (i in 0 until rowCount) {
                val item = LineItemEditModel()
                item.id=existingItems.getInt(existingItems.getColumnIndex(ID))
                item.line_item_id = existingItems.getString(existingItems.getColumnIndex(LINE_ITEM_ID))
                item.order_id = existingItems.getString(existingItems.getColumnIndex(ORDER_ID))
                item.order_number = existingItems.getString(existingItems.getColumnIndex(ORDER_NUMBER))
                item.return_code = existingItems.getString(existingItems.getColumnIndex(RETURN_CODE))
                item.checked_quantity = existingItems.getString(existingItems.getColumnIndex(CHECKED_QUANTITY))
                item.delivered_quantity= existingItems.getString(existingItems.getColumnIndex(DELIVERED_QUANTITY))
                item.description = existingItems.getString(existingItems.getColumnIndex(DESCRIPTION))
                lineItemArrayList.add(item)
                existingItems.moveToNext()
            }


            existingItems.close()
        }
        return lineItemArrayList
    }


    /**
     * These names serve as column names in the queries, as ContentValues keys in
     * updateId_LineItem, and as lookup names for getColumnIndex.
     */
    companion object {

        const val TABLE_NAME = "service_order_line_item_edited";
        const val ID = "id";
        const val LINE_ITEM_ID = "line_item_id";
        const val ORDER_ID = "order_id";
        const val ORDER_NUMBER = "order_number";
        const val RETURN_CODE = "return_code";
        const val CHECKED_QUANTITY = "checked_quantity";
        const val DELIVERED_QUANTITY = "delivered_quantity";
        const val DESCRIPTION = "description";


        /**
         * The seven columns exclude id, and the positional binds in insertEditLineItem must follow
         * this exact order. Adding a column needs both a new placeholder and a new bind.
         */
        private const val INSERT_DATA = "insert into " + TABLE_NAME + "(" +
                LINE_ITEM_ID + "," +
                ORDER_ID + "," +
                ORDER_NUMBER + "," +
                RETURN_CODE + "," +
                CHECKED_QUANTITY + "," +
                DELIVERED_QUANTITY+ "," +
                DESCRIPTION+
                ")" + "values (?,?,?,?,?,?,?)"


    }
}
