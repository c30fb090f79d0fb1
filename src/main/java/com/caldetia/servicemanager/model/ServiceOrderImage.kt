/*
 * Mutable record for an image attached to a service order. It carries location, type, coordinates,
 * buffer and thumbnail data plus order and attachment identifiers. Every field is exposed to Java
 * through @JvmField. getTimeStamo returns a Calendar even when timestamp is unset.
 */
package com.caldetia.servicemanager.model

import java.util.Calendar

class ServiceOrderImage {
    @JvmField
    var url: String? = null
    @JvmField
    var contentType: String? = null
    @JvmField
    var title: String? = null
    @JvmField
    var timestamp: Calendar? = null
    @JvmField
    var service_order_number: String? = null
    @JvmField
    var service_order_id: String? = null
    @JvmField
    var load_table_id : String?  =null
    @JvmField
    var timeUpdated: Long = 0
    @JvmField
    var lon : Double = 0.0
    @JvmField
    var lat : Double = 0.0
    @JvmField
    var buffer_id = 0
    @JvmField
    var thumb_nail_url : String? =  null
    @JvmField
    var imagePath : String? = null
    @JvmField
    var edit : String = ""

    @JvmField
    var dtdl_order_id : String = ""
    @JvmField
    var code : String = ""
    @JvmField
    var host_url : String = ""

    @JvmField
    var attachment_id : String = ""

    // Falls back to timeUpdated when no timestamp is set
    fun getTimeStamo(): Calendar {
        // timeUpdated is read as epoch milliseconds, so the default of 0 gives the epoch instant.
        // The fallback builds a new Calendar on each call, while a set timestamp is returned as
        // the same stored instance, so changes to it affect this object.
        return if (timestamp == null) {
            val cal = Calendar.getInstance()
            cal.timeInMillis = timeUpdated
            cal
        } else {
            timestamp!!
        }
    }
}
