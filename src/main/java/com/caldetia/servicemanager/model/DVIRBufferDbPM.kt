package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase

import com.caldetia.servicemanager.CacheData

/**
 * Same operations as DVIRBufferDb, but on the separate dvir_buffer_pm table. Rows in one table are
 * never seen by the other.
 */
class DVIRBufferDbPM(cacheData: CacheData) {

    /**
     * The database is read from CacheData once, when the object is built. Only fetchPendingCount
     * reads CacheData.db again.
     */
    private var mCacheData: CacheData = cacheData

    // Get database
    private val db: SQLiteDatabase? = mCacheData.db


    companion object {

        const val TABLE_NAME = "dvir_buffer_pm"

        const val TIMESTAMP_FIELD_NAME = "timestamp"
        const val BUFFER_TYPE_FIELD_NAME = "buffer_type"
        const val SERVER_VALUE_STRING_FIELD_NAME = "server_value"
        const val FORM_NAME_FIELD_NAME = "form_name"
        const val ID = "id"
        const val IMAGE_ID_IN_DEVICE = "image_id_in_device"
        const val LOCATION = "location"
        const val FORM_TYPE = "form_type"


        // Fetch pending count:
        fun pendingCount(cacheData: CacheData) : Long {
            // Builds a short-lived instance only to count the rows of dvir_buffer_pm.
            return DVIRBufferDbPM(cacheData).fetchPendingCount()
        }
    }


    ///
    /// Entity operations
    ///

    fun insertDVIRBuffer(dvirBufferFields: DVIRBufferFields) : Long {

        // Upsert keyed on form_type. An existing row with this form_type is overwritten. A null
        // form_type always inserts a new row.
        val formType = dvirBufferFields.form_type
        if (formType != null && checkValueInBufferFormType(formType)) {
            // In this branch the result is the number of rows updated, not a row id.
            val updated = updateFormTemplate(dvirBufferFields = dvirBufferFields).toLong()
            println("Updating")
            return updated
        }
        else {
            val values = ContentValues()
            values.put(TIMESTAMP_FIELD_NAME, dvirBufferFields.timestamp)
            values.put(BUFFER_TYPE_FIELD_NAME, dvirBufferFields.bufferType)
            values.put(SERVER_VALUE_STRING_FIELD_NAME, dvirBufferFields.serverValue)
            values.put(FORM_NAME_FIELD_NAME, dvirBufferFields.formName)
            // The id column holds formTemplateId, not an SQLite row id.
            values.put(ID, dvirBufferFields.formTemplateId)
            values.put(IMAGE_ID_IN_DEVICE, dvirBufferFields.imageIdInDevice)
            values.put(LOCATION, dvirBufferFields.location)
            values.put(FORM_TYPE, dvirBufferFields.form_type)
            // SQLiteDatabase.insert returns -1 on failure. This code returns 0 when there is no
            // database.
            val inserted: Long = if (db != null) db.insert(TABLE_NAME, null, values) else 0
            println("Inserting")
            return inserted
        }

    }


    fun updateFormTemplate(dvirBufferFields: DVIRBufferFields) : Int {
        // A null form_type becomes the text "null", matching only rows that store that literal
        // text.
        val whereArgs = arrayOf("${dvirBufferFields.form_type}")
        val values = ContentValues()
        values.put(TIMESTAMP_FIELD_NAME, dvirBufferFields.timestamp)
        values.put(BUFFER_TYPE_FIELD_NAME, dvirBufferFields.bufferType)
        values.put(SERVER_VALUE_STRING_FIELD_NAME, dvirBufferFields.serverValue)
        values.put(FORM_NAME_FIELD_NAME, dvirBufferFields.formName)
        values.put(ID, dvirBufferFields.formTemplateId)
        values.put(IMAGE_ID_IN_DEVICE, dvirBufferFields.imageIdInDevice)
        values.put(LOCATION, dvirBufferFields.location)
        values.put(FORM_TYPE, dvirBufferFields.form_type)
        // Every row sharing this form_type is rewritten, so form_type acts as the key.
        return if (db != null) db.update(TABLE_NAME, values, "$FORM_TYPE=?", whereArgs) else 0
    }


    fun deleteAllDVIRBuffer() {
        if (db != null) {
            db.delete(TABLE_NAME, null, null)
        }
    }

    fun deleteDVIRBufferData(formType: String){
        if (db != null) {
            // Removes every row whose form_type matches.
            db.delete(TABLE_NAME, "$FORM_TYPE = ?", arrayOf(formType))
        }
    }

    fun fetchAll(): ArrayList<DVIRBufferFields> {
        val retList: ArrayList<DVIRBufferFields> = ArrayList()
        val cursor = db?.query(
            TABLE_NAME,  // The table to query
            null,  // The array of columns to return (pass null to get all)
            null,  // The columns for the WHERE clause
            null,  // The values for the WHERE clause
            null,  // don't group the rows
            null,  // don't filter by row groups
            "$ID desc" // The sort order
        )
        // A null db leaves the cursor null, so the caller gets an empty list.
        cursor?.let {
            while (cursor.moveToNext()) {
                val dvirBufferFields = DVIRBufferFields()
                dvirBufferFields.bufferType = cursor.getString(cursor.getColumnIndex(BUFFER_TYPE_FIELD_NAME))
                dvirBufferFields.formName = cursor.getString(cursor.getColumnIndex(FORM_NAME_FIELD_NAME))
                dvirBufferFields.formTemplateId = cursor.getString(cursor.getColumnIndex(ID))
                dvirBufferFields.serverValue = cursor.getString(cursor.getColumnIndex(SERVER_VALUE_STRING_FIELD_NAME))
                dvirBufferFields.timestamp = cursor.getString(cursor.getColumnIndex(TIMESTAMP_FIELD_NAME))
                dvirBufferFields.imageIdInDevice = cursor.getString(cursor.getColumnIndex(IMAGE_ID_IN_DEVICE))
                dvirBufferFields.location = cursor.getString(cursor.getColumnIndex(LOCATION))
                dvirBufferFields.form_type = cursor.getString(cursor.getColumnIndex(FORM_TYPE))
                retList.add(dvirBufferFields)
            }
            cursor.close()
        }
        return retList
    }



    /**
     * Returns true if any row's id equals templateId. The sort order does not affect the count.
     */
    fun checkValueInBuffer(templateId: String): Boolean {
        val cursor = db?.query(
            TABLE_NAME,  // The table to query
            null,  // The array of columns to return (pass null to get all)
            "$ID=?",  // The columns for the WHERE clause
            arrayOf(templateId),  // The values for the WHERE clause
            null,  // don't group the rows
            null,  // don't filter by row groups
            "$ID desc" // The sort order
        )
        cursor?.let {
            val found = cursor.count > 0
            cursor.close()
            return found
        }
        return false
    }

    /**
     * insertDVIRBuffer calls this to choose between update and insert.
     */
    fun checkValueInBufferFormType(fromType: String): Boolean {
        val cursor = db?.query(
            TABLE_NAME,  // The table to query
            null,  // The array of columns to return (pass null to get all)
            "$FORM_TYPE=?",  // The columns for the WHERE clause
            arrayOf(fromType),  // The values for the WHERE clause
            null,  // don't group the rows
            null,  // don't filter by row groups
            "$ID desc" // The sort order
        )
        cursor?.let {
            val found = cursor.count > 0
            cursor.close()
            return found
        }
        return false
    }


    // Fetch all count:
    fun fetchPendingCount() : Long {
        // Counts all rows in dvir_buffer_pm, using the database CacheData holds at call time.
        return mCacheData.db?.let { DatabaseUtils.queryNumEntries(it, TABLE_NAME) } ?: 0
    }
}
