/*
 * Drives the driver-task screens under Robolectric against a DispatchServer stub. Each test gets a
 * fresh server from startServer and a logIn in setUp, and the server is stopped in tearDown. Tests
 * build activities with Robolectric, read what they display through shownTexts, and poll with
 * waitFor where a screen fills itself from a background fetch. Assertions pair the visible texts
 * with the server's recorded requests or the rows held by the Room cache data-access objects, so
 * each test checks both what a driver sees and what reached storage or the server. Some tests
 * replace the default server with one built from altered sampleData and log in again.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ListView
import com.caldetia.custom.EditServiceUnitActivity
import com.caldetia.servicemanager.driverlogs.DriverLogsEditActivity
import com.caldetia.servicemanager.driverlogs.DriverLogsInspectActivity
import com.caldetia.servicemanager.driverlogs.DriverLogsMain
import com.caldetia.servicemanager.model.DriverLogsPojo
import com.caldetia.servicemanager.room.dataAccess.DriverLogsCacheDataAccess
import com.caldetia.servicemanager.room.entity.DriverLogsCache
import com.caldetia.stubserver.DispatchServer
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog

/** The driver-task jobs (checklist, DVIR, driver logs, mobile routing), after signing in as ScreensTest does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class DriverTasksTest {
    /**
     * The Config annotation makes Robolectric create CacheData as the application, which is why
     * the cast in setUp holds.
     */
    private lateinit var app: CacheData
    /**
     * Stub server for the current test; tests that restart it with other data reassign this field,
     * so tearDown always stops the latest one.
     */
    private lateinit var server: DispatchServer

    /**
     * The server starts before logIn because login itself makes requests, such as the dvir_forms
     * fetch asserted below.
     */
    @Before
    fun setUp() {
        // Robolectric gives each test a new application instance.
        app = RuntimeEnvironment.getApplication() as CacheData
        server = startServer(app)
        logIn(app)
    }

    /**
     * Runs after every test, including tests that swapped the server, since it reads the field at
     * teardown time.
     */
    @After
    fun tearDown() = server.stop()



    @Test
    fun checklistShowsTheDaysOrderItems() {
        // The day's stops are loaded first, because the item names asserted below belong to those
        // stops.
        loadStops()
        // The checklist runs as TabManager's "driver_checklist" tab and hands its parent to its fetch task.
        val tabs = Robolectric.buildActivity(TabManager::class.java).setup().get()
        // The parent is set on the shadow before setup() runs onCreate, since the fetch task
        // receives the parent during creation; setting it after setup() would be too late.
        val controller = Robolectric.buildActivity(DriverChecklistActivity::class.java)
        shadowOf(controller.get()).setParent(tabs)
        val checklist = controller.setup().get()
        val list = checklist.findViewById<ExpandableListView>(R.id.expandableListView)
        // A lambda rather than a value, so it re-reads the adapter on each call. It flattens each
        // group's texts followed by its children's texts into one list. A null adapter counts as
        // zero groups, which gives an empty list until the fetch has filled it.
        val items = {
            val adapter = list.expandableListAdapter
            (0 until (adapter?.groupCount ?: 0)).flatMap { g ->
                shownTexts(adapter.getGroupView(g, true, null, list)) +
                    (0 until adapter.getChildrenCount(g)).flatMap { shownTexts(adapter.getChildView(g, it, false, null, list)) }
            }
        }
        // Waits on one known item before asserting all four, because the list fills
        // asynchronously.
        waitFor { items().any { it.contains("Three-seat sofa") } }
        assertShows(items(), "Washer", "Dryer", "Inlet hose kit", "Three-seat sofa")
    }

    @Test
    fun dvirOpensTheAmForm() {
        // am_pm selects the AM template, form_type "new" asks for a blank form, and currtflag is
        // sent as true.
        val intent = Intent(app, DVIRScreen::class.java).putExtra("am_pm", "AM").putExtra("currtflag", true).putExtra("form_type", "new")
        val dvir = Robolectric.buildActivity(DVIRScreen::class.java, intent).setup().get()
        // Login fetched the AM template (dvir_forms) into the database; "new" renders its fields.
        assertTrue(server.requests().toString(), server.requests().contains("GET dvir_forms"))
        // Reads texts from the whole decor view, so labels anywhere in the window count.
        assertShows(shownTexts(dvir.window.decorView), "Odometer reading", "Defects found", "Submit")
    }

    @Test
    fun driverLogsShowTheDaysLog() {
        val logs = Robolectric.buildActivity(DriverLogsMain::class.java).setup().get()
        val status = logs.findViewById<android.widget.TextView>(R.id.statusText)
        // The data file's last status change today is to "1", Driving.
        waitFor { status.text.toString() == "Driving" }
        // Confirms that the log came through a truck_driver_logs request made during this test.
        assertTrue(server.requests().toString(), server.requests().contains("GET truck_driver_logs"))
    }

    @Test
    fun driverLogsInspectionLeftWithBackKeepsTheLog() {
        val logs = Robolectric.buildActivity(DriverLogsMain::class.java).setup().get()
        logs.findViewById<Button>(R.id.inspectButtonId).performClick()
        // The inspect button starts its screen for a result; receiveResult must be given that same
        // recorded intent.
        val inspection = shadowOf(logs).nextStartedActivityForResult
        // Back on the inspection screen returns no result intent.
        shadowOf(logs).receiveResult(inspection.intent, Activity.RESULT_CANCELED, null)
        // A cancelled result carrying a null intent must leave the main log screen open.
        assertFalse(logs.isFinishing)
    }

    @Test
    fun driverLogsInspectListsADayThatStartsInTheMorning() {
        // Yesterday at 08:00 local time. Seconds and milliseconds are left from the current time,
        // and the division below drops the milliseconds.
        val day = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DATE, -1); set(java.util.Calendar.HOUR_OF_DAY, 8); set(java.util.Calendar.MINUTE, 0) }
        // Epoch seconds as a string; at10 is 7200 seconds, two hours, later.
        val at8 = (day.timeInMillis / 1000).toString()
        val at10 = (day.timeInMillis / 1000 + 7200).toString()
        // Seeds the cache row that the inspect screen reads for that day. The key is
        // year-month-day without zero padding, with one added to the month because Calendar months
        // count from 0, so 5 March gives "<year>-3-5".
        DriverLogsCacheDataAccess.saveDriverLogsInCache(DriverLogsCache().apply {
            date = "${day.get(java.util.Calendar.YEAR)}-${day.get(java.util.Calendar.MONTH) + 1}-${day.get(java.util.Calendar.DAY_OF_MONTH)}"
            // Each point is [clock label, status, epoch seconds, epoch seconds]: status 1 at 08:00
            // and status 0 at 10:00.
            logs = """{"success":true,"points":[["08:00","1","$at8","$at8"],["10:00","0","$at10","$at10"]]}"""
        })
        val inspect = Robolectric.buildActivity(DriverLogsInspectActivity::class.java,
            Intent(app, DriverLogsInspectActivity::class.java).putExtra("today", day)).setup().get()
        // Yesterday's log: off duty until 08:00, then Driving, then On Duty from 10:00.
        waitFor { inspect.pointsSorted?.map { it[0] }?.containsAll(listOf("08:00", "10:00")) == true }
        // The screen must put a status-3 point ahead of the two seeded ones, then keep 1 and 0 in
        // time order.
        assertEquals(listOf("3", "1", "0"), inspect.pointsSorted!!.take(3).map { it[1] })
    }

    @Test
    fun driverLogAddedOnADayWithoutACachedLogIsKept() {
        // Yesterday has no cached row; the day before holds the empty reply a failed fetch caches.
        for (daysBack in 1..2) {
            // Each day is set to 09:00, and the added point is expected at exactly that instant.
            val day = java.util.Calendar.getInstance().apply { add(java.util.Calendar.DATE, -daysBack); set(java.util.Calendar.HOUR_OF_DAY, 9) }
            val key = "${day.get(java.util.Calendar.YEAR)}-${day.get(java.util.Calendar.MONTH) + 1}-${day.get(java.util.Calendar.DAY_OF_MONTH)}"
            // Only the day two back is seeded, so the same steps run once with no row and once
            // with an empty logs string.
            if (daysBack == 2) DriverLogsCacheDataAccess.saveDriverLogsInCache(DriverLogsCache().apply { date = key; logs = "" })
            val inspect = Robolectric.buildActivity(DriverLogsInspectActivity::class.java,
                Intent(app, DriverLogsInspectActivity::class.java).putExtra("today", day)).setup().get()
            inspect.findViewById<Button>(R.id.addButtonId).performClick()
            // Add starts the editor with a plain startActivity, and the recorded intent is used to
            // build it.
            val edit = Robolectric.buildActivity(DriverLogsEditActivity::class.java, shadowOf(inspect).nextStartedActivity).setup().get()
            edit.findViewById<Button>(R.id.doneButtonId).performClick()
            // Done asks for confirmation in an AlertDialog; its positive button commits the new
            // point.
            ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
            // Idles the main looper so that work queued after the confirmation runs before the
            // cache is read.
            shadowOf(android.os.Looper.getMainLooper()).idle()
            // Gson returns null for a null or empty string, so a missing row or empty logs gives
            // null points and fails the assertion below.
            val points = Gson().fromJson(DriverLogsCacheDataAccess.getDriverLogs(key)?.logs, DriverLogsPojo::class.java)?.points
            // Exactly one point must be kept, and its fourth element must be the day's 09:00 in
            // epoch seconds. The key is the failure message, so it names the day that failed.
            assertEquals(key, listOf("${day.timeInMillis / 1000}"), points?.map { it[3] })
        }
    }

    @Test
    fun mobileRoutingListsTheDaysStops() {
        loadStops()
        val routing = Robolectric.buildActivity(EditServiceUnitActivity::class.java, Intent(app, EditServiceUnitActivity::class.java)).setup().get()
        val list = routing.findViewById<ListView>(R.id.listview)
        // Asks the adapter for each row view instead of reading the ListView's children, so rows
        // count whether or not they were laid out. A null adapter yields no stops.
        val stops = (0 until (list.adapter?.count ?: 0)).flatMap { shownTexts(list.adapter.getView(it, null, list)) }
        assertShows(stops, "12 Elm Street", "Lunch break", "48 Oak Avenue")
    }

    @Test
    fun mobileRoutingKeepsAStopUnderwayAmongTheFixedOnes() {
        loadStops()
        // Buffers a going_to_job event for order 1001. The flush and the second loadStops then
        // bring the stop back in its underway state before the routing screen opens.
        offMain { com.caldetia.servicemanager.model.ServiceOrderManager(app).saveEventInBuffer("1001", "SO-1001", "going_to_job", "", "", "") }
        flush(app)
        loadStops()
        val routing = Robolectric.buildActivity(EditServiceUnitActivity::class.java, Intent(app, EditServiceUnitActivity::class.java)).setup().get()
        val fixed = routing.findViewById<ListView>(R.id.staticlistview)
        // The fixed list must hold exactly one row, and that row must be 1001's address.
        assertEquals(1, fixed.adapter.count)
        assertShows(shownTexts(fixed.adapter.getView(0, null, fixed)), "12 Elm Street")
    }

    @Test
    fun mobileRoutingShowsAStartedLunchBreakAmongTheFixedStops() {
        // The default server is replaced, so logIn runs again against the new data.
        server.stop()
        server = startServer(app, sampleData {
            // Sets the event status of stop index 1 to Started before the new server starts
            // serving.
            it.getAsJsonArray("routes")[0].asJsonObject.getAsJsonArray("stops")[1].asJsonObject.getAsJsonObject("event").addProperty("status", "Started")
        })
        logIn(app)
        loadStops()
        val routing = Robolectric.buildActivity(EditServiceUnitActivity::class.java, Intent(app, EditServiceUnitActivity::class.java)).setup().get()
        val fixed = routing.findViewById<ListView>(R.id.staticlistview)
        // Row 1 of the fixed list must be the lunch break, showing its Started status.
        assertShows(shownTexts(fixed.adapter.getView(1, null, fixed)), "Lunch break", "Started")
    }
}
