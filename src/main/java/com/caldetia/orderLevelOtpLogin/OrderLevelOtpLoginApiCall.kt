/*
 * Logs a driver in by phone-number OTP and loads the server's feature settings for the session
 * into the shared CacheData singleton. validateOtp calls RemoteAPI synchronously and reads the
 * reply as a flat string map, using a default for each missing key. Only when the reply carries a
 * session_id does it write the settings into CacheData, start the tracker, data and SocketIO
 * services, and return RemoteAPI.SUCCESS. Two AsyncTasks wrap the network calls: GetOtpPhoneNumber
 * requests an OTP and calls onOtpTriggered, and VerifyPhoneNumberOTP runs validateOtp off the UI
 * thread and calls onPhoneVerified. Both show a CustomProgressDialog from onPreExecute until
 * onPostExecute.
 */
package com.caldetia.orderLevelOtpLogin

import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log

import com.caldetia.driverotplogin.DriverOtpLoginInterface
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog

import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds no fields of its own; all state these calls produce is written into CacheData.
 */
object OrderLevelOtpLoginApiCall {

    /**
     * Blocks on the remote call and then maps the reply to RemoteAPI.TIMEOUT,
     * RemoteAPI.INVALID_SESSION or RemoteAPI.SUCCESS, so it must run off the UI thread, as
     * VerifyPhoneNumberOTP does. CacheData changes only on SUCCESS; on the other two results
     * nothing is written.
     */
    fun validateOtp(businessCode: String?, phoneNumber: String?, otp: String?): Int {

        val message: Int
        // CacheData is assignable to Context, so the singleton is also the context handed to
        // RemoteAPI and to the three service starts later on.
        val data = CacheData.getInstance()
        val context: Context = data
        val remoteAPI = RemoteAPI(context)
        var res = HashMap<String, String>()
        // Stays false unless the reply has enable_mobile_barcode; it is the only flag set in a
        // separate if-block rather than in a single expression.
        var enbledMobileBarcode = false
        val enablePreviousOrders: Boolean
        val enableContactFreeDelivery: Boolean
        val enableArrivalNotification: Boolean
        val enableCustomerSignatureName: Boolean
        val track_widget_channel_name: String?
        val track_widget_event_name: String?
        val socketio_path: String?
        val socketio_token: String?
        val enableTrackWidgetTruckAnimation: Boolean
        val socketioEnabled: Boolean
        // With no business code the server is not called: the empty map leaves sessionId null and
        // no CONNECTION key, so the result is INVALID_SESSION and every setting keeps its default
        // unused.
        if (businessCode == null) {
            res = HashMap()
        } else {
            res = remoteAPI.verifyPhoneNumberOtpOrderLevel(businessCode, phoneNumber, otp)
            if (res == null) {
                res = HashMap()
            }
        }


        // These raw values can be null when a key is absent; on success several are stored exactly
        // as received, null included.
        val sessionId = res["session_id"]
        val enable_survey = res["enable_survey"]
        val enable_payment = res["enable_payment"]
        val gps_active = res["gps_active"]
        val signature_declaration = res["signature_declaration"]
        val return_code_values = res["return_code_values"]
        val order_return_code_values = res["order_return_code_values"]
        // Every boolean flag below follows this shape. Boolean.parseBoolean is true only for
        // "true" in any letter case, so "TRUE" gives true while "1", "yes" or a null value give
        // false.
        val enableAlertMessages =
            if (res.containsKey("enable_alert_messages")) java.lang.Boolean.parseBoolean(
                res["enable_alert_messages"]
            ) else false
        val enableDriverAppScores =
            if (res.containsKey("enable_driver_scores")) java.lang.Boolean.parseBoolean(
                res["enable_driver_scores"]
            ) else false
        val hasMultiDayRouting =
            if (res.containsKey("enable_multi_day_routing")) java.lang.Boolean.parseBoolean(res["enable_multi_day_routing"]) else false
        val hasPrivateFleet =
            if (res.containsKey("enable_private_fleet")) java.lang.Boolean.parseBoolean(res["enable_private_fleet"]) else false
        val enableSkuBasedDocumentation =
            if (res.containsKey("enable_mobile_sku_based_documentation")) java.lang.Boolean.parseBoolean(
                res["enable_mobile_sku_based_documentation"]
            ) else false
        val enableFergusonSupport =
            if (res.containsKey("ferguson_support")) java.lang.Boolean.parseBoolean(res["ferguson_support"]) else false
        val enableBrilabexFleetSupport =
            if (res.containsKey("brilabex_fleet_support")) java.lang.Boolean.parseBoolean(res["brilabex_fleet_support"]) else false
        val enableAdavancedForms =
            if (res.containsKey("enable_advanced_forms")) java.lang.Boolean.parseBoolean(res["enable_advanced_forms"]) else false
        val enableItemMaster =
            if (res.containsKey("enable_item_master")) java.lang.Boolean.parseBoolean(res["enable_item_master"]) else false
        val callature_required =
            if (res.containsKey("enable_callahead_required")) java.lang.Boolean.parseBoolean(
                res["enable_callahead_required"]
            ) else false
        val itemSearch =
            if (res.containsKey("enable_item_search")) java.lang.Boolean.parseBoolean(res["enable_item_search"]) else false
        val ageRequirement =
            if (res.containsKey("enable_age_requirement")) java.lang.Boolean.parseBoolean(
                res["enable_age_requirement"]
            ) else false
        val autoArrive =
            if (res.containsKey("enable_auto_arrive")) java.lang.Boolean.parseBoolean(res["enable_auto_arrive"]) else false
        // Unlike the flags around it, this one defaults to true when the key is missing, so a
        // read-only route stays on unless the server sends a value other than "true".
        val isReadOnlyRouteEnabled =
            if (res.containsKey("enable_read_only_route")) java.lang.Boolean.parseBoolean(
                res["enable_read_only_route"]
            ) else true
        val enableReloadEventFeature =
            if (res.containsKey("enable_reload_event_feature")) java.lang.Boolean.parseBoolean(
                res["enable_reload_event_feature"]
            ) else false
        enablePreviousOrders =
            if (res.containsKey("enable_previous_orders")) java.lang.Boolean.parseBoolean(
                res["enable_previous_orders"]
            ) else false
        enableContactFreeDelivery =
            if (res.containsKey("enable_contact_free_delivery")) java.lang.Boolean.parseBoolean(
                res["enable_contact_free_delivery"]
            ) else false
        enableArrivalNotification =
            if (res.containsKey("enable_arrival_notification")) java.lang.Boolean.parseBoolean(
                res["enable_arrival_notification"]
            ) else false
        enableCustomerSignatureName =
            if (res.containsKey("enable_customer_signature_name")) java.lang.Boolean.parseBoolean(
                res["enable_customer_signature_name"]
            ) else false

        //TrackWidget
        track_widget_channel_name =
            if (res.containsKey("track_widget_channel_name")) res["track_widget_channel_name"] else ""
        track_widget_event_name =
            if (res.containsKey("track_widget_event_name")) res["track_widget_event_name"] else ""

        //SocketIO
        socketio_path = if (res.containsKey("socketio_path")) res["socketio_path"] else ""
        socketio_token = if (res.containsKey("socketio_token")) res["socketio_token"] else ""

        //Track Widget Truck Animation
        enableTrackWidgetTruckAnimation =
            if (res.containsKey("enable_track_widget_truck_animation")) java.lang.Boolean.parseBoolean(
                res["enable_track_widget_truck_animation"]
            ) else false

        //SocketIO Enabled
        socketioEnabled =
            if (res.containsKey("socketio_enabled")) java.lang.Boolean.parseBoolean(res["socketio_enabled"]) else false


        val clientBasedSurvey =
            if (res.containsKey("client_based_survey")) java.lang.Boolean.parseBoolean(
                res["client_based_survey"]
            ) else false

        // When present, the value must parse as an Int, for example "15" gives 15, or toInt throws
        // NumberFormatException; a missing key gives 0. undelivered_items_alert on the next line
        // works the same way.
        val eta_delay_alert = if (res.containsKey("eta_delay_alert")) res["eta_delay_alert"]!!.toInt() else 0
        val undelivered_items_alert = if (res.containsKey("undelivered_items_alert")) res["undelivered_items_alert"]!!.toInt() else 0
        val user_type = if (res.containsKey("user_type")) res["user_type"] else ""
        val business_type = if (res.containsKey("business_type")) res["business_type"] else ""
        val disableSignature = if (res.containsKey("disable_signature")) java.lang.Boolean.parseBoolean(
            res["disable_signature"]
        ) else false


        // Kept as a string with the default "false" and only turned into a Boolean when it is
        // stored in CacheData.
        val enableDriverChecklist =
            if (res.containsKey("enable_driver_checklist")) res["enable_driver_checklist"] else "false"
        // Passed on as a string to setGPSFrequency; a missing key gives "300".
        val gps_frequency =
            if (res.containsKey("gps_update_frequency")) res["gps_update_frequency"] else "300"
        val enableAdvancedMobileEtaUpdate =
            if (res.containsKey("enable_advanced_mobile_eta_update")) java.lang.Boolean.parseBoolean(
                res["enable_advanced_mobile_eta_update"]
            ) else false
        // A null default is fine here: parseBoolean(null) later yields false, the same as an
        // absent key.
        val enableCustomForms =
            if (res.containsKey("enable_custom_forms")) res["enable_custom_forms"] else null
        val enable_add_line_item =
            if (res.containsKey("add_line_item_from_api")) java.lang.Boolean.parseBoolean(res["add_line_item_from_api"]) else false
        val enable_call_ahead =
            if (res.containsKey("enable_call_ahead")) java.lang.Boolean.parseBoolean(res["enable_call_ahead"]) else false
        val enable_text_ahead =
            if (res.containsKey("enable_text_ahead")) java.lang.Boolean.parseBoolean(res["enable_text_ahead"]) else false
        val enable_email_ahead =
            if (res.containsKey("enable_email_ahead")) java.lang.Boolean.parseBoolean(res["enable_email_ahead"]) else false
        val dvirEnabled =
            if (res.containsKey("enable_dvir_forms")) java.lang.Boolean.parseBoolean(res["enable_dvir_forms"]) else false
        val lineItemNumber =
            if (res.containsKey("enable_line_item_number")) java.lang.Boolean.parseBoolean(res["enable_line_item_number"]) else false
        val truckDriverLogs =
            if (res.containsKey("enable_truck_driver_logs")) java.lang.Boolean.parseBoolean(res["enable_truck_driver_logs"]) else false
        val customerPickup =
            if (res.containsKey("customer_pickup")) java.lang.Boolean.parseBoolean(res["customer_pickup"]) else false
        val customerPickupV2 =
            if (res.containsKey("customer_pickup_v2")) java.lang.Boolean.parseBoolean(res["customer_pickup_v2"]) else false
        val driver_customer_contact =
            if (res.containsKey("driver_customer_contact")) java.lang.Boolean.parseBoolean(res["driver_customer_contact"]) else false
        val customer_contact_phone =
            if (res.containsKey("customer_contact_phone")) res["customer_contact_phone"] else ""
        val driverCustomerContactPhone =
            if (res.containsKey("driver_contact")) res["driver_contact"] else ""
        val enableGPSBasedHOS =
            if (res.containsKey("enable_gps_based_hos")) java.lang.Boolean.parseBoolean(res["enable_gps_based_hos"]) else false
        val enableCODWithSquare =
            if (res.containsKey("enable_cod_with_square")) java.lang.Boolean.parseBoolean(res["enable_cod_with_square"]) else false
        val mobileMandatoryPicture =
            if (res.containsKey("mobile_mandatory_picture")) java.lang.Boolean.parseBoolean(res["mobile_mandatory_picture"]) else false
        val enableMobileDelayReason =
            if (res.containsKey("enable_mobile_delay_reason")) java.lang.Boolean.parseBoolean(
                res["enable_mobile_delay_reason"]
            ) else false
        val enableMobileActiveStopInit =
            if (res.containsKey("mobile_active_stop")) java.lang.Boolean.parseBoolean(res["mobile_active_stop"]) else false
        val enableFinishedStopAtBottom =
            if (res.containsKey("enable_finished_stop_at_bottom")) java.lang.Boolean.parseBoolean(
                res["enable_finished_stop_at_bottom"]
            ) else false
        if (res.containsKey("enable_mobile_barcode")) {
            enbledMobileBarcode = java.lang.Boolean.parseBoolean(res["enable_mobile_barcode"])
            Log.d("bvalue", "value=" + res["enable_mobile_barcode"])
        }
        // Its result is not kept, so it has no effect on any stored value.
        res.containsKey("enable_signature_scan")
        val enbleCamScanner =
            if (res.containsKey("enable_cam_scanner")) java.lang.Boolean.parseBoolean(res["enable_cam_scanner"]) else false
        // Each string setting from here on has a fixed fallback: "Auto" for the scanner option, a
        // single space for unit_name, "$" for currency_format and the SimpleDateFormat-style
        // pattern "MM/dd/yyyy" for date_format.
        val camScannerOption =
            if (res.containsKey("cam_scanner_option")) res["cam_scanner_option"] else "Auto"
        val groupedSiblingApp =
            if (res.containsKey("group_sibling_for_app")) java.lang.Boolean.parseBoolean(res["group_sibling_for_app"]) else false
        val enableSkuNumberScan =
            if (res.containsKey("enable_sku_number_scan")) java.lang.Boolean.parseBoolean(res["enable_sku_number_scan"]) else false
        val proof_for_unable_to_complete =
            if (res.containsKey("proof_for_unable_to_complete")) java.lang.Boolean.parseBoolean(res["proof_for_unable_to_complete"]) else false
        val proof_for_unable_to_start =
            if (res.containsKey("proof_for_unable_to_start")) java.lang.Boolean.parseBoolean(res["proof_for_unable_to_start"]) else false
        val unitName = if (res.containsKey("unit_name")) res["unit_name"] else " "
        val currenyFormat =
            if (res.containsKey("currency_format")) res["currency_format"] else "$"
        val dateFormat =
            if (res.containsKey("date_format")) res["date_format"] else "MM/dd/yyyy"
        val skuBasedDocumentationURL =
            if (res.containsKey("mobile_sku_based_documentation_url")) res["mobile_sku_based_documentation_url"] else ""

        val measurement1Name =
            if (res.containsKey("measurement_1_name")) res["measurement_1_name"] else ""
        val measurement2Name =
            if (res.containsKey("measurement_2_name")) res["measurement_2_name"] else ""
        val measurement3Name =
            if (res.containsKey("measurement_3_name")) res["measurement_3_name"] else ""
        val categories =
            if (res.containsKey("categories")) res["categories"] else ""
        val payment_types =
            if (res.containsKey("payment_types")) res["payment_types"] else ""
        // These skip the containsKey check; because parseBoolean(null) is false, a missing key
        // gives the same false as the guarded form above.
        val emailOnlySurvey =
            java.lang.Boolean.parseBoolean(res["enable_email_only_survey"])
        val picturesForUndeliveredItems =
            java.lang.Boolean.parseBoolean(res["enable_pictures_for_undelivered_items"])
        val enableMobileRouting =
            java.lang.Boolean.parseBoolean(res["enable_mobile_routing"])
        val enablePrecall =
            java.lang.Boolean.parseBoolean(res["enable_precall"])
        val enableSignatureOnSurvey =
            java.lang.Boolean.parseBoolean(res["enable_signature_on_survey"])
        val enableMobileSurvey =
            java.lang.Boolean.parseBoolean(res["enable_mobile_survey"])
        val enableDeclineSurvey =
            java.lang.Boolean.parseBoolean(res["enable_decline_survey"])
        val limitedCarrier =
            java.lang.Boolean.parseBoolean(res["is_limited_carrier"])
        val enableCallIntegration =
            java.lang.Boolean.parseBoolean(res["enable_call_integration"])

        val enableMobileDriverMultiRoute =
            if (res.containsKey("enable_mobile_driver_multi_route")) java.lang.Boolean.parseBoolean(res["enable_mobile_driver_multi_route"]) else false
        val enableEmployee24hourTime =
            if (res.containsKey("enable_employee_24hour_time")) java.lang.Boolean.parseBoolean(res["enable_employee_24hour_time"]) else false
        // The five social-share fields default to null, not "", so the Bundle below can leave out
        // what the server did not send.
        val faceBookCaption =
            if (res.containsKey("facebook_caption")) res["facebook_caption"] else null
        val faceBookDescription =
            if (res.containsKey("facebook_description")) res["facebook_description"] else null
        val faceBookName =
            if (res.containsKey("facebook_name")) res["facebook_name"] else null
        val faceBookLink =
            if (res.containsKey("facebook_link")) res["facebook_link"] else null
        val faceBookPicture = if (res.containsKey("facebook_picture")) res["facebook_picture"] else null
        // Only non-null fields are put, so a reader of this Bundle sees a missing key rather than
        // a null value; the Bundle is stored in CacheData only on success.
        val b = Bundle()
        b.putString("app_id", "YOUR_FACEBOOK_APP_ID")
        if (faceBookCaption != null) b.putString("caption", faceBookCaption)
        if (faceBookDescription != null) b.putString("description", faceBookDescription)
        if (faceBookName != null) b.putString("name", faceBookName)
        if (faceBookLink != null) b.putString("link", faceBookLink)
        if (faceBookPicture != null) b.putString("picture", faceBookPicture)


        val enableReleaseForms =
            if (res.containsKey("enable_release_forms")) java.lang.Boolean.parseBoolean(res["enable_release_forms"]) else false
        val endLocation = if (res.containsKey("end_location")) res["end_location"] else null

        // The session id alone decides the outcome. With no session id, a CONNECTION value of
        // exactly "FALSE" maps to TIMEOUT, and anything else, an empty map included, maps to
        // INVALID_SESSION.
        if (sessionId == null) {
            message = if (res.containsKey("CONNECTION") && res["CONNECTION"] == "FALSE")
                RemoteAPI.TIMEOUT
            else
                RemoteAPI.INVALID_SESSION

        } else {
            // This reads the business type from this response, so a Velocity business keeps its
            // existing sessionID even after a successful login.
            if (!business_type.equals("Velocity", ignoreCase = true)) {
                data.sessionID = sessionId
            }
            message = RemoteAPI.SUCCESS
            data.enableSurvey = enable_survey
            data.enableGPS = gps_active
            // Written only when present, so an enablePayment value already in CacheData survives a
            // reply without enable_payment, whereas enableSurvey and enableGPS above are
            // overwritten even with null.
            if (enable_payment != null) {
                data.enablePayment = enable_payment
            }
            data.enableDriverChecklist = java.lang.Boolean.parseBoolean(enableDriverChecklist)
            data.signatureDeclaration = signature_declaration
            data.facebookData = b
            // The frequency string goes to CacheData unparsed, for example "300" when the server
            // sent none.
            data.setGPSFrequency(gps_frequency)
            data.enableAdvancedMobileEtaUpdate = enableAdvancedMobileEtaUpdate
            data.callAheadEnabled = enable_call_ahead
            data.callAheadRequired = callature_required
            data.setEnableTextAhead(enable_text_ahead)
            data.setEnableEmailAhead(enable_email_ahead)
            data.itemSearch = itemSearch
            data.ageRequirement = ageRequirement
            data.enableAutoArrive = autoArrive
            data.enableReadOnlyRoute = isReadOnlyRouteEnabled
            data.enableReloadEventFeature = enableReloadEventFeature
            data.enableCustomerPreviousOrders = enablePreviousOrders
            data.enableContactFreeDelivery = enableContactFreeDelivery
            data.enableArrivalNotification = enableArrivalNotification

            //TrackWidget
            data.trackWidgetChannelName = track_widget_channel_name
            data.trackWidgetEventName = track_widget_event_name
            data.socketIOPath = socketio_path
            data.socketIOToken = socketio_token
            data.isEnableTrackWidgetTruckAnimation = enableTrackWidgetTruckAnimation
            data.isSocketIOEnabled = socketioEnabled
            data.setClientBasedSurvey(clientBasedSurvey)
            data.enableMobileDelayReason = enableMobileDelayReason
            data.mandatoryPictureRequired = mobileMandatoryPicture
            data.mobileActiveStop = enableMobileActiveStopInit
            data.enableFinishedStopAtBottom = enableFinishedStopAtBottom
            data.setAddLineItemEnabled(enable_add_line_item)

            // The services start once the session id and the settings above are in CacheData; the
            // assignments after these three calls take place only when the calls return.
            data.startTrackerService(context)
            data.startDataService(context)
            data.startSocketIOService(context)
            data.enableAlerts = enableAlertMessages
            data.enableDriverScores = enableDriverAppScores
            data.serviceUnitName = res["service_unit_name"]
            // The raw string, possibly null, is passed as-is; any parsing happens inside
            // setReleaseFormsCount.
            data.setReleaseFormsCount(res["release_form_count"])
            data.setFormsEnabled(enableReleaseForms)
            // A missing enable_custom_forms key leaves null here, which parseBoolean turns into
            // false.
            data.setCustomFormEnabled(java.lang.Boolean.parseBoolean(enableCustomForms))
            data.disableSignature = disableSignature
            data.enableMultiDayRouting = hasMultiDayRouting
            data.enablePrivateFleet = hasPrivateFleet
            data.enableFergusonSupport = enableFergusonSupport
            data.enableBrilabexFleetSupport = enableBrilabexFleetSupport
            data.enableSkuBasedDocumentation = enableSkuBasedDocumentation
            data.setEnableAdavancedForms(enableAdavancedForms)
            data.enableItemMaster = enableItemMaster
            data.enableCustomerSignatureName = enableCustomerSignatureName

            //User Information
            data.setETADelayAlert(eta_delay_alert.toString() + "")
            data.undeliveredItemsAlert = undelivered_items_alert.toString() + ""
            data.userType = user_type
            data.businessType = business_type

            //Custom Fields
            data.measurement1Name = measurement1Name
            data.measurement2Name = measurement2Name
            data.measurement3Name = measurement3Name
            data.categories = categories
            data.payment_types = payment_types
            data.emailOnlySurvey = emailOnlySurvey
            data.picturesForUndeliveredItems = picturesForUndeliveredItems
            data.enableMobileRouting = enableMobileRouting
            data.enablePrecall = enablePrecall
            data.enableSignatureOnSurvey = enableSignatureOnSurvey
            data.enableMobileSurvey = enableMobileSurvey
            data.enableDeclineSurvey = enableDeclineSurvey
            data.setLimitedCarrier(limitedCarrier)
            data.enableCallIntegration = enableCallIntegration
            data.endLocation = endLocation
            data.setEnableDVIR(dvirEnabled)
            data.enableLineItemNumber = lineItemNumber
            data.enableTruckDriverLogs = truckDriverLogs
            data.enableCustomerPickup = customerPickup
            data.enableCustomerPickupV2 = customerPickupV2
            data.enableGPSBasedHOS = enableGPSBasedHOS
            data.setEnbledMobileBarcode(enbledMobileBarcode)
            data.enableCODWithSquare = enableCODWithSquare
            // These two flags are read straight from the map without a stored local, and each is
            // false when its key is absent.
            data.enableCOD = java.lang.Boolean.parseBoolean(res["enable_cod"])
            data.enableDocumentScanner = java.lang.Boolean.parseBoolean(res["enable_document_scanner"])
            data.enable_sku_number_scan = enableSkuNumberScan
            data.enbleCamScanner = enbleCamScanner
            data.enbleGroupedSiblingApp = groupedSiblingApp
            data.camScannerOption = camScannerOption
            data.unitName = unitName
            data.currencyFormat = currenyFormat
            data.dateFormat = dateFormat
            data.skuBasedDocumentationUrl = skuBasedDocumentationURL
            data.enableDriverCustomerContact = driver_customer_contact
            data.customerContactPhone = customer_contact_phone
            data.driverContact = driverCustomerContactPhone
            data.proof_for_unable_to_complete = proof_for_unable_to_complete
            data.proof_for_unable_to_start = proof_for_unable_to_start
            if (data != null) {
                data.enable_mobile_driver_multi_route = enableMobileDriverMultiRoute
            }
            if (data != null) {
                data.enable_employee_24hour_time = enableEmployee24hourTime
            }

            // returnCodeValues is replaced only by a non-empty value, so an earlier list stays
            // when the reply omits it or sends "".
            if (return_code_values != null && return_code_values.length > 0) {
                data.returnCodeValues = return_code_values
            }

            // orderReturnCodeValues is instead reset to "" when missing or empty, so a value from
            // an earlier login never carries over.
            if (order_return_code_values != null && order_return_code_values.length > 0) {
                data.orderReturnCodeValues = order_return_code_values
            } else {
                data.orderReturnCodeValues = ""
            }

            // For a limited carrier the dispatch accounts are fetched on the same background
            // thread before SUCCESS is returned, so the caller's onPostExecute runs only after
            // that call finishes.
            if (limitedCarrier) {
                remoteAPI.fetchDispatchAccounts()
            }
        }
        return message
    }


    /**
     * Asks the server to send an OTP to phoneNoWithCountryCode. It shows a dialog while the
     * request runs, then either calls listener.onOtpTriggered or shows the get_otp_failed alert.
     */
    class GetOtpPhoneNumber(
        private val context: Context,
        private val remoteAPI: RemoteAPI,
        private val phoneNoWithCountryCode: String,
        private val phoneNumber: String,
        private val listener: DriverOtpLoginInterface
    ) : AsyncTask<Void, Void, String>() {
        /**
         * Set in onPreExecute and stopped in onPostExecute, so the task must go through
         * AsyncTask.execute for both callbacks to run on the UI thread in that order.
         */
        private lateinit var customProgressDialog: CustomProgressDialog

        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog = CustomProgressDialog(context)
            customProgressDialog.start("")
        }

        /**
         * The status starts at -1, so a reply that is not valid JSON or lacks a status keeps -1
         * and counts as failure. Only status 200 yields "Success", for example {"status":200}
         * succeeds and {"status":400} does not.
         */
        override fun doInBackground(vararg voids: Void?): String {
            val jsonMsg = remoteAPI.getPhoneOtp(phoneNoWithCountryCode, true)
            var status: Int = -1
            try {
                val jsonObject = JSONObject(jsonMsg)
                status = Utils.getJsonInt(jsonObject, "status")
                // The message value is read but not kept; only the status decides the result.
                Utils.getJsonString(jsonObject, "message")

            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return when(status){
                200 -> {
                    "Success"
                }

                else -> "Faled"
            }

        }

        /**
         * The local message only feeds the log line below; the branch taken depends on the
         * response string itself.
         */
        override fun onPostExecute(response: String) {
            var message = "Failed"
            when(response){
                "Success"->{
                    message = "Success"

                }
            }
            // The dialog is closed before the listener call or the error alert, so neither appears
            // under a still-open progress dialog.
            customProgressDialog.stop()
            if(response.equals("Success", ignoreCase = true)){
                listener.onOtpTriggered()
            }
            else{
                Utils.showErrorMessage(context,context.getString(R.string.alert_title),context.getString(R.string.get_otp_failed))
            }
            Log.d("OTP Sent",message)
        }
    }

    /**
     * Checks the OTP the user entered. The work runs through validateOtp on a background thread,
     * which fills CacheData on success, and then the listener is notified on the UI thread.
     */
    class VerifyPhoneNumberOTP(
        private val context: Context,
        private val remoteAPI: RemoteAPI,
        private val phoneNoWithCountryCode: String,
        private val phoneNumber: String,
        private val phoneOtp: String,
        private val listener: DriverOtpLoginInterface
    ) : AsyncTask<Void, Void, String>() {
        private lateinit var customProgressDialog: CustomProgressDialog

        override fun onPreExecute() {
            super.onPreExecute()
            customProgressDialog = CustomProgressDialog(context)
            customProgressDialog.start("")
        }

        override fun doInBackground(vararg voids: Void?): String {
            // The business code comes from CacheData, so it must be set before this task runs; if
            // it is null, validateOtp makes no call and the result is "Failed".
            // phoneNoWithCountryCode, not phoneNumber, is what goes to the server.
            val status = validateOtp(CacheData.getInstance().businessCode, phoneNoWithCountryCode, phoneOtp)
            // Only SUCCESS counts; TIMEOUT and INVALID_SESSION both become "Failed" and show the
            // same invalid_phone_otp alert.
            return when(status){
                RemoteAPI.SUCCESS -> "Success"
                else -> "Failed"
            }
        }

        /**
         * By the time this runs on the UI thread, validateOtp has already written the session and
         * settings into CacheData, so onPhoneVerified can read them.
         */
        override fun onPostExecute(response: String) {
            customProgressDialog.stop()
            if (response.equals("Success", ignoreCase = true)) {
                listener.onPhoneVerified()
                CacheData.getInstance()
            } else {
                Utils.showErrorMessage(context,context.getString(R.string.alert_title),context.getString(R.string.invalid_phone_otp))
            }
        }
    }


}
