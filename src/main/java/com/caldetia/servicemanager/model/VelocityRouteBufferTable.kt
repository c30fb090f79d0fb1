/*
 * Stores Route objects in the velocity_route_buffer table and reads them back, using the SQLite
 * handle taken from CacheData. insertRoute writes one row per call, and fetchAll and getByRouteId
 * rebuild Route objects column by column. The delete methods remove rows by route id, by route id
 * plus status and host URL, or all at once. Flags and several optional fields are stored as text,
 * so insertRoute, the two readers and the column list in INSERT_DATA must stay in step.
 */
package com.caldetia.servicemanager.model

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.util.Log
import com.caldetia.servicemanager.CacheData
import com.caldetia.velocity.Route

class VelocityRouteBufferTable(private var cacheData: CacheData) {

    /**
     * Null when CacheData has no database; in that case reads return empty results and deletes do
     * nothing.
     */
    private val db: SQLiteDatabase?

    init {
        db = cacheData.db
    }

    /**
     * Parameters follow the column order in INSERT_DATA, 1 through 11. The flags become the text
     * "true" or "false". The later fields are concatenated with an empty string, so a null value
     * is stored as the four-letter text "null" rather than SQL NULL.
     */
    fun insertRoute(model: Route) {
        val statement: SQLiteStatement? = cacheData.db?.compileStatement(INSERT_DATA)
        statement?.bindString(1, model.name)
        statement?.bindString(2, model.routeId)
        statement?.bindString(3, model.status)
        statement?.bindString(4, model.date)
        statement?.bindString(5, "" + model.isActive)
        statement?.bindString(6, "" + model.isFinished)
        statement?.bindString(7, "" + model.business_host_url)
        statement?.bindString(8, "" + model.business_name)
        statement?.bindString(9, "" + model.business_code)
        statement?.bindString(10, "" + model.token)
        statement?.bindString(11, "" + model.phone)
        Log.d("", "======================= velocity Route Inserted ")
        println("*************Inserting *****************")
        statement?.executeInsert()
        statement?.close()
    }

    /**
     * Rows come back ordered by id. parseBoolean yields true only for text equal to "true"
     * ignoring case, so any other stored value, including NULL, reads back as false.
     */
    fun fetchAll(): ArrayList<Route> {
        val list = ArrayList<Route>()
        val cursor = db?.query(TABLE_NAME, null, null, null, null, null, ID)
        cursor?.let {
            while (it.moveToNext()) {
                val model = Route()
                model.id = it.getInt(it.getColumnIndex(ID))

                model.name = it.getString(it.getColumnIndex(NAME))
                model.status = it.getString(it.getColumnIndex(STATUS))
                model.routeId = it.getString(it.getColumnIndex(ROUTE_ID))
                model.date = it.getString(it.getColumnIndex(DATE))
                model.isActive = java.lang.Boolean.parseBoolean(it.getString(it.getColumnIndex(ACTIVE)))
                model.isFinished = java.lang.Boolean.parseBoolean(it.getString(it.getColumnIndex(FINISHED)))
                model.business_host_url = it.getString(it.getColumnIndex(BUSINESS_HOST_URL))
                model.business_name = it.getString(it.getColumnIndex(BUSINESS_NAME))
                model.business_code = it.getString(it.getColumnIndex(BUSINESS_CODE))
                model.token = it.getString(it.getColumnIndex(TOKEN))
                model.phone = it.getString(it.getColumnIndex(PHONE))

                list.add(model)
            }
            it.close()
        }
        return list
    }

    fun deleteAll() {
        db?.delete(TABLE_NAME, null, null)
    }

    fun deleteByRouteId(routeId: String) {
        val checkHandle = arrayOf(routeId)
        val rows = db?.delete(TABLE_NAME, "$ROUTE_ID = ?", checkHandle)
        Log.d("DELTED Route by date", "${rows}rows deleted")
    }

    /**
     * routeType is matched against the status column, and a row is deleted only when all three
     * values match.
     */
    fun deleteByRouteIdRouteType(routeId: String, routeType: String, business_url: String) {
        val checkHandle = arrayOf(routeId, routeType, business_url)
        db?.delete(TABLE_NAME, "$ROUTE_ID =?  and $STATUS =? and $BUSINESS_HOST_URL = ?", checkHandle)
    }

    /**
     * When several rows share the route id, the last one read is returned, and no ORDER BY decides
     * which one that is. No match, or a null database, gives null.
     */
    fun getByRouteId(routeId: String): Route? {
        val list = ArrayList<Route>()
        // The second projection entry is one comma-joined string, which lands in the SELECT text
        // as separate columns, so all twelve columns come back.
        val cursor = db?.query(
            TABLE_NAME, arrayOf(ID,
                "$NAME,$ROUTE_ID,$STATUS,$DATE,$ACTIVE,$FINISHED,$BUSINESS_HOST_URL,$BUSINESS_NAME,$BUSINESS_CODE,$TOKEN,$PHONE"
            ),
            "$ROUTE_ID=?", arrayOf(routeId), null, null, null, null
        )
        cursor?.let {
            while (it.moveToNext()) {
                val model = Route()
                model.id = it.getInt(it.getColumnIndex(ID))

                model.name = it.getString(it.getColumnIndex(NAME))
                model.status = it.getString(it.getColumnIndex(STATUS))
                model.routeId = it.getString(it.getColumnIndex(ROUTE_ID))
                model.date = it.getString(it.getColumnIndex(DATE))
                model.isActive = java.lang.Boolean.parseBoolean(it.getString(it.getColumnIndex(ACTIVE)))
                model.isFinished = java.lang.Boolean.parseBoolean(it.getString(it.getColumnIndex(FINISHED)))
                model.business_host_url = it.getString(it.getColumnIndex(BUSINESS_HOST_URL))
                model.business_name = it.getString(it.getColumnIndex(BUSINESS_NAME))
                model.business_code = it.getString(it.getColumnIndex(BUSINESS_CODE))
                model.token = it.getString(it.getColumnIndex(TOKEN))
                model.phone = it.getString(it.getColumnIndex(PHONE))

                list.add(model)
            }
            it.close()
        }
        return if (list.size > 0) {
            list[list.size - 1]
        } else {
            null
        }
    }

    companion object {
        /**
         * The column names match those in VelocityRouteTable, but these rows live in a separate
         * table.
         */
        const val TABLE_NAME = "velocity_route_buffer"
        const val ID = "id"
        const val NAME = "name"
        const val STATUS = "status"
        const val DATE = "date"
        const val ROUTE_ID = "route_id"
        const val ACTIVE = "active"
        const val FINISHED = "finished"

        const val BUSINESS_HOST_URL = "business_host_url"
        const val BUSINESS_NAME="business_name"
        const val BUSINESS_CODE="business_code"
        const val TOKEN="token"
        const val PHONE="phone"
        /**
         * Has eleven placeholders and does not list id. insertRoute binds by these positions, so
         * any reordering here must be mirrored in the binds.
         */
        private const val INSERT_DATA =
            "insert into $TABLE_NAME($NAME,$ROUTE_ID,$STATUS," + "$DATE,$ACTIVE,$FINISHED,$BUSINESS_HOST_URL,$BUSINESS_NAME,$BUSINESS_CODE,$TOKEN," +
                    "$PHONE)values (?,?,?,?,?,?,?,?,?,?,?)"


    }
}
