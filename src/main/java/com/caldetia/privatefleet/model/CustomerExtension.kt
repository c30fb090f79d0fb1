/*
 * Plain holder of extra customer attributes. Every field is a nullable string that starts null:
 * opening and closing times, tier, type, two numbered preference time windows, and three
 * measurement values for each of three categories.
 */
package com.caldetia.privatefleet.model

class CustomerExtension {
    var openTime: String? = null

    var close_time: String? = null

    var tier: String? = null

    var customer_type: String? = null

    /**
     * Only windows numbered 2 and 3 exist here, and each pairs a start string with an end string.
     */
    var preference_end_time_3: String? = null

    var preference_start_time_3: String? = null

    var preference_end_time_2: String? = null

    var preference_start_time_2: String? = null

    var category_1_measurement_3_value: String? = null

    var category_1_measurement_2_value: String? = null

    var category_1_measurement_1_value: String? = null

    var category_2_measurement_2_value: String? = null

    var category_2_measurement_1_value: String? = null

    var category_2_measurement_3_value: String? = null

    var category_3_measurement_2_value: String? = null

    var category_3_measurement_1_value: String? = null

    var category_3_measurement_3_value: String? = null
}
