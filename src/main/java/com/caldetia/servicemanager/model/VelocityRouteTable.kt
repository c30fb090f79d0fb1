/*
 * Holds Route records in the velocity_route table, with the same column layout and text encoding
 * as the buffer table but its own lookups. insertRoute adds one row, and fetchAll lists all rows
 * by id. getByRouteId returns a single route, getByPhone returns every route tied to a phone, and
 * deleteByRouteId removes a route only under a given business host URL. Each reader rebuilds Route
 * field by field through getColumnIndex, so a column added to INSERT_DATA has to be added to every
 * reader by hand.
 */
package com.caldetia.servicemanager.model

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import android.util.Log
import com.caldetia.servicemanager.CacheData
import com.caldetia.velocity.Route

class VelocityRouteTable(private var cacheData: CacheData) {

    /**
     * Null when CacheData has no database; then every query and delete here is skipped, and the
     * readers return null or an empty list.
     */
    private val db: SQLiteDatabase?

    init {
        db = cacheData.db
    }

    /**
     * Binding order is name, route id, status, date, active, finished, host URL, business name,
     * business code, token, phone. active and finished become "true" or "false". For the last five
     * fields, the string concatenation turns a null into the text "null".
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
     * Reads every column of every row in id order. A stored flag reads back as true only when its
     * text is "true", ignoring case.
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

    /**
     * A row is removed only when both the route id and the host URL match, so the same route id
     * stored under another business is kept.
     */
    fun deleteByRouteId(routeId: String, business_url: String) {
        val checkHandle = arrayOf(routeId, business_url)
        val rows = db?.delete(TABLE_NAME, "$ROUTE_ID = ? and $BUSINESS_HOST_URL = ?", checkHandle)
        Log.d("DELTED Route by date", "${rows}rows deleted")
    }

    /**
     * Returns only the first matching row, with no ORDER BY choosing it; other rows with the same
     * route id are ignored. The cursor is closed on both the found and the not-found path.
     */
    fun getByRouteId(routeId: String): Route? {
        // The second projection entry is a single comma-joined string that ends up as separate
        // columns in the SELECT text, so all twelve columns are returned.
        val cursor = db?.query(
            TABLE_NAME, arrayOf(
                ID,
                "$NAME,$ROUTE_ID,$STATUS,$DATE,$ACTIVE,$FINISHED,$BUSINESS_HOST_URL,$BUSINESS_NAME,$BUSINESS_CODE,$TOKEN,$PHONE"
            ),
            "$ROUTE_ID=?", arrayOf(routeId), null, null, null, null
        )

        // Checking count > 0 first guarantees that moveToFirst lands on a row before the getters
        // run.
        if (cursor != null && cursor.count > 0) {
            cursor.moveToFirst()
            val model = Route()
            model.id = cursor.getInt(cursor.getColumnIndex(ID))
            model.name = cursor.getString(cursor.getColumnIndex(NAME))
            model.routeId = cursor.getString(cursor.getColumnIndex(ROUTE_ID))
            model.status = cursor.getString(cursor.getColumnIndex(STATUS))
            model.date = cursor.getString(cursor.getColumnIndex(DATE))
            model.isActive = java.lang.Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(ACTIVE)))
            model.isFinished = java.lang.Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(FINISHED)))
            model.business_host_url = cursor.getString(cursor.getColumnIndex(BUSINESS_HOST_URL))
            model.business_name = cursor.getString(cursor.getColumnIndex(BUSINESS_NAME))
            model.business_code = cursor.getString(cursor.getColumnIndex(BUSINESS_CODE))
            model.token = cursor.getString(cursor.getColumnIndex(TOKEN))
            model.phone = cursor.getString(cursor.getColumnIndex(PHONE))
            cursor.close()
            return model
        }
        cursor?.close()
        return null
    }

    /**
     * Lists every route whose phone text equals the argument exactly, in the order SQLite returns
     * them. A null database or no match gives an empty list.
     */
    fun getByPhone(phone: String): ArrayList<Route> {
        val cursor = db?.query(
            TABLE_NAME, arrayOf(
                ID,
                "$NAME,$ROUTE_ID,$STATUS,$DATE,$ACTIVE,$FINISHED,$BUSINESS_HOST_URL,$BUSINESS_NAME,$BUSINESS_CODE,$TOKEN,$PHONE"
            ),
            "$PHONE=?", arrayOf(phone), null, null, null, null
        )
        val list = ArrayList<Route>()
        if (cursor != null) {
            while (cursor.moveToNext()) {
                val model = Route()
                model.id = cursor.getInt(cursor.getColumnIndex(ID))
                model.name = cursor.getString(cursor.getColumnIndex(NAME))
                model.status = cursor.getString(cursor.getColumnIndex(STATUS))
                model.routeId = cursor.getString(cursor.getColumnIndex(ROUTE_ID))
                model.date = cursor.getString(cursor.getColumnIndex(DATE))
                model.isActive = java.lang.Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(ACTIVE)))
                model.isFinished = java.lang.Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex(FINISHED)))
                model.business_host_url = cursor.getString(cursor.getColumnIndex(BUSINESS_HOST_URL))
                model.business_name = cursor.getString(cursor.getColumnIndex(BUSINESS_NAME))
                model.business_code = cursor.getString(cursor.getColumnIndex(BUSINESS_CODE))
                model.token = cursor.getString(cursor.getColumnIndex(TOKEN))
                model.phone = cursor.getString(cursor.getColumnIndex(PHONE))
                list.add(model)
            }
            cursor.close()
        }
        return list
    }

    companion object {

        const val TABLE_NAME = "velocity_route"
        const val ID = "id"
        const val NAME = "name"
        const val STATUS = "status"
        const val DATE = "date"
        const val ROUTE_ID = "route_id"
        const val ACTIVE = "active"
        const val FINISHED = "finished"

        const val BUSINESS_CODE = "business_code"
        const val BUSINESS_NAME = "business_name"
        const val BUSINESS_HOST_URL = "business_host_url"
        const val TOKEN = "token"
        const val PHONE = "phone"

        /**
         * Has eleven placeholders, one for every column except id. insertRoute binds by these
         * positions, so any reordering here must be mirrored in its binds.
         */
        private const val INSERT_DATA =
                "insert into $TABLE_NAME($NAME,$ROUTE_ID,$STATUS," +
                        "$DATE,$ACTIVE,$FINISHED,$BUSINESS_HOST_URL,$BUSINESS_NAME,$BUSINESS_CODE,$TOKEN,$PHONE)" +
                        "values (?,?,?,?,?,?,?,?,?,?,?)"


    }
}
