/*
 * Buffers event status rows, read one per eventId or five pending at a time, and deleted by id.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.EventStatusBuffer

@Dao
interface EventStatusBufferDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertEventStatusBuffer(eventStatusBuffer: EventStatusBuffer)

    /**
     * Of several rows for the same eventId, returns the one with the earliest eventTime, or null
     * if there is none.
     */
    @Query("SELECT * FROM EventStatusBuffer WHERE eventId = :event_id ORDER BY eventTime limit 1")
    fun fetchEventStatusBufferByEventId(event_id: String): EventStatusBuffer?

    @Query("DELETE FROM EventStatusBuffer WHERE id = :id")
    fun deleteEventStatusBuffer(id: Int)

    /**
     * Oldest eventTime first, at most five rows per call.
     */
    @Query(
        "SELECT * FROM EventStatusBuffer WHERE isPending = 1 ORDER BY eventTime LIMIT 5"
    )
    fun fetchPendingEventStatusBuffer(): List<EventStatusBuffer>
}
