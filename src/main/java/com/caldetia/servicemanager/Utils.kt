/*
 * Bundles the app's shared helpers into one companion object so screens can call them statically:
 * coroutine task runners, null-tolerant JSON readers, strict date parsing with English-locale
 * formatting, device and network checks, dialogs, text helpers, order, route, form and DVIR
 * helpers, small file storage, and the merge of server COD entries into the local COD buffer
 * table. Many helpers read or write the CacheData singleton through the cacheData getter, which
 * also serves as the Context for system services, WorkManager and preferences. The companion's var
 * fields are process-wide, so a value set from one screen is seen by all others. Date text goes
 * through one private parse that must consume the whole string and one private format that prints
 * in the calendar's own time zone; the public date helpers only pick a pattern. Server JSON is
 * read through getJsonString, getJsonInt, getJsonBoolean and getJsonDouble, which feed the
 * required form, admin flag, DVIR and COD parsers.
 */
package com.caldetia.servicemanager

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.media.MediaPlayer
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Typeface
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.Settings
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.util.Base64
import android.util.Log
import android.util.Patterns
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.caldetia.privatefleet.PFLogout
import com.caldetia.servicemanager.api.ApiClient
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.AdvanceFormTagModel
import com.caldetia.servicemanager.model.DVIRFormTemplateFields
import com.caldetia.servicemanager.model.LineItemEditModel
import com.caldetia.servicemanager.model.OpenHelper
import com.caldetia.servicemanager.model.RequiredForms
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormTagDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCodBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderLineItemEditDataAccess
import com.caldetia.servicemanager.room.dataAccess.VelocityLoadTableDataAccess
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import com.caldetia.servicemanager.room.entity.ServiceOrderNote
import com.caldetia.servicemanager.room.entity.VelocityLoadTable
import com.caldetia.servicemanager.worker.GeoFenceWorker
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.security.MessageDigest
import java.text.NumberFormat
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Arrays
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.regex.Pattern

class Utils {
    companion object {
        /**
         * Runs onPreExecute in the scope's own context, then doInBackground on the IO dispatcher,
         * then onPostExecute back in the scope's context with the result, and returns the launched
         * Job. With a main-thread scope, the two callbacks may touch views and only the background
         * block leaves the main thread.
         */
        fun <R> executeAsyncTask(
            scope: CoroutineScope,
            onPreExecute: () -> Unit,
            doInBackground: () -> R,
            onPostExecute: (R) -> Unit
        ) = scope.launch {
            onPreExecute.invoke()
            // withContext suspends the coroutine rather than blocking the thread. If
            // doInBackground throws, the exception leaves the coroutine here and onPostExecute is
            // not called.
            val result = withContext(Dispatchers.IO) { doInBackground.invoke() }
            onPostExecute.invoke(result)
        }

        /**
         * Same three-step sequence as executeAsyncTask, but as a private CoroutineScope extension
         * whose background block receives a context, a date and an optional order number. The
         * result is untyped, so onPostExecute must cast it.
         */
        private fun CoroutineScope.executeAsyncTask1(
            onPreExecute: () -> Unit,
            onPostExecute: (Any?) -> Unit,
            doInBackground: (Context, Calendar, String?) -> Any?,
            context: Context,
            date: Calendar,
            orderNumber: String?
        ) = launch {
            onPreExecute.invoke()
            val result = withContext(Dispatchers.IO) { doInBackground.invoke(context, date, orderNumber) }
            onPostExecute.invoke(result)
        }

        private const val TAG = "Utils"
        private const val SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ"
        /**
         * Five minutes in milliseconds, 5 × 60 × 1000 = 300000: the window isErrorStatusTimeOut
         * compares against.
         */
        private const val ERROR_STATUS_TIMEOUT_MILLIS = 5 * 60 * 1000L
        const val GEOFENCE_LIMIT = 90

        /**
         * Read from CacheData.instance on every access rather than stored, so each helper uses
         * whatever instance CacheData currently exposes.
         */
        private val cacheData: CacheData
            get() = CacheData.instance

        // Shared state set and read by the screens
        var selected_route_date: Calendar? = null
            /**
             * The JvmName renames keep the property's generated JVM accessors from clashing with
             * the hand-written getSelected_route_date and setSelected_route_date functions below.
             * Java callers use those functions; Kotlin callers can use either form.
             */
            @JvmName("selectedRouteDate") get
            @JvmName("selectedRouteDate") set
        var isMyGeoTabLogin = false
        /**
         * A second name for the same flag: reading or writing myGeoTabLogin reads or writes
         * isMyGeoTabLogin, so the two can never disagree.
         */
        var myGeoTabLogin: Boolean
            @JvmName("myGeoTabLoginValue") get() = isMyGeoTabLogin
            @JvmName("myGeoTabLoginValue") set(value) {
                isMyGeoTabLogin = value
            }
        var geoTabLoginSwitch = false
        var remoteLogout = false
        var expiredLogout = false
        var logoutInitiated = false
        var driverOtpLoginSwitch = false
        var driverOtpLoginResetSettingLogout = false
            @JvmName("driverOtpLoginResetSettingLogoutValue") get
            @JvmName("driverOtpLoginResetSettingLogoutValue") set
        var isInActiveDialogShown = false
        /**
         * Pixel sizes of the last badge chosen by getStatusDrawable. They describe only the most
         * recent call, so read them right after that call.
         */
        var statusImg_width = 0
            @JvmName("statusImgWidth") get
            @JvmName("statusImgWidth") set
        var statusImg_height = 0
            @JvmName("statusImgHeight") get
            @JvmName("statusImgHeight") set
        /**
         * Mirror of the last total written by increaseDriveScore or decreaseDriveScore. Those
         * methods read their starting value from the total_route_score preference, not from this
         * field.
         */
        var score = 0.0
        /**
         * One list instance shared process-wide. getOrdersStartedList hands out this same list, so
         * changes made through it are seen by every caller.
         */
        var ordersStartedList = ArrayList<String>()
            @JvmName("ordersStarted") get
            @JvmName("ordersStarted") set
        /**
         * Filled by getAdvanceFormTagModel from the first stored tag row. It keeps its previous
         * value, or null, when that table is empty.
         */
        var advanced_form_keys: String? = null
        /**
         * Private: written only through setPreviousOrderScreen and read by
         * isCustomerPreviousOrder.
         */
        private var previousOrderScreen = false

        fun getSelected_route_date(): Calendar? = selected_route_date

        fun setSelected_route_date(date: Calendar?) {
            selected_route_date = date
        }

        /**
         * Hand-written setter kept under the conventional JVM name. The property's own accessors
         * are renamed with JvmName so the two signatures do not collide.
         */
        fun setDriverOtpLoginResetSettingLogout(value: Boolean) {
            driverOtpLoginResetSettingLogout = value
        }

        fun getStatusImg_width(): Int = statusImg_width

        fun getStatusImg_height(): Int = statusImg_height

        fun getOrdersStartedList(): ArrayList<String> = ordersStartedList

        fun setPreviousOrderScreen(value: Boolean) {
            previousOrderScreen = value
        }

        // ---------------------------------------------------------------- JSON readers

        /**
         * A missing key or a JSON null gives "".
         */
        fun getJsonString(jsonObject: JSONObject?, key: String): String {
            // The has and isNull checks come first because optString on a JSON null would give the
            // text "null" rather than "". A non-string value is converted to text, so the number 5
            // gives "5".
            if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) return ""
            return jsonObject.optString(key, "")
        }

        /**
         * A missing key, a JSON null or a value that is not a number gives 0.
         */
        fun getJsonInt(jsonObject: JSONObject?, key: String): Int {
            // optInt coerces what it can: the string "12" gives 12, and the number 3.9 gives 3
            // because the fraction is dropped.
            if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) return 0
            return jsonObject.optInt(key, 0)
        }

        /**
         * A missing key or a JSON null gives false; the strings "true"/"false" are read too.
         */
        fun getJsonBoolean(jsonObject: JSONObject?, key: String): Boolean {
            // Any value optBoolean cannot read as a boolean, such as the number 1, also gives
            // false.
            if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) return false
            return jsonObject.optBoolean(key, false)
        }

        /**
         * A missing key, a JSON null or a value that is not a number gives 0.0.
         */
        fun getJsonDouble(jsonObject: JSONObject?, key: String): Double {
            if (jsonObject == null || !jsonObject.has(key) || jsonObject.isNull(key)) return 0.0
            val value = jsonObject.optDouble(key, 0.0)
            // optDouble can still yield NaN, for example from the string "NaN", which Double
            // parsing accepts. That case is turned into 0.0, so callers never receive NaN.
            return if (value.isNaN()) 0.0 else value
        }

        fun isRemoteLogout(jsonObject: JSONObject?): Boolean {
            // Either signal counts: a true remote_logout flag, or a type field equal to
            // "remote_logout" in any letter case. A null object gives false through the readers.
            return getJsonBoolean(jsonObject, "remote_logout") || getJsonString(jsonObject, "type").equals("remote_logout", true)
        }

        fun isRemoteSync(jsonObject: JSONObject?): Boolean {
            // Same two-way test as isRemoteLogout, for the remote_sync flag or type.
            return getJsonBoolean(jsonObject, "remote_sync") || getJsonString(jsonObject, "type").equals("remote_sync", true)
        }

        // ---------------------------------------------------------------- dates

        fun today(): Calendar = Calendar.getInstance()

        /**
         * Locale.ENGLISH keeps month names, weekday names and AM/PM in English whatever the device
         * language. A null date gives "" instead of throwing.
         */
        private fun format(pattern: String, date: Calendar?): String {
            if (date == null) return ""
            val formatter = SimpleDateFormat(pattern, Locale.ENGLISH)
            // Using the calendar's own zone prints the wall time its fields hold. With the default
            // zone, a calendar set to another zone would print shifted hours.
            formatter.timeZone = date.timeZone
            return formatter.format(date.time)
        }

        private fun parse(pattern: String, dateStr: String?): Calendar? {
            // Blank or null text gives null before any formatter is built. The text is trimmed, so
            // surrounding spaces are allowed.
            if (dateStr == null || dateStr.trim().isEmpty()) return null
            return try {
                val formatter = SimpleDateFormat(pattern, Locale.ENGLISH)
                // Non-lenient parsing rejects out-of-range fields such as month 13 or the 31st of
                // February, instead of rolling them into the next month or year.
                formatter.isLenient = false
                val position = ParsePosition(0)
                val date = formatter.parse(dateStr.trim(), position) ?: return null
                // The parse must consume the whole text. Otherwise a timestamp such as
                // 2024-03-05T14:30:00 would be taken by the bare yyyy-MM-dd pattern and its time
                // dropped; leftover text makes this pattern fail so the caller can try the next
                // one.
                if (position.index != dateStr.trim().length) return null
                // The result carries the device's default zone. The instant is the parsed one, so
                // an offset such as -0800 is converted, not kept.
                val cal = Calendar.getInstance()
                cal.time = date
                cal
            } catch (e: Exception) {
                // Any formatter exception, such as one from a pattern letter the platform does not
                // support, is treated like a mismatch.
                null
            }
        }

        /**
         * Reads a server timestamp such as 2024-03-05T14:30:00-0800 (also with "-08:00", "Z",
         * fractional seconds, a space instead of T, or a bare date). Null, empty or unparseable text
         * gives null.
         */
        fun parseDateStr(dateStr: String?): Calendar? {
            // The literal text "null" also counts as empty and gives null.
            if (dateStr == null || dateStr.trim().isEmpty() || dateStr == "null") return null
            val patterns = arrayOf(
                SERVER_DATE_FORMAT,
                "yyyy-MM-dd'T'HH:mm:ssXXX",
                "yyyy-MM-dd'T'HH:mm:ss.SSSZ",
                "yyyy-MM-dd'T'HH:mm:ss.SSSXXX",
                "yyyy-MM-dd'T'HH:mm:ss",
                "yyyy-MM-dd HH:mm:ss Z",
                "yyyy-MM-dd HH:mm:ssZ",
                "yyyy-MM-dd HH:mm:ss",
                "yyyy-MM-dd"
            )
            // Patterns are tried in order and the first whole-text match wins. Example:
            // "2024-03-05 14:30:00" fails the T patterns and the zoned space patterns, then
            // matches yyyy-MM-dd HH:mm:ss and is read in the device zone.
            for (pattern in patterns) {
                val cal = parse(pattern, dateStr)
                if (cal != null) return cal
            }
            return null
        }

        /**
         * The server form read back by parseDateStr, for example 2024-03-05T14:30:00-0800. Null
         * gives "".
         */
        fun getDateAsTimestamp(date: Calendar?): String = format(SERVER_DATE_FORMAT, date)

        /**
         * Converts a Calendar, Date, epoch seconds or milliseconds, or date text to a Calendar.
         */
        private fun toCalendar(value: Any?): Calendar? {
            // Text is tried as a server timestamp, then as MM/dd/yyyy, then as a whole number that
            // goes back through the Number branch. Any other type, or text none of these read,
            // gives null.
            return when (value) {
                null -> null
                is Calendar -> value
                is Date -> Calendar.getInstance().apply { time = value }
                is Number -> Calendar.getInstance().apply {
                    // Example: 1700000000 is below 10^11 and becomes 1700000000000 ms, while
                    // 1700000000000 is already at or above it and is kept as milliseconds.
                    val time = value.toLong()
                    // Values below 10^11 are taken as epoch seconds
                    timeInMillis = if (time < 100000000000L) time * 1000 else time
                }
                is String -> parseDateStr(value) ?: parse("MM/dd/yyyy", value)
                    ?: value.toLongOrNull()?.let { toCalendar(it) }
                else -> null
            }
        }

        fun getDateAsMMDDYYYY(date: Calendar?): String = format("MM/dd/yyyy", date)

        /**
         * Rewrites a yyyy-MM-dd date (or a timestamp) as MM/dd/yyyy.
         */
        fun getDateAsMMDDYYYY(date: String?): String = format("MM/dd/yyyy", parseDateStr(date))

        /**
         * Unlike getDateAsMMDDYYYY(String), this goes through toCalendar, so text already in
         * MM/dd/yyyy or an epoch number written as text also works. Unreadable text gives "".
         */
        fun getRequestDateAsMMDDYYYY(date: String?): String = format("MM/dd/yyyy", toCalendar(date))

        /**
         * Strict and whole-text: a date followed by a time, such as MM/dd/yyyy plus " 10:00",
         * gives null because the time is left over.
         */
        fun getCalendarFromMMDDYYYY(date: String?): Calendar? = parse("MM/dd/yyyy", date)

        fun getDateAsYMD(date: Calendar?): String = format("yyyy-MM-dd", date)

        fun getDateAsMDY(date: Calendar?): String = format("MMM dd, yyyy", date)

        /**
         * Names come out in English because format always uses Locale.ENGLISH, so a Tuesday prints
         * as "Tuesday, March 5, ..." whatever the device language.
         */
        fun getDateAsString(date: Calendar?): String = format("EEEE, MMMM d, yyyy", date)

        fun getCustomDateFormat(date: Calendar?): String = format("EEE, MMM dd", date)

        fun getSelectedDate(date: Calendar): String = format("EEEE, MMMM d", date)

        fun getMonthYear(date: Calendar): String = format("MMMM yyyy", date)

        fun getMonthString(date: Calendar?): String = format("MMMM yyyy", date)

        fun getMonthName(date: Calendar): String = format("MMMM", date)

        /**
         * A route's start or end date (yyyy-MM-dd or a timestamp) at 00:00 of that day. Unreadable
         * text gives today, so the route is taken as a one-day route of today.
         */
        fun getEndDate(date: String?): Calendar = getDayStart(parseDateStr(date) ?: today())

        /**
         * Read from CacheData on every call, so a change to the business setting shows up in the
         * next formatted time.
         */
        fun is24FormatEnabled(): Boolean = cacheData.enable_employee_24hour_time

        /**
         * Example: 14:30 prints as "14:30" with the setting on and as "02:30 PM" with it off.
         */
        private fun timePattern(): String = if (is24FormatEnabled()) "HH:mm" else "hh:mm a"

        /**
         * The time of day, in 24 hour form when the business asks for it, otherwise like 02:30 PM.
         */
        fun get24TimeFormat(date: Calendar?): String = format(timePattern(), date)

        /**
         * Prints the date as MM/dd/yyyy followed by "14:30" or "02:30 PM" for the same moment,
         * depending on the 24 hour setting.
         */
        fun date24FormatString(date: Calendar?): String = format("MM/dd/yyyy " + timePattern(), date)

        fun dateStringNewOnly(date: Calendar?): String = format(timePattern(), date)

        fun orderEventTime(date: Calendar?): String = format(timePattern(), date)

        fun dateString(date: Calendar?): String = format("MM/dd/yyyy " + timePattern(), date)

        fun dateStringNote(date: Calendar?): String = format("MMM dd, yyyy " + timePattern(), date)

        /**
         * Accepts any value toCalendar reads: a Calendar, a Date, epoch seconds or milliseconds,
         * or date text. Anything unreadable prints as "".
         */
        fun dateStringDoc(date: Any?): String = format("MMM dd, yyyy " + timePattern(), toCalendar(date))

        fun formatMonthDayTime(date: Any?): String = format("MMM dd, " + timePattern(), toCalendar(date))

        fun dateStringPfFormate(date: Calendar?): String = format("MM/dd/yyyy " + timePattern(), date)

        fun durationStringStartWithDate(date: Calendar?): String = format("MM/dd/yyyy " + timePattern(), date)

        /**
         * zzz appends the short English name of the calendar's zone, for example "PST", after the
         * date and time.
         */
        fun durationStringStartWithDateTimeZone(date: Calendar?): String =
            format("MM/dd/yyyy " + timePattern() + " zzz", date)

        /**
         * Always 24 hour time with seconds, ignoring the business setting, so GPS update stamps
         * keep one fixed form.
         */
        fun dateFormatForGPSUpdate(date: Calendar): String = format("MM/dd/yyyy HH:mm:ss", date)

        /**
         * Parses text in the business date format (CacheData.dateFormat); null when it does not
         * fit.
         */
        fun getCalendarBusinessDateFormat(date: String?): Calendar? {
            // A null or empty business format falls back to MM/dd/yyyy. As with every parse here,
            // the whole text must match.
            val pattern = cacheData.dateFormat
            return parse(if (pattern.isNullOrEmpty()) "MM/dd/yyyy" else pattern, date)
        }

        fun sameDay(date1: Calendar?, date2: Calendar?): Boolean {
            if (date1 == null || date2 == null) return false
            // Fields are read in each calendar's own zone, so calendars in different zones are
            // compared by their local dates. Either one being null gives false.
            return date1.get(Calendar.YEAR) == date2.get(Calendar.YEAR) &&
                    date1.get(Calendar.DAY_OF_YEAR) == date2.get(Calendar.DAY_OF_YEAR)
        }

        /**
         * A copy of date at 00:00:00.000; the argument is left unchanged.
         */
        fun getDayStart(date: Calendar?): Calendar {
            // Cloning leaves the caller's calendar untouched; a null date means today.
            val cal = (date ?: today()).clone() as Calendar
            cal.set(Calendar.HOUR_OF_DAY, 0)
            cal.set(Calendar.MINUTE, 0)
            cal.set(Calendar.SECOND, 0)
            cal.set(Calendar.MILLISECOND, 0)
            return cal
        }

        /**
         * A copy of date at 00:00 of the next day, so [getDayStart, getDayEnd) is the whole day.
         */
        fun getDayEnd(date: Calendar?): Calendar {
            // Example: 14:30 on the 31st of a 31-day month gives 00:00 on the 1st of the next
            // month, because add rolls the month over.
            val cal = getDayStart(date)
            cal.add(Calendar.DAY_OF_MONTH, 1)
            return cal
        }

        /**
         * A null date passes through toCalendar as null, and getDayStart turns that into today's
         * midnight.
         */
        fun startOfDay(date: Date?): Date = getDayStart(toCalendar(date)).time

        /**
         * One millisecond before the next midnight, i.e. 23:59:59.999 of the same day. A null date
         * gives the end of today.
         */
        fun endOfDay(date: Date?): Date = Date(getDayEnd(toCalendar(date)).timeInMillis - 1)

        /**
         * Works on a clone. add(-1) crosses month and year boundaries, so the 1st of January gives
         * the 31st of December before it.
         */
        fun getPrevDay(date: Calendar): Calendar {
            val cal = date.clone() as Calendar
            cal.add(Calendar.DAY_OF_MONTH, -1)
            return cal
        }

        fun getNextDay(date: Calendar): Calendar {
            val cal = date.clone() as Calendar
            cal.add(Calendar.DAY_OF_MONTH, 1)
            return cal
        }

        /**
         * The first day of the current week at 00:00.
         */
        fun weekStart(): Calendar {
            // Setting DAY_OF_WEEK to firstDayOfWeek moves back to the start of the current week.
            // That day depends on the default locale, for example Sunday under a US locale.
            val cal = getDayStart(today())
            cal.set(Calendar.DAY_OF_WEEK, cal.firstDayOfWeek)
            return cal
        }

        val monthStartDate: Calendar
            /**
             * A computed property: each read builds a new calendar for the 1st of the current
             * month at 00:00, so callers may change the result freely.
             */
            @JvmName("monthStart") get() {
                val cal = getDayStart(today())
                cal.set(Calendar.DAY_OF_MONTH, 1)
                return cal
            }

        fun getMonthStartDate(): Calendar = monthStartDate

        /**
         * Labels for the hours startHour until endHour inclusive, like "8 AM" or "14:00".
         */
        fun getCalendarHourStrings(startHour: Int, endHour: Int): ArrayList<String> {
            val hours = ArrayList<String>()
            val cal = getDayStart(today())
            // A startHour greater than endHour gives an empty list. One calendar is reused but
            // formatted at once for each hour; 8 to 10 gives "8 AM", "9 AM", "10 AM" or "08:00",
            // "09:00", "10:00".
            for (hour in startHour..endHour) {
                cal.set(Calendar.HOUR_OF_DAY, hour)
                hours.add(format(if (is24FormatEnabled()) "HH:mm" else "h a", cal))
            }
            return hours
        }

        /**
         * True when the date (a load's date) lies before today.
         */
        fun checkExpiry(date: Any?): Boolean {
            // Compared with today's midnight, so any time earlier today is not expired while any
            // time yesterday is. Unreadable input gives false.
            val cal = toCalendar(date) ?: return false
            return cal.before(getDayStart(today()))
        }

        /**
         * True while the time window end (HH:mm or a timestamp) is still ahead.
         */
        fun isDriverBeforeTime(timeWindowEnd: String?): Boolean {
            // An empty or unreadable end gives false; see timeWindowToday for the forms accepted.
            val end = timeWindowToday(timeWindowEnd) ?: return false
            return today().before(end)
        }

        private fun timeWindowToday(time: String?): Calendar? {
            if (time == null || time.trim().isEmpty()) return null
            // Whole-text parsing decides the form. "14:30" matches HH:mm; "14:30:15" fails HH:mm
            // because of leftover text and matches HH:mm:ss; "02:30 PM" falls through to hh:mm a
            // and means 14:30.
            val hm = parse("HH:mm", time) ?: parse("HH:mm:ss", time) ?: parse("hh:mm a", time)
            if (hm != null) {
                // Only hour and minute are copied onto today's date, so the seconds of an HH:mm:ss
                // value are dropped.
                val cal = getDayStart(today())
                cal.set(Calendar.HOUR_OF_DAY, hm.get(Calendar.HOUR_OF_DAY))
                cal.set(Calendar.MINUTE, hm.get(Calendar.MINUTE))
                return cal
            }
            // Anything else is read as a full timestamp and keeps its own date, so a window ending
            // on another day is compared against that day.
            return parseDateStr(time)
        }

        /**
         * True when the time window end has passed.
         */
        fun checkOrderDelayed(timeWindowEnd: String?, serviceOrderManager: ServiceOrderManager?): Boolean {
            // The mirror of isDriverBeforeTime: an unreadable end gives false for both, and both
            // are false at the exact end instant.
            val end = timeWindowToday(timeWindowEnd) ?: return false
            return today().after(end)
        }

        // ---------------------------------------------------------------- device and network

        fun isInternetAvailable(context: Context?): Boolean {
            // A missing context or connectivity service counts as offline.
            if (context == null) return false
            val connectivityManager =
                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return false
            // True only when there is an active network and it reports itself connected.
            val networkInfo = connectivityManager.activeNetworkInfo
            return networkInfo != null && networkInfo.isConnected
        }

        /**
         * The "no internet" text when offline, "" otherwise.
         */
        fun checkServiceOrdersStatus(context: Context): String {
            // An empty result means online; the offline text comes from the no_internet string
            // resource.
            return if (isInternetAvailable(context)) "" else context.resources.getString(R.string.no_internet)
        }

        fun checkAirplaneMode(context: Context?): Boolean {
            if (context == null) return false
            // Reads the global setting with 0 as the default, so a device without it counts as not
            // in airplane mode.
            return Settings.Global.getInt(context.contentResolver, Settings.Global.AIRPLANE_MODE_ON, 0) != 0
        }

        @JvmStatic
        fun getDeviceID(context: Context): String {
            // The platform's ANDROID_ID secure setting; a null from the settings provider becomes
            // "".
            @SuppressLint("HardwareIds")
            val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
            return id ?: ""
        }

        fun getUniqueDeviceID(context: Context): String = getDeviceID(context)

        fun appInstalledOrNot(context: Context, packageName: String): Boolean {
            return try {
                // A package that cannot be found raises NameNotFoundException, which is the false
                // case. The returned info itself is not used.
                context.packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
                true
            } catch (e: PackageManager.NameNotFoundException) {
                false
            }
        }

        /**
         * The screen diagonal in inches.
         */
        fun deviceInches(context: Context): Double {
            // Pixel counts divided by dots per inch give the physical width and height, and the
            // diagonal follows by Pythagoras. Example: 1080 × 1920 px at 400 dpi gives 2.7 and 4.8
            // inches, so about 5.51 inches.
            val metrics = context.resources.displayMetrics
            val width = metrics.widthPixels / metrics.xdpi.toDouble()
            val height = metrics.heightPixels / metrics.ydpi.toDouble()
            return Math.sqrt(width * width + height * height)
        }

        fun isDevicePhone(context: Context): Boolean {
            // Size classes below LARGE, that is small, normal or undefined, count as a phone.
            return (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) <
                    Configuration.SCREENLAYOUT_SIZE_LARGE
        }

        fun isLargeScreenTablet(context: Context): Boolean = deviceInches(context) >= 9.0

        /**
         * Covers 7 up to 9 inches, with 7 included and 9 excluded, so it never overlaps
         * isLargeScreenTablet.
         */
        fun isMediumWidthTablet(context: Context): Boolean = deviceInches(context) >= 7.0 && deviceInches(context) < 9.0

        fun Log(message: String) {
            Log.d(TAG, message)
        }

        fun Log(tag: String, message: String) {
            Log.d(tag, message)
        }

        /**
         * Writes only an error-level line to logcat under the Utils tag.
         */
        fun logRollBar(message: String) {
            Log.e(TAG, message)
        }

        fun noSuchServerThrow(context: Context?, message: String?, logger: Any?) {
            // Logs the message twice at error level: once directly and once through logRollBar.
            Log.e(TAG, "No such server response: $message")
            logRollBar("NullPointerException: $message")
        }

        fun unhadledExceptions(message: String?, context: Context?, logger: Any?) {
            Log.e(TAG, "Unhandled exception: $message")
            logRollBar("Exception: $message")
        }

        // Location services
        fun getLocationServiceStatus(): Boolean {
            // cacheData is used as the Context for the system service, and a missing
            // LocationManager counts as off. Either the GPS or the network provider being on
            // counts as enabled.
            val locationManager = cacheData.getSystemService(Context.LOCATION_SERVICE) as LocationManager? ?: return false
            return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                    locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

        /**
         * True when the status differs from the one last stored in CacheData.
         */
        fun isLocationServiceToggled(locationServiceStatus: Boolean): Boolean {
            // Only compares and does not store the new status. The caller must update
            // CacheData.locationServiceStatus itself for the next change to be detected.
            return locationServiceStatus != cacheData.locationServiceStatus
        }

        /**
         * Property form that queries the LocationManager on every read. JvmName keeps its getter
         * distinct from the getLocationServiceStatus function.
         */
        val locationServiceStatus: Boolean
            @JvmName("currentLocationServiceStatus") get() = getLocationServiceStatus()

        // Mode flags and settings
        fun isCustomerPreviousOrder(): Boolean = previousOrderScreen

        /**
         * Property twins of the mode functions. For a Boolean property named isX, the JVM getter
         * would also be isX() and clash with the function, so each getter is renamed.
         */
        val isCustomerPreviousOrder: Boolean
            @JvmName("customerPreviousOrder") get() = isCustomerPreviousOrder()

        fun isReadOnlyMode(): Boolean = cacheData.enableReadOnlyRoute

        val isReadOnlyMode: Boolean
            @JvmName("readOnlyMode") get() = isReadOnlyMode()

        fun isMultiRouteEnabled(): Boolean = cacheData.enable_mobile_driver_multi_route

        val isMultiRouteEnabled: Boolean
            @JvmName("multiRouteEnabled") get() = isMultiRouteEnabled()

        fun isAzureLoginEnabled(): Boolean = cacheData.enableDriverLoginWithAzureADSSO

        fun isRightToLeft(): Boolean {
            // Decided by the default locale's script direction, for example Arabic or Hebrew, not
            // by the app's layout.
            return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL
        }

        val isRightToLeft: Boolean
            @JvmName("rightToLeft") get() = isRightToLeft()

        /**
         * True unless an API error was recorded within the last five minutes.
         */
        fun isErrorStatusTimeOut(): Boolean {
            // No recorded API error means the timeout has passed. Example: an error recorded 4
            // minutes ago gives false and one recorded 6 minutes ago gives true, with 300000 ms as
            // the boundary.
            if (!cacheData.apiErrorStatus) return true
            return System.currentTimeMillis() - cacheData.getErrorRefreshTime() > ERROR_STATUS_TIMEOUT_MILLIS
        }

        fun isSurveyEnabled(serviceOrder: ServiceOrder?): Boolean {
            if (serviceOrder == null) return false
            // The survey setting is stored as text and matched against "true" in any case. An
            // order with skip_survey set never gets a survey.
            return cacheData.enableSurvey.equals("true", true) && !serviceOrder.skip_survey
        }

        fun isFormsCountVisible(count: Int, cacheData: CacheData): Boolean {
            // Either the basic forms or the advanced forms feature is enough, but a zero count
            // hides the badge.
            return count > 0 && (cacheData.getFormsEnabled() || cacheData.enableAdvanceForms)
        }

        fun isDocsCountVisible(count: Int, cacheData: CacheData): Boolean {
            return count > 0 && cacheData.enableSkuBasedDocumentation
        }

        fun setFormsTabVisibility(formsButton: View?, cacheData: CacheData, formButtonText: View?, formsFrameLayout: View?) {
            // The three views share one visibility; null views are skipped.
            val visibility = if (cacheData.getFormsEnabled() || cacheData.enableAdvanceForms) View.VISIBLE else View.GONE
            formsButton?.visibility = visibility
            formButtonText?.visibility = visibility
            formsFrameLayout?.visibility = visibility
        }

        // Setup
        /**
         * Drops the cached Retrofit clients, so the next call builds them on the current
         * serverDomain.
         */
        fun initRetrofit() {
            // All seven cached clients are cleared together, so no client built earlier survives
            // the call.
            ApiClient.retrofit = null
            ApiClient.retrofitOtp = null
            ApiClient.pfRetrofit = null
            ApiClient.activationClient = null
            ApiClient.loadsClient = null
            ApiClient.schedulesClient = null
            ApiClient.schClient = null
        }

        /**
         * Queues the GeoFenceWorker, which registers the queued order geofences.
         */
        fun createWork() {
            // REPLACE with the unique name geofence_work cancels any pending request under that
            // name, so at most one such worker is queued at a time.
            val request = OneTimeWorkRequest.Builder(GeoFenceWorker::class.java).build()
            WorkManager.getInstance(cacheData).enqueueUniqueWork("geofence_work", ExistingWorkPolicy.REPLACE, request)
        }

        fun stopGeofenceHelper() {
            // The shared geofence order list is emptied before monitoring stops.
            CacheData.geoFenceOrders.clear()
            GeofenceHelper(cacheData).stopGeoFenceMonitoring()
        }

        fun setFireBaseKeys() {
            // Sets person data on the logger held by CacheData from the business code and login,
            // with an empty third value. A null logger makes this a no-op.
            cacheData.rollbar?.setPersonData(cacheData.businessCode, cacheData.login, "")
        }

        // ---------------------------------------------------------------- dialogs

        private fun dialogWithClose(context: Context, layout: Int, title: String?, message: String?): Dialog {
            // Builds the custom dialog used by most popups in this class. The title bar is removed
            // before setContentView, as the platform requires; then title and message are filled
            // and the close icon cancels. Views missing from a layout are skipped through the safe
            // calls.
            val dialog = Dialog(context, R.style.CustomDialogTheme)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(layout)
            dialog.setCancelable(true)
            dialog.findViewById<TextView>(R.id.titleTextView)?.text = title
            dialog.findViewById<TextView>(R.id.messageTextView)?.text = message
            dialog.findViewById<ImageButton>(R.id.close_btn)?.setOnClickListener { dialog.cancel() }
            return dialog
        }

        private fun canShow(context: Context?): Boolean {
            // Dialogs are not shown for an activity that is already finishing. Any other non-null
            // context, including a non-activity one, passes.
            return context != null && !(context is Activity && context.isFinishing)
        }

        /**
         * One OK button; closing only dismisses the dialog.
         */
        fun showErrorMessage(context: Context?, title: String?, message: String?) {
            if (!canShow(context)) return
            // The !! cannot fail here because canShow has already rejected null.
            val dialog = dialogWithClose(context!!, R.layout.single_button_dialog_with_close, title, message)
            dialog.findViewById<Button>(R.id.positiveButton)?.setOnClickListener { dialog.cancel() }
            dialog.show()
        }

        /**
         * The session-expired form: the button (labelled buttonText) logs the user out.
         */
        fun showErrorMessage(context: Context?, title: String?, message: String?, buttonText: String?) {
            if (!canShow(context)) return
            val dialog = dialogWithClose(context!!, R.layout.single_button_dialog_with_close, title, message)
            // Not cancelable, so the back key cannot skip the logout; the button and the close
            // icon both end the session.
            dialog.setCancelable(false)
            val button = dialog.findViewById<Button>(R.id.positiveButton)
            button?.text = buttonText
            button?.setOnClickListener {
                dialog.cancel()
                // Logout runs with an empty argument after the dialog has been cancelled.
                Logout(context).execute("")
            }
            dialog.findViewById<ImageButton>(R.id.close_btn)?.setOnClickListener {
                dialog.cancel()
                Logout(context).execute("")
            }
            dialog.show()
        }

        fun showErrorMessage1(context: Context?, title: String?, message: String?, buttonText: String?) {
            showErrorMessage(context, title, message, buttonText)
        }

        fun showLoginErrorMessage(context: Context?, title: String?, message: String?) {
            showErrorMessage(context, title, message)
        }

        /**
         * Private fleet session expiry: the button runs the private fleet logout.
         */
        fun showErrorMessagePF(context: Context?, title: String?, message: String?, buttonText: String?) {
            if (!canShow(context)) return
            // Unlike showErrorMessage with buttonText, the close icon keeps the default behaviour
            // from dialogWithClose: it only closes the dialog, without the private fleet logout.
            val dialog = dialogWithClose(context!!, R.layout.single_button_dialog_with_close, title, message)
            dialog.setCancelable(false)
            val button = dialog.findViewById<Button>(R.id.positiveButton)
            button?.text = buttonText
            button?.setOnClickListener {
                dialog.cancel()
                PFLogout(context).execute("")
            }
            dialog.show()
        }

        /**
         * The listener (if any) runs after the dialog is dismissed by its button.
         */
        fun showErrorMessageListener(context: Context?, title: String?, message: String?, listener: View.OnClickListener?) {
            if (!canShow(context)) return
            val dialog = dialogWithClose(context!!, R.layout.single_button_dialog_with_close, title, message)
            // The dialog is cancelled before the listener runs, and the listener receives the
            // button view. The close icon only closes the dialog and skips the listener.
            dialog.findViewById<Button>(R.id.positiveButton)?.setOnClickListener { v ->
                dialog.cancel()
                listener?.onClick(v)
            }
            dialog.show()
        }

        fun showErrorMessageListenerCamera(context: Context?, title: String?, message: String?, listener: View.OnClickListener?) {
            if (!canShow(context)) return
            val dialog = dialogWithClose(context!!, R.layout.single_button_dialog_with_close, title, message)
            // Not cancelable, and both the button and the close icon call the listener, so the
            // listener runs whichever of the two closes the dialog.
            dialog.setCancelable(false)
            dialog.findViewById<Button>(R.id.positiveButton)?.setOnClickListener { v ->
                dialog.cancel()
                listener?.onClick(v)
            }
            dialog.findViewById<ImageButton>(R.id.close_btn)?.setOnClickListener { v ->
                dialog.cancel()
                listener?.onClick(v)
            }
            dialog.show()
        }

        /**
         * With noClose the close icon is hidden, so only the button dismisses it.
         */
        fun showErrorMessageWithNoClose(context: Context?, title: String?, message: String?, noClose: Boolean) {
            if (!canShow(context)) return
            val dialog = dialogWithClose(context!!, R.layout.single_button_dialog_with_close, title, message)
            // The dialog stays cancelable, so the back key can still close it.
            if (noClose) {
                dialog.findViewById<ImageButton>(R.id.close_btn)?.visibility = View.GONE
            }
            dialog.findViewById<Button>(R.id.positiveButton)?.setOnClickListener { dialog.cancel() }
            dialog.show()
        }

        /**
         * A plain message with an OK button that only dismisses it.
         */
        fun showMessageDialog(context: Context?, title: String?, message: String?) {
            if (!canShow(context)) return
            // A platform AlertDialog rather than the custom layout; canShow has already ruled out
            // a null context.
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(android.R.string.ok) { dialog, _ -> dialog.dismiss() }
            builder.show()
        }

        fun showDataErrorMessage(context: Context?) {
            // Only a null check here; showErrorMessage itself skips finishing activities.
            if (context == null) return
            showErrorMessage(
                context,
                context.resources.getString(R.string.dialog_failure_network_title),
                context.resources.getString(R.string.dialog_failure_network)
            )
        }

        fun showDialog(context: Context?, title: String?, message: String?, buttonText: String?) {
            if (!canShow(context)) return
            val builder = AlertDialog.Builder(context)
            // A null title leaves the title area out.
            if (title != null) builder.setTitle(title)
            builder.setMessage(message)
            builder.setPositiveButton(buttonText) { dialog, _ -> dialog.dismiss() }
            builder.show()
        }

        fun showOneButtonDialogue(context: Context?, buttonText: String?, title: String?, message: String?) {
            showDialog(context, title, message, buttonText)
        }

        /**
         * The order no longer exists on the server: the button closes the screen.
         */
        fun showOrderInvalidDialog(context: Context?, title: String?, message: String?, buttonText: String?) {
            if (!canShow(context)) return
            val builder = AlertDialog.Builder(context)
            builder.setTitle(title)
            builder.setMessage(message)
            builder.setCancelable(false)
            // Not cancelable, so only the button closes it. A context that is not an Activity just
            // loses the dialog and nothing is finished.
            builder.setPositiveButton(buttonText) { dialog, _ ->
                dialog.dismiss()
                (context as? Activity)?.finish()
            }
            builder.show()
        }

        /**
         * Route not started: the positive button starts the route through the interface.
         */
        fun showRouteDialog(context: Context?, title: String?, message: String?, cancelable: Boolean, startRouteInterface: StartRouteInterface?) {
            if (!canShow(context)) return
            val dialog = dialogWithClose(context!!, R.layout.double_button_dialog_with_close, title, message)
            // The caller decides whether back can dismiss the dialog; the negative button only
            // closes it.
            dialog.setCancelable(cancelable)
            dialog.findViewById<Button>(R.id.positiveButton)?.setOnClickListener {
                dialog.cancel()
                startRouteInterface?.startRoute()
            }
            dialog.findViewById<Button>(R.id.negativeButton)?.setOnClickListener { dialog.cancel() }
            dialog.show()
        }

        /**
         * Asks to start (or end) the route for the date; on yes the route event is stored and sent
         * with the next sync.
         */
        fun startEndRoutePopup(context: Context?, type: String, date: Calendar?) {
            if (!canShow(context)) return
            val res = context!!.resources
            // Any type other than "start", in any case, is treated as ending the route.
            val start = type.equals("start", true)
            val dialog = dialogWithClose(
                context, R.layout.double_button_dialog_with_close,
                res.getString(if (start) R.string.route_not_started_title else R.string.end_route_title),
                res.getString(if (start) R.string.want_to_start_route else R.string.end_route_msg)
            )
            dialog.findViewById<Button>(R.id.positiveButton)?.setOnClickListener {
                dialog.cancel()
                val manager = ServiceOrderManager(context)
                if (start) {
                    // The route id comes from the given date, or from today when it is null, but
                    // the event time is always the moment of the tap.
                    manager.saveRouteEventInBuffer(getRouteId(date ?: today()), "start", today())
                    // The CacheData flag is set right after the event is buffered.
                    cacheData.routeStarted = true
                } else {
                    manager.saveRouteEventInBuffer(getRouteId(date ?: today()), "finish", today())
                    cacheData.routeFinished = true
                }
            }
            dialog.findViewById<Button>(R.id.negativeButton)?.setOnClickListener { dialog.cancel() }
            dialog.show()
        }

        /**
         * Offers to end the route and log out (after the PM DVIR); either choice closes the screen.
         */
        fun showLogoutPopup(activity: Activity, endRoute: Boolean, cancelable: Boolean) {
            if (!canShow(activity)) return
            val res = activity.resources
            val dialog = dialogWithClose(
                activity, R.layout.double_button_dialog_with_close,
                res.getString(R.string.end_route_title), res.getString(R.string.end_route_msg)
            )
            dialog.setCancelable(cancelable)
            dialog.findViewById<Button>(R.id.positiveButton)?.setOnClickListener {
                dialog.cancel()
                if (endRoute) {
                    // Uses the route of selected_route_date, or today's route when none is
                    // selected.
                    ServiceOrderManager(activity).saveRouteEventInBuffer(getRouteId(selected_route_date ?: today()), "finish", today())
                    cacheData.routeFinished = true
                }
                cacheData.logoutString = "logout"
                // logoutString is already set when this app-private action is broadcast;
                // setPackage limits delivery to receivers in this app's package.
                val logoutIntent = Intent("com.caldetia.servicemanager.LOGOUT")
                logoutIntent.setPackage(activity.packageName)
                activity.sendBroadcast(logoutIntent)
                activity.finish()
            }
            dialog.findViewById<Button>(R.id.negativeButton)?.setOnClickListener {
                dialog.cancel()
                // Declining still finishes the activity, only without the logout broadcast; the
                // close icon does the same.
                activity.finish()
            }
            dialog.findViewById<ImageButton>(R.id.close_btn)?.setOnClickListener {
                dialog.cancel()
                activity.finish()
            }
            dialog.show()
        }

        // ---------------------------------------------------------------- UI and text

        /** Plays a raw sound once; its player is released when the sound ends. */
        fun playSound(context: Context, resId: Int) {
            // MediaPlayer.create returns a prepared player, and the completion listener releases
            // it so no player stays held after playback.
            MediaPlayer.create(context, resId).apply { setOnCompletionListener { it.release() } }.start()
        }

        fun dpToPx(dp: Int):Int {
            // Rounds dp × density: 20 dp at density 2.75 gives 55 px. It uses the CacheData
            // resources, not an activity's.
            var resources =cacheData.resources
            return Math.round(dp * resources.displayMetrics.density)
        }

        /**
         * Each call loads the font anew from the assets folder; nothing is cached here.
         */
        fun DMSansRegular(context: Context): Typeface = Typeface.createFromAsset(context.assets, "fonts/DMSans-Regular.ttf")

        fun DMSansBold(context: Context): Typeface = Typeface.createFromAsset(context.assets, "fonts/DMSans-Bold.ttf")

        fun latoRegular(context: Context): Typeface = Typeface.createFromAsset(context.assets, "fonts/Lato-Regular.ttf")

        fun latoHeavy(context: Context): Typeface = Typeface.createFromAsset(context.assets, "fonts/Lato-Heavy.ttf")

        fun hideKeyBoard(activity: Activity?) {
            if (activity == null) return
            // Uses the focused view's window token, falling back to a new unattached View when
            // nothing has focus.
            val view = activity.currentFocus ?: View(activity)
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        fun hideKeyboardEdittext(context: Context?, editText: View?) {
            if (context == null || editText == null) return
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.hideSoftInputFromWindow(editText.windowToken, 0)
        }

        fun hideKeyboard(view: View?, context: Context?) {
            hideKeyboardEdittext(context, view)
        }

        fun showKeyboard(context: Context?, editText: View?) {
            if (context == null || editText == null) return
            // Focus is requested first because the input method opens for the focused view.
            // SHOW_IMPLICIT marks the request as not made explicitly by the user.
            editText.requestFocus()
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT)
        }

        /**
         * The plain text of an HTML fragment; null gives "".
         */
        fun stripHtml(html: String?): String {
            if (html == null) return ""
            // Parses in legacy mode and then trims, so leading and trailing blank lines produced
            // by block tags go away.
            return HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()
        }

        fun escapeHtmlTags(text: String): String {
            // Keeps <br> as line breaks while escaping everything else. Example: "a<br><b>"
            // becomes "a\n<b>", is encoded to "a\n&lt;b&gt;", and the newline turns back into
            // <br>.
            return text.replace("<br>", "\n").let { TextUtils.htmlEncode(it) }.replace("\n", "<br>")
        }

        /**
         * Shows the HTML text with its links opening in a browser.
         */
        fun setHtmlUrl(textView: TextView?, html: String?, context: Context) {
            if (textView == null || html == null) return
            val spanned = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
            val builder = SpannableStringBuilder(spanned)
            // getSpans returns an array copy, so removing spans inside the loop does not disturb
            // it. Each URLSpan is swapped for a ClickableTermsSpan over the same range.
            for (span in builder.getSpans(0, builder.length, URLSpan::class.java)) {
                val start = builder.getSpanStart(span)
                val end = builder.getSpanEnd(span)
                builder.removeSpan(span)
                builder.setSpan(ClickableTermsSpan(span.url, context), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            textView.text = builder
            // Without LinkMovementMethod, the TextView would not pass taps on to the spans.
            textView.movementMethod = LinkMovementMethod.getInstance()
        }

        fun htmlText(textView: TextView, html: String?) {
            setHtmlUrl(textView, html, textView.context)
        }

        /**
         * The href of the first anchor in the text, or "" when there is none.
         */
        fun gethref(text: String): String {
            // Single or double quotes, any letter case and spaces around '=' are accepted: <A HREF
            // = 'x'> gives x.
            val matcher = Pattern.compile("href\\s*=\\s*[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE).matcher(text)
            return if (matcher.find()) matcher.group(1) ?: "" else ""
        }

        /**
         * The text inside the first anchor, or the text itself when there is none.
         */
        fun getAnchorvalue(text: String): String {
            // Non-greedy and DOTALL: the content may span lines and stops at the first closing
            // </a>, and inner tags are kept as text.
            val matcher = Pattern.compile("<a[^>]*>(.*?)</a>", Pattern.CASE_INSENSITIVE or Pattern.DOTALL).matcher(text)
            return if (matcher.find()) matcher.group(1) ?: "" else text
        }

        /**
         * The text with every case-insensitive occurrence of search on a yellow background.
         */
        fun setSearchHighlight(text: String?, search: String?): SpannableString {
            val spannable = SpannableString(text ?: "")
            // Null text gives an empty SpannableString. A null or empty search returns the text
            // unhighlighted, which also keeps the loop below from spinning forever on an empty
            // key.
            if (text == null || search.isNullOrEmpty()) return spannable
            // Both sides are lowercased with the default locale so the match ignores case; the
            // indices found are applied to the original text.
            val lower = text.lowercase(Locale.getDefault())
            val key = search.lowercase(Locale.getDefault())
            var index = lower.indexOf(key)
            while (index >= 0) {
                spannable.setSpan(BackgroundColorSpan(Color.YELLOW), index, index + key.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The search restarts after each match, so matches never overlap: "aaaa" searched
                // for "aa" highlights 0 to 2 and 2 to 4.
                index = lower.indexOf(key, index + key.length)
            }
            return spannable
        }

        /**
         * The drawable for an order status; also sets statusImg_width/height to its size.
         */
        fun getStatusDrawable(status: String): Int {
            // The height is fixed at 20 dp. In each pair, the first value is the badge width in dp
            // and the second the drawable. Example at density 2.0: "Finished" sets 168 × 40 px;
            // unknown statuses get the Scheduled badge.
            statusImg_height = dpToPx(20)
            val pair: Pair<Int, Int> = when (status) {
                "Finished" -> Pair(84, R.drawable.finished_status)
                "Unable to Complete" -> Pair(142, R.drawable.unable_to_finish_status)
                "Scheduled" -> Pair(108, R.drawable.scheduled_status)
                "Unable to Start" -> Pair(141, R.drawable.unable_to_start_status)
                "Canceled" -> Pair(95, R.drawable.canceled_status)
                "In Transit" -> Pair(101, R.drawable.intransit_status)
                "Ready for Pickup" -> Pair(147, R.drawable.ready_for_pickup_status)
                "Reconciled" -> Pair(107, R.drawable.reconciled_status)
                "Checked In" -> Pair(108, R.drawable.checked_in_status)
                "Rescheduled" -> Pair(122, R.drawable.rescheduled_status)
                "Started" -> Pair(83, R.drawable.started_status)
                else -> Pair(108, R.drawable.scheduled_status)
            }
            statusImg_width = dpToPx(pair.first)
            return pair.second
        }

        /**
         * A colour for Color.parseColor from a call status: green for success, red for failure,
         * grey otherwise.
         */
        fun getColorValueFromString(status: String?): String {
            // Failure words are tested first, so "failed to confirm" is red; a null status is
            // grey.
            val value = status?.lowercase(Locale.ENGLISH) ?: return "#808080"
            return when {
                value.contains("fail") || value.contains("no answer") || value.contains("busy") -> "#FF0000"
                value.contains("success") || value.contains("complete") || value.contains("answered") || value.contains("confirm") -> "#008000"
                else -> "#808080"
            }
        }

        fun format_currency(amount: Any?): String {
            // Always US dollars: "12.5" gives "$12.50", and null or text that is not a number
            // gives "$0.00".
            val formatter = NumberFormat.getCurrencyInstance(Locale.US)
            return formatter.format(amount?.toString()?.toDoubleOrNull() ?: 0.0)
        }

        fun getQuantityType(context: Context, code: Int): String {
            // Codes 1 to 3 map to fixed English labels; any other code gives "".
            return when (code) {
                1 -> "Each"
                2 -> "Case"
                3 -> "Pallet"
                else -> ""
            }
        }

        // ---------------------------------------------------------------- validation and text values

        fun isValidString(text: String?): Boolean = text != null && text.trim().isNotEmpty() && text != "null"

        /**
         * Blank counts as empty, but unlike isValidString, the text "null" does not.
         */
        fun isEmpty(text: String?): Boolean = text == null || text.trim().isEmpty()

        fun isEmpty(editText: EditText?): Boolean = isEmpty(editText?.text?.toString())

        /**
         * Leading and trailing spaces are ignored, and forms such as "1e3" count as numeric too.
         */
        fun isNumeric(text: String?): Boolean = text?.trim()?.toDoubleOrNull() != null

        fun isBase64(text: String?): Boolean {
            if (text == null || text.isEmpty()) return false
            // Only data URIs count: the text must start with "data:" and contain ";base64,". The
            // part after the first comma must then decode; a bad payload throws
            // IllegalArgumentException, which gives false.
            if (!text.startsWith("data:") || !text.contains(";base64,")) return false
            return try {
                Base64.decode(text.substringAfter(","), Base64.DEFAULT)
                true
            } catch (e: IllegalArgumentException) {
                false
            }
        }

        /**
         * The addresses split on commas, semicolons or blanks.
         */
        fun getEmails(emails: String?): String {
            if (emails == null) return ""
            return emails.split(Regex("[,;\\s]+")).filter { it.isNotEmpty() }.joinToString(",")
        }

        /**
         * True when every address in the list is well formed; an empty list is not.
         */
        fun validateEmailsAddress(emails: String?): Boolean {
            val list = getEmails(emails)
            // getEmails has already removed blanks, so each piece is matched as a whole against
            // the platform's email pattern.
            if (list.isEmpty()) return false
            return list.split(",").all { Patterns.EMAIL_ADDRESS.matcher(it).matches() }
        }

        fun md5_hash(text: String?): String {
            // A null text hashes as empty; the bytes come from the platform default charset, which
            // is UTF-8 on Android.
            val digest = MessageDigest.getInstance("MD5").digest((text ?: "").toByteArray())
            val hex = StringBuilder()
            for (b in digest) {
                // %02x prints each byte, negative ones included, as two lowercase hex digits,
                // giving 32 characters for the 16 MD5 bytes.
                hex.append(String.format("%02x", b))
            }
            return hex.toString()
        }

        fun removeLastHypenBarcode(barcode: String?): String {
            if (barcode == null) return ""
            // Cuts at the last hyphen only when it is not the first character: "A-12-3" gives
            // "A-12", while "-12" and "123" stay as they are.
            val index = barcode.lastIndexOf('-')
            return if (index > 0) barcode.substring(0, index) else barcode
        }

        fun <T> deepCopy(value: T?): T? {
            if (value == null) return null
            // Round-trips through Gson JSON using the value's runtime class, so the copy shares no
            // objects with the original. Fields Gson skips, such as transient ones, come back at
            // their defaults.
            val gson = Gson()
            @Suppress("UNCHECKED_CAST")
            return gson.fromJson(gson.toJson(value), (value as Any).javaClass) as T
        }

        /**
         * Splits on commas; "" gives an empty list, and null throws.
         */
        fun getValueList(str: String?) =
            Arrays.asList(*(if (str!!.isNotEmpty()) str.split(",").toTypedArray() else arrayOf()))

        fun getValueString(valuesArrayString: String?): String {

            // Strips brackets and quotes, then joins the trimmed, non-empty pieces with commas:
            // ["a", "b",""] gives "a,b". A null argument throws.
            val values = valuesArrayString!!.replace("[", "").replace("]", "").replace("\"", "").replace("[]","").replace(", ", ",").split(",").toTypedArray()
            var joined = StringBuffer()
            for ((i, element) in values.withIndex()) {
                if (element.trim { it <= ' ' }.isNotEmpty()) {
                    if(joined.isNotEmpty()) joined.append(",")
                    joined.append(element.trim { it <= ' ' })
                }
            }
            return joined.toString().trim { it <= ' ' }
        }

        fun getPaymentTypes(paymentTypes: String): JSONArray {
            return try {
                // JSON array text is used as it is. Other text, such as "Cash, Check", makes
                // JSONArray throw and is split on commas instead, giving ["Cash","Check"].
                JSONArray(paymentTypes)
            } catch (e: Exception) {
                JSONArray(paymentTypes.split(",").map { it.trim() }.filter { it.isNotEmpty() })
            }
        }

        // ---------------------------------------------------------------- orders, routes and forms

        /**
         * The route id for the date (MM/dd/yyyy lookup in CacheData).
         */
        fun getRouteId(date: Calendar?): String? {
            // The date, or today when it is null, is turned into MM/dd/yyyy text for the CacheData
            // lookup.
            return cacheData.getServiceRouteIBasedOnDate(getDateAsMMDDYYYY(date ?: today()))
        }

        fun setDriverSignatureRouteID(routeId: String?) {
            // A null id is stored as "", so the preference always holds text.
            cacheData.writePreference("driver_signature_route_id", routeId ?: "")
        }

        /**
         * Makes the route of the date the active one once the route has been worked on.
         */
        fun changeMultiRouteStatus(serviceOrderManager: ServiceOrderManager?, date: Calendar, context: Context) {
            // Does nothing when multi-route is off or the date has no route id; otherwise that
            // route becomes the selected active one.
            if (!isMultiRouteEnabled()) return
            val routeId = getRouteId(date) ?: return
            cacheData.selectedActiveRouteId = routeId
            cacheData.setSelectedRouteActive(true)
        }

        /**
         * A table id that is not a number becomes null before the lookup.
         */
        fun getLoadbyTableId(tableId: String?): VelocityLoadTable? = VelocityLoadTableDataAccess.getRouteByTableId(tableId?.toIntOrNull())

        fun getDbHelper(dbHelper: OpenHelper?): OpenHelper? {
            // Reuses the given helper only while it is open; otherwise a new OpenHelper is built
            // on CacheData.
            return if (dbHelper != null && dbHelper.isOpen) dbHelper else OpenHelper(cacheData)
        }

        fun isCodEditable(serviceOrder: ServiceOrder?): Boolean {
            if (serviceOrder == null) return false
            val status = serviceOrder.serviceOrderStatus
            // Finished, Unable to Complete, Canceled and Reconciled, in any letter case, lock the
            // COD; any other status leaves it editable.
            return !(status.equals("Finished", true) || status.equals("Unable to Complete", true) ||
                    status.equals("Canceled", true) || status.equals("Reconciled", true))
        }

        /**
         * Raises the driver's route score (preference total_route_score) by one for the event when
         * driver scores are on.
         */
        fun increaseDriveScore(serviceOrder: ServiceOrder?, event: String) {
            if (serviceOrder == null || !cacheData.enableDriverScores) return
            // The running total lives in the total_route_score preference as text, and unreadable
            // text counts as 0. Example: "7" becomes 8.0 and is written back as "8".
            val current = cacheData.getStringPreference("total_route_score").toDoubleOrNull() ?: 0.0
            score = current + 1
            cacheData.setStringPreference("total_route_score", score.toInt().toString())
            Log.d(TAG, "Drive score +1 for $event on order ${serviceOrder.id}")
        }

        fun decreaseDriveScore(serviceOrder: ServiceOrder?, event: String) {
            if (serviceOrder == null || !cacheData.enableDriverScores) return
            val current = cacheData.getStringPreference("total_route_score").toDoubleOrNull() ?: 0.0
            // Never goes below zero: "0" stays "0" and "3" becomes "2".
            score = if (current > 0) current - 1 else 0.0
            cacheData.setStringPreference("total_route_score", score.toInt().toString())
            Log.d(TAG, "Drive score -1 for $event on order ${serviceOrder.id}")
        }

        /**
         * Records the order's line item quantities and return codes in the line item edit table.
         */
        fun updateEditLineItems(serviceOrder: ServiceOrder?, cacheData: CacheData?, serviceOrderManager: ServiceOrderManager?) {
            val items = serviceOrder?.items ?: return
            // Writes one edit row per item, keyed by the item's id, holding the return code and
            // the delivered and ordered quantities as text.
            for (item in items) {
                val model = LineItemEditModel()
                model.line_item_id = item.item_id
                model.order_id = serviceOrder.id
                model.order_number = serviceOrder.number
                model.return_code = item.returnCode
                model.delivered_quantity = item.deliveredQuantity.toString()
                model.checked_quantity = item.quantity.toString()
                ServiceOrderLineItemEditDataAccess.updateId_LineItem(item.item_id, model)
            }
        }

        fun getAdvanceFormTagModel(): AdvanceFormTagModel? {
            // Only the first stored tag row is used; as a side effect, its keys are cached in
            // advanced_form_keys.
            val tags = AdvanceFormTagDataAccess.fetchAll()
            val model = if (tags.isNotEmpty()) tags[0] else null
            if (model != null) advanced_form_keys = model.advancedFormKeys
            return model
        }

        fun getAdvanceFormName(formId: String, serviceOrderManager: ServiceOrderManager?): String {
            // Without a manager or templates, the name is "".
            val templates = serviceOrderManager?.fetchAdvancedFormTemplatesFromDb() ?: return ""
            return getAdvanceFormName(formId, templates)
        }

        fun getAdvanceFormName(formId: String, templates: ArrayList<AdvanceFormModel>): String {
            for (template in templates) {
                // The first template with a matching form id wins; a null name gives "".
                if (template.form_id == formId) return template.form_name ?: ""
            }
            return ""
        }

        /**
         * The form name followed by the line item's pallet number and SKU when it has them.
         */
        fun getFormNameWithPalletSku(name: String?, serviceOrderItems: ServiceOrderItems?): String {
            var formName = name ?: ""
            // Example: "Inspection" with pallet P12 and SKU S9 gives "Inspection - P12 - S9".
            // Empty parts add nothing.
            if (!serviceOrderItems?.pallet_number.isNullOrEmpty()) formName += " - " + serviceOrderItems?.pallet_number
            if (!serviceOrderItems?.skuCode.isNullOrEmpty()) formName += " - " + serviceOrderItems?.skuCode
            return formName
        }

        /**
         * True when every advanced form of the line item is among the order's submitted forms.
         */
        fun isFormSubmitted(lineItem: ServiceOrderItems, serviceOrder: ServiceOrder): Boolean {
            // A line item with no advanced forms, or an order with no submitted forms, counts as
            // not submitted.
            val formIds = lineItem.getLineItemAdvancedFormsId()
            if (formIds.isEmpty()) return false
            val forms = serviceOrder.advanceForms ?: return false
            // Each form id must match a submitted form's form_id as text, and that form's line
            // item id exactly, letter case included.
            return formIds.all { id ->
                forms.any { it.form_id == id.toString() && it.getLine_item_id().equals(lineItem.item_id, false) }
            }
        }

        /**
         * The business required forms, from JSON such as [{"id":1,"title":"..","text":"..",
         * "form":"..","code":".."}].
         */
        fun getRequiredFormsList(requiredForms: String?): ArrayList<RequiredForms> {
            val list = ArrayList<RequiredForms>()
            if (requiredForms.isNullOrEmpty()) return list
            // A malformed entry stops the loop, and the forms read before it are still returned.
            try {
                val array = JSONArray(requiredForms)
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val form = RequiredForms()
                    form.id = getJsonInt(obj, "id")
                    form.title = getJsonString(obj, "title")
                    form.text = getJsonString(obj, "text")
                    form.form = getJsonString(obj, "form")
                    form.code = getJsonString(obj, "code")
                    list.add(form)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return list
        }

        fun sortServiceOrderNotes(notes: ArrayList<ServiceOrderNote>?): ArrayList<ServiceOrderNote> {
            val sorted = ArrayList<ServiceOrderNote>()
            // Sorted newest first by timestamp; a null timestamp counts as 0 and sorts last. The
            // input list is not changed.
            if (notes != null) sorted.addAll(notes.sortedByDescending { it.timestamp ?: 0L })
            return sorted
        }

        fun getPalletMatchedCountFromItems(items: List<ServiceOrderItems>?, barcode: String?): Int {
            if (items == null || barcode.isNullOrEmpty()) return 0
            // Pallet numbers are matched ignoring case; a null list or an empty barcode gives 0.
            return items.count { it.pallet_number.equals(barcode, true) }
        }

        fun getPalletMatchedCountFromOrders(serviceOrders: List<ServiceOrder>?, barcode: String?): Int {
            if (serviceOrders == null) return 0
            // Sums the per-order item counts from getPalletMatchedCountFromItems.
            return serviceOrders.sumOf { getPalletMatchedCountFromItems(it.items, barcode) }
        }

        /**
         * With return codes for discrepancies, an item delivered short needs a return code.
         */
        fun isReturnSelectionProper(serviceOrderItems: ServiceOrderItems?, returnCodeErrorLayout: View?, notesLayout: View?,
                                    returnCodeTextView: View?, returnCodeContainer: View?): Boolean {
            if (serviceOrderItems == null) return true
            // Example: 3 delivered of 5 with no return code is improper and shows the error
            // layout, while 5 of 5 needs no code.
            val short = serviceOrderItems.deliveredQuantity < serviceOrderItems.quantity
            val proper = !short || !serviceOrderItems.returnCode.isNullOrEmpty()
            returnCodeErrorLayout?.visibility = if (proper) View.GONE else View.VISIBLE
            return proper
        }

        fun setReturnCodeSpinner(items: ArrayList<String?>, spinner: Spinner?, notesLayout: View?, context: Context) {
            // Uses the standard platform spinner layouts, and shows the notes layout whenever the
            // spinner is filled.
            val adapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, items)
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinner?.adapter = adapter
            notesLayout?.visibility = View.VISIBLE
        }

        fun getServiceContract(contractId: Any?): JSONObject? {
            if (contractId == null) return null
            // Each contract is stored as JSON under service_contract_ plus its id; empty or broken
            // JSON gives null.
            val value = cacheData.readStringPreference("service_contract_$contractId")
            return try {
                if (value.isEmpty()) null else JSONObject(value)
            } catch (e: JSONException) {
                null
            }
        }

        /**
         * Puts the edited quantity on the order's line of the same item, stores the order, and
         * keeps it in the service contract when there is one.
         */
        fun updateServiceContract(contract: JSONObject?, serviceOrder: ServiceOrder?, lineItem: ServiceOrderItems?, num: Any?) {
            if (lineItem == null) return
            // The quantity is rounded to the nearest whole number, so 2.5 gives 3 and 2.4 gives 2,
            // and the line is marked delivered.
            serviceOrder?.lineItems?.firstOrNull { it.item_id == lineItem.item_id }?.let {
                it.deliveredQuantity = Math.round(num.toString().toDouble()).toInt()
                it.delivered = true
            }
            // The order is saved even when no line matched or there is no contract.
            ServiceOrderManager(cacheData).save(serviceOrder)
            if (contract == null) return
            contract.put("order_id", serviceOrder?.id)
            // The contract records the order id and maps the item id to the quantity text. It is
            // then written back under the key built from its own id field.
            contract.put(lineItem.item_id ?: "", num?.toString())
            cacheData.writePreference("service_contract_" + getJsonString(contract, "id"), contract.toString())
        }

        /**
         * Distance in meters from the last known position to the target.
         */
        fun getDistanceBtwLocation(target: Location): Float {
            // An empty provider name is enough for distanceTo, which works from the coordinates:
            // here the latest position held in CacheData.
            val current = Location("")
            current.latitude = cacheData.latestLat
            current.longitude = cacheData.latestLon
            return current.distanceTo(target)
        }

        /**
         * Reads a login answer's business and route date (driver OTP login) into CacheData.
         */
        fun setBusinessAndDateFromCOS(response: String) {
            try {
                // Empty or missing fields leave the current CacheData values as they are; text
                // that is not JSON is only logged.
                val json = JSONObject(response)
                val business = getJsonString(json, "business_code")
                if (business.isNotEmpty()) cacheData.businessCode = business
                val routeDate = getJsonString(json, "route_date")
                if (routeDate.isNotEmpty()) cacheData.driverOtpLoginRouteDate = routeDate
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        /**
         * Applies a velocity business's stored flags (JSON) to CacheData.
         */
        fun setBusinessAdminFlags(flags: String?) {
            try {
                // Only keys present in the JSON change CacheData, so absent flags keep their
                // current values. Null flags return at once.
                val json = JSONObject(flags ?: return)
                if (json.has("enable_survey")) cacheData.enableSurvey = getJsonString(json, "enable_survey")
                if (json.has("enable_payment")) cacheData.enablePayment = getJsonString(json, "enable_payment")
                if (json.has("enable_driver_scores")) cacheData.enableDriverScores = getJsonBoolean(json, "enable_driver_scores")
                if (json.has("enable_alert_messages")) cacheData.enableAlerts = getJsonBoolean(json, "enable_alert_messages")
                if (json.has("enable_read_only_route")) cacheData.enableReadOnlyRoute = getJsonBoolean(json, "enable_read_only_route")
                if (json.has("enable_previous_orders")) cacheData.enableCustomerPreviousOrders = getJsonBoolean(json, "enable_previous_orders")
                if (json.has("enable_employee_24hour_time")) cacheData.enable_employee_24hour_time = getJsonBoolean(json, "enable_employee_24hour_time")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // ---------------------------------------------------------------- DVIR

        private fun parseDVIRTemplate(json: String?): ArrayList<DVIRFormTemplateFields> {
            val fields = ArrayList<DVIRFormTemplateFields>()
            if (json.isNullOrEmpty()) return fields
            val root = JSONObject(json)
            // Fields are read from form_template_fields, else from fields, else nothing. Text that
            // is not a JSON object throws, which fetchTemplate catches.
            val array = root.optJSONArray("form_template_fields") ?: root.optJSONArray("fields") ?: JSONArray()
            for (i in 0 until array.length()) {
                val obj = array.getJSONObject(i)
                val field = DVIRFormTemplateFields()
                field.id = getJsonInt(obj, "id")
                field.form_id = getJsonString(obj, "form_id")
                field.form_template_id = getJsonInt(obj, "form_template_id")
                field.form_template_name = getJsonString(obj, "form_template_name")
                field.field_name = getJsonString(obj, "field_name")
                field.field_type = getJsonString(obj, "field_type")
                field.required = getJsonString(obj, "required")
                field.list = getJsonString(obj, "list")
                // The server key seq fills sequence.
                field.sequence = getJsonInt(obj, "seq")
                field.defaultValue = getJsonString(obj, "default_value")
                fields.add(field)
            }
            return fields
        }

        private fun fetchTemplate(login: String?, sessionID: String?, businessCode: String?, api: RemoteAPI, formType: String) {
            try {
                // A null response leaves the stored template as it was. PM templates go to their
                // own store, and any other form type goes to the store used for AM.
                val response = api.fetchDVIRForm(login, sessionID, businessCode, formType) ?: return
                val fields = parseDVIRTemplate(response)
                val manager = ServiceOrderManager(cacheData)
                if (formType == "PM") manager.saveDVIRFromTemplatePm(fields) else manager.saveDVIRFromTemplate(fields)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun fetchDVIRForm(login: String?, sessionID: String?, businessCode: String?, api: RemoteAPI) {
            fetchTemplate(login, sessionID, businessCode, api, "AM")
        }

        fun fetchDVIRFormPM(login: String?, sessionID: String?, businessCode: String?, api: RemoteAPI) {
            fetchTemplate(login, sessionID, businessCode, api, "PM")
        }

        /**
         * Stores the day's submitted DVIR (and the previous day's) as submitted_dvir_* and
         * prv_submitted_dvir_*.
         */
        private fun fetchSubmitted(login: String?, sessionID: String?, businessCode: String?, api: RemoteAPI, formType: String) {
            try {
                // Today's and yesterday's submissions are fetched in turn, both dated yyyy-MM-dd.
                // A null answer leaves that preference as it was, and an exception during the
                // first fetch skips the second.
                val current = api.fetchSubmittedDVIR(login, sessionID, businessCode, formType, getDateAsYMD(today()))
                if (current != null) cacheData.setStringPreference("submitted_dvir_$formType", current)
                val previous = api.fetchSubmittedDVIR(login, sessionID, businessCode, formType, getDateAsYMD(getPrevDay(today())))
                if (previous != null) cacheData.setStringPreference("prv_submitted_dvir_$formType", previous)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        fun fetchSubmittedDVIR(login: String?, sessionID: String?, businessCode: String?, api: RemoteAPI) {
            fetchSubmitted(login, sessionID, businessCode, api, "AM")
        }

        fun fetchSubmittedDVIRPM(login: String?, sessionID: String?, businessCode: String?, api: RemoteAPI) {
            fetchSubmitted(login, sessionID, businessCode, api, "PM")
        }

        /**
         * Reads a submitted DVIR kept under the preference key, in the form
         * {"dvirforms":{"dvir_form":{"form_submission":{"form_submission_fields":[...]}}}}.
         */
        fun getSubmittedTemplateFromServer(key: String): ArrayList<DVIRFormTemplateFields> {
            val fields = ArrayList<DVIRFormTemplateFields>()
            try {
                // Text that is not a JSON object throws JSONException and gives an empty list, as
                // does a missing level in the nesting.
                val root = JSONObject(cacheData.getStringPreference(key))
                val submission = root.optJSONObject("dvirforms")?.optJSONObject("dvir_form")?.optJSONObject("form_submission")
                    ?: return fields
                val array = submission.optJSONArray("form_submission_fields") ?: return fields
                for (i in 0 until array.length()) {
                    val obj = array.getJSONObject(i)
                    val field = DVIRFormTemplateFields()
                    field.form_id = getJsonString(obj, "form_id")
                    field.field_name = getJsonString(obj, "field_name")
                    // A trailing "Value" is dropped from the type, so "textValue" becomes "text";
                    // the submitted value lands in defaultValue.
                    field.field_type = getJsonString(obj, "field_type").removeSuffix("Value")
                    field.sequence = getJsonInt(obj, "seq")
                    field.defaultValue = getJsonString(obj, "value")
                    field.list = getJsonString(obj, "list")
                    fields.add(field)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return fields
        }

        /**
         * Reads a submitted DVIR kept under the preference key as a template field list (JSON).
         */
        fun getSubmittedDVIRFromTemplateFields(key: String): ArrayList<DVIRFormTemplateFields> {
            return try {
                val type = object : TypeToken<ArrayList<DVIRFormTemplateFields>>() {}.type
                // Gson gives null for empty text, which becomes an empty list; any parse failure
                // also gives an empty list.
                Gson().fromJson<ArrayList<DVIRFormTemplateFields>>(cacheData.getStringPreference(key), type) ?: ArrayList()
            } catch (e: Exception) {
                ArrayList()
            }
        }

        // ---------------------------------------------------------------- files

        /**
         * Writes the text to a new file in the app's files directory; returns its path, or null.
         */
        fun createFile(context: Context?, data: String?): String? {
            return try {
                // The name joins the current time in milliseconds with a random UUID, so names do
                // not collide in practice. A null context falls back to cacheData, and null data
                // writes an empty file.
                val file = File((context ?: cacheData).filesDir, "form_" + System.currentTimeMillis() + "_" + UUID.randomUUID() + ".json")
                file.writeText(data ?: "")
                file.absolutePath
            } catch (e: IOException) {
                e.printStackTrace()
                null
            }
        }

        fun readFile(path: String?): String {
            if (path == null) return ""
            val file = File(path)
            // A missing file gives ""; the text is read as UTF-8.
            return if (file.exists()) file.readText() else ""
        }

        fun updateFile(context: Context, path: String, data: String) {
            try {
                // Overwrites the whole file at path; a write failure is only logged.
                File(path).writeText(data)
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        fun getFilePath(context: Context, fileName: String): String {
            // Builds the path only; the file is not created.
            return File(context.filesDir, fileName).absolutePath
        }

        /**
         * Saves the view as a JPEG named fileName in the app's files directory.
         */
        fun saveMedia(context: Context, view: View, fileName: String) {
            // Width and height are at least 1 because createBitmap rejects zero sizes, as with a
            // view that has not been laid out yet.
            val width = if (view.width > 0) view.width else 1
            val height = if (view.height > 0) view.height else 1
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            // The view draws itself into the bitmap. Below, use closes the stream even when
            // compress fails, and JPEG at quality 90 keeps no transparency.
            view.draw(Canvas(bitmap))
            try {
                FileOutputStream(File(context.filesDir, fileName)).use {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }


        /**
         * A ClickableSpan that opens href in whatever app handles ACTION_VIEW, drawn blue and
         * underlined.
         */
        class ClickableTermsSpan(private val href: String, private val context: Context) : ClickableSpan() {
            override fun onClick(textView: View) {
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(href))
                    // resolveActivity returns null when no app can open the link, and the tap then
                    // does nothing instead of throwing.
                    if (intent.resolveActivity(context.packageManager) != null) {
                        context.startActivity(intent)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = Color.BLUE // Blue as default color
            }
        }

        /**
         * The order-first form the order parser calls; it waits for the buffers to be updated.
         */
        fun setCodData(serviceOrder: ServiceOrder, array: JSONArray) = runBlocking {
            // runBlocking blocks the calling thread until every entry is merged. The swapped
            // argument order is what lets the two overloads coexist.
            setCodData(array, serviceOrder)
        }

        /**
         * Merges the server COD entries into the local buffer table one at a time. The order's
         * buffers are fetched again for each entry, so an entry inserted earlier in the same array
         * is seen by a later entry with the same id.
         */
        suspend fun setCodData(array: JSONArray, serviceOrder: ServiceOrder) {
            for (i in 0 until array.length()) {
                val jsonObject = array.getJSONObject(i)
                val codId = getJsonString(jsonObject, "id")
                val codType = getJsonString(jsonObject, "type")
                val amount = getJsonString(jsonObject, "amount")
                val note = getJsonString(jsonObject, "note")
                // updated_at is read as an int and widened to a long; a missing value gives 0.
                val timestamp = getJsonInt(jsonObject, "updated_at").toLong()

                // An order without an id changes nothing.
                serviceOrder.id?.let {
                    val buffers = ServiceOrderCodBufferDataAccess.fetchCodBufferByOrderId(it)
                    if (buffers.isNotEmpty()) {
                        // The local row is matched by COD id in any letter case, and only the
                        // first match is used.
                        val result = buffers.filter { tmp ->
                            tmp.cod_id.equals(codId, ignoreCase = true)
                        }
                        if (result.isNotEmpty()) {
                            val orderCodBuff = result[0]
                            // Skip unsynced local entries that are newer than the server copy
                            if (orderCodBuff != null &&
                                (orderCodBuff.isSync || orderCodBuff.timestamp <= timestamp)
                            ) {
                                // Net effect: an unsynced row is overwritten only when it is
                                // strictly older than the server copy, and a synced row whenever
                                // it is not newer. Example: unsynced at 100 with server 120 is
                                // updated, unsynced at 120 with server 120 is kept, and synced at
                                // 150 with server 120 is kept.
                                if (!orderCodBuff.isSync && orderCodBuff.timestamp < timestamp) {
                                    orderCodBuff.service_order_id = it
                                    orderCodBuff.cod_type = codType
                                    orderCodBuff.cod_note = note
                                    orderCodBuff.payment_amount = amount
                                    orderCodBuff.cod_id = codId
                                    orderCodBuff.timestamp = timestamp
                                    ServiceOrderCodBufferDataAccess.updateServiceOrderCodBuffer(orderCodBuff)
                                } else if (orderCodBuff.isSync && orderCodBuff.timestamp <= timestamp) {
                                    orderCodBuff.service_order_id = it
                                    orderCodBuff.cod_type = codType
                                    orderCodBuff.cod_note = note
                                    orderCodBuff.payment_amount = amount
                                    orderCodBuff.cod_id = codId
                                    orderCodBuff.timestamp = timestamp
                                    ServiceOrderCodBufferDataAccess.updateServiceOrderCodBuffer(orderCodBuff)
                                }
                            }
                        } else {
                            // An id of "0" is not inserted. New rows are marked synced because
                            // their data came from the server.
                            if (!codId.equals("0")) {
                                val serviceOrderCodBuffer = ServiceOrderCodBuffer()
                                serviceOrderCodBuffer.service_order_id = it
                                serviceOrderCodBuffer.cod_type = codType
                                serviceOrderCodBuffer.cod_note = note
                                serviceOrderCodBuffer.payment_amount = amount
                                serviceOrderCodBuffer.cod_id = codId
                                serviceOrderCodBuffer.isSync = true
                                serviceOrderCodBuffer.timestamp = timestamp
                                ServiceOrderCodBufferDataAccess.insertCod(serviceOrderCodBuffer)
                            }
                        }
                    } else {
                        // The order has no buffers yet, so the same insert rule as above applies.
                        if (!codId.equals("0")) {
                            val serviceOrderCodBuffer = ServiceOrderCodBuffer()
                            serviceOrderCodBuffer.service_order_id = it
                            serviceOrderCodBuffer.cod_type = codType
                            serviceOrderCodBuffer.cod_note = note
                            serviceOrderCodBuffer.payment_amount = amount
                            serviceOrderCodBuffer.cod_id = codId
                            serviceOrderCodBuffer.isSync = true
                            serviceOrderCodBuffer.timestamp = timestamp
                            ServiceOrderCodBufferDataAccess.insertCod(serviceOrderCodBuffer)
                        }
                    }

                }
            }
        }
    }

    /**
     * Cancels the wrapped AlertDialog on any click; an exception while cancelling is only printed.
     */
    class ConfirmActionListener(private val mAlertDialog: AlertDialog) : View.OnClickListener {
        override fun onClick(v: View) {
            try {
                mAlertDialog.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}
