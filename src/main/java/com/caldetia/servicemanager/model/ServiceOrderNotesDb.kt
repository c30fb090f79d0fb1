/*
 * Stores and reads plain service order notes in the service_order_notes table of the CacheData
 * database. The constructor compiles one insert statement, and insertNotes reuses it on every
 * call. A database must therefore be present when the object is built before insertNotes can work.
 * fetchAll returns an order's notes newest first, and deleteServiceOrderNotes clears all of them.
 */
package com.caldetia.servicemanager.model

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.caldetia.servicemanager.CacheData
import java.util.Calendar

class ServiceOrderNotesDb {
    private var mCacheData: CacheData?=null
    private val db: SQLiteDatabase?
    private lateinit var insertServiceOrderNotesStmt: SQLiteStatement

    constructor(cacheData: CacheData) {
        this.mCacheData = cacheData
        db=cacheData.db
        // The statement stays uninitialized when there is no database
        db?.let {
            insertServiceOrderNotesStmt = it.compileStatement(INSERT_SERVICE_ORDER_NOTES)
        }
    }

    /**
     * Each call's bindings replace the previous call's values, and the statement is left open for
     * the next insert. The time is stored in whole seconds, and the method returns the new row ID.
     */
    fun insertNotes(id: String?, notes: String?, cal: Calendar): Long {
        insertServiceOrderNotesStmt.bindString(1, id)
        insertServiceOrderNotesStmt.bindString(2, notes)
        insertServiceOrderNotesStmt.bindLong(3, cal.timeInMillis / 1000)
        return insertServiceOrderNotesStmt.executeInsert()

    }


    /**
     * Ordered by notes_id, highest first. The list is empty when no rows match or there is no
     * database.
     */
    fun fetchAll(id: String): ArrayList<ServiceOrderNote> {
        val list = ArrayList<ServiceOrderNote>()
        var cursor: Cursor? = null
        cursor = db?.query(
                SERVICE_ORDER_NOTES_TABLE_NAME,
                SERVICE_ORDER_NOTES_COLUMNS,
                "service_order_id=?",
                arrayOf(id), null, null,
                "notes_id desc"
        )
        cursor?.moveToFirst()

        if (cursor!=null) {
            val cnt = cursor.count

            for (i in 0 until cnt) {
                val notes=ServiceOrderNote()
                // id takes the service_order_id column. notes_id at index 0 is not read.
                notes.id = cursor.getString(1)
                notes.message = cursor.getString(2)
                // Stored seconds are scaled back up, so 1234 becomes 1234000 ms.
                val temp = cursor.getLong(3)
                val cal = Calendar.getInstance()
                cal.timeInMillis = temp * 1000
                notes.timestamp = cal

                list.add(notes)
                cursor.moveToNext()
            }

            cursor.close()
        }

        return list
    }

    fun deleteServiceOrderNotes(id: String) {
        val delete = "delete from service_order_notes where service_order_id = ?"
        if (db != null) {
            val stat = db!!.compileStatement(delete)
            // The finally block closes the statement even when bind or execute throws.
            try {
                stat.bindString(1, id)
                stat.execute()
            } finally {
                stat.close()
            }
        }
    }

    companion object {

        private const val SERVICE_ORDER_NOTES_TABLE_NAME = "service_order_notes"

        private val SERVICE_ORDER_NOTES_COLUMNS = arrayOf("notes_id", "service_order_id", "notes", "notes_created_at")

        private const val INSERT_SERVICE_ORDER_NOTES = "insert into service_order_notes(service_order_id,notes,notes_created_at) values (?,?,?)"

    }
}
