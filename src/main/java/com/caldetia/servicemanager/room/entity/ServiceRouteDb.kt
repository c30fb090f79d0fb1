package com.caldetia.servicemanager.room.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "serviceroutedb")
class ServiceRouteDb {
    @PrimaryKey(autoGenerate = true)
    var id: Int = 0

    @ColumnInfo
    var route_id: String? = null

    @ColumnInfo
    var truck_weight: String? = null

    /**
     * Both job times default to 0 when never assigned.
     */
    @ColumnInfo
    var job_finish: Long = 0

    @ColumnInfo
    var job_start: Long = 0

    @ColumnInfo
    var date: String? = null

    @JvmField
    @ColumnInfo
    var read_only: String? = null

    @ColumnInfo
    var end_date: String? = null
}
