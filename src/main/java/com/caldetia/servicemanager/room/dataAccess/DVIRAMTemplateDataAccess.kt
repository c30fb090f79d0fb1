/*
 * Copies DVIR form template fields between the DVIRFormTemplateFields model and DVIRAMTemplate
 * database rows, making each database call synchronous for the caller. Every method gets the DAO
 * from AppDatabase's singleton, using the application context held by CacheData. Each method then
 * runs the DAO call on the IO dispatcher inside runBlocking. Insert and update copy the same
 * twelve fields into a new entity, and update also sets the row id. Fetch maps rows back the other
 * way and keeps each row id in dvir_template_table_id so a later update can target that row.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.DVIRFormTemplateFields
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.DVIRAMTemplate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Holds no state of its own, and each method looks up the DAO afresh on every call.
 */
object DVIRAMTemplateDataAccess {

    /**
     * Leaves the entity's id unset, unlike updateDVIRTemplate, so the stored id comes from the
     * entity default and the DAO.
     */
    fun insertDVIRTemplate(dvirFormTemplateFields: DVIRFormTemplateFields) {
        val dvirAMTemplateDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).dvirAMTemplateDao()
        // runBlocking returns only after the launched IO job finishes, so the insert is done when
        // this method returns, and an exception from the DAO call is rethrown to the caller.
        runBlocking {
            launch(Dispatchers.IO) {
                val dvirAMTemplate = DVIRAMTemplate()
                dvirAMTemplate.field_id = dvirFormTemplateFields.id
                dvirAMTemplate.default_value = dvirFormTemplateFields.defaultValue
                dvirAMTemplate.field_name = dvirFormTemplateFields.field_name
                dvirAMTemplate.field_type = dvirFormTemplateFields.field_type
                dvirAMTemplate.list = dvirFormTemplateFields.list
                dvirAMTemplate.required = dvirFormTemplateFields.required
                dvirAMTemplate.seq = dvirFormTemplateFields.sequence
                dvirAMTemplate.url = dvirFormTemplateFields.url
                dvirAMTemplate.form_template_id = dvirFormTemplateFields.form_template_id
                dvirAMTemplate.form_template_name = dvirFormTemplateFields.form_template_name
                dvirAMTemplate.time_stamp_array= dvirFormTemplateFields.timeStampArray
                dvirAMTemplate.image_id_in_device= dvirFormTemplateFields.image_id_in_device
                dvirAMTemplateDao.insertDVIRTemplate(dvirAMTemplate)
            }

        }
    }

    fun updateDVIRTemplate(dvirFormTemplateFields: DVIRFormTemplateFields) {
        val dvirAMTemplateDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).dvirAMTemplateDao()
        runBlocking {
            launch(Dispatchers.IO) {
                val dvirAMTemplate = DVIRAMTemplate()
                // Uses the row id that fetchDVIRFormTemplates stored in dvir_template_table_id,
                // which ties this update to the row the field was read from.
                dvirAMTemplate.id = dvirFormTemplateFields.dvir_template_table_id
                dvirAMTemplate.field_id = dvirFormTemplateFields.id
                dvirAMTemplate.default_value = dvirFormTemplateFields.defaultValue
                dvirAMTemplate.field_name = dvirFormTemplateFields.field_name
                dvirAMTemplate.field_type = dvirFormTemplateFields.field_type
                dvirAMTemplate.list = dvirFormTemplateFields.list
                dvirAMTemplate.required = dvirFormTemplateFields.required
                dvirAMTemplate.seq = dvirFormTemplateFields.sequence
                dvirAMTemplate.url = dvirFormTemplateFields.url
                dvirAMTemplate.form_template_id = dvirFormTemplateFields.form_template_id
                dvirAMTemplate.form_template_name = dvirFormTemplateFields.form_template_name
                dvirAMTemplate.time_stamp_array= dvirFormTemplateFields.timeStampArray
                dvirAMTemplate.image_id_in_device= dvirFormTemplateFields.image_id_in_device
                dvirAMTemplateDao.updateDVIRTemplate(dvirAMTemplate)
            }

        }
    }

    /**
     * Blocks the calling thread until the DAO's delete has finished on the IO dispatcher.
     */
    fun deleteAllFormTemplates(){
        val dvirAMTemplateDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).dvirAMTemplateDao()
        runBlocking {
            launch(Dispatchers.IO) {
                dvirAMTemplateDao.deleteAllFormTemplates()
            }
        }
    }

    fun fetchDVIRFormTemplates(): ArrayList<DVIRFormTemplateFields> {
        val dvirAMTemplateDao =
            AppDatabase.getInstance(CacheData.getInstance().applicationContext).dvirAMTemplateDao()
        // Assigned by the first await before the mapping loop reads it, and reading it any earlier
        // would throw.
        lateinit var dvirAMTemplateList: List<DVIRAMTemplate>
        val formLists: ArrayList<DVIRFormTemplateFields> = ArrayList()
        runBlocking {
            // The query runs on the IO dispatcher, and await suspends runBlocking until the rows
            // arrive.
            val defered = async(Dispatchers.IO) { dvirAMTemplateDao.fetchDVIRFormTemplates() }
            dvirAMTemplateList = defered.await()

            // Only this coroutine adds to formLists, and it keeps the order in which the DAO
            // returned the rows. An empty table yields an empty list.
            val task = async(Dispatchers.IO) {
                for (dvirAMTemplate in dvirAMTemplateList) {
                    val formTemplateField = DVIRFormTemplateFields()
                    // Keeps the table's own id apart from field_id, and updateDVIRTemplate needs
                    // both to write the row back.
                    formTemplateField.dvir_template_table_id = dvirAMTemplate.id
                    formTemplateField.id = dvirAMTemplate.field_id
                    formTemplateField.defaultValue = dvirAMTemplate.default_value
                    formTemplateField.field_name = dvirAMTemplate.field_name
                    formTemplateField.field_type = dvirAMTemplate.field_type
                    formTemplateField.list = dvirAMTemplate.list
                    formTemplateField.required = dvirAMTemplate.required
                    formTemplateField.sequence = dvirAMTemplate.seq
                    formTemplateField.url = dvirAMTemplate.url
                    formTemplateField.form_template_id = dvirAMTemplate.form_template_id
                    formTemplateField.form_template_name = dvirAMTemplate.form_template_name
                    formTemplateField.timeStampArray = dvirAMTemplate.time_stamp_array
                    formTemplateField.image_id_in_device = dvirAMTemplate.image_id_in_device
                    formLists.add(formTemplateField)
                }
            }
            // Waiting here ensures formLists holds every mapped row before runBlocking ends and
            // the list is returned.
            task.await()
        }
        return formLists
    }
}
