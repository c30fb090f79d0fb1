/*
 * Stores AdvanceForm rows, replacing any row with the same key on insert, and reads them all or by
 * formId; deleteAll empties the table.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.AdvanceForm

@Dao
interface AdvanceFormDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertData(advanceForm: AdvanceForm)

    @Query("SELECT * FROM AdvanceForm")
    fun fetchAll(): List<AdvanceForm>

    /**
     * Returns null when no row has that formId.
     */
    @Query("SELECT * FROM AdvanceForm WHERE formId = :form_id")
    fun getByFormId(form_id: String): AdvanceForm?

    @Query("DELETE FROM AdvanceForm")
    fun deleteAll()
}
