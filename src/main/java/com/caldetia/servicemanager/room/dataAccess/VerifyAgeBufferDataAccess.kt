package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.VerifyAgeBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

/**
 * Every method here gets the DAO from AppDatabase.getInstance with the application context held by
 * CacheData, runs the DAO call on Dispatchers.IO, and blocks the calling thread in runBlocking
 * until it finishes, so callers get finished results synchronously.
 */
object VerifyAgeBufferDataAccess {

    // call this method to insert the data into your Room database
     fun insertData(verifyAgeBuffer:VerifyAgeBuffer){
        val verifyAgeBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).verifyAgeBufferDao()
        // runBlocking returns only after the launched child completes, so the row is written when
        // insertData returns, and an exception from the DAO is rethrown to the caller.
        runBlocking {
            launch(Dispatchers.IO) {

                verifyAgeBufferDao.insertData(verifyAgeBuffer)
            }
        }
    }

    // call this method to fetch all the data from your Room database
    @Throws(InterruptedException::class)
    fun fetchAll(): List<VerifyAgeBuffer>{

        val verifyAgeBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).verifyAgeBufferDao()
        return runBlocking {
            // Awaiting right after async adds no concurrency; it only moves the query onto an IO
            // thread while the caller waits for the list.
            val result = async (Dispatchers.IO){
                verifyAgeBufferDao.fetchAll()
            }.await()

            return@runBlocking result
        }

    }
    @Throws(InterruptedException::class)
    fun deleteAll(){
        val verifyAgeBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).verifyAgeBufferDao()
        // As in insertData, the rows are gone by the time deleteAll returns.
        runBlocking {
            launch(Dispatchers.IO) {
                verifyAgeBufferDao.deleteAll()
            }
        }
    }
    fun deleteById(id: Int){
        val verifyAgeBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).verifyAgeBufferDao()
        // Blocks until the DAO delete for this id has completed.
        runBlocking {
            launch(Dispatchers.IO) {
                verifyAgeBufferDao.deleteById(id)
            }
        }
    }
    @Throws(InterruptedException::class)
    fun getByOrderId(orderId: String?): List<VerifyAgeBuffer>{
        val verifyAgeBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).verifyAgeBufferDao()

        // A null orderId skips the database and yields a new empty list, so callers never receive
        // null.
        return if(orderId != null){
            runBlocking {
                val result = async (Dispatchers.IO){
                    verifyAgeBufferDao.getByOrderId(orderId)
                }.await()

                return@runBlocking result
            }
        }else{
            ArrayList<VerifyAgeBuffer>()
        }
    }

    // blocking count of the rows the dao reports as pending
    fun pendingCount(): Long {
        val verifyAgeBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).verifyAgeBufferDao()
        return runBlocking {
            // Same blocking pattern as fetchAll, returning the DAO's count directly.
            async(Dispatchers.IO) { verifyAgeBufferDao.pendingCount() }.await()
        }
    }
}
