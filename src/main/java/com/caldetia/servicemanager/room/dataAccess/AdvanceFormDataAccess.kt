/*
 * Converts between AdvanceFormModel objects and AdvanceForm Room entities, using the DAO obtained
 * from the database built on the CacheData application context. Each method wraps its DAO work in
 * runBlocking with coroutines on Dispatchers.IO, so the caller's thread waits and every call
 * returns only after its database work has finished. Reads copy each entity field onto a new
 * model, and writes copy model fields onto a new entity.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.AdvanceForm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object AdvanceFormDataAccess {
    @Throws(InterruptedException::class)
    fun insertData(advanceFormModel: AdvanceFormModel) {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).advanceFormDao()

        runBlocking {
            launch(Dispatchers.IO) {
                val entity = AdvanceForm()
                entity.form_id = advanceFormModel.form_id
                entity.form_name = advanceFormModel.form_name
                entity.business_id = advanceFormModel.business_id
                entity.form_template_json = advanceFormModel.form_template_json
                entity.dispatch_account_id = advanceFormModel.dispatch_account_id
                entity.active = advanceFormModel.active
                entity.config_type = advanceFormModel.config_type
                // line_item_id is copied only when the model holds a non-null value; otherwise the
                // entity keeps whatever value AdvanceForm() gave it.
                advanceFormModel.line_item_id?.also { entity.line_item_id = it }
                dao.insertData(entity)
            }
        }
    }
    fun fetchAll() : ArrayList<AdvanceFormModel> {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).advanceFormDao()
        lateinit var list : List<AdvanceForm>
        val data = ArrayList<AdvanceFormModel>()
        runBlocking {
            val work = async(Dispatchers.IO) {
                dao.fetchAll()
            }
            list = work.await()
            // The mapping runs in a second IO coroutine, and awaiting it before runBlocking ends
            // means data holds every converted row by the time it is returned.
            val insertWork = async(Dispatchers.IO) {
                list.forEach {
                 val obj = AdvanceFormModel()
                 obj.id = it.id
                 obj.form_id = it.form_id
                 obj.form_name = it.form_name
                 obj.business_id = it.business_id
                 obj.form_template_json = it.form_template_json
                 obj.dispatch_account_id = it.dispatch_account_id
                 obj.active = it.active
                 obj.line_item_id = it.line_item_id
                 // A null config_type from the database becomes an empty string, matching the
                 // conversion in getByFormId.
                 obj.config_type = it.config_type ?: ""
                 data.add(obj)
                }
            }
            insertWork.await()
        }
        return data
    }

    fun getByFormId(form_id : String?) : AdvanceFormModel? {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).advanceFormDao()
        var data : AdvanceFormModel? = null
        var entry : AdvanceForm? = null
        // A null form_id skips the query entirely, so the method returns null, just as it does
        // when no row matches.
        form_id?.let {
            runBlocking {
                val work = async(Dispatchers.IO) {
                   dao.getByFormId(it)
                }
                entry = work.await()
                entry?.also {
                    val obj = AdvanceFormModel()
                    obj.id = it.id
                    obj.form_id = it.form_id
                    obj.form_name = it.form_name
                    obj.business_id = it.business_id
                    obj.form_template_json = it.form_template_json
                    obj.dispatch_account_id = it.dispatch_account_id
                    obj.active = it.active
                    obj.config_type = it.config_type ?: ""
                    obj.line_item_id = it.line_item_id
                    data = obj
                }
            }
        }
        return data
    }

    fun deleteAll() {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).advanceFormDao()
        runBlocking {
            // The method blocks until this delete completes.
            launch(Dispatchers.IO) {
                dao.deleteAll()
            }
        }
    }
}
