/*
 * Each test gets a fresh application and a stub dispatch server in setUp, and the server is
 * stopped in tearDown. One test follows a customer call from the order detail screen, through the
 * confirming dialog, to the call stored on the server, and then back to the text shown in the
 * dialog. The other signs in as a limited carrier and checks which dispatch accounts end up in the
 * stored preferences.
 */
package com.caldetia.servicemanager

import android.content.Intent
import android.view.View
import android.widget.Button
import com.caldetia.stubserver.DispatchServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** Jobs on the dispatch server's remaining calls: calling the customer through dispatch, a limited carrier's accounts. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class RemainingCallsJobsTest {
    /**
     * Both fields are set again before every test, and the server is stopped after each test, so
     * no test sees a server left over from another.
     */
    private lateinit var app: CacheData
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as CacheData
        server = startServer(app)
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun driverCallsTheCustomerThroughDispatchFromTheOrder() {
        // Signs in with these credentials and loads the stops before the detail screen opens order
        // 1001 through its "order_id" extra.
        logIn(app, login = "driver4", password = "secret5")
        loadStops()
        val detail = Robolectric.buildActivity(ServiceOrderDetailScreen::class.java, Intent(app, ServiceOrderDetailScreen::class.java).putExtra("order_id", "1001")).setup().get()
        detail.findViewById<View>(R.id.driver_customer_contact_layout).performClick()
        // "Ready to call": yes.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positiveButton).performClick()
        // The call is sent to the server asynchronously, so the test waits for the stored order to
        // gain "customer_calls". Reading element 0 only after that keeps an empty array from
        // failing the index.
        waitFor { server.store().order("1001").has("customer_calls") }
        val call = server.store().order("1001").getAsJsonArray("customer_calls")[0].asJsonObject
        // Comparing both fields as one list reports both values together when the check fails.
        assertEquals(listOf("2175550123", "555-0101"), listOf(call.get("driver_contact").asString, call.get("customer_phone").asString))
        // The dialog shown after the call must show the customer phone number that the server
        // recorded.
        waitFor { shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).any { it.contains("555-0101") } }
    }

    @Test
    fun limitedCarrierGetsOnlyItsDispatchAccountsAtLogin() {
        logIn(app, login = "carrier2", password = "secret6")
        val accounts = app.getStringPreference("dispatch_accounts")
        // Passing the stored string as the failure message prints the whole account list. One
        // account must be present and the other must be absent.
        assertTrue(accounts, accounts.contains("Springfield Furniture"))
        assertFalse(accounts, accounts.contains("Capital Appliances"))
    }
}
