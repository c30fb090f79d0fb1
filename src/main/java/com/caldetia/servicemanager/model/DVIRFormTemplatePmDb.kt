/*
 * Keeps DVIR form template field rows in the dvir_form_template_pm SQLite table, using the
 * database handle that CacheData holds when this object is built. Insert and update copy all
 * twelve DVIRFormTemplateFields properties into the columns named in the companion object.
 * fetchAll and getFormTemplate read the same columns back into new objects. Every call goes
 * through the nullable db, so with no database the writes return 0, fetchAll returns an empty list
 * and getFormTemplate returns null.
 */
package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.caldetia.servicemanager.CacheData

class DVIRFormTemplatePmDb(cacheData: CacheData) {

    private var mCacheData: CacheData? = null
    /**
     * Read once in init and never reassigned, so every method uses the handle CacheData held at
     * construction; each method treats null as no database and does nothing.
     */
    private val db: SQLiteDatabase?

    init {
        this.mCacheData = cacheData
        // mCacheData was assigned on the line above from a non-null parameter, so the !! cannot
        // throw here.
        this.db = mCacheData!!.db
    }

    /**
     * Writes a new row and returns the row id from SQLiteDatabase.insert, which is -1 when the
     * insert fails. The id column is passed as the null-column hack, and the id value comes from
     * the object rather than being generated here.
     */
    fun insertDVIRForm(dvirForm: DVIRFormTemplateFields): Long {//Add one form template field
        val values = ContentValues()
        values.put(ID, dvirForm.id)
        values.put(DEFAULT, dvirForm.defaultValue)
        values.put(FIELD_NAME, dvirForm.field_name)
        values.put(FIELD_TYPE, dvirForm.field_type)
        values.put(LIST, dvirForm.list)
        values.put(REQUIRED, dvirForm.required)
        values.put(SEQUENCE, dvirForm.sequence)
        values.put(URL, dvirForm.url)
        values.put(FORM_TEMPLATE_ID, dvirForm.form_template_id)
        values.put(FORM_TEMPLATE_NAME, dvirForm.form_template_name)
        values.put(TIMESTAMPARRAY, dvirForm.timeStampArray)
        values.put(IMAGE_ID_IN_DEVICE, dvirForm.image_id_in_device)
        return db?.insert(TABLE_NAME, ID, values) ?: 0
    }

    /**
     * A null where clause removes every row in the table; the table itself stays.
     */
    fun deleteAllFormTemplates() {
        db?.delete(TABLE_NAME, null, null)
    }

    /**
     * Overwrites the row whose id equals dvirForm.id with all twelve values and returns the number
     * of rows changed, so 0 means no row had that id or db is null.
     */
    fun updateFormTemplate(dvirForm: DVIRFormTemplateFields): Int {//Update one record
        // The id is bound as a string for the id=? placeholder, e.g. id 42 becomes arrayOf("42").
        var id = arrayOf(dvirForm.id.toString())
        val values = ContentValues()
        values.put(ID, dvirForm.id)
        values.put(DEFAULT, dvirForm.defaultValue)
        values.put(FIELD_NAME, dvirForm.field_name)
        values.put(FIELD_TYPE, dvirForm.field_type)
        values.put(LIST, dvirForm.list)
        values.put(REQUIRED, dvirForm.required)
        values.put(SEQUENCE, dvirForm.sequence)
        values.put(URL, dvirForm.url)
        values.put(FORM_TEMPLATE_ID, dvirForm.form_template_id)
        values.put(FORM_TEMPLATE_NAME, dvirForm.form_template_name)
        values.put(TIMESTAMPARRAY, dvirForm.timeStampArray)
        values.put(IMAGE_ID_IN_DEVICE, dvirForm.image_id_in_device)
        return db?.update(TABLE_NAME, values, "$ID=?", id) ?: 0
    }

    /**
     * Returns every row, highest id first: rows with ids 3, 7 and 5 come back as 7, 5, 3.
     */
    fun fetchAll(): ArrayList<DVIRFormTemplateFields> {//get all form template records
        var retList = ArrayList<DVIRFormTemplateFields>()
        val cursor: Cursor? =
                db?.query(TABLE_NAME, null, null, null, null, null, "$ID desc")
        // A null cursor skips the loop, so the list stays empty; each pass builds one new object
        // from the current row.
        if (cursor != null) while (cursor.moveToNext()) {
            val dvirFormTemplateFields = DVIRFormTemplateFields()
            //for each record
            dvirFormTemplateFields.id = cursor.getInt(cursor.getColumnIndex(ID))
            dvirFormTemplateFields.defaultValue = cursor.getString(cursor.getColumnIndex(DEFAULT))
            dvirFormTemplateFields.field_name = cursor.getString(cursor.getColumnIndex(FIELD_NAME))
            dvirFormTemplateFields.field_type = cursor.getString(cursor.getColumnIndex(FIELD_TYPE))
            dvirFormTemplateFields.list = cursor.getString(cursor.getColumnIndex(LIST))
            dvirFormTemplateFields.required = cursor.getString(cursor.getColumnIndex(REQUIRED))
            dvirFormTemplateFields.sequence = cursor.getInt(cursor.getColumnIndex(SEQUENCE))
            dvirFormTemplateFields.url = cursor.getString(cursor.getColumnIndex(URL))
            dvirFormTemplateFields.form_template_id = cursor.getInt(cursor.getColumnIndex(FORM_TEMPLATE_ID))
            dvirFormTemplateFields.form_template_name = cursor.getString(cursor.getColumnIndex(FORM_TEMPLATE_NAME))
            dvirFormTemplateFields.timeStampArray = cursor.getString(cursor.getColumnIndex(TIMESTAMPARRAY))
            dvirFormTemplateFields.image_id_in_device = cursor.getString(cursor.getColumnIndex(IMAGE_ID_IN_DEVICE))
            retList.add(dvirFormTemplateFields)//add record to array object
        }
        // Closing here releases the cursor after every row has been copied out; nothing returned
        // refers to it.
        cursor?.close()//close cursor object
        return retList
    }

    /**
     * Matches formTemplateId against the id column, not form_template_id, building the condition
     * by string interpolation, e.g. 12 gives id="12".
     */
    fun getFormTemplate(formTemplateId: Int): DVIRFormTemplateFields? {//get the record with the given id
        var dvirFormTemplateFields: DVIRFormTemplateFields? = null
        val cursor: Cursor? =
                db?.query(TABLE_NAME, null, "$ID=\"$formTemplateId\"", null, null, null, "$ID desc")
        // Every matching row overwrites dvirFormTemplateFields, so the last row read is returned. The result is
        // null when nothing matches.
        if (cursor != null) while (cursor.moveToNext()) {
            dvirFormTemplateFields = DVIRFormTemplateFields()
            //for each record
            dvirFormTemplateFields.id = cursor.getInt(cursor.getColumnIndex(ID))
            dvirFormTemplateFields.defaultValue = cursor.getString(cursor.getColumnIndex(DEFAULT))
            dvirFormTemplateFields.field_name = cursor.getString(cursor.getColumnIndex(FIELD_NAME))
            dvirFormTemplateFields.field_type = cursor.getString(cursor.getColumnIndex(FIELD_TYPE))
            dvirFormTemplateFields.list = cursor.getString(cursor.getColumnIndex(LIST))
            dvirFormTemplateFields.required = cursor.getString(cursor.getColumnIndex(REQUIRED))
            dvirFormTemplateFields.sequence = cursor.getInt(cursor.getColumnIndex(SEQUENCE))
            dvirFormTemplateFields.url = cursor.getString(cursor.getColumnIndex(URL))
            dvirFormTemplateFields.form_template_id = cursor.getInt(cursor.getColumnIndex(FORM_TEMPLATE_ID))
            dvirFormTemplateFields.form_template_name = cursor.getString(cursor.getColumnIndex(FORM_TEMPLATE_NAME))
            dvirFormTemplateFields.timeStampArray = cursor.getString(cursor.getColumnIndex(TIMESTAMPARRAY))
            dvirFormTemplateFields.image_id_in_device = cursor.getString(cursor.getColumnIndex(IMAGE_ID_IN_DEVICE))
        }
        cursor?.close()//close cursor object
        return dvirFormTemplateFields
    }

    /**
     * Column names shared by the insert, update and read methods; each must match the column of
     * the table as stored on the device.
     */
    companion object {
        const val TABLE_NAME = "dvir_form_template_pm"

        ///DVIR form template table columns
        const val ID = "id"
        const val DEFAULT = "default_value"
        const val FIELD_NAME = "field_name"
        const val FIELD_TYPE = "field_type"
        const val LIST = "list"
        const val REQUIRED = "required"
        /**
         * The sequence property is stored in a column named seq.
         */
        const val SEQUENCE = "seq"
        const val URL = "url"
        const val FORM_TEMPLATE_ID = "form_template_id"
        const val FORM_TEMPLATE_NAME = "form_template_name"
        const val TIMESTAMPARRAY = "time_stamp_arrray"
        const val IMAGE_ID_IN_DEVICE = "image_id_in_device"
    }
}
