/*
 * Plain holder of a link's name, URL and icon URL, exposed as Java fields.
 */
package com.caldetia.servicemanager.model

class DeepLinks {
    @JvmField
    var name: String? = null
    @JvmField
    var url: String? = null
    @JvmField
    var icon_url: String? = null
}
