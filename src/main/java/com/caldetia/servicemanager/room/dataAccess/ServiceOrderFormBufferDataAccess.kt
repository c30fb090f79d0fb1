/*
 * Stores service order forms in a Room buffer table and reads them back for upload. Each method
 * gets the database through the application context held by CacheData. Each call blocks its caller
 * with runBlocking while the DAO work runs on Dispatchers.IO, so results and side effects are
 * complete when the method returns. Forms are inserted, fetched as pending and mapped into Forms
 * objects, counted, and deleted one by one by form id.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.Forms
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.ServiceOrderForm
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ServiceOrderFormBufferDataAccess {

    /**
     * runBlocking waits for the launched IO child, so the row is written before this method
     * returns.
     */
    fun insertFormBuffer(serviceOrderForm: ServiceOrderForm) {
        val mcontext = CacheData.instance.applicationContext
        val db = AppDatabase.getInstance(mcontext)
        val serviceOrderFormDao = db.serviceOrderFormBufferDao()
        runBlocking {
            launch(Dispatchers.IO) {
                serviceOrderFormDao.insertFormBuffer(serviceOrderForm)
            }
        }
    }

    /**
     * Builds one Forms per pending buffer row, in the order the DAO returns them; no pending rows
     * gives an empty list.
     */
    fun fetchPendingForms(): ArrayList<Forms> {
        val mcontext = CacheData.instance.applicationContext
        val db = AppDatabase.getInstance(mcontext)
        val serviceOrderFormDao = db.serviceOrderFormBufferDao()
        var uploadList_serviceorder_forms = ArrayList<Forms>()
        lateinit var serviceOrderFormsBufferList: List<ServiceOrderForm>
        runBlocking {
            // Awaiting here assigns the lateinit list before the mapping below reads it; reading
            // it earlier would throw.
            serviceOrderFormsBufferList = async(Dispatchers.IO) {
                serviceOrderFormDao.fetchPending()

            }.await()
            async(Dispatchers.IO) {
                for (orderFormBuffer in serviceOrderFormsBufferList) {
                    val forms = Forms()
                    forms.formId = orderFormBuffer.form_id
                    forms.formTemplateId = orderFormBuffer.form_template_id
                    forms.orderId = orderFormBuffer.order_id
                    forms.signaturepath = orderFormBuffer.image_path
                    // A null timestamp is not copied, so that Forms keeps its own default value.
                    if (orderFormBuffer.timestamp != null) {
                        forms.timestamp = orderFormBuffer.timestamp ?: 0L
                    }
                    forms.customFormTemplateId = orderFormBuffer.custom_form_template_id
                    forms.customFormToServer = orderFormBuffer.custom_form_values
                    forms.latestLat = orderFormBuffer.lat
                    forms.latestLong = orderFormBuffer.lng
                    uploadList_serviceorder_forms.add(forms)
                }
            }.await()
        }

        return uploadList_serviceorder_forms
    }


    /**
     * Blocks until the DAO count is returned on the IO dispatcher.
     */
    fun pendingCount(): Long {
        val mcontext = CacheData.instance.applicationContext
        val db = AppDatabase.getInstance(mcontext)
        val serviceOrderFormDao = db.serviceOrderFormBufferDao()
        var count = 0L
        runBlocking {
            count = async(Dispatchers.IO) {

                serviceOrderFormDao.fetchPendingCount()

            }.await()

        }
        return count
    }

    /**
     * Blocks until the buffered form with this form_id is deleted.
     */
    fun deleteServiceOrderForm(form_id: Int) {
        val mcontext = CacheData.instance.applicationContext
        val db = AppDatabase.getInstance(mcontext)
        val serviceOrderFormDao = db.serviceOrderFormBufferDao()

        runBlocking {
            launch(Dispatchers.IO) {
                serviceOrderFormDao.deleteServiceOrderFormBuffer(form_id)
            }
        }
    }

}
