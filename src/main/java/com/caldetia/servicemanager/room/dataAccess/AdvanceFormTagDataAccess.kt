/*
 * Copies advance form tag records between the model layer and the Room table, and blocks the
 * calling thread until each database call finishes. Each method gets the DAO through the cached
 * application context. It then runs the DAO work on the IO dispatcher inside runBlocking, so
 * callers see it as a plain synchronous call.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.AdvanceFormTagModel
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.AdvanceFormTag
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object AdvanceFormTagDataAccess {

    fun insertData(advanceFormTagModel: AdvanceFormTagModel) {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).advanceFormTagDao()

        // runBlocking waits for its launched child, so the row has been inserted by the time
        // insertData returns.
        runBlocking {
            launch(Dispatchers.IO) {
                val newAdvanceFormTag = AdvanceFormTag().apply {
                    this.item_level_tag = advanceFormTagModel.itemLevelTag
                    this.order_level_tag = advanceFormTagModel.orderLevelTag
                    this.advanced_form_keys = advanceFormTagModel.advancedFormKeys
                    this.custom_field_keys = advanceFormTagModel.customFieldKeys
                    this.addition_field_keys = advanceFormTagModel.additionFieldKeys
                }
                dao.insertData(newAdvanceFormTag)
            }
        }
    }


    fun fetchAll(): ArrayList<AdvanceFormTagModel> {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).advanceFormTagDao()
        val formsList = arrayListOf<AdvanceFormTagModel>()

        runBlocking {
            // The read is awaited before mapping starts, so the mapping loop sees the full result
            // list.
            val advanceFormList = async(Dispatchers.IO) {
                dao.fetchAll()
            }.await()

            // Only this one coroutine adds to formsList, and it is awaited before return, so the
            // returned list is complete.
            async(Dispatchers.IO) {
                advanceFormList.forEach { advancedproductEntity ->
                    val advancedproductModel = AdvanceFormTagModel().apply {
                        // If a column is null, Kotlin's toString turns it into the text "null",
                        // not a null value.
                        this.orderLevelTag = advancedproductEntity.order_level_tag.toString()
                        this.itemLevelTag = advancedproductEntity.item_level_tag.toString()
                        this.advancedFormKeys = advancedproductEntity.advanced_form_keys.toString()
                        this.customFieldKeys = advancedproductEntity.custom_field_keys.toString()
                        this.additionFieldKeys = advancedproductEntity.addition_field_keys.toString()
                    }
                    formsList.add(advancedproductModel)
                }
            }.await()
        }
        return formsList
    }

    fun deleteAll() {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).advanceFormTagDao()

        // runBlocking waits for the launched delete, so the table is already emptied when
        // deleteAll returns.
        runBlocking {
            launch(Dispatchers.IO) {
                dao.deleteAll()
            }
        }
    }
}
