/*
 * Runs an order's work screens end to end against a DispatchServer stub. setUp marks external
 * storage as mounted, starts the server with orderWorkData, logs in and loads the stops; tearDown
 * stops the server. Screens are opened for order 1001 with an action, the order_id extra and
 * CLEAR_TOP, and most actions must first pass through the two dialogs in startRouteFrom. Results
 * are read from the Room order through ServiceOrderManager, from the pending buffers, and from the
 * server store's copy of the order after flush. The card tests drive the swiper and signature
 * screens directly and check the logs, dialogs and started intents they leave.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.content.Intent
import android.Manifest
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.ListView
import android.widget.TextView
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.stubserver.DispatchServer
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.robolectric.Shadows.shadowOf
import com.caldetia.servicemanager.room.dataAccess.DocsBufferDataAccess
import java.util.concurrent.TimeUnit

/** An order's work (quantities, line items, COD, documents, forms, card payment), from login through the order screens. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class OrderWorkJobsTest {
    private lateinit var app: CacheData
    private lateinit var server: DispatchServer

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as CacheData
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // the finish steps need storage, as on a device
        server = startServer(app, orderWorkData())
        // Login has to finish before loadStops, and every test here needs the stops, so both run
        // in setUp.
        logIn(app)
        loadStops()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The sample data with the order-work login flags (return codes, adding line items, no signature, COD, document
     * scanner) and order 1001 started, holding one gas connector kit of 3.
     */
    private fun orderWorkData(): String = sampleData { data ->
        data.getAsJsonObject("business").getAsJsonObject("login_flags").apply {
            // The return codes sit in one string joined by "||". The quantity test clicks row 1 of
            // the dropdown and expects REF.
            addProperty("return_code_values", "REF||DMG")
            addProperty("add_line_item_from_api", "true")
            addProperty("disable_signature", "true")
            addProperty("enable_cod", "true")
            addProperty("enable_document_scanner", "true")
        }
        // Stop 0 is order 1001; it is marked Started and given a single item with quantity 3.
        val order = data.getAsJsonArray("routes")[0].asJsonObject.getAsJsonArray("stops")[0].asJsonObject.getAsJsonObject("order")
        order.addProperty("status", "Started")
        order.add("service_order_items", JsonParser.parseString("""[{"id": "70019", "order_id": "1001", "order_number": "SO-1001",
            "pallet_number": "P1", "number": "GAS-KIT", "description": "Gas connector kit", "quantity": 3, "amount": "25.00", "weight": "2",
            "device_item": false, "delivered": false}]"""))
    }

    /** As ServiceOrderActivityGroup and ServiceOrderBase.toStartActivity start an order screen: its action and "order_id". */
    private fun <T : Activity> open(screen: Class<T>, action: String, extras: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(screen, Intent(action).setClass(app, screen).putExtra("order_id", "1001")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).apply(extras)).setup().get()

    /**
     * Opens the services screen, where the line items are edited, added and accepted.
     */
    private fun services() = open(ServiceOrderServicesScreen::class.java, "com.caldetia.servicemanager.service_order_services")

    /**
     * Finds the button in the latest dialog each time it is called, so after a click it reaches
     * whichever dialog opened next.
     */
    private fun latestDialogButton(id: Int = R.id.positiveButton) = ShadowDialog.getLatestDialog().findViewById<Button>(id)

    /** The order screens ask to start the route first; the driver says yes twice (start route, confirm). */
    private fun startRouteFrom(button: View) {
        // The first click on an order action asks to start the route. The two positive clicks
        // answer that dialog and then its confirmation, and after them routeStarted must be true.
        // Callers click the button again to reach the action itself.
        button.performClick()
        latestDialogButton().performClick()
        latestDialogButton().performClick()
        assertTrue(app.routeStarted)
    }

    /**
     * Builds every group's child rows straight from the adapter; the group header views are left
     * out.
     */
    private fun lineItemRows(list: ExpandableListView): List<View> {
        val adapter = list.expandableListAdapter
        return (0 until adapter.groupCount).flatMap { g -> (0 until adapter.getChildrenCount(g)).map { adapter.getChildView(g, it, false, null, list) } }
    }

    private fun order(): JsonObject = server.store().order("1001")

    /**
     * The !! fails the test if Room holds no order 1001.
     */
    private fun roomOrder() = ServiceOrderManager(app).getServiceOrder("1001")!!

    @Test
    fun editedQuantityWithReturnCodeIsStoredAndSent() {
        val screen = services()
        startRouteFrom(screen.findViewById(R.id.addLineItemButtonId))
        val list = screen.findViewById<ExpandableListView>(R.id.expandableListView)
        // The item rows appear only after the screen has loaded the order.
        waitFor { lineItemRows(list).isNotEmpty() }
        // The row's edit area opens the quantity dialog.
        lineItemRows(list).single().findViewById<View>(R.id.edit_layout).performClick()
        val edit = ShadowDialog.getLatestDialog()
        // Two of the three ordered items are delivered.
        edit.findViewById<EditText>(R.id.actualQtyText1).setText("2")
        // The spinner frame opens a second dialog that lists the return codes. The edit dialog is
        // still held in edit, so the fields set after the pick are still on it.
        edit.findViewById<View>(R.id.spinnerframe).performClick()
        val codes = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.custom_dropdown_listViewId)
        codes.adapter.getView(1, null, codes).findViewById<TextView>(R.id.idEditText).performClick()
        edit.findViewById<EditText>(R.id.notesEditText).setText("Box dented")
        edit.findViewById<Button>(R.id.positiveButton).performClick()

        // The row must show the notes, the return code, the delivered 2 and the ordered 3.
        val row = shownTexts(lineItemRows(list).single())
        assertTrue(row.toString(), row.containsAll(listOf("Box dented", "REF", "2", "3")))
        val stored = roomOrder().items.single()
        assertEquals(listOf(2, "REF"), listOf(stored.deliveredQuantity, stored.returnCode))

        // Accepting queues a services-rendered buffer row, and flush then sends it, so the
        // server's item holds the values as strings.
        screen.findViewById<Button>(R.id.accept_button).performClick()
        waitFor { com.caldetia.servicemanager.room.dataAccess.ServiceOrderServicesRenderedBufferDataAccess.fetchPending().isNotEmpty() }
        flush(app)
        val item = order().getAsJsonArray("service_order_items").single().asJsonObject
        assertEquals(listOf("2", "REF", "Box dented"), listOf("actual_quantity", "return_code", "notes").map { item.get(it).asString })
    }

    @Test
    fun itemRowShowsTheReceivedQuantityWhenItemReceiveSupportIsOn() {
        // Set directly on the app, since no flag in orderWorkData turns this on.
        app.enableItemReceiveSupport = true // as Login stores the "enable_item_receive_support" login flag
        val list = services().findViewById<ExpandableListView>(R.id.expandableListView)
        waitFor { lineItemRows(list).isNotEmpty() }
        // With the support on, the row's received section must be visible.
        assertEquals(View.VISIBLE, lineItemRows(list).single().findViewById<View>(R.id.received_layout).visibility)
    }

    @Test
    fun addedLineItemIsPostedWithItsOrder() {
        val screen = services()
        val add = screen.findViewById<Button>(R.id.addLineItemButtonId)
        startRouteFrom(add)
        // Now that the route has started, the second click opens the add dialog.
        add.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // Line item numbers are off (no enable_line_item_number flag), so the dialog hides its number row.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.numberLayout).visibility)
        dialog.findViewById<EditText>(R.id.descriptionEditText).setText("Wall bracket")
        dialog.findViewById<EditText>(R.id.quantityEditText).setText("2")
        dialog.findViewById<EditText>(R.id.amountEditText).setText("12.50")
        // Adding posts the item to the server asynchronously.
        dialog.findViewById<Button>(R.id.add_dialog_btn_postivie).performClick()

        // Waits until the server's order holds the new item as its second element.
        waitFor { order().getAsJsonArray("service_order_items").size() == 2 }
        val added = order().getAsJsonArray("service_order_items")[1].asJsonObject
        // The number is empty because line numbers are off, and device_item is true for the added
        // item, unlike the seeded item's false.
        assertEquals(listOf("", "Wall bracket", "2", "true"), listOf("number", "description", "quantity", "device_item").map { added.get(it).asString })
        assertTrue(roomOrder().items.any { it.description == "Wall bracket" && it.quantity == 2 && it.order_id == "1001" })
        // Both ticked delivered: the added item is delivered on the server under the id the app gave it.
        val list = screen.findViewById<ExpandableListView>(R.id.expandableListView)
        waitFor { lineItemRows(list).size == 2 }
        // Ticks each row's checkbox so that both items are sent as delivered.
        lineItemRows(list).forEach { it.findViewById<View>(R.id.item_checkbox).performClick() }
        screen.findViewById<Button>(R.id.accept_button).performClick()
        waitFor { com.caldetia.servicemanager.room.dataAccess.ServiceOrderServicesRenderedBufferDataAccess.fetchPending().isNotEmpty() }
        flush(app)
        // The server's second item must carry the id Room holds for it and must be delivered.
        assertEquals(listOf(roomOrder().items[1].item_id, "true"), listOf("id", "delivered").map { order().getAsJsonArray("service_order_items")[1].asJsonObject.get(it).asString })
    }

    @Test
    fun codOnAnOrderWithCodIsShownAndSent() {
        // The extras run after open's own order_id, so this opens order 1002, the order with the
        // COD.
        val detail = open(ServiceOrderDetailScreen::class.java, "com.caldetia.servicemanager.service_order_detail") { putExtra("order_id", "1002") }
        val cod = detail.findViewById<View>(R.id.cod_layout)
        waitFor { cod.visibility == View.VISIBLE }
        // The COD amount is shown as 80.0.
        assertEquals("80.0", detail.findViewById<TextView>(R.id.txt_cod_amount).text.toString())
        cod.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.RadioGroup>(R.id.radioGroupCODfiled).check(0)
        dialog.findViewById<EditText>(R.id.cod_dialog_editText).setText("Check #1207")
        dialog.findViewById<Button>(R.id.positiveButton).performClick()
        // flush sends the buffered COD, after which the server's order must hold exactly one
        // cod_details entry.
        flush(app)
        val sent = server.store().order("1002").getAsJsonArray("cod_details").single().asJsonObject
        assertEquals(listOf("Check", "Check #1207"), listOf("cod_type", "cod_note").map { sent.get(it).asString })
    }

    @Test
    fun scannedDocumentIsUploadedWhileTheScannerLicenceRefusesTrim() {
        val detail = open(ServiceOrderDetailScreen::class.java, "com.caldetia.servicemanager.service_order_detail")
        val docsTab = detail.findViewById<View>(R.id.docsFrameLayout)
        // The docs tab is visible because enable_document_scanner is on.
        assertEquals(View.VISIBLE, docsTab.visibility)
        docsTab.performClick()
        val docs = Robolectric.buildActivity(DocumentScreen::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        // Camera and storage permissions are granted before the add click.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val addDoc = docs.findViewById<View>(R.id.addDocsView)
        startRouteFrom(addDoc)
        addDoc.performClick()

        // The scan screen first asks the camera for a photo.
        val scan = Robolectric.buildActivity(DocScanScreen::class.java, shadowOf(docs).nextStartedActivity).setup().get()
        // The camera's photo of the page.
        val page = java.io.File(app.cacheDir, "page.jpg").apply { javax.imageio.ImageIO.write(java.awt.image.BufferedImage(60, 80, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", this) }
        // Answers the camera request with RESULT_OK and the photo path under "path"; the scan
        // screen then starts the image scanner for a result.
        shadowOf(scan).receiveResult(shadowOf(scan).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().putExtra("path", page.path))
        val scannerStart = shadowOf(scan).nextStartedActivityForResult
        val scanner = Robolectric.buildActivity(ImageScannerActivity::class.java, scannerStart.intent).setup().get()
        scanner.findViewById<View>(R.id.bt_enhance).performClick()
        // Enhance must show the bound-trim error toast.
        assertEquals(app.getString(R.string.bound_trim_error), ShadowToast.getTextOfLatestToast())
        scanner.findViewById<View>(R.id.bt_back_add).performClick()
        // Robolectric does not pass results between activities that were built separately, so the
        // scanner's result code and intent are handed to the scan screen here.
        shadowOf(scan).receiveResult(scannerStart.intent, shadowOf(scanner).resultCode, shadowOf(scanner).resultIntent)
        // Runs main-looper tasks due within the next 5 seconds, so the title dialog appears.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        val title = ShadowDialog.getLatestDialog()
        title.findViewById<EditText>(R.id.notesEditText).setText("Delivery receipt")
        title.findViewById<Button>(R.id.positiveButton).performClick()
        // Saving with a title buffers the document, and flush then uploads it.
        waitFor { DocsBufferDataAccess.fetchPendingDocs().isNotEmpty() }
        flush(app)

        // The server's order must hold exactly one scanned document with that title.
        val doc = order().getAsJsonArray("scanned_documents").single().asJsonObject
        assertEquals("Delivery receipt", doc.get("title").asString)
        // The uploaded file is looked up by the document's id and must not be empty.
        assertTrue(server.store().file(doc.get("id").asInt).bytes.isNotEmpty())
        // Once it is sent, no document is left pending.
        assertTrue(DocsBufferDataAccess.fetchPendingDocs().isEmpty())
    }

    /** A real PNG (the screens decode what they show): the signature pad's output. */
    private fun signaturePng(): ByteArray = java.io.ByteArrayOutputStream().also {
        // Encodes a 40 by 20 RGB image as PNG bytes in memory.
        javax.imageio.ImageIO.write(java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", it)
    }.toByteArray()

    @Test
    fun plainFormIsFilledFromItsTemplateSignedAndSubmitted() {
        val forms = open(FormsActivity::class.java, "com.caldetia.servicemanager.service_order_forms")
        val add = forms.findViewById<View>(R.id.addFormsView)
        startRouteFrom(add)
        add.performClick()
        // FormsActivity starts the template list for a result, and that intent is used to build
        // it.
        val templates = Robolectric.buildActivity(FormTemplateActivity::class.java, shadowOf(forms).nextStartedActivityForResult.intent).setup().get()
        val list = templates.findViewById<ListView>(R.id.listView)
        // Exactly one template must be listed.
        waitFor { list.adapter.count == 1 }
        list.adapter.getView(0, null, list).findViewById<TextView>(R.id.formView).performClick()
        val form = Robolectric.buildActivity(AddFormsActivity::class.java, shadowOf(templates).nextStartedActivity).setup().get()
        form.findViewById<android.widget.LinearLayout>(R.id.formFieldsLayout).getChildAt(1).findViewById<EditText>(R.id.stringField).setText("Boxes taken away")
        form.findViewById<Button>(R.id.formSignButton).performClick()
        val png = signaturePng()
        val signature = java.io.File(app.cacheDir, "form-signature.png").apply { writeBytes(png) }
        // The signature result uses code 200 with signature_path, pointing at the PNG written to
        // the cache.
        shadowOf(form).receiveResult(shadowOf(form).nextStartedActivityForResult.intent, 200, Intent().putExtra("signature_path", signature.path))
        form.findViewById<Button>(R.id.formSaveButton).performClick()
        // flush uploads the saved form together with its signature.
        flush(app)

        val sent = order().getAsJsonArray("release_form_signatures").single().asJsonObject
        // 41 and Delivery checklist are the template's id and title.
        assertEquals(listOf("41", "Delivery checklist"), listOf("release_form_id", "release_title").map { sent.get(it).asString })
        assertTrue(sent.get("custom_form_values").asString.contains("Boxes taken away"))
        // The number after the last '/' in public_filename is the file id in the store, and the
        // stored bytes must equal the PNG exactly.
        assertArrayEquals(png, server.store().file(sent.get("public_filename").asString.substringAfterLast('/').toInt()).bytes)
    }

    @Test
    fun advancedFormFromItsTemplateIsSubmittedWithAnswersAndSignature() {
        // Points the aws.s3.localRoot property at a fresh temporary directory.
        System.setProperty("aws.s3.localRoot", java.nio.file.Files.createTempDirectory("s3").toString())
        val screen = open(AdvancedFormTemplateActivity::class.java, "com.caldetia.servicemanager.service_order_advanced_form_template")
        val recycler = screen.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recyclerAdvancedForms)
        // Waits for two rows; row 1 is then built and bound through the adapter, not taken from
        // laid-out children.
        waitFor { (recycler.adapter?.itemCount ?: 0) == 2 }
        val adapter = recycler.adapter!!
        val row = adapter.createViewHolder(recycler, adapter.getItemViewType(1)).also { adapter.bindViewHolder(it, 1) }.itemView
        assertTrue(shownTexts(row).contains("Installation report"))
        // Clicking the row starts the advanced form screen.
        row.performClick()
        val form = Robolectric.buildActivity(AddAdvancedFormActivity::class.java, shadowOf(screen).nextStartedActivity).setup().get()
        // The form page's submit hands the Formio submission to the page's "handler" interface.
        val png = signaturePng()
        // The WebView exposes an object named handler to its page. Calling its handleMessage by
        // reflection delivers a submission the way the page's submit would.
        val handler = shadowOf(form.findViewById<android.webkit.WebView>(R.id.webView)).getJavascriptInterface("handler")
        handler.javaClass.getMethod("handleMessage", String::class.java).invoke(handler,
            """{"data":{"level":true,"condition":"Scratched door","customerSignature":"data:image/png;base64,${java.util.Base64.getEncoder().encodeToString(png)}"}}""")
        // Handing over the submission finishes the form screen straight away.
        assertTrue(form.isFinishing)
        flush(app)
        flush(app) // a second sync sends nothing more, and nothing is left to block logout
        // Across both flushes, the server must get exactly one save_order_advanced_form request.
        assertEquals(1, server.requests().count { it.endsWith(" save_order_advanced_form") })
        assertTrue(app.noPendingBuffers())

        val sent = order().getAsJsonArray("advance_forms").single().asJsonObject
        assertEquals(listOf("51", "Installation report"), listOf("advanced_form_id", "advanced_form_name").map { sent.get(it).asString })
        // The answers arrive as a JSON string and are parsed a second time.
        val answers = JsonParser.parseString(sent.get("data").asString).asJsonObject
        assertEquals("Scratched door", answers.get("condition").asString)
        assertTrue(answers.get("level").asBoolean)
        // The signature comes back as a file URI, and that file's bytes must equal the PNG that
        // was sent as base64.
        assertArrayEquals(png, java.io.File(java.net.URI(answers.get("customerSignature").asString)).readBytes())
    }

    /** The order's billing screen, once its loading dialog is gone. */
    private fun openBilling(): ServiceOrderBillingScreen {
        // Same loading-dialog wait as in the check payment screen.
        val billing = open(ServiceOrderBillingScreen::class.java, "com.caldetia.servicemanager.service_order_billing")
        val loading = ShadowDialog.getLatestDialog()
        waitFor { !loading.isShowing }
        return billing
    }

    @Test
    fun creditFromTheBillingScreenShowsTheAmountDueAndLogsTheGatewaysRefusal() {
        val billing = openBilling()
        billing.findViewById<EditText>(R.id.balanceDueText).setText("120.00")
        billing.findViewById<Button>(R.id.creditButton).performClick()
        val swiper = Robolectric.buildActivity(CardSwiper::class.java, shadowOf(billing).nextStartedActivity).setup().get()
        // The expected text uses the JVM's default locale currency format, so it follows whatever
        // locale is in force.
        assertEquals(java.text.NumberFormat.getCurrencyInstance().format(120.0), swiper.findViewById<TextView>(R.id.amountText).text.toString())
        swiper.findViewById<Button>(R.id.authorizeButton).performClick()
        // The test checks for a CreateActivity log line that names ActivateSessionHandler after
        // the authorize click.
        assertTrue(ShadowLog.getLogsForTag("CreateActivity").any { it.msg.contains("ActivateSessionHandler") })
    }

    @Test
    fun cancelledSignatureAfterAnApprovedCardSaleVoidsThatSalesTransaction() {
        // Sale TX-4471 is recorded on the server first so that it can be voided later.
        offMain { ServiceOrderManager(app).sendPaymentInvoice("1001", null, "TX-4471") } // the dispatch server knows the sale
        val billing = openBilling()
        billing.findViewById<EditText>(R.id.balanceDueText).setText("120.00")
        billing.findViewById<Button>(R.id.creditButton).performClick()
        val swiper = Robolectric.buildActivity(CardSwiper::class.java, shadowOf(billing).nextStartedActivity).setup().get()
        // The gateway's approval, as RoamPayApi hands it to the results handler chargeNow gives creditSale.
        val sale = com.allavik.player.android.roampayapi.RoamApiResults().apply { success = true; transactionId = "TX-4471" }
        (Class.forName("com.caldetia.servicemanager.CardSwiper\$MyRoamPayApiResultsHandler").getConstructor(CardSwiper::class.java)
            .newInstance(swiper) as com.allavik.player.android.roampayapi.RoamPayApiResultsHandler).onResponse(sale)
        // Lets the handler's queued main-thread work run, which starts the signature screen.
        ShadowLooper.idleMainLooper()
        // Drains every intent started for a result and requires exactly one card_authorize among
        // them.
        val signature = generateSequence { shadowOf(swiper).nextStartedActivityForResult }
            .single { it.intent.action == "com.caldetia.servicemanager.card_authorize" }
        assertEquals("TX-4471", signature.intent.getStringExtra("transaction_id"))
        // A cancelled signature must void the sale: the swiper finishes and the server records the
        // void.
        shadowOf(swiper).receiveResult(signature.intent, Activity.RESULT_CANCELED, Intent())
        waitFor { swiper.isFinishing }
        assertTrue(server.store().voidedTransaction("TX-4471") != null)
    }

    @Test
    fun cardSignatureTheServerRefusesKeepsTheSignatureScreenUntilItIsSent() {
        val sign = open(CardAuthorize::class.java, "com.caldetia.servicemanager.card_authorize") { putExtra("chargeAmount", 120.0).putExtra("transaction_id", "TX-4471") }
        val session = app.sessionID
        // Swaps in a bad session id so that the upload is refused; the real one is kept to be
        // restored.
        app.sessionID = "expired-session"
        sign.findViewById<Button>(R.id.acceptButton).performClick()
        val uploading = ShadowDialog.getLatestDialog()
        waitFor { !uploading.isShowing }
        // A refusal must keep the signature screen open and show the network failure dialog.
        assertTrue("the refused upload must keep the screen and show an error", !sign.isFinishing && shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.dialog_failure_network)))
        app.sessionID = session
        // With the real session restored, the same button must succeed and return RESULT_OK.
        sign.findViewById<Button>(R.id.acceptButton).performClick()
        waitFor { sign.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(sign).resultCode)
    }

    @Test
    fun cardGatewayReplyKeepsOneCharacterValuesAndSkipsBlankLines() {
        // Parses a name=value reply: the blank line produces no pair, and a one-character value
        // such as 0 is kept.
        val nvps = com.allavik.player.android.roampayapi.BinConRetriever.getNvpsFromResponse("result=0\n\nmessage=Approved\n".toByteArray())
        assertEquals(listOf("result" to "0", "message" to "Approved"), nvps.map { it.name to it.value })
    }

    @Test
    fun creditWithAnUnreadableAmountAsksForAValidOne() {
        val billing = openBilling()
        // A lone "." cannot be read as an amount, so credit must ask for a valid one.
        billing.findViewById<EditText>(R.id.balanceDueText).setText(".")
        billing.findViewById<Button>(R.id.creditButton).performClick()
        assertTrue(shownTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains(app.getString(R.string.text_valid_amount)))
        // Drains all recorded intents and requires that no card_swiper screen was started.
        assertTrue(generateSequence { shadowOf(billing).nextStartedActivity }.none { it.action == "com.caldetia.servicemanager.card_swiper" })
    }
}
