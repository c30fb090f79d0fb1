/*
 * Pairs a service order with its scheduled duration and derives a display height from it.
 */
package com.caldetia.servicemanager.model

class DailyScheduleElement {

    var serviceOrder: ServiceOrder? = null
    var scheduleDuration: Int = 0

    /**
     * Divides before multiplying, so 150 gives 150/60 = 2, times 39 = 78, and any duration under
     * 60 gives 0.
     */
    val height: Int
        get() = scheduleDuration / 60 * 39
}
