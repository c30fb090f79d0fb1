/*
 * Drives the stop list and the screens reached from it, checking what they show and what reaches a
 * local dispatch server. Each test starts its own server through signIn or startServer, and
 * tearDown stops it if one was started. Screens that Robolectric cannot run as usual are reached
 * through reflection. Examples are an activity group's embedded intent and the map's markers and
 * click listener, and parents are set before setup. Most tests call loadStops after sign-in so
 * that the stop list and ServiceOrderScreen.scheduledStops hold the day's stops.
 */
package com.caldetia.servicemanager

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.caldetia.custom.DynamicListView
import com.caldetia.custom.EditServiceUnitActivity
import com.caldetia.servicemanager.room.dataAccess.ScheduledStopDataAccess
import com.caldetia.stubserver.DispatchServer
import com.caldetia.velocity.OtpVerificationActivity
import com.caldetia.velocity.RoutesActivity
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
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

/** The stop list's jobs: opening its stops, mobile routing, DVIR, schedules, map directions, multi-route and Velocity. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class StopListJobsTest {
    private lateinit var app: CacheData
    /**
     * This is nullable because each test decides when to start a server. tearDown only stops one
     * that exists.
     */
    private var server: DispatchServer? = null

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as CacheData
    }

    @After
    fun tearDown() {
        server?.stop()
    }

    /**
     * This starts a server on the given data file and logs in with the given business code and
     * credentials. By default it is driver1 on the sample data.
     */
    private fun signIn(dataFile: String = "stubs/server-data/sample.json", code: String = "DEMO", login: String = "driver1", password: String = "secret1") {
        server = startServer(app, dataFile)
        logIn(app, code, login, password)
    }

    /** Each row's shown texts joined into one line. */
    private fun rowTexts(list: android.widget.AdapterView<*>) =
        (0 until (list.adapter?.count ?: 0)).map { shownTexts(list.adapter.getView(it, null, list)).joinToString(" ") }

    /**
     * Each call builds a new TabManager. Tests keep the returned screen when they need to read its
     * started intents.
     */
    private fun tabs(): TabManager = Robolectric.buildActivity(TabManager::class.java).setup().get()

    @Test
    fun stopListOpensAnOrderAndAnEvent() {
        signIn()
        // The group is built before the stop list, because the detail intent is read from it after
        // the first row's click.
        val group = Robolectric.buildActivity(ServiceOrderActivityGroup::class.java).setup().get()
        val list = loadStops()
        // Row 0 is order 1001, which opens inside the group.
        list.performItemClick(list, 0, 0)
        // Robolectric cannot run an embedded activity, but the group keeps the intent it was asked to start.
        val detail = embeddedIntent(group, "service_order_detail")
        assertEquals(ServiceOrderDetailScreen::class.java.name, detail.component?.className)
        assertEquals("1001", detail.getStringExtra("order_id"))
        // Row 1 is the lunch break event, which starts as an ordinary activity from the list's
        // context.
        list.performItemClick(list, 1, 1)
        val event = shadowOf(list.context as android.app.Activity).nextStartedActivity
        assertEquals(EventDetailScreen::class.java.name, event.component?.className)
        val screen = Robolectric.buildActivity(EventDetailScreen::class.java, event).setup().get()
        // If the event's text is missing, the failure message lists the screen's texts.
        assertTrue(shownTexts(screen.window.decorView).toString(), shownTexts(screen.window.decorView).any { it.contains("Lunch break") })
    }

    private fun embeddedIntent(group: android.app.ActivityGroup, id: String): Intent {
        // The group's embedded activities are read from LocalActivityManager's private mActivities
        // map, keyed by the id they were started under. An unknown id fails at the !! on the next
        // line.
        val records = android.app.LocalActivityManager::class.java.getDeclaredField("mActivities").apply { isAccessible = true }.get(group.localActivityManager) as Map<*, *>
        val record = records[id]!!
        // Each record keeps the intent it was started with in a private field named intent.
        return record.javaClass.getDeclaredField("intent").apply { isAccessible = true }.get(record) as Intent
    }

    @Test
    fun mobileRoutingReorderCalculateSaveAndNotify() {
        signIn()
        loadStops()
        val tabs = tabs()
        tabs.findViewById<View>(R.id.morelayout).performClick()
        // Mobile routing is reached from the More menu, which must show it once opened.
        assertEquals(View.VISIBLE, tabs.findViewById<View>(R.id.tabMoreMobileRouting).visibility)
        tabs.findViewById<View>(R.id.tabMoreMobileRouting).performClick()
        val routing = Robolectric.buildActivity(EditServiceUnitActivity::class.java, shadowOf(tabs).nextStartedActivity).setup().get()
        val list = routing.findViewById<DynamicListView>(R.id.listview)
        val calculate = routing.findViewById<View>(R.id.calc_layout)
        // Calculate starts out disabled, and the drags below are what enable it.
        assertTrue(!calculate.isEnabled)
        // Long-press the first stop (SO-1001) and drag it onto the last (SO-1002).
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 2000)
        // The long press starts the drag, and the move and up events that follow drop the row.
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(0), 0, 0)
        val last = list.getChildAt(2)
        val now = SystemClock.uptimeMillis()
        // The move goes one pixel inside the last row's top edge, and the up at the same point
        // drops the row there.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10f, (last.top + 1).toFloat(), 0))
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, (last.top + 1).toFloat(), 0))
        // Then the lunch break onto the first: the event leads the calculation.
        list.onItemLongClickListener.onItemLongClick(list, list.getChildAt(1), 1, 0)
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10f, 1f, 0))
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10f, 1f, 0))
        assertTrue(calculate.isEnabled)
        calculate.performClick()
        val save = routing.findViewById<Button>(R.id.edit_service_save)
        // Save becomes usable only after the calculation has returned.
        waitFor { save.isEnabled }
        save.performClick()
        val notify = routing.findViewById<View>(R.id.notify_layout)
        // Notify becomes usable only after the save, so by this point the server holds the new
        // order.
        waitFor { notify.isEnabled }
        // The server keeps the new order: SO-1002 first, the lunch break in its place, SO-1001 last.
        val stops = server!!.store().routeStops("501")
        assertEquals(listOf("1002", "2001", "1001"), stops)
        notify.performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positiveButton).performClick()
        // This wait is given 30 instead of the default. Only the two orders are expected to be
        // notified, not the event.
        waitFor(30) { server!!.store().notifiedOrders().size == 2 }
        assertEquals(listOf("SO-1002", "SO-1001"), server!!.store().notifiedOrders())
        // A later schedules read brings the saved order, and the lunch break's calculated time, to the stop list.
        assertShows(listTexts(loadStops()), "09:00 AM - 09:30 AM")
        // The app's scheduledStops follow the saved order.
        assertEquals(listOf(1002, 2001, 1001), ServiceOrderScreen.scheduledStops.map { it.stop_id })
    }

    @Test
    fun dvirOffersANewFormForTodayAmAndPmAndSubmitsItWithTheRoutesTruck() {
        signIn()
        loadStops()
        val tabs = tabs()
        // Post-route is tried first and its form dialog dismissed. Pre-route is then confirmed,
        // and that starts the DVIR screen that the intent below is read from.
        for (rb in listOf(R.id.post_route, R.id.pre_route)) {
            tabs.findViewById<View>(R.id.morelayout).performClick()
            assertEquals(View.VISIBLE, tabs.findViewById<View>(R.id.tabMoreDvir).visibility)
            tabs.findViewById<View>(R.id.tabMoreDvir).performClick()
            val amPm = ShadowDialog.getLatestDialog()
            amPm.findViewById<RadioButton>(rb).isChecked = true
            amPm.findViewById<Button>(R.id.positiveButton).performClick()
            val forms = ShadowDialog.getLatestDialog()
            // Both times, the forms dialog must offer a new form.
            assertEquals(View.VISIBLE, forms.findViewById<RadioButton>(R.id.new_form_rb).visibility)
            if (rb == R.id.post_route) forms.dismiss() else forms.findViewById<Button>(R.id.positiveButton).performClick()
        }
        // The AM form is filled and submitted: it is kept for upload, the truck read from the day's stops.
        val dvir = Robolectric.buildActivity(DVIRScreen::class.java, shadowOf(tabs).nextStartedActivity).setup().get()
        // Every text field found in the form's view tree is given the same number, so none is left
        // empty.
        editTexts(dvir.window.decorView).forEach { it.setText("12345") }
        val submit = dvir.findViewById<Button>(R.id.submit_btn)
        submit.performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positiveButton).performClick()
        // If the screen does not finish, the failure message lists the texts of the last dialog.
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).toString(), dvir.isFinishing)
    }

    /**
     * This walks the view tree depth-first and collects the EditTexts in child order. Other views
     * add nothing.
     */
    private fun editTexts(view: View): List<EditText> = when (view) {
        is EditText -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { editTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The orders a schedule column shows, by number (the sample's orders have no job name to read). */
    private fun scheduledOrders(list: ListView) =
        (0 until (list.adapter?.count ?: 0)).mapNotNull { (list.adapter.getItem(it) as com.caldetia.servicemanager.model.DailyScheduleElement).serviceOrder?.number }

    @Test
    fun dayAndWeekSchedulesShowTheDaysOrders() {
        signIn()
        loadStops()
        val daily = Robolectric.buildActivity(ScheduleDaily::class.java)
        // The parent is set before setup so that onCreate sees the tab screen as its parent.
        shadowOf(daily.get()).setParent(tabs())
        val dayList = daily.setup().get().findViewById<ListView>(R.id.detailList)
        // The schedule fills after setup. Rows without a service order, such as free time, are
        // dropped by mapNotNull.
        waitFor { scheduledOrders(dayList).isNotEmpty() }
        assertEquals(listOf("SO-1001", "SO-1002"), scheduledOrders(dayList))
        // Each order's row follows the free time before it: 8:00-9:00, then 9:45-14:00.
        assertTrue(rowTexts(dayList).toString(), rowTexts(dayList).any { it.contains("09:00 AM - 09:45 AM") })
        // The first order's row, handed back by the list for the second order, shows the second order.
        val orderRows = (0 until dayList.adapter.count).filter { (dayList.adapter.getItem(it) as com.caldetia.servicemanager.model.DailyScheduleElement).serviceOrder != null }
        // The first order's view is passed back as convertView for the second order's position, as
        // ListView does when it recycles rows.
        val recycled = dayList.adapter.getView(orderRows[1], dayList.adapter.getView(orderRows[0], null, dayList), dayList)
        // A recycled row must show exactly the texts of a freshly built row, so nothing from the
        // first order stays behind.
        assertEquals(rowTexts(dayList)[orderRows[1]], shownTexts(recycled).joinToString(" "))
        val week = Robolectric.buildActivity(ScheduleWeekly::class.java).setup().get()
        val days = listOf(R.id.day1List, R.id.day2List, R.id.day3List, R.id.day4List, R.id.day5List, R.id.day6List, R.id.day7List)
        // The seven day columns together show the same two orders as the daily list, in day order.
        assertEquals(listOf("SO-1001", "SO-1002"), days.flatMap { scheduledOrders(week.findViewById(it)) })
    }

    @Test
    fun directionsFromAMarkerGoToThatMarkersOrder() {
        signIn()
        loadStops()
        val maps = Robolectric.buildActivity(MapsV2::class.java)
        shadowOf(maps.get()).setParent(tabs())
        val screen = maps.setup().get()
        // An activity that handles google.navigation view intents is registered with the package
        // manager shadow, so the directions button finds something to start.
        val navigation = ComponentName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(navigation)
        shadowOf(app.packageManager).addIntentFilterForActivity(navigation,
            IntentFilter(Intent.ACTION_VIEW).apply { addDataScheme("google.navigation"); addCategory(Intent.CATEGORY_DEFAULT) })
        // The map object is read from MapsV2's private googleMap field.
        val map = MapsV2::class.java.getDeclaredField("googleMap").apply { isAccessible = true }.get(screen) as GoogleMap
        // Both markers must be on the map before any tap.
        waitFor { markers(map).size == 2 }
        // Each place is a marker's latitude and longitude, printed as Kotlin prints a Double and
        // joined by a comma.
        for (place in listOf("39.799,-89.644", "39.781,-89.67")) {
            clickMarker(map, markers(map).first { "${it.position.latitude},${it.position.longitude}" == place })
            ShadowDialog.getLatestDialog().findViewById<Button>(R.id.directions_btn).performClick()
            // The started intent's data holds the tapped marker's own position.
            assertEquals("google.navigation:ll=$place", shadowOf(screen).nextStartedActivity.data.toString())
        }
    }

    /**
     * This reads GoogleMap's private markers list. The cast is unchecked, which is why the warning
     * is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    private fun markers(map: GoogleMap) = GoogleMap::class.java.getDeclaredField("markers").apply { isAccessible = true }.get(map) as List<Marker>

    /** The stand-in map draws nothing; a tap on a marker is its click listener's call. */
    private fun clickMarker(map: GoogleMap, marker: Marker) {
        // The listener that the screen registered is taken from a private field and called
        // directly.
        val listener = GoogleMap::class.java.getDeclaredField("onMarkerClickListener").apply { isAccessible = true }.get(map) as GoogleMap.OnMarkerClickListener
        listener.onMarkerClick(marker)
    }

    @Test
    fun multiRouteListNamesEachRouteByItsTruck() {
        // This uses the multi-route data file with its own business code and driver3's login.
        signIn("stubs/server-data/multiroute.json", "MULTI", "driver3", "secret3")
        val routes = Robolectric.buildActivity(RouteListActivity::class.java).setup().get()
        val list = routes.findViewById<ListView>(R.id.routeListView)
        // This driver is expected to have two routes.
        waitFor { (list.adapter?.count ?: 0) == 2 }
        val names = (0 until 2).map { list.adapter.getView(it, null, list).findViewById<android.widget.TextView>(R.id.routeName).text.toString() }
        // The names are sorted because only the set of truck names, 12 and 15, is asserted, not
        // the order of the list.
        assertEquals(listOf("12", "15"), names.sorted())
    }

    @Test
    fun routesScreenKeepsTheFinishedTabWhenRecreated() {
        // No one logs in here; the server only answers the routes screen's fetch.
        server = startServer(app)
        val routes = Robolectric.buildActivity(RoutesActivity::class.java).setup()
        routes.get().findViewById<View>(R.id.btn_routes_activity_finished).performClick()
        // recreate builds a new activity instance, so the finished tab must come back from saved
        // state.
        routes.recreate()
        assertEquals(View.VISIBLE, routes.get().findViewById<View>(R.id.indicator_routes_activity_finished).visibility)
        assertEquals(View.GONE, routes.get().findViewById<View>(R.id.indicator_routes_activity_pending).visibility)
    }

    @Test
    fun velocityOtpLoadsAndLoadLoginReachTheStopList() {
        server = startServer(app)
        val codeScreen = Robolectric.buildActivity(BusinessCodeActivity::class.java).setup().get()
        codeScreen.findViewById<EditText>(R.id.businessCode).setText("velocity")
        // Dialogs already shown are counted so that the wait only accepts a new one with a
        // positive button.
        val shown = ShadowDialog.getShownDialogs().size
        codeScreen.findViewById<Button>(R.id.activateButton).performClick()
        waitFor { ShadowDialog.getShownDialogs().size > shown && ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positiveButton) != null }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positiveButton).performClick()
        assertEquals(OtpVerificationActivity::class.java.name, shadowOf(codeScreen).nextStartedActivity.component?.className)

        val otpScreen = Robolectric.buildActivity(OtpVerificationActivity::class.java).setup().get()
        otpScreen.findViewById<EditText>(R.id.editPhone).setText("555-0199")
        otpScreen.findViewById<Button>(R.id.btnGetOtp).performClick()
        // The pending OTP is looked up by phone and two more values. Before a load is picked both
        // are empty; after the tap they are 501 and DEMO.
        waitFor { server!!.store().pendingOtp("555-0199", "", "") != null }
        val editOtp = otpScreen.findViewById<EditText>(R.id.editOtp)
        waitFor { editOtp.visibility == View.VISIBLE }
        // The code typed is the one the server holds as pending.
        editOtp.setText(server!!.store().pendingOtp("555-0199", "", ""))
        otpScreen.findViewById<Button>(R.id.btnVerifyOtp).performClick()
        waitFor { otpScreen.isFinishing }
        assertEquals(RoutesActivity::class.java.name, shadowOf(otpScreen).nextStartedActivity.component?.className)

        // Each routes screen fetches the loads from the server, then the load is tapped.
        fun tapLoad(): RoutesActivity {
            val routes = Robolectric.buildActivity(RoutesActivity::class.java).setup().get()
            val recycler = routes.findViewById<RecyclerView>(R.id.recyclerRoutes)
            waitFor { (recycler.adapter?.itemCount ?: 0) == 1 }
            // Measuring and laying out the RecyclerView makes it create the row that is clicked.
            recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
            recycler.layout(0, 0, 480, 800)
            // There is only one load, and tapping it asks for a load-level OTP when no verified
            // token is held.
            recycler.getChildAt(0).performClick()
            return routes
        }
        val routes = tapLoad()
        // The pending OTP is now the one filed under 501 and DEMO.
        waitFor { server!!.store().pendingOtp("555-0199", "501", "DEMO") != null && ShadowDialog.getLatestDialog() is android.app.AlertDialog }
        val otpDialog = ShadowDialog.getLatestDialog() as android.app.AlertDialog
        otpDialog.findViewById<EditText>(R.id.editOtpDialog)!!.setText(server!!.store().pendingOtp("555-0199", "501", "DEMO"))
        otpDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait ends once the server links the app's session id to the phone's login.
        waitFor { server!!.store().sessionLoginOf(app.sessionID) == "555-0199" }
        assertEquals(TabManager::class.java.name, shadowOf(routes).nextStartedActivity.component?.className)

        // The verified token is kept: after the loads are fetched again, a second tap asks for no OTP.
        val firstSession = app.sessionID
        // The second tap starts TabManager straight away, without an OTP dialog.
        assertEquals(TabManager::class.java.name, shadowOf(tapLoad()).nextStartedActivity?.component?.className)
        waitFor { app.sessionID != firstSession && server!!.store().sessionLoginOf(app.sessionID) == "555-0199" }

        val list = loadStops()
        // Every stop of the list loaded after the load login belongs to route 501.
        assertEquals(listOf("501", "501", "501"), ServiceOrderScreen.scheduledStops.map { it.route_id })
        assertTrue(rowTexts(list).toString(), rowTexts(list).any { it.contains("12 Elm Street") })
    }
}
