package com.caldetia.servicemanager

import android.content.ContentProvider
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import android.widget.Button
import android.widget.RadioButton
import com.caldetia.privatefleet.PFCustomerActivity
import com.caldetia.privatefleet.PFOrderManagementActivity
import com.caldetia.privatefleet.PFScheduleActivityGroup
import com.caldetia.privatefleet.PFScheduleMonthly
import com.caldetia.privatefleet.PFTabManager
import com.caldetia.stubserver.DispatchServer
import androidx.work.WorkManager
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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

/** Jobs that rest on the manifest and the layouts: the private-fleet start, a PM DVIR and an auto-arrive login. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class ManifestLayoutsJobsTest {
    private lateinit var app: CacheData
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as CacheData
    }

    @After
    fun tearDown() = server.stop()

    /** The sample data plus a private-fleet sales person, DVIR forms on and a PM template. */
    private fun data(autoArrive: Boolean = false): String = sampleData { data ->
        data.getAsJsonArray("users").add(JsonParser.parseString(
            """{"login": "pf-sales", "password": "pf-secret", "name": "Sam Sales", "login_flags": {"user_type": "SalesPerson", "enable_private_fleet": "true"}}"""))
        data.getAsJsonObject("business").getAsJsonObject("login_flags").addProperty("enable_dvir_forms", "true")
        data.getAsJsonObject("business").getAsJsonObject("login_flags").addProperty("enable_auto_arrive", autoArrive.toString())
        data.getAsJsonObject("dvir_forms").add("PM", JsonParser.parseString(
            """[{"id": 951, "form_id": "", "form_template_id": 95, "form_template_name": "Post-trip inspection", "field_name": "Odometer at route end",
            "field_type": "StringField", "required": "true", "list": "", "seq": 1, "default_value": ""}]"""))
    }

    /** The activity started last, checked against the manifest as the package manager does on a device. */
    private fun lastStarted(): Intent {
        val intent = shadowOf(app).nextStartedActivity
        assertNotNull("not in the manifest: ${intent.component}", app.packageManager.resolveActivity(intent, 0))
        return intent
    }

    @Test
    fun salesPersonLoginOpensPrivateFleetWithItsListTabs() {
        server = startServer(app, data())
        logIn(app, login = "pf-sales", password = "pf-secret")
        val start = lastStarted()
        assertEquals(PFTabManager::class.java.name, start.component?.className)
        val orders = Robolectric.buildActivity(PFTabManager::class.java, start).setup().get()
        assertNotNull(orders.listView)
        // Each tab opens its screen from the orders screen; the customer and order lists are ListActivities too.
        orders.findViewById<View>(R.id.customerlayout).performClick()
        assertNotNull(Robolectric.buildActivity(PFCustomerActivity::class.java, lastStarted()).setup().get().listView)
        orders.findViewById<View>(R.id.ordermgtlayout).performClick()
        assertNotNull(Robolectric.buildActivity(PFOrderManagementActivity::class.java, lastStarted()).setup().get().listView)
        // The calendar tab's group resolves PFScheduleMonthly through the package manager to start it inside itself.
        orders.findViewById<View>(R.id.calendarlayout).performClick()
        assertEquals(PFScheduleActivityGroup::class.java.name, lastStarted().component?.className)
        assertNotNull(app.packageManager.resolveActivity(Intent(app, PFScheduleMonthly::class.java), 0))
    }

    @Test
    fun dvirPostRouteReportOpensAndSubmitsThePmForm() {
        server = startServer(app, data())
        logIn(app)
        loadStops()
        val tabs = Robolectric.buildActivity(TabManager::class.java).setup().get()
        tabs.findViewById<View>(R.id.morelayout).performClick()
        tabs.findViewById<View>(R.id.tabMoreDvir).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        // First dialog: the report; Post-route is the PM one.
        ShadowDialog.getLatestDialog().apply {
            findViewById<RadioButton>(R.id.post_route).performClick()
            assertTrue(!findViewById<RadioButton>(R.id.pre_route).isChecked)
            findViewById<Button>(R.id.positiveButton).performClick()
        }
        // Second dialog: the form; "New form" is preselected.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positiveButton).performClick()
        val open = lastStarted()
        assertEquals("PM", open.getStringExtra("am_pm"))
        val dvir = Robolectric.buildActivity(DVIRScreen::class.java, open).setup().get()
        // The PM template's field, required (*).
        assertEquals(listOf("DVIR", "Odometer at route end *", "Cancel", "Submit"), shownTexts(dvir.window.decorView))
        // Submit is told apart by its tag and asks for confirmation.
        dvir.findViewById<Button>(R.id.submit_btn).performClick()
        val confirm = shownTexts(ShadowDialog.getLatestDialog().window!!.decorView)
        assertTrue(confirm.toString(), confirm.containsAll(listOf("Do you want to submit this form?", "Yes", "No")))
    }

    @Test
    fun autoArriveLoginSchedulesTheGeofenceWork() {
        // A device installs the manifest's providers before the Application starts; Robolectric does not, so this
        // does what ActivityThread.installProvider does with the declared one (WorkManager's start-up).
        val info = app.packageManager.resolveContentProvider("${app.packageName}.androidx-startup", PackageManager.GET_META_DATA)!!
        (Class.forName(info.name).getDeclaredConstructor().newInstance() as ContentProvider).attachInfo(app, info)
        server = startServer(app, data(autoArrive = true))
        logIn(app)
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("geofence_work").get().size)
    }
}
