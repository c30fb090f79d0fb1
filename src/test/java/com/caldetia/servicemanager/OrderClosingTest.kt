/*
 * Exercises an order's closing screens against a DispatchServer stub seeded by dataWithPhotos.
 * Each test logs in first, and the server is stopped after it. Most tests load the stops, open a
 * screen for order 1001 or 1002 through open, drive its views, and then check a Room buffer, the
 * ServiceOrderManager record, or the server store's copy of the order. Screens that load in the
 * background are polled with waitFor, either on their list contents or on the loading dialog
 * closing.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderDeclineSurveyBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderFormBufferDataAccess
import com.caldetia.stubserver.DispatchServer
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
import org.robolectric.shadows.ShadowDialog

/** An order's closing jobs (forms, cash/check payment, survey, images), after signing in as ScreensTest does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class OrderClosingTest {
    private lateinit var app: CacheData
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as CacheData
        // Every test here gets the data with photos, so order 1002 always starts with two
        // attachments.
        server = startServer(app, dataWithPhotos())
        logIn(app)
    }


    /** The sample data with two photos already on order 1002, as save_image leaves them (UploadJobsTest needs 1002 without any). */
    private fun dataWithPhotos(): String = sampleData { data ->
        val order = data.getAsJsonArray("routes")[0].asJsonObject.getAsJsonArray("stops")[2].asJsonObject.getAsJsonObject("order")
        // Guards the index: stop 2 must be order 1002, or the photos would be attached to another
        // order.
        assertEquals("1002", order.get("id").asString)
        order.add("attachments", JsonParser.parseString("""[
            {"id": 801, "public_filename": "https://files.example/1002/old-sofa.jpg", "title": "Old sofa", "content_type": "image/jpeg", "created_at": "2024-01-02T08:10:00+0000"},
            {"id": 802, "public_filename": "https://files.example/1002/doorway.jpg", "title": "Doorway", "content_type": "image/jpeg", "created_at": "2024-01-02T08:12:00+0000"}]"""))
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Builds and sets up a screen for one order. The extras run after order_id is put, so a caller
     * can add extras or override it.
     */
    private fun <T : Activity> open(screen: Class<T>, orderId: String = "1001", extras: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(screen, Intent().setClass(app, screen).putExtra("order_id", orderId).apply(extras)).setup().get()

    private fun texts(view: android.view.View) = shownTexts(view)

    @Test
    fun formTemplateIsFilledAndSavedIntoTheFormsBuffer() {
        loadStops()
        // The order screens fetch the templates on a background task (getRequiredFormsFromServer).
        Thread { RemoteAPI(app).fetchFormTemplates("") }.apply { start(); join() }
        val templates = open(FormTemplateActivity::class.java)
        val list = templates.findViewById<ListView>(R.id.listView)
        // The template list fills asynchronously; this waits for its row.
        waitFor { listTexts(list).any { it.contains("Delivery checklist") } }
        // A click on the row's formView starts AddFormsActivity, which is checked below.
        list.adapter.getView(0, null, list).findViewById<TextView>(R.id.formView).performClick()
        val formIntent = shadowOf(templates).nextStartedActivity
        assertEquals(AddFormsActivity::class.java.name, formIntent.component?.className)
        val form = Robolectric.buildActivity(AddFormsActivity::class.java, formIntent).setup().get()
        assertTrue(texts(form.window.decorView).containsAll(listOf("Delivery checklist", "Packaging removed", "Notes")))
        // Child 1 of the fields layout holds the string field that is filled in.
        form.findViewById<android.widget.LinearLayout>(R.id.formFieldsLayout).let { fields ->
            fields.getChildAt(1).findViewById<EditText>(R.id.stringField).setText("Boxes taken away")
        }
        form.findViewById<Button>(R.id.formSignButton).performClick()
        val signIntent = shadowOf(form).nextStartedActivityForResult
        // Answers the sign request with result code 200 and a signature_path extra.
        shadowOf(form).receiveResult(signIntent.intent, 200, Intent().putExtra("signature_path", "/tmp/form-signature.png"))
        form.findViewById<Button>(R.id.formSaveButton).performClick()
        // single fails unless exactly one pending form belongs to order 1001.
        val saved = ServiceOrderFormBufferDataAccess.fetchPendingForms().single { it.orderId == "1001" }
        // 41 is the id of the Delivery checklist template.
        assertEquals(41, saved.formTemplateId)
        assertTrue(saved.customFormToServer!!.contains("Boxes taken away"))
        // Saving goes back to the order's forms list (FormsActivity); it lists the forms the server returns, not the buffer.
        assertEquals("com.caldetia.servicemanager.service_order_forms", shadowOf(form).nextStartedActivity.action)
    }

    /** The check payment screen for a balance due, once its loading dialog is gone. */
    private fun openCheckPayment(balanceDue: String): PaymentByCashOrCheck {
        // The check extra selects a check payment; the balance due goes in as a string.
        val payment = open(PaymentByCashOrCheck::class.java) { putExtra("check", "check"); putExtra("balanceDueAmount", balanceDue) }
        // Right after setup, the latest dialog is the loading one, and its closing marks the end
        // of loading.
        val loading = ShadowDialog.getLatestDialog()
        waitFor { !loading.isShowing }
        return payment
    }

    @Test
    fun checkPaymentIsSavedOnTheServersOrder() {
        loadStops()
        val payment = openCheckPayment("120.0")
        payment.findViewById<EditText>(R.id.amountPaidText).setText("120")
        payment.findViewById<EditText>(R.id.paymentNotesText).setText("Check #4411")
        payment.findViewById<Button>(R.id.doneButton).performClick()
        // The payment is sent asynchronously, so this waits until the server's order holds it.
        waitFor { server.store().order("1001").has("service_order_payment") }
        val paid = server.store().order("1001").getAsJsonObject("service_order_payment")
        // The server keeps the amount as typed, the type as Check, and the notes.
        assertEquals(listOf("120", "Check", "Check #4411"), listOf("paid_amount", "payment_type", "payment_notes").map { paid.get(it).asString })
        waitFor { payment.isFinishing }
    }

    @Test
    fun paidAmountTypedFromItsDecimalPointIsSaved() {
        loadStops()
        val payment = openCheckPayment("0.5")
        val paid = payment.findViewById<EditText>(R.id.amountPaidText)
        // Sets the text one keystroke at a time, ".", ".5", then ".50", as typing would. The
        // assertion shows that ".50" reaches the server unchanged.
        for (typed in listOf(".", ".5", ".50")) paid.setText(typed)
        payment.findViewById<Button>(R.id.doneButton).performClick()
        waitFor { server.store().order("1001").has("service_order_payment") }
        assertEquals(".50", server.store().order("1001").getAsJsonObject("service_order_payment").get("paid_amount").asString)
    }

    @Test
    fun balanceIsSentWithADecimalPointOnADecimalCommaDevice() {
        val locale = java.util.Locale.getDefault()
        // The German locale writes decimals with a comma, so 120 formatted for that locale would
        // read "120,00", while the server must get "120.00".
        java.util.Locale.setDefault(java.util.Locale.GERMANY)
        try {
            loadStops()
            val payment = openCheckPayment("120.0")
            payment.findViewById<EditText>(R.id.amountPaidText).setText("120")
            payment.findViewById<Button>(R.id.doneButton).performClick()
            waitFor { server.store().order("1001").has("service_order_payment") }
            assertEquals("120.00", server.store().order("1001").get("billed_amount").asString)
        } finally {
            // Restored in finally, so the German default cannot leak into later tests in the same
            // JVM.
            java.util.Locale.setDefault(locale)
        }
    }

    @Test
    fun surveyShowsTheQuestionsAndDeclineThanksTheCustomer() {
        loadStops()
        val survey = open(ServiceOrderSurveyScreen::class.java)
        assertTrue(texts(survey.window.decorView).containsAll(listOf("How satisfied are you with the delivery?", "Did the crew leave the area clean?")))
        survey.findViewById<Button>(R.id.surveyDeclineButton).performClick()
        // The decline is buffered with both the order id and the order number.
        assertTrue(ServiceOrderDeclineSurveyBufferDataAccess.fetchPending().any { it.service_order_id == "1001" && it.service_order_number == "SO-1001" })
        // The Room order must be marked Declined as well.
        assertEquals("Declined", com.caldetia.servicemanager.model.ServiceOrderManager(app).getServiceOrder("1001")?.surveyStatus)
        // Declining moves on to the thank_you action.
        assertEquals("com.caldetia.servicemanager.thank_you", shadowOf(survey).nextStartedActivity.action)
    }

    @Test
    fun surveyIsNotOfferedOnAnOrderTheServerMarksSkipSurvey() {
        loadStops()
        // The survey is switched on for the whole app, so only the order's own skip_survey can
        // turn it off.
        app.enableSurvey = "true"
        // Order 1001 as the server sends it (the stop's attribute_data), with dispatch's skip_survey set.
        val order = com.caldetia.servicemanager.model.ServiceOrder.fromJSON(
            org.json.JSONObject(server.store().order("1001").apply { addProperty("skip_survey", true) }.toString()), app)
        // isSurveyEnabled must return false for an order parsed with skip_survey true.
        assertEquals(false, Utils.isSurveyEnabled(order))
    }

    @Test
    fun imagesScreenShowsTheOrdersImages() {
        loadStops()
        // Order 1002 is the one that holds the two photos.
        val images = open(ServiceOrderImagesScreen::class.java, "1002")
        val count = images.findViewById<TextView>(R.id.imageCountText)
        // The count view becomes visible only after the images have loaded.
        waitFor { count.visibility == android.view.View.VISIBLE }
        assertEquals("2", count.text.toString())
        val grid = images.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.gridview)
        // The grid adapter must hold one item per attachment.
        assertEquals(2, grid.adapter?.itemCount)
    }
}
