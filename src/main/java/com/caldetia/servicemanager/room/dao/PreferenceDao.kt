/*
 * Keeps key-value settings in the Preference table, one value string per keyName. Reads return
 * null when the key is absent, and updatePreference changes only an existing row, so a new key has
 * to be written with writePreference.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.Preference

@Dao
interface PreferenceDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun writePreference(preference: Preference)

    @Query("SELECT value from Preference where keyName = :key_name limit 1")
    fun readPreference(key_name:String):String?

    @Query("SELECT value from Preference where keyName like :key_name limit 1")
    fun readPreferencePartialSearch(key_name:String):String?

    @Query("DELETE from Preference where keyName = :key_name")
    fun removePreference(key_name: String)

    /**
     * LIKE treats the argument as a pattern: a value ending in % removes every key with that
     * prefix, and a value with no wildcards acts as an exact match that ignores ASCII case.
     */
    @Query("DELETE from Preference where keyName like :key_name")
    fun removeKey(key_name:String)

    @Query("UPDATE Preference SET value = :value where keyName = :key_name")
    fun updatePreference(key_name: String, value: String?)

    @Query("SELECT Count(*) from Preference where keyName = :key_name")
    fun updatePreferenceKey(key_name:String):Int

    @Query("SELECT COUNT(*) FROM Preference WHERE keyName = :key_name")
    fun getExistingRecordCount(key_name: String):Int

}
