/*
 * Keeps a local buffer of filled-in advance forms in the advance_form_buffer SQLite table, where
 * each row adds the form's data, lat/lon, order_id and timestamp to the template fields.
 * insertData writes a row through a compiled statement, fetchAll and getByOrderId read rows back
 * into AdvanceFormModel lists, getByFormId reads one row, and deleteById or deleteAll remove rows.
 * fetchPendingCount, and the companion's pendingCount, report how many rows are still held. Column
 * names and the twelve-column insert SQL sit in the companion object, and the bind indexes in
 * insertData follow that column order.
 */
package com.caldetia.servicemanager.model

import android.database.DatabaseUtils
import android.util.Log

import com.caldetia.servicemanager.CacheData

class AdvanceFormTableBuffer(cacheData: CacheData) {
    private var mCacheData: CacheData? = cacheData
    /**
     * Read once at construction; insertData and fetchPendingCount go through mCacheData on each
     * call, while the query and delete methods use this captured value.
     */
    private val db = cacheData?.db

    /**
     * Binds eleven model fields to placeholders 1 through 11 in the order of INSERT_DATA's column
     * list, then line_item_id to 12 if present; every step is skipped when no database is
     * available.
     */
    fun insertData(model: AdvanceFormModel) {
        val statement = this.mCacheData?.db?.compileStatement(INSERT_DATA)
        statement?.bindString(1, model.form_id)
        statement?.bindString(2, model.form_name)
        statement?.bindString(3, model.business_id)
        statement?.bindString(4, model.form_template_json)
        // data sits between form_template_json and dispatch_account_id here, so adding a column to
        // INSERT_DATA means renumbering every later bind index to match.
        statement?.bindString(5, model.data)
        statement?.bindString(6, model.dispatch_account_id)
        statement?.bindString(7, model.active)
        statement?.bindString(8, model.lat)
        statement?.bindString(9, model.lon)
        statement?.bindString(10, model.order_id)
        statement?.bindString(11, model.timestamp)
        // A null line_item_id leaves placeholder 12 unbound, which SQLite stores as NULL.
        model.line_item_id?.let{ statement?.bindString(12,it)}
        Log.d("","======================= Route Inserted ")
        println("*************Inserting *****************")

        statement?.executeInsert()
        statement?.close()
    }


    /**
     * Returns all buffered rows ordered by id ascending, or an empty list when there is no
     * database; this read includes line_item_id.
     */
    fun fetchAll(): ArrayList<AdvanceFormModel>  {
        val formList = ArrayList<AdvanceFormModel>()
        val cursor = db?.query(TABLE_NAME, null, null, null, null, null, ID )

        if (cursor != null) {

            // The cursor starts before the first row, so each moveToNext advances one row until it
            // returns false past the last.
            while (cursor.moveToNext()) {
                val model = AdvanceFormModel()
                model.id = cursor.getInt(cursor
                        .getColumnIndex(ID))
                model.form_id = cursor.getString(cursor
                        .getColumnIndex(FORM_ID))
                model.form_name = cursor.getString(cursor
                        .getColumnIndex(FORM_NAME))
                model.business_id = cursor.getString(cursor
                        .getColumnIndex(BUSINESS_ID))
                model.form_template_json = cursor.getString(cursor
                        .getColumnIndex(FORM_TEMPLATE_JSON))
                model.data = cursor.getString(cursor
                        .getColumnIndex(DATA))
                model.dispatch_account_id = cursor.getString(cursor
                        .getColumnIndex(DISPATCH_ACCOUNT_ID))
                model.active = cursor.getString(cursor
                        .getColumnIndex(ACTIVE))
                model.lat = cursor.getString(cursor
                        .getColumnIndex(LATITUDE))
                model.lon = cursor.getString(cursor
                        .getColumnIndex(LONGITUDE))
                model.order_id = cursor.getString(cursor
                        .getColumnIndex(ORDER_ID))
                model.timestamp = cursor.getString(cursor
                        .getColumnIndex(TIMESTAMP))
                model.line_item_id = cursor.getString(cursor
                        .getColumnIndex(LINE_ITEM_ID))
                formList.add(model)
            }
            cursor.close()
        }
        return formList
    }
    fun deleteAll(){
        db?.delete(TABLE_NAME, null,null)
    }

    /**
     * The id string is parsed to an Int before it is joined into the where clause, so only a
     * number reaches the SQL, and a non-numeric id throws NumberFormatException before any delete;
     * for example "42" gives the clause id = 42.
     */
    fun deleteById(id: String){
        val numDeleted = db?.delete(TABLE_NAME,
                "$ID = " +Integer.parseInt(id), null)
        // numDeleted is null when there is no database, so the log then shows null.
        Log.d("DELTED Route by date", numDeleted.toString() + "rows deleted")
    }

    /**
     * Returns only the first row for the form_id, or null; its projection leaves out line_item_id,
     * so that field is not filled from the row.
     */
    fun getByFormId(formId:String): AdvanceFormModel? {
        val cursor = db?.query(TABLE_NAME,
                arrayOf(ID, FORM_ID, FORM_NAME, BUSINESS_ID, FORM_TEMPLATE_JSON, DATA, DISPATCH_ACCOUNT_ID, ACTIVE, LATITUDE, LONGITUDE, ORDER_ID,TIMESTAMP), "form_id=?",
                arrayOf(formId), null, null, null, null)

        var model : AdvanceFormModel? = null
        if(cursor!=null && cursor.count>0){
            // Moves from before-first onto the first row so the getters read valid data.
            cursor?.moveToFirst()
            model = AdvanceFormModel()
            model.id = cursor.getInt(cursor
                    .getColumnIndex(ID))
            model.form_id = cursor.getString(cursor
                    .getColumnIndex(FORM_ID))
            model.form_name = cursor.getString(cursor
                    .getColumnIndex(FORM_NAME))
            model.business_id = cursor.getString(cursor
                    .getColumnIndex(BUSINESS_ID))
            model.form_template_json = cursor.getString(cursor
                    .getColumnIndex(FORM_TEMPLATE_JSON))
            model.data = cursor.getString(cursor
                    .getColumnIndex(DATA))
            model.dispatch_account_id = cursor.getString(cursor
                    .getColumnIndex(DISPATCH_ACCOUNT_ID))
            model.active = cursor.getString(cursor
                    .getColumnIndex(ACTIVE))
            model.lat = cursor.getString(cursor
                    .getColumnIndex(LATITUDE))
            model.lon = cursor.getString(cursor
                    .getColumnIndex(LONGITUDE))
            model.order_id = cursor.getString(cursor
                    .getColumnIndex(ORDER_ID))
            model.timestamp = cursor.getString(cursor
                    .getColumnIndex(TIMESTAMP))

            cursor.close()
            return model
        }
        cursor?.close()
        return model
    }

    /**
     * Collects every row for the order_id in whatever order the query yields, since no orderBy is
     * given; an empty list comes back when nothing matches or there is no database.
     */
    fun getByOrderId(orderId:String): ArrayList<AdvanceFormModel> {
        val cursor = db?.query(TABLE_NAME,
                arrayOf(ID, FORM_ID, FORM_NAME, BUSINESS_ID, FORM_TEMPLATE_JSON, DATA, DISPATCH_ACCOUNT_ID, ACTIVE, LATITUDE, LONGITUDE, ORDER_ID,TIMESTAMP,LINE_ITEM_ID), "order_id=?",
                arrayOf(orderId), null, null, null, null)

        val formList = ArrayList<AdvanceFormModel>()

        // The count check only guards the loop; both branches close the cursor and return the same
        // list.
        if(cursor!=null && cursor.count>0){
            while (cursor.moveToNext()) {

                val model= AdvanceFormModel()
                model.id = cursor.getInt(cursor
                        .getColumnIndex(ID))
                model.form_id = cursor.getString(cursor
                        .getColumnIndex(FORM_ID))
                model.form_name = cursor.getString(cursor
                        .getColumnIndex(FORM_NAME))
                model.business_id = cursor.getString(cursor
                        .getColumnIndex(BUSINESS_ID))
                model.form_template_json = cursor.getString(cursor
                        .getColumnIndex(FORM_TEMPLATE_JSON))
                model.data = cursor.getString(cursor
                        .getColumnIndex(DATA))
                model.dispatch_account_id = cursor.getString(cursor
                        .getColumnIndex(DISPATCH_ACCOUNT_ID))
                model.active = cursor.getString(cursor
                        .getColumnIndex(ACTIVE))
                model.lat = cursor.getString(cursor
                        .getColumnIndex(LATITUDE))
                model.lon = cursor.getString(cursor
                        .getColumnIndex(LONGITUDE))
                model.order_id = cursor.getString(cursor
                        .getColumnIndex(ORDER_ID))
                model.timestamp = cursor.getString(cursor
                        .getColumnIndex(TIMESTAMP))
                model.line_item_id = cursor.getString(cursor
                        .getColumnIndex(LINE_ITEM_ID))

                formList.add(model)
            }
            cursor.close()

            return formList
        }
        cursor?.close()
        return formList
    }
    /**
     * Counts all rows in the table through DatabaseUtils.queryNumEntries, so every buffered row is
     * included whatever its active value.
     */
    fun fetchPendingCount(): Long {
        return DatabaseUtils.queryNumEntries(mCacheData?.db, TABLE_NAME)
    }

    companion object{
        const val TABLE_NAME = "advance_form_buffer"
        const val ID = "id"
        const val FORM_ID = "form_id"
        const val FORM_NAME = "form_name"
        const val BUSINESS_ID = "business_id"
        const val FORM_TEMPLATE_JSON = "form_template_json"
        const val DATA = "data"
        const val DISPATCH_ACCOUNT_ID = "dispatch_account_id"
        const val ACTIVE= "active"
        const val LATITUDE = "lat"
        const val LONGITUDE = "lon"
        const val ORDER_ID = "order_id"
        const val TIMESTAMP = "timestamp"
        const val LINE_ITEM_ID = "line_item_id"

        /**
         * Twelve columns and twelve placeholders; id is not in the column list and is never bound.
         */
        private const val INSERT_DATA = "insert into " + TABLE_NAME + "(form_id,form_name,business_id,form_template_json,data,dispatch_account_id,active,lat,lon,order_id,timestamp,line_item_id)" + "values (?,?,?,?,?,?,?,?,?,?,?,?)"

        /**
         * Builds a throwaway AdvanceFormTableBuffer just to count rows, for callers that hold a
         * CacheData but no buffer instance.
         */
        fun pendingCount(cacheData: CacheData): Long {
            val advanceFormTableBuffer = AdvanceFormTableBuffer(cacheData)
            return advanceFormTableBuffer.fetchPendingCount()
        }
    }

}
