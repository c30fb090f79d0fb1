/*
 * Every test starts a stub dispatch server and signs in during setUp, then builds a single screen
 * with Robolectric. It waits for the screen's asynchronous loading and then checks the shown
 * texts, the adapter items or the server's recorded requests. Order screens are opened on order
 * "1001" through openOrder, and tests of stop-based screens call loadStops first. Most schedule
 * tests read MonthlyScheduleElement items straight from the grid's adapter; one compares the drawn
 * cells with those items after scrolling.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.GridView
import android.widget.ListView
import android.widget.TextView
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
import com.caldetia.servicemanager.driverlogs.DriverLogsBaseClassActivity
import org.robolectric.shadows.ShadowDialog

/** The main screen's jobs (route tabs, an order's detail, line items and notes, schedule, alerts, info), after signing in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class ScreensTest {
    /**
     * Both fields are replaced before every test, so each test has its own server state.
     */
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



    /** Starts an order screen the way ServiceOrderActivityGroup and ServiceOrderBase.toStartActivity do: "order_id" extra. */
    private fun <T : Activity> openOrder(screen: Class<T>, action: String? = null): T {
        // The intent carries the explicit class, the "order_id" extra and, when given, the action.
        // A null action leaves only the class and the extra.
        val intent = Intent(action).setClass(app, screen).putExtra("order_id", "1001")
        // Only intents that carry an action get FLAG_ACTIVITY_CLEAR_TOP; the detail screen is
        // opened without an action or the flag.
        if (action != null) intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /**
     * The texts are read again from the decor view on each call, so repeated waitFor checks see
     * views that have been updated since.
     */
    private fun texts(screen: Activity) = shownTexts(screen.window.decorView)

    /** Robolectric's TabHost shadow records the tabs without starting their screens (nor can an ActivityGroup start one there). */
    @Test
    fun mainScreenStartsWithItsTabsOnServiceOrders() {
        val tabs = Robolectric.buildActivity(TabManager::class.java).setup().get()
        assertEquals("service_order", tabs.tabHost.currentTabTag)
        val host = shadowOf(tabs.tabHost)
        // Each tab's spec is mapped to the class name of its content intent's component. A tab
        // without a component gives null, which fails the comparison. The order of the tags must
        // match the order of the classes below.
        val screens = listOf("service_order", "driver_checklist", "schedule", "maps", "info", "driver_log")
            .map { shadowOf(host.getSpecByTag(it)).contentAsIntent.component?.className }
        assertEquals(listOf(ServiceOrderActivityGroup::class.java, DriverChecklistActivity::class.java, ScheduleActivityGroup::class.java,
            MapActivityGroup::class.java, Info::class.java, DriverLogsBaseClassActivity::class.java).map { it.name }, screens)
    }

    @Test
    fun orderDetailShowsCustomerAndAddress() {
        loadStops()
        val detail = openOrder(ServiceOrderDetailScreen::class.java)
        // The detail screen fills in asynchronously, so the test waits for the address before
        // checking both the name and the address.
        waitFor { texts(detail).any { it.contains("12 Elm Street") } }
        assertShows(texts(detail), "Alice Baker", "12 Elm Street")
    }

    @Test
    fun servicesScreenListsTheOrdersLineItems() {
        loadStops()
        val services = openOrder(ServiceOrderServicesScreen::class.java, "com.caldetia.servicemanager.service_order_services")
        val list = services.findViewById<ExpandableListView>(R.id.expandableListView)
        // The lambda rebuilds the child views from the current adapter on each call. While the
        // adapter is still null, the group count is 0 and the list is empty.
        val items = {
            val adapter = list.expandableListAdapter
            (0 until (adapter?.groupCount ?: 0)).flatMap { g ->
                (0 until adapter.getChildrenCount(g)).flatMap { shownTexts(adapter.getChildView(g, it, false, null, list)) }
            }
        }
        waitFor { items().any { it.contains("Washer") } }
        assertShows(items(), "Washer", "Dryer", "Inlet hose kit")
    }

    @Test
    fun notesScreenShowsAndAddsNotes() {
        loadStops()
        val notes = openOrder(ServiceOrderNotesScreen::class.java, "com.caldetia.servicemanager.service_order_description")
        val list = notes.findViewById<ListView>(R.id.notesList)
        waitFor { listTexts(list).any { it.contains("Call 15 minutes ahead") } }
        notes.findViewById<android.view.View>(R.id.addNotesView).performClick()
        // Tapping add opens a dialog; its edit text and positive button enter the note.
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.notesEditText).setText("Left at side door")
        dialog.findViewById<Button>(R.id.positiveButton).performClick()
        waitFor { listTexts(list).any { it.contains("Left at side door") } }
        // The note must also be stored in the local notes buffer under order 1001, not only shown
        // in the list.
        assertTrue(com.caldetia.servicemanager.room.dataAccess.NotesBufferDataAccess.fetchServiceOrder("1001").any { it.message == "Left at side door" })
    }

    @Test
    fun scheduleShowsTheMonthsRoute() {
        val month = Robolectric.buildActivity(ScheduleMonthly::class.java).setup().get()
        val grid = month.findViewById<GridView>(R.id.gridView)
        // Waiting for both the request and a non-empty adapter makes the check run on data from
        // the monthly_schedule response.
        waitFor { server.requests().contains("GET monthly_schedule") && (grid.adapter?.count ?: 0) > 0 }
        // Items come from the adapter rather than the drawn cells, so days off the screen are
        // checked too.
        val days = (0 until grid.adapter.count).map { grid.adapter.getItem(it) as com.caldetia.servicemanager.model.MonthlyScheduleElement }
        // The data file's one route is today's, so only today's cell carries the route mark.
        assertEquals(listOf(java.util.Calendar.getInstance().get(java.util.Calendar.DATE).toString()),
            days.filter { it.thisMonth && it.numOrders == 1 }.map { it.message })
    }

    @Test
    fun scheduleCellsShowTheirOwnDayAfterScrolling() {
        val month = Robolectric.buildActivity(ScheduleMonthly::class.java).setup().get()
        val grid = month.findViewById<GridView>(R.id.gridView)
        waitFor { (grid.adapter?.count ?: 0) > 0 && grid.childCount > 0 }
        // Scrolling to the last day makes the grid hand the top cells back to getView for other days.
        grid.setSelection(grid.adapter.count - 1)
        // A first visible position above 0 confirms that the grid actually scrolled, so the cells
        // compared are reused ones.
        waitFor { grid.firstVisiblePosition > 0 }
        val shown = (0 until grid.childCount).map { grid.getChildAt(it).findViewById<TextView>(R.id.message).text.toString() }
        // Child i shows adapter item firstVisiblePosition + i. For example, with the first visible
        // position at 7, child 0 must show item 7's message.
        val wanted = (0 until grid.childCount).map { (grid.adapter.getItem(grid.firstVisiblePosition + it) as com.caldetia.servicemanager.model.MonthlyScheduleElement).message }
        assertEquals(wanted, shown)
    }

    @Test
    fun scheduleMarksTodayOnlyInThisYear() {
        val month = Robolectric.buildActivity(ScheduleMonthly::class.java).setup().get()
        val grid = month.findViewById<GridView>(R.id.gridView)
        val days = { (0 until (grid.adapter?.count ?: 0)).map { grid.adapter.getItem(it) as com.caldetia.servicemanager.model.MonthlyScheduleElement } }
        // Waits until the current month's cells include today before stepping forward.
        waitFor { days().any { it.isToday } }
        // Twelve steps on: the same month a year later, where no cell is today.
        val yearOn = java.util.Calendar.getInstance().apply { add(java.util.Calendar.YEAR, 1) }
        // After twelve clicks, the wait below expects the month one year on, so each click moves
        // the grid by one month.
        repeat(12) { month.findViewById<android.view.View>(R.id.nextDayButton).performClick() }
        waitFor { days().any { it.thisMonth && it.date?.get(java.util.Calendar.YEAR) == yearOn.get(java.util.Calendar.YEAR) &&
            it.date?.get(java.util.Calendar.MONTH) == yearOn.get(java.util.Calendar.MONTH) } }
        // In that month no cell may be marked as today, not even the one with today's day number.
        assertEquals(emptyList<String?>(), days().filter { it.isToday }.map { it.message })
    }

    @Test
    fun alertsShowTheServersMessagesAndSendOne() {
        val alerts = Robolectric.buildActivity(AlertsActivity::class.java).setup().get()
        val list = alerts.findViewById<ListView>(android.R.id.list)
        waitFor { listTexts(list).any { it.contains("Good morning, route 501 is ready.") } }
        alerts.findViewById<EditText>(R.id.msg_Text).setText("Running 10 minutes late")
        alerts.findViewById<android.view.View>(R.id.send_btn).performClick()
        // The send must reach the server as a save_message request before the new message is
        // expected in the list.
        waitFor { server.requests().contains("GET save_message") }
        waitFor { listTexts(list).any { it.contains("Running 10 minutes late") } }
    }

    @Test
    fun infoShowsTheDriverTheServiceUnitAndTheServerDomain() {
        val info = Robolectric.buildActivity(Info::class.java).setup().get()
        assertEquals(app.serverDomain, info.findViewById<TextView>(R.id.serverText).text.toString())
        val loginLines = info.findViewById<TextView>(R.id.txt_loginname).text.toString()
        // Each line of the login text ends in a newline; the test checks the first line and one
        // later line.
        assertTrue(loginLines.startsWith("Driver driver1\n"))
        assertTrue(loginLines.contains("Service Unit Truck 7\n"))
    }

    @Test
    fun alertsAndInfoKeepTheRouteScoreHiddenForALimitedCarrier() {
        app.enableDriverScores = true // as the order-level OTP login stores these two server flags
        app.setLimitedCarrier(true)
        // Each screen is built only after both flags are set, and its simple name in the failure
        // message shows which screen failed.
        for (screen in listOf(AlertsActivity::class.java, Info::class.java)) {
            val shown = Robolectric.buildActivity(screen).setup().get()
            assertEquals(screen.simpleName, android.view.View.GONE, shown.findViewById<TextView>(R.id.routeScoreTextView).visibility)
        }
    }
}
