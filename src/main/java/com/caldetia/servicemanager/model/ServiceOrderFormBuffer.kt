/*
 * Keeps filled-in service-order forms as rows of one SQLite table, using the database held by the
 * CacheData given to the constructor. insertForm maps a Forms object onto columns. The read
 * methods walk a cursor, rebuild Forms objects row by row and close the cursor before returning.
 * fetchForServiceOrder also looks up each row's template through ServiceOrderManager and builds
 * the form from it. When the database reference is null, an insert returns 0 and every list read
 * returns empty.
 */
package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.Utils

import java.util.ArrayList

class ServiceOrderFormBuffer(cacheData: CacheData) {
    /**
     * Each buffer builds its own manager, and only fetchForServiceOrder uses it.
     */
    private var mServiceOrderManager: ServiceOrderManager? = ServiceOrderManager(cacheData)

    /**
     * Database reference.
     */
    private var db: SQLiteDatabase?=null

    /**
     * Insert statement.
     */
    private var insert: SQLiteStatement? = null

    /**
     * fetchPendingCount reads the database from here rather than from db.
     */
    private var mCacheData: CacheData? = null

    init {

        this.mCacheData = cacheData

        // Get reference to db.
        this.db = cacheData.db
    }


    /**
     * Returns -1 for a null form without touching the database. Otherwise it returns
     * SQLiteDatabase.insert's result: the new row id, or -1 if the insert fails. FORM_ID is passed
     * as the null-column hack.
     */
    fun insertForm(insertForm: Forms?): Long {
        if (insertForm == null) {
            return -1
        }
        val values = ContentValues()
        // The key comes from ServiceOrderFormTemplatesDb, but it is the same "form_template_id"
        // string as this class's own FORM_TEMPLATE_ID.
        values.put(ServiceOrderFormTemplatesDb.FORM_TEMPLATE_ID, insertForm.formTemplateId)
        values.put(ORDER_ID, insertForm.orderId)
        values.put(IMAGE_PATH, insertForm.signaturepath)
        values.put(TIMESTAMP, insertForm.timestamp)
        values.put(CUSTOM_FORM_TEMPLATE_ID, insertForm.customFormTemplateId)
        values.put(CUSTOM_FORM_VALUES, insertForm.customFormToServer)
        values.put(LATEST_LAN, insertForm.latestLat)
        Utils.Log("OOO","======================insert longitude  ::  "+insertForm.latestLong)
        values.put(LATEST_LONG, insertForm.latestLong)

        // A null database yields 0, not -1, so callers cannot tell it apart from a row id by sign
        // alone.
        return this.db?.insert(FORMS_BUFFER_TABLE, FORM_ID, values)?: 0
    }


    /**
     * Reads every row, sorted by form_id descending, so a row with id 7 comes before one with id
     * 3.
     */
    fun fetchAll(id: String): ArrayList<Forms> {
        val froms = ArrayList<Forms>()
        val cursor = this.db?.query(FORMS_BUFFER_TABLE, null, null,
                null, null, null, FORM_ID + " desc")
        if (cursor == null) {
            return froms
        }
        while (cursor.moveToNext()) {
            val forms = Forms()
            forms.formId=cursor.getInt(cursor.getColumnIndex(FORM_ID))
            forms.formTemplateId = cursor.getInt(cursor
                    .getColumnIndex(ServiceOrderFormTemplatesDb.FORM_TEMPLATE_ID))
            forms.orderId = cursor.getString(cursor.getColumnIndex(ORDER_ID))
            forms.signaturepath = cursor.getString(cursor.getColumnIndex(IMAGE_PATH))
            // The timestamp column is read as text and parsed, so "123" becomes 123L.
            forms.timestamp=cursor.getString(cursor.getColumnIndex(TIMESTAMP)).toLong()
            forms.customFormToServer = cursor.getString(cursor.getColumnIndex(CUSTOM_FORM_VALUES))
            forms.customFormTemplateId = cursor.getInt(cursor.getColumnIndex(CUSTOM_FORM_TEMPLATE_ID))
            forms.latestLat = cursor.getDouble(cursor.getColumnIndex(LATEST_LAN))
            forms.latestLong = cursor.getDouble(cursor.getColumnIndex(LATEST_LONG))

            froms.add(forms)
        }
        cursor.close()
        return froms
    }


    /**
     * The id is put in double quotes inside the where clause, so form id 5 gives form_id="5".
     */
    fun deleteFormRow(form: Forms) {
        this.db?.delete(FORMS_BUFFER_TABLE, FORM_ID + "=" + "\"" + form.formId + "\"", null)
    }

    /**
     * Same mapping as fetchAll, but in the table's natural order with no sort.
     */
    fun fetchPending(): ArrayList<Forms> {
        val froms = ArrayList<Forms>()
        val cursor = this.db?.query(FORMS_BUFFER_TABLE, null, null,
                null, null, null, null)
        if (cursor == null) {
            return froms
        }
        while (cursor.moveToNext()) {
            val forms = Forms()
            forms.formId=cursor.getInt(cursor.getColumnIndex(FORM_ID))
            forms.formTemplateId = cursor.getInt(cursor
                    .getColumnIndex(ServiceOrderFormTemplatesDb.FORM_TEMPLATE_ID))
            forms.orderId = cursor.getString(cursor.getColumnIndex(ORDER_ID))
            forms.signaturepath = cursor.getString(cursor.getColumnIndex(IMAGE_PATH))
            // A null timestamp leaves the Forms default in place instead of being parsed.
            if(cursor.getString(cursor.getColumnIndex(TIMESTAMP))!=null) {
                forms.timestamp=cursor.getString(cursor.getColumnIndex(TIMESTAMP)).toLong()
            }
            forms.customFormTemplateId = cursor.getInt(cursor.getColumnIndex(CUSTOM_FORM_TEMPLATE_ID))
            forms.customFormToServer = cursor.getString(cursor.getColumnIndex(CUSTOM_FORM_VALUES))

            forms.latestLat = cursor.getDouble(cursor.getColumnIndex(LATEST_LAN))
            forms.latestLong = cursor.getDouble(cursor.getColumnIndex(LATEST_LONG))
            froms.add(forms)
        }
        cursor.close()
        return froms
    }

    /**
     * The order id is bound as a selection argument, so only rows with exactly that order_id are
     * read.
     */
    fun fetchForServiceOrder(orderId: String): ArrayList<Forms> {
        val forms = ArrayList<Forms>()
        val cursor = this.db?.query(FORMS_BUFFER_TABLE, null,
                ORDER_ID + "=?", arrayOf(orderId), null, null, null)
        if (cursor == null) {
            return forms
        }
        while (cursor.moveToNext()) {
            // This holds the row's template id, which is the key passed to getFormTemplate.
            val formId = cursor.getInt(cursor
                    .getColumnIndex(ServiceOrderFormTemplatesDb.FORM_TEMPLATE_ID))

            val formTemplate = mServiceOrderManager?.getFormTemplate(formId)

            // If the template lookup yields null, the form stays null and the row is skipped.
            // Fields not copied below come from the Forms(template) constructor.
            val form=formTemplate?.let { Forms(it) }
            form?.formId= cursor.getInt(cursor.getColumnIndex(FORM_ID))
            form?.orderId=cursor.getString(cursor.getColumnIndex(ORDER_ID))
            form?.signaturepath = cursor.getString(cursor.getColumnIndex(IMAGE_PATH))
            form?.latestLat = cursor.getDouble(cursor.getColumnIndex(LATEST_LAN))
            form?.latestLong = cursor.getDouble(cursor.getColumnIndex(LATEST_LONG))
            form?.let { forms.add(it) }
        }
        cursor.close()
        return forms
    }
    /**
     * DatabaseUtils.queryNumEntries counts all rows in the table, with no filter.
     */
    fun fetchPendingCount(): Long {
        return DatabaseUtils.queryNumEntries(mCacheData?.db, FORMS_BUFFER_TABLE)
    }
    companion object {

        // **** database table names starts here ****** //
        const val FORMS_BUFFER_TABLE = "service_order_form_buffer"
        // **** database table names end here ****** //

        //**** database table data starts here ****** //
        const val FORM_ID = "form_id"
        const val FORM_TEMPLATE_ID = "form_template_id"
        const val ORDER_ID = "order_id"
        const val IMAGE_PATH = "image_path"
        const val TIMESTAMP = "timestamp"
        const val CUSTOM_FORM_TEMPLATE_ID = "custom_form_template_id"
        const val CUSTOM_FORM_VALUES = "custom_form_values"
        const val LATEST_LAN="lat"
        const val LATEST_LONG="lng"
        //**** database table data ends here ****** //

        fun pendingCount(cacheData: CacheData): Long {
            // Builds a short-lived buffer, and its ServiceOrderManager, just to take one count.
            return ServiceOrderFormBuffer(cacheData).fetchPendingCount()
        }
    }
}
