/*
 * Stores AdvanceFormTag rows with replace-on-conflict inserts, lists them all, and clears the
 * whole table in one statement.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.AdvanceFormTag

@Dao
interface AdvanceFormTagDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertData(advanceFormTag: AdvanceFormTag)

    @Query("SELECT * FROM AdvanceFormTag")
    fun fetchAll(): List<AdvanceFormTag>

    @Query("DELETE FROM AdvanceFormTag")
    fun deleteAll()
}
