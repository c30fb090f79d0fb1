/*
 * Keeps form template field rows in the dvir_form_template SQLite table, one row per field, each
 * carrying its template id and name. Callers add rows with insertDVIRForm, change them by id with
 * updateFormTemplate, wipe the table with deleteAllFormTemplates, and read rows back with fetchAll
 * or getFormTemplate. Every method uses the database handle taken when the object is built. If
 * that handle is null, each call does nothing and returns 0, an empty list or null.
 */
package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.caldetia.servicemanager.CacheData

class DVIRFormTemplateDb (cacheData: CacheData) {
    /**
     * The cache is kept, but each operation uses the db copied from it at construction, so a
     * database opened after this object exists is not seen; build a new instance instead.
     */
    private var mCacheData: CacheData = cacheData
    // Get database
    private val db: SQLiteDatabase? = mCacheData.db

    /**
     * Column names shared by every ContentValues and query below; they must match the table's real
     * column names or inserts and reads fail.
     */
    companion object {
        const val TABLE_NAME = "dvir_form_template"
        const val ID = "id"
        const val DEFAULT = "default_value"
        const val FIELD_NAME = "field_name"
        const val FIELD_TYPE = "field_type"
        const val LIST = "list"
        const val REQUIRED = "required"
        const val SEQUENCE = "seq"
        const val URL = "url"


        const val FORM_TEMPLATE_ID = "form_template_id"
        const val FORM_TEMPLATE_NAME = "form_template_name"
        const val TIMESTAMPARRAY = "time_stamp_arrray"
        const val IMAGE_ID_IN_DEVICE = "image_id_in_device"
    }

    /**
     * Writes all twelve fields, including id, as a new row without checking whether that id
     * already exists; callers pick between this and updateFormTemplate. Returns the new row id, -1
     * if SQLite reports an error, or 0 when there is no database.
     */
    fun insertDVIRForm(dvirForm: DVIRFormTemplateFields): Long {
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
        return if (db != null) db.insert(TABLE_NAME, ID, values) else 0
    }

    fun deleteAllFormTemplates() {
        if (db != null) {
            db.delete(TABLE_NAME, null, null)
        }
    }

    /**
     * Matches rows by id and rewrites every column, id included, with the same values
     * insertDVIRForm would store. Returns how many rows changed: 0 when no row has that id or
     * there is no database. For example, id 7 becomes the bound argument "7".
     */
    fun updateFormTemplate(dvirForm: DVIRFormTemplateFields): Int {
        val whereArgs = arrayOf("${dvirForm.id}")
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
        return if (db != null) db.update(TABLE_NAME, values, "$ID=?", whereArgs) else 0
    }

    /**
     * Reads every row, ordered by id from highest to lowest, into new field objects; the list is
     * empty when the table is empty or there is no database.
     */
    fun fetchAll(): ArrayList<DVIRFormTemplateFields> {
        val retList: ArrayList<DVIRFormTemplateFields> = ArrayList()
        val cursor = db?.query(
            TABLE_NAME,  // The table to query
            null,  // The array of columns to return (pass null to get all)
            null,  // The columns for the WHERE clause
            null,  // The values for the WHERE clause
            null,  // don't group the rows
            null,  // don't filter by row groups
            "$ID desc" // The sort order
        )
        cursor?.let {
            while (cursor.moveToNext()) {
                val dvirFormTemplateFields = DVIRFormTemplateFields()
                // id, sequence and form_template_id are read as Int, matching the Int fields they
                // fill; all other columns are read as strings.
                dvirFormTemplateFields.id = cursor.getInt(cursor.getColumnIndex(ID))
                dvirFormTemplateFields.defaultValue =
                    cursor.getString(cursor.getColumnIndex(DEFAULT))
                dvirFormTemplateFields.field_name =
                    cursor.getString(cursor.getColumnIndex(FIELD_NAME))
                dvirFormTemplateFields.field_type =
                    cursor.getString(cursor.getColumnIndex(FIELD_TYPE))
                dvirFormTemplateFields.list = cursor.getString(cursor.getColumnIndex(LIST))
                dvirFormTemplateFields.required =
                    cursor.getString(cursor.getColumnIndex(REQUIRED))
                dvirFormTemplateFields.sequence = cursor.getInt(cursor.getColumnIndex(SEQUENCE))
                dvirFormTemplateFields.url = cursor.getString(cursor.getColumnIndex(URL))
                dvirFormTemplateFields.form_template_id = cursor.getInt(cursor.getColumnIndex(FORM_TEMPLATE_ID))
                dvirFormTemplateFields.form_template_name = cursor.getString(cursor.getColumnIndex(FORM_TEMPLATE_NAME))
                dvirFormTemplateFields.timeStampArray =
                    cursor.getString(cursor.getColumnIndex(TIMESTAMPARRAY))
                dvirFormTemplateFields.image_id_in_device =
                    cursor.getString(cursor.getColumnIndex(IMAGE_ID_IN_DEVICE))
                retList.add(dvirFormTemplateFields)
            }
            // Closed only after the loop, once every row has been copied out, because the objects
            // keep no link to the cursor.
            cursor.close()
        }
        return retList
    }

    /**
     * Returns the row whose id equals formTemplateId, or null when no row matches or there is no
     * database. The Int is placed straight into the WHERE text, so the SQL gets only digits and an
     * optional minus sign.
     */
    fun getFormTemplate(formTemplateId: Int): DVIRFormTemplateFields? {
        var dvirFormTemplateFields: DVIRFormTemplateFields? = null
        val cursor = db?.query(
            TABLE_NAME,  // The table to query
            null,  // The array of columns to return (pass null to get all)
            "$ID=\"$formTemplateId\"",  // The columns for the WHERE clause
            null,  // The values for the WHERE clause
            null,  // don't group the rows
            null,  // don't filter by row groups
            "$ID desc" // The sort order
        )

        cursor?.let {
            // Each matching row replaces the previous result, so if several rows share an id, the
            // last row read is returned.
            while (cursor.moveToNext()) {
                // Written with ?. because this var is changed inside the let lambda, and Kotlin
                // will not smart-cast a captured, modified var to non-null.
                dvirFormTemplateFields = DVIRFormTemplateFields()
                dvirFormTemplateFields?.id = cursor.getInt(cursor.getColumnIndex(ID))
                dvirFormTemplateFields?.defaultValue =
                    cursor.getString(cursor.getColumnIndex(DEFAULT))
                dvirFormTemplateFields?.field_name =
                    cursor.getString(cursor.getColumnIndex(FIELD_NAME))
                dvirFormTemplateFields?.field_type =
                    cursor.getString(cursor.getColumnIndex(FIELD_TYPE))
                dvirFormTemplateFields?.list = cursor.getString(cursor.getColumnIndex(LIST))
                dvirFormTemplateFields?.required =
                    cursor.getString(cursor.getColumnIndex(REQUIRED))
                dvirFormTemplateFields?.sequence = cursor.getInt(cursor.getColumnIndex(SEQUENCE))
                dvirFormTemplateFields?.url = cursor.getString(cursor.getColumnIndex(URL))
                dvirFormTemplateFields?.form_template_id = cursor.getInt(cursor.getColumnIndex(FORM_TEMPLATE_ID))
                dvirFormTemplateFields?.form_template_name = cursor.getString(cursor.getColumnIndex(FORM_TEMPLATE_NAME))
                dvirFormTemplateFields?.timeStampArray =
                    cursor.getString(cursor.getColumnIndex(TIMESTAMPARRAY))
                dvirFormTemplateFields?.image_id_in_device =
                    cursor.getString(cursor.getColumnIndex(IMAGE_ID_IN_DEVICE))

            }
            cursor.close()
        }
        return dvirFormTemplateFields
    }

}
