/*
 * Wraps the velocity route table's Room DAO in blocking calls. Each method gets the database
 * through AppDatabase.getInstance with the application context held by CacheData, then runs one
 * DAO call on Dispatchers.IO inside runBlocking, so the calling thread waits until that call
 * finishes. Methods taking nullable keys skip the database when a key is null and return the
 * default result instead. No state is kept between calls.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.VelocityRouteTable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object VelocityRouteTableDataAccess {

    fun insertRoute(velocityRouteTable: VelocityRouteTable){
        val applicationContext = CacheData.instance.applicationContext
        val appDatabase = AppDatabase.getInstance(applicationContext)
        val velocityRouteTableDao = appDatabase.velocityRouteTableDao()
        // runBlocking returns only after its launched child completes, so the insert has finished,
        // or its exception has propagated, when this method returns; the IO dispatcher moves just
        // the DAO call, and the caller's thread still blocks.
        runBlocking {
            launch(Dispatchers.IO) {
                velocityRouteTableDao.insertRoute(velocityRouteTable)
            }
        }
    }

    fun fetchAll():List<VelocityRouteTable>{
        val applicationContext = CacheData.instance.applicationContext
        val appDatabase = AppDatabase.getInstance(applicationContext)
        val velocityRouteTableDao = appDatabase.velocityRouteTableDao()
        // This empty list is always replaced by the awaited query result before returning.
        var velocityRouteTableList: List<VelocityRouteTable> = ArrayList()
        runBlocking {
            // async plus await hands the DAO's list back across the dispatcher switch while
            // runBlocking holds the caller.
            velocityRouteTableList = async(Dispatchers.IO) {
                velocityRouteTableDao.fetchAll()
            }.await()
        }
        return velocityRouteTableList
    }

    fun deleteAll(){
        val applicationContext = CacheData.instance.applicationContext
        val appDatabase = AppDatabase.getInstance(applicationContext)
        val velocityRouteTableDao = appDatabase.velocityRouteTableDao()
        runBlocking {
            // Like insertRoute, this clears the table before returning, because runBlocking waits
            // for the launched child.
            launch(Dispatchers.IO) {
                velocityRouteTableDao.deleteAll()
            }
        }
    }

    fun deleteByRouteId(routeId: String?,businessHostURL: String?){
        val applicationContext = CacheData.instance.applicationContext
        val appDatabase = AppDatabase.getInstance(applicationContext)
        val velocityRouteTableDao = appDatabase.velocityRouteTableDao()
        // Both keys are required; if either is null the method returns without deleting anything.
        if (routeId!=null && businessHostURL!= null) {
            runBlocking {
                launch(Dispatchers.IO) {
                    velocityRouteTableDao.deleteByRouteId(routeId,businessHostURL)
                }
            }
        }
    }

    fun getByRouteId(routeId: String?): VelocityRouteTable?{
        val applicationContext = CacheData.instance.applicationContext
        val appDatabase = AppDatabase.getInstance(applicationContext)
        val velocityRouteTableDao = appDatabase.velocityRouteTableDao()
        var velocityRouteTable: VelocityRouteTable? = null
        // A null routeId returns null without any database access.
        if (routeId!=null) {
            runBlocking {
                velocityRouteTable =  async(Dispatchers.IO) {
                    velocityRouteTableDao.getByRouteId(routeId)
                }.await()
            }
        }
        return velocityRouteTable
    }

    fun getByPhone(phone: String?): List<VelocityRouteTable> {
        val applicationContext = CacheData.instance.applicationContext
        val appDatabase = AppDatabase.getInstance(applicationContext)
        val velocityRouteTableDao = appDatabase.velocityRouteTableDao()
        var velocityRouteTableList: List<VelocityRouteTable> = ArrayList()
        // With a null phone the empty default list is returned, which looks the same to callers as
        // a phone with no matching rows.
        if(phone!=null) {
            runBlocking {
                velocityRouteTableList = async(Dispatchers.IO) {
                    velocityRouteTableDao.getByPhone(phone)
                }.await()
            }
        }
        return velocityRouteTableList
    }
}
