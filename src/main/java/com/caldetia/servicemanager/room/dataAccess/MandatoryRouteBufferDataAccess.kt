/*
 * Converts between MandatoryRouteModel and the MandatoryRouteBuffer Room entity, running each
 * buffer DAO call on the IO dispatcher inside runBlocking so the calling thread waits for the
 * result. Every method looks up the database through AppDatabase.getInstance with the application
 * context held by CacheData, so that context must be set before any call. insertRoute and
 * deleteByRouteId write rows; the fetch methods map rows back into models, turning stored Double
 * coordinates into strings and copying route_date into the model's date. The object keeps no state
 * of its own between calls.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.MandatoryRouteModel
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.MandatoryRouteBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object MandatoryRouteBufferDataAccess {

    /**
     * Returns only after the insert completes, because runBlocking waits for its launched child
     * job. The model carries coordinates as strings, while the entity stores them as doubles.
     */
    fun insertRoute(mandatoryRouteModel: MandatoryRouteModel) {
        val mandatoryRouteBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).mandatoryRouteBufferDao()
        runBlocking {
            launch(Dispatchers.IO) {
                val mandatoryRouteBuffer = MandatoryRouteBuffer()
                mandatoryRouteBuffer.route_type = mandatoryRouteModel.route_type
                mandatoryRouteBuffer.service_route_id = mandatoryRouteModel.service_route_id
                mandatoryRouteBuffer.lat = mandatoryRouteModel.lat?.let{
                    if(it.isNotEmpty()) it.toDouble() else 0.0
                }?: 0.0
                mandatoryRouteBuffer.lon = mandatoryRouteModel.lon?.let{
                    if(it.isNotEmpty()) it.toDouble() else 0.0
                }?: 0.0
                // The entity's id and route_date are not set from the model, so they keep the
                // entity's own values.
                mandatoryRouteBuffer.timestamp = mandatoryRouteModel.timestamp
                mandatoryRouteBuffer.route_started = mandatoryRouteModel.route_started
                mandatoryRouteBuffer.route_finished = mandatoryRouteModel.route_finished
                mandatoryRouteBuffer.route_valid_start_location = mandatoryRouteModel.route_valid_start_location
                mandatoryRouteBuffer.route_valid_end_location = mandatoryRouteModel.route_valid_end_location
                mandatoryRouteBuffer.device_enabled = mandatoryRouteModel.device_enabled
                mandatoryRouteBuffer.load_table_id= mandatoryRouteModel.load_table_id
                mandatoryRouteBufferDao.insertRoute(mandatoryRouteBuffer)
            }
        }
    }

    /**
     * Returns null without querying when route_id is null, and also when the DAO finds no row. The
     * query runs in one IO coroutine and is awaited before the mapping runs in a second one.
     */
    fun fetchByRouteId(route_id: String?): MandatoryRouteModel? {
        val mandatoryRouteBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).mandatoryRouteBufferDao()
        var mandatoryRouteModel: MandatoryRouteModel? = null
        if(route_id != null)
        runBlocking {
            // The DAO gives back a single nullable row, and the let below maps it only when it is
            // non-null.
            val mandatoryRouteBufferList = async(Dispatchers.IO) { mandatoryRouteBufferDao.fetchByRouteId(route_id) }.await()
            async(Dispatchers.IO) {

                mandatoryRouteBufferList?.let{
                    val _mandatoryRouteModel = MandatoryRouteModel()
                    _mandatoryRouteModel.id = mandatoryRouteBufferList.id
                    _mandatoryRouteModel.route_type = mandatoryRouteBufferList.route_type
                    _mandatoryRouteModel.service_route_id = mandatoryRouteBufferList.service_route_id
                    // A coordinate that insertRoute stored as 0.0 from an empty or null string
                    // comes back as "0.0", not as the original empty value.
                    _mandatoryRouteModel.lat = mandatoryRouteBufferList.lat.toString()
                    _mandatoryRouteModel.lon = mandatoryRouteBufferList.lon.toString()
                    _mandatoryRouteModel.date = mandatoryRouteBufferList.route_date
                    _mandatoryRouteModel.timestamp = mandatoryRouteBufferList.timestamp
                    _mandatoryRouteModel.route_started = mandatoryRouteBufferList.route_started
                    _mandatoryRouteModel.route_finished = mandatoryRouteBufferList.route_finished
                    _mandatoryRouteModel.route_valid_start_location = mandatoryRouteBufferList.route_valid_start_location
                    _mandatoryRouteModel.route_valid_end_location = mandatoryRouteBufferList.route_valid_end_location
                    _mandatoryRouteModel.device_enabled = mandatoryRouteBufferList.device_enabled
                    _mandatoryRouteModel.load_table_id=mandatoryRouteBufferList.load_table_id
                    // The outer var is read only after await has returned and runBlocking has
                    // finished, so the return statement sees this assignment.
                    mandatoryRouteModel = _mandatoryRouteModel
                }
            }.await()

        }
        return mandatoryRouteModel
    }

    /**
     * Both arguments go straight to the DAO with no null guard, because they are non-nullable. The
     * mapping matches fetchByRouteId, and the method returns null when no row matches.
     */
    fun fetchByDateAndStatus(route_id: String, route_type: String): MandatoryRouteModel? {
        val mandatoryRouteBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).mandatoryRouteBufferDao()
        var mandatoryRouteModel: MandatoryRouteModel? = null
        runBlocking {
            val mandatoryRouteBufferList = async(Dispatchers.IO) { mandatoryRouteBufferDao.fetchByDateAndStatus(route_id, route_type) }.await()
            async(Dispatchers.IO) {
                mandatoryRouteBufferList?.let{
                    val _mandatoryRouteModel = MandatoryRouteModel()
                    _mandatoryRouteModel.id = it.id
                    _mandatoryRouteModel.route_type = it.route_type
                    _mandatoryRouteModel.service_route_id = it.service_route_id
                    _mandatoryRouteModel.lat = it.lat.toString()
                    _mandatoryRouteModel.lon = it.lon.toString()
                    _mandatoryRouteModel.date = it.route_date
                    _mandatoryRouteModel.timestamp = it.timestamp
                    _mandatoryRouteModel.route_started = it.route_started
                    _mandatoryRouteModel.route_finished = it.route_finished
                    _mandatoryRouteModel.route_valid_start_location = it.route_valid_start_location
                    _mandatoryRouteModel.route_valid_end_location = it.route_valid_end_location
                    _mandatoryRouteModel.device_enabled = it.device_enabled
                    _mandatoryRouteModel.load_table_id=it.load_table_id
                    mandatoryRouteModel = _mandatoryRouteModel
                }
            }.await()

        }
        return mandatoryRouteModel
    }

    /**
     * Maps every row in the order the DAO returns them. An empty table gives an empty list rather
     * than null.
     */
    @Throws(InterruptedException::class)
    fun fetchAll(): List<MandatoryRouteModel>{
        val mandatoryRouteBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).mandatoryRouteBufferDao()
        var mandatoryRouteModelList: MutableList<MandatoryRouteModel> = mutableListOf()
        runBlocking {
            val mandatoryRouteBufferList = async(Dispatchers.IO) { mandatoryRouteBufferDao.fetchAll() }.await()
            async(Dispatchers.IO) {
                // The DAO result is used here without a null check; let only scopes it for the
                // loop.
                mandatoryRouteBufferList.let{
                    for(mandatoryRouteBuffer in it) {
                        val _mandatoryRouteModel = MandatoryRouteModel()
                        _mandatoryRouteModel.id = mandatoryRouteBuffer.id
                        _mandatoryRouteModel.route_type = mandatoryRouteBuffer.route_type
                        _mandatoryRouteModel.service_route_id = mandatoryRouteBuffer.service_route_id
                        _mandatoryRouteModel.lat = mandatoryRouteBuffer.lat.toString()
                        _mandatoryRouteModel.lon = mandatoryRouteBuffer.lon.toString()
                        _mandatoryRouteModel.date = mandatoryRouteBuffer.route_date
                        _mandatoryRouteModel.timestamp = mandatoryRouteBuffer.timestamp
                        _mandatoryRouteModel.route_started = mandatoryRouteBuffer.route_started
                        _mandatoryRouteModel.route_finished = mandatoryRouteBuffer.route_finished
                        _mandatoryRouteModel.route_valid_start_location = mandatoryRouteBuffer.route_valid_start_location
                        _mandatoryRouteModel.route_valid_end_location = mandatoryRouteBuffer.route_valid_end_location
                        _mandatoryRouteModel.device_enabled = mandatoryRouteBuffer.device_enabled
                        _mandatoryRouteModel.load_table_id=mandatoryRouteBuffer.load_table_id
                        mandatoryRouteModelList.add(_mandatoryRouteModel)
                    }
                }
            }.await()

        }
        return mandatoryRouteModelList
    }

    /**
     * Does nothing when either argument is null; otherwise it blocks until the delete completes.
     * Both values are passed to the DAO together.
     */
    fun deleteByRouteId(service_route_id: String?, route_type: String?) {
        val mandatoryRouteBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).mandatoryRouteBufferDao()
        if(service_route_id != null && route_type != null) {
            runBlocking {
                launch(Dispatchers.IO) {
                    mandatoryRouteBufferDao.deleteByRouteId(service_route_id, route_type)
                }
            }
        }
    }

    /**
     * Returns whatever fetchPendingCount reports. The 0L starting value is always replaced once
     * await returns.
     */
    fun pendingCount(): Long{
        val mandatoryRouteBufferDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).mandatoryRouteBufferDao()
        var pendingCount = 0L
        runBlocking {
            val _pendingCount = async(Dispatchers.IO) { mandatoryRouteBufferDao.fetchPendingCount() }
            pendingCount = _pendingCount.await()
        }
        return pendingCount
    }
}
