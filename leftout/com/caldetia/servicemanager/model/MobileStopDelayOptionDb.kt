/*
 * Reads and writes delay options in the mobile_stop_delay_option table through the SQLiteDatabase
 * taken from the CacheData passed in. Rows move between ContentValues or cursors and
 * MobileStopDelayOption objects through the id and name columns. When that database is null, each
 * method does nothing or returns 0, an empty list or null.
 */
package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

import com.caldetia.servicemanager.CacheData

class MobileStopDelayOptionDb(cacheData: CacheData) {
    private var mCacheData: CacheData? = cacheData;

    companion object {
        const val DELAY_OPTIONS_TABLE = "mobile_stop_delay_option"
        const val ID = "id"
        const val NAME = "name"
    }

    /**
     * Read once when the object is built, so a later change to the database held by CacheData is
     * not seen here.
     */
    private val db: SQLiteDatabase? = mCacheData?.db;
    private lateinit var insert: SQLiteStatement

    fun insertMobileStopDelayOptions(stopsDelayOption: MobileStopDelayOption): Long {
        val initialValues = ContentValues()

        initialValues.put(ID, stopsDelayOption.getId())
        initialValues.put(NAME, stopsDelayOption.getName())
        // Returns the new row id, -1 from insert when the insert fails, or 0 when there is no
        // database.
        return db?.insert(DELAY_OPTIONS_TABLE, ID, initialValues) ?: 0
    }

    fun fetchAll(): ArrayList<MobileStopDelayOption> {
        val options: ArrayList<MobileStopDelayOption> = ArrayList<MobileStopDelayOption>()

        val cursor = db?.query(
            DELAY_OPTIONS_TABLE,
            null,
            null,
            null, null,
            null,
            ID + " desc"
        )

        if (cursor != null) {
            while (cursor.moveToNext()) {
                val option = MobileStopDelayOption()
                option.setId(cursor.getInt(cursor.getColumnIndex(ID)))
                option.setName(cursor.getString(cursor.getColumnIndex(NAME)))
                options.add(option)
            }
            cursor.close()
        }

        return options
    }

    fun deleteAllMobileDelayOptions() {
        db?.delete(
            DELAY_OPTIONS_TABLE,
            null,
            null
        )
    }

    fun getMobielDelayOption(delayOptionId: Int): MobileStopDelayOption? {
        var option: MobileStopDelayOption? = null

        val cursor = db?.query(
            DELAY_OPTIONS_TABLE,
            null,
            "$ID=\"$delayOptionId\"",
            null, null,
            null,
            "$ID desc"
        )
        if (cursor != null) {
            // Each matching row overwrites option, so with several matches the last row in
            // descending id order, the lowest id, is returned; no match leaves it null.
            while (cursor.moveToNext()) {
                option = MobileStopDelayOption()
                option.setId(cursor.getInt(cursor.getColumnIndex(ID)))
                option.setName(cursor.getString(cursor.getColumnIndex(NAME)))
            }
            cursor.close()
        }

        return option
    }

}
