/*
 * Exercises the driver's tasks (DVIR, checklist and signature, driver logs) and an order's survey
 * and age check through their screens, with each test starting from a fresh server, a completed
 * login and loaded stops. Most flows work the same way: drive the screen and confirm the dialog,
 * then call flush to send what the app buffered, and finally read the outcome back from the
 * server's store or through RemoteAPI. Dialog buttons and activity results are triggered directly
 * through Robolectric's shadows, and offMain is used wherever the app's data access has to run on
 * a worker thread.
 */
package com.caldetia.servicemanager

import android.app.AlertDialog
import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.driverlogs.DriverLogsEditActivity
import com.caldetia.servicemanager.driverlogs.DriverLogsMain
import com.caldetia.servicemanager.model.DriverLogsPojo
import com.caldetia.servicemanager.room.dataAccess.DriverLogsCacheDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderChecklistReloadBufferDataAccess
import com.caldetia.stubserver.DispatchServer
import com.google.gson.Gson
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowMediaPlayer
import java.io.File
import java.time.LocalDate

/**
 * The driver's tasks (DVIR, checklist, driver logs) and an order's survey and age check, through
 * their screens after signing in; the DataService flush sends what they buffer, and the result is
 * read back from the stand-in server's store.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class DriverTaskServerJobsTest {
    private lateinit var app: CacheData
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as CacheData
        // The DVIR download writes its PDF under the public Downloads directory, which needs
        // mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        server = startServer(app)
        logIn(app)
        // Every test starts signed in as driver1, with the day's three stops loaded.
        loadStops()
    }

    @After
    fun tearDown() = server.stop()



    /**
     * Clicks a button by id in the most recently shown dialog.
     */
    private fun clickDialogButton(id: Int) = ShadowDialog.getLatestDialog().findViewById<Button>(id).performClick()

    /** The dialog's button handler runs from the main looper. */
    private fun clickAlertYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button's handler is run from the main looper, so idling it lets the handler
        // finish before the test goes on.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** A stroke across a signature pad, as a finger draws it. */
    private fun draw(pad: View) {
        // All three events share one down time and event time. Only the action and x change,
        // giving a horizontal stroke at y 20 from x 10 to x 120.
        val t = SystemClock.uptimeMillis()
        for ((action, x) in listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 60f, MotionEvent.ACTION_UP to 120f)) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 20f, 0))
        }
    }

    @Test
    fun dvirSubmittedIsOnTheServerAndDownloadsAsPdf() {
        val newForm = Intent(app, DVIRScreen::class.java).putExtra("am_pm", "AM").putExtra("currtflag", true).putExtra("form_type", "new")
        val dvir = Robolectric.buildActivity(DVIRScreen::class.java, newForm).setup().get()
        dvir.findViewById<EditText>(1).setText("48210") // Odometer reading (seq 1)
        dvir.findViewById<EditText>(2).setText("Left mirror cracked") // Defects found (seq 2)
        dvir.findViewById<Button>(R.id.submit_btn).performClick()
        // Confirms the submit dialog, after which the DVIR screen finishes right away without
        // waiting for the server.
        clickDialogButton(R.id.positiveButton)
        assertTrue(dvir.isFinishing)
        flush(app)
        // Looks the submission up by driver, the AM period, and today's date.
        val form = server.store().submittedDvir("driver1", "AM", LocalDate.now())
        // Maps each field_name to its value. If a name appeared twice, associate would keep the
        // last value.
        val values = form.getAsJsonObject("form_submission").getAsJsonArray("form_submission_fields").associate {
            it.asJsonObject.get("field_name").asString to it.asJsonObject.get("value").asString
        }
        // An exact map, so the submission must hold these two fields and no others.
        assertEquals(mapOf("Odometer reading" to "48210", "Defects found" to "Left mirror cracked"), values)

        // The DVIR menu's Download fetches its PDF right after the upload, named by the upload's reply.
        val download = Intent(app, DVIRScreen::class.java).putExtra("am_pm", "AM").putExtra("currtflag", true).putExtra("form_type", "download")
        val pdfScreen = Robolectric.buildActivity(DVIRScreen::class.java, download).setup().get()
        // The download screen finishes once the PDF has been fetched and written.
        waitFor { pdfScreen.isFinishing }
        // The file name is the id the server gave the uploaded form, under dtd in Downloads.
        val pdf = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "dtd/${form.get("id").asString}.pdf")
        // ISO_8859_1 maps each byte to one character, so the binary parts of the PDF read without
        // decoding errors.
        val text = pdf.readText(Charsets.ISO_8859_1)
        // Checks the PDF header, one rendered field line and the trailer. trimEnd allows for a
        // trailing newline after %%EOF.
        assertTrue(text, text.startsWith("%PDF-") && text.contains("Odometer reading: 48210") && text.trimEnd().endsWith("%%EOF"))
    }

    /** The checklist screen inside the tab host, once its groups have loaded. */
    private fun openChecklist(): DriverChecklistActivity {
        val tabs = Robolectric.buildActivity(TabManager::class.java).setup().get()
        val controller = Robolectric.buildActivity(DriverChecklistActivity::class.java)
        // The parent has to be set on the activity before setup runs its onCreate, because the
        // checklist runs inside the tab host.
        shadowOf(controller.get()).setParent(tabs)
        val checklist = controller.setup().get()
        // The adapter is null until the groups load, and ?: 0 keeps the wait going until then.
        waitFor { (checklist.findViewById<ExpandableListView>(R.id.expandableListView).expandableListAdapter?.groupCount ?: 0) > 0 }
        return checklist
    }

    @Test
    fun checklistConfirmSavesTheCheckedItemsAndTheDriversSignature() {
        // Gives every media source a 200 ms clip, so the MediaPlayer behind the scan's beep can
        // prepare and play under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(200, 0) } // the scan's beep
        val checklist = openChecklist()
        val list = checklist.findViewById<ExpandableListView>(R.id.expandableListView)
        // Every item sits on pallet P1: scanning the pallet's code checks them all.
        val scan = checklist.findViewById<EditText>(R.id.scanCodeEditText)
        scan.setText("P1")
        // The Enter key-down submits the typed code as a scan.
        scan.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER))
        checklist.findViewById<Button>(R.id.confirm_button).performClick()
        // A lambda, so each call rereads the server's store while the wait polls.
        val items = { listOf("1001", "1002").flatMap { server.store().order(it).getAsJsonArray("service_order_items").map { i -> i.asJsonObject } } }
        // Waits until every item of both orders is checked on the server with checked_quantity
        // equal to its quantity.
        waitFor { items().all { it.get("driver_checked")?.asBoolean == true && it.get("checked_quantity").asInt == it.get("quantity").asInt } }
        // Then the driver signs the day's checklist.
        var signIntent = Intent()
        // Captures the intent for the signature screen as soon as the checklist starts it,
        // identified by its action.
        waitFor { shadowOf(checklist).nextStartedActivityForResult?.intent?.also { signIntent = it }?.action == "com.caldetia.servicemanager.driver_signature" }
        // The captured intent names only an action, so setClass makes it explicit for Robolectric
        // to build DriverSignatureActivity.
        val signature = Robolectric.buildActivity(DriverSignatureActivity::class.java, signIntent.setClass(app, DriverSignatureActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idle() // laid out, so the pads have a size
        // The first child of each layout is the pad that the stroke is dispatched to.
        draw((signature.findViewById<LinearLayout>(R.id.linearLayout)).getChildAt(0))
        draw((signature.findViewById<LinearLayout>(R.id.linearLayout1)).getChildAt(0))
        signature.findViewById<CheckBox>(R.id.driver_signature_checkbox).isChecked = true
        signature.findViewById<Button>(R.id.confirmButton).performClick()
        waitFor { signature.isFinishing }
        // The stored signature is looked up by driver and by the date the checklist passed to the
        // signature screen.
        val url = server.store().driverSignature("driver1", signIntent.getStringExtra("date"))
        assertNotNull(url)
        // The URL's last path segment is the file's numeric id in the store.
        assertEquals("image/png", server.store().file(url.substringAfterLast('/').toInt()).contentType)
    }

    @Test
    fun checklistEditKeepsATypedCountWithinTheItemsQuantity() {
        val checklist = openChecklist()
        val list = checklist.findViewById<ExpandableListView>(R.id.expandableListView)
        val adapter = list.expandableListAdapter
        // Builds every child row across all groups with no convertView, then takes the first one
        // that shows the hose kit.
        val hoseRow = (0 until adapter.groupCount).flatMap { g -> (0 until adapter.getChildrenCount(g)).map { adapter.getChildView(g, it, false, null, list) } }
            .first { shownTexts(it).any { t -> t.contains("Inlet hose kit") } }
        hoseRow.findViewById<View>(R.id.edit_layout).performClick()
        // The kit's quantity is 2; the driver types 5 and saves.
        val editor = ShadowDialog.getLatestDialog()
        editor.findViewById<EditText>(R.id.actualQtyText1).setText("5")
        editor.findViewById<Button>(R.id.positiveButton).performClick()
        // Data access runs on a worker thread. The last saved row for item 70013 is the one this
        // edit wrote.
        val saved = offMain { ServiceOrderChecklistReloadBufferDataAccess.fetchAll() }!!.last { it.item_id == "70013" }
        // The typed 5 is saved as 2, the kit's quantity.
        assertEquals(2, saved.checked_quantity)
    }

    @Test
    fun logoutWhileDrivingPutsOffDutyInTheDaysLog() {
        // Truck driver logs are turned on, so logging out is routed through the status change.
        app.enableTruckDriverLogs = true
        val logs = Robolectric.buildActivity(DriverLogsMain::class.java).setup().get()
        waitFor { logs.driverLogsPojo?.points?.size == 3 } // the day's log is read and kept, ending in Driving
        val info = Robolectric.buildActivity(Info::class.java).setup().get()
        info.findViewById<View>(R.id.logoutButton).performClick()
        clickAlertYes() // change the status to Off Duty before logging out
        val day = LocalDate.now()
        // The cache key is the year, month and day without zero padding, so month 3 and day 7 end
        // in -3-7.
        val cached = offMain { DriverLogsCacheDataAccess.getDriverLogs("${day.year}-${day.monthValue}-${day.dayOfMonth}") }
        val points = Gson().fromJson(cached!!.logs, DriverLogsPojo::class.java).points
        // The three existing points plus the Off Duty point added at logout.
        assertEquals(4, points.size)
        assertEquals("3", points.last()[1]) // Off Duty
    }

    @Test
    fun driverLogsStatusIsSavedReadBackAndDeleted() {
        val main = Robolectric.buildActivity(DriverLogsMain::class.java).setup()
        val logs = main.get()
        waitFor { logs.driverLogsPojo?.points?.size == 3 } // the data file's three changes today
        // A copy of the points before the change, used both to find the new point and to compare
        // after the delete.
        val before = logs.driverLogsPojo!!.points.toList()
        logs.findViewById<Button>(R.id.offDuty).performClick()
        clickAlertYes()
        flush(app)
        // A fresh read from the server (Refresh) returns the new change with the id the server gave it.
        logs.findViewById<View>(R.id.refreshButton).performClick()
        // Waits for four points with no empty id at index 2, meaning the server's reply has filled
        // in the new point's id.
        waitFor { logs.driverLogsPojo?.points?.let { p -> p.size == 4 && p.none { it[2].isEmpty() } } == true }
        // The set difference leaves exactly one point: the one just added.
        val point = (logs.driverLogsPojo!!.points - before.toSet()).single()
        assertEquals("3", point[1]) // Off Duty
        assertEquals(point[3], point[2]) // a new log's id is its epoch seconds

        // Deleting it from the edit screen, as the inspect list opens it.
        val edit = Robolectric.buildActivity(DriverLogsEditActivity::class.java,
            Intent(app, DriverLogsEditActivity::class.java).putStringArrayListExtra("list", ArrayList(point))).setup().get()
        edit.findViewById<Button>(R.id.deleteEventButtonId).performClick()
        clickAlertYes()
        // Pausing and resuming the log screen makes it reread the day's cache.
        main.pause().resume() // back on the log, which reads the day's cache: the point is gone at once
        waitFor { logs.driverLogsPojo?.points == before }
        flush(app)
        val read = offMain { RemoteAPI(app).fetchTruckDriverLogsForDate("${LocalDate.now().year}-${LocalDate.now().monthValue}-${LocalDate.now().dayOfMonth}") }
        // The existing 00:10 change is still there and the deleted point's id is gone.
        assertTrue(read, read.contains("\"00:10\"") && !read.contains(point[2]))
    }

    @Test
    fun driverLogEditedToSleeperShowsAtOnceAndReachesTheServer() {
        val main = Robolectric.buildActivity(DriverLogsMain::class.java).setup()
        val status = main.get().findViewById<TextView>(R.id.statusText)
        waitFor { status.text.toString() == "Driving" } // the data file's last change, at 00:10
        val driving = main.get().driverLogsPojo!!.points.last()
        val edit = Robolectric.buildActivity(DriverLogsEditActivity::class.java,
            Intent(app, DriverLogsEditActivity::class.java).putStringArrayListExtra("list", ArrayList(driving))).setup().get()
        val type = edit.findViewById<Spinner>(R.id.eventTypeSpinner)
        // The edit screen opens with the point's current status selected.
        assertEquals("Driving", type.selectedItem)
        type.setSelection(2) // Sleeper
        edit.findViewById<Button>(R.id.doneButtonId).performClick()
        clickAlertYes()
        main.pause().resume()
        waitFor { status.text.toString() == "Sleeper" }
        flush(app)
        val read = offMain { RemoteAPI(app).fetchTruckDriverLogsForDate("${LocalDate.now().year}-${LocalDate.now().monthValue}-${LocalDate.now().dayOfMonth}") }
        // The point keeps its 00:10 time and its id, with its status changed to 2.
        assertTrue(read, read.contains("[\"00:10\",\"2\",\"${driving[2]}\""))
    }

    @Test
    fun surveyAnswersAndSignatureReachTheOrder() {
        val survey = Robolectric.buildActivity(ServiceOrderSurveyScreen::class.java,
            Intent(app, ServiceOrderSurveyScreen::class.java).putExtra("order_id", "1001")).setup().get()
        // Collects every RatingBar under the questions layout. single() requires exactly one
        // rating question.
        fun answers(v: View): List<View> = if (v is RatingBar) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { answers(v.getChildAt(it)) } else emptyList()
        (answers(survey.findViewById(R.id.surveyQuestionsLayout)).single() as RatingBar).rating = 4f
        survey.findViewById<Button>(R.id.surveySubmitButton).performClick()
        // The submit button starts the signature screen for a result, and its request is used
        // below.
        val signIntent = shadowOf(survey).nextStartedActivityForResult
        // A small file that starts like a PNG, so there is something to upload as the signature.
        val signatureFile = File(app.filesDir, "survey-signature.png").apply { writeBytes(byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte())) }
        // Hands the file path back as the signature screen's result for that request.
        shadowOf(survey).receiveResult(signIntent.intent, 200, Intent().putExtra("signature_path", signatureFile.path))
        flush(app)
        // The store gets signature_url only once the signature upload has gone through.
        waitFor { server.store().order("1001").getAsJsonObject("survey")?.has("signature_url") == true }
        val saved = server.store().order("1001").getAsJsonObject("survey")
        assertEquals("Taken", saved.get("status").asString)
        // Compared as exact JSON, so the answers' order and their string values both have to
        // match.
        assertEquals("""[{"question_id":"61","answer":"4"},{"question_id":"62","answer":"true"}]""", saved.get("answers").toString())
    }

    @Test
    fun ageCheckFromTheLicenceScanVerifiesTheOrder() {
        val detail = Robolectric.buildActivity(ServiceOrderDetailScreen::class.java,
            Intent(app, ServiceOrderDetailScreen::class.java).putExtra("order_id", "1002")).setup().get()
        val scanButton = detail.findViewById<View>(R.id.scan_button_layout)
        waitFor { scanButton.visibility == View.VISIBLE } // the order asks for age 21
        scanButton.performClick()
        // The scan button's request, which the licence data is returned to.
        val scan = shadowOf(detail).nextStartedActivityForResult
        val licence = """{"kPPHeightCm":"180","kPPDateOfBirth":"07041990","kPPCustomerIdNumber":"D1234567","kPPCustomerFirstName":"Bob",
            "kPPCustomerFamilyName":"Carter","kPPAddressStreet":"48 Oak Avenue","kPPAddressCity":"Springfield","kPPDocumentIssueDate":"01012020",
            "kPPDocumentExpirationDate":"01012030","kPPEyeColor":"BRO"}"""
        shadowOf(detail).receiveResult(scan.intent, android.app.Activity.RESULT_OK, Intent().putExtra("scanData", licence))
        // Saves the scanned licence from the dialog it opened.
        clickDialogButton(R.id.scan_save)
        assertTrue(app.getServiceOrderAgeVerified("1002"))
        // At first the age check is recorded only in the app, and the server has no age_verified.
        assertNull(server.store().order("1002").get("age_verified"))
        flush(app)
        // After the flush the server's order is marked verified.
        assertTrue(server.store().order("1002").get("age_verified").asBoolean)
    }
}
