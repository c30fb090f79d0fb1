/*
 * Plain mutable record for a document attached to a service order. It holds its URL, type and
 * title, its timestamps, its coordinates, a local buffer id and its thumbnail and image paths.
 * Every field except contentType is exposed to Java through @JvmField.
 */
package com.caldetia.servicemanager.model

import java.util.Calendar

class ServiceOrderDocs {
    @JvmField
    var url: String? = null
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
}
