/*
 * Stores scheduled stops and returns them in sequence order, either for the whole table, for one
 * route, or for one sequence number inside a schedule-time window. Stops are read by id or by
 * scheduleId, replaced on insert, and updated either as whole rows or through two column-level
 * statements. Deletion works per stop, per route, or for every row with deletedAt set.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.caldetia.servicemanager.room.entity.ScheduledStop

@Dao
interface ScheduledStopDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertScheduledStop(scheduledStop: ScheduledStop)

    /**
     * isAsc is bound as 1 or 0. With 1 the first CASE yields seqNumber and the second yields NULL
     * for every row, so sequence numbers 3, 1, 2 come out 1, 2, 3; with 0 they come out 3, 2, 1.
     * The leading ISNULL(seqNumber) key is applied before these, and scheduledAt breaks ties.
     */
    @Query("SELECT * FROM ScheduledStop ORDER BY ISNULL( seqNumber ),CASE WHEN :isAsc = 1 THEN seqNumber END ASC, CASE WHEN :isAsc = 0 THEN seqNumber END DESC, scheduledAt")
    fun getScheduledStopsOrderBySeq(isAsc : Boolean) : List<ScheduledStop>

    /**
     * Both schedule-time bounds are inclusive; when seq_number is null the equality test is never
     * true, which leaves only the ISNULL(seqNumber) condition.
     */
    @Query("SELECT * FROM ScheduledStop WHERE (ISNULL(seqNumber) OR seqNumber =:seq_number) AND scheduledAt BETWEEN :startDate AND :endDate ORDER BY ISNULL( seqNumber ),CASE WHEN :isAsc = 1 THEN seqNumber END ASC, CASE WHEN :isAsc = 0 THEN seqNumber END DESC, scheduledAt")
    fun getScheduledStopsOrdersOnlyWithSeqBetweenScheduleTime(isAsc : Boolean, seq_number:Int?, startDate:Long, endDate:Long) : List<ScheduledStop>

    @Query("SELECT * FROM ScheduledStop WHERE routeId =:route_id ORDER BY ISNULL( seqNumber ),CASE WHEN :isAsc = 1 THEN seqNumber END ASC, CASE WHEN :isAsc = 0 THEN seqNumber END DESC, scheduledAt")
    fun getScheduledStops(route_id: String?, isAsc : Boolean) : List<ScheduledStop>

    @Query("SELECT * FROM ScheduledStop WHERE routeId =:route_id ORDER BY ISNULL( seqNumber ),CASE WHEN :isAsc = 1 THEN seqNumber END ASC, CASE WHEN :isAsc = 0 THEN seqNumber END DESC, scheduledAt")
    fun getScheduledStopsOrdersOnlyBySeq(isAsc : Boolean, route_id: String) : List<ScheduledStop>

    @Query("SELECT * FROM ScheduledStop WHERE id =:stop_id")
    fun getScheduleStopByStopId(stop_id: Int) : ScheduledStop?

    @Query("SELECT * FROM ScheduledStop WHERE scheduleId =:schedule_id")
    fun getScheduleStopByScheduledId(schedule_id: Int) : ScheduledStop?

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateScheduledStop(scheduledStop: ScheduledStop)

    @Query("UPDATE ScheduledStop SET attributeData =:attribute_data where scheduleId=:schedule_id")
    fun updateScheduledStop(attribute_data: String, schedule_id: String)

    @Query("UPDATE ScheduledStop SET attributeData =:attribute_data,scheduleType=:schedule_type,seqNumber=:seq_number,scheduledAt=:scheduled_at where id=:stop_id")
    fun updateScheduledStop(attribute_data: String, schedule_type: String?,seq_number:Int,scheduled_at:Long,stop_id:Int)

    @Query("delete from ScheduledStop where deletedAt is not null")
    fun deleteScheduledStops()

    @Query("delete from ScheduledStop where id = :stop_id")
    fun deleteScheduledStop(stop_id: Int)

    @Query("delete from ScheduledStop where routeId=:route_id")
    fun deleteScheduledStopWithRouteId( route_id:Int)
}
