/*
 * Room row for one form value recorded against a route, with template id, server_value text,
 * location, timestamp, buffer type and device image id; DVIRPMBuffer has the same columns.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dvir_am_buffer")
class DVIRAMBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int =0

    @JvmField var route_id: String? = null
    @JvmField var form_name: String? = null
    @JvmField var form_type: String? = null
    @JvmField var form_template_id: String? = null
    @JvmField var server_value: String? = null
    @JvmField var timestamp: Long? = null
    @JvmField var location: String? = null
    @JvmField var buffer_type: String? = null
    @JvmField var image_id_in_device: String? = null

}
