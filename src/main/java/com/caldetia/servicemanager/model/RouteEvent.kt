/*
 * Mutable record of one route event, with a route id, timestamp, event type and buffer id, exposed
 * as plain Java fields.
 */
package com.caldetia.servicemanager.model

import java.util.Calendar

class RouteEvent {
    @JvmField
    var routeId : String? = null
    @JvmField
    var timestamp : Calendar? = null
    @JvmField
    var eventType : String? = null
    @JvmField
    var buffer_id = 0
}
