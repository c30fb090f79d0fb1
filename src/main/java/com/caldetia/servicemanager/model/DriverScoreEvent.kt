/*
 * Plain holder of one driver score event's label, event, score, active flag and id, all kept as
 * nullable strings.
 */
package com.caldetia.servicemanager.model

class DriverScoreEvent {

    @JvmField
    var event_label: String? = null
    @JvmField
    var event: String? = null
    @JvmField
    var score: String? = null
    @JvmField
    var active: String? = null
    @JvmField
    var id: String? = null

}
