/*
 * Checks Utils' JSON readers, date parsing and formatting, and day arithmetic. One shared
 * JSONObject holds a string, an int, a boolean, numeric strings, an explicit null and a timestamp
 * with an offset, so each reader is tried on present, missing, null and wrong-typed keys. The date
 * tests build Calendars in the default zone and compare instants through timeInMillis, except
 * where a UTC calendar reads the hour.
 */
package com.caldetia.servicemanager

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class UtilsTest {

    /**
     * "notes" is JSON null, and "amount" and "cod" are numbers held as strings, to exercise null
     * handling and string-to-number conversion.
     */
    private val order = JSONObject(
        """{"number":"SO-1001","stop_number":7,"skip_survey":true,"cod":"12.50",
           "notes":null,"amount":"3","updated_at":"2024-03-05T14:30:00-0800"}"""
    )

    @Test
    fun jsonReaders_readValuesAndFallBackOnMissingOrNullKeys() {
        assertEquals("SO-1001", Utils.getJsonString(order, "number"))
        assertEquals("", Utils.getJsonString(order, "missing"))
        // A JSON null reads as "", the same as a missing key or a null object.
        assertEquals("", Utils.getJsonString(order, "notes"))
        assertEquals("", Utils.getJsonString(null, "number"))

        assertEquals(7, Utils.getJsonInt(order, "stop_number"))
        // "3" held as a string reads as 3; "SO-1001" is not numeric and reads as 0, like a missing
        // key.
        assertEquals(3, Utils.getJsonInt(order, "amount"))
        assertEquals(0, Utils.getJsonInt(order, "missing"))
        assertEquals(0, Utils.getJsonInt(order, "number"))

        assertTrue(Utils.getJsonBoolean(order, "skip_survey"))
        assertFalse(Utils.getJsonBoolean(order, "missing"))

        assertEquals(12.5, Utils.getJsonDouble(order, "cod"), 0.0001)
        assertEquals(0.0, Utils.getJsonDouble(order, "missing"), 0.0)
    }

    @Test
    fun parseDateStr_readsServerFormsAndRejectsBadDates() {
        // At -0800, 14:30 local is 14:30 + 8h = 22:30 UTC on the same day, which is read through a
        // UTC calendar.
        val cal = Utils.parseDateStr("2024-03-05T14:30:00-0800")
        assertNotNull(cal)
        val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
        utc.timeInMillis = cal!!.timeInMillis
        assertEquals(22, utc.get(Calendar.HOUR_OF_DAY))
        assertEquals(5, utc.get(Calendar.DAY_OF_MONTH))

        // The Z form names the same instant as the offset form above.
        val iso = Utils.parseDateStr("2024-03-05T22:30:00Z")
        assertEquals(cal.timeInMillis, iso!!.timeInMillis)

        assertNull(Utils.parseDateStr("not a date"))
        // Month 13 and hour 99 give null rather than rolling over.
        assertNull(Utils.parseDateStr("2024-13-45T99:99:99-0800"))
        assertNull(Utils.parseDateStr(""))
        assertNull(Utils.parseDateStr(null))
    }

    @Test
    fun dateFormats_roundTripAndFormatFields() {
        val date = Calendar.getInstance()
        date.set(2024, Calendar.MARCH, 5, 9, 7, 0)
        date.set(Calendar.MILLISECOND, 0)

        // Calendar months are zero-based, yet MARCH prints as 03.
        assertEquals("03/05/2024", Utils.getDateAsMMDDYYYY(date))
        assertEquals("2024-03-05", Utils.getDateAsYMD(date))
        assertEquals("", Utils.getDateAsYMD(null))
        assertEquals("03/05/2024", Utils.getDateAsMMDDYYYY("2024-03-05"))

        // The timestamp string parses back to the same millisecond, because milliseconds were
        // zeroed above.
        val back = Utils.parseDateStr(Utils.getDateAsTimestamp(date))
        assertEquals(date.timeInMillis, back!!.timeInMillis)

        val fromMdy = Utils.getCalendarFromMMDDYYYY("03/05/2024")
        assertTrue(Utils.sameDay(date, fromMdy))
        assertNull(Utils.getCalendarFromMMDDYYYY("2024-03-05"))
    }

    @Test
    fun dayHelpers_boundTheDayAndLeaveTheArgumentAlone() {
        val date = Calendar.getInstance()
        date.set(2024, Calendar.DECEMBER, 31, 18, 45, 10)
        // Saved so the test can show that the helpers leave the argument unchanged.
        val before = date.timeInMillis

        val start = Utils.getDayStart(date)
        val end = Utils.getDayEnd(date)
        assertEquals(0, start.get(Calendar.HOUR_OF_DAY))
        // getDayEnd on December 31 lands on January 1, crossing the year boundary.
        assertEquals(Calendar.JANUARY, end.get(Calendar.MONTH))
        assertEquals(1, end.get(Calendar.DAY_OF_MONTH))
        assertEquals(before, date.timeInMillis)

        assertEquals(1, Utils.getNextDay(date).get(Calendar.DAY_OF_MONTH))
        assertEquals(30, Utils.getPrevDay(date).get(Calendar.DAY_OF_MONTH))
        assertTrue(Utils.sameDay(date, start))
        assertFalse(Utils.sameDay(date, end))
        assertFalse(Utils.sameDay(date, null))

        // From a YYYY-MM-DD string, getEndDate gives that date at hour 0.
        val routeStart = Utils.getEndDate("2024-03-05")
        assertEquals("2024-03-05", Utils.getDateAsYMD(routeStart))
        assertEquals(0, routeStart.get(Calendar.HOUR_OF_DAY))
    }
}
