/*
 * Keeps route events in a local SQLite table until they are handled. Rows are inserted with a
 * timestamp in seconds, read back newest first while they have fewer than 5 tries, and deleted by
 * buffer id. Every method works through the db of the CacheData given to the constructor.
 */
package com.caldetia.servicemanager.model

import android.database.Cursor
import android.database.DatabaseUtils

import com.caldetia.servicemanager.CacheData

import java.util.ArrayList
import java.util.Calendar

/**
 * Local buffer table for route events
 */

class RouteEventBuffer {
    private var mCacheData: CacheData? = null

    constructor(mCacheData: CacheData?) {
        this.mCacheData = mCacheData
    }

    companion object {
        const val ROUTE_EVENT_BUFFER_TABLE_NAME = "route_event_buffer"
        /**
         * This column order fixes the cursor indexes that fetchPending reads: 0 is the id, 1 the
         * route, 2 the type and 3 the timestamp.
         */
        private val ROUTE_EVENT_BUFFER_COLUMNS = arrayOf(
                "buffer_id",
                "route_id",
                "event_type",
                "timestamp"
        )

       private const val INSERT_ROUTE_EVENT_BUFFER = "insert into $ROUTE_EVENT_BUFFER_TABLE_NAME(route_id, event_type, timestamp)values (?,?,?)"

        /**
         * Builds a short-lived buffer over the given cache only to count its pending rows.
         */
        fun pendingCount(mCacheData: CacheData?): Long {
            val sb = RouteEventBuffer(mCacheData)
            return sb.fetchPendingCount()
        }
    }

    /**
     * Insert a route event into buffer
     */
    fun insertRouteEvent(routeId: String?, eventType: String?, cal: Calendar): Long {
        var result: Long? = null
        val statement = mCacheData?.db?.compileStatement(INSERT_ROUTE_EVENT_BUFFER)
        statement?.bindString(1, routeId)
        statement?.bindString(2, eventType)
        // The time is stored in whole seconds, so 12345 ms is saved as 12 and the milliseconds are
        // dropped.
        statement?.bindLong(3, cal.timeInMillis / 1000)

        result = statement?.executeInsert()
        statement?.close()

        println("**********Checking route event insert result :$result")

        // Returns the new row id, or 0 when there is no database and the statement is null.
        return result ?: 0L
    }

    fun fetchPendingCount(): Long {
        // Counts only rows with fewer than 5 tries, the same rows that fetchPending returns.
        return DatabaseUtils.queryNumEntries(mCacheData?.db, ROUTE_EVENT_BUFFER_TABLE_NAME, "num_tries < 5")
    }

    /**
     * Fetch pending route events
     */
    fun fetchPending(): ArrayList<RouteEvent> {
        val list = arrayListOf<RouteEvent>()
        // Sorting by descending buffer_id puts the newest events first.
        val cursor: Cursor? = mCacheData?.db?.query(
                ROUTE_EVENT_BUFFER_TABLE_NAME,
                ROUTE_EVENT_BUFFER_COLUMNS,
                "num_tries < 5",
                null,
                null,
                null,
                "buffer_id desc")
        cursor?.moveToFirst()

        if (null != cursor) {
            val count = cursor.count

            // Each pass reads the current row and then moves to the next, so the rows come out in
            // the cursor's order.
            for (i in 0 until count) {
                val routeEvent = RouteEvent()
                routeEvent.buffer_id = cursor.getInt(0)
                routeEvent.routeId = cursor.getString(1)
                routeEvent.eventType = cursor.getString(2)

                val timestamp = cursor.getLong(3)
                val cal = Calendar.getInstance()
                // The seconds are converted back to milliseconds, so a restored time always has
                // zero milliseconds.
                cal.timeInMillis = timestamp * 1000
                routeEvent.timestamp = cal

                list.add(routeEvent)

                cursor.moveToNext()
            }

            cursor.close()
        }

        return list
    }

    /**
     * Delete a buffered route event
     */
    fun deleteServiceOrderNotesBuffer(routeEvent: RouteEvent) {
        // buffer_id is an Int, so it goes into the SQL directly, and every row with that id is
        // removed.
        val deleteQuery = "delete from $ROUTE_EVENT_BUFFER_TABLE_NAME where buffer_id = ${routeEvent.buffer_id}"

        val statement = mCacheData?.db?.compileStatement(deleteQuery)

        statement?.execute()
        statement?.close()
    }
}
