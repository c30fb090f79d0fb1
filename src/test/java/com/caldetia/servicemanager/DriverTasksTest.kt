package com.caldetia.servicemanager

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ListView
import com.caldetia.custom.EditServiceUnitActivity
import com.caldetia.servicemanager.driverlogs.DriverLogsMain
import com.caldetia.stubserver.DispatchServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The driver-task jobs (checklist, DVIR, driver logs, mobile routing), after signing in as ScreensTest does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class DriverTasksTest {
    private lateinit var app: CacheData
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as CacheData
        server = startServer(app)
        logIn(app)
    }

    @After
    fun tearDown() = server.stop()



    @Test
    fun checklistShowsTheDaysOrderItems() {
        loadStops()
        // The checklist runs as TabManager's "driver_checklist" tab and hands its parent to its fetch task.
        val tabs = Robolectric.buildActivity(TabManager::class.java).setup().get()
        val controller = Robolectric.buildActivity(DriverChecklistActivity::class.java)
        shadowOf(controller.get()).setParent(tabs)
        val checklist = controller.setup().get()
        val list = checklist.findViewById<ExpandableListView>(R.id.expandableListView)
        val items = {
            val adapter = list.expandableListAdapter
            (0 until (adapter?.groupCount ?: 0)).flatMap { g ->
                shownTexts(adapter.getGroupView(g, true, null, list)) +
                    (0 until adapter.getChildrenCount(g)).flatMap { shownTexts(adapter.getChildView(g, it, false, null, list)) }
            }
        }
        waitFor { items().any { it.contains("Three-seat sofa") } }
        assertShows(items(), "Washer", "Dryer", "Inlet hose kit", "Three-seat sofa")
    }

    @Test
    fun dvirOpensTheAmForm() {
        val intent = Intent(app, DVIRScreen::class.java).putExtra("am_pm", "AM").putExtra("currtflag", true).putExtra("form_type", "new")
        val dvir = Robolectric.buildActivity(DVIRScreen::class.java, intent).setup().get()
        // Login fetched the AM template (dvir_forms) into the database; "new" renders its fields.
        assertTrue(server.requests().toString(), server.requests().contains("GET dvir_forms"))
        assertShows(shownTexts(dvir.window.decorView), "Odometer reading", "Defects found", "Submit")
    }

    @Test
    fun driverLogsShowTheDaysLog() {
        val logs = Robolectric.buildActivity(DriverLogsMain::class.java).setup().get()
        val status = logs.findViewById<android.widget.TextView>(R.id.statusText)
        // The data file's last status change today is to "1", Driving.
        waitFor { status.text.toString() == "Driving" }
        assertTrue(server.requests().toString(), server.requests().contains("GET truck_driver_logs"))
    }

    @Test
    fun mobileRoutingListsTheDaysStops() {
        loadStops()
        val routing = Robolectric.buildActivity(EditServiceUnitActivity::class.java, Intent(app, EditServiceUnitActivity::class.java)).setup().get()
        val list = routing.findViewById<ListView>(R.id.listview)
        val stops = (0 until (list.adapter?.count ?: 0)).flatMap { shownTexts(list.adapter.getView(it, null, list)) }
        assertShows(stops, "12 Elm Street", "Lunch break", "48 Oak Avenue")
    }

    @Test
    fun mobileRoutingKeepsAStopUnderwayAmongTheFixedOnes() {
        loadStops()
        offMain { com.caldetia.servicemanager.model.ServiceOrderManager(app).saveEventInBuffer("1001", "SO-1001", "going_to_job", "", "", "") }
        flush(app)
        loadStops()
        val routing = Robolectric.buildActivity(EditServiceUnitActivity::class.java, Intent(app, EditServiceUnitActivity::class.java)).setup().get()
        val fixed = routing.findViewById<ListView>(R.id.staticlistview)
        assertEquals(1, fixed.adapter.count)
        assertShows(shownTexts(fixed.adapter.getView(0, null, fixed)), "12 Elm Street")
    }
}
