/*
 * Declares the Retrofit service that maps Kotlin calls onto server endpoints. Each method returns
 * an unexecuted Call whose response Gson parses into a JsonObject, so callers choose enqueue or
 * execute and read the fields themselves. Three request styles recur: form-encoded POSTs whose
 * @Field names become body keys, @Url GET or POST calls where the caller supplies a URL with any
 * query string already built, and POSTs that take a prebuilt RequestBody or multipart parts.
 * Relative paths resolve against the base URL of whichever ApiClient Retrofit instance creates the
 * proxy. @JvmSuppressWildcards makes Kotlin emit plain generic types such as Map<String,
 * RequestBody> rather than wildcard types in the signatures Retrofit reflects on.
 */
package com.caldetia.servicemanager.api

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.PartMap
import retrofit2.http.Url

/* This class contains the RESTful API's to process the Retrofit queries */

@JvmSuppressWildcards
interface ApiInterface {

    /**
     * Every argument is sent as a form field in the request body, so the password stays out of the URL.
     */
    @FormUrlEncoded
    @POST("login")
    fun getLogin(
        @Field("business_code") business_code: String, @Field("login") login: String, @Field(
            "password"
        ) password: String, @Field("phonenumber") phonenumber: String, @Field("lang") lang: String,
        @Field("device_type") device_type: String, @Field("timestamp") timestamp: String,
        @Field("client_version") client_version: String, @Field("azure_sso_login") azure_sso_login: Boolean
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("logout")
    fun logout(
        @Field("business_code") business_code: String,
        @Field("session_id") session_id: String,
        @Field("login") login: String,
        @Field("phonenumber") phonenumber: String,
        @Field("lang") lang: String,
        @Field("user_type") user_type: String
    ): Call<JsonObject>

    @GET
    fun fetchLoads(@Url url: String):Call<JsonObject>

    @GET
    fun fetchTruckDriverLogsForDate(@Url url: String):Call<JsonObject>

    @GET
    fun fetchItems(@Url url: String): Call<JsonObject>

    @GET
    fun callAhead(@Url url: String): Call<JsonObject>

    /**
     * This one-argument overload of logout is a GET, so any session or user data must be inside
     * the URL.
     */
    @GET
    fun logout(@Url url: String): Call<JsonObject>

    @GET
    fun login(@Url url: String): Call<JsonObject>

    @GET
    fun retrieveLogin(@Url url: String): Call<JsonObject>

    /**
     * getActivation and getEnableDriverLogin post identical fields to the same businesscode_check
     * path, so on the wire the two requests are the same.
     */
    @FormUrlEncoded
    @POST("businesscode_check")
    fun getActivation(
            @Field("business_code") business_code: String,
            @Field("timestamp") timestamp: String,
            @Field("client_version") client_version: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("businesscode_check")
    fun getEnableDriverLogin(
            @Field("business_code") business_code: String,
            @Field("timestamp") timestamp: String,
            @Field("client_version") client_version: String
    ): Call<JsonObject>

    @GET
    fun checkActivationCode(@Url url: String): Call<JsonObject>

    @GET
    fun checkDriverLogin(@Url url: String): Call<JsonObject>

    @GET
    fun saveMessageFromClient(@Url url: String): Call<JsonObject>

    @GET
    fun saveMessageApprovedStatusFromClient(@Url url: String): Call<JsonObject>

    @GET
    fun getMessageChatHistory(@Url url: String): Call<JsonObject>

    @GET
    fun setGcmRegistrationId(@Url url: String): Call<JsonObject>

    @GET
    fun getRoutes(@Url url: String): Call<JsonObject>

    @GET
    fun getDriverRoutes(@Url url: String): Call<JsonObject>

    @GET
    fun getCustomerPreviousOrders(@Url url: String): Call<JsonObject>

    @GET
    fun getServiceOrderDetail(@Url url: String): Call<JsonObject>

    @GET
    fun getFormTemplates(@Url url: String): Call<JsonObject>

    @GET
    fun getSchedules(@Url url: String): Call<JsonObject>

    @GET
    fun getUpcomingOrders(@Url url: String): Call<JsonObject>

    /**
     * This method and the update, void and save calls around it change state through GET, so every
     * value they send travels in the URL query rather than in a body.
     */
    @GET
    fun updateRouteEvent(@Url url: String): Call<JsonObject>

    @GET
    fun updatePayment(@Url url: String): Call<JsonObject>

    @GET
    fun updateBilledAmount(@Url url: String): Call<JsonObject>

    @GET
    fun voidPayment(@Url url: String): Call<JsonObject>

    @GET
    fun serviceOrderUpdate(@Url url: String): Call<JsonObject>

    @GET
    fun validateRoute(@Url url: String): Call<JsonObject>


    /**
     * Multipart POST in which each partMap key names a form-data part and file is the binary part.
     * Retrofit leaves out a null file part, but it throws IllegalArgumentException when building
     * the request if any map value is null, despite the nullable value type. This applies to every
     * upload method down to uploadScannedDoc.
     */
    @retrofit2.http.Multipart
    @POST("save_image")
    fun uploadImage(@PartMap partMap: Map<String, RequestBody?>, @Part file: MultipartBody.Part?): Call<JsonObject?>?

    @retrofit2.http.Multipart
    @POST("save_signature")
    fun uploadSignature(@PartMap partMap: Map<String, RequestBody?>, @Part file: MultipartBody.Part?): Call<JsonObject?>?

    @retrofit2.http.Multipart
    @POST("save_payment_signature")
    fun uploadPaymentSignature(@PartMap partMap: Map<String, RequestBody?>, @Part file: MultipartBody.Part?): Call<JsonObject?>?

    @retrofit2.http.Multipart
    @POST("save_survey_signature")
    fun uploadSurveySignature(@PartMap partMap: Map<String, RequestBody?>, @Part file: MultipartBody.Part?): Call<JsonObject?>?

    @retrofit2.http.Multipart
    @POST("save_driver_signature")
    fun uploadDriverSignature(@PartMap partMap: Map<String, RequestBody?>, @Part file: MultipartBody.Part?): Call<JsonObject?>?

    @retrofit2.http.Multipart
    @POST("save_scanned_document")
    fun uploadScannedDoc(
            @PartMap partMap: Map<String, RequestBody?>,
            @Part file: MultipartBody.Part?
    ): Call<JsonObject?>?

    @POST("create_geotab_session")
    fun getGeoTabSessionId(@Body body: RequestBody): Call<JsonObject>

    /**
     * Unlike getGeoTabSessionId, this method declares both the Call and its JsonObject nullable,
     * so Kotlin callers must handle null at both levels.
     */
    @POST("update_geotab_truck")
    fun updateGeoTabTruck(@Body body: RequestBody): Call<JsonObject?>?

    @GET
    fun dispatchAccounts(@Url url: String): Call<JsonObject>

    @GET
    fun etaAtOrder(@Url url: String): Call<JsonObject>

    @GET
    fun fetchRoutes(@Url url: String): Call<JsonObject>

    /**
     * Body-only POSTs like this one send the RequestBody unchanged. Its content type and encoding
     * come from how the caller built it, because Gson is not used on the request side.
     */
    @POST("precall")
    fun precall(@Body body : RequestBody): Call<JsonObject>

    @POST("service_order_items_delivered")
    fun serviceOrderItemsDelivered(@Body body: RequestBody): Call<JsonObject>

    @POST("verify_age")
    fun verifyAge(@Body body: RequestBody): Call<JsonObject>

    @POST("call_customer")
    fun callCustomer(@Body body: RequestBody): Call<JsonObject>

    @POST("update_schedule_window")
    fun updateScheduleWindow(@Body body: RequestBody): Call<JsonObject>

    @POST("update_service_order_cod_details")
    fun uploadCodValues(@Body body: RequestBody): Call<JsonObject>

    @GET
    fun getWaypoints(@Url url: String):Call<JsonObject>

    @POST("service_order_items_checked")
    fun updateCheckedItems(@Body body: RequestBody): Call<JsonObject>

    @GET
    fun getTimeWindows(@Url url: String): Call<JsonObject>

    @GET
    fun surveyDecline(@Url url: String): Call<JsonObject>

    @GET
    fun surveyEmail(@Url url: String): Call<JsonObject>

    @GET
    fun getSurveyQuestions(@Url url: String): Call<JsonObject>

    @GET
    fun postSurvey(@Url url: String): Call<JsonObject>

    @GET
    fun sendArrivalNotification(@Url url: String): Call<JsonObject>

    @GET
    fun sendDeliveryReceipt(@Url url: String): Call<JsonObject>

    @GET
    fun sendPaymentInvoice(@Url url: String): Call<JsonObject>

    @GET
    fun gpsActive(@Url url: String): Call<JsonObject>

    /**
     * A POST with no body parameter, for which Retrofit sends an empty body. Any status data
     * therefore has to be in the URL.
     */
    @POST
    fun gpsStatus(@Url url: String): Call<JsonObject>

    @GET
    fun track(@Url url: String): Call<JsonObject>

    /**
     * Each pf/sales_person_api call carries business_code, session_id and login as form fields,
     * followed by its own fields. Here from_date and to_date are plain strings, and no date format
     * is enforced at this layer.
     */
    @FormUrlEncoded
    @POST("pf/sales_person_api/calendar_routes")
    fun fetchcalendar(
            @Field("business_code") business_code: String,
            @Field("session_id") session_id: String,
            @Field("login") login: String,
            @Field("from_date") from_date: String,
            @Field("to_date") to_date: String
    ): Call<JsonObject>

    /**
     * page is an Int that Retrofit writes with toString, so 2 is sent as page=2. search goes
     * through form encoding, so a value like "a b" is sent as a+b.
     */
    @FormUrlEncoded
    @POST("pf/sales_person_api/customers")
    fun getPFCustomers(
        @Field("business_code") business_code: String,
        @Field("session_id") session_id: String,
        @Field("login") login: String,
        @Field("search") search: String,
        @Field("page") page: Int
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("pf/sales_person_api/customer_info")
    fun getPFCustomerInfo(
        @Field("business_code") business_code: String,
        @Field("session_id") session_id: String,
        @Field("login") login: String,
        @Field("ext_customer_id") ext_customer_id: String
    ): Call<JsonObject>

    /**
     * cache_key is sent exactly as given. This method and getPFPlanOrders take the same fields and
     * differ only in path.
     */
    @FormUrlEncoded
    @POST("pf/sales_person_api/orders")
    fun getPFOrders(
        @Field("business_code") business_code: String,
        @Field("session_id") session_id: String,
        @Field("login") login: String,
        @Field("date") date: String,
        @Field("cache_key") cache_key: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("pf/sales_person_api/plan_orders")
    fun getPFPlanOrders(
        @Field("business_code") business_code: String,
        @Field("session_id") session_id: String,
        @Field("login") login: String,
        @Field("date") date: String,
        @Field("cache_key") cache_key: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("pf/sales_person_api/order_info")
    fun getPFOrdersInfo(
        @Field("business_code") business_code: String,
        @Field("session_id") session_id: String,
        @Field("login") login: String,
        @Field("order_number") order_number: String
    ): Call<JsonObject>

    /**
     * The coordinates are Strings, so the caller controls their decimal formatting: "40.71" goes
     * out character for character.
     */
    @FormUrlEncoded
    @POST("pf/sales_person_api/order_eta")
    fun postOrderEta(
        @Field("business_code") business_code: String,
        @Field("session_id") session_id: String,
        @Field("login") login: String,
        @Field("order_number") order_number: String,
        @Field("sales_lat") sales_lat: String,
        @Field("sales_lng") sales_lng: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("pf/sales_person_api/update_settings")
    fun postUpdateSettings(
        @Field("business_code") business_code: String,
        @Field("session_id") session_id: String,
        @Field("login") login: String,
        @Field("eta_delay_alert") etaalert: String,
        @Field("undelivered_items_alert") undeliveredalert: String
    ): Call<JsonObject>

    @GET
    fun geoTabAuth(@Url url: String): Call<JsonObject>

    @GET
    fun getDVIRForms(@Url url: String):Call<JsonObject>

    @POST("dvir_form_submission")
    fun uploadDVIRFormSubmission(@Body body: RequestBody):Call<JsonObject>

    @GET
    fun fetchFormTemplates(@Url url: String):Call<JsonObject>

    @GET
    fun fetchAdvanceFormData(@Url url: String): Call<JsonObject>

    @GET
    fun fetchOrderAdvanceFormData(@Url url: String): Call<JsonObject>

    @POST
    fun sendOrderAdvancedForm(@Url url: String, @Body body: RequestBody): Call<JsonObject>

    @POST("event_status")
    fun syncEventStatus(@Body body: RequestBody): Call<JsonObject>

    @GET
    fun syncEvent(@Url url: String): Call<JsonObject>

    @POST("create_upcoming_order")
    fun createUpcomingOrder(@Body body: RequestBody): Call<JsonObject>

    @POST("gps_event")
    fun uploadGpsEvent(@Body body: RequestBody): Call<JsonObject>

    @POST("save_route")
    fun saveRoute(@Body body: RequestBody): Call<JsonObject>

    @GET
    fun fetchCalculateTime(@Url url: String):Call<JsonObject>

    @POST("add_line_items")
    fun addLineItems(@Body body: RequestBody): Call<JsonObject>

    @POST("save_custom_fields")
    fun syncCustomFields(@Body formData: RequestBody): Call<JsonObject>

    @POST("send_inspection_report")
    fun sendInspectionReport(@Body body: RequestBody): Call<JsonObject>

    @POST("submit_release_forms")
    fun uploadReleaseForms(@Body body: RequestBody): Call<JsonObject>

    @GET
    fun customerEmail(@Url url: String): Call<JsonObject>

    @POST("save_truck_driver_logs")
    fun saveTruckDriverLogs(@Body body: RequestBody):Call<JsonObject>

    @GET
    fun fetchDriverScores(@Url url: String):Call<JsonObject>

    @GET
    fun fetchDriverScoreEvents(@Url url: String):Call<JsonObject>


    /**
     * Deletion goes through a POST with a body, not through HTTP DELETE.
     */
    @POST("delete_truck_driver_log")
    fun deleteTruckDriverLog(@Body formData: RequestBody): Call<JsonObject>

    /**
     * The driver OTP pair uses the form keys phone_number and otp_code, while the v1 endpoints
     * below use phone_no and otp.
     */
    @FormUrlEncoded
    @POST("request_driver_otp")
    fun requestDriverOtp(
        @Field("phone_number") phoneNumber: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("verify_driver_otp")
    fun verifyDriverOtp(
        @Field("phone_number") phoneNumber: String,
        @Field("otp_code") otp: String
    ): Call<JsonObject>

    /**
     * requestOtp and requestOtpWithLoad post to the same v1/request-otp path; the WithLoad variant
     * adds the load_id and business_code fields.
     */
    @FormUrlEncoded
    @POST("v1/request-otp")
    fun requestOtp(
        @Field("phone_no") phoneNumber: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("v1/request-otp")
    fun requestOtpWithLoad(
        @Field("phone_no") phoneNumber: String,
        @Field("load_id") loadId: String,
        @Field("business_code") businessCode: String
    ): Call<JsonObject>

    /**
     * verifyOtp and verifyOtpWithLoad share v1/verify-otp in the same way. The server can tell
     * them apart only by whether load_id and business_code are present.
     */
    @FormUrlEncoded
    @POST("v1/verify-otp")
    fun verifyOtp(
        @Field("phone_no") phoneNumber: String,
        @Field("otp") otp: String
    ): Call<JsonObject>

    @FormUrlEncoded
    @POST("v1/verify-otp")
    fun verifyOtpWithLoad(
        @Field("phone_no") phoneNumber: String,
        @Field("otp") otp: String,
        @Field("load_id") loadId: String,
        @Field("business_code") businessCode: String
    ): Call<JsonObject>

    /**
     * The connect timeout comes from the OkHttpClient behind the Retrofit instance used. If
     * getSchedulesPingClient built that instance, a host that does not answer fails after 3000 ms.
     */
    @GET
    fun ping(@Url url: String): Call<JsonObject>

}
