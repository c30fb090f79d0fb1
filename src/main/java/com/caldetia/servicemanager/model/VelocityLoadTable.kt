/*
 * Persists routes in the velocity_load_route table and maps rows back to Route objects. Inserts
 * and updates write every field, and active and finished are stored as "true"/"false" text that is
 * parsed back with toBoolean. Rows are found either by the pair of route_id and business_host_url
 * or by the id column, which the insert leaves to the database and which updateRoute expects in
 * route.load_table_id. fetchAll, getByRouteId and getRouteByTableId repeat the same
 * column-to-field mapping. A new column therefore has to be added to the insert, the update and
 * all three readers. deleteByPhone keeps only the rows of one phone.
 */
package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.util.Log
import com.caldetia.servicemanager.CacheData
import com.caldetia.velocity.Route

class VelocityLoadTable(private var cacheData: CacheData) {
    private val db = cacheData.db

    /**
     * Fields from index 5 on are joined with "", so a null value is stored as the text "null"
     * rather than SQL NULL. name, routeId, status and date go through bindString directly and must
     * be non-null.
     */
    fun insertRoute(model: Route) {

        val statement = cacheData.db?.compileStatement(INSERT_DATA)
        statement?.bindString(1, model.name)
        statement?.bindString(2, model.routeId)
        statement?.bindString(3, model.status)
        statement?.bindString(4, model.date)
        statement?.bindString(5, ""+model.isActive)
        statement?.bindString(6, ""+model.isFinished)
        statement?.bindString(7, ""+model.business_host_url)
        statement?.bindString(8, ""+model.business_name)
        statement?.bindString(9, ""+model.business_code)
        statement?.bindString(10, ""+model.token)
        statement?.bindString(11, ""+model.phone)
        Log.d("", "======================= velocity Route Inserted ")
        println("*************Inserting *****************")
        statement?.executeInsert()
        statement?.close()
    }

    fun fetchAll(): ArrayList<Route> {
        val list = ArrayList<Route>()

        // A null projection reads every column, and rows come back in ascending id order.
        val cursor = db?.query(TABLE_NAME, null, null, null, null,null,ID)
        cursor?.let {
            // The cursor starts before the first row, so moveToNext visits each row once, and an
            // empty table yields an empty list.
            while (cursor.moveToNext()) {
                val route = Route()

                route.id= cursor.getInt(cursor.getColumnIndex(ID))
                route.name = cursor.getString(cursor.getColumnIndex(NAME))
                route.status = cursor.getString(cursor.getColumnIndex(STATUS))
                route.routeId = cursor.getString(cursor.getColumnIndex(ROUTE_ID))
                route.date = cursor.getString(cursor.getColumnIndex(DATE))
                // toBoolean is true only for "true" in any letter case; any other stored text
                // gives false.
                route.isActive = cursor.getString(cursor.getColumnIndex(ACTIVE)).toBoolean()
                route.isFinished = cursor.getString(cursor.getColumnIndex(FINISHED)).toBoolean()
                route.business_host_url = cursor.getString(cursor.getColumnIndex(BUSINESS_HOST_URL))
                route.business_name = cursor.getString(cursor.getColumnIndex(BUSINESS_NAME))
                route.business_code = cursor.getString(cursor.getColumnIndex(BUSINESS_CODE))
                route.token = cursor.getString(cursor.getColumnIndex(TOKEN))
                route.phone = cursor.getString(cursor.getColumnIndex(PHONE))

                list.add(route)
            }
            cursor.close()
        }
        return list

    }

    fun deleteAll() {
        db?.delete(TABLE_NAME, null, null)
    }

    fun deleteByRouteId(routeId: String, business_url: String) {
        // Removes every row for that route and host pair and logs the count.
        val rs = db?.delete(TABLE_NAME, "$ROUTE_ID = ? and $BUSINESS_HOST_URL = ?", arrayOf(routeId, business_url))
        Log.d("DELTED Route by date", rs.toString() + "rows deleted")
    }

    fun deleteByPhone(phone: String) {
        // The != condition deletes all rows whose phone differs from the given one, keeping that
        // phone's routes. Rows with a NULL phone do not match != in SQL and stay.
        val rs = db?.delete(TABLE_NAME, "$PHONE != ?", arrayOf(phone))
        Log.d("DELTED Route by date", rs.toString() + "rows deleted")
    }

    /**
     * Returns the first row for the route and host pair as a Route, or null when none matches.
     */
    fun getByRouteId(routeId: String, business_url: String): Route? {

        var route: Route? = null
        // The second projection entry is a comma-joined list, which SQLite reads as several
        // columns, so getColumnIndex still finds each name.
        val cursor = db?.query(TABLE_NAME, arrayOf(ID, "$NAME,$ROUTE_ID,$STATUS,$DATE,$ACTIVE,$FINISHED,$BUSINESS_HOST_URL,$BUSINESS_NAME,$BUSINESS_CODE,$TOKEN,$PHONE"), "$ROUTE_ID=? and $BUSINESS_HOST_URL=?", arrayOf(routeId, business_url), null,null,null,null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            route = Route()
            route.id = cursor.getInt(cursor.getColumnIndex(ID))
            route.name = cursor.getString(cursor.getColumnIndex(NAME))
            route.routeId = cursor.getString(cursor.getColumnIndex(ROUTE_ID))
            route.status = cursor.getString(cursor.getColumnIndex(STATUS))
            route.date = cursor.getString(cursor.getColumnIndex(DATE))
            route.isActive = cursor.getString(cursor.getColumnIndex(ACTIVE)).toBoolean()
            route.isFinished = cursor.getString(cursor.getColumnIndex(FINISHED)).toBoolean()
            route.business_host_url = cursor.getString(cursor.getColumnIndex(BUSINESS_HOST_URL))
            route.business_name = cursor.getString(cursor.getColumnIndex(BUSINESS_NAME))
            route.business_code = cursor.getString(cursor.getColumnIndex(BUSINESS_CODE))
            route.token = cursor.getString(cursor.getColumnIndex(TOKEN))
            route.phone = cursor.getString(cursor.getColumnIndex(PHONE))

        }

        cursor?.close()
        return route
    }

    /**
     * Looks up a single row by its id column; the Int is passed as a string argument, so 7 becomes
     * "7".
     */
    fun getRouteByTableId(load_table_id:Int): Route?{

        var route: Route? = null
        val cursor = db?.query(TABLE_NAME, arrayOf(ID, "$NAME,$ROUTE_ID,$STATUS,$DATE,$ACTIVE,$FINISHED,$BUSINESS_HOST_URL,$BUSINESS_NAME,$BUSINESS_CODE,$TOKEN,$PHONE"), "$ID=?", arrayOf(""+load_table_id), null,null,null,null)
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            route = Route()
            route.id = cursor.getInt(cursor.getColumnIndex(ID))
            route.name = cursor.getString(cursor.getColumnIndex(NAME))
            route.routeId = cursor.getString(cursor.getColumnIndex(ROUTE_ID))
            route.status = cursor.getString(cursor.getColumnIndex(STATUS))
            route.date = cursor.getString(cursor.getColumnIndex(DATE))
            route.isActive = cursor.getString(cursor.getColumnIndex(ACTIVE)).toBoolean()
            route.isFinished = cursor.getString(cursor.getColumnIndex(FINISHED)).toBoolean()
            route.business_host_url = cursor.getString(cursor.getColumnIndex(BUSINESS_HOST_URL))
            route.business_name = cursor.getString(cursor.getColumnIndex(BUSINESS_NAME))
            route.business_code = cursor.getString(cursor.getColumnIndex(BUSINESS_CODE))
            route.token = cursor.getString(cursor.getColumnIndex(TOKEN))
            route.phone = cursor.getString(cursor.getColumnIndex(PHONE))

        }

        cursor?.close()
        return route
    }

    /**
     * Overwrites all columns of the row whose id equals route.load_table_id. routeId and host are
     * rewritten too, so this can move a row to a different route and host key. If no row has that
     * id, nothing changes and the printed count is 0.
     */
    fun updateRoute(route: Route) {


        val values = ContentValues()
        values.put(ROUTE_ID, route.routeId)
        values.put(NAME, route.name)
        values.put(STATUS, route.status)
        values.put(DATE, route.date)
        values.put(ACTIVE, ""+route.isActive)
        values.put(FINISHED, ""+route.isFinished)
        values.put(BUSINESS_HOST_URL, route.business_host_url)
        values.put(BUSINESS_NAME, route.business_name)
        values.put(BUSINESS_CODE, route.business_code)
        values.put(TOKEN, route.token)
        values.put(PHONE, route.phone)
        // Active and finished are turned into "true"/"false" text the same way as in insertRoute,
        // so the readers can parse them back.
        println("*************Updating ***************** " + db?.update(TABLE_NAME, values, "$ID = ?", arrayOf(route.load_table_id)))
    }


    companion object {
        const val TABLE_NAME = "velocity_load_route"
        const val ID = "id"
        const val NAME = "name"
        const val ROUTE_ID = "route_id"
        const val STATUS = "status"
        const val DATE = "date"
        const val ACTIVE = "active"
        const val FINISHED = "finished"
        const val BUSINESS_HOST_URL = "business_host_url"
        const val BUSINESS_NAME = "business_name"
        const val BUSINESS_CODE = "business_code"
        const val TOKEN = "token"
        const val PHONE = "phone"
        private const val INSERT_DATA = "insert into $TABLE_NAME(name,route_id,status,date,active,finished,business_host_url,business_name,business_code,token,phone)values (?,?,?,?,?,?,?,?,?,?,?)"
        private const val UPDATE_DATA = "insert into $TABLE_NAME(name,route_id,status,date,active,finished,business_host_url,business_name,business_code,token,phone)values (?,?,?,?,?,?,?,?,?,?,?)"
    }
}
