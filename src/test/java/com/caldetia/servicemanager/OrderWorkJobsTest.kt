package com.caldetia.servicemanager

import android.app.Activity
import android.content.Intent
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
import kotlin.concurrent.thread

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
        logIn(app)
        loadStops()
    }

    @After
    fun tearDown() = server.stop()

    /**
     * The sample data with the order-work login flags (return codes, adding line items, no signature, COD, document
     * scanner) and order 1001 started, holding one gas connector kit of 3.
     */
    private fun orderWorkData(): String {
        val data = JsonParser.parseString(java.io.File("stubs/server-data/sample.json").readText()).asJsonObject
        data.getAsJsonObject("business").getAsJsonObject("login_flags").apply {
            addProperty("return_code_values", "REF||DMG")
            addProperty("add_line_item_from_api", "true")
            addProperty("disable_signature", "true")
            addProperty("enable_cod", "true")
            addProperty("enable_document_scanner", "true")
        }
        val order = data.getAsJsonArray("routes")[0].asJsonObject.getAsJsonArray("stops")[0].asJsonObject.getAsJsonObject("order")
        order.addProperty("status", "Started")
        order.add("service_order_items", JsonParser.parseString("""[{"id": "70019", "order_id": "1001", "order_number": "SO-1001",
            "pallet_number": "P1", "number": "GAS-KIT", "description": "Gas connector kit", "quantity": 3, "amount": "25.00", "weight": "2",
            "device_item": false, "delivered": false}]"""))
        return java.io.File.createTempFile("orderwork", ".json").apply { deleteOnExit(); writeText(data.toString()) }.path
    }

    /** As ServiceOrderActivityGroup and ServiceOrderBase.toStartActivity start an order screen: its action and "order_id". */
    private fun <T : Activity> open(screen: Class<T>, action: String, extras: Intent.() -> Unit = {}): T =
        Robolectric.buildActivity(screen, Intent(action).setClass(app, screen).putExtra("order_id", "1001")
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).apply(extras)).setup().get()

    private fun services() = open(ServiceOrderServicesScreen::class.java, "com.caldetia.servicemanager.service_order_services")

    private fun latestDialogButton(id: Int = R.id.positiveButton) = ShadowDialog.getLatestDialog().findViewById<Button>(id)

    /** The order screens ask to start the route first; the driver says yes twice (start route, confirm). */
    private fun startRouteFrom(button: View) {
        button.performClick()
        latestDialogButton().performClick()
        latestDialogButton().performClick()
        assertTrue(app.routeStarted)
    }

    private fun lineItemRows(list: ExpandableListView): List<View> {
        val adapter = list.expandableListAdapter
        return (0 until adapter.groupCount).flatMap { g -> (0 until adapter.getChildrenCount(g)).map { adapter.getChildView(g, it, false, null, list) } }
    }

    /** The app sends its buffers from DataService's task, off the main thread. */
    private fun flush() {
        var done = false
        thread { DataServiceManager(app).flushAllBuffers(false); done = true }
        waitFor(60) { done }
    }

    private fun order(): JsonObject = server.store().order("1001")

    private fun roomOrder() = ServiceOrderManager(app).getServiceOrder("1001")!!

    @Test
    fun editedQuantityWithReturnCodeIsStoredAndSent() {
        val screen = services()
        startRouteFrom(screen.findViewById(R.id.addLineItemButtonId))
        val list = screen.findViewById<ExpandableListView>(R.id.expandableListView)
        waitFor { lineItemRows(list).isNotEmpty() }
        lineItemRows(list).single().findViewById<View>(R.id.edit_layout).performClick()
        val edit = ShadowDialog.getLatestDialog()
        edit.findViewById<EditText>(R.id.actualQtyText1).setText("2")
        edit.findViewById<View>(R.id.spinnerframe).performClick()
        val codes = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.custom_dropdown_listViewId)
        codes.adapter.getView(1, null, codes).findViewById<TextView>(R.id.idEditText).performClick()
        edit.findViewById<EditText>(R.id.notesEditText).setText("Box dented")
        edit.findViewById<Button>(R.id.positiveButton).performClick()

        val row = shownTexts(lineItemRows(list).single())
        assertTrue(row.toString(), row.containsAll(listOf("Box dented", "REF", "2", "3")))
        val stored = roomOrder().items.single()
        assertEquals(listOf(2, "REF"), listOf(stored.deliveredQuantity, stored.returnCode))

        screen.findViewById<Button>(R.id.accept_button).performClick()
        waitFor { com.caldetia.servicemanager.room.dataAccess.ServiceOrderServicesRenderedBufferDataAccess.fetchPending().isNotEmpty() }
        flush()
        val item = order().getAsJsonArray("service_order_items").single().asJsonObject
        assertEquals(listOf("2", "REF", "Box dented"), listOf("actual_quantity", "return_code", "notes").map { item.get(it).asString })
    }

    @Test
    fun addedLineItemIsPostedWithItsOrder() {
        val screen = services()
        val add = screen.findViewById<Button>(R.id.addLineItemButtonId)
        startRouteFrom(add)
        add.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.numberEditText).setText("BRKT-9")
        dialog.findViewById<EditText>(R.id.descriptionEditText).setText("Wall bracket")
        dialog.findViewById<EditText>(R.id.quantityEditText).setText("2")
        dialog.findViewById<EditText>(R.id.amountEditText).setText("12.50")
        dialog.findViewById<Button>(R.id.add_dialog_btn_postivie).performClick()

        waitFor { order().getAsJsonArray("service_order_items").size() == 2 }
        val added = order().getAsJsonArray("service_order_items")[1].asJsonObject
        assertEquals(listOf("BRKT-9", "Wall bracket", "2", "true"), listOf("number", "description", "quantity", "device_item").map { added.get(it).asString })
        assertTrue(roomOrder().items.any { it.description == "Wall bracket" && it.quantity == 2 && it.order_id == "1001" })
    }

    @Test
    fun codOnAnOrderWithCodIsShownAndSent() {
        val detail = open(ServiceOrderDetailScreen::class.java, "com.caldetia.servicemanager.service_order_detail") { putExtra("order_id", "1002") }
        val cod = detail.findViewById<View>(R.id.cod_layout)
        waitFor { cod.visibility == View.VISIBLE }
        assertEquals("80.0", detail.findViewById<TextView>(R.id.txt_cod_amount).text.toString())
        cod.performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.widget.RadioGroup>(R.id.radioGroupCODfiled).check(0)
        dialog.findViewById<EditText>(R.id.cod_dialog_editText).setText("Check #1207")
        dialog.findViewById<Button>(R.id.positiveButton).performClick()
        flush()
        val sent = server.store().order("1002").getAsJsonArray("cod_details").single().asJsonObject
        assertEquals(listOf("Check", "Check #1207"), listOf("cod_type", "cod_note").map { sent.get(it).asString })
    }
}
