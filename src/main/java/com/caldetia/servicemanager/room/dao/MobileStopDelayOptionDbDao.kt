/*
 * Keeps the mobile stop delay options: each insert returns the rowid of the stored row, fetchAll
 * lists them, and deleteAllMobileDelayOptions clears the table.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.MobileStopDelayOptionDb

@Dao
interface MobileStopDelayOptionDbDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertMobileStopDelayOptions(mobileStopDelayOptionDb: MobileStopDelayOptionDb):Long

    @Query("SELECT * FROM MobileStopDelayOptionDb")
    fun fetchAll():List<MobileStopDelayOptionDb>

    @Query("DELETE FROM MobileStopDelayOptionDb")
    fun deleteAllMobileDelayOptions()
}
