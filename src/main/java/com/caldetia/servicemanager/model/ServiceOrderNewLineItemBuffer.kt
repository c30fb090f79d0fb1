/*
 * Buffers new service order line items in the service_order_new_line_item_buffer table until
 * deleteItem removes them. insertnewLineItem uses the timestamp as the key of a buffered entry: if
 * a row with that timestamp exists it rewrites a few fields, otherwise it inserts a full row.
 * fetchPending and fetchPendingCount see only rows with num_tries below 5. deleteItem removes one
 * row by the buffer_id that fetchPending read. Every database call goes through the CacheData
 * passed to the constructor.
 */
package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

import com.caldetia.servicemanager.CacheData

import java.util.ArrayList
import java.util.Calendar

class ServiceOrderNewLineItemBuffer(cacheData: CacheData?) {

    private var db : SQLiteDatabase? = null
    private var mCacheData: CacheData? = null

    init {
        this.mCacheData = cacheData
    }

    // Updates the buffered row with the same timestamp if there is one, otherwise inserts a new row.
    fun insertnewLineItem(service_order_id: String?, lat: Double, lon: Double, cal:Calendar? ,item_id:String?,
                          description:String?, serial_number:String?,quantity:Int,edit_type: String?,
                          number: String?, service_order_number:String?, volume:String?,weight:String?, amount:Double,setup_time:String?, physical_item:String?,timestamp:Long): Long{
        var r: SQLiteStatement?
        val cursor = this.mCacheData?.db?.query(SERVICE_ORDER_NEW_LINE_ITEM_TABLE_NAME, null, "timestamp=" + timestamp, null, null, null, null)
        // The cursor is used only for its row count and is closed at once. Example: the first call
        // with timestamp 42 inserts all sixteen columns. A second call with 42 then finds that row
        // and rewrites only description, quantity, serial_number, amount and number. All other
        // columns keep the values from the first call.
        val rowCount:Int=cursor?.count?:0
        cursor?.close()
        var rowId:Long=0
        if (rowCount >0) {
            println("*******Row present************")
            val rowData = ContentValues()
            rowData.put("description",description)
            rowData.put("quantity",quantity)
            rowData.put("serial_number",serial_number)
            rowData.put("amount",amount)
            rowData.put("number",number)
            // In this branch rowId holds the number of rows updated, not a row id, so one matching
            // row returns 1. It returns 0 when the database is null.
            rowId=this.mCacheData?.db?.update(SERVICE_ORDER_NEW_LINE_ITEM_TABLE_NAME, rowData, "timestamp=" + timestamp, null)?.toLong() ?: 0L
        } else{
            // Binds all sixteen placeholders in the column order of
            // INSERT_SERVICE_ORDER_NEW_LINE_ITEM_BUFFER. quantity is bound as text, while lat, lon
            // and amount are bound as doubles.
            r = this.mCacheData?.db?.compileStatement(INSERT_SERVICE_ORDER_NEW_LINE_ITEM_BUFFER)
            // Android's bindString rejects null, so a null String argument is bound as NULL.
            if (service_order_id != null) r?.bindString(1, service_order_id) else r?.bindNull(1)
            r?.bindDouble(2, lat)
            r?.bindDouble(3, lon)
            r?.bindLong(4, timestamp)
            if (item_id != null) r?.bindString(5, item_id) else r?.bindNull(5)
            if (description != null) r?.bindString(6, description) else r?.bindNull(6)
            if (serial_number != null) r?.bindString(7, serial_number) else r?.bindNull(7)
            r?.bindString(8, quantity.toString())
            if (edit_type != null) r?.bindString(9, edit_type) else r?.bindNull(9)
            if (number != null) r?.bindString(10, number) else r?.bindNull(10)
            if (service_order_number != null) r?.bindString(11, service_order_number) else r?.bindNull(11)
            if (volume != null) r?.bindString(12, volume) else r?.bindNull(12)
            if (weight != null) r?.bindString(13, weight) else r?.bindNull(13)
            r?.bindDouble(14, amount)
            if (setup_time != null) r?.bindString(15, setup_time) else r?.bindNull(15)
            if (physical_item != null) r?.bindString(16, physical_item) else r?.bindNull(16)
            // executeInsert returns the new row id, or -1 if the insert fails. The elvis operator
            // gives 0 when no statement was compiled.
            rowId=r?.executeInsert() ?: 0L
            System.out.println("**********Insert new Line item :$rowId")
            r?.close()
        }
        return rowId
    }
    /**
     * Returns rows with num_tries below 5, highest buffer_id first. Fields are read by position in
     * SERVICE_ORDER_NEW_LINE_ITEM_BUFFER_COLUMNS, so that array's order must stay in step with
     * these indexes. Positions 12, 13 and 15 to 17 are fetched but not copied.
     */
    fun fetchPending(): ArrayList<ServiceOrderItems> {
        val items = ArrayList<ServiceOrderItems>()

        val mCursor = this.mCacheData?.db?.query(SERVICE_ORDER_NEW_LINE_ITEM_TABLE_NAME, SERVICE_ORDER_NEW_LINE_ITEM_BUFFER_COLUMNS, "num_tries < 5", null, null, null, "buffer_id desc")
        mCursor?.moveToFirst()
        if (mCursor != null) {
            for (i in 0 until mCursor?.getCount()!!) {
                val item = ServiceOrderItems()
                item.buffer_id=mCursor.getInt(0)
                item.order_id=mCursor.getString(1)
                item.lat=mCursor.getDouble(2)
                item.lon=mCursor.getDouble(3)
                // The stored timestamp is multiplied by 1000 before setting the Calendar, so it is
                // read as seconds. For example, a stored 90 becomes 90000 ms.
                val curTime = mCursor.getLong(4)
                var calender = Calendar.getInstance()
                calender.setTimeInMillis(curTime*1000)
                item.timestamp =calender
                item.item_id=mCursor.getString(5)
                item.description=mCursor.getString(6)
                item.serial_number=mCursor.getString(7)
                item.quantity=mCursor.getInt(8)
                item.edit_type= mCursor.getString(9)
                item.number=mCursor.getString(10)
                item.service_order_number=mCursor.getString(11)
                items.add(item)
                // Setting amount after add still updates the listed item, because the list holds
                // the same object.
                item.amount= mCursor.getDouble(14)
                mCursor.moveToNext()
            }
            mCursor.close()
        }

        return items

    }



    /**
     * Deletes by buffer_id alone, with the Int joined into the SQL text. If the database is null,
     * nothing runs.
     */
    fun deleteItem(item: ServiceOrderItems) {
        var r: SQLiteStatement?
        val sql = "delete from " + SERVICE_ORDER_NEW_LINE_ITEM_TABLE_NAME+ " where buffer_id = "+item.buffer_id
        r = this.mCacheData?.db?.compileStatement(sql)
        if (r != null) {
            r.execute()
            r.close()
        }
    }

    fun fetchPendingCount():Long
    {
        // Counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
        return DatabaseUtils.queryNumEntries(mCacheData?.db,  SERVICE_ORDER_NEW_LINE_ITEM_TABLE_NAME, "num_tries < 5")
    }

    companion object {
        /**
         * Placeholders 1 to 16 match the binds in insertnewLineItem. buffer_id and num_tries are
         * not in the column list, so this insert leaves them unset.
         */
        private const val INSERT_SERVICE_ORDER_NEW_LINE_ITEM_BUFFER = "insert into service_order_new_line_item_buffer(" +
                "service_order_id, lat, lon, timestamp, item_id, description, serial_number, quantity, edit_type, " +
                "number, service_order_number, volume, weight, amount, setup_time, physical_item)" +
                "values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

        private const val SERVICE_ORDER_NEW_LINE_ITEM_TABLE_NAME = "service_order_new_line_item_buffer"
        /**
         * Index order for fetchPending's positional reads: 0 is buffer_id, 4 is timestamp and 14
         * is amount.
         */
        private val SERVICE_ORDER_NEW_LINE_ITEM_BUFFER_COLUMNS = arrayOf("buffer_id", "service_order_id", "lat", "lon", "timestamp", "item_id"
                ,"description", "serial_number", "quantity","edit_type","number","service_order_number","volume","weight"
                ,"amount","setup_time","physical_item", "num_tries")

        /**
         * Lets a caller count pending rows without holding a buffer. Each call builds a new
         * instance around the given CacheData.
         */
        fun pendingCount(cacheData: CacheData?):Long {
            val data = ServiceOrderNewLineItemBuffer(cacheData)
            return data.fetchPendingCount()
        }
    }



}
