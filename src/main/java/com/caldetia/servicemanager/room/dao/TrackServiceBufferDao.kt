/*
 * Buffers tracked-service rows in notifyService_table. Rows flagged pending = 'Y' are fetched and
 * counted, and rows are removed either singly by id or all at once.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.TrackServiceBuffer

@Dao
interface TrackServiceBufferDao {

    @Insert
    fun insertTrackService(trackServiceBuffer: TrackServiceBuffer)

    @Query("SELECT * FROM notifyService_table WHERE pending = 'Y'")
    fun fetchPending(): List<TrackServiceBuffer>

    @Query("SELECT COUNT(*) FROM notifyService_table WHERE pending = 'Y'")
    fun fetchPendingCount(): Long

    @Query("delete from notifyService_table where id= :id")
    fun deleteTrackServiceBuffer(id:Int)

    /**
     * Empties the whole table whether rows are pending or not; the overload above removes one id.
     */
    @Query("delete from notifyService_table")
    fun deleteTrackServiceBuffer()

}
