/*
 * Stores one flags string per route and business host in the velocity_business_flag table. Each
 * row is keyed by the pair of route_id and business_host_url. getByRouteId reads the flags for
 * that pair, updateRoute rewrites the row for the pair or adds one when none exists, and
 * deleteByRouteId removes it. insertRoute adds a row without checking for an existing one, so
 * calling it twice for the same pair leaves two rows; getByRouteId then returns whichever row the
 * cursor lists first. deleteAll empties the table.
 */
package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.util.Log
import com.caldetia.servicemanager.CacheData
import com.caldetia.velocity.Route

class VelocityBusinessFlags(private var cacheData: CacheData) {
    private val db = cacheData.db

    /**
     * Each value is bound with bindString, which rejects null, so flags and the route's id, host,
     * name and code need to be non-null here.
     */
    fun insertRoute(model: Route, flags:String?) {

        val statement = cacheData.db?.compileStatement(INSERT_DATA)
        statement?.bindString(1, model.routeId)
        statement?.bindString(2, flags)
        statement?.bindString(3, model.business_host_url)
        statement?.bindString(4, model.business_name)
        statement?.bindString(5, model.business_code)

        Log.d("", "======================= velocity Business Flag Inserted ")
        println("*************Inserting *****************")
        statement?.executeInsert()
        statement?.close()
    }

    /**
     * Returns the flags of the first matching row, or null when no row matches or the database is
     * unavailable.
     */
    fun getByRouteId(routeId: String, business_url: String):String? {

        var flag: String? = null
        // The projection is a single comma-joined string, which SQLite reads as several columns,
        // so getColumnIndex(FLAGS) still finds the flags column.
        val cursor = db?.query(TABLE_NAME, arrayOf("$ID,$ROUTE_ID,$FLAGS,$BUSINESS_HOST_URL,$BUSINESS_NAME,$BUSINESS_CODE"),
            "$ROUTE_ID=? and $BUSINESS_HOST_URL=?",
            arrayOf(routeId, business_url), null,null,null,null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            flag = cursor.getString(cursor.getColumnIndex(FLAGS))
        }

        cursor?.close()
        return flag
    }

    /**
     * Works as an upsert: a lookup on the same route and host key decides between an update and an
     * insert.
     */
    fun updateRoute(route1: Route, flags:String?) {

        val cursor = db?.query(TABLE_NAME, arrayOf("$ID,$ROUTE_ID,$FLAGS,$BUSINESS_HOST_URL,$BUSINESS_NAME,$BUSINESS_CODE"), "$ROUTE_ID=? and $BUSINESS_HOST_URL=?", arrayOf(route1.routeId, route1.business_host_url), null,null,null,null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()

            val values = ContentValues()
            values.put(ROUTE_ID, route1.routeId)
            values.put(FLAGS, flags)
            values.put(BUSINESS_HOST_URL, route1.business_host_url)
            values.put(BUSINESS_NAME, route1.business_name)
            values.put(BUSINESS_CODE, route1.business_code)
            // Rewrites every row matching the pair, not just the first, and prints how many rows
            // changed.
            println("*************Updating ***************** " + db?.update(TABLE_NAME, values, "$ROUTE_ID = ? and $BUSINESS_HOST_URL= ?", arrayOf(route1.routeId, route1.business_host_url)))
        }
        else {
            // UPDATE_DATA holds the same insert statement as INSERT_DATA, so this branch adds a
            // new row for a pair that had none; its values must be non-null for bindString.
            val statement = cacheData.db?.compileStatement(UPDATE_DATA)
            statement?.bindString(1, route1.routeId)
            statement?.bindString(2, flags)
            statement?.bindString(3, route1.business_host_url)
            statement?.bindString(4, route1.business_name)
            statement?.bindString(5, route1.business_code)

            Log.d("", "======================= velocity Business Flag Inserted ")
            println("*************Inserting *****************")
            statement?.executeInsert()
            statement?.close()
        }
        cursor?.close()
    }

    fun deleteAll() {
        db?.delete(TABLE_NAME, null, null)
    }

    fun deleteByRouteId(routeId: String, business_url: String) {
        val rs = db?.delete(TABLE_NAME, "$ROUTE_ID = ? and $BUSINESS_HOST_URL = ?", arrayOf(routeId, business_url))
        Log.d("DELTED Route by date", rs.toString() + "rows deleted")
    }

    companion object {
        const val TABLE_NAME = "velocity_business_flag"
        const val ID = "id"
        const val ROUTE_ID = "route_id"
        const val FLAGS = "flags"
        const val BUSINESS_HOST_URL = "business_host_url"
        const val BUSINESS_NAME = "business_name"
        const val BUSINESS_CODE = "business_code"

        private const val INSERT_DATA = "insert into $TABLE_NAME(route_id,flags,business_host_url,business_name,business_code)values (?,?,?,?,?)"
        private const val UPDATE_DATA = "insert into $TABLE_NAME(route_id,flags,business_host_url,business_name,business_code)values (?,?,?,?,?)"
    }

}
