/*
 * Exposes the Room DAO for buffered service-order signatures as blocking calls: each function gets
 * the database through CacheData's application context, runs the DAO work on Dispatchers.IO inside
 * runBlocking, and returns only after that work ends, so callers' threads wait for the database.
 * Stored ServiceOrderSignature rows are copied field by field into ServiceOrder objects, with null
 * strings turned into empty strings and the stored timestamp read as epoch seconds. Rows can be
 * inserted, looked up by order number, listed or counted when pending, and deleted by buffer id
 * together with their image file. The object keeps no state between calls.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.ServiceOrderSignature
import java.io.File
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ServiceOrderSignatureBufferDataAccess {


    /**
     * runBlocking does not return until its launched child finishes, so the row has been written
     * when this function returns even though the Job is never used.
     */
    fun insertSignatureBuffer(serviceOrderSignature: ServiceOrderSignature) {
        val cacheData = CacheData.instance

        val db = AppDatabase.getInstance(cacheData.applicationContext)
        val serviceOrderSignatureDao = db.serviceOrderSignatureBufferDao()

        runBlocking {
            val insert = launch(Dispatchers.IO) {
                serviceOrderSignatureDao.insertSignatureImageBuffer(serviceOrderSignature)
            }
        }

    }

    /**
     * Returns null when the order number is null or the DAO finds no row; otherwise it returns a
     * new ServiceOrder filled from that row.
     */
    fun  fetchServiceOrderSignatureBufferByOrderNumber(service_order_number: String?): ServiceOrder? {

        val ca = CacheData.instance
        val db = AppDatabase.getInstance(ca.applicationContext)
        val serviceOrderSignatureDao = db.serviceOrderSignatureBufferDao()
        var serviceOrder: ServiceOrder? = null
        var serviceSignature : ServiceOrderSignature? = null

        if(service_order_number != null) {
            runBlocking {
                serviceSignature = async(Dispatchers.IO) {
                    serviceOrderSignatureDao.fetchServiceOrderSignatureBufferByOrderNumber(service_order_number)
                }.await()
            }

            // The lambda parameter shadows the outer nullable variable, giving a non-null value
            // for the mapping below, which matches the mapping in fetchPending.
            serviceSignature?.let { serviceSignature ->
                runBlocking{

                    async(Dispatchers.IO){
                        serviceOrder = ServiceOrder()
                        serviceOrder?.buffer_id = serviceSignature.buffer_id
                        serviceOrder?.id = serviceSignature.service_order_id ?: ""
                        serviceOrder?.number = serviceSignature.service_order_number ?: ""
                        serviceOrder?.signatureUrl = serviceSignature.path
                        serviceOrder?.lat = serviceSignature.lat
                        serviceOrder?.lon = serviceSignature.lon
                        // The stored timestamp counts seconds, while Calendar takes milliseconds:
                        // 90 becomes 90000 ms. A null timestamp becomes 0, which sets the Calendar
                        // to the Unix epoch rather than leaving it unset.
                        val longEpoch = serviceSignature.timestamp ?:  0L
                        val calendar = Calendar.getInstance()
                        calendar.timeInMillis = longEpoch * 1000
                        serviceOrder?.timestamp = calendar
                        serviceOrder?.signatureImageIdInDevice = serviceSignature.imageIdInDevice
                        serviceOrder?.signedCustomerName = serviceSignature.signed_customer_name
                        serviceOrder?.email = serviceSignature.email ?: ""
                        serviceOrder?.sendreceiptflag = serviceSignature.sendreceipt ?: ""
                        serviceOrder?.load_table_id = serviceSignature.load_table_id ?: ""
                        serviceOrder?.dtdl_order_id = serviceSignature.dtdl_order_id ?: ""
                        serviceOrder?.code = serviceSignature.code ?: ""
                        serviceOrder?.host_url = serviceSignature.host_url ?: ""
                    }.await()
                }
            }
        }
        return serviceOrder
    }

    /**
     * Runs the same DAO lookup as fetchServiceOrderSignatureBufferByOrderNumber but keeps only the
     * path, so the result is null when the number is null, no row matches, or the row's path is
     * null.
     */
    fun fetchServiceOrderSignaturePathByOrderNumber(service_order_number: String?):String?{
        val ca = CacheData.instance
        val db = AppDatabase.getInstance(ca.applicationContext)
        val serviceOrderSignatureDao = db.serviceOrderSignatureBufferDao()
        var serviceSignature : ServiceOrderSignature? = null
        var path: String? = null

        if(service_order_number != null) {
            runBlocking {
                serviceSignature = async(Dispatchers.IO) {
                    serviceOrderSignatureDao.fetchServiceOrderSignatureBufferByOrderNumber(service_order_number)
                }.await()
            }

            if(serviceSignature != null){
                path = serviceSignature?.path
            }
        }
        return path
    }

    /**
     * Returns an empty list when nothing is pending, never null; the orders keep the sequence in
     * which the DAO returned the rows.
     */
    fun fetchPending():ArrayList<ServiceOrder>{
        val db = AppDatabase.getInstance(CacheData.instance.applicationContext)
        val serviceOrderSignatureDao = db.serviceOrderSignatureBufferDao()
        val serviceOrderList: ArrayList<ServiceOrder> = arrayListOf()

        runBlocking{
            // The first await must finish before the mapping starts, because the loop below
            // iterates over its result.
            val serviceOrderSignatureList = async(Dispatchers.IO){
                serviceOrderSignatureDao.fetchPending()
            }.await()

            val serviceOrder = async(Dispatchers.IO){
                for (serviceSignature in serviceOrderSignatureList){

                    val serviceOrder = ServiceOrder()
                    serviceOrder.buffer_id = serviceSignature.buffer_id
                    serviceOrder.id = serviceSignature.service_order_id ?: ""
                    serviceOrder.number = serviceSignature.service_order_number ?: ""
                    serviceOrder.signatureUrl = serviceSignature.path
                    serviceOrder.lat = serviceSignature.lat
                    serviceOrder.lon = serviceSignature.lon
                    // Same seconds-to-milliseconds conversion as in the single lookup, with null
                    // giving the epoch.
                    val longEpoch = serviceSignature.timestamp ?:  0L
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = longEpoch * 1000
                    serviceOrder.timestamp = calendar
                    serviceOrder.signatureImageIdInDevice = serviceSignature.imageIdInDevice
                    serviceOrder.signedCustomerName = serviceSignature.signed_customer_name
                    serviceOrder.email = serviceSignature.email ?: ""
                    serviceOrder.sendreceiptflag = serviceSignature.sendreceipt ?: ""
                    serviceOrder.load_table_id = serviceSignature.load_table_id ?: ""
                    serviceOrder.dtdl_order_id = serviceSignature.dtdl_order_id ?: ""
                    serviceOrder.code = serviceSignature.code ?: ""
                    serviceOrder.host_url = serviceSignature.host_url ?: ""
                    // The list is filled from the IO coroutine but read only after await, so the
                    // caller sees it complete.
                    serviceOrderList.add(serviceOrder)
                }
            }.await()
        }

        return serviceOrderList
    }

    /**
     * Blocks until the DAO's pending count is available and returns it as is.
     */
    fun pendingCount() : Long{
        val db = AppDatabase.getInstance(CacheData.instance.applicationContext)
        val serviceOrderSignatureDao = db.serviceOrderSignatureBufferDao()
        val count= runBlocking{
            async(Dispatchers.IO){
                serviceOrderSignatureDao.fetchPendingCount()
            }.await()
        }
        return count
    }

    /**
     * The buffer row is deleted first, then the image file; a null path or a missing file leaves
     * only the row deletion. The result of File.delete is not checked, so a file that cannot be
     * removed goes unreported.
     */
    fun deleteServiceOrderImage(buffer_id: Int, signatureUrl: String?){
        val db = AppDatabase.getInstance(CacheData.instance.applicationContext)
        val serviceOrderSignatureDao = db.serviceOrderSignatureBufferDao()

        runBlocking{
            val deletedBuffer = launch(Dispatchers.IO){

                serviceOrderSignatureDao.deleteServiceOrderSignatureBuffer(buffer_id)
                if(signatureUrl != null){
                    val file = File(signatureUrl)
                    if(file.exists()){
                        file.delete()
                    }
                }
            }
        }
    }
}
