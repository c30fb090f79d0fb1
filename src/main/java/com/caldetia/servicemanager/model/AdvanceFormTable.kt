/*
 * Reads and writes rows of the advance_form SQLite table on the database held by CacheData. It
 * turns AdvanceFormModel objects into bound insert statements and cursor rows back into models.
 * Inserts go through a compiled statement, reads use query cursors that are closed before
 * returning, and deletes clear either the whole table or the rows of one form_id. The table name,
 * column names and insert SQL live in the companion object and must stay in step with each other
 * and with the table's schema.
 */
package com.caldetia.servicemanager.model

import android.util.Log

import com.caldetia.servicemanager.CacheData

class AdvanceFormTable(cacheData: CacheData) {
    private var mCacheData: CacheData? = cacheData
    /**
     * Read once at construction; insertData instead reaches the database through mCacheData on
     * each call, while the query and delete methods use this captured value.
     */
    private val db = cacheData?.db

    /**
     * Binds the model's fields to the seven placeholders of INSERT_DATA in column order, so the
     * bind indexes must follow the column list there; when no database is available every step is
     * skipped through the safe calls.
     */
    fun insertData(model: AdvanceFormModel) {
        val statement = this.mCacheData?.db?.compileStatement(INSERT_DATA)
        statement?.bindString(1, model.form_id)
        statement?.bindString(2, model.form_name)
        statement?.bindString(3, model.business_id)
        statement?.bindString(4, model.form_template_json)
        statement?.bindString(5, model.dispatch_account_id)
        statement?.bindString(6, model.active)
        // When line_item_id is null, placeholder 7 is left unbound, which SQLite treats as NULL.
        model.line_item_id?.let{ statement?.bindString(7,it)}
        Log.d("","======================= Route Inserted ")
        println("*************Inserting *****************")

        statement?.executeInsert()
        // Closing releases the compiled statement; a new one is compiled on every insert.
        statement?.close()
    }


    /**
     * Returns every row ordered by id ascending, or an empty list when no database is available.
     */
    fun fetchAll(): ArrayList<AdvanceFormModel>  {
        val formList = ArrayList<AdvanceFormModel>()
        val cursor = db?.query(TABLE_NAME, null, null, null, null, null, ID )

        if (cursor != null) {

            // The cursor starts before the first row, so moveToNext visits each row once and ends
            // the loop after the last.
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
                model.dispatch_account_id = cursor.getString(cursor
                        .getColumnIndex(DISPATCH_ACCOUNT_ID))
                model.active = cursor.getString(cursor
                        .getColumnIndex(ACTIVE))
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
     * Removes every row whose form_id equals the argument, which is passed as a bound parameter;
     * the logged count is null when there is no database.
     */
    fun deleteByFormId(formId: String){
        val numDeleted = db?.delete(TABLE_NAME,
                "$FORM_ID = ?", arrayOf(formId))
        Log.d("DELTED Route by date", numDeleted.toString() + "rows deleted")
    }

    /**
     * Only the first matching row becomes a model; null is returned when nothing matches or there
     * is no database.
     */
    fun getByFormId(formId:String): AdvanceFormModel? {
        val cursor = db?.query(TABLE_NAME,
                arrayOf(ID, FORM_ID, FORM_NAME, BUSINESS_ID, FORM_TEMPLATE_JSON, DISPATCH_ACCOUNT_ID, ACTIVE), "form_id=?",
                arrayOf(formId), null, null, null, null)

        var model : AdvanceFormModel? = null
        if(cursor!=null && cursor.count>0){
            // Moves from before-first onto the first row; without this step the getters would read
            // from an invalid position.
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
            model.dispatch_account_id = cursor.getString(cursor
                    .getColumnIndex(DISPATCH_ACCOUNT_ID))
            model.active = cursor.getString(cursor
                    .getColumnIndex(ACTIVE))

            cursor.close()
            return model
        }
        cursor?.close()
        return model
    }

    companion object{
        const val TABLE_NAME = "advance_form"
        const val ID = "id"
        const val FORM_ID = "form_id"
        const val FORM_NAME = "form_name"
        const val BUSINESS_ID = "business_id"
        const val FORM_TEMPLATE_JSON = "form_template_json"
        const val DISPATCH_ACCOUNT_ID = "dispatch_account_id"
        const val ACTIVE= "active"
        const val LINE_ITEM_ID = "line_item_id"

        /**
         * Seven columns and seven placeholders; the order here fixes the bind indexes used in
         * insertData.
         */
        private const val INSERT_DATA = "insert into " + TABLE_NAME + "(form_id,form_name,business_id,form_template_json,dispatch_account_id,active,line_item_id)" + "values (?,?,?,?,?,?,?)"
    }

}
