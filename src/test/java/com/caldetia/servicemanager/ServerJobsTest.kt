/*
 * Drives the app's screens under Robolectric against a local dispatch server and checks the
 * results on both the app and the server's store. It covers sign-in by phone with an SMS code and
 * a route OTP, the private-fleet sales screens, and the driver's order jobs. setUp gets the
 * application and starts a server, and tearDown stops whichever server the field holds at that
 * point. Two tests replace that server with one built from altered sample data. Each test builds
 * screens with Robolectric, clicks their views and dialogs, and then waits on shown text or on the
 * server's store before it asserts.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.GridView
import android.widget.ListView
import com.caldetia.driverotplogin.DriverOtpLoginActivity
import com.caldetia.privatefleet.PFCustomDetailScreen
import com.caldetia.privatefleet.PFCustomerActivity
import com.caldetia.privatefleet.PFScheduleMonthly
import com.caldetia.privatefleet.PFSettingsScreen
import com.caldetia.privatefleet.PFTabManager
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
import java.time.Duration
import java.util.Calendar

/** The jobs that rest on the dispatch server's sign-in by phone, route, customer-order and private-fleet calls. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class ServerJobsTest {
    private lateinit var app: CacheData
    /**
     * This is a var because two tests swap in a server built on altered sample data; tearDown then
     * stops the replacement.
     */
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        // The cast holds because @Config names CacheData as the application class.
        app = RuntimeEnvironment.getApplication() as CacheData
        server = startServer(app)
    }

    @After
    fun tearDown() = server.stop()

    /** The business code screen, as a new driver activates the app. */
    private fun activate(code: String) {
        val screen = Robolectric.buildActivity(BusinessCodeActivity::class.java).setup().get()
        // Dialogs shown before the click are counted so that the wait below only counts the
        // dialogs this activation raises.
        val shown = ShadowDialog.getShownDialogs().size
        screen.findViewById<EditText>(R.id.businessCode).setText(code)
        screen.findViewById<Button>(R.id.activateButton).performClick()
        // Activation counts as done once the screen finishes or at least two more dialogs have
        // appeared. Which of the two happens depends on the code entered.
        waitFor { screen.isFinishing || ShadowDialog.getShownDialogs().size >= shown + 2 }
    }

    /** The first row of the list that shows the text. */
    private fun rowShowing(list: ListView, text: String) =
        (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }.first { shownTexts(it).any { t -> t.contains(text) } }

    /** driver3's order 1001, once its customer's upcoming orders show. */
    private fun openOrderWithUpcomingOrders(): ServiceOrderDetailScreen {
        // The driver is logged in directly and the day's stops are loaded so that order 1001 can
        // be opened.
        logIn(app, login = "driver3", password = "secret4")
        loadStops()
        // The detail screen is told which order to show through the order_id extra.
        val detail = Robolectric.buildActivity(ServiceOrderDetailScreen::class.java, Intent(app, ServiceOrderDetailScreen::class.java).putExtra("order_id", "1001")).setup().get()
        val upcoming = detail.findViewById<View>(R.id.llUpcomingOrdersDynamicLayout)
        // SO-0951 appearing in the dynamic layout is the sign that the upcoming orders have
        // arrived and been drawn.
        waitFor { shownTexts(upcoming).any { it.contains("SO-0951") } }
        return detail
    }

    /** Types the phone number, asks for the SMS code and enters the one the server sent in the OTP dialog. */
    private fun enterPhoneAndSmsCode(login: Activity, phone: String) {
        login.findViewById<EditText>(R.id.editPhone).setText(phone)
        login.findViewById<Button>(R.id.btnGetOtp).performClick()
        // The wait needs both things: the server has recorded an SMS for this phone, and the OTP
        // dialog is up. The code is read from the server's store, so nothing is sent to a device.
        waitFor { server.store().lastSms(phone) != null && ShadowDialog.getLatestDialog() is AlertDialog }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The code typed is the last SMS the server recorded for the number.
        dialog.findViewById<EditText>(R.id.editOtpDialog).setText(server.store().lastSms(phone))
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Verify is pressed after the dialog's OK. Each caller then waits for whatever comes next,
        // such as the route OTP field or the screen finishing.
        login.findViewById<View>(R.id.btnVerifyOtp).performClick()
    }

    @Test
    fun driverSignsInWithPhoneAndRouteOtp() {
        // Under this code, login asks for the phone's SMS code and then a route OTP.
        activate("DEMOOTP")
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        enterPhoneAndSmsCode(login, "2175550142")
        val routeOtp = login.findViewById<EditText>(R.id.editRouteOtp)
        // Waiting for the route OTP field to become visible is how the test knows the SMS step was
        // accepted.
        waitFor { routeOtp.visibility == View.VISIBLE }
        routeOtp.setText("482913")
        login.findViewById<View>(R.id.btnVerifyRouteOtp).performClick()
        waitFor { login.isFinishing }
        // The session is checked on both sides. The app's preference must say login, and the
        // server must map the app's session id to driver2.
        assertEquals("login", app.getStringPreference("session_status"))
        assertEquals("driver2", server.store().sessionUser(app.sessionID))
    }

    @Test
    fun driverWithACachedNumberSignsInWithTheRouteOtpAlone() {
        // A phone number already held by the app lets this screen skip the SMS step, so only the
        // route OTP is typed.
        app.driverOtpLoginPhoneNumber = "2175550142"
        val screen = Robolectric.buildActivity(DriverOtpLoginActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.editRouteOtp).setText("482913")
        screen.findViewById<View>(R.id.btnVerifyRouteOtp).performClick()
        waitFor { screen.isFinishing }
        // This screen does not finish the sign-in itself. It hands the phone and the route OTP to
        // BusinessCodeActivity as extras, and the assertions below check those extras.
        val next = shadowOf(screen).nextStartedActivity
        assertEquals(BusinessCodeActivity::class.java.name, next.component?.className)
        assertEquals("2175550142", next.getStringExtra("driverOtpPhone"))
        assertEquals("482913", next.getStringExtra("driverRouteOtp"))
    }

    @Test
    fun carrierSignsInWithOrderLevelOtp() {
        // With this code the SMS code alone signs the user in, and no route OTP step follows.
        activate("DEMOORDER")
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        enterPhoneAndSmsCode(login, "2175550177")
        waitFor { login.isFinishing }
        assertEquals("carrier1", server.store().sessionUser(app.sessionID))
        // After sign-in the server holds no SMS for the number any more.
        assertEquals(null, server.store().lastSms("2175550177"))
        // Relaunched, the app stays signed in, and the next sync sends a note made since (order-level
        // OTP names order 1001 by its stop's schedule id, 9001).
        val main = Robolectric.buildActivity(Main::class.java).setup().get()
        // A freshly built Main starts TabManager instead of a login screen, which shows that the
        // session outlived the screen.
        assertEquals(TabManager::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        loadStops()
        // The note is written to the buffer off the main thread. Nothing is uploaded here; that is
        // left to DataService.
        offMain { com.caldetia.servicemanager.model.ServiceOrderManager(app).saveNotesInBuffer("9001", "Left with neighbour") }
        // DataService is created and the main looper is advanced by a minute, so that work
        // scheduled on it can run without waiting in real time.
        Robolectric.buildService(DataService::class.java).create()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1))
        // The note lands in order 1001's comments on the server, although it was saved under
        // schedule id 9001.
        waitFor { server.store().order("1001").getAsJsonArray("comments").any { it.asJsonObject.get("content").asString == "Left with neighbour" } }
    }

    @Test
    fun driverSignsInAgainWithARouteOtpTypedAfterLogout() {
        // The full phone and route OTP sign-in serves as setup, so this test starts signed in as
        // driver2.
        driverSignsInWithPhoneAndRouteOtp()
        val info = Robolectric.buildActivity(Info::class.java).setup().get()
        info.findViewById<View>(R.id.logoutButton).performClick()
        // This confirms the logout prompt.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positiveButton).performClick()
        waitFor { app.getStringPreference("session_status") == "logout" }
        // Login is built from the intent that Info started, so it receives whatever extras logout
        // passes on.
        val login = Robolectric.buildActivity(Login::class.java, shadowOf(info).nextStartedActivity).setup().get()
        // After logout only a route OTP is typed, with no phone or SMS step.
        login.findViewById<EditText>(R.id.routeOtp).setText("482913")
        val loginButton = login.findViewById<View>(R.id.loginButton)
        assertTrue(loginButton.isEnabled) // performClick would not check it, a tap does
        loginButton.performClick()
        waitFor { login.isFinishing }
        // Signing in from here lands on TabManager and gives the session back to driver2.
        assertEquals(TabManager::class.java.name, shadowOf(login).nextStartedActivity.component?.className)
        assertEquals("driver2", server.store().sessionUser(app.sessionID))
    }

    @Test
    fun salesPersonSeesOrdersCustomersScheduleAndSavesSettings() {
        // The sales login opens the private-fleet screens.
        logIn(app, login = "sales1", password = "secret3")
        val tabs = Robolectric.buildActivity(PFTabManager::class.java).setup().get()
        val orders = tabs.findViewById<ListView>(android.R.id.list)
        // Rows arrive from the server after setup, so the test waits for one of the two sample
        // customers before checking both.
        waitFor { listTexts(orders).any { it.contains("Greta Hill") } }
        assertShows(listTexts(orders), "Greta Hill", "Hector Ives")
        // Greta Hill's order, then "meet the truck": the ETA from the sales person's position.
        rowShowing(orders, "Greta Hill").performClick()
        // The detail is built from the intent the row click started, so it gets the same extras
        // the app passes.
        val order = Robolectric.buildActivity(com.caldetia.privatefleet.PFOrderDetailScreen::class.java, shadowOf(tabs).nextStartedActivity).setup().get()
        waitFor { shownTexts(order.window.decorView).any { it.contains("Tank refill") } }
        // GPS is enabled on the LocationManager shadow so that the meet-the-truck flow has a
        // provider to use.
        shadowOf(app.getSystemService(android.location.LocationManager::class.java)).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        order.findViewById<View>(R.id.going_to_job_button).performClick()
        // The ETA request must be recorded on PF-5001 on the server before the dialog title is
        // checked.
        waitFor { server.store().pfOrderData("PF-5001").has("eta_requests") }
        // Only the shape of the title is matched, "Meet the truck at <place>, a drive of <time>
        // from here.", with a place and a time that are not blank.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<android.widget.TextView>(R.id.titleTextView)?.text.toString().matches(Regex("Meet the truck at \\S.*\\S, a drive of \\S.* from here\\.")) }

        // Planning: the master schedule's row opens the order that it plans.
        val planning = Robolectric.buildActivity(com.caldetia.privatefleet.PFOrderManagementActivity::class.java).setup().get()
        val plans = planning.findViewById<ListView>(android.R.id.list)
        waitFor { listTexts(plans).any { it.contains("PF-5003") } }
        // The click goes to the row's time-status layout, which is the part of the row that opens
        // the planned order.
        rowShowing(plans, "PF-5003").findViewById<View>(R.id.layout_time_status).performClick()
        val planned = Robolectric.buildActivity(com.caldetia.privatefleet.PFOrderDetailScreen::class.java, shadowOf(planning).nextStartedActivity).setup().get()
        waitFor { shownTexts(planned.window.decorView).any { it.contains("PF-5003") } }
        // The planned order's detail shows its customer's address and email from the sample data.
        assertShows(shownTexts(planned.window.decorView), "5 Birch Lane", "greta@example.com")

        val customers = Robolectric.buildActivity(PFCustomerActivity::class.java).setup().get().findViewById<ListView>(android.R.id.list)
        // The customer list must hold exactly the sample's two customers.
        waitFor { (customers.adapter?.count ?: 0) == 2 }
        // The customer detail is opened straight from its id extra, C-100, and not by tapping a
        // row.
        val intent = Intent(app, PFCustomDetailScreen::class.java).putExtra("ext_customer_id", "C-100")
        val customer = Robolectric.buildActivity(PFCustomDetailScreen::class.java, intent).setup().get()
        waitFor { shownTexts(customer.window.decorView).any { it.contains("5 Birch Lane") } }

        // The month runs inside the calendar tab's group and hands its parent to the fetch task
        // (Robolectric can't start an ActivityGroup's child, so the tab screen stands in as parent).
        val monthController = Robolectric.buildActivity(PFScheduleMonthly::class.java)
        // The parent is set before setup, so onCreate already sees the tab screen as its parent.
        shadowOf(monthController.get()).setParent(tabs)
        val month = monthController.setup().get()
        val grid = month.findViewById<GridView>(R.id.gridView)
        // Today's day of the month as text, for example "7", is what today's grid cell carries as
        // its message.
        val today = Calendar.getInstance().get(Calendar.DATE).toString()
        // Two conditions must both hold: the calendar_routes POST has been made, and today's cell
        // in this month counts at least one order. Only then has the fetch filled the grid.
        waitFor { server.requests().contains("POST pf/sales_person_api/calendar_routes") && (0 until (grid.adapter?.count ?: 0)).any {
            (grid.adapter.getItem(it) as com.caldetia.servicemanager.model.MonthlyScheduleElement).let { d -> d.thisMonth && d.message == today && d.numOrders > 0 } } }

        val settings = Robolectric.buildActivity(PFSettingsScreen::class.java).setup().get()
        // Ticking the alert and saving must change sales1's login_flags on the server, where the
        // flag is kept as the string "1".
        settings.findViewById<android.widget.CheckBox>(R.id.undelivered_alert_checkbox).isChecked = true
        settings.findViewById<View>(R.id.savebtn).performClick()
        waitFor { server.store().userData("sales1").getAsJsonObject("login_flags").get("undelivered_items_alert").asString == "1" }
    }

    @Test
    fun salesPersonSeesTheOrdersDeliveredAndPickedTotals() {
        // PF-5001 carries a delivery the driver checked 2 of 3 on, and a pickup of 2 not yet done.
        val pfData = sampleData { data ->
            data.getAsJsonObject("private_fleet").getAsJsonArray("orders")[0].asJsonObject.add("service_order_items", com.google.gson.JsonParser.parseString(
                """[{"id": "80011", "number": "PROP-100", "description": "Propane", "quantity": 3, "checked_quantity": 2, "driver_checked": true, "delivered": false},
                {"id": "80012", "number": "CYL-100", "description": "Empty cylinder", "quantity": -2, "actual_quantity": 0, "delivered": false}]"""))
        }
        // The server from setUp is stopped and the field reassigned, so tearDown stops the new
        // server.
        server.stop()
        server = startServer(app, pfData)
        logIn(app, login = "sales1", password = "secret3")
        // Here the detail screen takes its order number and status from values set on the app, not
        // from an intent.
        app.setPFOrderNumber("PF-5001")
        app.setPFOrderStatus("Scheduled")
        val order = Robolectric.buildActivity(com.caldetia.privatefleet.PFOrderDetailScreen::class.java).setup().get()
        waitFor { shownTexts(order.window.decorView).any { it.contains("Tank refill") } }
        // The delivered total of 2 is the propane line's checked_quantity, 2 of 3. The picked
        // total of 2 matches the size of the pickup line's quantity of -2, even though its
        // actual_quantity is 0.
        assertEquals("2", order.findViewById<android.widget.TextView>(R.id.totalDeliveredItemCount).text.toString())
        assertEquals("2", order.findViewById<android.widget.TextView>(R.id.totalPickedItemCount).text.toString())
    }

    @Test
    fun salesPersonSearchingFromTheThirdPageSeesTheFirstPageOfResults() {
        // 50 more customers make three pages of 20.
        val pfData = sampleData { data ->
            val customers = data.getAsJsonObject("private_fleet").getAsJsonArray("customers")
            // Each copy is the second sample customer with a new id, C-21 to C-250, and the first
            // name Ivy. The search below therefore still matches a single row.
            for (i in 1..50) customers.add(customers[1].asJsonObject.deepCopy().apply { addProperty("ext_customer_id", "C-2$i"); addProperty("firstname", "Ivy") })
        }
        server.stop()
        server = startServer(app, pfData)
        logIn(app, login = "sales1", password = "secret3")
        val screen = Robolectric.buildActivity(PFCustomerActivity::class.java).setup().get()
        val pages = screen.findViewById<android.view.ViewGroup>(R.id.linear_scroll)
        // The sample's 2 customers plus 50 more make 52, which fill three pages of 20.
        waitFor { pages.childCount == 3 }
        pages.getChildAt(2).performClick()
        // The third page holds 52 - 40 = 12 rows.
        waitFor { screen.listView.adapter.count == 12 }
        screen.findViewById<EditText>(R.id.searchEditText).setText("Greta")
        screen.findViewById<View>(R.id.searchButtonId).performClick()
        waitFor { screen.listView.adapter.count == 1 }
        // After the search the page strip shows only page 1. The search starts again from the
        // first page and does not filter the third.
        assertEquals(listOf("1"), shownTexts(pages))
    }

    @Test
    fun meetTheTruckReleasesItsLocationListenerOnceItHasTheLocation() {
        logIn(app, login = "sales1", password = "secret3")
        app.setPFOrderNumber("PF-5001")
        val order = Robolectric.buildActivity(com.caldetia.privatefleet.PFOrderDetailScreen::class.java).setup().get()
        waitFor { shownTexts(order.window.decorView).any { it.contains("Tank refill") } }
        // Fine location is granted so that the flow can ask for location updates.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION)
        val locations = shadowOf(app.getSystemService(android.location.LocationManager::class.java))
        locations.setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true)
        order.findViewById<View>(R.id.going_to_job_button).performClick()
        waitFor { server.store().pfOrderData("PF-5001").has("eta_requests") }
        // Once the ETA request has reached the server, no listener may remain registered on the
        // LocationManager shadow.
        assertEquals(emptyList<Any>(), locations.getLocationUpdateListeners())
    }

    @Test
    fun driverStartsTheRoute() {
        logIn(app)
        loadStops()
        val detail = Robolectric.buildActivity(ServiceOrderDetailScreen::class.java, Intent(app, ServiceOrderDetailScreen::class.java).putExtra("order_id", "1001")).setup().get()
        // Tapping the phone icon before the route has started raises the route-not-started prompt.
        detail.findViewById<View>(R.id.img_phone1).performClick()
        // "Route not started": yes, then "Start the route?": yes.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positiveButton).performClick()
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positiveButton).performClick()
        // The flag is already set once the second dialog is confirmed, before the server is read.
        assertTrue(app.routeStarted)
        // The server's record for route 501 is read only after flush. Its first route event must
        // be the start, and job_start must be set.
        flush(app)
        val route = server.store().routeData("501")
        assertEquals("start", route.getAsJsonArray("route_events")[0].asJsonObject.get("event").asString)
        assertTrue(route.has("job_start"))
    }

    @Test
    fun driverSeesCustomersUpcomingAndPreviousOrders() {
        val detail = openOrderWithUpcomingOrders()

        detail.findViewById<View>(R.id.img_name).performClick()
        // The previous-orders screen is built from the intent that the name tap started.
        val previous = Robolectric.buildActivity(CustomPreviousOrders::class.java, shadowOf(detail).nextStartedActivity).setup()
        val list = previous.get().findViewById<ListView>(R.id.listView)
        waitFor { listTexts(list).any { it.contains("SO-0901") } }
        assertShows(listTexts(list), "SO-0901", "SO-0902")
        // A refresh keeps the shown rows until the reloaded page replaces them.
        val shownAdapter = list.adapter
        previous.get().findViewById<View>(R.id.refreshButton).performClick()
        assertShows(listTexts(list), "SO-0901", "SO-0902")
        waitFor { list.adapter !== shownAdapter }
        // Back to the order: leaving the screen ends the app's previous-order mode.
        previous.pause().stop().destroy()
    }

    @Test
    fun driverBooksAnUpcomingOrderOnTomorrowsWindow() {
        val detail = openOrderWithUpcomingOrders()
        val upcoming = detail.findViewById<View>(R.id.llUpcomingOrdersDynamicLayout)
        detail.findViewById<View>(R.id.btScheduleReservation).performClick()
        // The reservation dialog is found by its radio group, so the wait ends once the group
        // exists.
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.rgScheduleReservations) != null }
        val windows = ShadowDialog.getLatestDialog().findViewById<android.widget.RadioGroup>(R.id.rgScheduleReservations)
        val tomorrow = java.time.LocalDate.now().plusDays(1)
        // The first two choices are tomorrow's morning and afternoon windows, each labelled with
        // the date as LocalDate prints it.
        assertEquals(listOf("$tomorrow, 09:00 AM - 12:00 PM", "$tomorrow, 01:00 PM - 05:00 PM"), shownTexts(windows).take(2))
        // This picks the afternoon window, at index 1.
        windows.getChildAt(1).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.status_dialog_btn_yes).performClick()
        // The booked order appears among the upcoming orders, ending in tomorrow's date and the
        // compact 01:00 PM-05:00 PM window.
        waitFor { shownTexts(upcoming).any { it.endsWith("$tomorrow 01:00 PM-05:00 PM") } }
    }

    @Test
    fun driverMovesTheTimeWindow() {
        logIn(app)
        loadStops()
        val intent = Intent(app, ServiceOrderScheduleActivity::class.java).putExtra("order_id", "1001")
        val schedule = Robolectric.buildActivity(ServiceOrderScheduleActivity::class.java, intent).setup().get()
        val end = schedule.findViewById<android.widget.TextView>(R.id.windowEndTimeId)
        // Order 1001's window starts as 9:00 to 11:00 AM.
        assertEquals(listOf("09:00 AM", "11:00 AM"), listOf(schedule.findViewById<android.widget.TextView>(R.id.windowStartTimeId).text.toString(), end.text.toString()))
        end.performClick()
        (ShadowDialog.getLatestDialog() as android.app.TimePickerDialog).apply { updateTime(12, 30) }.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The field shows the new end in 12-hour form at once, before anything is saved.
        assertEquals("12:30 PM", end.text.toString())
        schedule.findViewById<View>(R.id.updateButtonId).performClick()
        // The update asks for confirmation, and detail_button confirms it.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.detail_button).performClick()
        // The server keeps the end in the same "12:30 PM" text that the screen shows.
        waitFor { server.store().order("1001").get("time_window_end").asString == "12:30 PM" }
    }
}
