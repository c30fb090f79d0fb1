/*
 * Caches form templates as rows of one SQLite table, using the database from the CacheData passed
 * in. insertFroms turns the created and updated dates into stored values with
 * Utils.getDateAsTimestamp and stores the required flag as text. fetchAll and getFormTemplate
 * rebuild FormTemplate objects, turning the date columns back with Utils.parseDateStr.
 * deleteAllFormTemplates empties the table. A null database makes an insert return 0, fetchAll
 * return an empty list and getFormTemplate return null.
 */
package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.Utils

import java.util.ArrayList

// Write row ServiceOrderFormTemplates

class ServiceOrderFormTemplatesDb(cacheData: CacheData) {

    /**
     * Taken from CacheData once in init and shared by every method.
     */
    private var db: SQLiteDatabase? = null

    private var mCacheData: CacheData? = null
    private val insert: SQLiteStatement? = null

    init {

        this.mCacheData = cacheData

        db = cacheData.db
    }

    /**
     * Returns the new row id, -1 if SQLiteDatabase.insert fails, or 0 when db is null.
     * FORM_TEMPLATE_ID serves as the null-column hack.
     */
    fun insertFroms(form: FormTemplate): Long {
        val values = ContentValues()
        values.put(FORM_TEMPLATE_ID, form.formTemplateId)
        values.put(CREATED_AT, Utils.getDateAsTimestamp(form.createdAt))
        values.put(DESCRIPTION, form.description)
        values.put(TITLE, form.title)
        values.put(UPDATED_AT, Utils.getDateAsTimestamp(form.updatedAt))
        values.put(ACTIVE, form.active)
        values.put(CUSTOM_FORM_TEMPLATE_ID, form.customFormTemplateId)
        values.put(BUSSINESS_ID, form.bussinessId)
        values.put(CUSTOM_FORM_TEMPLATE, form.customFormTemplate)
        // The Boolean is stored as the text "true" or "false", and fetchAll reads it back with
        // Boolean.valueOf.
        values.put(REQUIRED, form.isRequired.toString())

        return this.db?.insert(FORMS_TABLE, FORM_TEMPLATE_ID, values)?: 0
    }


    /**
     * Returns all templates sorted by form_template_id descending, so id 9 precedes id 2.
     */
    fun fetchAll(): java.util.ArrayList<FormTemplate> {
        val froms = java.util.ArrayList<FormTemplate>()
        val cursor = this.db?.query(FORMS_TABLE, null, null,
                null, null, null, "$FORM_TEMPLATE_ID desc")
        if (cursor == null) {
            return froms
        }
        while (cursor.moveToNext()) {
            val forms = FormTemplate()
            forms.formTemplateId = cursor.getInt(cursor.getColumnIndex(FORM_TEMPLATE_ID))
            forms.active = cursor.getInt(cursor.getColumnIndex(ACTIVE))
            forms.bussinessId = cursor.getString(cursor.getColumnIndex(BUSSINESS_ID))
            forms.createdAt=Utils.parseDateStr(cursor.getString(cursor.getColumnIndex(CREATED_AT)))
            forms.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION))
            forms.updatedAt=Utils.parseDateStr(cursor.getString(cursor.getColumnIndex(UPDATED_AT)))
            forms.title = cursor.getString(cursor.getColumnIndex(TITLE))
            forms.customFormTemplate = cursor.getString(cursor.getColumnIndex(CUSTOM_FORM_TEMPLATE))
            forms.customFormTemplateId = cursor.getInt(cursor.getColumnIndex(CUSTOM_FORM_TEMPLATE_ID))
            // Boolean.valueOf gives true only for "true", ignoring case. Any other text, or null,
            // gives false.
            forms.isRequired = java.lang.Boolean.valueOf(cursor.getString(cursor.getColumnIndex(REQUIRED)))
            froms.add(forms)
        }
        cursor.close()
        return froms
    }
    /**
     * A null where clause makes SQLiteDatabase.delete remove every row.
     */
    fun deleteAllFormTemplates(){
        this.db?.delete(FORMS_TABLE, null, null)
    }
    /**
     * Returns null when no row matches the id.
     */
    fun getFormTemplate(formTemplateId: Int): FormTemplate? {
        var forms: FormTemplate? = null
        // The id is put in double quotes in the where clause, so template 5 gives
        // form_template_id="5".
        val cursor = this.db?.query(FORMS_TABLE, null,
                FORM_TEMPLATE_ID + "=" + "\"" + formTemplateId + "\"", null, null, null, "$FORM_TEMPLATE_ID desc")
        if (cursor == null) {
            return forms
        }
        // Each pass replaces forms with a new object, so if several rows match, the last row read
        // is the one returned.
        while (cursor.moveToNext()) {
            forms = FormTemplate()
            forms.formTemplateId = cursor.getInt(cursor.getColumnIndex(FORM_TEMPLATE_ID))
            forms.active = cursor.getInt(cursor.getColumnIndex(ACTIVE))
            forms.bussinessId = cursor.getString(cursor.getColumnIndex(BUSSINESS_ID))
            forms.createdAt = Utils.parseDateStr(cursor.getString(cursor.getColumnIndex(CREATED_AT)))
            forms.description = cursor.getString(cursor.getColumnIndex(DESCRIPTION))
            forms.updatedAt = Utils.parseDateStr(cursor.getString(cursor.getColumnIndex(UPDATED_AT)))
            forms.customFormTemplate = cursor.getString(cursor.getColumnIndex(CUSTOM_FORM_TEMPLATE))
            forms.customFormTemplateId = cursor.getInt(cursor.getColumnIndex(CUSTOM_FORM_TEMPLATE_ID))
            forms.title = cursor.getString(cursor.getColumnIndex(TITLE))
        }
        cursor.close()
        return forms
    }

    companion object {

        // **** database table names starts here ****** //
        const val FORMS_TABLE = "service_order_forms"
        // **** database table names end here ****** //

        //**** database table data starts here ****** //
        const val CREATED_AT = "created_at"
        const val DESCRIPTION = "description"
        const val ACTIVE = "active"
        const val TITLE = "title"
        /**
         * The updated-at value is written to and read from the column named "form_name".
         */
        const val UPDATED_AT = "form_name"
        const val CUSTOM_FORM_TEMPLATE_ID = "custom_form_template_id"
        const val FORM_TEMPLATE_ID = "form_template_id"
        const val CUSTOM_FORM_TEMPLATE = "custom_form_template"
        const val REQUIRED = "required"
        const val BUSSINESS_ID = "bussiness_id"

        //**** database table data ends here ****** //

        private val SERVICE_ORDER_FORMS_COLUMNS = arrayOf("orderId", "formId", "templateId", "values", // 3
                "timestamp", "bufferType", "serverValuesString") // 6
    }
}
