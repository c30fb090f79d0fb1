/*
 * Wraps the driver-logs buffer DAO in blocking calls so that callers can save, list, delete and
 * count buffered log events. Each method gets the Room database from the cached application
 * context, runs the DAO call on Dispatchers.IO inside runBlocking, and returns only after that
 * work finishes. The timestamp serves as the key: when saving, a lookup by timestamp decides
 * between update and insert, and deletion also matches by timestamp.
 */
package com.caldetia.servicemanager.room.dataAccess

import android.content.Context
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.DriverLogsBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object DriverLogsBufferDataAccess {
    fun saveDriverLogsEventInBuffer(driverLogsBuffer: DriverLogsBuffer) {
        val context: Context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val dao = db.driverLogsBufferDao()
        var logBuffer: DriverLogsBuffer? = null
        // runBlocking waits for both the async lookup and the launched write, so the caller's
        // thread is held until the row is stored.
        runBlocking {
            val findDriverLog = async(Dispatchers.IO) {
                // Get a response when DAO's method completes
                driverLogsBuffer.timestamp?.let { dao.fetchDriverLog(it) }
            }
            // A null timestamp skips the lookup, which leaves logBuffer null, so the event falls
            // through to an insert.
            logBuffer = findDriverLog.await()
            launch(Dispatchers.IO) {
                // An existing entry with the same timestamp is updated, otherwise a new one is inserted
                if (logBuffer != null) {
                    // The update runs only when status, log_event_id, timestamp and edit_type are
                    // all non-null; if any of them is null while a matching row exists, nothing is
                    // written. lat and lng are passed even when they are null.
                    driverLogsBuffer.status?.let { status ->
                        driverLogsBuffer.log_event_id?.let { logEventId ->
                            driverLogsBuffer.timestamp?.let { timestamp ->
                                driverLogsBuffer.edit_type?.let { editType ->
                                    dao.updateDriverLogsBuffer(
                                        logEventId,
                                        status,
                                        driverLogsBuffer.lat,
                                        driverLogsBuffer.lng,
                                        timestamp,
                                        editType
                                    )
                                }
                            }
                        }
                    }
                } else {
                    dao.insertDriverLogsBuffer(driverLogsBuffer)
                }
            }
        }
    }

    fun fetchDriverLogsEventBuffer(): ArrayList<DriverLogsBuffer> {
        val context: Context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val dao = db.driverLogsBufferDao()
        lateinit var driverLogsBufferList: List<DriverLogsBuffer>
        runBlocking {
            val findDriverLog = async(Dispatchers.IO) {
                // Get a response when DAO's method completes
                dao.fetchPendingDriverLogs()
            }
            // await suspends until the DAO query on the IO dispatcher returns, and runBlocking
            // then releases the caller with the result assigned.
            driverLogsBufferList = findDriverLog.await()
        }
        return driverLogsBufferList as ArrayList<DriverLogsBuffer>
    }

    fun deleteDriverLogs(driverLogsBuffer: DriverLogsBuffer) {
        val context: Context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val dao = db.driverLogsBufferDao()
        runBlocking {
            launch(Dispatchers.IO) {
                // An event with a null timestamp is not deleted, and the call still returns
                // normally.
                driverLogsBuffer.timestamp?.let { dao.deleteItem(it) }
            }
        }
    }

    fun pendingCount(): Long {
        val context: Context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val dao = db.driverLogsBufferDao()
        var pendingCount: Long = 0
        runBlocking {
            val lineItemPendingCount = async(Dispatchers.IO) {
                dao.fetchPendingCount()
            }
            pendingCount = lineItemPendingCount.await()
        }
        return pendingCount
    }
}
