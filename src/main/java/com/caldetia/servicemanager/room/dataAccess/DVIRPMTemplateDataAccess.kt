/*
 * Copies DVIR form template fields between the DVIRFormTemplateFields model and the DVIRPMTemplate
 * Room entity, running each DAO call on Dispatchers.IO. Each method gets the DAO from AppDatabase
 * with the application context held by CacheData, then wraps the work in runBlocking, so the
 * caller's thread waits until the database call ends. Insert and update build an entity from the
 * model field by field, fetch maps entities back the other way, and delete clears the whole table.
 * Because fetch sets dvir_template_table_id from the entity id, a model returned by fetch can be
 * passed to update for that same row.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.DVIRFormTemplateFields
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.DVIRPMTemplate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object DVIRPMTemplateDataAccess {

    /**
     * Copies every model field except dvir_template_table_id, so the entity's id keeps whatever
     * value DVIRPMTemplate() gives it; a table id carried by the model is not used here.
     */
    fun insertDVIRTemplate(dvirFormTemplateFields: DVIRFormTemplateFields) {
        val dvirPMTemplateDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).dvirPMTemplateDao()
        // runBlocking waits for the launched IO child to finish, so the row is written before this
        // method returns, and an exception thrown by the DAO is rethrown to the caller.
        runBlocking {
            launch(context = Dispatchers.IO) {

                val dvirPMTemplate = DVIRPMTemplate()
                // The model's id is the template field id and is stored in field_id, not in the
                // entity's own id.
                dvirPMTemplate.field_id = dvirFormTemplateFields.id
                dvirPMTemplate.default_value = dvirFormTemplateFields.defaultValue
                dvirPMTemplate.field_name = dvirFormTemplateFields.field_name
                dvirPMTemplate.field_type = dvirFormTemplateFields.field_type
                dvirPMTemplate.list = dvirFormTemplateFields.list
                dvirPMTemplate.required = dvirFormTemplateFields.required
                dvirPMTemplate.seq = dvirFormTemplateFields.sequence
                dvirPMTemplate.url = dvirFormTemplateFields.url
                dvirPMTemplate.form_template_id = dvirFormTemplateFields.form_template_id
                dvirPMTemplate.form_template_name = dvirFormTemplateFields.form_template_name
                dvirPMTemplate.time_stamp_array = dvirFormTemplateFields.timeStampArray
                dvirPMTemplate.image_id_in_device = dvirFormTemplateFields.image_id_in_device

                dvirPMTemplateDao.insertDVIRTemplate(dvirPMTemplate)
            }
        }
    }

    fun updateDVIRTemplate(dvirFormTemplateFields: DVIRFormTemplateFields) {
        val dvirPMTemplateDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).dvirPMTemplateDao()
        runBlocking {
            launch(context = Dispatchers.IO) {

                val dvirPMTemplate = DVIRPMTemplate()
                // Unlike insert, the entity id is set here, from dvir_template_table_id, which is
                // the value fetch copies out of the entity id.
                dvirPMTemplate.id = dvirFormTemplateFields.dvir_template_table_id
                dvirPMTemplate.field_id = dvirFormTemplateFields.id
                dvirPMTemplate.default_value = dvirFormTemplateFields.defaultValue
                dvirPMTemplate.field_name = dvirFormTemplateFields.field_name
                dvirPMTemplate.field_type = dvirFormTemplateFields.field_type
                dvirPMTemplate.list = dvirFormTemplateFields.list
                dvirPMTemplate.required = dvirFormTemplateFields.required
                dvirPMTemplate.seq = dvirFormTemplateFields.sequence
                dvirPMTemplate.url = dvirFormTemplateFields.url
                dvirPMTemplate.form_template_id = dvirFormTemplateFields.form_template_id
                dvirPMTemplate.form_template_name = dvirFormTemplateFields.form_template_name
                dvirPMTemplate.time_stamp_array = dvirFormTemplateFields.timeStampArray
                dvirPMTemplate.image_id_in_device = dvirFormTemplateFields.image_id_in_device

                dvirPMTemplateDao.updateDVIRTemplate(dvirPMTemplate)
            }
        }
    }

    /**
     * Removes every stored template in one DAO call and blocks until it is done, so a following
     * insert or fetch sees the cleared table.
     */
    fun deleteAllFormTemplates() {
        val dvirPMTemplateDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).dvirPMTemplateDao()
        runBlocking {
            launch(context = Dispatchers.IO) {
                dvirPMTemplateDao.deleteAllFormTemplates()
            }
        }
    }

    /**
     * Returns a new list on each call; it is empty when the DAO returns no rows.
     */
    fun fetchDVIRFormTemplates():ArrayList<DVIRFormTemplateFields>{
        val dvirPMTemplateDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).dvirPMTemplateDao()
        val arrayList = ArrayList<DVIRFormTemplateFields>()
        runBlocking {
            // This await must finish before mapping starts, since the loop below needs the DAO
            // result.
            val listOfDVIRPMTemplate = async(context = Dispatchers.IO) {
                dvirPMTemplateDao.fetchDVIRFormTemplates()
            }.await()

            // The mapping also runs on IO and is awaited, so arrayList is complete when
            // runBlocking ends; only this one coroutine adds to it.
            async(context = Dispatchers.IO) {
                for(dvirPMTemplate in listOfDVIRPMTemplate){
                    val dvirPMTemplateFields = DVIRFormTemplateFields()

                    // dvir_template_table_id keeps the entity id so the model can later go to
                    // updateDVIRTemplate; field_id goes back to id and seq to sequence, reversing
                    // the insert mapping.
                    dvirPMTemplateFields.dvir_template_table_id = dvirPMTemplate.id
                    dvirPMTemplateFields.id = dvirPMTemplate.field_id
                    dvirPMTemplateFields.defaultValue = dvirPMTemplate.default_value
                    dvirPMTemplateFields.field_name = dvirPMTemplate.field_name
                    dvirPMTemplateFields.field_type = dvirPMTemplate.field_type
                    dvirPMTemplateFields.list = dvirPMTemplate.list
                    dvirPMTemplateFields.required = dvirPMTemplate.required
                    dvirPMTemplateFields.sequence = dvirPMTemplate.seq
                    dvirPMTemplateFields.url = dvirPMTemplate.url
                    dvirPMTemplateFields.form_template_id = dvirPMTemplate.form_template_id
                    dvirPMTemplateFields.form_template_name = dvirPMTemplate.form_template_name
                    dvirPMTemplateFields.timeStampArray = dvirPMTemplate.time_stamp_array
                    dvirPMTemplateFields.image_id_in_device = dvirPMTemplate.image_id_in_device

                    arrayList.add(dvirPMTemplateFields)
                }
            }.await()
        }
        return arrayList
    }
}
