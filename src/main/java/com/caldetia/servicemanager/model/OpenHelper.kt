/*
 * Manages the app's SQLite database through OrmLite as one shared helper: getHelper builds a
 * single OpenHelper on first call and returns it after that. onCreate builds cache and buffer
 * tables from the SQL strings in the companion. onUpgrade runs a chain of version checks that
 * create missing tables, add missing columns after probing with existsColumnInTable, and hand data
 * and preference migration to CacheData. The DAO getters create each OrmLite DAO on first use and
 * reuse it afterwards.
 */
package com.caldetia.servicemanager.model

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import android.util.Log

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.dao.Dao
import com.j256.ormlite.support.ConnectionSource
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R

import java.sql.SQLException

/**
 * R.raw.ormlite_config is passed to the OrmLite base class as its table configuration file.
 */
class OpenHelper(context: Context) : OrmLiteSqliteOpenHelper(context, DATABASE_NAME, null, DATABASE_VERSION, R.raw.ormlite_config) {
    companion object {
        private const val DATABASE_NAME = "DispatchTrack.db"
        private val mDatabaseHelper: SQLiteOpenHelper? = null
        /**
         * Raising this number makes the platform call onUpgrade on the next open, with the stored
         * version as oldVer, so each new migration step needs a matching oldVer check there.
         */
        private const val DATABASE_VERSION = 46


        /**
         * Private, like the route and form buffer statements below, and run only in onUpgrade, for
         * stored versions below 4.
         */
        private const val PREFERENCES_TABLE_NAME = "preferences"
        private const val PREFERENCES_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + PREFERENCES_TABLE_NAME + "(key TEXT, value TEXT)"

        private const val ROUTE_TABLE_NAME = "route_db"
        private const val ROUTE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + ROUTE_TABLE_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, route_id INTEGER,date TEXT,job_start LONG default null ,job_finish LONG default null);"


        /**
         * Run only in onUpgrade, for stored versions below 8.
         */
        private const val SERVICE_ORDER_FORMS_BUFFER_TABLE_NAME = "service_order_form_buffer"
        private const val SERVICE_ORDER_FORMS_BUFFER_CREATE =
            "CREATE TABLE IF NOT EXISTS " + SERVICE_ORDER_FORMS_BUFFER_TABLE_NAME + " ( " +
                    "form_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "form_template_id INTEGER NOT NULL, " +
                    "order_id VARCHAR(20)," +
                    "image_path VARCHAR(50)," +
                    "lat DOUBLE ," +
                    "lng DOUBLE );"


        /**
         * drivers, truck, schedule_id and route_id are also added by ALTER TABLE in onUpgrade for
         * older databases, so a column added here needs a matching guarded ALTER step there to
         * reach upgraded installs.
         */
        const val SERVICE_ORDER_CACHE_TABLE_NAME = "scheduled_stop_cache"
        private const val SERVICE_ORDER_CACHE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + SERVICE_ORDER_CACHE_TABLE_NAME + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "stop_id INTEGER," +
                    "schedule_type VARCHAR(50)," +
                    "scheduled_at LONG," +
                    "seq_number INTEGER," +
                    "drivers TEXT," +
                    "truck TEXT," +
                    "schedule_id TEXT," +
                    "attribute_data TEXT," +
                    "route_id TEXT);"

        /**
         * timestamp and dtdl_order_id are also added by guarded ALTER steps in onUpgrade, so this
         * layout and those steps must stay in step.
         */
        const val COMBINED_CUSTOM_VARIABLE_BUFFER_TABLE_NAME = "combined_custom_variable_buffer_table"
        private const val COMBINED_CUSTOM_VARIABLE_BUFFER_CREATE =
            "CREATE TABLE IF NOT EXISTS " + COMBINED_CUSTOM_VARIABLE_BUFFER_TABLE_NAME + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "form_template_field_id TEXT, " +
                    "order_id TEXT, " +
                    "default_value TEXT," +
                    "field_type TEXT," +
                    "field_name TEXT," +
                    "timestamp LONG, " +
                    "value TEXT," +
                    "seq TEXT," +
                    "required TEXT," +
                    "list TEXT," +
                    "deleted TEXT," +
                    "dtdl_order_id TEXT" +
                    ");"


        const val DRIVER_CHECKLIST_CACHE_TABLE_NAME = "driver_checklist_cache"
        private const val DRIVER_CHECKLIST_CACHE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + DRIVER_CHECKLIST_CACHE_TABLE_NAME + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "stop_id INTEGER," +
                    "schedule_type VARCHAR(50)," +
                    "scheduled_at LONG," +
                    "seq_number INTEGER," +
                    "drivers TEXT," +
                    "truck TEXT," +
                    "attribute_data TEXT);"


        const val DRIVER_LOG_EVENT_BUFFER_TABLE_NAME = "driver_log_event_buffer"
        private const val DRIVER_LOG_EVENT_BUFFER_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + DRIVER_LOG_EVENT_BUFFER_TABLE_NAME + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "log_event_id TEXT, " +
                    "status TEXT, " +
                    "lat LONG, " +
                    "lng LONG, " +
                    "timestamp LONG, " +
                    "edit_type TEXT" +
                    ");"


        const val DRIVER_LOG_CACHE_TABLE_NAME = "driver_log_cache"
        private const val DRIVER_LOG_CACHE_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + DRIVER_LOG_CACHE_TABLE_NAME + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "date TEXT, " +
                    "logs TEXT" +
                    ");"

        const val DRIVER_LOG_EMAIL_LATER_TABLE_NAME = "driver_log_email_later_buffer"
        private const val DRIVER_EMAIL_LATER_BUFFER_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + DRIVER_LOG_EMAIL_LATER_TABLE_NAME + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "email TEXT" +
                    ");"

        /**
         * load_table_id is also added in onUpgrade for stored versions below 36.
         */
        const val EVENT_STATUS_BUFFER_TABLE_NAME = "event_status_buffer_table"
        private const val EVENT_STATUS_BUFFER_TABLE_CREATE =
            "CREATE TABLE IF NOT EXISTS " + EVENT_STATUS_BUFFER_TABLE_NAME + " (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                    "event_id TEXT, " +
                    "status TEXT, " +
                    "actual_start_time TEXT, " +
                    "actual_end_time TEXT, " +
                    "lat LONG, " +
                    "lng LONG," +
                    "load_table_id TEXT" +
                    ");"

        @JvmStatic
        @Synchronized
        fun getHelper(context: Context): OpenHelper {
            // Synchronized on the companion, so concurrent first calls still create one instance;
            // the context from the first call is the one kept, and later contexts are ignored.
            if (instance == null)
                instance = OpenHelper(context)

            return instance as OpenHelper
        }


        /**
         * Holds the shared helper for the life of the process; it stays null until getHelper first
         * runs.
         */
        private var instance: OpenHelper? = null
    }


    private var combinedCustomVariableBuffer: Dao<CombinedCustomVariableBuffer, Int>? = null

    private var driverLogsBufferDao: Dao<DriverLogsBuffer, Int>? = null

    private var eventStatusBufferDao: Dao<EventStatusBuffer, Int>? = null

    private var driverChecklistCacheDao: Dao<DriverChecklistCache, Int>? = null

    private var driverLogsCacheDao: Dao<DriverLogsCache, Int>? = null

    private var driverLogsEmailLaterDao: Dao<DriverLogsEmailLaterBuffer, Int>? = null

    private var db: SQLiteDatabase? = null

    @Throws(SQLException::class)
    fun getDriverChecklistCacheDao(): Dao<DriverChecklistCache, Int>? {
        // getDao may throw SQLException, which propagates; the field then stays null, so the next
        // call tries again.
        if (driverChecklistCacheDao == null)
            driverChecklistCacheDao = getDao(DriverChecklistCache::class.java)
        return driverChecklistCacheDao;
    }


    @Throws(SQLException::class)
    fun getEventStatusBufferDao(): Dao<EventStatusBuffer, Int>? {
        if (eventStatusBufferDao == null)
            eventStatusBufferDao = getDao(EventStatusBuffer::class.java)
        return eventStatusBufferDao;
    }

    @Throws(SQLException::class)
    fun getDriverLogsCacheDao(): Dao<DriverLogsCache, Int>? {
        if (driverLogsCacheDao == null)
            driverLogsCacheDao = getDao(DriverLogsCache::class.java)
        return driverLogsCacheDao
    }

    @Throws(SQLException::class)
    fun getDriverLogsEmailLaterDao(): Dao<DriverLogsEmailLaterBuffer, Int>? {
        if (driverLogsEmailLaterDao == null)
            driverLogsEmailLaterDao = getDao(DriverLogsEmailLaterBuffer::class.java)
        return driverLogsEmailLaterDao
    }


    /**
     * Runs only when the database file is first created; every statement uses IF NOT EXISTS, so
     * tables that already exist are left alone.
     */
    override fun onCreate(sqLiteDatabase: SQLiteDatabase, connectionSource: ConnectionSource) {
        sqLiteDatabase.execSQL(SERVICE_ORDER_CACHE_TABLE_CREATE)
        sqLiteDatabase.execSQL(COMBINED_CUSTOM_VARIABLE_BUFFER_CREATE);
        sqLiteDatabase.execSQL(DRIVER_LOG_EVENT_BUFFER_TABLE_CREATE);
        sqLiteDatabase.execSQL(DRIVER_EMAIL_LATER_BUFFER_TABLE_CREATE)
        sqLiteDatabase.execSQL(DRIVER_LOG_CACHE_TABLE_CREATE);
        sqLiteDatabase.execSQL(EVENT_STATUS_BUFFER_TABLE_CREATE);
    }

    /**
     * The checks are cumulative, not else-if: every block whose threshold is above oldVer runs, in
     * order. For example, oldVer 20 skips the blocks up to 19 and runs those for 22, 24, 25, 26,
     * 27, 36, 42, 43 and 45, so CacheData.Upgrade is called eight times with the same oldVer and
     * newVer.
     */
    override fun onUpgrade(
        sqLiteDatabase: SQLiteDatabase,
        connectionSource: ConnectionSource,
        oldVer: Int,
        newVer: Int
    ) {
        // None of the steps below drops a table; they create, alter and copy.
        Log.w("DBHelper", "Upgrading database, this will drop tables and recreate.")
        Log.e("OpenHelper", "****************Upgrading Tables**************************")
        // IF NOT EXISTS makes these creates harmless when the tables are already there.
        if (oldVer < 4) {
            sqLiteDatabase.execSQL(SERVICE_ORDER_CACHE_TABLE_CREATE)
            sqLiteDatabase.execSQL(ROUTE_TABLE_CREATE)
            sqLiteDatabase.execSQL(PREFERENCES_TABLE_CREATE)
        }

        if (oldVer < 8) {
            sqLiteDatabase.execSQL(SERVICE_ORDER_FORMS_BUFFER_CREATE)
        }

        if (oldVer < 13) {
            System.out.println("****************Getting Old version :" + oldVer);
        }

        if (oldVer < 14) {
            System.out.println("****************Getting Old version :" + oldVer);
        }

        try {
            if (oldVer < 15) {
                // Only drivers is probed, and drivers and truck are added together, so a table
                // that has drivers gets neither column; any failure is ignored so the later steps
                // still run.
                if (!existsColumnInTable(sqLiteDatabase, SERVICE_ORDER_CACHE_TABLE_NAME, "drivers")) {
                    sqLiteDatabase.execSQL("ALTER TABLE " + SERVICE_ORDER_CACHE_TABLE_NAME + " ADD COLUMN drivers TEXT")
                    sqLiteDatabase.execSQL("ALTER TABLE " + SERVICE_ORDER_CACHE_TABLE_NAME + " ADD COLUMN truck TEXT")
                }
            }
        } catch (e: Exception) {

        }

        if (oldVer < 16) {
            sqLiteDatabase.execSQL(COMBINED_CUSTOM_VARIABLE_BUFFER_CREATE)
        }

        // Databases newer than version 4 have their tables copied into CacheData by the copy
        // calls. Version 4 and older copy the route DB only at version 1, then copy every non-null
        // entry of the ServiceOrderPrefs shared preferences.
        if (oldVer < 18) {
            Log.e("OpenHelper", "*****************************OldVersion :" + oldVer)
            Log.e("OpenHelper", "*****************************new Version :" + newVer)
            CacheData.getInstance().Upgrade(oldVer, newVer)
            if (oldVer > 4) {
                CacheData.getInstance().copyPreferenceTable(sqLiteDatabase)
                CacheData.getInstance().copyRouteDB(sqLiteDatabase)
                CacheData.getInstance().copyServiceOrderEventBuffer(sqLiteDatabase)
                CacheData.getInstance().copyImageBuffer(sqLiteDatabase)
                CacheData.getInstance().copyNotesBuffer(sqLiteDatabase)
                CacheData.getInstance().copyFormsBuffer(sqLiteDatabase)
                CacheData.getInstance().copySignatureBuffer(sqLiteDatabase)
                CacheData.getInstance().copyServiceOrderServicesBuffer(sqLiteDatabase)
                if (oldVer > 1)
                    CacheData.getInstance().copyFormTemplateDb(sqLiteDatabase)
            } else {
                if (oldVer == 1)
                    CacheData.getInstance().copyRouteDB(sqLiteDatabase)
                val activePrefs = CacheData.getInstance().getSharedPreferences("ServiceOrderPrefs", Context.MODE_PRIVATE)
                try {
                    // Each value is stored through toString, so numbers and booleans become text;
                    // an exception on one entry ends the loop and is only printed.
                    for ((key, value) in activePrefs.all) {
                        if (value != null && key != null) {
                            Log.d("map values", key + ": " + value)
                            CacheData.getInstance().writePreference(key, value.toString())
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Records under database_upgraded that this step ran, whichever branch was taken.
            CacheData.getInstance().setStringPreference("database_upgraded", "true")
        }

        if (oldVer < 19) {
            CacheData.getInstance().Upgrade(oldVer, newVer)
        }

        // onCreate makes these same tables; IF NOT EXISTS keeps that from clashing.
        if (oldVer < 22) {
            sqLiteDatabase.execSQL(DRIVER_EMAIL_LATER_BUFFER_TABLE_CREATE)
            sqLiteDatabase.execSQL(DRIVER_LOG_EVENT_BUFFER_TABLE_CREATE)
            sqLiteDatabase.execSQL(DRIVER_LOG_CACHE_TABLE_CREATE)
        }

        if (oldVer < 24) {
            sqLiteDatabase.execSQL(EVENT_STATUS_BUFFER_TABLE_CREATE)
            CacheData.getInstance().Upgrade(oldVer, newVer)
        }

        if (oldVer < 25) {
            CacheData.getInstance().Upgrade(oldVer, newVer)
            try {
                // Each ALTER is guarded because SQLite ADD COLUMN fails on an existing column.
                // Both run in one try, so an error on the first skips the second, and the error
                // itself is swallowed.
                if (!existsColumnInTable(sqLiteDatabase, SERVICE_ORDER_CACHE_TABLE_NAME, "schedule_id")) {
                    sqLiteDatabase.execSQL("ALTER TABLE " + SERVICE_ORDER_CACHE_TABLE_NAME + " ADD COLUMN schedule_id TEXT")
                }
                if (!existsColumnInTable(sqLiteDatabase, COMBINED_CUSTOM_VARIABLE_BUFFER_TABLE_NAME, "timestamp")) {
                    sqLiteDatabase.execSQL("ALTER TABLE " + COMBINED_CUSTOM_VARIABLE_BUFFER_TABLE_NAME + " ADD COLUMN timestamp LONG")
                }
            } catch (e: Exception) {

            }
        }

        if (oldVer < 26) {
            CacheData.getInstance().Upgrade(oldVer, newVer)
        }

        if (oldVer < 27) {
            CacheData.getInstance().Upgrade(oldVer, newVer)
        }

        // Unlike the earlier ALTER steps, these are not wrapped in try, so an exception here
        // propagates out of onUpgrade.
        if (oldVer < 36) {
            CacheData.getInstance().Upgrade(oldVer, newVer)
            if (!existsColumnInTable(sqLiteDatabase, SERVICE_ORDER_CACHE_TABLE_NAME, "route_id")) {
                sqLiteDatabase.execSQL("ALTER TABLE " + SERVICE_ORDER_CACHE_TABLE_NAME + " ADD COLUMN route_id TEXT ")
            }
            if (!existsColumnInTable(sqLiteDatabase, EVENT_STATUS_BUFFER_TABLE_NAME, "load_table_id")) {
                sqLiteDatabase?.execSQL("ALTER TABLE ${EVENT_STATUS_BUFFER_TABLE_NAME} ADD COLUMN load_table_id TEXT ")
            }
        }
        if (oldVer < 42) {
            CacheData.getInstance().Upgrade(oldVer, newVer)
        }
        if (oldVer < 43) {
            CacheData.getInstance().Upgrade(oldVer, newVer)

        }
        // The inner check limits the dtdl_order_id column to stored versions below 44, so a
        // database at 44 gets only the Upgrade call.
        if (oldVer < 45) {
            CacheData.getInstance().Upgrade(oldVer, newVer)
            if (oldVer < 44) {
                if (!existsColumnInTable(sqLiteDatabase, COMBINED_CUSTOM_VARIABLE_BUFFER_TABLE_NAME, "dtdl_order_id")) {
                    // Existing rows receive the declared default instead of null.
                    val alterQuery = "ALTER TABLE " + COMBINED_CUSTOM_VARIABLE_BUFFER_TABLE_NAME + " ADD COLUMN dtdl_order_id TEXT DEFAULT ''"
                    sqLiteDatabase.execSQL(alterQuery)
                }
            }


        }


    }


    /**
     * Returns false both when the column is missing and when the query throws, for example because
     * the table does not exist; the cursor is closed in either case.
     */
    fun existsColumnInTable(inDatabase: SQLiteDatabase, inTable: String, columnToCheck: String?): Boolean {
        var mCursor: Cursor? = null
        var bool = false
        try {
            // Empty query, only the column layout is needed
            mCursor = inDatabase.rawQuery("SELECT * FROM $inTable LIMIT 0", null)

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor!!.getColumnIndex(columnToCheck) != -1)
                bool = true

        } catch (e: Exception) {

        } finally {
            mCursor?.close()
        }
        return bool
    }

    /**
     * Returns a star-projected Dao, so callers cast it before using it with
     * CombinedCustomVariableBuffer and Int ids; the field is cached like the other getters.
     */
    @Throws(SQLException::class)
    fun getCombinedCustomFieldDao(): Dao<*, *>? {
        if (combinedCustomVariableBuffer == null)
            combinedCustomVariableBuffer = getDao(CombinedCustomVariableBuffer::class.java)
        return combinedCustomVariableBuffer
    }


    /**
     * Same lazy caching and star-projected return as getCombinedCustomFieldDao, here for
     * DriverLogsBuffer.
     */
    @Throws(SQLException::class)
    fun getDriverLogsEventDao(): Dao<*, *>? {
        if (driverLogsBufferDao == null)
            driverLogsBufferDao = getDao(DriverLogsBuffer::class.java)
        return driverLogsBufferDao
    }


}
