/*
 * Sends the app's locally buffered records (service-order events, notes, GPS points, messages,
 * images, signatures, forms, DVIR reports, COD values and more) to the server, one buffer after
 * another. flushAllBuffers is the entry point: it may send a start ping, reports a changed
 * location-service state, calls each private flush method in a fixed order, and may end with a
 * ping that carries the name of the last buffer that synced. Most flush methods fetch their
 * pending rows from a data-access object and send them one at a time through RemoteAPI. On success
 * they delete the row or mark it synced; on failure the row stays for the next run and the error
 * is logged. The shared CacheData object supplies credentials and feature flags and collects the
 * buffer-name marker written by each successful send. A failed call while RemoteAPI reports an
 * invalid login, on an instance whose type is "update", opens the RetrieveLogin screen.
 */
package com.caldetia.servicemanager

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.aws.UploaderS3
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.CombinedCustomVariableBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DVIRAMBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DVIRPMBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DocsBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DriverLogsBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.EventStatusBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.GpsArriveDepartBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.GpsBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ImagesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.InstantMessageBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.MandatoryRouteBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.NewLineItemBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.NotesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.RouteEventBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCodBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCustomerEmailBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderDeclineSurveyBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderEventBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderFormBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderServicesRenderedBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSignatureBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSurveyBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSurveyLaterBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.TrackServiceBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.VerifyAgeBufferDataAccess

import java.util.Calendar

import org.json.JSONArray
import org.json.JSONException

/**
 * The Context is used to reach the application-level CacheData, the content resolver and the
 * connectivity service. One instance can run flushAllBuffers many times, and its fields keep their
 * values between runs.
 */
class DataServiceManager(private val context: Context) {

    /**
     * Starts as CacheData.getInstance() and is replaced with the application-context CacheData at
     * the top of every flushAllBuffers run. Each successful send writes its buffer marker to this
     * object's buffer field, and the end ping reads that field.
     */
    private var cacheData: CacheData = CacheData.getInstance()
    /**
     * Read once, when the instance is built. Every failure branch compares it with "update" to
     * decide whether to call callRetrieveLogin, so an existing instance does not see later changes
     * to logoutString.
     */
    private var type = getCacheData().logoutString
    /**
     * Holds the last checkPing response; it is only written to the debug log.
     */
    private var pingCheck = ""
    /**
     * Start time of the current run in whole seconds since the epoch, set at the top of
     * flushAllBuffers and reused as the start value of both pings.
     */
    private var timestamp: Long = 0

    /**
     * Casts the application context, so the app's Application class must be CacheData or this
     * throws ClassCastException. The RemoteAPI instances in the flush methods are built from this
     * object.
     */
    private fun getCacheData(): CacheData {
        return context.getApplicationContext() as CacheData
    }

    /**
     * Sends pending instant messages one at a time and deletes each accepted message by its id.
     * The returned flag reflects only the last message tried: it is reset to true for each
     * message, and an exception leaves it true. An empty buffer returns true.
     */
    private fun flushInstantMessageBuffer(): Boolean {
        var success = true
        val pendingMessages =
            InstantMessageBufferDataAccess.fetchPending()
        // One RemoteAPI is built before the loop and reused for every message in this pass.
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (message in pendingMessages) {
            success = true
            try {
                val errCode: Int = syncAPI.sendInstantMessageBuffer(message)
                // Any code other than SUCCESS keeps the row in the buffer, so the message is tried
                // again on the next flush.
                success = if (errCode == RemoteAPI.SUCCESS) {
                    cacheData.buffer = "InstantMessageBuffer"
                    InstantMessageBufferDataAccess.deleteInstantMessage(
                        message.id
                    )
                    true
                } else {
                    // Opens the re-login screen only when the server has flagged the login as
                    // invalid and this instance's type is "update". This check runs for each
                    // failed message, not once per flush.
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                    false
                }
                if (!success) {
                    // logApiError adds business code, login and app version in front of this text
                    // before reporting it.
                    logApiError(
                        "--> save_message_from_client api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                // A thrown send is reported with the pending count and the stack trace. The row is
                // not deleted, and the loop moves on to the next message.
                exception.printStackTrace()
                Utils.logRollBar(
                    "save_message_from_client count: "
                            + pendingMessages.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends pending service-order events, but holds back a "Finished" event while a signature for
     * the same order is still buffered under the same id. flushAllBuffers calls this twice, before
     * and after the signature flush. A finished event held back in the first pass can therefore go
     * out in the second, once its signature has been sent and removed from the buffer.
     */
    fun flushEventBuffer(): Boolean {
        var success = true
        val pendingEvents =
            ServiceOrderEventBufferDataAccess.fetchPending()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (event in pendingEvents) {
            success = true
            try {
                // Example: an event with id "A1", number "100" and status "finished". If the
                // buffered signature for order number 100 has id "a1", the event is skipped this
                // pass and stays buffered. Both comparisons ignore case.
                if (event.serviceOrderStatus.equals("Finished", ignoreCase = true)) {
                    val serviceOrderSignatureBuffer =
                        ServiceOrderSignatureBufferDataAccess.fetchServiceOrderSignatureBufferByOrderNumber(
                            event.number
                        )
                    if (serviceOrderSignatureBuffer != null && serviceOrderSignatureBuffer.id.equals(
                            event.id,
                            ignoreCase = true
                        )
                    ) {
                        // Skipping leaves success at true for this event, so a run whose last
                        // event is held back still returns true.
                        continue
                    }
                }
                val errCode: Int = syncAPI.syncBufferEvent(event)
                success = if (errCode == RemoteAPI.SUCCESS) {
                    cacheData.buffer = "EventBuffer"
                    // The row is deleted by buffer_id rather than by order id, so other buffered
                    // events for the same order remain and are sent in turn.
                    ServiceOrderEventBufferDataAccess.deleteServiceOrderEventBuffer(
                        event.buffer_id
                    )
                    // Read before the local order is updated; it holds the status most recently
                    // recorded in preferences for this order.
                    val currentRecentOrderStatus =
                        getCacheData().readStringPreference("service_order_status_" + event.id)

                    //Updating status in SO Table after successfully submitted event to the client
                    val serviceOrderManager = ServiceOrderManager(context)
                    // When no stored order has this id, only the buffer row and the preference are
                    // touched.
                    val so = serviceOrderManager.getServiceOrder(event.id)
                    if (so != null) {
                        so.serviceOrderStatus = event.serviceOrderStatus
                        serviceOrderManager.save(so)
                    }
                    // The preference is cleared only when it still matches the status just sent.
                    // Example: the preference holds "Started" and this event sends "Started", so
                    // it is cleared. If the preference already holds "Finished", it is left for
                    // that later event.
                    if (currentRecentOrderStatus != null && currentRecentOrderStatus == event.serviceOrderStatus) {
                        getCacheData().removePreference("service_order_status_" + event.id)
                        // After removal the key is written back with an empty value, so it stays
                        // present but blank.
                        getCacheData().writePreference("service_order_status_" + event.id, "")
                    }
                    true
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                    false
                }
                if (!success) {
                    logApiError(
                        "--> Event api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Event count: "
                            + pendingEvents.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends pending notes one at a time, building a new RemoteAPI for each note, and deletes each
     * accepted note by buffer_id. The result follows the last note tried, and an empty buffer
     * returns true.
     */
    private fun flushNotesBuffer(): Boolean {
        Log.d("DispatchTrack Data Service", "Flush Notes Buffer called")
        var success = true
        val pendingNotes =
            NotesBufferDataAccess.fetchPendingNotes()
        for (note in pendingNotes) {
            success = true
            try {
                Log.d("DispatchTrack Data Service", "Sending note: " + note.message)
                val errCode: Int = RemoteAPI(getCacheData()).syncBufferNote(note)
                success = (errCode
                        == RemoteAPI.SUCCESS)
                if (success) {
                    // Marks notes as the most recent buffer to sync; the end ping sends this
                    // marker unless a later flush overwrites it.
                    cacheData.buffer = "NotesBuffer"
                    NotesBufferDataAccess.deleteServiceOrderNote(
                        note.buffer_id
                    )
                } else {
                    // Failure keeps the note buffered and may open the re-login screen.
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                }
                if (!success) {
                    logApiError(
                        "--> Note api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Notes count: "
                            + pendingNotes.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends buffered arrive/depart GPS status records. The rows come from fetchAll rather than a
     * pending query, so every stored row is tried on each run. An accepted row is deleted by
     * passing the record itself.
     */
    private fun flushGpsStatusBuffer(): Boolean {
        var success = true
        val pendingGps =
            GpsArriveDepartBufferDataAccess.fetchAll()
        for (g in pendingGps) {
            success = true
            try {
                val errCode: Int = RemoteAPI(getCacheData()).sendGpsEventStatus(g)
                success = if (errCode == RemoteAPI.SUCCESS) {
                    cacheData.buffer = "GpsStatusBuffer"
                    GpsArriveDepartBufferDataAccess.deleteGpsStatusBuffer(
                        g
                    )
                    true
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                    false
                }
                if (!success) {
                    logApiError(
                        "--> gps_event api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Gps status count: "
                            + pendingGps.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends buffered route events using the businessCode, sessionID and login read once before the
     * loop, so every entry in one run uses the same credentials. A new RemoteAPI is built for each
     * entry.
     */
    private fun flushRouteEventBuffer(): Boolean {
        Log.d("DTrack Data Service", "Flush Route Event Buffer called")
        var success = true
        val pendingRouteEvents =
            RouteEventBufferDataAccess.fetchPending()
        val businessCode = cacheData.businessCode
        val sessionID = cacheData.sessionID
        val login = cacheData.login
        for (routeEvent in pendingRouteEvents) {

            val syncAPI: RemoteAPI = RemoteAPI(
                getCacheData()
            )
            success = true
            try {
                var errCode: Int? = null
                val routeId = routeEvent.route_id
                val eventType = routeEvent.event_type
                val timeStamp = routeEvent.timestamp
                // When route_id, event_type or timestamp is null, the call is skipped and errCode
                // stays null. The entry then counts as failed and stays buffered, and it is not
                // logged because logging needs a code.
                if (routeId != null && eventType != null && timeStamp != null) {
                    errCode = syncAPI.syncRouteEvent(
                        businessCode,
                        login,
                        sessionID,
                        routeId,
                        eventType,
                        timeStamp
                    )
                }
                // Only a non-null SUCCESS code counts as sent. A skipped entry falls into the
                // failure branch and can still open the re-login screen.
                success = if (errCode != null && errCode == RemoteAPI.SUCCESS) {
                    // Writes the same "EventBuffer" marker that flushEventBuffer writes.
                    cacheData.buffer = "EventBuffer"
                    RouteEventBufferDataAccess.deleteInstantMessage(
                        routeEvent.buffer_id
                    )
                    true
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                    false
                }
                // Failures caused by missing fields are not reported, because errCode is still
                // null for them.
                if (!success && errCode != null) {
                    logApiError(
                        "--> route_event api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "route_event count: "
                            + pendingRouteEvents.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends the start or end time of each mandatory service route. For each entry it resets the
     * credentials from CacheData, may override them from a velocity load-table row, turns the
     * stored timestamp into a Calendar, and calls updateMandatoryStartEnd. The result follows the
     * last entry tried.
     */
    private fun flushMandatoryRouteBuffer(): Boolean {
        var success = true
        val mandatoryRouteEvents = MandatoryRouteBufferDataAccess.fetchAll()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        var businessCode: String? = cacheData.businessCode
        var sessionID: String? = cacheData.sessionID
        val login = cacheData.login
        for (mandatoryRouteEventModel in mandatoryRouteEvents) {
            Log.d("DTrack Data Service", "Sending Route Event: " + mandatoryRouteEventModel.service_route_id)
            success = true
            try {
                val timeStamp = mandatoryRouteEventModel.timestamp
                val calMandatoryRouteStart = Calendar.getInstance()
                // The stored value is read as milliseconds since the epoch, and a null timestamp
                // becomes 0. Example: a stored 5000 gives a Calendar five seconds after the epoch.
                calMandatoryRouteStart.timeInMillis = (timeStamp?.toLong() ?: 0L)
                var errCode: Int? = null
                // Non-velocity entries, and velocity entries without a load-table row, send an
                // empty host and an empty device name.
                var businessHostUrl = ""
                var deviceName = ""
                businessCode = cacheData.businessCode
                sessionID = cacheData.sessionID
                // For the velocity business type, the credentials and host come from this entry's
                // load table row when one is found. businessCode and sessionID are reset for each
                // entry, so an override does not carry over to later entries that have no load
                // table row.
                if (cacheData.businessType.equals("velocity", ignoreCase = true)) {
                    val velocityLoadTable =
                        Utils.getLoadbyTableId(mandatoryRouteEventModel.load_table_id)
                    if (velocityLoadTable != null) {
                        businessCode = velocityLoadTable.business_code
                        sessionID = velocityLoadTable.token
                        // Example: a stored host "host" becomes "host/api" for the request URL.
                        // The unchanged host string is passed as deviceName, and a null host gives
                        // an empty deviceName.
                        businessHostUrl = velocityLoadTable.business_host_url + "/api"
                        deviceName = velocityLoadTable.business_host_url ?: ""
                    }
                }

                val serviceRouteId = mandatoryRouteEventModel.service_route_id
                val routetype = mandatoryRouteEventModel.route_type
                // Both the route id and the route type must be present, or no call is made and
                // errCode stays null.
                if (serviceRouteId != null && routetype != null) {
                    errCode = syncAPI.updateMandatoryStartEnd(
                        businessCode,
                        login,
                        sessionID,
                        serviceRouteId,
                        routetype,
                        calMandatoryRouteStart,
                        businessHostUrl,
                        deviceName
                    )
                }
                // Only a non-null SUCCESS code counts as sent. A missing route id or type is
                // treated like a server failure.
                success = if (errCode != null && errCode == RemoteAPI.SUCCESS) {
                    true
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                    false
                }
                // Skipped entries are not reported, because there is no code to log.
                if (!success && errCode != null) {
                    logApiError(
                        "--> route_event api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "route_event count: "
                            + mandatoryRouteEvents.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends driver event logs one at a time and deletes each accepted log. The outer try also
     * covers the fetch, so a failed fetch is only printed and the method returns true.
     * flushAllBuffers then goes on to the later buffers.
     */
    private fun flushDriverLogBuffer(): Boolean {
        var success: Boolean = true
        try {
            Log.d("DispatchTrack Data Service", "Flush Driver logs buffer called")
            val driverEventLogs =
                DriverLogsBufferDataAccess.fetchDriverLogsEventBuffer()
            println("Size of driver logs:" + driverEventLogs.size)
            for (driverLogs in driverEventLogs) {
                success = true
                try {
                    // A new RemoteAPI is built for each log entry.
                    val syncAPI = RemoteAPI(getCacheData())
                    val errCode = syncAPI.syncDriverEventLogs(driverLogs)

                    // The accepted log is deleted by passing the log object, and the marker is set
                    // to "DriverLogsBuffer".
                    success = if (errCode == RemoteAPI.SUCCESS) {
                        cacheData.buffer = "DriverLogsBuffer"
                        DriverLogsBufferDataAccess.deleteDriverLogs(
                            driverLogs
                        )
                        true
                    } else {
                        if (!RemoteAPI.validlogin && type == "update") {
                            callRetrieveLogin()
                        }
                        false
                    }
                    if (!success) {
                        logApiError(
                            "--> save_truck_driver_logs api " +
                                    "--ErrCode: " + errCode + " -- "
                                    + Calendar.getInstance().time
                        )
                    }

                } catch (exception: Exception) {
                    exception.printStackTrace()
                    Utils.logRollBar(
                        "save_truck_driver_logs count: "
                                + driverEventLogs.size
                                + " \n  "
                                + Log.getStackTraceString(exception)
                    )
                }
            }
        } catch (exception: Exception) {
            // Reached only by an exception outside the per-entry try, such as the fetch. The
            // result is then whatever the last completed entry left, or true if none ran.
            exception.printStackTrace()

        }
        return success
    }

    /**
     * Sends pending event-status records and deletes each accepted one by its id. The result
     * follows the last record tried, and an empty buffer returns true.
     */
    private fun flushEventStatusBuffer(): Boolean {
        Log.d("DispatchTrack Data Service", "Flush Event Status buffer called")

        var success = true
        val pendingEventStatus =
            EventStatusBufferDataAccess.fetchPendingEventStatusBuffer()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (eventStatus in pendingEventStatus) {
            success = true
            try {
                val errCode: Int = syncAPI.syncEventStatusBuffer(eventStatus)
                success = if (errCode == RemoteAPI.SUCCESS) {
                    cacheData.buffer = "EventStatsuBuffer"
                    EventStatusBufferDataAccess.deleteEventStatusBuffer(
                        eventStatus.id
                    )
                    true
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                    false
                }
                if (!success) {
                    logApiError(
                        "--> event_status api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "event_status count: "
                            + pendingEventStatus.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Calls the verify-age endpoint for every row returned by fetchAll. A failure may open the
     * re-login screen and is reported; the result follows the last row tried.
     */
    private fun flushVerifyAgeBuffer(): Boolean {
        var success = true
        val verifyList = VerifyAgeBufferDataAccess.fetchAll()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (verifyAgeBuffer in verifyList) {
            success = true
            try {
                val errCode: Int = syncAPI.callVerifyAge(verifyAgeBuffer)
                success = errCode == RemoteAPI.SUCCESS
                if (!success) {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                }
                if (!success) {
                    logApiError(
                        "--> verify_age api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Verify count: "
                            + verifyList.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends pending DVIR AM reports. On success it clears the S3 timeout value and the
     * submitted_dvir preference, removes the report's captured images from the device media store,
     * and deletes the buffered report. The delete is scoped to the route when driver login and
     * multi-route are both on.
     */
    private fun flushDVIRBuffer(): Boolean {
        Log.d("DispatchTrack Data Service", "Flush DVIR Buffer called")
        var success = true
        var errCode = 0
        val pendingDVIRs =
            DVIRAMBufferDataAccess.fetchPending()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (dvir in pendingDVIRs) {
            success = true
            try {
                Log.d("DispatchTrack Data Service", "Sending DVIR buffer: " + dvir.formTemplateId)
                // An entry with template id "0" is dropped and ends this flush
                if (dvir.formTemplateId != null && dvir.formTemplateId.equals("0", ignoreCase = true)) {
                    DVIRAMBufferDataAccess.deleteDVIRAMBufferByTemplateId(
                        dvir.formTemplateId
                    )

                    // Returning here skips every later report in this run and reports success,
                    // even if an earlier report in the same pass failed.
                    return true
                }
                // errCode is declared outside the loop, so the logged code always comes from the
                // current report's send.
                errCode = syncAPI.syncDVIRBuffer(dvir)
                success = errCode == RemoteAPI.SUCCESS
                if (success) {
                    // Resets the S3 timeout value to 0. The other upload-type flushes do the same
                    // on success, and those flushes run only when Utils.isErrorStatusTimeOut() is
                    // true.
                    CacheData.getInstance().writeLongPreference("S3_timeout", 0L)
                    cacheData.buffer = "DVIRBuffer"
                    // Empties the submitted_dvir preference once the report has been accepted.
                    cacheData.setStringPreference("submitted_dvir", "")
                    try {
                        println("*************Getting image id in DataservcieManager :" + dvir.imageIdInDevice)
                        // Remove the captured images from the device media store
                        if (dvir.imageIdInDevice != null) {
                            // imageIdInDevice holds a JSON array of media-store ids. Brackets are
                            // stripped from each element's text, so nested one-item arrays also
                            // work. Example: "[[12],[34]]" gives "12" and "34", and each is passed
                            // to deleteSignatureFromCamera.
                            val array = JSONArray(dvir.imageIdInDevice)

                            for (i in 0 until array.length()) {
                                println("**********id sending for deletion :" + array[i].toString().replace("[", "").replace("]", ""))
                                deleteSignatureFromCamera(array[i].toString().replace("[", "").replace("]", ""))
                            }
                        }

                    } catch (e: JSONException) {
                        // Malformed id JSON only stops the image cleanup; the buffer delete below
                        // still runs.
                        e.printStackTrace()
                    }
                    // Deletes only this route's rows of the form type when the report has a route,
                    // driver login is "true" and multi-route is enabled. Otherwise the delete goes
                    // by form type alone.
                    if (dvir.route_id != null && CacheData.getInstance().enableDriverLogin.equals(
                            "true",
                            ignoreCase = true
                        ) && Utils.isMultiRouteEnabled()
                    ) {
                        DVIRAMBufferDataAccess.deleteDVIRAMBuffer(
                            dvir.form_type,
                            dvir.route_id
                        )
                    } else {
                        DVIRAMBufferDataAccess.deleteDVIRAMBuffer(
                            dvir.form_type
                        )
                    }
                } else {
                    // Failure keeps the report buffered for the next run.
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                }
                if (!success) {
                    logApiError(
                        "--> dvir_form_submission api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "DVIR AM count: "
                            + pendingDVIRs.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Follows the same flow as flushDVIRBuffer, but works on the PM buffer and uses
     * syncDVIRBufferPM. It differs only in the condition for the route-scoped delete. An entry
     * with template id "0" ends the pass early and returns true in the same way.
     */
    private fun flushDVIRBufferPM(): Boolean {
        Log.d("DispatchTrack Data Service", "Flush DVIR Buffer called")
        var success = true
        var errCode = 0
        val pendingDVIRs =
            DVIRPMBufferDataAccess.fetchPending()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (dvir in pendingDVIRs) {
            success = true
            try {
                Log.d("DispatchTrack Data Service", "Sending DVIR buffer: " + dvir.formTemplateId)
                // An entry with template id "0" is dropped and ends this flush
                if (dvir.formTemplateId != null && dvir.formTemplateId.equals("0", ignoreCase = true)) {
                    DVIRPMBufferDataAccess.deleteDVIRPMBufferByTemplateId(
                        dvir.formTemplateId
                    )

                    return true
                }
                // errCode is reused across reports and always set before it is logged.
                errCode = syncAPI.syncDVIRBufferPM(dvir)
                success = errCode == RemoteAPI.SUCCESS
                if (success) {
                    CacheData.getInstance().writeLongPreference("S3_timeout", 0L)
                    cacheData.buffer = "DVIRBuffer"
                    cacheData.setStringPreference("submitted_dvir", "")
                    try {
                        println("*************Getting image id in DataservcieManager :" + dvir.imageIdInDevice)
                        // Remove the captured images from the device media store
                        if (dvir.imageIdInDevice != null) {
                            // Example: "[56]" gives one id, "56", which is removed from the media
                            // store.
                            val array = JSONArray(dvir.imageIdInDevice)

                            for (i in 0 until array.length()) {
                                println("**********id sending for deletion :" + array[i].toString().replace("[", "").replace("]", ""))
                                deleteSignatureFromCamera(array[i].toString().replace("[", "").replace("]", ""))
                            }
                        }

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    // The route-scoped delete needs a route id, driver login "true", private fleet
                    // off, and the two customer-pickup flags not both on. Example: pickup on with
                    // V2 off still allows it; both on falls back to deleting by form type.
                    if (dvir.route_id != null && CacheData.getInstance().enableDriverLogin.equals(
                            "true",
                            ignoreCase = true
                        ) && !cacheData.enablePrivateFleet && !(cacheData.enableCustomerPickup && cacheData.enableCustomerPickupV2)
                    ) {
                        DVIRPMBufferDataAccess.deleteDVIRPMBuffer(
                            dvir.form_type,
                            dvir.route_id
                        )
                    } else {
                        DVIRPMBufferDataAccess.deleteDVIRPMBuffer(
                            dvir.form_type
                        )
                    }
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                }
                if (!success) {
                    logApiError(
                        "--> dvir_form_submission api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "DVIR PM count: "
                            + pendingDVIRs.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends COD values that are not yet synced. An accepted row is not deleted: it is marked
     * isSync = true and written back. A null list from fetchSyncPending becomes empty through
     * orEmpty, and then the method returns true.
     */
    private fun flushCodBuffer(): Boolean {
        Log.d("DispatchTrack Data Service", "Flush Cod Buffer called")
        var success = true
        var errCode = 0
        val pendingCods =
            ServiceOrderCodBufferDataAccess.fetchSyncPending().orEmpty()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (c in pendingCods) {
            success = true
            try {
                errCode = syncAPI.updateCodValues(c)
                success = if (errCode == RemoteAPI.SUCCESS) {
                    cacheData.buffer = "CODBuffer"
                    // The flag is set on the in-memory row and saved with
                    // updateServiceOrderCodBuffer, which keeps a local record of the sent values.
                    c.isSync = true
                    ServiceOrderCodBufferDataAccess.updateServiceOrderCodBuffer(c)
                    true
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                    false
                }
                if (!success) {
                    logApiError(
                        "--> update_service_order_cod_details api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Cod count: "
                            + pendingCods.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends services-rendered rows one order at a time and deletes each accepted row. The result
     * follows the last row tried.
     */
    private fun flushServicesBuffer(): Boolean {
        var success = true
        var errCode = 0
        val pendingServices =
            ServiceOrderServicesRenderedBufferDataAccess.fetchPending()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (s in pendingServices) {
            success = true
            try {
                val `as` =
                    NewLineItemBufferDataAccess.fetchPending()
                for (items in `as`) {
                    if (items.order_id.equals(
                            s.service_order_id,
                            true
                        )
                    ) {
                        break
                    }
                }

                // A send that throws skips the delete below and goes to the catch, which may still
                // drop the row.
                errCode = syncAPI.syncBufferServices(s)
                success = if (errCode == RemoteAPI.SUCCESS) {
                    cacheData.buffer = "ServicesBuffer"
                    ServiceOrderServicesRenderedBufferDataAccess.deleteServiceOrderServiceBuffer(
                        s
                    )
                    true
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                    false
                }
                if (!success) {
                    // Failed sends log the row's text together with the error code.
                    logApiError(
                        "--> service_order_items_delivered api " +
                                "--ErrCode: " + errCode + " \nData:\$$s.toString() -- \n" + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                val stackTrace =
                    Log.getStackTraceString(exception)
                Utils.logRollBar("Line items Data :: $s.toString() \n $stackTrace")
                // When the send throws and either services string is null, the row is deleted so
                // it is not retried on every later run. Rows with both strings present stay
                // buffered.
                if (s.servicesDetailsStr == null || s.servicesStr == null) {
                    ServiceOrderServicesRenderedBufferDataAccess.deleteServiceOrderServiceBuffer(
                        s
                    )
                }
            }
        }
        return success
    }

    /**
     * Sends buffered signatures and removes each accepted one by buffer_id and signatureUrl.
     * Removing it lets the second flushEventBuffer pass send the "Finished" events that were held
     * back for this signature.
     */
    private fun flushSignatureBuffer(): Boolean {
        var success = true
        val pendingSignatures =
            ServiceOrderSignatureBufferDataAccess.fetchPending()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (s in pendingSignatures) {
            success = true
            try {
                val errCode: Int = syncAPI.syncBufferSignature(s)
                success = (errCode
                        == RemoteAPI.SUCCESS)
                if (success) {
                    // Clears the S3 timeout value; this flush runs only when
                    // Utils.isErrorStatusTimeOut() allows it.
                    CacheData.getInstance().writeLongPreference("S3_timeout", 0L)
                    cacheData.buffer = "SignatureBuffer"
                    ServiceOrderSignatureBufferDataAccess.deleteServiceOrderImage(
                        s.buffer_id,
                        s.signatureUrl
                    )
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                }
                if (!success) {
                    logApiError(
                        "--> save_signature api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Signatures count: "
                            + pendingSignatures.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends buffered customer emails and deletes each accepted one by passing the record. The
     * result follows the last email tried.
     */
    private fun flushCustomerEmailBuffer(): Boolean {
        var success = true
        val customerEmails =
            ServiceOrderCustomerEmailBufferDataAccess.fetchPending()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (e in customerEmails) {
            success = true
            try {
                val errCode: Int = syncAPI.syncCustomerEmailBuffer(e)
                success = errCode == RemoteAPI.SUCCESS
                if (success) {
                    cacheData.buffer = "CustomerEmailBuffer"
                    ServiceOrderCustomerEmailBufferDataAccess.deleteCustomerEmailBuffer(
                        e
                    )
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                }
                if (!success) {
                    logApiError(
                        "--> customer_email api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "CustomerEmail count: "
                            + customerEmails.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends buffered survey ratings. A null pending list becomes empty through orEmpty. An
     * accepted rating resets the S3 timeout value and is deleted.
     */
    private fun flushSurveyRatingsBuffer(): Boolean {
        var success = true
        val ratings =
            ServiceOrderSurveyBufferDataAccess.fetchPending().orEmpty()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (r in ratings) {
            success = true
            try {
                val errCode: Int = syncAPI.syncSurveyRatingsBuffer(r)
                success = errCode == RemoteAPI.SUCCESS
                if (success) {
                    CacheData.getInstance().writeLongPreference("S3_timeout", 0L)
                    cacheData.buffer = "SurveyRatingBuffer"
                    ServiceOrderSurveyBufferDataAccess.deleteSurveyRatingsBuffer(
                        r
                    )
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                }
                if (!success) {
                    logApiError(
                        "--> post_survey api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Survey count: "
                            + ratings.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends buffered decline-survey entries and deletes each accepted one. The result follows the
     * last entry tried, and an empty buffer returns true.
     */
    private fun flushDeclineSurveyRatingsBuffer(): Boolean {
        var success = true
        val ratings =
            ServiceOrderDeclineSurveyBufferDataAccess.fetchPending()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (r in ratings) {
            success = true
            try {
                val errCode: Int = syncAPI.syncDeclineSurveyBuffer(r)
                success = errCode == RemoteAPI.SUCCESS
                if (success) {
                    cacheData.buffer = "DeclineSurveyRatingBuffer"
                    ServiceOrderDeclineSurveyBufferDataAccess.deleteSurveyRatingsBuffer(
                        r
                    )
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                }
                if (!success) {
                    logApiError(
                        "--> survey_decline api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Survey Rating count: "
                            + ratings.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends buffered "survey later" requests and deletes each accepted one by passing the record.
     */
    private fun flushSurveyLaterBuffer(): Boolean {
        var success = true
        val ratings =
            ServiceOrderSurveyLaterBufferDataAccess.fetchPending()
        val syncAPI: RemoteAPI =
            RemoteAPI(getCacheData())
        for (r in ratings) {
            success = true
            try {
                val errCode: Int = syncAPI.syncSurveyLaterBuffer(r)
                success = errCode == RemoteAPI.SUCCESS
                if (success) {
                    cacheData.buffer = "SurveyLaterBuffer"
                    ServiceOrderSurveyLaterBufferDataAccess.deleteSurveyLaterBuffer(
                        r
                    )
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                }
                if (!success) {
                    logApiError(
                        "--> survey_email api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Survey Later count: "
                            + ratings.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends buffered track-service requests and deletes each accepted one.
     */
    private fun flushTrackService(): Boolean {
        var success = true

        var errCode = 0
        val pendingRequests =
            TrackServiceBufferDataAccess.fetchPending()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (tb in pendingRequests) {
            success = true
            try {
                tb.toString()
                errCode = syncAPI.syncTrackServiceBuffer(tb)
                success = if (errCode == RemoteAPI.SUCCESS) {
                    cacheData.buffer = "TrackServiceBuffer"
                    // The delete has its own try, so a failed delete still counts the send as a
                    // success. The row then stays and can be sent again on the next run.
                    try {
                        TrackServiceBufferDataAccess.deleteTrackServiceBuffer(
                            tb
                        )
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                    true
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                    false
                }
                if (!success) {
                    logApiError(
                        "--> track api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Track count: "
                            + pendingRequests.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends buffered active-GPS points and deletes each accepted point by buffer_id. The result
     * follows the last point tried.
     */
    private fun flushGpsBuffer(): Boolean {
        var success = true
        val pendingGps =
            GpsBufferDataAccess.fetchPending()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (g in pendingGps) {
            success = true
            try {
                val errCode: Int = syncAPI.syncGpsBuffer(g)
                success = if (errCode == RemoteAPI.SUCCESS) {
                    cacheData.buffer = "GPSBuffer"
                    GpsBufferDataAccess.deleteGpsBuffer(
                        g.buffer_id
                    )
                    true
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                    false
                }
                if (!success) {
                    logApiError(
                        "--> gps_active api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "gps_active count: "
                            + pendingGps.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends buffered images and deletes each accepted one by buffer_id. Success also resets the S3
     * timeout value.
     */
    private fun flushImageBuffer(): Boolean {
        val cm =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI)

        Log.d("DispatchTrack Data Service", "Flush Image Buffer called")
        var success = true
        val pendingImages =
            ImagesBufferDataAccess.fetchPendingImages()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (img in pendingImages) {
            success = true
            try {
                Log.d("DispatchTrack Data Service", "Sending image:" + img.title)
                val errCode: Int = syncAPI.syncBufferImage(img)
                success = errCode == RemoteAPI.SUCCESS

                if (success) {
                    CacheData.getInstance().writeLongPreference("S3_timeout", 0L)
                    cacheData.buffer = "ImageBuffer"
                    ImagesBufferDataAccess.deleteServiceOrderImage(
                        img.buffer_id
                    )
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                }
                if (!success) {
                    logApiError(
                        "--> save_image api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Images count: "
                            + pendingImages.size
                            + " \n  "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends buffered scanned documents and deletes each accepted one by buffer_id. Documents write
     * the same "ImageBuffer" marker that images write.
     */
    private fun flushDocumentBuffer(): Boolean {
        Log.d("DispatchTrack Data Service", "Flush Document Buffer called")
        var success = true
        val pendingDocs =
            DocsBufferDataAccess.fetchPendingDocs()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (d in pendingDocs) {
            success = true
            try {
                Log.d("DispatchTrack Data Service", "Sending document: " + d.title)
                val errCode: Int = syncAPI.syncBufferDocument(d)
                success = errCode == RemoteAPI.SUCCESS
                if (success) {
                    CacheData.getInstance().writeLongPreference("S3_timeout", 0L)
                    cacheData.buffer = "ImageBuffer"
                    DocsBufferDataAccess.deleteServiceOrderDoc(
                        d.buffer_id
                    )
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                }
                if (!success) {
                    logApiError(
                        "--> save_scanned_document api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Documents count: "
                            + pendingDocs.size
                            + " \n "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends combined custom-field values and deletes each accepted entry. As with driver logs, the
     * outer try covers the fetch, so a fetch failure is printed and the run continues with the
     * next buffer.
     */
    private fun flushCustomFieldsBuffer(): Boolean {
        var success: Boolean = true
        Log.d("DispatchTrack Data Service", "Custom Field Buffer called")
        try {
            val pendingCustomFields =
                CombinedCustomVariableBufferDataAccess.fetchPendingCombinedCustomVariables()
            val syncAPI = RemoteAPI(getCacheData())
            for (customField in pendingCustomFields) {
                success = true
                try {
                    val errCode = syncAPI.syncCustomVariable(customField)
                    // An accepted entry is deleted by passing the record, and the marker becomes
                    // "CustomFieldsBuffer".
                    success = if (errCode == RemoteAPI.SUCCESS) {
                        cacheData.buffer = "CustomFieldsBuffer"
                        CombinedCustomVariableBufferDataAccess.deleteCombinedCustomVariable(
                            customField
                        )
                        true
                    } else {
                        if (!RemoteAPI.validlogin && type == "update") {
                            callRetrieveLogin()
                        }
                        false
                    }
                    if (!success) {
                        logApiError(
                            "--> save_custom_fields api " +
                                    "--ErrCode: " + errCode + " -- "
                                    + Calendar.getInstance().time
                        )
                    }

                } catch (exception: Exception) {
                    exception.printStackTrace()
                    Utils.logRollBar(
                        "Custom Field count: "
                                + pendingCustomFields.size
                                + " \n "
                                + Log.getStackTraceString(exception)
                    )
                }
            }
        } catch (e: Exception) {
            // Catches errors outside the per-entry try, such as the fetch. The method then returns
            // the last computed result, or true.
            e.printStackTrace()
        }
        return success
    }

    /**
     * Sends locally added line items and deletes each accepted item. flushAllBuffers runs this
     * before the event and services flushes.
     */
    private fun flushNewLineItemBuffer(): Boolean {
        Log.d("DispatchTrack Data Service", "New line item buffer called")
        var success = true
        val pendingItems =
            NewLineItemBufferDataAccess.fetchPending()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (item in pendingItems) {
            success = true
            try {
                val errCode: Int = syncAPI.syncNewLineItem(item)
                success = errCode == RemoteAPI.SUCCESS
                if (success) {
                    cacheData.buffer = "NewLineItemBuffer"
                    NewLineItemBufferDataAccess.deleteItem(
                        item
                    )
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                }
                if (!success) {
                    logApiError(
                        "--> add_line_items api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Add line count: "
                            + pendingItems.size
                            + " \n "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }

    /**
     * Sends buffered release forms and deletes each accepted form by formId. Success also resets
     * the S3 timeout value.
     */
    private fun flushFormsBuffer(): Boolean {
        var success = true
        val pendingForms =
            ServiceOrderFormBufferDataAccess.fetchPendingForms()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for (form in pendingForms) {
            success = true
            try {
                val errCode: Int = syncAPI.syncFormsBuffer(form)
                success = errCode == RemoteAPI.SUCCESS
                if (success) {
                    CacheData.getInstance().writeLongPreference("S3_timeout", 0L)
                    cacheData.buffer = "FormsBuffer"
                    ServiceOrderFormBufferDataAccess.deleteServiceOrderForm(
                        form.formId
                    )
                } else {
                    if (!RemoteAPI.validlogin && type == "update") {
                        callRetrieveLogin()
                    }
                }
                if (!success) {
                    logApiError(
                        "--> submit_release_forms api " +
                                "--ErrCode: " + errCode + " -- "
                                + Calendar.getInstance().time
                    )
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Forms count: "
                            + pendingForms.size
                            + " \n "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success
    }
    ///Advance form starts...
    private fun flushAdvanceFormImagesToS3(): Boolean {
        // First phase of the advance-form sync: each stored entry whose base64_s3 flag is false is
        // handed to UploaderS3().uploadAdvanceForm. A new uploader is built for each entry.
        var success = true
       val pendingAdvanceForm= AdvanceFormBufferDataAccess.fetchAll()
        for(entry in pendingAdvanceForm)
        {
            try {
                // Entries already flagged base64_s3 are left for flushSendAdvanceFormBuffer.
                if(!entry.base64_s3)
                UploaderS3().uploadAdvanceForm(entry)
            }catch (exception: Exception) {
                exception.printStackTrace()
                // An upload failure is reported with the entry count, and the loop goes on to the
                // next entry.
                Utils.logRollBar(
                    "Advance  Form S3: "
                            + pendingAdvanceForm.size
                            + " \n "
                            + Log.getStackTraceString(exception)
                )
            }
        }
        return success

    }
    /**
     * Second phase: refetches all advance forms and sends only those whose base64_s3 flag is true,
     * deleting each accepted one by id. An entry uploaded in the first phase is sent in this same
     * run only if that upload stored the flag, because the rows are read again here.
     */
    private fun flushSendAdvanceFormBuffer(): Boolean {
        val pendingAdvanceForm= AdvanceFormBufferDataAccess.fetchAll()
        val syncAPI: RemoteAPI = RemoteAPI(getCacheData())
        for(entry in pendingAdvanceForm)
        {
            try {
                if(entry.base64_s3)
                {
                    val errCode= syncAPI.sendAdvancedForm(entry)
                    val success = errCode == RemoteAPI.SUCCESS
                    if(success){
                        CacheData.getInstance().writeLongPreference("S3_timeout", 0L)
                        // The id is converted to a string for deleteById.
                        AdvanceFormBufferDataAccess.deleteById(entry.id.toString())
                    }
                    else {
                        // A failed send keeps the entry, which is sent again on a later run
                        // without another upload while its flag stays true.
                        if (!RemoteAPI.validlogin && type == "update") {
                            callRetrieveLogin()
                        }
                    }
                    if (!success) {
                        logApiError(
                            "--> save_order_advanced_form api " +
                                    "--ErrCode: " + errCode + " -- "
                                    + Calendar.getInstance().time
                        )
                    }
                }
            }
            catch (exception: Exception) {
                exception.printStackTrace()
                Utils.logRollBar(
                    "Advance Form Count: "
                            + pendingAdvanceForm.size
                            + " \n "
                            + Log.getStackTraceString(exception)
                )
            }
        }


        return false
    }

    /**
     * Runs one full sync pass. Errors for single entries are caught inside each flush, but most
     * flush methods fetch their rows outside their try. A fetch exception therefore reaches the
     * catch here and skips every later flush and the end ping.
     */
    fun flushAllBuffers(sendPing: Boolean) {
        try {
            Log.d("DispatchTrack Data Service", "Checking for data backlog")

            // This RemoteAPI is built from the Context, unlike the flush methods, which pass
            // CacheData. It is used only for the pings and the location status.
            val syncAPI: RemoteAPI =
                RemoteAPI(context)
            // Whole seconds since the epoch; for example, 12,345 ms gives 12.
            timestamp = Calendar.getInstance().getTimeInMillis() / 1000
            val start = timestamp.toString()
            // CacheData is read again from the application context before any flush writes the
            // buffer marker.
            cacheData = getCacheData()
            cacheData.pingTime = start
            // The start ping sends an empty buffer name and the same start value that the end ping
            // uses. Both pings are skipped when sendPing is false or order-level OTP is on.
            if (sendPing && !cacheData.enableOrderLevelOtp) {
                pingCheck = syncAPI.checkPing(
                    "start",
                    "",
                    start,
                    cacheData.checkGPSStatus()
                )
                Log.d("+++++++++++ PING CHECK RESPONSE BEFORE FLUSHING DATA", pingCheck)
            }
            //Send the location service status when it changed (only when customer pickup and order level OTP are off)
            if (!cacheData.enableCustomerPickup && !cacheData.enableCustomerPickupV2 && !cacheData.enableOrderLevelOtp
            ) {
                // The status is sent and saved to cacheData.locationServiceStatus only when Utils
                // reports it as toggled.
                val locationServiceStatus = Utils.getLocationServiceStatus()
                Log.d(
                    "DispatchTrack Data Service",
                    "Location status check " + locationServiceStatus +
                            " : " + Utils.isLocationServiceToggled(locationServiceStatus)
                )
                if (Utils.isLocationServiceToggled(locationServiceStatus)) {
                    syncAPI.sendGpsStatus(
                        (Calendar.getInstance().getTimeInMillis() / 1000).toString(),
                        locationServiceStatus,
                        false
                    )
                    cacheData.locationServiceStatus = locationServiceStatus
                }
            }
            // The flushes run in a fixed order, and their return values are ignored. Line items go
            // before events and services, and events run again after signatures.
            flushTrackService()
            Log.d("+++++++++++ FLUSH BUFFER FLAG - after track service", true.toString())
            flushNewLineItemBuffer()
            flushEventBuffer()
            Log.d("+++++++++++ FLUSH BUFFER FLAG - after events", true.toString())
            flushGpsStatusBuffer()
            flushInstantMessageBuffer()
            flushNotesBuffer()
            Log.d("+++++++++++ FLUSH BUFFER FLAG - after notes", true.toString())
            flushServicesBuffer()
            Log.d("+++++++++++ FLUSH BUFFER FLAG - after services", true.toString())
            // Upload-type buffers (signatures, survey ratings, images, documents, forms, DVIR AM
            // and PM, and both advance-form phases) run only when Utils.isErrorStatusTimeOut() is
            // true. The check is made again before each one.
            if (Utils.isErrorStatusTimeOut()) {
                flushSignatureBuffer()
            }
            // Second event pass, after the signature flush, to send "Finished" events held back in
            // the first pass.
            flushEventBuffer()
            Log.d("+++++++++++ FLUSH BUFFER FLAG - after signature", true.toString())
            flushCustomerEmailBuffer()
            Log.d("+++++++++++ FLUSH BUFFER FLAG - after email", true.toString())
            if (Utils.isErrorStatusTimeOut()) {
                flushSurveyRatingsBuffer()
            }
            Log.d("FLUSH BUFFER FLAG - after survey", true.toString())
            flushDeclineSurveyRatingsBuffer()
            Log.d("+++++++++++ FLUSH BUFFER FLAG - after survey decline", true.toString())
            flushSurveyLaterBuffer()
            Log.d("+++++++++++ FLUSH BUFFER FLAG - after survey later", true.toString())

            flushGpsBuffer()
            if (Utils.isErrorStatusTimeOut()) {
                flushImageBuffer()
            }
            Log.d("+++++++++++ FLUSH BUFFER FLAG - after images", true.toString())
            if (Utils.isErrorStatusTimeOut()) {
                flushDocumentBuffer()
            }
            Log.d("+++++++++++ FLUSH BUFFER FLAG - after documents", true.toString())
            if (Utils.isErrorStatusTimeOut()) {
                flushFormsBuffer()
            }
            Log.d("+++++++++++ FLUSH BUFFER FLAG - after gps", true.toString())
            // COD values are sent on every run, whatever the timeout check returns.
            flushCodBuffer()
            if (Utils.isErrorStatusTimeOut()) {
                flushDVIRBuffer()
            }
            if (Utils.isErrorStatusTimeOut()) {
                flushDVIRBufferPM()
            }
            flushCustomFieldsBuffer()
            flushRouteEventBuffer()
            flushMandatoryRouteBuffer()
            flushDriverLogBuffer()
            flushEventStatusBuffer()
            flushVerifyAgeBuffer()
            if (Utils.isErrorStatusTimeOut()) {
                // Uploads advance-form content first, so the send phase right after can pick up
                // any entry whose flag the upload has set.
                flushAdvanceFormImagesToS3()

            }
            if (Utils.isErrorStatusTimeOut()) {

                flushSendAdvanceFormBuffer()
            }

            Log.d("afte syncing Cod values", true.toString())
            // The end ping sends the marker of the last buffer that synced in this run. If nothing
            // synced, it sends whatever value buffer already held, because the marker is never
            // cleared.
            if (sendPing && !cacheData.enableOrderLevelOtp) {
                pingCheck = syncAPI.checkPing(
                    "end",
                    cacheData.buffer,
                    start,
                    cacheData.checkGPSStatus()
                )
                Log.d("PING RESAFTERCOD VALUES", pingCheck)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            val stackTrace = Log.getStackTraceString(e)
            // Only the stack trace is reported here, with no business or login prefix.
            Utils.logRollBar(stackTrace)
        }
    }


    /**
     * Deletes the media-store image whose _id equals lastImageId through the application's content
     * resolver and prints how many rows were removed. It removes 0 rows when no such image exists.
     * The DVIR flushes call it for each id in an accepted report's imageIdInDevice.
     */
    fun deleteSignatureFromCamera(lastImageId: String) {

        val contentUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        println("*****getting number of columns deleted :" + getCacheData().contentResolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_id=?", arrayOf(lastImageId)))

    }

    /**
     * Opens the RetrieveLogin activity from TabManager.mcontext unless order-level OTP is enabled.
     * When mcontext is null, the safe call starts nothing. The flush methods call this after each
     * failed send while RemoteAPI.validlogin is false and type is "update", so one run can start
     * it several times.
     */
    fun callRetrieveLogin() {
        if (!CacheData.getInstance().enableOrderLevelOtp) {
            val mcontext = TabManager.mcontext
            val intent = if (mcontext != null) Intent().setClass(
                mcontext,
                RetrieveLogin::class.java
            ) else null
            TabManager.mcontext?.startActivity(intent)
        }
    }

    /**
     * Adds the caller's identity in front of the message before reporting it through
     * Utils.logRollBar. Example: business "B1", login "u7" and version "3" give "business:B1 :
     * login:u7 : version:3\n --> Note api --ErrCode: 5 -- " followed by the time.
     */
    private fun logApiError(data: String) {
        var data = data
        data = ("business:" + CacheData.getInstance().businessCode + " : login:" + CacheData.getInstance()
            .login + " : version:" + CacheData.getInstance().appVersion + "\n " + data)

        Utils.logRollBar(data)
    }
}
