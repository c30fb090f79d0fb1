/*
 * Gson-mapped driver log response: a note, error code, success flag, a Legend, and rows of string
 * points. The error_code key maps to errorCode.
 */
package com.caldetia.servicemanager.model

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class DriverLogsPojo {
    @Expose
    var note: String? = null
    @SerializedName("error_code")
    @Expose
    var errorCode: Int? = null
    @Expose
    var success: Boolean? = null
    @Expose
    var legend: Legend? = null
    @Expose
    var points: MutableList<List<String>> = ArrayList()
}
