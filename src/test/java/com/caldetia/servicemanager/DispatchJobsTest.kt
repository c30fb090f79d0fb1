/*
 * Drives business-code activation, password login and the stop list through their real screens
 * against a DispatchServer that setUp starts and tearDown stops for every test. Each step clicks a
 * button and then runs the main looper until the screen finishes or shows a reply dialog after its
 * progress dialog. The tests read the result from the app's preferences and fields, the dialogs
 * shown, the next started activity, and the server's log of requests.
 */
package com.caldetia.servicemanager

import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import com.caldetia.stubserver.DispatchServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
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

/** The sign-in and stop-list jobs, through the app's screens, against the dispatch server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class DispatchJobsTest {
    private lateinit var app: CacheData
    /**
     * Started afresh in each setUp, so request logs and stored data never carry over between
     * tests.
     */
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as CacheData
        server = startServer(app)
    }

    @After
    fun tearDown() = server.stop()

    /** Clicks, then waits for the screen to act on the server's reply: a dialog after its progress dialog, or finishing. */
    private fun clickAndWaitForReply(screen: android.app.Activity, button: Button) {
        // The count is taken before the click, so only dialogs opened by this click count toward
        // the two the wait expects.
        val shown = ShadowDialog.getShownDialogs().size
        button.performClick()
        // waitFor gives up after its default 20 seconds with an AssertionError.
        waitFor { screen.isFinishing || ShadowDialog.getShownDialogs().size >= shown + 2 }
    }

    private fun activate(code: String): BusinessCodeActivity {
        val screen = Robolectric.buildActivity(BusinessCodeActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.businessCode).setText(code)
        clickAndWaitForReply(screen, screen.findViewById(R.id.activateButton))
        return screen
    }

    /**
     * Activates DEMO before every attempt, so a test that calls this twice also activates twice.
     */
    private fun logIn(password: String): Login {
        activate("DEMO")
        val screen = Robolectric.buildActivity(Login::class.java).setup().get()
        screen.findViewById<EditText>(R.id.login).setText("driver1")
        screen.findViewById<EditText>(R.id.password).setText(password)
        clickAndWaitForReply(screen, screen.findViewById(R.id.loginButton))
        return screen
    }

    @Test
    fun activationKeepsOnlyTheServersBusinessCode() {
        // Activating a code the server does not know must leave the app's businessCode unset to
        // it. The following DEMO activation checks that a known code is kept.
        activate("NOPE")
        assertNotEquals("NOPE", app.businessCode)
        activate("DEMO")
        assertEquals("DEMO", app.businessCode)
    }

    @Test
    fun loginOpensTheRouteOnlyWithTheRightPassword() {
        val refused = logIn("wrong")
        assertNotEquals("login", app.getStringPreference("session_status"))
        // A refused login leaves the Login screen open.
        assertTrue(!refused.isFinishing)
        assertEquals("The login or password is incorrect. Please try again.", ShadowDialog.getLatestDialog().findViewById<android.widget.TextView>(R.id.messageTextView).text.toString())

        val accepted = logIn("secret1")
        assertEquals("login", app.getStringPreference("session_status"))
        // On success, Login starts TabManager as its next activity.
        assertEquals(TabManager::class.java.name, shadowOf(accepted).nextStartedActivity.component?.className)
        // The password goes in a form body, never in the login URL.
        assertEquals(listOf("POST login", "POST login"), server.requests().filter { it.endsWith(" login") })
    }

    @Test
    fun stopListShowsTheDaysStops() {
        logIn("secret1")
        val list = Robolectric.buildActivity(ServiceOrderScreen::class.java).setup().get()
            .findViewById<ListView>(R.id.service_order_list)
        // Waits both for the schedules request and for all three rows, so the adapter has been
        // filled from the server's reply and is not empty or left from earlier.
        waitFor { server.requests().contains("GET schedules") && list.adapter?.count == 3 }
        // getView with a null convertView builds each row afresh, so the texts come from the
        // adapter's data and not from reused views.
        val shown = (0 until list.adapter.count).flatMap { shownTexts(list.adapter.getView(it, null, list)) }
        // Each stop only has to appear within some row's text. The list of shown texts doubles as
        // the failure message.
        assertTrue(shown.toString(), listOf("12 Elm Street", "Lunch break", "48 Oak Avenue").all { stop -> shown.any { it.contains(stop) } })
    }
}
