/*
 * Builds every request in one of three shapes: query URLs through url(), JSON bodies through
 * body(), and multipart forms through partMap, filePart and multipart. By default each shape
 * prepends the session values from CacheData. Every call passes through execute, which runs it
 * synchronously and sets respCode from the reply's error_code, the HTTP code, or TIMEOUT. status()
 * returns that code and text() returns the raw reply. Several fetch methods then parse the reply
 * into CacheData preferences or Room tables. The companion's validlogin flag is updated by
 * getResponseCode, login and logout, and other code can read it.
 */
package com.caldetia.servicemanager.api

import android.content.Context
import android.util.Log
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.model.AdvanceFormModel
import com.caldetia.servicemanager.model.DVIRBufferFields
import com.caldetia.servicemanager.model.FormTemplate
import com.caldetia.servicemanager.model.Forms
import com.caldetia.servicemanager.model.GeoFenceOrder
import com.caldetia.servicemanager.model.GpsArriveDepartModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderItems
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.model.ServiceOrderService
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormDataAccess
import com.caldetia.servicemanager.room.dataAccess.ScheduledStopDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceRouteDbDataAccess
import com.caldetia.servicemanager.room.entity.CombinedCustomVariableBuffer
import com.caldetia.servicemanager.room.entity.DriverLogsBuffer
import com.caldetia.servicemanager.room.entity.EventStatusBuffer
import com.caldetia.servicemanager.room.entity.GpsBuffer
import com.caldetia.servicemanager.room.entity.InstantMessage
import com.caldetia.servicemanager.room.entity.InstantMessageBuffer
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import com.caldetia.servicemanager.room.entity.ServiceOrderCustomerEmailBuffer
import com.caldetia.servicemanager.room.entity.ServiceOrderDeclineSurveyBuffer
import com.caldetia.servicemanager.room.entity.ServiceOrderDoc
import com.caldetia.servicemanager.room.entity.ServiceOrderImage
import com.caldetia.servicemanager.room.entity.ServiceOrderNote
import com.caldetia.servicemanager.room.entity.ServiceOrderSurveyBuffer
import com.caldetia.servicemanager.room.entity.ServiceOrderSurveyLaterBuffer
import com.caldetia.servicemanager.room.entity.ServiceRouteDb
import com.caldetia.servicemanager.room.entity.TrackServiceBuffer
import com.caldetia.servicemanager.room.entity.VerifyAgeBuffer
import com.google.gson.JsonObject
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.io.File
import java.io.IOException
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Every server call of the app. Calls are synchronous (Retrofit execute), so callers run them off
 * the main thread. Int methods return the status (the reply's error_code, or TIMEOUT when the
 * server could not be reached); String methods return the raw JSON reply, or "" when there is none.
 */
class RemoteAPI(context: Context?) {

    /**
     * Prefers the application context when it is the CacheData subclass, then the given context
     * itself, then the static CacheData.instance.
     */
    var cacheData: CacheData? = (context?.applicationContext as? CacheData) ?: (context as? CacheData) ?: CacheData.instance
    /**
     * With a null context, the CacheData object is used as the Context, so a CacheData must be
     * available at that point.
     */
    private val context: Context = context ?: cacheData as Context
    /**
     * Overwritten by every execute on this instance. Read it straight after the call whose status
     * it should describe.
     */
    var respCode: Int = NO_DATA

    // ---------------------------------------------------------------- plumbing

    /**
     * "<scheme>://<domain>/api/". The scheme may be part of the domain ("http://127.0.0.1:8080");
     * without one https is used. A domain that already ends in /api is not given a second one.
     */
    fun getBaseUrl(domain: String? = cacheData?.serverDomain): String {
        // A null domain is treated as an empty string. Surrounding spaces are removed before the
        // scheme check.
        var url = domain?.trim() ?: ""
        if (!url.contains("://")) url = "https://$url"
        url = url.trimEnd('/')
        return if (url.endsWith("/api")) "$url/" else "$url/api/"
    }

    private fun service(): ApiInterface? {
        val base = getBaseUrl()
        // The cached client keeps the first base URL; rebuild it when the server domain changed.
        if (ApiClient.retrofit != null && ApiClient.retrofit?.baseUrl().toString() != base) {
            ApiClient.invalidateDTDClient()
        }
        // Returns null when ApiClient yields no Retrofit. execute then reports NO_DATA for the
        // null call.
        return ApiClient.getDTDClient(base)?.create(ApiInterface::class.java)
    }

    /** A client for another host (a load's business host, the velocity OTP domain). */
    private fun service(domain: String?): ApiInterface? {
        // No host given, or a host that resolves to the same base URL, reuses the shared client
        // instead of building a new one.
        if (domain == null || domain.isEmpty()) return service()
        val base = getBaseUrl(domain)
        if (base == getBaseUrl()) return service()
        return try {
            // A new OkHttp client is built for every call to another host. It uses one-minute
            // connect and read timeouts and fails at once when there is no network.
            val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .addInterceptor(NetworkConnectionInterceptor(context))
                .build()
            Retrofit.Builder()
                .baseUrl(base)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiInterface::class.java)
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
            null
        }
    }

    private fun pfService(): ApiInterface? {
        val base = getBaseUrl()
        // Dropping the cached private-fleet Retrofit when its base URL differs makes getClient
        // build one for the current server domain.
        if (ApiClient.pfRetrofit != null && ApiClient.pfRetrofit?.baseUrl().toString() != base) {
            ApiClient.pfRetrofit = null
        }
        return ApiClient.getClient(base)?.create(ApiInterface::class.java)
    }

    /**
     * Runs the call and keeps the reply. respCode is the reply's error_code, else the HTTP code;
     * TIMEOUT when the server could not be reached.
     */
    private fun execute(call: Call<out JsonObject?>?): String? {
        // A null call means no client could be made, for example from a bad base URL. It is
        // reported as NO_DATA with no body.
        if (call == null) {
            respCode = NO_DATA
            return null
        }
        return try {
            val response = call.execute()
            // For a non-2xx reply Retrofit leaves body() null, so the error body's text is used
            // instead. That way a JSON error_code in it is still read.
            val raw = response.body()?.toString() ?: response.errorBody()?.string()
            respCode = getResponseCode(raw)
            // The HTTP code is used only when the reply has no error_code at all. A 500 with an
            // HTML page gives 500, while {"error_code":"301"} keeps 301 even though it equals
            // NO_DATA.
            if (respCode == NO_DATA && !hasErrorCode(raw) && response.code() != 0) {
                respCode = response.code()
            }
            raw
        } catch (e: IOException) {
            e.printStackTrace()
            // IOException covers the interceptor's NoConnectivityException as well as socket
            // timeouts, so "offline" and "too slow" both become TIMEOUT.
            respCode = TIMEOUT
            null
        } catch (e: Exception) {
            e.printStackTrace()
            // Any other failure, such as a converter error on a non-JSON 2xx body, is reported as
            // NO_DATA.
            respCode = NO_DATA
            null
        }
    }

    /**
     * Keeps only the code. Callers that need the reply body use execute or text instead.
     */
    private fun status(call: Call<out JsonObject?>?): Int {
        execute(call)
        return respCode
    }

    /**
     * Turns "no reply" into "" so that String methods never return null.
     */
    private fun text(call: Call<out JsonObject?>?): String = execute(call) ?: ""

    private fun hasErrorCode(raw: String?): Boolean = try {
        // Separates a reply that states its own code from one that has none. Only in the second
        // case does execute fall back to the HTTP code.
        raw != null && JSONObject(raw).has("error_code")
    } catch (e: JSONException) {
        false
    }

    /**
     * The reply's error_code, or NO_DATA for an empty or non-JSON reply. Also updates validlogin
     * from is_user_logged_in (and an INVALID_SESSION code).
     */
    fun getResponseCode(raw: String?): Int {
        // Runs inside every execute, so any reply can flip validlogin, not only login replies.
        if (raw == null || raw.isEmpty()) return NO_DATA
        try {
            val json = JSONObject(raw)
            if (json.has("is_user_logged_in")) {
                // optBoolean also accepts the strings "true" and "false". Any other value leaves
                // the flag true.
                validlogin = json.optBoolean("is_user_logged_in", true)
            }
            if (json.has("error_code")) {
                // Read as text and trimmed, so both 200 and " 200" give 200. A non-numeric code
                // gives NO_DATA.
                val code = json.optString("error_code").trim().toIntOrNull() ?: NO_DATA
                // A 401 error_code marks the session as lost even when is_user_logged_in is
                // missing.
                if (code == INVALID_SESSION) validlogin = false
                return code
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return NO_DATA
    }

    fun getJsonString(json: JSONObject?, key: String): String {
        // Missing keys and JSON null both give "". Other values give their text, so 12 becomes
        // "12" and a nested object becomes its JSON.
        if (json == null || !json.has(key) || json.isNull(key)) return ""
        return try {
            json.get(key).toString()
        } catch (e: JSONException) {
            ""
        }
    }

    /** Wakes the thread waiting in logout for this call (used by LogoutCallback). */
    fun notify(call: Any) {
        (call as java.lang.Object).notifyAll()
    }

    /**
     * Uses form encoding: null becomes "", and "a b&c" becomes "a+b%26c". Keys are never encoded,
     * only values.
     */
    private fun enc(value: Any?): String = URLEncoder.encode(value?.toString() ?: "", "UTF-8")

    /** A relative @Url with the session values and the given query parameters. */
    private fun url(path: String, vararg params: Pair<String, Any?>, withSession: Boolean = true): String {
        // Session values come first unless withSession is false. Callers that pass their own
        // business_code, login and session_id turn it off.
        val all = ArrayList<Pair<String, Any?>>()
        if (withSession) all.addAll(sessionParams())
        all.addAll(params)
        val sb = StringBuilder(path)
        var first = true
        for ((key, value) in all) {
            // For example, url("ping", "type" to "x", withSession = false) gives "ping?type=x".
            sb.append(if (first) '?' else '&')
            first = false
            sb.append(key).append('=').append(enc(value))
        }
        return sb.toString()
    }

    /**
     * The values may be null. url writes null as "", body writes it as "", and part writes it as
     * an empty text part.
     */
    private fun sessionParams(): List<Pair<String, Any?>> = listOf(
        "business_code" to cacheData?.businessCode,
        "login" to safeLogin(),
        "session_id" to cacheData?.sessionID,
        "device_type" to "android",
        "client_version" to clientVersion()
    )

    /**
     * Any failure while reading the cached login becomes an empty login rather than an aborted
     * request.
     */
    private fun safeLogin(): String = try {
        cacheData?.login ?: ""
    } catch (e: Exception) {
        ""
    }

    /** A JSON body with the session values and the given fields. */
    private fun body(vararg params: Pair<String, Any?>): RequestBody {
        val json = JSONObject()
        // Session values fall back to "", but extra fields fall back to JSON null, so the server
        // sees a missing field as null.
        for ((key, value) in sessionParams()) json.put(key, value ?: "")
        // Values are put as objects, so a JSONArray such as the orders of updateCheckedItems is
        // nested as an array, not as a string.
        for ((key, value) in params) json.put(key, value ?: JSONObject.NULL)
        return json.toString().toRequestBody("application/json; charset=utf-8".toMediaTypeOrNull())
    }

    private fun part(value: Any?): RequestBody =
        (value?.toString() ?: "").toRequestBody("text/plain".toMediaTypeOrNull())

    /**
     * A LinkedHashMap keeps the session values first. A field with the same name given afterwards
     * replaces the session value, as uploadPaymentSignature does for business_code.
     */
    private fun partMap(vararg params: Pair<String, Any?>): Map<String, RequestBody?> {
        val map = LinkedHashMap<String, RequestBody?>()
        for ((key, value) in sessionParams()) map[key] = part(value)
        for ((key, value) in params) map[key] = part(value)
        return map
    }

    /** The file part "file", or null when the path is not a readable local file. */
    private fun filePart(path: String?, mime: String = "image/jpeg"): MultipartBody.Part? {
        // Without a usable path the request is still sent, just with no file part.
        if (path == null || path.isEmpty()) return null
        val file = File(path.removePrefix("file://"))
        if (!file.exists()) return null
        return MultipartBody.Part.createFormData("file", file.name, file.asRequestBody(mime.toMediaTypeOrNull()))
    }

    /** A multipart body of the fields and the file part, for calls that take a plain @Body. */
    private fun multipart(parts: Map<String, RequestBody?>, file: MultipartBody.Part?): RequestBody {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // Null values are sent as empty text parts, so every field name is still present.
        for ((key, value) in parts) builder.addFormDataPart(key, null, value ?: part(null))
        if (file != null) builder.addPart(file)
        return builder.build()
    }

    /**
     * Sent with many requests as client_version. A failed package lookup gives "".
     */
    private fun clientVersion(): String = try {
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }

    /**
     * Epoch seconds, with null meaning now. For example, 12,345 ms gives 12.
     */
    private fun seconds(cal: Calendar?): Long = (cal ?: Calendar.getInstance()).timeInMillis / 1000

    /**
     * US locale keeps the digits ASCII. A null calendar sends an empty date parameter.
     */
    private fun ymd(cal: Calendar?): String =
        if (cal == null) "" else SimpleDateFormat("yyyy-MM-dd", Locale.US).format(cal.time)

    /** Top-level reply fields as strings (objects and arrays as their JSON text). */
    private fun toMap(raw: String?): HashMap<String, String> {
        val map = HashMap<String, String>()
        // No reply at all, from a timeout or no client, is marked with CONNECTION=FALSE. This lets
        // callers tell it apart from an empty JSON reply.
        if (raw == null) {
            map["CONNECTION"] = "FALSE"
            return map
        }
        try {
            val json = JSONObject(raw)
            val keys = json.keys()
            while (keys.hasNext()) {
                val key = keys.next()
                // JSON nulls are left out, so map lookups return null for them exactly as for
                // missing keys. A non-JSON reply gives an empty map.
                if (!json.isNull(key)) map[key] = json.get(key).toString()
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return map
    }

    // ---------------------------------------------------------------- login and activation

    fun login(businessCode: String?, login: String?, password: String?, deviceId: String?, azureSSOLogin: Boolean): HashMap<String, String> {
        // A velocity load logs in on its own business host.
        val route = cacheData?.route
        // The route's own host is used only when the cached route belongs to the business being
        // logged into. Otherwise the shared server is used.
        val host = if (route != null && route.business_code == businessCode) route.business_host_url else null
        val call = service(host)?.getLogin(
            businessCode ?: "", login ?: "", password ?: "",
            deviceId ?: "", Locale.getDefault().language,
            "android", seconds(null).toString(),
            clientVersion(), azureSSOLogin
        )
        val raw = execute(call)
        val map = toMap(raw)
        // Success means a session_id came back. This overrides what getResponseCode set during
        // execute.
        validlogin = map["session_id"] != null
        if (map["session_id"] != null) storeLoginValues(map)
        return map
    }

    /** Session values Login does not store itself. */
    private fun storeLoginValues(map: HashMap<String, String>) {
        val cache = cacheData ?: return
        // toMap has already dropped nulls, so each setter runs only for keys that are present with
        // a value.
        map["truck_info"]?.let { cache.setTruckInfo(it) }
        map["driver_info"]?.let { cache.setDriverInfo(it) }
        map["aws_access_key"]?.let { cache.awsAccessKey = it }
        map["aws_secret_key"]?.let { cache.awsSecretKey = it }
        map["aws_bucket_name"]?.let { cache.awsBucketName = it }
        map["survey_questions"]?.let { cache.saveSurveyQuestionsJSON(it) }
        // toBoolean is true only for "true" in any case. "1" gives false.
        map["enable_video_upload"]?.let { cache.enableVideoUploadFlag = it.toBoolean() }
        map["enable_start_finish_route"]?.let { cache.enableStartFinishRoute = it.toBoolean() }
    }

    /**
     * Sends the given credentials instead of the cached session values, because the session may
     * have expired.
     */
    fun retrieveLogin(login: String?, sessionId: String?, businessCode: String?, password: String?, deviceId: String?): String {
        val raw = execute(
            service()?.retrieveLogin(
                url(
                    "retrieve_login",
                    "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "password" to password, "phonenumber" to deviceId, withSession = false
                )
            )
        )
        if (respCode == SUCCESS && raw != null) {
            // A reply without a session_id keeps the cached one.
            val newSession = getJsonString(JSONObject(raw), "session_id")
            if (newSession.isNotEmpty()) cacheData?.sessionID = newSession
            validlogin = true
        }
        return raw ?: ""
    }

    fun logout(businessCode: String?, login: String?, deviceId: String?, isGeoTabLogin: Boolean) {
        // Without a client nothing is sent and validlogin stays as it was.
        val call = service()?.logout(
            businessCode ?: "", cacheData?.sessionID ?: "", login ?: "", deviceId ?: "",
            Locale.getDefault().language, cacheData?.userType ?: ""
        ) ?: return
        // Run synchronously; LogoutCallback reads the reply (GeoTab values) on this thread.
        val callback = LogoutCallback(isGeoTabLogin, this)
        try {
            // Runs on the calling thread and passes the response straight to LogoutCallback,
            // instead of using Retrofit's enqueue.
            callback.onResponse(call, call.execute())
        } catch (e: IOException) {
            // A network failure still reaches the callback through onFailure, with respCode set to
            // TIMEOUT.
            respCode = TIMEOUT
            callback.onFailure(call, e)
        }
        // The session counts as ended locally whatever the server answered.
        validlogin = false
    }

    fun logoutPF(businessCode: String?, login: String?, deviceId: String?, userType: String?): Int {
        val result = status(
            service()?.logout(
                businessCode ?: "", cacheData?.sessionID ?: "", login ?: "", deviceId ?: "",
                Locale.getDefault().language, userType ?: ""
            )
        )
        // Cleared even when the logout call failed.
        validlogin = false
        return result
    }

    fun checkActivationCode(businessCode: String?): Int {
        // The reply is parsed only after a SUCCESS code, and storeActivationValues copies its
        // settings into the cache.
        val raw = execute(service()?.getActivation(businessCode ?: "", seconds(null).toString(), clientVersion()))
        if (respCode == SUCCESS && raw != null) storeActivationValues(JSONObject(raw))
        return respCode
    }

    fun checkDriverLogin(): Int {
        // Uses the cached business code, unlike checkActivationCode, which takes one as a
        // parameter.
        val raw = execute(
            service()?.getEnableDriverLogin(cacheData?.businessCode ?: "", seconds(null).toString(), clientVersion())
        )
        if (respCode == SUCCESS && raw != null) storeActivationValues(JSONObject(raw))
        return respCode
    }

    private fun storeActivationValues(json: JSONObject) {
        val cache = cacheData ?: return
        // Each setting is overwritten only when its key is present, so omitted keys keep earlier
        // values. enable_driver_login is kept as text, while the other flags go through optBoolean
        // with a default of false.
        if (json.has("enable_driver_login")) cache.enableDriverLogin = getJsonString(json, "enable_driver_login")
        if (json.has("enable_driver_login_with_azure_ad_sso")) cache.enableDriverLoginWithAzureADSSO = json.optBoolean("enable_driver_login_with_azure_ad_sso")
        if (json.has("azure_secret_key")) cache.azureSecretKey = getJsonString(json, "azure_secret_key")
        if (json.has("azure_client_id")) cache.azureClientId = getJsonString(json, "azure_client_id")
        if (json.has("azure_tenant")) cache.azureTenant = getJsonString(json, "azure_tenant")
        if (json.has("enable_driver_otp_login")) cache.enableDriverOtpLogin = json.optBoolean("enable_driver_otp_login")
        if (json.has("enable_order_level_otp")) cache.enableOrderLevelOtp = json.optBoolean("enable_order_level_otp")
        // This domain is later used by velocityDomain for the activation OTP and load calls.
        if (json.has("velocity_domain")) cache.velocityOTPServerDomain = getJsonString(json, "velocity_domain")
    }

    fun registerGcmId(businessCode: String?, login: String?, regId: String?) {
        // Queued asynchronously. RegisterGcmIdCallback handles the reply, and respCode is not
        // touched.
        service()?.setGcmRegistrationId(
            url("set_gcm_registration_id", "business_code" to businessCode, "login" to login, "registration_id" to regId)
        )?.enqueue(RegisterGcmIdCallback())
    }

    fun getPhoneOtp(phoneNumber: String?, orderLevel: Boolean): String =
        text(service()?.requestDriverOtp(phoneNumber ?: ""))

    fun verifyPhoneNumberOtp(phoneNumber: String?, otp: String?): String =
        text(service()?.verifyDriverOtp(phoneNumber ?: "", otp ?: ""))

    fun verifyPhoneAndOtp(phoneNumber: String?, routeOtp: String?): String =
        text(service()?.validateRoute(url("validate_route_otp", "phone_number" to phoneNumber, "route_otp" to routeOtp, withSession = false)))

    fun verifyPhoneNumberOtpOrderLevel(businessCode: String?, phoneNumber: String?, otp: String?): HashMap<String, String> {
        // An order-level OTP login against the login endpoint. The reply is handled the same way
        // as in login.
        val raw = execute(
            service()?.login(
                url(
                    "login",
                    "business_code" to businessCode, "phonenumber" to phoneNumber, "otp" to otp,
                    "order_level_otp" to true, "lang" to Locale.getDefault().language,
                    "device_type" to "android", "timestamp" to seconds(null),
                    "client_version" to clientVersion(), withSession = false
                )
            )
        )
        val map = toMap(raw)
        validlogin = map["session_id"] != null
        if (map["session_id"] != null) storeLoginValues(map)
        return map
    }

    /**
     * When no domain has been stored, service(null) falls back to the main server.
     */
    private fun velocityDomain(): String? = cacheData?.velocityOTPServerDomain

    fun requestActivationOtp(phoneNumber: String?): String =
        text(service(velocityDomain())?.requestOtp(phoneNumber ?: ""))

    fun verifyActivationOtp(phoneNumber: String?, otp: String?): String =
        text(service(velocityDomain())?.verifyOtp(phoneNumber ?: "", otp ?: ""))

    fun requestLoadOtp(phoneNumber: String?, businessHostUrl: String?, businessCode: String?, loadId: String?): String =
        text(service(businessHostUrl)?.requestOtpWithLoad(phoneNumber ?: "", loadId ?: "", businessCode ?: ""))

    fun verifyLoadOtp(phoneNumber: String?, otp: String?, businessHostUrl: String?, businessCode: String?, loadId: String?): String =
        text(service(businessHostUrl)?.verifyOtpWithLoad(phoneNumber ?: "", otp ?: "", loadId ?: "", businessCode ?: ""))

    fun fetchLoads(driverCode: String?, loadType: String?, page: Any?): String =
        text(service(velocityDomain())?.fetchLoads(url("loads", "driver_code" to driverCode, "load_type" to loadType, "page" to page, withSession = false)))

    fun getGeoTabSessionId(businessCode: String?, userName: String?, database: String?, server: String?, password: String?): Int {
        // Sent as a JSON body. The session values come first, then the explicit business_code,
        // which replaces the session one in the JSON object.
        val raw = execute(
            service()?.getGeoTabSessionId(
                body("business_code" to businessCode, "username" to userName, "database" to database, "server" to server, "password" to password)
            )
        )
        // Only the keys present in a successful reply replace the cached GeoTab values.
        if (respCode == SUCCESS && raw != null) {
            val json = JSONObject(raw)
            if (json.has("session_id")) cacheData?.geoTabSessionId = getJsonString(json, "session_id")
            if (json.has("server")) cacheData?.geoTabServer = getJsonString(json, "server")
            if (json.has("database")) cacheData?.geoTabDatabase = getJsonString(json, "database")
            if (json.has("username")) cacheData?.geoTabUserName = getJsonString(json, "username")
        }
        return respCode
    }

    fun fetchDispatchAccounts(): Int {
        val raw = execute(service()?.dispatchAccounts(url("dispatch_accounts")))
        // The raw reply is kept whole as a preference for later parsing.
        if (respCode == SUCCESS && raw != null) cacheData?.setStringPreference("dispatch_accounts", raw)
        return respCode
    }

    fun checkPing(type: String?, buffer: String?, start: String?, gpsStatus: String?): String =
        text(service()?.ping(url("ping", "type" to type, "buffer" to buffer, "timestamp" to start, "gps_status" to gpsStatus)))

    // ---------------------------------------------------------------- routes and orders

    /**
     * Stores the reply: "routes" rows in ServiceRouteDb (and the route id per date), "schedules"
     * rows as ScheduledStop (attribute_data = the order or event JSON).
     */
    fun fetchServiceOrdersNew(businessCode: String?, login: String?, sessionId: String?, start: Calendar?, end: Calendar?, orderNumber: String?, dispatchAccount: String?): Int {
        // Passes its own credentials without session values. A null start or end sends an empty
        // date.
        val raw = execute(
            service()?.getRoutes(
                url(
                    "schedules", "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "start_date" to ymd(start), "end_date" to ymd(end), "order_number" to orderNumber,
                    "dispatch_account" to dispatchAccount, withSession = false
                )
            )
        )
        // On failure the stored routes and stops are left untouched.
        if (respCode != SUCCESS || raw == null) return respCode
        try {
            val json = JSONObject(raw)
            // Business-wide values are copied as text only when the reply carries them.
            if (json.has("business_survey_questions")) cacheData?.businessSurveyQuestions = getJsonString(json, "business_survey_questions")
            if (json.has("business_required_forms")) cacheData?.businessRequiredForms = getJsonString(json, "business_required_forms")
            if (json.has("active_routes_count")) cacheData?.activeRouteCount = getJsonString(json, "active_routes_count")
            val routes = json.optJSONArray("routes") ?: JSONArray()
            for (i in 0 until routes.length()) {
                val r = routes.getJSONObject(i)
                val route = ServiceRouteDb()
                route.route_id = getJsonString(r, "route_id")
                route.date = getJsonString(r, "date")
                // A route without an end_date ends on its start date.
                route.end_date = getJsonString(r, "end_date").ifEmpty { route.date }
                route.truck_weight = getJsonString(r, "truck_weight")
                route.read_only = getJsonString(r, "read_only")
                // Missing job times are stored as 0.
                route.job_start = r.optLong("job_start", 0)
                route.job_finish = r.optLong("job_finish", 0)
                ServiceRouteDbDataAccess.insert(route)
                try {
                    val day = Calendar.getInstance()
                    // The date must be yyyy-MM-dd. A missing or bad date only skips the
                    // date-to-route mapping: the route row itself is already inserted.
                    day.time = SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(route.date ?: "")!!
                    // Keys the mapping by the date text Utils.getDateAsMMDDYYYY builds, so later
                    // lookups by day find this route id.
                    cacheData?.setServiceRouteIBasedOnDate(Utils.getDateAsMMDDYYYY(day), route.route_id)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            val schedules = json.optJSONArray("schedules") ?: JSONArray()
            for (i in 0 until schedules.length()) {
                val s = schedules.getJSONObject(i)
                val stop = ScheduledStop()
                stop.schedule_type = getJsonString(s, "schedule_type")
                // A stop without seq_number takes its position in the array, so the first stop
                // gets 0.
                stop.seq_number = s.optInt("seq_number", i)
                stop.scheduled_at = s.optLong("scheduled_at", 0)
                stop.route_id = getJsonString(s, "route_id")
                stop.schedule_id = getJsonString(s, "schedule_id")
                stop.stop_id = s.optInt("stop_id", 0)
                stop.truck = getJsonString(s, "truck")
                stop.drivers = getJsonString(s, "drivers")
                stop.attribute_data = getJsonString(s, "attribute_data")
                // Each stop replaces any stored row for it one by one, so stops not in this reply
                // are not removed.
                ScheduledStopDataAccess.deleteAndInsertScheduleStop(stop)
                // With auto arrive on, each of today's orders is queued for GeoFenceWorker.
                if (cacheData?.enableAutoArrive == true && stop.isOrder && Utils.sameDay(Utils.today(), Calendar.getInstance().apply { timeInMillis = stop.scheduled_at })) {
                    // Stops whose order cannot be built are skipped. contains relies on
                    // GeoFenceOrder's equality to avoid adding the same fence twice.
                    stop.getServiceOrder(context)?.let { order ->
                        val fence = GeoFenceOrder(order.id ?: "", order.lat, order.lon, order.delivery_radius)
                        if (!CacheData.geoFenceOrders.contains(fence)) CacheData.geoFenceOrders.add(fence)
                    }
                }
            }
            // The fence list is static and accumulates across fetches. Work is scheduled only when
            // at least one fence exists.
            if (cacheData?.enableAutoArrive == true && CacheData.geoFenceOrders.size > 0) Utils.createWork()
        } catch (e: JSONException) {
            // A malformed reply returns NO_DATA, but rows written before the error stay stored.
            e.printStackTrace()
            return NO_DATA
        }
        return respCode
    }

    /** Keeps the reply ({"routes":[{date,end_date}]}) in the monthly_schedule preference. */
    fun fetchMonthlySchedule(businessCode: String?, login: String?, sessionId: String?, start: Calendar?, end: Calendar?): Int {
        val raw = execute(
            service()?.getSchedules(
                url(
                    "monthly_schedule", "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "start_date" to ymd(start), "end_date" to ymd(end), withSession = false
                )
            )
        )
        // The raw reply is kept for later parsing. Nothing is written on failure.
        if (respCode == SUCCESS && raw != null) cacheData?.setStringPreference("monthly_schedule", raw)
        return respCode
    }

    /**
     * Fetches one order ("service_order" in the reply) and writes it into its stored stop; in
     * previous-order mode it becomes the cached previous order.
     */
    fun updateServiceOrder(businessCode: String?, login: String?, sessionId: String?, deviceId: String?, serviceOrder: ServiceOrder?, orderId: String?): Int {
        // Sends its own credentials plus both order_id and the order's number. Either may be null,
        // and null is sent as empty.
        val raw = execute(
            service()?.getServiceOrderDetail(
                url(
                    "service_order", "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "phonenumber" to deviceId, "order_id" to orderId, "order_number" to serviceOrder?.number,
                    withSession = false
                )
            )
        )
        if (respCode != SUCCESS || raw == null) return respCode
        try {
            // A successful reply without a service_order object is treated as no data.
            val orderJson = JSONObject(raw).optJSONObject("service_order") ?: return NO_DATA
            if (Utils.isCustomerPreviousOrder()) {
                // In previous-order mode the order is only cached and the stored stops are not
                // changed.
                cacheData?.setPreviousOrderData(orderJson.toString())
            } else {
                // A non-numeric orderId leaves the stops untouched and still returns the success
                // code.
                val id = orderId?.toIntOrNull()
                var stop: ScheduledStop? = null
                if (id != null) {
                    // With order-level OTP the id is looked up as a schedule id, otherwise as a
                    // stop id. The same number can therefore find different rows.
                    stop = if (cacheData?.enableOrderLevelOtp == true) ScheduledStopDataAccess.getScheduledStopByScheduledId(id)
                    else ScheduledStopDataAccess.getScheduleStopByStopId(id)
                }
                // When no stored stop matches, the fetched order is dropped but the call still
                // reports success.
                if (stop != null) {
                    stop.attribute_data = orderJson.toString()
                    ScheduledStopDataAccess.updateScheduleStop(stop)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return NO_DATA
        }
        return respCode
    }

    fun fetchServiceOrderWayPoints(orderNumber: String?): String =
        text(service()?.getWaypoints(url("waypoints", "order_number" to orderNumber)))

    /**
     * A null time sends the current moment in epoch seconds.
     */
    fun updateRouteEvent(businessCode: String?, login: String?, sessionId: String?, route: ServiceRouteDb?, event: String?, time: Calendar?): Int =
        status(
            service()?.updateRouteEvent(
                url(
                    "route_event", "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "route_id" to route?.route_id, "event" to event, "timestamp" to seconds(time), withSession = false
                )
            )
        )

    /**
     * Used when replaying stored events, so the timestamp is sent exactly as given rather than
     * through seconds().
     */
    fun syncRouteEvent(businessCode: String?, login: String?, sessionId: String?, routeId: String?, eventType: String?, timestamp: Long?): Int =
        status(
            service()?.updateRouteEvent(
                url(
                    "route_event", "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "route_id" to routeId, "event" to eventType, "timestamp" to timestamp, withSession = false
                )
            )
        )

    fun updateMandatoryStartEnd(businessCode: String?, login: String?, sessionId: String?, routeId: String?, routeType: String?, time: Calendar?, businessHostUrl: String?, deviceName: String?): Int =
        status(
            service(businessHostUrl)?.updateRouteEvent(
                url(
                    "route_event", "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "route_id" to routeId, "event" to routeType, "route_type" to routeType,
                    "timestamp" to seconds(time), "device_name" to deviceName, "mandatory" to true, withSession = false
                )
            )
        )

    fun saveRoute(date: String?, orderIds: String?, timeSummary: String?, routeInfo: String?): String =
        text(service()?.saveRoute(body("date" to date, "order_ids" to orderIds, "time_summary" to timeSummary, "route_info" to routeInfo)))

    fun fetchCalculateTime(date: String?, orderIds: String?, eventId: String?): String =
        text(service()?.fetchCalculateTime(url("calculate_time", "date" to date, "order_ids" to orderIds, "event_id" to eventId)))

    fun editNotify(orderNumber: String?): String =
        text(service()?.callAhead(url("notify_route_edit", "order_number" to orderNumber)))

    fun getETA(orderId: String?, dtdlOrderId: String?): String =
        text(service()?.etaAtOrder(url("eta", "order_id" to orderId, "dtdl_order_id" to dtdlOrderId)))

    fun placeCall(orderId: String?, numMinutes: Int, time: Calendar?, dtdlOrderId: String?): Int =
        status(
            service()?.callAhead(
                url("call_ahead", "order_id" to orderId, "num_minutes" to numMinutes, "timestamp" to seconds(time), "dtdl_order_id" to dtdlOrderId)
            )
        )

    fun preCall(orderNumber: String?): Int =
        status(service()?.precall(body("order_number" to orderNumber)))

    fun customerCall(orderNumber: String?, driverContact: String?): String =
        text(service()?.callCustomer(body("order_number" to orderNumber, "driver_contact" to driverContact)))

    fun updateWindowTime(windowStart: String?, windowEnd: String?, scheduleId: String?): Int =
        status(service()?.updateScheduleWindow(body("time_window_start" to windowStart, "time_window_end" to windowEnd, "schedule_id" to scheduleId)))

    fun getTimeWindows(serviceOrderId: String?, offset: Any?): String =
        text(service()?.getTimeWindows(url("time_windows", "service_order_id" to serviceOrderId, "offset" to offset)))

    fun createUpcomingOrder(serviceOrderId: String?, timeWindow: String?, ruleId: String?, overrideId: String?): String =
        text(
            service()?.createUpcomingOrder(
                body("service_order_id" to serviceOrderId, "time_window" to timeWindow, "rule_id" to ruleId, "override_id" to overrideId)
            )
        )

    fun getUpcomingOrders(serviceOrderId: String?): String =
        text(service()?.getUpcomingOrders(url("upcoming_orders", "service_order_id" to serviceOrderId)))

    fun getCustomerPreviousOrders(businessCode: String?, login: String?, sessionId: String?, page: Any?, customerId: Any?): String =
        text(
            service()?.getCustomerPreviousOrders(
                url(
                    "customer_previous_orders", "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "page" to page, "customer_id" to customerId, withSession = false
                )
            )
        )

    fun searchLineItems(search: String?): String =
        text(service()?.fetchItems(url("search_line_items", "search" to search)))

    fun sendArrivalNotification(businessCode: String?, login: String?, sessionId: String?, orderNumber: String?): Int =
        status(
            service()?.sendArrivalNotification(
                url("arrival_notification", "business_code" to businessCode, "login" to login, "session_id" to sessionId, "order_number" to orderNumber, withSession = false)
            )
        )

    fun sendDeliveryReceipt(businessCode: String?, login: String?, sessionId: String?, serviceOrder: ServiceOrder?, email: String?, time: Calendar?, dtdlOrderId: String?): Int =
        status(
            service()?.sendDeliveryReceipt(
                url(
                    "delivery_receipt", "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "order_id" to serviceOrder?.id, "order_number" to serviceOrder?.number, "email" to email,
                    "timestamp" to seconds(time), "dtdl_order_id" to dtdlOrderId, withSession = false
                )
            )
        )

    // ---------------------------------------------------------------- payments

    fun updatePayment(manager: ServiceOrderManager?, businessCode: String?, login: String?, sessionId: String?, deviceId: String?, serviceOrder: ServiceOrder?, paymentType: String?, paidAmount: String?, paymentNotes: String?, paymentStatus: String?, time: Calendar?): Int =
        status(
            service()?.updatePayment(
                url(
                    "update_payment", "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "phonenumber" to deviceId, "order_id" to serviceOrder?.id, "order_number" to serviceOrder?.number,
                    "payment_type" to paymentType, "paid_amount" to paidAmount, "payment_notes" to paymentNotes,
                    "payment_status" to paymentStatus, "timestamp" to seconds(time), withSession = false
                )
            )
        )

    fun updateBilledAmount(manager: ServiceOrderManager?, businessCode: String?, login: String?, sessionId: String?, deviceId: String?, serviceOrder: ServiceOrder?, billedAmount: String?): Int =
        status(
            service()?.updateBilledAmount(
                url(
                    "update_billed_amount", "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "phonenumber" to deviceId, "order_id" to serviceOrder?.id, "order_number" to serviceOrder?.number,
                    "billed_amount" to billedAmount, withSession = false
                )
            )
        )

    fun voidPayment(businessCode: String?, login: String?, sessionId: String?, deviceId: String?, transactionId: String?): Int =
        status(
            service()?.voidPayment(
                url(
                    "void_payment", "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "phonenumber" to deviceId, "transaction_id" to transactionId, withSession = false
                )
            )
        )

    fun sendPaymentInvoice(businessCode: String?, login: String?, sessionId: String?, deviceId: String?, serviceOrder: ServiceOrder?, transactionId: String?, email: String?): Int =
        status(
            service()?.sendPaymentInvoice(
                url(
                    "payment_invoice", "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "phonenumber" to deviceId, "order_id" to serviceOrder?.id, "order_number" to serviceOrder?.number,
                    "transaction_id" to transactionId, "email" to email, withSession = false
                )
            )
        )

    fun uploadPaymentSignature(businessCode: String?, login: String?, sessionId: String?, transactionId: String?, imagePath: String?): Int =
        status(
            service()?.uploadPaymentSignature(
                partMap("business_code" to businessCode, "login" to login, "session_id" to sessionId, "transaction_id" to transactionId),
                filePart(imagePath)
            )
        )

    fun updateCheckedItems(businessCode: String?, login: String?, sessionId: String?, serviceOrders: ArrayList<ServiceOrder>?): Int {
        val orders = JSONArray()
        // A null order list sends an empty "orders" array. Orders without items send an empty
        // "items" array.
        for (order in serviceOrders ?: ArrayList()) {
            val items = JSONArray()
            for (item in order.items ?: ArrayList()) {
                items.put(
                    JSONObject()
                        .put("item_id", item.item_id ?: "")
                        .put("driver_checked", item.driverChecked)
                        .put("checked_quantity", item.checkedQuantity)
                )
            }
            // Missing ids and numbers are sent as "" so every entry keeps the same keys.
            orders.put(JSONObject().put("order_id", order.id ?: "").put("order_number", order.number ?: "").put("items", items))
        }
        // The orders array is nested in the JSON body as an array, alongside explicit credentials
        // that replace the session ones.
        return status(
            service()?.updateCheckedItems(body("business_code" to businessCode, "login" to login, "session_id" to sessionId, "orders" to orders))
        )
    }

    fun updateCodValues(cod: ServiceOrderCodBuffer): Int =
        status(
            service()?.uploadCodValues(
                body(
                    "order_id" to cod.service_order_id, "cod_id" to cod.cod_id, "cod_type" to cod.cod_type,
                    "cod_note" to cod.cod_note, "payment_amount" to cod.payment_amount,
                    "lat" to cod.lat, "lon" to cod.lon, "timestamp" to cod.timestamp
                )
            )
        )

    // ---------------------------------------------------------------- buffer uploads

    fun syncBufferEvent(order: ServiceOrder): Int =
        status(
            service()?.syncEvent(
                url(
                    "service_order_event", "order_id" to order.id, "order_number" to order.number,
                    "event_type" to order.event_type_to_server, "notes" to order.notCompletedNotes,
                    "lat" to order.lat, "lon" to order.lon, "timestamp" to seconds(order.timestamp),
                    "delayed_reason" to order.delayed_reason, "dtdl_order_id" to order.dtdl_order_id,
                    "order_return_code" to order.order_return_code
                )
            )
        )

    fun syncBufferNote(note: ServiceOrderNote): Int =
        status(
            service()?.serviceOrderUpdate(
                url(
                    "save_notes", "order_id" to note.service_order_id, "message" to note.message,
                    "lat" to note.lat, "lon" to note.lon, "timestamp" to note.timestamp, "dtdl_order_id" to note.dtdl_order_id
                )
            )
        )

    fun syncBufferServices(services: ServiceOrderService): Int =
        status(
            service()?.serviceOrderItemsDelivered(
                body(
                    "order_id" to services.service_order_id, "order_number" to services.service_order_number,
                    "items" to services.servicesStr, "items_details" to services.servicesDetailsStr,
                    "lat" to services.lat, "lon" to services.lon, "timestamp" to seconds(services.timestamp),
                    "dtdl_order_id" to services.dtdl_order_id
                )
            )
        )

    fun syncBufferSignature(order: ServiceOrder): Int =
        status(
            service()?.uploadSignature(
                partMap(
                    "order_id" to order.id, "order_number" to order.number, "signed_customer_name" to order.signedCustomerName,
                    "email" to order.email, "send_receipt" to order.sendreceiptflag, "lat" to order.lat, "lon" to order.lon,
                    "timestamp" to seconds(order.timestamp), "dtdl_order_id" to order.dtdl_order_id, "code" to order.code,
                    "url" to order.signatureUrl
                ),
                filePart(order.signatureUrl, "image/png")
            )
        )

    fun uploadSignature(businessCode: String?, login: String?, sessionId: String?, serviceOrder: ServiceOrder?, imagePath: String?, dtdlOrderId: String?): Int =
        status(
            service()?.uploadSignature(
                partMap(
                    "business_code" to businessCode, "login" to login, "session_id" to sessionId,
                    "order_id" to serviceOrder?.id, "order_number" to serviceOrder?.number,
                    "timestamp" to seconds(null), "dtdl_order_id" to dtdlOrderId
                ),
                filePart(imagePath, "image/png")
            )
        )

    fun syncDriverSignature(imagePath: String, date: String?): Int =
        status(service()?.uploadDriverSignature(partMap("date" to date, "timestamp" to seconds(null)), filePart(imagePath, "image/png")))

    fun syncBufferImage(image: ServiceOrderImage): Int =
        status(
            service()?.uploadImage(
                partMap(
                    "order_id" to image.service_order_id, "order_number" to image.service_order_number, "title" to image.title,
                    "lat" to image.lat, "lon" to image.lon, "timestamp" to image.timestamp, "content_type" to image.contenttype,
                    "edit" to image.edit, "dtdl_order_id" to image.dtdl_order_id, "code" to image.code,
                    "attachment_id" to image.attachment_id, "url" to image.url
                ),
                filePart(image.path, image.contenttype ?: "image/jpeg")
            )
        )

    fun syncBufferDocument(doc: ServiceOrderDoc): Int =
        status(
            service()?.uploadScannedDoc(
                partMap(
                    "order_id" to doc.service_order_id, "order_number" to doc.service_order_number, "title" to doc.title,
                    "lat" to doc.lat, "lon" to doc.lon, "timestamp" to doc.timestamp, "url" to doc.url
                ),
                filePart(doc.path, "application/pdf")
            )
        )

    fun syncCustomVariable(field: CombinedCustomVariableBuffer?): Int =
        status(
            service()?.syncCustomFields(
                body(
                    "order_id" to field?.order_id, "dtdl_order_id" to field?.dtdl_order_id,
                    "form_template_field_id" to field?.form_template_field_id, "field_name" to field?.field_name,
                    "field_type" to field?.field_type, "value" to field?.value, "timestamp" to field?.timestamp
                )
            )
        )

    fun syncNewLineItem(item: ServiceOrderItems): Int {
        // Same as status(): the reply is dropped and only the code is returned.
        execute(
            service()?.addLineItems(
                body(
                    "order_id" to item.order_id, "order_number" to item.service_order_number, "item_id" to item.item_id,
                    "number" to item.number, "description" to item.description, "serial_number" to item.serial_number,
                    "quantity" to item.quantity, "edit_type" to item.edit_type, "weight" to item.weight,
                    "amount" to item.amount, "timestamp" to item.timestamp
                )
            )
        )
        return respCode
    }

    fun syncFormsBuffer(form: Forms): Int =
        status(
            service()?.uploadReleaseForms(
                multipart(
                    partMap(
                        "form_id" to form.formTemplateId, "order_id" to form.orderId, "form" to form.customFormToServer,
                        "lat" to form.latestLat, "lon" to form.latestLong, "timestamp" to form.timestamp
                    ),
                    filePart(form.signaturepath, "image/png")
                )
            )
        )

    fun sendAdvancedForm(form: AdvanceFormModel): Int =
        status(
            service()?.sendOrderAdvancedForm(
                "save_order_advanced_form",
                body(
                    "form_id" to form.form_id, "form_name" to form.form_name, "order_id" to form.order_id,
                    "line_item_id" to form.line_item_id, "dispatch_account_id" to form.dispatch_account_id,
                    "data" to form.data?.let { File(it).readText() }, "lat" to form.lat, "lon" to form.lon, "timestamp" to form.timestamp
                )
            )
        )

    fun syncEventStatusBuffer(eventStatus: EventStatusBuffer): Int =
        status(
            service()?.syncEventStatus(
                body(
                    "event_id" to eventStatus.event_id, "status" to eventStatus.status,
                    "actual_start_time" to eventStatus.actual_start_time, "actual_end_time" to eventStatus.actual_end_time,
                    "lat" to eventStatus.lat, "lng" to eventStatus.lng
                )
            )
        )

    /**
     * Uploads the stored DVIR as the AM period. See syncDVIR.
     */
    fun syncDVIRBuffer(dvir: DVIRBufferFields): Int = syncDVIR(dvir, "AM")

    /**
     * Uploads the stored DVIR as the PM period. See syncDVIR.
     */
    fun syncDVIRBufferPM(dvir: DVIRBufferFields): Int = syncDVIR(dvir, "PM")

    /** On success the reply's form_id goes on the fields of the copy kept at submit, whose download names it. */
    private fun syncDVIR(dvir: DVIRBufferFields, period: String): Int {
        // The period both labels the upload and picks the preference key of the kept copy, for
        // example submitted_dvir_AM.
        val raw = execute(
            service()?.uploadDVIRFormSubmission(
                body(
                    "period" to period, "form_type" to dvir.form_type, "form_name" to dvir.formName,
                    "form_template_id" to dvir.formTemplateId, "route_id" to dvir.route_id,
                    "values" to dvir.serverValue, "location" to dvir.location, "timestamp" to dvir.timestamp
                )
            )
        )
        if (respCode == SUCCESS && raw != null) try {
            // A missing or unparsable copy, or any missing level of the nested path, throws
            // JSONException. The catch then leaves the copy unchanged.
            val copy = JSONObject(cacheData?.getStringPreference("submitted_dvir_$period") ?: "")
            val fields = copy.getJSONObject("dvirforms").getJSONObject("dvir_form").getJSONObject("form_submission").getJSONArray("form_submission_fields")
            // optString gives "" when the reply has no form_id, and that empty id is still written
            // to every field.
            val formId = JSONObject(raw).optString("form_id")
            for (i in 0 until fields.length()) fields.getJSONObject(i).put("form_id", formId)
            cacheData?.setStringPreference("submitted_dvir_$period", copy.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return respCode
    }

    /** The DVIR template (formType "AM" or "PM") as the raw JSON reply, or null on failure. */
    fun fetchDVIRForm(login: String?, sessionID: String?, businessCode: String?, formType: String): String? {
        // Sends its own credentials, device type and version instead of the session values.
        val raw = execute(
            service()?.getDVIRForms(
                url(
                    "dvir_forms", "business_code" to businessCode, "login" to login, "session_id" to sessionID,
                    "device_type" to "android", "client_version" to clientVersion(), "form_type" to formType,
                    withSession = false
                )
            )
        )
        // Failures return null rather than the error reply, so callers cannot read the server's
        // message.
        return if (respCode == SUCCESS) raw else null
    }

    /** The DVIR submitted for formType on date (yyyy-MM-dd) as the raw JSON reply, or null on failure. */
    fun fetchSubmittedDVIR(login: String?, sessionID: String?, businessCode: String?, formType: String, date: String): String? {
        // Uses the same Retrofit method as fetchDVIRForm. Only the path and the added date differ.
        val raw = execute(
            service()?.getDVIRForms(
                url(
                    "submitted_dvir", "business_code" to businessCode, "login" to login, "session_id" to sessionID,
                    "device_type" to "android", "client_version" to clientVersion(), "form_type" to formType,
                    "date" to date, withSession = false
                )
            )
        )
        return if (respCode == SUCCESS) raw else null
    }

    fun syncCustomerEmailBuffer(email: ServiceOrderCustomerEmailBuffer): Int =
        status(
            service()?.customerEmail(
                url(
                    "customer_email", "order_id" to email.service_order_id, "order_number" to email.service_order_number,
                    "email" to email.email, "timestamp" to email.timestamp
                )
            )
        )

    fun syncSurveyRatingsBuffer(survey: ServiceOrderSurveyBuffer): Int {
        // Answers are sent as one query value, URL-encoded like every other value.
        val result = status(
            service()?.postSurvey(
                url(
                    "survey", "order_id" to survey.service_order_id, "order_number" to survey.service_order_number,
                    "answers" to survey.answers, "lat" to survey.lat, "lon" to survey.lon, "timestamp" to survey.timestamp
                )
            )
        )
        // The signature goes only after the answers succeeded and when a signature path is stored.
        if (result == SUCCESS && !survey.signature_url.isNullOrEmpty()) {
            // A separate RemoteAPI keeps the upload's respCode from overwriting this one. The
            // result returned here does not wait for that upload.
            Thread(SyncSurveySignatureRunnable(RemoteAPI(context), survey)).start()
        }
        return result
    }

    fun syncSurveySignature(survey: ServiceOrderSurveyBuffer): Int =
        status(
            service()?.uploadSurveySignature(
                partMap("order_id" to survey.service_order_id, "order_number" to survey.service_order_number, "timestamp" to survey.timestamp),
                filePart(survey.signature_url, "image/png")
            )
        )

    fun syncDeclineSurveyBuffer(decline: ServiceOrderDeclineSurveyBuffer): Int =
        status(
            service()?.surveyDecline(
                url("survey_decline", "order_id" to decline.service_order_id, "order_number" to decline.service_order_number, "timestamp" to decline.timestamp)
            )
        )

    fun syncSurveyLaterBuffer(later: ServiceOrderSurveyLaterBuffer): Int =
        status(
            service()?.surveyEmail(
                url(
                    "survey_email", "order_id" to later.service_order_id, "order_number" to later.service_order_number,
                    "email" to later.email, "timestamp" to later.timestamp
                )
            )
        )

    fun callVerifyAge(verifyAge: VerifyAgeBuffer): Int =
        status(
            service()?.verifyAge(
                body(
                    "order_id" to verifyAge.order_id, "order_number" to verifyAge.order_number,
                    "lat" to verifyAge.lat, "lon" to verifyAge.lon, "timestamp" to verifyAge.timestamp
                )
            )
        )

    fun syncDriverEventLogs(log: DriverLogsBuffer): Int =
        status(
            service()?.saveTruckDriverLogs(
                body(
                    "log_event_id" to log.log_event_id, "status" to log.status, "edit_type" to log.edit_type,
                    "lat" to log.lat, "lng" to log.lng, "timestamp" to log.timestamp
                )
            )
        )

    // ---------------------------------------------------------------- GPS

    fun syncTrackServiceBuffer(track: TrackServiceBuffer): Int =
        status(
            service()?.track(
                url(
                    "track", "lat" to track.lat, "lon" to track.lon, "accuracy" to track.accuracy, "altitude" to track.altitude,
                    "speed" to track.speed, "bearing" to track.bearing, "timestamp" to track.timestamp, "type" to track.type,
                    "stale" to track.stale, "gps_status" to track.gps_status, "active_route_id" to track.active_route_id
                )
            )
        )

    fun syncGpsBuffer(gps: GpsBuffer): Int =
        status(service()?.gpsActive(url("gps_active", "gps" to gps.gps, "lat" to gps.lat, "lon" to gps.lon, "timestamp" to gps.timestamp)))

    fun setGpsActive(time: Calendar?, gps: String?, lat: Double, lon: Double): Int =
        status(service()?.gpsActive(url("gps_active", "gps" to gps, "lat" to lat, "lon" to lon, "timestamp" to seconds(time))))

    fun sendGpsStatus(timestamp: String?, gpsStatus: Boolean, fromLogin: Boolean): Int =
        status(service()?.gpsStatus(url("gps_status", "timestamp" to timestamp, "gps_status" to gpsStatus, "from_login" to fromLogin)))

    fun sendGpsEventStatus(event: GpsArriveDepartModel): Int =
        status(
            service()?.uploadGpsEvent(
                body(
                    "order_id" to event.service_order_id, "gps_status" to event.gps_status,
                    "lat" to event.lat, "lon" to event.lon, "timestamp" to event.timestamp
                )
            )
        )

    // ---------------------------------------------------------------- messages

    fun getMessageChatHistory(fromDate: Calendar?, toDate: Calendar?): String =
        text(service()?.getMessageChatHistory(url("message_chat_history", "from" to seconds(fromDate), "to" to seconds(toDate))))

    fun sendInstantMessage(message: InstantMessage): Int =
        status(
            service()?.saveMessageFromClient(
                url(
                    "save_message", "content" to message.content, "message_type" to message.message_type,
                    "extra_data" to message.extra_data, "priority" to message.priority,
                    "lat" to message.lat, "lng" to message.lng, "timestamp" to message.timestamp
                )
            )
        )

    fun sendInstantMessageBuffer(message: InstantMessageBuffer): Int =
        status(
            service()?.saveMessageFromClient(
                url(
                    "save_message", "content" to message.content, "message_type" to message.message_type,
                    "extra_data" to message.extra_data, "priority" to message.priority,
                    "lat" to message.lat, "lng" to message.lng, "timestamp" to message.timestamp
                )
            )
        )

    fun sendApprovedMessage(messageId: String?) {
        // Queued asynchronously. SendApprovedMessageCallback gets the reply and respCode is not
        // changed.
        service()?.saveMessageApprovedStatusFromClient(url("message_approved", "message_id" to messageId))
            ?.enqueue(SendApprovedMessageCallback())
    }

    // ---------------------------------------------------------------- forms

    /** Stores the reply's "form_templates" in the form template table. */
    fun fetchFormTemplates(ids: String?): Int {
        // ids is sent as one query value, in whatever form the caller joined it.
        val raw = execute(service()?.fetchFormTemplates(url("form_templates", "ids" to ids)))
        if (respCode != SUCCESS || raw == null) return respCode
        try {
            // A successful reply without the array stores nothing and still reports success.
            val array = JSONObject(raw).optJSONArray("form_templates") ?: return respCode
            val templates = ArrayList<FormTemplate>()
            for (i in 0 until array.length()) {
                val t = array.getJSONObject(i)
                val template = FormTemplate()
                template.formTemplateId = t.optInt("id", 0)
                template.bussinessId = getJsonString(t, "business_id")
                template.title = getJsonString(t, "title")
                template.description = getJsonString(t, "description")
                // Templates default to active (1) and not required when the reply omits these
                // fields.
                template.active = t.optInt("active", 1)
                template.isRequired = t.optBoolean("required", false)
                template.customFormTemplate = getJsonString(t, "custom_form_template")
                template.customFormTemplateId = t.optInt("custom_form_template_id", 0)
                templates.add(template)
            }
            // All templates are inserted together after parsing, so one malformed entry stores
            // none of them.
            ServiceOrderManager(context).insertAdditionalFormTemplate(templates)
        } catch (e: JSONException) {
            e.printStackTrace()
            return NO_DATA
        }
        return respCode
    }

    /** The business's advanced form templates, stored for AdvancedFormTemplateActivity's list. */
    fun fetchAdvanceForms(): Int {
        val raw = execute(service()?.fetchAdvanceFormData(url("advanced_forms")))
        if (respCode != SUCCESS || raw == null) return respCode
        try {
            // The table is cleared only when the reply has the array, so a reply without it keeps
            // the old forms.
            val array = JSONObject(raw).optJSONArray("advanced_forms") ?: return respCode
            // Clearing first makes the table mirror the reply. A malformed entry later leaves only
            // the rows inserted before it.
            AdvanceFormDataAccess.deleteAll()
            for (i in 0 until array.length()) {
                val t = array.getJSONObject(i)
                val model = AdvanceFormModel()
                model.form_id = getJsonString(t, "id")
                model.form_name = getJsonString(t, "name")
                model.business_id = getJsonString(t, "business_id")
                model.form_template_json = getJsonString(t, "advanced_form_template")
                model.dispatch_account_id = getJsonString(t, "dispatch_account_id")
                model.active = getJsonString(t, "active")
                model.config_type = getJsonString(t, "config_type")
                AdvanceFormDataAccess.insertData(model)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            return NO_DATA
        }
        return respCode
    }

    fun fetchOrderAdvanceFormData(orderId: String?, submittedAdvanceFormId: String?): String =
        text(
            service()?.fetchOrderAdvanceFormData(
                url("order_advanced_forms", "order_id" to orderId, "submitted_advance_form_id" to submittedAdvanceFormId)
            )
        )

    // ---------------------------------------------------------------- driver logs

    fun fetchTruckDriverLogsForDate(date: String?): String =
        text(service()?.fetchTruckDriverLogsForDate(url("truck_driver_logs", "date" to date)))

    fun sendDriverLogsForSevenDays(email: String?): String =
        text(service()?.sendInspectionReport(body("email" to email)))

    // ---------------------------------------------------------------- private fleet

    fun pfOrders(businessCode: String?, login: String?, sessionId: String?, date: Calendar?): String =
        text(pfService()?.getPFOrders(businessCode ?: "", sessionId ?: "", login ?: "", ymd(date), ""))

    fun pfPlanOrders(businessCode: String?, login: String?, sessionId: String?, date: Calendar?): String =
        text(pfService()?.getPFPlanOrders(businessCode ?: "", sessionId ?: "", login ?: "", ymd(date), ""))

    fun pfCustomers(businessCode: String?, login: String?, sessionId: String?, search: String?, page: Int): String =
        text(pfService()?.getPFCustomers(businessCode ?: "", sessionId ?: "", login ?: "", search ?: "", page))

    fun pfCustomerInfo(businessCode: String?, login: String?, sessionId: String?, extCustomerId: String?): String =
        text(pfService()?.getPFCustomerInfo(businessCode ?: "", sessionId ?: "", login ?: "", extCustomerId ?: ""))

    fun pfOrderInfo(businessCode: String?, login: String?, sessionId: String?, orderNumber: String?): String =
        text(pfService()?.getPFOrdersInfo(businessCode ?: "", sessionId ?: "", login ?: "", orderNumber ?: ""))

    fun pfOrderEta(businessCode: String?, login: String?, sessionId: String?, orderNumber: String?, lat: String?, lng: String?): String =
        text(pfService()?.postOrderEta(businessCode ?: "", sessionId ?: "", login ?: "", orderNumber ?: "", lat ?: "", lng ?: ""))

    fun pfFetchcalendar(businessCode: String?, login: String?, sessionId: String?, fromDate: String?, toDate: String?): String =
        text(pfService()?.fetchcalendar(businessCode ?: "", sessionId ?: "", login ?: "", fromDate ?: "", toDate ?: ""))

    fun pfUpdateSettings(businessCode: String?, login: String?, sessionId: String?, etaDelayAlert: String?, undeliveredItemsAlert: String?): String =
        text(pfService()?.postUpdateSettings(businessCode ?: "", sessionId ?: "", login ?: "", etaDelayAlert ?: "", undeliveredItemsAlert ?: ""))

    companion object {
        // The only code the fetch methods treat as success before they parse and store a reply.
        const val SUCCESS = 200
        // Also used locally for "no usable reply" and parse failures, so a server error_code of
        // 301 looks the same.
        const val NO_DATA = 301
        const val NOT_MODIFIED = 304
        // An error_code of 401 also clears validlogin in getResponseCode.
        const val INVALID_SESSION = 401
        const val INVALID_ORDER_NUMBER = 404
        // Also set locally for any IOException, so an HTTP 408 and a lost network report the same
        // code.
        const val TIMEOUT = 408

        /** False once the server reports the session as logged out. */
        @JvmField
        var validlogin = true
    }
}
