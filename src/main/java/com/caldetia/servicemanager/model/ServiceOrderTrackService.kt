/*
 * Holds one GPS sample with position, altitude, accuracy, speed, bearing, status, staleness, type,
 * time, and buffer and load-table ids.
 */
package com.caldetia.servicemanager.model

import java.util.Calendar

class ServiceOrderTrackService {
    @JvmField var accuracy: Double = 0.0
    @JvmField var altitude: Double = 0.0
    @JvmField var bearing: Double = 0.0
    @JvmField var buffer_id: Int = 0
    @JvmField var gps_status: String? = null
    @JvmField var lat: Double = 0.0
    @JvmField var load_table_id: String? = null
    @JvmField var lon: Double = 0.0
    @JvmField var speed: Double = 0.0
    @JvmField var stale: String? = null
    @JvmField var timestamp: Calendar? = null
    @JvmField var type: String? = null
}
