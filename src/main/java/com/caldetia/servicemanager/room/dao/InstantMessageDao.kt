/*
 * Stores instant messages and serves them by day range, newest first. getExistingRecordCount and
 * isMessageExistsInDb both return counts rather than booleans, so callers test for a value above
 * zero to spot a duplicate. Rows can be deleted by range, by id or all at once.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.InstantMessage

@Dao
interface InstantMessageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertInstantMessage(instantMessage: InstantMessage)

    @Query("SELECT * FROM InstantMessage WHERE isPending = 1 LIMIT 10")
    fun fetchPending(): List<InstantMessage>

    /**
     * BETWEEN is inclusive at both ends, so startDay 1000 and endDay 2000 keep messages stamped
     * exactly 1000 or 2000; a null bound makes the test null, so no rows come back.
     */
    @Query(
        "SELECT * FROM InstantMessage WHERE dateTime between :startDay and :endDay " +
            "ORDER BY dateTime desc"
    )
    fun fetchInstantMessages(startDay: Long?, endDay: Long?): List<InstantMessage>

    @Query("DELETE FROM InstantMessage WHERE dateTime between :startDay and :endDay")
    fun deleteInstantMessages(startDay: Long, endDay: Long)

    @Query("DELETE FROM InstantMessage")
    fun deleteInstantMessages()

    @Query("DELETE FROM InstantMessage WHERE id = :id")
    fun deleteInstantMessage(id: Int)

    @Query("SELECT COUNT(*) FROM InstantMessage WHERE dateTime = :timestamp AND content = :content AND messageId = :message_id")
    fun getExistingRecordCount(timestamp: Long, content: String, message_id: String): Int

    @Query("SELECT COUNT(*) FROM InstantMessage")
    fun fetchPendingCount():Long

    @Query("SELECT COUNT(*) FROM InstantMessage WHERE messageId = :messageId")
    fun isMessageExistsInDb(messageId: String): Int
}
