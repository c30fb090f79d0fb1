/*
 * Keeps the DVIRAMTemplate rows: inserts and updates replace on conflict, the whole set is read as
 * one list, and deleteAllFormTemplates empties the table.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.caldetia.servicemanager.room.entity.DVIRAMTemplate

@Dao
interface DVIRAMTemplateDao {

    //insert
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDVIRTemplate(dvirTemplate: DVIRAMTemplate)

    //delete
    @Query("DELETE FROM DVIRAMTemplate")
    fun deleteAllFormTemplates()

    //fetch
    @Query("SELECT * FROM DVIRAMTemplate")
    fun fetchDVIRFormTemplates(): List<DVIRAMTemplate>

    //update
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDVIRTemplate(dvirTemplate: DVIRAMTemplate)
}
