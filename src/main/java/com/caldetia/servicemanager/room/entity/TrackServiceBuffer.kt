/*
 * Room keeps each instance as one row of track_service_buffer_v2, holding numeric readings and
 * text labels, with buffer_id assigned by the database when a row is inserted with 0.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "track_service_buffer_v2")
class TrackServiceBuffer {
    @PrimaryKey(autoGenerate = true)
    var buffer_id: Int = 0

    @ColumnInfo
    var lat: Double = 0.0

    @ColumnInfo
    var lon: Double = 0.0

    @ColumnInfo
    var accuracy: Double = 0.0

    @ColumnInfo
    var altitude: Double = 0.0

    @ColumnInfo
    var speed: Double = 0.0

    @ColumnInfo
    var bearing: Double = 0.0

    @ColumnInfo
    var timestamp: Long = 0

    @ColumnInfo
    var num_tries: Int = 0

    @ColumnInfo
    var type: String? = null

    @ColumnInfo
    var stale: String? = null

    @ColumnInfo
    var gps_status: String? = null

    @ColumnInfo
    var load_table_id: String? = null

    /**
     * The property is active_route_id but the column is route_id, so queries must filter on
     * route_id.
     */
    @ColumnInfo(name = "route_id")
    var active_route_id: String? = null
}
