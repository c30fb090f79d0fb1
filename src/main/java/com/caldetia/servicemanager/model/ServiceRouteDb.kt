/*
 * Stores ServiceRoute records in the route_db SQLite table through the database held by CacheData.
 * The constructor compiles the insert, update and count statements once, and insert uses the count
 * to choose between a new row and an update keyed by route_id. Both fetch methods read the first
 * matching row and map its columns back into a ServiceRoute by position. Job start and finish
 * times are kept as epoch seconds, with 0 meaning unset.
 */
package com.caldetia.servicemanager.model

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.caldetia.servicemanager.CacheData
import java.util.Calendar

class ServiceRouteDb {

    /**
     * Nullable; the query and delete methods use safe calls, so with no database they do nothing
     * or return null.
     */
    private val db: SQLiteDatabase?
    private lateinit var insertServiceRouteStatement: SQLiteStatement
    private lateinit var updateServiceRouteStatement: SQLiteStatement

    private lateinit var checkStatement: SQLiteStatement

    constructor(cacheDt: CacheData) {
        db = cacheDt.db;
        db?.let {
            insertServiceRouteStatement = it.compileStatement(INSERT_SERVICE_ROUTE)
            updateServiceRouteStatement = it.compileStatement(UPDATE_SERVICE_ROUTE)
            checkStatement = it.compileStatement(CHECK)
        }
    }

    /**
     * True when at least one row has this route_id; a duplicated route_id also gives true because
     * any count above zero qualifies.
     */
    private fun check(serviceRouteId: String): Boolean {
        checkStatement.bindString(1, serviceRouteId)
        return if (checkStatement.simpleQueryForLong() > 0) {
            true
        } else {
            false
        }
    }


    /**
     * Returns the new row id, or 0 when a row with the same route_id already existed and was
     * updated instead.
     */
    fun insert(serviceRoute: ServiceRoute): Long {

        val check = check(serviceRoute.id)
        var l: Long = 0


        if (!check) {
            val id = serviceRoute.id
            insertServiceRouteStatement.bindString(1, id)
            insertServiceRouteStatement.bindString(2, serviceRoute.date)

            // Times are stored in whole seconds, and integer division drops the milliseconds:
            // 90_500 ms is stored as 90; a missing time is stored as 0.
            if (serviceRoute.jobStart != null && !serviceRoute.jobStart!!.equals("")) {
                insertServiceRouteStatement.bindLong(
                    3,
                    (serviceRoute.jobStart?.timeInMillis ?: 0) / 1000
                )
            } else {
                insertServiceRouteStatement.bindLong(3, 0)
            }

            if (serviceRoute.jobFinish != null && !serviceRoute.jobFinish!!.equals("")) {
                insertServiceRouteStatement.bindLong(
                    4,
                    (serviceRoute.jobFinish?.timeInMillis ?: 0) / 1000
                )
            } else {
                insertServiceRouteStatement.bindLong(4, 0)
            }

            // A null or empty weight is stored as the string "0".
            if (serviceRoute.truck_weight != null && !serviceRoute.truck_weight.equals("")) {
                insertServiceRouteStatement.bindString(5, serviceRoute.truck_weight)
            } else {
                insertServiceRouteStatement.bindString(5, "0")
            }
            insertServiceRouteStatement.bindString(6, serviceRoute.end_date)
            insertServiceRouteStatement.bindString(7, serviceRoute.readOnly)

            // executeInsert yields the rowid of the inserted row.
            l = insertServiceRouteStatement.executeInsert()

        } else {
            updateServiceRoute(serviceRoute)
        }

        return l
    }

    /**
     * Returns only the first row whose date matches, or null when nothing matches or there is no
     * database; column indices follow SERVICE_ROUTE_COLUMNS, so index 0 (id) is never read.
     */
    fun fetchServiceRoute(date: String): ServiceRoute? {

        val cursor: Cursor? = db?.query(
            SERVICE_ROUTE_TABLE_NAME,
            SERVICE_ROUTE_COLUMNS,
            "date=?",
            arrayOf(date),
            null,
            null,
            null
        )
        lateinit var fetchedServiceRoute: ServiceRoute

        // A null cursor counts as zero rows and leads to the null return.
        if (cursor?.count ?: 0 > 0) {
            cursor?.moveToFirst()

            val serviceRoute: ServiceRoute = ServiceRoute()
            serviceRoute.id = cursor?.getString(1) ?: ""
            serviceRoute.date = cursor?.getString(2) ?: ""
            serviceRoute.jobStart = null
            serviceRoute.jobFinish = null

            // A stored 0 leaves jobStart null; otherwise seconds are scaled back to milliseconds,
            // so 90 becomes 90_000.
            if (cursor == null || cursor.getLong(3) != 0L) {
                val jobStart = Calendar.getInstance()
                cursor?.getLong(3)?.let { timestamp -> jobStart.timeInMillis = timestamp * 1000 }
                serviceRoute.jobStart = jobStart
            }
            if (cursor == null || cursor.getLong(4) != 0L) {
                val jobFinish = Calendar.getInstance()
                cursor?.getLong(4)?.let { timestamp -> jobFinish.timeInMillis = timestamp * 1000 }
                serviceRoute.jobFinish = jobFinish
            }
            serviceRoute.truck_weight = cursor?.getString(5) ?: ""
            serviceRoute.end_date = cursor?.getString(6) ?: ""
            // A NULL read_only column falls back to "false".
            serviceRoute.readOnly = cursor?.getString(7) ?: "false"

            fetchedServiceRoute = serviceRoute
            // The cursor is closed on both paths before returning.
            cursor?.close()
        } else {
            cursor?.close()
            return null
        }
        return fetchedServiceRoute
    }

    /**
     * Same mapping as fetchServiceRoute, but matched on route_id, which insert keeps to one row
     * per id by updating instead of inserting.
     */
    fun fetchServiceRouteBasedOnRouteId(routeId: String): ServiceRoute? {

        val cursor: Cursor? = db?.query(
            SERVICE_ROUTE_TABLE_NAME,
            SERVICE_ROUTE_COLUMNS,
            "route_id=?",
            arrayOf(routeId),
            null,
            null,
            null
        )
        lateinit var fetchedServiceRoute: ServiceRoute

        if (cursor?.count ?: 0 > 0) {
            cursor?.moveToFirst()

            val serviceRoute: ServiceRoute = ServiceRoute()
            serviceRoute.id = cursor?.getString(1) ?: ""
            serviceRoute.date = cursor?.getString(2) ?: ""
            serviceRoute.jobStart = null
            serviceRoute.jobFinish = null

            if (cursor == null || cursor.getLong(3) != 0L) {
                val jobStart = Calendar.getInstance()
                cursor?.getLong(3)?.let { timestamp -> jobStart.timeInMillis = timestamp * 1000 }
                serviceRoute.jobStart = jobStart
            }
            if (cursor == null || cursor.getLong(4) != 0L) {
                val jobFinish = Calendar.getInstance()
                cursor?.getLong(4)?.let { timestamp -> jobFinish.timeInMillis = timestamp * 1000 }
                serviceRoute.jobFinish = jobFinish
            }
            serviceRoute.truck_weight = cursor?.getString(5) ?: ""
            serviceRoute.end_date = cursor?.getString(6) ?: ""
            serviceRoute.readOnly = cursor?.getString(7) ?: "false"

            fetchedServiceRoute = serviceRoute
            cursor?.close()
        } else {
            cursor?.close()
            return null
        }
        return fetchedServiceRoute
    }


    /**
     * Matches the row by route_id, bound last at index 7; unlike insert, truck_weight is bound as
     * given, with no "0" substitution for empty values.
     */
    fun updateServiceRoute(serviceRoute: ServiceRoute) {
        updateServiceRouteStatement.bindString(1, serviceRoute.date)
        // Null times are written as 0, the same unset marker that the fetch methods read back as
        // null.
        if (serviceRoute.jobStart != null) {
            updateServiceRouteStatement.bindLong(
                2,
                (serviceRoute.jobStart?.timeInMillis ?: 0) / 1000
            )
        } else {
            updateServiceRouteStatement.bindLong(2, 0)
        }
        if (serviceRoute.jobFinish != null) {
            updateServiceRouteStatement.bindLong(
                3,
                (serviceRoute.jobFinish?.timeInMillis ?: 0) / 1000
            )
        } else {
            updateServiceRouteStatement.bindLong(3, 0)
        }
        updateServiceRouteStatement.bindString(4, serviceRoute.truck_weight)
        updateServiceRouteStatement.bindString(5, serviceRoute.end_date)
        updateServiceRouteStatement.bindString(6, serviceRoute.readOnly)
        updateServiceRouteStatement.bindString(7, serviceRoute.id)

        updateServiceRouteStatement.execute()
    }

    /**
     * Compiles a one-off statement for this call and closes it after executing.
     */
    fun deleteServiceRoute(serviceRouteId: String) {
        val s = "delete from $SERVICE_ROUTE_TABLE_NAME where route_id = ?"
        val statement: SQLiteStatement? = db?.compileStatement(s)
        statement?.bindString(1, serviceRouteId)
        statement?.execute()
        statement?.close()
    }

    /**
     * Removes every row in the table.
     */
    fun deleteServiceRoute() {

        val statement: SQLiteStatement? = db?.compileStatement("delete from $SERVICE_ROUTE_TABLE_NAME")
        statement?.execute()
    }


    companion object {
        /**
         * The SQL constants below spell out route_db literally, so renaming the table means
         * changing them too.
         */
        private const val SERVICE_ROUTE_TABLE_NAME = "route_db"

        /**
         * This order fixes the cursor indices used by both fetch methods: route_id is 1, date 2,
         * through read_only at 7.
         */
        private val SERVICE_ROUTE_COLUMNS = arrayOf(
            "id",
            "route_id",
            "date",
            "job_start",
            "job_finish",
            "truck_weight",
            "end_date",
            "read_only"
        )

        /**
         * Placeholder order matches the bind indices 1 to 7 used in insert.
         */
        private const val INSERT_SERVICE_ROUTE = "insert into route_db (route_id, date, job_start, job_finish,truck_weight,end_date,read_only) values (?, ?, ?, ?, ?, ?, ?)"

        /**
         * Bind order is date, job_start, job_finish, truck_weight, end_date, read_only, then
         * route_id for the WHERE clause.
         */
        private const val UPDATE_SERVICE_ROUTE = "update route_db set date = ? , job_start = ?, job_finish = ?, truck_weight = ?, end_date = ?,read_only = ?  where route_id = ?"

        /**
         * Single-value count query read through simpleQueryForLong in check.
         */
        private const val CHECK = "select count(*) from route_db where route_id = ?"

    }

}
