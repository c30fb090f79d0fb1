/*
 * Checks that, after login, SocketIOService is started and sends the day's stops to the server as
 * a "stops" event. The event carries the app's socket token and login. Robolectric only records
 * the start, so the test replays the recorded intent into a service it builds and then reads the
 * events from the server's store.
 */
package com.caldetia.servicemanager

import android.content.Intent
import com.caldetia.stubserver.DispatchServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config

/** The live link: after login, SocketIOService connects to the login's socketio_path with its token and sends the day's stops. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class SocketIoJobTest {
    private val app = RuntimeEnvironment.getApplication() as CacheData
    /**
     * JUnit builds a new instance for each test, so each test gets its own server. tearDown stops
     * it.
     */
    private val server: DispatchServer = startServer(app)
    /**
     * This stays null until the test builds the service, and tearDown destroys it only in that
     * case.
     */
    private var service: ServiceController<SocketIOService>? = null

    @After
    fun tearDown() {
        service?.destroy()
        server.stop()
    }

    @Test
    fun theDaysStopsReachTheServerOverSocketIo() {
        logIn(app)
        loadStops()
        // Login started the service through CacheData.startSocketIOService; Robolectric only records the intent.
        val started = generateSequence { shadowOf(app).nextStartedService }
            .first { it.component?.className == SocketIOService::class.java.name }
        // The recorded intent is replayed into a service instance through create and one start
        // command.
        service = Robolectric.buildService(SocketIOService::class.java, Intent(started)).create().startCommand(0, 1)
        waitFor { server.store().socketEvents().any { it.get("event").asString == "stops" } }
        val sent = server.store().socketEvents().first { it.get("event").asString == "stops" }
        assertEquals(app.socketIOToken, sent.get("token").asString)
        assertEquals("driver1", sent.get("login").asString)
        val stops = sent.getAsJsonArray("args")[0].asJsonArray.map { it.asJsonObject }
        // The stops arrive in the day's order, with event 2001 between the two orders, and each is
        // tagged with its schedule_type.
        assertEquals(listOf("1001", "2001", "1002"), stops.map { it.get("id").asString })
        assertEquals(listOf("order", "event", "order"), stops.map { it.get("schedule_type").asString })
        assertEquals("Scheduled", stops[0].get("status").asString)
    }
}
