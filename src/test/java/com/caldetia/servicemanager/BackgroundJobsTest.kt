/*
 * Runs the app's background work after login (COD upload, geofence arrive and depart) and its OTP
 * and SSO login helpers under Robolectric, against a DispatchServer each test starts, then checks
 * both the app's local state and what reached the server's store. Geofencing goes through a shadow
 * of LocationServices, whose client records each registered request with its PendingIntent, and
 * each removed id, in shared lists that setUp clears. The geofence test fires the recorded
 * PendingIntent itself, with the extras the platform would add. tearDown stops the server and
 * drops any WorkManager delegate a test installed.
 */
package com.caldetia.servicemanager

import android.Manifest
import android.app.AlertDialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import android.provider.Telephony
import android.widget.Button
import android.widget.EditText
import androidx.work.Configuration
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.caldetia.driverotplogin.DriverOtpLoginActivity
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCodBufferDataAccess
import com.caldetia.stubserver.DispatchServer
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.internal.ApiKey
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.gson.JsonObject
import com.google.gson.JsonParser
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
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import java.util.concurrent.Executor

/**
 * The background jobs after login (COD upload, geofence auto arrive/depart) and the login helpers
 * around it (OTP SMS, SSO), with platform events delivered as the platform does.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class, shadows = [BackgroundJobsTest.ShadowLocationServices::class],
    instrumentedPackages = ["com.google.android.gms.location"])
/**
 * Robolectric applies shadows only to instrumented classes, so the Play services location package
 * is listed under instrumentedPackages for the LocationServices shadow to take effect.
 */
class BackgroundJobsTest {
    private lateinit var app: CacheData
    /**
     * Null until a test's startServer returns, so tearDown only stops a server that was actually
     * started.
     */
    private var server: DispatchServer? = null

    /** Play services' geofencing, which this host lacks: keeps what the app registers and removes. */
    @Implements(LocationServices::class)
    class ShadowLocationServices {
        companion object {
            /**
             * Lives in the companion, so every client that getGeofencingClient hands out writes to
             * the same list the test reads. Each addGeofences call appends its request and
             * PendingIntent; the lock guards against the app registering from another thread.
             */
            val registered = ArrayList<Pair<GeofencingRequest, PendingIntent>>()
            /**
             * Ids passed to removeGeofences by id, in call order. Removal by PendingIntent is not
             * recorded here.
             */
            val removed = ArrayList<String>()

            /**
             * JvmStatic makes this a static method, which is how Robolectric matches a shadow to
             * the static LocationServices.getGeofencingClient. Each call builds a new client
             * object.
             */
            @JvmStatic
            @Implementation
            fun getGeofencingClient(context: Context): GeofencingClient = object : GeofencingClient {
                override fun addGeofences(request: GeofencingRequest, intent: PendingIntent): Task<Void> {
                    synchronized(registered) { registered.add(request to intent) }
                    // An already completed, successful Task, so the app's completion listeners run
                    // at once, without Play services.
                    return Tasks.forResult(null)
                }
                override fun removeGeofences(intent: PendingIntent): Task<Void> = Tasks.forResult(null)
                override fun removeGeofences(ids: List<String>): Task<Void> {
                    synchronized(removed) { removed.addAll(ids) }
                    return Tasks.forResult(null)
                }
                override fun getApiKey(): ApiKey<Api.ApiOptions.NoOptions> = throw UnsupportedOperationException()
            }
        }
    }

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as CacheData
        // Both lists are class-level state that outlives a single test, so they are emptied before
        // each one.
        ShadowLocationServices.registered.clear()
        ShadowLocationServices.removed.clear()
    }

    @After
    fun tearDown() {
        server?.stop()
        // Removes the WorkManagerImpl that the geofence test installs, so the next test does not
        // get its in-memory instance.
        WorkManagerImpl.setDelegate(null)
    }

    /** The sample data with a derived business: extra login or activation flags, a delivery radius on each order. */
    private fun data(loginFlags: String = "{}", activation: String = "{}"): String = sampleData { data ->
        val business = data.getAsJsonObject("business")
        // Merges each JSON string into the business object of the same key. The default "{}" adds
        // nothing, and business must already hold both login_flags and activation objects.
        for ((key, flags) in listOf("login_flags" to loginFlags, "activation" to activation)) {
            // JsonObject.add replaces an existing member of the same name. For example,
            // {"enable_auto_arrive": "true"} sets login_flags.enable_auto_arrive to the string
            // "true".
            for ((k, v) in JsonParser.parseString(flags).asJsonObject.entrySet()) business.getAsJsonObject(key).add(k, v)
        }
        // Only the first route's stops are touched. A stop with no order object is skipped by the
        // safe call, so only order stops get delivery_radius 300.
        for (stop in data.getAsJsonArray("routes")[0].asJsonObject.getAsJsonArray("stops")) {
            stop.asJsonObject.getAsJsonObject("order")?.addProperty("delivery_radius", 300)
        }
    }



    /**
     * Reads the order as the server's store currently holds it. The !! throws if the test has not
     * started a server.
     */
    private fun order(id: String): JsonObject = server!!.store().order(id)

    @Test
    fun codEntriesArePostedOnce() {
        server = startServer(app)
        logIn(app)
        loadStops()
        val manager = ServiceOrderManager(app)
        // Both saves run on a worker thread while the main looper keeps being idled, as the app's
        // own background callers do.
        offMain {
            manager.saveCodinBuffer("1001", "Cash", "at the door", "40.00")
            manager.saveCodinBuffer("1001", "Check", "cheque 118", "25.50")
        }
        // Flushing three times and then finding each amount only once shows that rows already sent
        // are not posted again.
        repeat(3) { flush(app) }
        // Sorted on both sides, because the order in which the server stored the two entries is
        // not part of the check.
        assertEquals(listOf("40.00", "25.50").sorted(),
            order("1001").getAsJsonArray("cod_details").map { it.asJsonObject.get("payment_amount").asString }.sorted())
        // After the flushes, every buffered COD row for order 1001 has to be marked as synced.
        assertTrue(ServiceOrderCodBufferDataAccess.fetchCodBufferByOrderId("1001").all { it.isSync })
    }

    @Test
    fun orderWithCodEntriesFromTheServerIsReadWhole() {
        // The server lists a COD entry taken earlier on order 1002, in the form the app writes it (no cod_collected_amount).
        server = startServer(app, sampleData { data ->
            data.getAsJsonArray("routes")[0].asJsonObject.getAsJsonArray("stops")[2].asJsonObject.getAsJsonObject("order")
                .add("cod_details", JsonParser.parseString("""[{"type": "Cash", "amount": "30.00", "note": "at the door", "id": 55}]"""))
        })
        logIn(app)
        loadStops()
        val order = ServiceOrderManager(app).getServiceOrder("1002")!!
        // Reading the order at all, with the expected number and client, shows that the extra
        // cod_details entry did not break loading it.
        assertEquals(listOf("SO-1002", "Bob Carter"), listOf(order.number, order.client))
    }

    @Test
    fun geofencesForTheDaysStopsRecordArriveAndDepart() {
        // WorkManager as work-runtime's start-up provider sets it up on a device, here on an in-memory database.
        val direct = Executor { it.run() }
        val config = Configuration.Builder().setExecutor(direct).setTaskExecutor(direct).build()
        WorkManagerImpl.setDelegate(WorkManagerImpl(app, config, WorkManagerTaskExecutor(config.taskExecutor), true))
        // Granted before login, so fine location is in place by the time the stops load and
        // geofences get registered.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        server = startServer(app, data(loginFlags = """{"enable_auto_arrive": "true"}"""))
        logIn(app)
        loadStops()
        waitFor { ShadowLocationServices.registered.isNotEmpty() }
        // The latest registration is used, in case the app registered more than once while the
        // stops loaded.
        val (request, intent) = ShadowLocationServices.registered.last()
        // Only the two order stops get fences. The lunch break stop has no order.
        assertEquals(listOf("1001", "1002"), request.geofences.map { it.requestId }.sorted())

        // The platform fires the registered PendingIntent with the transition, the fences and the fix.
        val fence = request.geofences.first { it.requestId == "1001" }
        // ENTER comes before EXIT, so the server's gps_events list checked after the loop must
        // read arrived, then departed.
        for (transition in listOf(Geofence.GEOFENCE_TRANSITION_ENTER, Geofence.GEOFENCE_TRANSITION_EXIT)) {
            // The geofence_list extra carries each fence as the bytes of its Parcel, which is the
            // form GeofencingEvent.fromIntent reads back.
            val parcel = Parcel.obtain()
            (fence as Parcelable).writeToParcel(parcel, 0)
            intent.send(app, 0, Intent()
                .putExtra("com.google.android.location.intent.extra.transition", transition)
                .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(parcel.marshall()))
                .putExtra("com.google.android.location.intent.extra.triggering_location", Location("fused").apply { latitude = 39.799; longitude = -89.644 }))
            // marshall has already copied the bytes out, so the Parcel can go back to the pool
            // before the app reads the extra.
            parcel.recycle()
            val status = if (transition == Geofence.GEOFENCE_TRANSITION_ENTER) "arrived" else "departed"
            // Waits for the app's local order to take the new status before flushing, so the flush
            // has the change to send.
            waitFor { ServiceOrderManager(app).getServiceOrder("1001")?.gps_status == status }
            flush(app)
            assertEquals(status, order("1001").get("gps_status").asString)
        }
        assertEquals(listOf("arrived", "departed"), order("1001").getAsJsonArray("gps_events").map { it.asJsonObject.get("gps_status").asString })
        // Only the EXIT leads to a removal: fence 1001, once, by id.
        assertEquals(listOf("1001"), ShadowLocationServices.removed)
    }

    /** An SMS as the platform broadcasts it: one GSM SMS-DELIVER PDU (UCS-2 text) under "pdus". */
    private fun deliverSms(body: String) {
        // UTF-16BE gives two bytes per character, the UCS-2 layout the PDU declares. The
        // 53-character first test message becomes 106 bytes.
        val text = body.toByteArray(Charsets.UTF_16BE)
        // The byte just before the text is the text's length in bytes (106 for the first test
        // message). The text follows it directly.
        val pdu = byteArrayOf(0x00, 0x04, 0x08, 0x81.toByte(), 0x51, 0x55, 0x10, 0x10, 0x00, 0x08,
            0x42, 0x10, 0x71, 0x21, 0x43, 0x00, 0x00, text.size.toByte()) + text
        // The PDU goes in as an array under "pdus", and "3gpp" tells the platform's SMS parser it
        // is a GSM PDU.
        app.sendBroadcast(Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION).putExtra("pdus", arrayOf<Any>(pdu)).putExtra("format", "3gpp"))
        // Broadcast receivers run from the main looper, so idling it delivers the SMS before the
        // assertion reads the field.
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /**
     * Reads the OTP field from the most recently shown dialog, so the OTP dialog has to be the
     * latest one shown when this is called.
     */
    private fun otpField(): EditText = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById(R.id.editOtpDialog)

    @Test
    fun otpSmsFillsTheOtpFieldOnLogin() {
        server = startServer(app)
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.onOtpTriggered() // DriverApiCall's answer once the server has sent the code
        deliverSms("Your Caldetia one-time code is: 482913 (valid 10 min)")
        // Only the six digits out of the message body end up in the field.
        assertEquals("482913", otpField().text.toString())
    }

    @Test
    fun otpSmsFillsTheOtpFieldOnDriverOtpLogin() {
        server = startServer(app)
        val screen = Robolectric.buildActivity(DriverOtpLoginActivity::class.java).setup().get()
        screen.onOtpTriggered()
        deliverSms("Your Caldetia one-time code is: 917305 (valid 10 min)")
        assertEquals("917305", otpField().text.toString())
    }

    @Test
    fun passwordLoginSucceedsAfterAnSsoTap() {
        server = startServer(app, data(activation = """{"enable_driver_login_with_azure_ad_sso": true, "azure_client_id": "c-1", "azure_tenant": "t-1"}"""))
        val activation = Robolectric.buildActivity(BusinessCodeActivity::class.java).setup().get()
        activation.findViewById<EditText>(R.id.businessCode).setText("DEMO")
        // Counted before the click, so dialogs left over from earlier steps do not satisfy the
        // wait below.
        val shown = ShadowDialog.getShownDialogs().size
        activation.findViewById<Button>(R.id.activateButton).performClick()
        waitFor { activation.isFinishing || ShadowDialog.getShownDialogs().size >= shown + 2 } // as logIn activates
        val login = Robolectric.buildActivity(Login::class.java).setup().get()
        login.findViewById<Button>(R.id.loginWithSSOButton).performClick() // the sign-in stand-in refuses
        login.findViewById<EditText>(R.id.login).setText("driver1")
        login.findViewById<EditText>(R.id.password).setText("secret1")
        login.findViewById<Button>(R.id.loginButton).performClick()
        waitFor { login.isFinishing }
        // The session counts as logged in, so the SSO attempt that was refused did not block the
        // password login that followed.
        assertEquals("login", app.getStringPreference("session_status"))
    }
}
