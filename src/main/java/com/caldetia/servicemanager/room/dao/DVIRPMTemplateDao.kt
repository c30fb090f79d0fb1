/*
 * Keeps DVIRPMTemplate rows, stored in the DVIRPBTemplate table: inserts and updates replace on
 * conflict, the whole set is read as one list, and deleteAllFormTemplates empties the table.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.caldetia.servicemanager.room.entity.DVIRPMTemplate

@Dao
interface DVIRPMTemplateDao {

    //insert
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertDVIRTemplate(dvirTemplate: DVIRPMTemplate)

    //delete
    @Query("DELETE FROM DVIRPBTemplate")
    fun deleteAllFormTemplates()

    //fetch
    @Query("SELECT * FROM DVIRPBTemplate")
    fun fetchDVIRFormTemplates(): List<DVIRPMTemplate>

    //update
    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateDVIRTemplate(dvirTemplate: DVIRPMTemplate)
}
