/*
 * Gson-mapped driver log hour totals by duty status, all stored as strings. @SerializedName maps
 * JSON keys with spaces, such as "Off Duty", to camel-case fields.
 */
package com.caldetia.servicemanager.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Legend {
    @SerializedName("total_hours")
    @Expose
    var totalHours: String? = null
    @SerializedName("Off Duty")
    @Expose
    var offDuty: String? = null
    @Expose
    var sleeper: String? = null
    @Expose
    var driving: String? = null
    @SerializedName("On Duty")
    @Expose
    var onDuty: String? = null
}
