/*
 * Gives callers synchronous, blocking access to scheduled stop records stored through Room. Each
 * function looks up the application context from the CacheData singleton, gets the scheduled stop
 * DAO from AppDatabase, and wraps one or two DAO calls in runBlocking, so the calling thread waits
 * until the work is done. Some functions run the call on Dispatchers.IO, either as the runBlocking
 * context or in a child launch, while others run it on the caller's thread. Nothing is cached
 * between calls, so the functions can be called in any order.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.ScheduledStop
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlin.jvm.internal.Ref

object ScheduledStopDataAccess {

    fun getScheduledStopsWithRouteID(route_id: String?, sortAscending: Boolean): List<ScheduledStop> {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()

        // obtain the results from an asynchronous query
        lateinit var list:List<ScheduledStop>

        // Passing Dispatchers.IO to runBlocking runs the query on an IO thread while the caller
        // stays blocked. Because runBlocking returns only after the block finishes, the lateinit
        // list is always assigned before it is returned.
        runBlocking(Dispatchers.IO) {
            list = dao.getScheduledStops(route_id, sortAscending)
        }

        return list
    }

    fun getScheduledStopsOrderBySeq(sortAscending: Boolean): List<ScheduledStop> {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()

        lateinit var list: List<ScheduledStop>

        runBlocking(Dispatchers.IO) {

            list = dao.getScheduledStopsOrderBySeq(sortAscending)
        }

        return list
    }

    fun getScheduledStopsOrdersOnlyBySeq(sortAscending: Boolean, route_id: String?): List<ScheduledStop> {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()

        var list:List<ScheduledStop> = ArrayList()

        // without a route id the empty list is returned
        if (route_id != null) {
            // This call has no dispatcher, so the query runs on the calling thread inside the
            // blocking event loop.
            runBlocking {
                list = dao.getScheduledStopsOrdersOnlyBySeq(sortAscending, route_id)
            }
        }

        return list
    }

    fun getScheduledStopsOrdersOnlyWithSeqBetweenScheduleTime(sortAscending: Boolean, seq_number: Int?, startDate: Long, endDate: Long): List<ScheduledStop> {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()

        lateinit var list:List<ScheduledStop>

        // runBlocking does not return until its child launch finishes, so list is set before it is
        // read. If the query throws, the exception propagates out of runBlocking and list is never
        // read.
        runBlocking {
            launch(Dispatchers.IO) {
                list = dao.getScheduledStopsOrdersOnlyWithSeqBetweenScheduleTime(sortAscending, seq_number, startDate, endDate)
            }
        }

        return list
    }

    fun getScheduledStopByScheduledId(schedule_id: Int): ScheduledStop? {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()

        // obtain the results from an asynchronous query
        var scheduledStop: ScheduledStop? = null

        runBlocking {
            // The three-argument overload of the same name receives this holder and the DAO.
            // Whatever it leaves in ref.element is copied out once the call returns; if it sets
            // nothing, the function returns null.
            val ref = Ref.ObjectRef<ScheduledStop?>()
            getScheduledStopByScheduledId(ref, dao, schedule_id)
            scheduledStop = ref.element
        }
        return scheduledStop
    }

    fun getScheduleStopByStopId(stop_id: Int): ScheduledStop?
    {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()

        var scheduledStop: ScheduledStop? = null

        runBlocking {
            // This works the same way as the lookup by schedule id, but keys on stop_id.
            val ref = Ref.ObjectRef<ScheduledStop?>()
            getScheduleStopByStopId(ref, dao, stop_id)
            scheduledStop = ref.element
        }
        return scheduledStop
    }

    fun deleteAndInsertScheduleStop(scheduledStop: ScheduledStop) {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()

        runBlocking {
            // Both DAO calls run in order inside one coroutine. The delete, keyed by the stop's
            // stop_id, therefore always finishes before the insert starts.
            launch(Dispatchers.IO) {
                dao.deleteScheduledStop(scheduledStop.stop_id)
                dao.insertScheduledStop(scheduledStop)
            }
        }
    }

    fun insertScheduleStop(scheduledStop: ScheduledStop) {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()

        runBlocking {
            dao.insertScheduledStop(scheduledStop)
        }
    }

    fun updateScheduleStop(attribute_data: String, schedule_id: String?) {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()

        // A null schedule_id makes this a no-op, and no DAO call is made.
        if (schedule_id != null) {
            runBlocking {
                dao.updateScheduledStop(attribute_data, schedule_id)
            }
        }
    }

    /**
     * Here stop_id is passed as the last DAO argument, together with the new attribute data, type,
     * sequence number and schedule time.
     */
    fun updateScheduleStop(attribute_data: String, schedule_type: String?, seq_number: Int, schedule_at: Long, stop_id: Int) {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()

        runBlocking {
            dao.updateScheduledStop(attribute_data,schedule_type,seq_number, schedule_at, stop_id)
        }
    }

    fun updateScheduleStop(scheduledStop: ScheduledStop) {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()

        runBlocking {
            launch(Dispatchers.IO) {
                dao.updateScheduledStop(scheduledStop)
            }
        }
    }

    fun deleteScheduleStops() {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()
        // runBlocking waits for the child launch, so the bulk delete has finished by the time this
        // function returns.
        runBlocking {
                launch(Dispatchers.IO) {
                    dao.deleteScheduledStops()
                }
        }
    }

    fun deleteScheduledStop(stop_id: Int)
    {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()

        runBlocking {
            launch(Dispatchers.IO) {
                dao.deleteScheduledStop(stop_id)
            }
        }
    }

    /**
     * Takes route_id as an Int, while the query functions above take it as a nullable String. This
     * call runs on the caller's thread.
     */
    fun deleteScheduledStopWithRouteId(route_id: Int)
    {
        val context = CacheData.getInstance().applicationContext
        val dao = AppDatabase.getInstance(context).scheduledStopDao()

        runBlocking {
            dao.deleteScheduledStopWithRouteId(route_id)
        }
    }

}
