/*
 * Buffers GPS arrive/depart records in a Room table and reads them back. It converts between the
 * string-valued GpsArriveDepartModel and the numeric GpsArriveDepartBuffer entity. Each method
 * gets the DAO from the AppDatabase instance built on the cached application context. It then
 * blocks its caller with runBlocking while the DAO work runs on Dispatchers.IO. Rows returned by
 * fetchAll carry their id, which deleteGpsStatusBuffer uses to remove that row.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.GpsArriveDepartModel
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.GpsArriveDepartBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object GpsArriveDepartBufferDataAccess {
    fun insertGpsArriveDepart(gpsArriveDepartModel: GpsArriveDepartModel) {
        val gpsArriveDepartBufferDao =
            AppDatabase.getInstance(
                CacheData.getInstance().applicationContext
            ).gpsArriveDepartBufferDao()

        // runBlocking waits for its launched child, so the row is written before this method
        // returns.
        runBlocking {
            launch(Dispatchers.IO) {
                val gpsArriveDepartBuffer =
                    GpsArriveDepartBuffer()

                gpsArriveDepartBuffer.service_order_id = gpsArriveDepartModel.service_order_id?.toInt() ?: 0
                gpsArriveDepartBuffer.lat = gpsArriveDepartModel.lat?.toDouble() ?: 0.0
                // The model's lon value is stored in the entity's lng column.
                gpsArriveDepartBuffer.lng = gpsArriveDepartModel.lon?.toDouble() ?: 0.0
                gpsArriveDepartBuffer.gps_status = gpsArriveDepartModel.gps_status
                gpsArriveDepartBuffer.timestamp = gpsArriveDepartModel.timestamp?.toLong() ?: 0

                gpsArriveDepartBufferDao.insertGpsArriveDepart(gpsArriveDepartBuffer)

            }
        }

    }

    fun fetchAll(): ArrayList<GpsArriveDepartModel> {
        val gpsArriveDepartBufferDao =
            AppDatabase.getInstance(
                CacheData.getInstance().applicationContext
            ).gpsArriveDepartBufferDao()

        val gpsArriveDepartModelList = ArrayList<GpsArriveDepartModel>()

        runBlocking {
            val gpsArriveDepartBufferList: List<GpsArriveDepartBuffer> = async(Dispatchers.IO) {
                gpsArriveDepartBufferDao.fetchAll()
            }.await()

            // Numbers are turned back into strings, so lat 12.5 becomes "12.5". Awaiting this step
            // means the list is completely filled before it is returned.
            async(Dispatchers.IO) {
                gpsArriveDepartBufferList.forEach {
                    val gpsArriveDepartModel = GpsArriveDepartModel()

                    // The row id is copied so that a later deleteGpsStatusBuffer call can target
                    // this row.
                    gpsArriveDepartModel.id = it.id
                    gpsArriveDepartModel.lat = it.lat.toString()
                    gpsArriveDepartModel.lon = it.lng.toString()
                    gpsArriveDepartModel.timestamp = it.timestamp.toString()
                    gpsArriveDepartModel.service_order_id = it.service_order_id.toString()
                    gpsArriveDepartModel.gps_status = it.gps_status

                    gpsArriveDepartModelList.add(gpsArriveDepartModel)

                }
            }.await()
        }

        return gpsArriveDepartModelList
    }

    fun pendingCount(): Long {
        val gpsArriveDepartBufferDao =
            AppDatabase.getInstance(
                CacheData.getInstance().applicationContext
            ).gpsArriveDepartBufferDao()

        // The awaited DAO count overwrites this zero before the method returns.
        var pendingGpsArriveDepartCount: Long = 0

        runBlocking {
            pendingGpsArriveDepartCount = async(Dispatchers.IO) {
                gpsArriveDepartBufferDao.pendingCount()
            }.await()
        }

        return pendingGpsArriveDepartCount
    }

    fun deleteGpsStatusBuffer(gpsArriveDepartModel: GpsArriveDepartModel) {
        val gpsArriveDepartBufferDao =
            AppDatabase.getInstance(
                CacheData.getInstance().applicationContext
            ).gpsArriveDepartBufferDao()

        runBlocking {
            launch(Dispatchers.IO) {
                // Deletes by the model's id, which fetchAll fills from the stored row; runBlocking
                // waits for the deletion to finish.
                gpsArriveDepartBufferDao.deleteGpsStatusBuffer(gpsArriveDepartModel.id)
            }
        }
    }


}
