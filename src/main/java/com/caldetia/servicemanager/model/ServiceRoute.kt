package com.caldetia.servicemanager.model

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar

class ServiceRoute {
    var id: String = ""
    var date: String = ""

    var jobStart: Calendar? = null
    var jobFinish: Calendar? = null
    var end_date: String = ""

    var truck_weight: String = ""
    /**
     * Held as text, defaulting to "false".
     */
    var readOnly: String = "false"

    /**
     * The event name is matched ignoring case; any other event leaves both times unchanged.
     */
    fun setTimestamp(event: String, timestamp: Calendar?) {
        if (event.equals("start", ignoreCase = true)) {
            jobStart = timestamp
        } else if (event.equals("finish", ignoreCase = true)) {
            jobFinish = timestamp
        }
    }

    fun setJobStartFromMillis(timestampMillis: Long) {
        // Convert timestamp to Calendar type
        this.jobStart = convertLongToTime(timestampMillis)
    }

    fun setJobFinishFromMillis(timestampMillis: Long) {
        // Convert timestamp to Calendar type
        this.jobFinish = convertLongToTime(timestampMillis)
    }

    /**
     * Null or empty input returns null, and unparseable text is logged and also returns null.
     */
    private fun parseDateString(dateString: String?): Calendar? {
        if (dateString == null) {
            return null
        }
        if (dateString == "") {
            return null
        }
        // Define the formatter
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")

        return try {
            // Parse the date string to a Date object
            val date = formatter.parse(dateString)

            // Create a Calendar instance and set the Date
            val calendar = Calendar.getInstance()
            // The parsed instant is kept, but the calendar fields read back in the device's
            // default time zone.
            calendar.time = date

            // Return the Calendar instance
            calendar
        } catch (e: ParseException) {
            // Handle the parse exception
            e.printStackTrace()
            null
        }
    }

    /**
     * Takes epoch milliseconds and returns a calendar in the default time zone.
     */
    private fun convertLongToTime(timestamp: Long): Calendar {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = timestamp
        // Return the Calendar instance
        return calendar
    }
}
