/*
 * Routes saving, fetching and deleting of two buffered record types. Combined custom variables go
 * through a CombinedCustomVariableDaoManager built on the held OpenHelper, while driver-log
 * email-later records go through static DriverLogsEmailLaterBufferDataAccess calls. Null inputs to
 * the save methods and to deleteCombinedCustomVariable are ignored without error.
 */
package com.caldetia.servicemanager.model


import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.daomanager.CombinedCustomVariableDaoManager
import com.caldetia.servicemanager.room.dataAccess.DriverLogsEmailLaterBufferDataAccess
import com.caldetia.servicemanager.room.entity.DriverLogsEmailLaterBuffer

class DAOManager(dbHelper: OpenHelper?) {

    /**
     * Falls back to OpenHelper.getHelper(CacheData.instance) when no helper is given or the given
     * one is no longer open, so construction never keeps a closed helper.
     */
    private val dbHelper: OpenHelper = if (dbHelper == null || !dbHelper.isOpen)
        OpenHelper.getHelper(CacheData.instance)
    else
        dbHelper

    fun saveCombinedCustomVariable(combinedCustomVariable: CombinedCustomVariableBuffer?) {
        // A new DAO manager is made on each call; all of them share the one helper chosen at
        // construction.
        val combinedCustomVariableDaoManager = CombinedCustomVariableDaoManager(dbHelper)
        if (combinedCustomVariable != null)
            combinedCustomVariableDaoManager.saveCombinedCustomVariableBuffer(combinedCustomVariable)
    }

    fun fetchCombinedCustomVariable(): List<CombinedCustomVariableBuffer>? {
        val combinedCustomVariableDaoManager = CombinedCustomVariableDaoManager(dbHelper)
        return combinedCustomVariableDaoManager.fetchPendingCombinedCustomVariable()
    }

    fun deleteCombinedCustomVariable(combinedCustomVariable: CombinedCustomVariableBuffer?) {
        val combinedCustomVariableDaoManager = CombinedCustomVariableDaoManager(dbHelper)
        if (combinedCustomVariable != null)
            combinedCustomVariableDaoManager.deleteCombinedCustomVariable(combinedCustomVariable)
    }

    // driver logs email later buffer
    @Throws(InterruptedException::class)
    fun saveDriverLogsEmailLater(driverLogsEmailLaterBuffer : DriverLogsEmailLaterBuffer?) {
        if (driverLogsEmailLaterBuffer != null) {
            DriverLogsEmailLaterBufferDataAccess.saveDriverLogsEmailLaterInBuffer(driverLogsEmailLaterBuffer)
        }
    }

    @Throws(InterruptedException::class)
    fun fetchDriverLogsEmailLaterBuffer() : MutableList<DriverLogsEmailLaterBuffer> {
        return DriverLogsEmailLaterBufferDataAccess.fetchPendingDriverLogsEmailLater()
    }

    @Throws(InterruptedException::class)
    fun deleteDriverLogsEmailLaterBuffer(driverLogsBuffer : DriverLogsEmailLaterBuffer) {
        // Only the record's email is passed, so the delete is keyed by email rather than by the
        // whole record.
        DriverLogsEmailLaterBufferDataAccess.deleteDriverLogsEmailLaterBuffer(driverLogsBuffer.email)
    }

}
