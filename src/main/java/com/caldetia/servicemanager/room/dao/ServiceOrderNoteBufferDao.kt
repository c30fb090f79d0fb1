/*
 * Buffers service order notes in serviceOrderNote_table through Room. Rows whose pending column is
 * 'Y' are the ones that fetchPending returns and fetchPendingCount counts. A row leaves both
 * results only when it is deleted by id or its pending value changes.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.ServiceOrderNote

@Dao
interface ServiceOrderNoteBufferDao {

    @Query("select * from serviceOrderNote_table where service_order_number = :id")
    fun fetchServiceOrder(id: String): List<ServiceOrderNote>

    @Query("select * from serviceOrderNote_table")
    fun getNotes(): List<ServiceOrderNote>

    @Insert
    fun insert(serviceOrderNote: ServiceOrderNote)


    /**
     * SQLite table names are case-insensitive, so serviceorderNote_table names the same table as
     * the other queries here.
     */
    @Query("delete from serviceorderNote_table where id =:bufferId")
    fun deleteServiceOrderNotesBuffer(bufferId: Int)

    @Query("SELECT * FROM serviceOrderNote_table WHERE pending = 'Y' ")
    fun fetchPending(): List<ServiceOrderNote>

    @Query("SELECT COUNT(*) FROM serviceOrderNote_table WHERE pending='Y'")
    fun fetchPendingCount(): Long
}
