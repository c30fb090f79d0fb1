/*
 * Stores buffered DVIR/PM form entries in a local Room table and converts between DVIRBufferFields
 * and DVIRPMBuffer rows. Each function gets the DAO from the AppDatabase singleton using the
 * cached application context. It then blocks the caller with runBlocking while the DAO work runs
 * on Dispatchers.IO, so results and writes are complete when the function returns.
 * insertFormBuffer updates the matching row or inserts a new one, fetchPending and pendingCount
 * read queued entries, and the delete overloads remove rows by form type, by form type plus route,
 * or by template id.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.model.DVIRBufferFields
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.DVIRPMBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object DVIRPMBufferDataAccess {

    fun insertFormBuffer(dvirBufferField: DVIRBufferFields) {

        val formType = dvirBufferField.form_type

        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val dvirPMBufferDao = db.dvirPMBufferDao()

        runBlocking {
            // Returning here leaves only the runBlocking block, so a null form_type writes
            // nothing.
            if (formType == null) return@runBlocking

            // The lookup is awaited at once, so the existing row, or null, is known before the
            // write is launched.
            val formData = async(Dispatchers.IO) {
                // The form is looked up per route only when driver login and multi-route are active
                if (dvirBufferField.route_id == null || !CacheData.getInstance().enableDriverLogin.equals("true", true) ||
                    !Utils.isMultiRouteEnabled() || CacheData.getInstance().selectedRouteId == null
                ) {
                    // For example, with enableDriverLogin set to "false", or with no selected
                    // route, the row is matched by form type alone, even when route_id is set.
                    dvirPMBufferDao.fetchDVIRPMForm(formType)
                } else {

                    val routeId = dvirBufferField.route_id ?: return@async null

                    dvirPMBufferDao.fetchDVIRPMForm(formType, routeId)
                }
            }.await()


            launch(Dispatchers.IO) {
                // Reusing the fetched row keeps its primary key, so the update below targets that
                // row; every copied field, route_id included, overwrites the stored value.
                val dvirPMBuffer = formData ?: DVIRPMBuffer()
                // A null timestamp stays null, but a non-numeric string makes toLong throw
                // NumberFormatException.
                dvirPMBuffer.timestamp = dvirBufferField.timestamp?.toLong()
                dvirPMBuffer.buffer_type = dvirBufferField.bufferType
                dvirPMBuffer.server_value = dvirBufferField.serverValue
                dvirPMBuffer.form_name = dvirBufferField.formName
                dvirPMBuffer.image_id_in_device = dvirBufferField.imageIdInDevice
                dvirPMBuffer.location = dvirBufferField.location
                dvirPMBuffer.form_type = dvirBufferField.form_type
                dvirPMBuffer.form_template_id = dvirBufferField.formTemplateId
                dvirPMBuffer.route_id = dvirBufferField.route_id

                // A matched row is updated under its own id; otherwise a new row is inserted.
                when (formData) {
                    null -> {
                        dvirPMBufferDao.insertDVIRPMBuffer(dvirPMBuffer)
                    }
                    else -> {
                        dvirPMBufferDao.updateDVIRPMBuffer(dvirPMBuffer)
                    }
                }
            }
        }
    }

    /**
     * Which rows count as pending is decided by the DAO query; this function only copies each row
     * into a new DVIRBufferFields.
     */
    fun fetchPending(): ArrayList<DVIRBufferFields> {

        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val dvirPMBufferDao = db.dvirPMBufferDao()

        return runBlocking {

            val dvirPMBufferList = async(Dispatchers.IO) {
                dvirPMBufferDao.fetchPending()
            }.await()

            val formsList = ArrayList<DVIRBufferFields>()

            // The list is filled inside an awaited block, so it is complete before it is returned.
            async(Dispatchers.IO) {

                dvirPMBufferList.forEach { form ->

                    val dvirFormModel = DVIRBufferFields()

                    dvirFormModel.bufferType = form.buffer_type
                    dvirFormModel.formName = form.form_name
                    dvirFormModel.formTemplateId = form.form_template_id
                    dvirFormModel.serverValue = form.server_value
                    // A null stored timestamp becomes the text "null" here, because toString on a
                    // nullable value yields that string.
                    dvirFormModel.timestamp = form.timestamp.toString()
                    dvirFormModel.imageIdInDevice = form.image_id_in_device
                    dvirFormModel.location = form.location
                    dvirFormModel.form_type = form.form_type
                    dvirFormModel.route_id = form.route_id

                    formsList.add(dvirFormModel)
                }
            }.await()

            return@runBlocking formsList
        }
    }

    /**
     * The count comes straight from the DAO query, and the caller's thread waits for it.
     */
    fun pendingCount(): Long {

        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val dvirPMBufferDao = db.dvirPMBufferDao()

        return runBlocking {

            val pendingCount = async(Dispatchers.IO) {
                dvirPMBufferDao.fetchPendingCount()
            }.await()

            return@runBlocking pendingCount
        }
    }

    fun deleteDVIRPMBuffer(form_type: String?) {

        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val vehicleDAO = db.dvirPMBufferDao()

        // A null form_type skips the delete. runBlocking waits for the launched job, so the delete
        // has finished when this returns.
        form_type?.let {
            runBlocking {
                launch(Dispatchers.IO) {
                    vehicleDAO.deleteDVIRPMBuffer(it)
                }
            }
        }
    }

    /**
     * This overload removes only rows that match both form type and route, and it does nothing if
     * either is null.
     */
    fun deleteDVIRPMBuffer(form_type: String? , route_id: String?) {

        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val vehicleDAO = db.dvirPMBufferDao()

        if( form_type != null && route_id != null){
            runBlocking {
                launch(Dispatchers.IO) {
                    vehicleDAO.deleteDVIRPMBuffer(form_type , route_id)
                }
            }
        }
    }

    fun deleteDVIRPMBufferByTemplateId(form_template_id: String?) {
        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val vehicleDAO = db.dvirPMBufferDao()

        // As with the other deletes, a null template id does nothing, and the caller waits until
        // the rows are removed.
        form_template_id?.let {
            runBlocking {
                launch(Dispatchers.IO) {
                    vehicleDAO.deleteDVIRPMBufferByTemplateId(it)
                }
            }
        }
    }
}
