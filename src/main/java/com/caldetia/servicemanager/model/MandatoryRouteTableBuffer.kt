/*
 * Keeps a second store of route rows in mandatory_route_buffer, with the same columns as the main
 * route table plus load_table_id. Rows enter through a compiled twelve-placeholder insert. They
 * are read back as MandatoryRouteModel objects, either all at once ordered by id or as the newest
 * match for a date, a route id, or a date plus route type. They are removed by date, or by route
 * id and type together. Lookups sort by id descending, so when duplicates exist the most recently
 * inserted row wins. The companion gives the column names and a row-count helper.
 */
package com.caldetia.servicemanager.model

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.util.Log
import com.caldetia.servicemanager.CacheData

class MandatoryRouteTableBuffer(mCacheData: CacheData) {
    /**
     * Read fresh by the insert and count methods, while queries and deletes use db, which is fixed
     * when the object is built.
     */
    private var mCacheData: CacheData? = mCacheData
    private val db: SQLiteDatabase?

    init {
        db = mCacheData.db
    }

    /**
     * Counts every row in the buffer table with DatabaseUtils.queryNumEntries, with no filter.
     */
    fun fetchPendingCount(): Long {
        return DatabaseUtils.queryNumEntries(mCacheData?.db, TABLE_NAME)
    }

    /**
     * Binds only indices 1 to 11, so load_table_id at index 12 stays unbound and SQLite stores it
     * as NULL.
     */
    fun insertRouteValues(
        route_type: String, service_route_id: String, lat: Double, lon: Double, date: String,
        timeStamp: Long, route_started: String,
        route_finished: String,
        route_valid_start_location: String,
        route_valid_end_location: String,
        device_enabled: String
    ): Long {
        val insert_stmt: SQLiteStatement? = mCacheData?.db?.compileStatement(INSERT_ROUTES_BUFFER)

        insert_stmt?.bindString(1, route_type)
        insert_stmt?.bindString(2, service_route_id)
        insert_stmt?.bindDouble(3, lat)
        insert_stmt?.bindDouble(4, lon)
        insert_stmt?.bindString(5, date)
        // Integer division truncates: a timeStamp of 12_345 is stored as 12.
        insert_stmt?.bindLong(6, timeStamp / 1000)
        insert_stmt?.bindString(7, route_started)
        insert_stmt?.bindString(8, route_finished)
        insert_stmt?.bindString(9, route_valid_start_location)
        insert_stmt?.bindString(10, route_valid_end_location)
        insert_stmt?.bindString(11, device_enabled)
        Log.d("", "======================= Route Inserted ")
        println("*************Inserting *****************")
        // finally closes the statement even if executeInsert throws; the result is the new row id,
        // -1 on failure, or 0 when there is no database.
        return try { insert_stmt?.executeInsert() ?: 0 } finally { insert_stmt?.close() }
    }

    /**
     * Unlike insertRouteValues, this stores the model's timestamp unchanged and also binds
     * load_table_id; lat and lon are always written as 0.0.
     */
    fun insertRoute(model: MandatoryRouteModel) {
        val insert_stmt: SQLiteStatement? = mCacheData?.db?.compileStatement(INSERT_ROUTES_BUFFER)

        insert_stmt?.bindString(1, model?.route_type)
        insert_stmt?.bindString(2, model?.service_route_id)
        insert_stmt?.bindDouble(3, 0.0)
        insert_stmt?.bindDouble(4, 0.0)
        insert_stmt?.bindString(5, model?.date)
        // String concatenation turns a null timestamp into the text "null", so the bind itself
        // never receives null.
        insert_stmt?.bindString(6, "" + model?.timestamp)
        insert_stmt?.bindString(7, model?.route_started)
        insert_stmt?.bindString(8, model?.route_finished)
        insert_stmt?.bindString(9, model?.route_valid_start_location)
        insert_stmt?.bindString(10, model?.route_valid_end_location)
        insert_stmt?.bindString(11, model?.device_enabled)
        // bindString throws on a null value, so the route fields and load_table_id must be set
        // before the call.
        insert_stmt?.bindString(12, model?.load_table_id)
        Log.d("", "======================= Route Inserted ")
        println("*************Inserting *****************")
        // The row id from executeInsert is discarded, so callers get no result from this method.
        try { insert_stmt?.executeInsert() } finally { insert_stmt?.close() }
    }

    /**
     * Returns all rows ordered by id ascending, including load_table_id; the list is empty when
     * there is no database or no row.
     */
    fun fetchAll(): ArrayList<MandatoryRouteModel> {
        val route_list = ArrayList<MandatoryRouteModel>()
        val c = db?.query(TABLE_NAME, null, null, null, null, null, ID)

        if (c != null) {
            while (c.moveToNext()) {
                val routeTable = MandatoryRouteModel().apply {
                    id = c.getInt(c.getColumnIndex(ID))
                    route_type = c.getString(c.getColumnIndex(ROUTE_TYPE))
                    service_route_id = c.getString(c.getColumnIndex(SERVICE_ROUTE_ID))
                    lat = c.getString(c.getColumnIndex(LAT))
                    lon = c.getString(c.getColumnIndex(LON))
                    date = c.getString(c.getColumnIndex(ROUTE_DATE))
                    timestamp = c.getString(c.getColumnIndex(TIMESTAMP))
                    route_started = c.getString(c.getColumnIndex(ROUTE_STARTED))
                    route_finished = c.getString(c.getColumnIndex(ROUTE_FINISHED))
                    route_valid_start_location = c.getString(c.getColumnIndex(ROUTE_VALID_START_LOCATION))
                    route_valid_end_location = c.getString(c.getColumnIndex(ROUTE_VALID_END_LOCATION))
                    device_enabled = c.getString(c.getColumnIndex(DEVICE_ENABLED))
                    load_table_id = c.getString(c.getColumnIndex(LOAD_TABLE_ID))
                }
                route_list.add(routeTable)
            }
            c.close()
        }
        return route_list
    }

    /*delete particular date's  route details*/
    fun deleteByDate(date: String) {
        val routes = ArrayList<MandatoryRouteModel>()

        // Removes every row for that date regardless of route type; the count of removed rows is
        // not reported.
        val delete = db?.delete(TABLE_NAME, ROUTE_DATE + " = ?", arrayOf(date))
        println("*************DELETED*****************")
        Log.d("DELTED BufferRouteTable", "");
    }

    /**
     * Only rows matching both values are removed: with rows (R, start) and (R, end), passing R and
     * start leaves the (R, end) row in place.
     */
    fun deleteByRouteID(route_id: String, route_type: String) {
        val routes = ArrayList<MandatoryRouteModel>()
        val whereArgs = arrayOf(route_id, route_type)

        val delete = db?.delete(TABLE_NAME, SERVICE_ROUTE_ID + " =?  and " + ROUTE_TYPE + " =? ", whereArgs)
        println("*************DELETED*****************")
        Log.d("DELTED Buffer by ID", "");
    }

    /**
     * The projection leaves out LOAD_TABLE_ID, so positions stop at 11 and the returned model's
     * load_table_id is not filled in.
     */
    fun getByDate(date: String): MandatoryRouteModel? {
        var route: MandatoryRouteModel? = null
        val cursor =
            db?.query(
                TABLE_NAME, arrayOf(
                    ID, ROUTE_TYPE, SERVICE_ROUTE_ID,
                    LAT, LON, ROUTE_DATE, TIMESTAMP, ROUTE_STARTED, ROUTE_FINISHED,
                    ROUTE_VALID_START_LOCATION, ROUTE_VALID_END_LOCATION, DEVICE_ENABLED
                ), ROUTE_DATE + "=?",
                arrayOf(date), null, null, ID+" desc", null
            )

        // Rows are sorted by id descending, so with rows of ids 3 and 7 for the same date the
        // model comes from row 7.
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            route = MandatoryRouteModel().apply {
                route_type = cursor.getString(1)
                service_route_id = cursor.getString(2)
                lat = cursor.getString(3)
                lon = cursor.getString(4)
                this.date = cursor.getString(5)
                timestamp = cursor.getString(6)
                route_started = cursor.getString(7)
                route_finished = cursor.getString(8)
                route_valid_start_location = cursor.getString(9)
                route_valid_end_location = cursor.getString(10)
                device_enabled = cursor.getString(11)
            }
        }
        cursor?.close()
        return route
    }

    /**
     * Also reads load_table_id at position 12, and returns the newest row for that route id
     * whatever its route type.
     */
    fun getByRouteID(routeId: String): MandatoryRouteModel? {
        var route: MandatoryRouteModel? = null
        val cursor =
            db?.query(
                TABLE_NAME, arrayOf(
                    ID, ROUTE_TYPE, SERVICE_ROUTE_ID,
                    LAT, LON, ROUTE_DATE, TIMESTAMP, ROUTE_STARTED, ROUTE_FINISHED,
                    ROUTE_VALID_START_LOCATION, ROUTE_VALID_END_LOCATION, DEVICE_ENABLED,LOAD_TABLE_ID
                ), SERVICE_ROUTE_ID + "=?",
                arrayOf(routeId), null, null, ID+" desc", null
            )
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            route = MandatoryRouteModel().apply {
                route_type = cursor.getString(1)
                service_route_id = cursor.getString(2)
                lat = cursor.getString(3)
                lon = cursor.getString(4)
                date = cursor.getString(5)
                timestamp = cursor.getString(6)
                route_started = cursor.getString(7)
                route_finished = cursor.getString(8)
                route_valid_start_location = cursor.getString(9)
                route_valid_end_location = cursor.getString(10)
                device_enabled = cursor.getString(11)
                load_table_id = cursor.getString(12)
            }
        }
        cursor?.close()
        return route
    }

    /**
     * status is matched against the route_type column, so this finds the newest row of one route
     * type on one date, or null if there is none.
     */
    fun getByDateAndStatus(date: String,status: String): MandatoryRouteModel? {
        var route: MandatoryRouteModel? = null
        val cursor =
            db?.query(
                TABLE_NAME, arrayOf(
                    ID, ROUTE_TYPE, SERVICE_ROUTE_ID,
                    LAT, LON, ROUTE_DATE, TIMESTAMP, ROUTE_STARTED, ROUTE_FINISHED,
                    ROUTE_VALID_START_LOCATION, ROUTE_VALID_END_LOCATION, DEVICE_ENABLED,LOAD_TABLE_ID
                ), "$ROUTE_DATE=? AND $ROUTE_TYPE=?",
                arrayOf(date,status), null, null, ID+" desc", null
            )
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            route = MandatoryRouteModel().apply {
                route_type = cursor.getString(1)
                service_route_id = cursor.getString(2)
                lat = cursor.getString(3)
                lon = cursor.getString(4)
                this.date = cursor.getString(5)
                timestamp = cursor.getString(6)
                route_started = cursor.getString(7)
                route_finished = cursor.getString(8)
                route_valid_start_location = cursor.getString(9)
                route_valid_end_location = cursor.getString(10)
                device_enabled = cursor.getString(11)
                load_table_id = cursor.getString(12)
            }
        }
        cursor?.close()
        return route
    }

    companion object {
        /**
         * Creates a throwaway instance only to count rows, so callers need nothing but a
         * CacheData.
         */
        fun pendingCount(mCacheData: CacheData): Long {
            return MandatoryRouteTableBuffer(mCacheData).fetchPendingCount()
        }

        /**
         * The column names match those of the main route table, so the same model class can be
         * filled from either table.
         */
        const val TABLE_NAME = "mandatory_route_buffer"
        const val ID = "id"
        const val ROUTE_TYPE = "route_type"
        const val SERVICE_ROUTE_ID = "service_route_id"
        const val LAT = "lat"
        const val LON = "lon"
        const val ROUTE_DATE = "route_date"
        const val TIMESTAMP = "timestamp"
        const val ROUTE_STARTED = "route_started"
        const val ROUTE_FINISHED = "route_finished"
        const val ROUTE_VALID_START_LOCATION = "route_valid_start_location"
        const val ROUTE_VALID_END_LOCATION = "route_valid_end_location"
        const val DEVICE_ENABLED = "device_enabled"
        const val LOAD_TABLE_ID = "load_table_id"

        /**
         * Twelve columns for twelve placeholders; the bind indices in the insert methods follow
         * this order, with LOAD_TABLE_ID at index 12.
         */
        private const val INSERT_ROUTES_BUFFER = ("insert into $TABLE_NAME(" +
                ROUTE_TYPE + "," +
                SERVICE_ROUTE_ID + "," +
                LAT + "," +
                LON + "," +
                ROUTE_DATE + "," +
                TIMESTAMP + "," +
                ROUTE_STARTED + "," +
                ROUTE_FINISHED + "," +
                ROUTE_VALID_START_LOCATION + "," +
                ROUTE_VALID_END_LOCATION + "," +
                DEVICE_ENABLED + "," +
                LOAD_TABLE_ID + ")" + "values (?,?,?,?,?,?,?,?,?,?,?,?)")
    }
}
