/*
 * Saves, reads, counts and deletes buffered DVIR AM form entries in a Room table, giving blocking
 * callers a synchronous API over the DAO. Each method wraps its DAO call in runBlocking and runs
 * the database work on Dispatchers.IO, so the calling thread waits until the work finishes.
 * insertFormBuffer first looks up an existing row, then copies the incoming fields onto that row
 * or onto a new entity before updating or inserting it. fetchPending converts stored rows back
 * into DVIRBufferFields, and the delete overloads remove rows by form type, by form type with
 * route, or by template id.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.model.DVIRBufferFields
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.DVIRAMBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object DVIRAMBufferDataAccess {
    fun insertFormBuffer(dvirBufferField: DVIRBufferFields) {
        val form_type = dvirBufferField.form_type
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).dvirAMBufferDao()
        runBlocking {
            // With a null form_type nothing is looked up or written.
            form_type ?: return@runBlocking
            // Look up the existing row per route when driver login and multi-route are active
            val form = this.async(Dispatchers.IO) {
                // The lookup uses the route only when all four conditions hold. For example, with
                // driver login set to "TRUE" but no selected route, the lookup uses form_type
                // alone and ignores route_id.
                if (
                    dvirBufferField.route_id != null &&
                    CacheData.getInstance().enableDriverLogin.equals("true", ignoreCase = true) &&
                    Utils.isMultiRouteEnabled() && CacheData.getInstance().selectedRouteId != null
                ) {
                    dvirBufferField.route_id?.let {
                        dao.fetchDVIRAMForm(
                            form_type,
                            it
                        )
                    }
                } else {
                    dao.fetchDVIRAMForm(form_type)
                }
            }.await()
            // This is a child of runBlocking, so insertFormBuffer does not return until the write
            // has finished.
            launch(Dispatchers.IO) {
                (form ?: DVIRAMBuffer()).apply {
                    // A null timestamp is stored as null. A non-numeric string makes toLong throw.
                    timestamp = dvirBufferField.timestamp?.toLong()
                    buffer_type = dvirBufferField.bufferType
                    server_value = dvirBufferField.serverValue
                    form_name = dvirBufferField.formName
                    image_id_in_device = dvirBufferField.imageIdInDevice
                    location = dvirBufferField.location
                    // The this qualifier is needed here. Without it, form_type would resolve to
                    // the local val and the entity field would stay unchanged.
                    this.form_type = dvirBufferField.form_type
                    form_template_id = dvirBufferField.formTemplateId
                    route_id = dvirBufferField.route_id
                }.also {
                    // When no row was found, a new entity is inserted. Otherwise the fetched row
                    // is updated with the new values.
                    if (form == null)
                        dao.insertDVIRAMBuffer(it)
                    else
                        dao.updateDVIRAMBuffer(it)
                }
            }
        }
    }

    fun fetchPending(): java.util.ArrayList<DVIRBufferFields> {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).dvirAMBufferDao()
        val formsList = java.util.ArrayList<DVIRBufferFields>()
        runBlocking {
            val dvirAMBufferList = this.async(Dispatchers.IO) {
                dao.fetchPending()
            }.await()
            async(Dispatchers.IO) {
                for (buffer in dvirAMBufferList) {
                    DVIRBufferFields().apply {
                        bufferType = buffer.buffer_type
                        formName = buffer.form_name
                        formTemplateId = buffer.form_template_id
                        serverValue = buffer.server_value
                        // The stored timestamp may be null. In that case toString produces the
                        // text "null", not a null value.
                        timestamp = buffer.timestamp.toString()
                        imageIdInDevice = buffer.image_id_in_device
                        location = buffer.location
                        form_type = buffer.form_type
                        route_id = buffer.route_id
                    }.also { formsList.add(it) }
                }
            }.await()
        }
        // The list is filled only after both awaits complete. It is empty when there are no
        // pending rows.
        return formsList
    }

    /**
     * Blocks the caller and returns the count that the DAO's fetchPendingCount reports.
     */
    fun pendingCount(): Long {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).dvirAMBufferDao()
        return runBlocking {
            this.async(Dispatchers.IO) {
                dao.fetchPendingCount()
            }.await()
        }
    }

    fun deleteDVIRAMBuffer(form_type: String?) {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).dvirAMBufferDao()
        // A null form_type makes this call do nothing.
        form_type?.also {
            runBlocking {
                launch(Dispatchers.IO) {
                    dao.deleteDVIRAMBuffer(it)
                }
            }
        }
    }

    fun deleteDVIRAMBuffer(form_type: String?, route_id: String?) {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).dvirAMBufferDao()
        // Rows are deleted only when both form_type and route_id are non-null. If either is null,
        // nothing is deleted.
        form_type?.also { type ->
            route_id?.also {
                runBlocking {
                    launch(Dispatchers.IO) {
                        dao.deleteDVIRAMBuffer(type, it)
                    }
                }
            }
        }
    }

    fun deleteDVIRAMBufferByTemplateId(form_template_id: String?) {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).dvirAMBufferDao()
        // A null template id makes this call do nothing. Otherwise the caller blocks until the
        // delete completes.
        form_template_id?.also {
            runBlocking {
                launch(Dispatchers.IO) {
                    dao.deleteDVIRAMBufferByTemplateId(it)
                }
            }
        }
    }
}
