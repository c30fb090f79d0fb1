/*
 * Moves advance form records between the AdvanceFormModel that callers use and the
 * AdvanceFormBuffer Room entity, then stores, lists, updates, deletes and counts them through
 * AdvanceFormBufferDao. Each function gets the DAO from the application context held by CacheData.
 * It then runs the DAO work on Dispatchers.IO inside runBlocking, so the calling thread waits
 * until that work finishes and gets results as plain return values. The read functions copy each
 * entity's id into the model, and updateData and deleteById use that id as their key. The object
 * keeps no state of its own between calls.
 */
package com.caldetia.servicemanager.room.dataAccess

import android.content.Context
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.dao.AdvanceFormBufferDao
import com.caldetia.servicemanager.room.entity.AdvanceFormBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object AdvanceFormBufferDataAccess {
    fun insertData(advanceFormModel: AdvanceFormModel) {
        val context: Context = CacheData.getInstance().applicationContext
        val advanceFormBufferDao = AppDatabase.getInstance(context).advanceFormBufferDao()
        // runBlocking does not return until the launched child finishes, so the row is stored when
        // insertData returns. An exception from the DAO is rethrown here to the caller.
        runBlocking {
            launch(Dispatchers.IO) {
                // id is not copied from the model, so the new entity keeps whatever id
                // AdvanceFormBuffer() starts with.
                val advanceFormBuffer = AdvanceFormBuffer()
                advanceFormBuffer.form_id = advanceFormModel.form_id
                advanceFormBuffer.form_name = advanceFormModel.form_name
                advanceFormBuffer.business_id = advanceFormModel.business_id
                advanceFormBuffer.form_template_json = advanceFormModel.form_template_json
                advanceFormBuffer.data = advanceFormModel.data
                advanceFormBuffer.dispatch_account_id = advanceFormModel.dispatch_account_id
                advanceFormBuffer.active = advanceFormModel.active
                advanceFormBuffer.lat = advanceFormModel.lat
                advanceFormBuffer.lon = advanceFormModel.lon
                advanceFormBuffer.order_id = advanceFormModel.order_id
                advanceFormBuffer.timestamp = advanceFormModel.timestamp
                advanceFormBuffer.base64_s3 = advanceFormModel.base64_s3

                // A null line_item_id on the model leaves the entity's default value in place
                // instead of writing null over it.
                if (advanceFormModel.line_item_id!=null){
                    advanceFormBuffer.line_item_id = advanceFormModel.line_item_id
                }
                advanceFormBufferDao.insertData(advanceFormBuffer)

            }
        }
    }



    fun updateData(advanceFormModel: AdvanceFormModel) {
        val context: Context = CacheData.getInstance().applicationContext
        val advanceFormBufferDao = AppDatabase.getInstance(context).advanceFormBufferDao()
        runBlocking {
            launch(Dispatchers.IO) {
                // Only base64_s3 is changed, on the row whose id matches the model's id. The model
                // therefore has to carry a stored id, such as one returned by fetchAll or
                // getByOrderId.
                advanceFormBufferDao.updateData(
                        advanceFormModel.base64_s3, advanceFormModel.id
                )

            }
        }
    }


    fun fetchAll(): ArrayList<AdvanceFormModel> {
        val context: Context = CacheData.getInstance().applicationContext
        val advanceFormBufferDao = AppDatabase.getInstance(context).advanceFormBufferDao()
        // The list is assigned inside runBlocking before it is read, so lateinit never fails here.
        lateinit var advanceFormBufferList: List<AdvanceFormBuffer>
        var formsList: ArrayList<AdvanceFormModel> = ArrayList()
        runBlocking {
            val defered = async(Dispatchers.IO) {
                advanceFormBufferDao.fetchAll()
            }
            advanceFormBufferList = defered.await()
            // The mapping runs in its own IO coroutine and is awaited. This makes formsList
            // complete before the function returns, and only this one coroutine adds to the
            // ArrayList.
            async(Dispatchers.IO) {
                advanceFormBufferList.forEach{
                    // A fresh model is built for each row. With three stored rows, the result
                    // holds three separate models in the order the DAO returned them.
                    val advanceFormModel = AdvanceFormModel()
                    advanceFormModel.id = it.id
                    advanceFormModel.form_id = it.form_id
                    advanceFormModel.form_name = it.form_name
                    advanceFormModel.business_id = it.business_id
                    advanceFormModel.form_template_json = it.form_template_json
                    advanceFormModel.data = it.data
                    advanceFormModel.dispatch_account_id = it.dispatch_account_id
                    advanceFormModel.active = it.active
                    advanceFormModel.lat = it.lat
                    advanceFormModel.lon = it.lon
                    advanceFormModel.order_id = it.order_id
                    advanceFormModel.timestamp = it.timestamp
                    advanceFormModel.line_item_id = it.line_item_id
                    advanceFormModel.base64_s3 = it.base64_s3
                    formsList.add(advanceFormModel)
                }
            }.await()
        }
        return formsList
    }

    fun getByOrderId(order_id: String?): ArrayList<AdvanceFormModel> {
        val context: Context = CacheData.getInstance().applicationContext
        val advanceFormBufferDao = AppDatabase.getInstance(context).advanceFormBufferDao()
        lateinit var advanceFormBufferList: List<AdvanceFormBuffer>
        var formsList: ArrayList<AdvanceFormModel> = ArrayList()

        // A null order_id returns an empty list without querying the database.
        if (order_id != null) {
            runBlocking {
                val defered = async(Dispatchers.IO) {
                    advanceFormBufferDao.getByOrderId(order_id)
                }
                advanceFormBufferList = defered.await()
                async(Dispatchers.IO) {
                    advanceFormBufferList.forEach {
                        val advanceFormModel = AdvanceFormModel()
                        advanceFormModel.id = it.id
                        advanceFormModel.form_id = it.form_id
                        advanceFormModel.form_name = it.form_name
                        advanceFormModel.business_id = it.business_id
                        advanceFormModel.form_template_json = it.form_template_json
                        advanceFormModel.data = it.data
                        advanceFormModel.dispatch_account_id = it.dispatch_account_id
                        advanceFormModel.active = it.active
                        advanceFormModel.lat = it.lat
                        advanceFormModel.lon = it.lon
                        advanceFormModel.order_id = it.order_id
                        advanceFormModel.timestamp = it.timestamp
                        advanceFormModel.line_item_id = it.line_item_id
                        advanceFormModel.base64_s3 = it.base64_s3
                        formsList.add(advanceFormModel)
                    }
                }.await()
            }
        }
        return formsList
    }

    fun deleteById(id: String?){
        val context: Context = CacheData.getInstance().applicationContext
        val advanceFormBufferDao = AppDatabase.getInstance(context).advanceFormBufferDao()
        // A null id does nothing. Otherwise toInt() turns "12" into row 12 for deletion. A
        // non-numeric id such as "abc" throws NumberFormatException before any IO work starts.
        if (id!=null){
            runBlocking {
                launch(Dispatchers.IO) {
                    advanceFormBufferDao.deleteById(id.toInt())
                }
            }
        }
    }

    fun pendingCount(): Long{
        val context: Context = CacheData.getInstance().applicationContext
        val advanceFormBufferDao = AppDatabase.getInstance(context).advanceFormBufferDao()
        // The starting 0 is always replaced by the awaited DAO result. An exception from the DAO
        // leaves the function instead of returning 0.
        var count: Long = 0
        runBlocking {
            val defered = async(Dispatchers.IO) {
                advanceFormBufferDao.pendingCount()
            }
             count = defered.await()
        }
        return count
    }
}
