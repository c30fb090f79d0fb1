package com.caldetia.servicemanager.model

import android.content.ContentValues
import android.database.Cursor
import android.database.DatabaseUtils
import android.util.Log

import com.caldetia.servicemanager.CacheData

/**
 * Key-value store over the preferences table in CacheData's database. Every value is stored as
 * text and converted back on read.
 */
class PreferencesDb {

    private var cacheData: CacheData? = null


    constructor(cacheData: CacheData?) {
        this.cacheData = cacheData
    }

    companion object {


        private const val INSERT_PREFERENCES_TABLE = "insert into preferences(key, value)values (?,?)"
        private const val UPDATE_PREFERENCES_TABLE_KEY = "update preferences set key = ? where key LIKE ?"
        private const val UPDATE_PREFERENCES_TABLE = "update preferences set value = ? where key = ?"
        private const val PREFERENCES_TABLE_NAME = "preferences"
        const val KEY = "key"
        const val VALUE = "value"

        private val PREFERENCES_TABLE_COLUMNS = arrayOf(KEY, VALUE)
    }

    /**
     * Get count of existing records
     *
     * @param key is preference key
     * @return the count of existing records
     */
    private fun getExistingRecordCount(key: String): Int {
        var count = 0
        var cursor: Cursor? = null
        val query = "SELECT * FROM $PREFERENCES_TABLE_NAME WHERE $KEY LIKE ?"
        if (null != cacheData?.db) {
            if (null != cacheData && null != cacheData?.db) {
                // The pattern "%key" counts every row whose key ends with key, not only an exact
                // match. LIKE also treats % and _ inside key as wildcards and ignores ASCII case.
                cursor = cacheData?.db?.rawQuery(query, arrayOf("%$key"))
            }
            if (null != cursor) {
                count = cursor.count
            }
            if (null != cursor) {
                cursor.close()
            }
        }
        return count
    }

    /**
     * Read preferences
     *
     * @param key is preference key
     * @return the preference value
     */
    private fun readPreference(key: String): String? {
        var value: String? = null
        try {
            val query = "SELECT $VALUE FROM $PREFERENCES_TABLE_NAME WHERE $KEY = ? limit 1"
            if (null != cacheData?.db) {
                val sqliteDb = cacheData?.db
                var cursor: Cursor? = null
                if (null != cacheData && null != sqliteDb) {
                    cursor = sqliteDb.rawQuery(query, arrayOf(key))
                }
                cursor?.moveToFirst()
                if ((cursor?.count ?: 0) > 0) {
                    value = cursor?.getString(0)
                }
                cursor?.close()
            }
        } catch (e: Exception) {
            // Any SQL error is swallowed and null is returned, so typed readers fall back to their
            // defaults.
            e.printStackTrace()
            Log.d("", "Sql exception")
        }
        return value
    }

    /**
     * Removes a preference key
     */
    fun removeKey(key: String): Int {
        try {
            // Re-acquire the shared database instance when the current one is missing or locked
            if (null != cacheData && null != cacheData?.db) {
                if (cacheData?.db?.isDbLockedByCurrentThread() == true) {
                    cacheData = CacheData.instance
                } else {
                    if (cacheData?.db?.isDbLockedByOtherThreads() == true) {
                        cacheData = CacheData.instance
                    }
                }
            } else {
                cacheData = CacheData.instance
            }
            // If CacheData.instance also has no database, nothing is deleted and 0 is returned.
            if (null != cacheData?.db) {
                // The pattern "key%" deletes every row whose key starts with key.
                // removePreferenceKey deletes by suffix instead.
                return cacheData?.db?.delete(PREFERENCES_TABLE_NAME, "$KEY LIKE ?", arrayOf("$key%")) ?: 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Read preferences
     *
     * @param key is preference key
     * @return the preference value
     */
    private fun readPreferenceParticalSearch(key: String): String? {
        var value: String? = null
        try {
            val query = "SELECT $VALUE FROM $PREFERENCES_TABLE_NAME WHERE $KEY LIKE ?"
            if (null != cacheData?.db) {
                val sqliteDb = cacheData?.db
                var cursor: Cursor? = null
                if (null != cacheData && null != sqliteDb) {
                    cursor = sqliteDb.rawQuery(query, arrayOf("%$key"))
                }
                // When several keys match by suffix, the value comes from the last row the cursor
                // returns. An empty cursor moves to -1 and the method yields null.
                cursor?.moveToPosition((cursor?.count ?: 0) - 1)
                if ((cursor?.count ?: 0) > 0) {
                    value = cursor?.getString(0)
                }
                cursor?.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("", "Sql exception")
        }
        return value
    }

    /**
     * Removes a preference key
     */
    private fun removePreference(key: String): Int {
        try {
            // Re-acquire the shared database instance when the current one is missing or locked
            if (null != cacheData && null != cacheData?.db) {
                if (cacheData?.db?.isDbLockedByCurrentThread() == true) {
                    cacheData = CacheData.instance
                } else {
                    if (cacheData?.db?.isDbLockedByOtherThreads() == true) {
                        cacheData = CacheData.instance
                    }
                }
            } else {
                cacheData = CacheData.instance
            }
            if (null != cacheData?.db && getExistingRecordCount(key) > 0) {
                val values = ContentValues()
                values.put(KEY, key)
                // Deletes every row whose key ends with key. Returns the number of rows removed,
                // or 0 when nothing matched or the delete threw.
                return cacheData?.db?.delete(PREFERENCES_TABLE_NAME, "$KEY LIKE ?", arrayOf("%$key"))
                        ?: 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Update Preference Key
     *
     */
    private fun updatePreferenceKey(key: String): Int {
        // Re-acquire the shared database instance when the current one is missing or locked
        if (null != cacheData && null != cacheData?.db) {
            if (cacheData?.db?.isDbLockedByCurrentThread() == true) {
                cacheData = CacheData.instance
            } else {
                if (cacheData?.db?.isDbLockedByOtherThreads() == true) {
                    cacheData = CacheData.instance
                }
            }
        } else {
            cacheData = CacheData.instance
        }
        if (null != cacheData?.db && getExistingRecordCount(key) > 0) {
            val values = ContentValues()
            values.put(KEY, key)
            return cacheData?.db?.update(PREFERENCES_TABLE_NAME, values, "$KEY LIKE ?", arrayOf("%$key"))
                    ?: 0
        }
        return 0
    }

    /**
     * Write preferences
     *
     * @param key   is preference key
     * @param value is preference value
     */
    private fun writePreference(key: String, value: String?) {
        // Without a database the method only logs. Nothing is written and no error reaches the
        // caller.
        if (null == cacheData?.db) {
            Log.e("Preferences :", "***********database is Null*****************")
        }
        // The update branch runs whenever a row with exactly key exists; otherwise a new row is
        // inserted. A null value is stored as an empty string in both branches.
        if (null != cacheData?.db && (cacheData?.db?.let {
                    DatabaseUtils.queryNumEntries(it, PREFERENCES_TABLE_NAME, "$KEY = ?", arrayOf(key))
                } ?: 0L) > 0) {
            val stmt = cacheData?.db?.compileStatement(UPDATE_PREFERENCES_TABLE)
            if (value == null) {
                try {
                    stmt?.bindString(1, "")
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                stmt?.bindString(1, value)
            }
            stmt?.bindString(2, key)

            stmt?.execute()
            stmt?.close()
        } else if (null != cacheData?.db) {
            val stmt = cacheData?.db?.compileStatement(INSERT_PREFERENCES_TABLE)

            stmt?.bindString(1, key)
            if (value == null) {
                stmt?.bindString(2, "")
            } else {
                stmt?.bindString(2, value)
            }
            stmt?.executeInsert()
            stmt?.close()
        }
    }

    /**
     * Writes a boolean preference
     */
    fun writeBooelanPreference(key: String, value: Boolean) {
        // Stored as "true" or "false", which readBooleanPreference parses back.
        writePreference(key, value.toString())
    }

    /**
     * Reads a boolean preference. Params:
     * key – The name of the preference to retrieve.
     * default_value – Value to return if this preference does not exist.
     */
    fun readBooleanPreference(key: String, default_value: Boolean): Boolean {
        var boolValue = default_value
        val valueToConvert = readPreference(key)
        // An empty stored value counts as absent and yields the default. Any other text except
        // "true" in any letter case reads as false.
        if (valueToConvert != null && valueToConvert.isNotEmpty()) {
            boolValue = valueToConvert.toBoolean()
        }
        return boolValue
    }

    /**
     * Reads a boolean preference. Params:
     * key – The name of the preference to retrieve.
     * default_value – Value to return if this preference does not exist.
     */
    fun readBooleanPreferencePartial(key: String, default_value: Boolean): Boolean {
        var boolValue = default_value
        val valueToConvert = readPreferenceParticalSearch(key)
        // Reads the last row whose key ends with key, then rewrites the key of every such row to
        // exactly key. For example, rows "a.mode" and "b.mode" both become "mode" when key is
        // "mode", so later exact lookups by readPreference can match them.
        updatePreferenceKey(key)
        if (valueToConvert != null && valueToConvert.isNotEmpty()) {
            boolValue = valueToConvert.toBoolean()
        }

        return boolValue
    }

    /**
     * Writes a Long preference
     */
    fun writeLongPreference(key: String, value: Long) {
        writePreference(key, value.toString())
    }

    /**
     * Reads a Long preference. Params:
     * key – The name of the preference to retrieve.
     * default_value – Value to return if this preference does not exist.
     */
    fun readLongPreference(key: String, default_value: Long): Long {
        var longValue = default_value
        val valueToConvert = readPreference(key)
        if (valueToConvert != null) {
            // Throws NumberFormatException for a stored non-numeric value, including the empty
            // string left by a null write.
            longValue = java.lang.Long.valueOf(valueToConvert)
        }

        return longValue
    }

    /**
     * Reads a Long preference. Params:
     * key – The name of the preference to retrieve.
     * default_value – Value to return if this preference does not exist.
     */
    fun readLongPreferencePartial(key: String, default_value: Long): Long {
        var longValue = default_value
        val valueToConvert = readPreferenceParticalSearch(key)
        updatePreferenceKey(key)

        if (valueToConvert != null) {
            // Same parsing rule as readLongPreference: a non-numeric or empty stored value throws.
            longValue = java.lang.Long.valueOf(valueToConvert)
        }

        return longValue
    }

    /**
     * Writes a String preference
     */
    fun writeStringPreference(key: String, value: String?) {
        writePreference(key, value)
    }

    /**
     * Reads a String preference. Params:
     * key – The name of the preference to retrieve.
     * default_value – Value to return if this preference does not exist.
     */
    fun readStringPreference(key: String, default_value: String): String? {
        var stringValue: String? = null
        stringValue = readPreference(key)

        // Only a missing row gives the default. A row written with a null value returns ""
        // instead.
        if (stringValue == null) {
            stringValue = default_value
        }

        return stringValue
    }

    /**
     * Reads a String preference. Params:
     * key – The name of the preference to retrieve.
     * default_value – Value to return if this preference does not exist.
     */
    fun readStringPreferencePartial(key: String, default_value: String): String? {
        var stringValue: String? = null
        stringValue = readPreferenceParticalSearch(key)
        updatePreferenceKey(key)

        if (stringValue == null) {
            stringValue = default_value
        }

        return stringValue
    }

    fun removePreferenceKey(key: String) {
        removePreference(key)
    }

    /**
     * Fetches all stored preferences as a key-value map.
     */
    fun fetchAll(): HashMap<String, String> {
        val map = HashMap<String, String>()
        try {
            if (null != cacheData?.db) {
                var cursor: Cursor? = null
                if (null != cacheData && null != cacheData?.db) {
                    cursor = cacheData?.db?.rawQuery("SELECT * FROM " + PREFERENCES_TABLE_NAME, null)
                }
                cursor?.moveToFirst()
                if (null != cursor) {
                    val count = cursor.count
                    for (i in 0 until count) {
                        // Relies on key and value being the first two columns, because the query
                        // selects *. A later row with a repeated key overwrites the earlier map
                        // entry.
                        val key = cursor.getString(0)
                        val value = cursor.getString(1)
                        map[key.toString()] = value.toString()
                        cursor.moveToNext()
                    }
                }
                cursor?.close()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.d("", "Sql exception")
        }

        return map
    }

    /**
     * Removes a preference key
     */
    fun deleteKey(key: String): Int {
        try {
            // Re-acquire the shared database instance when the current one is missing or locked
            if (null != cacheData && null != cacheData?.db) {
                if (cacheData?.db?.isDbLockedByCurrentThread() == true) {
                    cacheData = CacheData.instance
                } else {
                    if (cacheData?.db?.isDbLockedByOtherThreads() == true) {
                        cacheData = CacheData.instance
                    }
                }
            } else {
                cacheData = CacheData.instance
            }
            if (null != cacheData?.db && getExistingRecordCount(key) > 0) {
                // Key is used as the LIKE pattern with no added wildcards, so it must match the
                // whole stored key. ASCII case is ignored, and any % or _ in key still acts as a
                // wildcard.
                return cacheData?.db?.delete(PREFERENCES_TABLE_NAME, "$KEY LIKE ?", arrayOf(key)) ?: 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }
}
