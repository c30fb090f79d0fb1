/*
 * Blocking wrappers around the Room DAO for VelocityLoadTable rows: insert, update, lookups and
 * deletes by route id plus business URL, by phone or by table id. Each call gets the database
 * singleton from the application context held by CacheData, runs the DAO method on Dispatchers.IO
 * and blocks the calling thread in runBlocking until that work finishes. Writes use launch and
 * reads use async with await, and in both cases the change or result is complete before the method
 * returns. No state is kept between calls, so callers need no set order.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.VelocityLoadTable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object VelocityLoadTableDataAccess {
    fun insertRoute(velocityLoadTable: VelocityLoadTable) {
        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val velocityLoadTableDao = db.velocityLoadTableDao()
        // launch returns at once, but runBlocking waits for its child coroutine, so the row is
        // written before insertRoute returns.
        runBlocking {
            launch(Dispatchers.IO) {
                velocityLoadTableDao.insertRoute(velocityLoadTable)
            }
        }
    }

    fun fetchAll(): List<VelocityLoadTable> {

        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val velocityLoadTableDao = db.velocityLoadTableDao()
           // The awaited DAO list becomes the value of runBlocking, which is what fetchAll
           // returns.
           return runBlocking {
           async(Dispatchers.IO) {
               return@async velocityLoadTableDao.fetchAll()
           }.await()
       }
    }

    @Throws(InterruptedException::class)
    fun deleteAll() {
        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val velocityLoadTableDao = db.velocityLoadTableDao()
        runBlocking {
            launch(Dispatchers.IO) {
                return@launch velocityLoadTableDao.deleteAll()
            }
        }
    }

    fun deleteByRouteId(routeId: String?,businessHostURL:String?) {
        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val velocityLoadTableDao = db.velocityLoadTableDao()
        // Rows are matched on route id and business URL together, so both must be present; if
        // either is null nothing is deleted and no coroutine starts.
        if(routeId != null && businessHostURL != null) {
            runBlocking {
                launch(Dispatchers.IO) {
                    return@launch velocityLoadTableDao.deleteByRouteId(routeId,businessHostURL)

                }
            }

        } else {
            return
        }

    }

    fun deleteByPhone(phone: String?) {
        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val velocityLoadTableDao = db.velocityLoadTableDao()
        // A null phone returns without touching the database.
        if(phone != null) {
            runBlocking {
                launch(Dispatchers.IO) {
                    return@launch velocityLoadTableDao.deleteByPhone(phone)
                }
            }

        } else {
            return
        }

    }

    fun getByRouteId(routeId: String?,business_url: String?):VelocityLoadTable?{
        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val velocityLoadTableDao = db.velocityLoadTableDao()
        // This stays null when either key is null, so a null result can come from a missing
        // argument as well as from the DAO.
        var velocity: VelocityLoadTable? = null
        return if(routeId != null && business_url != null){
            runBlocking {
                val v = async(Dispatchers.IO) {
                    return@async velocityLoadTableDao.getByRouteId(routeId,business_url)
                }

                // The assignment happens inside the coroutine, and runBlocking does not return
                // until it has run, so the read after the block sees the fetched row.
                velocity = v.await()
                return@runBlocking
            }
            velocity
        } else {
            velocity
        }
    }

    fun getRouteByTableId(tableId:Int?): VelocityLoadTable? {
        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val velocityLoadTableDao =  db.velocityLoadTableDao()
        return runBlocking {
            return@runBlocking async(Dispatchers.IO) {
                // Unlike the other lookups, a null tableId is handed to the DAO unchecked.
                return@async velocityLoadTableDao.getRouteByTableId(tableId)
            }.await()
        }
    }

    @Throws(InterruptedException::class)
    fun getByPhone(phone: String?):List<VelocityLoadTable>{
        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val velocityLoadTableDao = db.velocityLoadTableDao()
        // A null phone gives this empty list rather than null.
        var velocityList: List<VelocityLoadTable> = arrayListOf()
        return if(phone != null){
            runBlocking {
                val v = async(Dispatchers.IO) {
                    return@async velocityLoadTableDao.getByPhone(phone)
                }

                velocityList = v.await()
                return@runBlocking

            }
            velocityList
        } else {
            velocityList
        }
    }

    fun updateRoute(velocityLoadTable: VelocityLoadTable){
        val db = AppDatabase.getInstance(CacheData.getInstance().applicationContext)
        val velocityLoadTableDao = db.velocityLoadTableDao()
        // As with insertRoute, runBlocking waits for the launched update to finish.
        runBlocking {
            launch(Dispatchers.IO) {
                velocityLoadTableDao.updateRoute(velocityLoadTable)
            }
        }
    }
}
