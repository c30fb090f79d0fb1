/*
 * Reads and writes rows of the mandatory_route SQLite table through the database handle held by a
 * CacheData instance. Inserts use one compiled statement whose eleven placeholders are bound in
 * the same order as the column list in INSERT_ROUTES_BUFFER, so the bind indices and that string
 * must change together. Reads turn cursor rows into MandatoryRouteModel objects: either every row
 * ordered by id, or the first row that matches a date or a route id. Deletes remove rows by the
 * same keys or clear the whole table. The companion exposes the column names and a one-call row
 * count.
 */
package com.caldetia.servicemanager.model

import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.util.Log
import com.caldetia.servicemanager.CacheData

/* class will have table fields names and queries of route table. */
class MandatoryRouteTable(mCacheData: CacheData) {
    /**
     * Kept so that the insert and count methods read CacheData.db at each call, while queries and
     * deletes use the db value captured in init.
     */
    private var mCacheData: CacheData? = mCacheData
    private val db: SQLiteDatabase?

    init {
        // Captured once; if CacheData.db is null here, every query and delete below short-circuits
        // through ?. so fetchAll returns an empty list, the lookups return null and the deletes do
        // nothing.
        db = mCacheData.db
    }


    /**
     * Counts every row in the table with DatabaseUtils.queryNumEntries, whatever its date or route
     * id.
     */
    fun fetchPendingCount(): Long {
        return DatabaseUtils.queryNumEntries(mCacheData?.db, TABLE_NAME)
    }

    fun insertRouteValues(
        route_type: String, service_route_id: String, lat: Double, lon: Double, date: String,
        timeStamp: Long, route_started: String,
        route_finished: String,
        route_valid_start_location: String,
        route_valid_end_location: String,
        device_enabled: String
    ):Long{
        // A new statement is compiled on each call and closed by use below; with no database the
        // whole chain is null and the method returns 0.
        val insert_stmt =
            mCacheData?.db?.compileStatement(INSERT_ROUTES_BUFFER)

        // Bind indices are 1-based and follow the column order of INSERT_ROUTES_BUFFER, so index 1
        // is route_type and index 11 is device_enabled.
        insert_stmt?.bindString(1, route_type)
        insert_stmt?.bindString(2, service_route_id)
        insert_stmt?.bindDouble(3, lat)
        insert_stmt?.bindDouble(4, lon)
        insert_stmt?.bindString(5, date)
        // Integer division drops the last three digits: a timeStamp of 5_999 is stored as 5.
        insert_stmt?.bindLong(6, timeStamp / 1000)
        insert_stmt?.bindString(7, route_started)
        insert_stmt?.bindString(8, route_finished)
        insert_stmt?.bindString(9, route_valid_start_location)
        insert_stmt?.bindString(10, route_valid_end_location)
        insert_stmt?.bindString(11, device_enabled)
        Log.d("", "======================= Route Inserted ")
        println("*************Inserting *****************")
        // executeInsert returns the new row id, or -1 if the insert fails; use closes the
        // statement even when executeInsert throws.
        return insert_stmt?.use { it.executeInsert() }?:0
    }

    /**
     * Builds a row from a model without location or time: lat and lon are stored as 0.0, timestamp
     * as 0, and the new row id is not returned.
     */
    fun insertRoute(model: MandatoryRouteModel) {
        val insert_stmt =
            mCacheData?.db?.compileStatement(INSERT_ROUTES_BUFFER)

        // bindString throws on a null value, so every model field bound here must be set before
        // calling.
        insert_stmt?.bindString(1, model?.route_type)
        insert_stmt?.bindString(2, model?.service_route_id)
        insert_stmt?.bindDouble(3, 0.0)
        insert_stmt?.bindDouble(4, 0.0)
        insert_stmt?.bindString(5, model?.date)
        insert_stmt?.bindLong(6, 0)
        insert_stmt?.bindString(7, model?.route_started)
        insert_stmt?.bindString(8, model?.route_finished)
        insert_stmt?.bindString(9, model?.route_valid_start_location)
        insert_stmt?.bindString(10, model?.route_valid_end_location)
        insert_stmt?.bindString(11, model?.device_enabled)
        Log.d("", "======================= Route Inserted ")
        println("*************Inserting *****************")
        insert_stmt?.use { it.executeInsert() }
    }

    /**
     * Returns every row as a model, ordered by id ascending; with no database or no rows the list
     * is empty.
     */
    fun fetchAll(): ArrayList<MandatoryRouteModel> {
        val route_list = ArrayList<MandatoryRouteModel>()


        // A null column list selects all columns, so the getColumnIndex lookups below find each
        // name wherever it sits in the table.
        var c =
            db?.query(
                TABLE_NAME, null, null,
                null, null, null,
                ID
            )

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
        // Removes every row whose route_date equals date exactly; delete yields the number of rows
        // removed, or null when there is no database.
        val delete =
            db?.delete(TABLE_NAME, ROUTE_DATE+" = ?", arrayOf(date))
        println("*************DELETED*****************")
        Log.d("DELTED Route by date", delete.toString() + "rows deleted");
    }

    /*get particular date's  route details*/

    fun getByDate(date: String): MandatoryRouteModel? {
         // Stays null when nothing matches, so callers must handle a missing route.
         var route: MandatoryRouteModel? =null
        // The projection order fixes the positions read below: index 1 is ROUTE_TYPE, running up
        // to index 11 for DEVICE_ENABLED.
        val cursor =
            db?.query(
                TABLE_NAME, arrayOf(
                    ID, ROUTE_TYPE, SERVICE_ROUTE_ID,
                    LAT, LON, ROUTE_DATE, TIMESTAMP, ROUTE_STARTED, ROUTE_FINISHED,
                    ROUTE_VALID_START_LOCATION, ROUTE_VALID_END_LOCATION, DEVICE_ENABLED
                ), ROUTE_DATE+"=?",
                arrayOf(date), null, null, null, null
            )

        // With several rows for the same date and no sort order given, only the first row SQLite
        // returns is used and the rest are ignored.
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
    /*get route details by route id*/
    fun getByRouteId(routeId: String): MandatoryRouteModel? {

        var route: MandatoryRouteModel? = null
        // Same projection and position mapping as getByDate, but filtered on service_route_id
        // instead of the date.
        val cursor =
            db?.query(
                TABLE_NAME, arrayOf(
                    ID, ROUTE_TYPE, SERVICE_ROUTE_ID,
                    LAT, LON, ROUTE_DATE, TIMESTAMP, ROUTE_STARTED, ROUTE_FINISHED,
                    ROUTE_VALID_START_LOCATION, ROUTE_VALID_END_LOCATION, DEVICE_ENABLED
                ), SERVICE_ROUTE_ID+"=?",
                arrayOf(routeId), null, null, null, null
            )
        // Only the first matching row is read, so two rows that share route id R still produce a
        // single model.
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
            }
        }

        cursor?.close()
        return route

    }
    /*delete by route id*/
    fun deleteByRouteId(routeId: String) {

        val routes = ArrayList<MandatoryRouteModel>()

        // Deletes every row with this route id, whatever its type or date.
        val delete =
            db?.delete(TABLE_NAME, SERVICE_ROUTE_ID+" = ?", arrayOf(routeId))
        println("*************DELETED*****************")
        Log.d("DELTED Route by date", delete.toString() + "rows deleted");
    }

    /*delete all record from table*/
    fun deleteAll() {
        // A null where clause removes all rows; the table itself stays.
        db?.delete(TABLE_NAME,null,null)
    }



    companion object {
        /**
         * Creates a short-lived instance only to count rows, so callers need nothing but a
         * CacheData.
         */
        fun pendingCount(mCacheData: CacheData): Long {
            return MandatoryRouteTable(mCacheData).fetchPendingCount()
        }

        /**
         * Column names are public constants; the insert string and the queries in this class rely
         * on these exact names.
         */
        const val TABLE_NAME = "mandatory_route"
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


        /**
         * Lists eleven columns for eleven ? placeholders; id is not in the list, so the insert
         * methods never set it.
         */
        private const val INSERT_ROUTES_BUFFER = (
                "insert into $TABLE_NAME("
                        + ROUTE_TYPE + ","
                        + SERVICE_ROUTE_ID + ","
                        + LAT + ","
                        + LON + ","
                        + ROUTE_DATE + ","
                        + TIMESTAMP + ","
                        + ROUTE_STARTED + ","
                        + ROUTE_FINISHED + ","
                        + ROUTE_VALID_START_LOCATION + ","
                        + ROUTE_VALID_END_LOCATION + ","
                        + DEVICE_ENABLED

                        +")" + "values (?,?,?,?,?,?,?,?,?,?,?)"
                )
    }

}
