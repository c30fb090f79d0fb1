/*
 * Drives ServiceOrderManager's buffer-saving calls, flushes the buffers, and then checks both the
 * server's copy of each order and the local pending queries. setUp logs in as driver1 against a
 * DispatchServer started for each test and stores the session on the CacheData app. It then
 * refreshes today's orders, so every test starts logged in with orders 1001 and 1002 available. A
 * test saves into buffers, calls flush(app), reads server.store(), and checks that sent rows have
 * left their pending query while unsent ones remain. One test also checks the order of requests
 * through server.requests().
 */
package com.caldetia.servicemanager

import android.os.Environment
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.ImagesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.NotesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderEventBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderServicesRenderedBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSignatureBufferDataAccess
import com.caldetia.stubserver.DispatchServer
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowEnvironment
import java.util.Calendar

/**
 * The "buffer → DataService → server" jobs: a driver's action is buffered by ServiceOrderManager as
 * the screens call it, DataServiceManager.flushAllBuffers sends it, and the stand-in server's order shows it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = CacheData::class)
class UploadJobsTest {
    private lateinit var app: CacheData
    /**
     * Started in setUp before every test and stopped in tearDown.
     */
    private lateinit var server: DispatchServer
    private lateinit var manager: ServiceOrderManager

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication() as CacheData
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED) // MediaManager caches files there, as on a device
        server = startServer(app)
        manager = ServiceOrderManager(app)
        // Every test body relies on this setup: the business code, session id, login name and
        // "session_status" preference must be in place before the refresh, and the refresh must
        // return RemoteAPI.SUCCESS or setUp fails.
        offMain {
            // What Login's validLogin stores after RemoteAPI.login, then the day's stops.
            app.businessCode = "DEMO"
            // The session id is read from the login response map; the !! fails setUp at once if
            // the server sends no session_id.
            app.sessionID = RemoteAPI(app).login("DEMO", "driver1", "secret1", app.getDeviceID(), false)["session_id"]!!
            app.login = "driver1"
            app.setStringPreference("session_status", "login")
            // Both arguments are the current time, so the refresh asks for today's orders.
            assertEquals(RemoteAPI.SUCCESS, manager.refreshServiceOrders(Calendar.getInstance(), Calendar.getInstance()))
        }
    }

    @After
    fun tearDown() = server.stop()



    /**
     * Reads the server's copy of an order; the default 1001 is the order most tests act on.
     */
    private fun order(id: String = "1001"): JsonObject = server.store().order(id)

    /**
     * Picks the line item whose id string matches; first throws if the order has no such item,
     * which fails the test.
     */
    private fun item(order: JsonObject, id: String): JsonObject =
        order.getAsJsonArray("service_order_items").map { it.asJsonObject }.first { it.get("id").asString == id }

    @Test
    fun statusEventsChangeTheOrderOnTheServer() {
        // The status check between the save and the flush shows that saving only buffers the event
        // and leaves the server unchanged.
        offMain { manager.saveEventInBuffer("1001", "SO-1001", "going_to_job", "", "", "") }
        assertEquals("Scheduled", order().get("status").asString)
        flush(app)
        // After the flush, the server shows "going_to_job" as "In Transit".
        assertEquals("In Transit", order().get("status").asString)

        // The fourth and sixth arguments carry the reason and code that the server stores as
        // not_completed_notes and return_code.
        offMain { manager.saveEventInBuffer("1001", "SO-1001", "unable_to_start", "Nobody home", "", "NH") }
        flush(app)
        assertEquals("Unable to Start", order().get("status").asString)
        assertEquals("Nobody home", order().get("not_completed_notes").asString)
        assertEquals("NH", order().get("return_code").asString)
        // Both events were sent, so none is pending, and the local order has taken the server's
        // new status.
        assertEquals(0, offMain { ServiceOrderEventBufferDataAccess.fetchPending().size })
        assertEquals("Unable to Start", offMain { manager.getServiceOrder("1001")!!.serviceOrderStatus })
    }

    @Test
    fun notesAndDeliveredItemsReachTheOrder() {
        offMain {
            manager.saveNotesInBuffer("1001", "Gate code 4321")
            // As ServiceOrderServicesScreen.updateItemsCheckedString builds them: washer 1, hose kit 2 with notes and return code.
            manager.saveServicesRenderedInBuffer("1001", "SO-1001", "70011,70013,", "70011|1|||:::70013|2|Kinked|DMG||:::", "")
        }
        flush(app)
        val order = order()
        // The new note is expected as the last comment, credited to driver1, the login stored in
        // setUp.
        val note = order.getAsJsonArray("comments").last().asJsonObject
        assertEquals("Gate code 4321", note.get("content").asString)
        assertEquals("driver1", note.get("commenter_name").asString)
        // Each ':::' entry reads as id|quantity|notes|return code|, so "70013|2|Kinked|DMG||"
        // gives quantity 2, notes Kinked and code DMG; 70012 is in neither string and stays
        // undelivered.
        assertEquals(1, item(order, "70011").get("actual_quantity").asInt)
        assertTrue(item(order, "70013").get("delivered").asBoolean)
        assertEquals(2, item(order, "70013").get("actual_quantity").asInt)
        assertEquals("Kinked", item(order, "70013").get("notes").asString)
        assertEquals("DMG", item(order, "70013").get("return_code").asString)
        assertFalse(item(order, "70012").get("delivered").asBoolean)
        assertEquals(0, offMain { NotesBufferDataAccess.fetchPendingNotes().size + ServiceOrderServicesRenderedBufferDataAccess.fetchPending().size })
    }

    @Test
    fun signatureIsUploadedBeforeTheFinishEvent() {
        // Arbitrary bytes, compared byte for byte with the file the server ends up storing.
        val png = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        // The buffered row holds this path, and the uploaded bytes must come from the file written
        // here.
        val signature = app.getFileStreamPath("signature_1001.png").apply { writeBytes(png) }
        offMain {
            // As SignatureActivity's UploadImageFileTask buffers it, then the finish dialog's event.
            manager.saveSignatureInBuffer("1001", "SO-1001", signature.path, null, "Alice Baker", Utils.getEmails("alice@example.com"), "1", "", "", "")
            manager.saveEventInBuffer("1001", "SO-1001", "finish", "", "", "")
        }
        flush(app)
        val order = order()
        assertEquals("Finished", order.get("status").asString)
        val url = order.getAsJsonObject("signature").get("public_filename").asString
        // The server's file id is the last path segment of public_filename; toInt fails the test
        // if that segment is not a number.
        assertArrayEquals(png, server.store().file(url.substringAfterLast('/').toInt()).bytes)
        val sent = server.requests()
        // indexOf gives -1 for a request that never happened, which is outside the range, so a
        // missing signature upload or a missing event request also fails this check.
        assertTrue(sent.toString(), sent.indexOf("POST save_signature") in 0 until sent.indexOf("GET service_order_event"))
        assertEquals(0L, offMain { ServiceOrderSignatureBufferDataAccess.pendingCount() })
    }

    @Test
    fun photoIsAttachedAndAPhotoWithoutItsFileStaysBuffered() {
        val jpeg = byteArrayOf(0xFF.toByte(), 0xD8.toByte(), 0xFF.toByte(), 9, 8, 7)
        val photo = java.io.File(app.cacheDir, "porch.jpg").apply { writeBytes(jpeg) }
        // Order 1002's attachments are captured first, possibly null, hence ?.toString(), so the
        // test can show later that the lost photo added nothing.
        val attachedTo1002 = order("1002").get("attachments")?.toString()
        offMain {
            // As CameraPhoto's UploadImageFileTask: the cached copy's path, "image/jpeg", no attachment id.
            val media = MediaManager().apply { writeFileToCache(photo.path) }
            manager.saveImagesInBuffer("1001", "SO-1001", "Porch", media.getCacheFilePath(photo.path), 0.0, 0.0, "image/jpeg", "", "", "", "")
            // gone.jpg is never written, so this buffered photo has no file behind it.
            manager.saveImagesInBuffer("1002", "SO-1002", "Lost", java.io.File(app.cacheDir, "gone.jpg").path, 0.0, 0.0, "image/jpeg", "", "", "", "")
        }
        flush(app)
        // single() fails if order 1001 has no attachment or more than one.
        val attachment = order().getAsJsonArray("attachments").single().asJsonObject
        assertEquals("Porch", attachment.get("title").asString)
        assertArrayEquals(jpeg, server.store().file(attachment.get("id").asInt).bytes)
        assertEquals(attachedTo1002, order("1002").get("attachments")?.toString())
        // The photo whose file is missing stays pending after the flush and is the only row left,
        // so the other upload was not held back by it.
        assertEquals(listOf("Lost"), offMain { ImagesBufferDataAccess.fetchPendingImages().map { it.title } })
    }

    @Test
    fun cashPaymentIsRecordedOnTheOrder() {
        // PaymentByCashOrCheck's UploadBillingData, after the billed amount: a direct call, not buffered.
        assertEquals(RemoteAPI.SUCCESS, offMain { manager.setPayment("1002", "80.00", "Cash", "80.00", "Paid at the door") })
        // No flush is needed: the payment is already on order 1002 when setPayment returns.
        val payment = order("1002").getAsJsonObject("service_order_payment")
        assertEquals("80.00", payment.get("paid_amount").asString)
        assertEquals("Cash", payment.get("payment_type").asString)
        assertEquals("Paid at the door", payment.get("payment_notes").asString)
    }

    @Test
    fun noteStaysBufferedWhileTheServerRefusesTheSession() {
        offMain { manager.saveNotesInBuffer("1001", "Left at back door") }
        // The session id is replaced after the note is buffered, so the flush's request carries a
        // session the server refuses.
        app.sessionID = "expired-session"
        flush(app)
        // The refusal clears the validlogin flag on RemoteAPI.
        assertFalse(RemoteAPI.validlogin)
        // The comment count stays at 1, so the note did not reach the server, and it is still
        // pending below.
        assertEquals(1, order().getAsJsonArray("comments").size())
        assertEquals(listOf("Left at back door"), offMain { NotesBufferDataAccess.fetchPendingNotes().map { it.message } })

        // A fresh login restores a session the server accepts; the next flush sends the same
        // buffered note, it arrives once, and its row is cleared.
        offMain { app.sessionID = RemoteAPI(app).login("DEMO", "driver1", "secret1", app.getDeviceID(), false)["session_id"]!! }
        flush(app)
        assertEquals("Left at back door", order().getAsJsonArray("comments").last().asJsonObject.get("content").asString)
        assertEquals(0, offMain { NotesBufferDataAccess.fetchPendingNotes().size })
    }
}
