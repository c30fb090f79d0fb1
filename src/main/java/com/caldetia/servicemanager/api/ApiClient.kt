/*
 * Keeps one Retrofit instance per group of endpoints in the mutable fields of a singleton, so
 * callers reuse one Gson-converting client instead of building a new one each time. Each getter
 * first builds an OkHttpClient with its own timeouts. It creates the Retrofit instance on the
 * first call that passes a usable base URL, and after that it returns the cached instance whatever
 * URL is passed. The two invalidate methods clear the DTD instances, so the next getter call
 * builds them again, possibly against a different base URL.
 */
package com.caldetia.servicemanager.api

import android.webkit.URLUtil
import com.caldetia.servicemanager.CacheData
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/*
 * This class gives an option to create clients for different api access points
 * and to eliminate duplication of code.
 */

object ApiClient {
    /**
     * Backing field for getDTDClient; invalidateDTDClient sets it back to null.
     */
    var retrofit: Retrofit? = null
    /**
     * Backing field for getDTDClientOtp; invalidateDTDClientOtp sets it back to null.
     */
    var retrofitOtp: Retrofit? = null

    /**
     * Backing field for getClient, which has no matching invalidate method.
     */
    var pfRetrofit: Retrofit? = null

    var activationClient: Retrofit? = null
    var loadsClient: Retrofit? = null
    var schedulesClient: Retrofit? = null

    var schClient : Retrofit? = null

    /**
     * Connect timeout in milliseconds for getSchedulesPingClient: 3000 ms is 3 seconds, against
     * the one- and two-minute limits the other clients use.
     */
    const val SCHEDULES_PING_CONNECTION_TIMEOUT = 3000

    @JvmStatic
    fun getClient(baseUrl: String?): Retrofit? {
        // time out for the API connection set to 2 Minutes
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build()
        // Building happens once, and only for a URL that URLUtil.isValidUrl accepts. A null or
        // invalid baseUrl on the first call leaves the field null, so the method returns null.
        // After creation, any baseUrl, even null, gets the cached instance.
        if (pfRetrofit == null && baseUrl?.let { URLUtil.isValidUrl(it) } == true) {
            pfRetrofit = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }
        return pfRetrofit
    }

    @JvmStatic
    fun getDTDClientOtp(baseUrl: String?): Retrofit? {
        // Sets two-minute connect, write and read limits and adds a NetworkConnectionInterceptor
        // built from the application context held by CacheData.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .addInterceptor(
                NetworkConnectionInterceptor(
                    CacheData.getInstance().applicationContext
                )
            ).build()
        // Same build-once rule as getClient; a call after invalidateDTDClientOtp builds a fresh
        // instance from the baseUrl passed then.
        if (retrofitOtp == null && baseUrl?.let { URLUtil.isValidUrl(it) } == true) {
            retrofitOtp = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofitOtp
    }

    @JvmStatic
    fun getDTDClient(baseUrl: String?): Retrofit? {
        // Same configuration as the OTP client, but it feeds a separate cached instance, so
        // resetting one does not affect the other.
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .addInterceptor(
                NetworkConnectionInterceptor(
                    CacheData.getInstance().applicationContext
                )
            ).build()
        if (retrofit == null && baseUrl?.let { URLUtil.isValidUrl(it) } == true) {
            retrofit = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return retrofit
    }

    @JvmStatic
    fun getSchClient(baseUrl: String?): Retrofit? {
        val okHttpClient = OkHttpClient.Builder()
            .connectTimeout(2, TimeUnit.MINUTES)
            .writeTimeout(2, TimeUnit.MINUTES)
            .readTimeout(2, TimeUnit.MINUTES)
            .addInterceptor(
                NetworkConnectionInterceptor(
                    CacheData.getInstance().applicationContext
                )
            ).build()
        // Built once on a valid URL and cached in schClient; no method here clears it.
        if (schClient == null && baseUrl?.let { URLUtil.isValidUrl(it) } == true) {
            schClient = Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
        }
        return schClient
    }

    @JvmStatic
    fun getActivationClient(baseUrl: String): Retrofit? {
        // One-minute connect and read timeouts; the write timeout stays at OkHttp's default.
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()
        // There is no URLUtil check here. The non-null baseUrl goes straight to
        // Retrofit.Builder.baseUrl, which throws IllegalArgumentException for a URL it cannot
        // parse.
        if (activationClient == null) {
            activationClient = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }
        return activationClient
    }

    @JvmStatic
    fun getLoadsClient(baseUrl: String?): Retrofit? {
        val okHttpClient = OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()
        if (loadsClient == null && baseUrl?.let { URLUtil.isValidUrl(it) } == true) {
            loadsClient = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }
        return loadsClient
    }

    @JvmStatic
    fun getSchedulesPingClient(baseUrl: String?): Retrofit? {
        // SCHEDULES_PING_CONNECTION_TIMEOUT is converted to a Long of milliseconds (3000 → 3 s),
        // so an unreachable host fails fast, yet a connected read may still take up to a minute.
        val schOkHttpClient = OkHttpClient.Builder()
                .connectTimeout(SCHEDULES_PING_CONNECTION_TIMEOUT.toLong(), TimeUnit.MILLISECONDS)
                .readTimeout(1, TimeUnit.MINUTES)
                .build()
        // Cached like the others, so the 3-second connect limit applies to every call made through
        // this instance.
        if (schedulesClient == null && baseUrl?.let { URLUtil.isValidUrl(it) } == true) {
            schedulesClient = Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(schOkHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
        }
        return schedulesClient
    }

    @JvmStatic
    fun invalidateDTDClient() {
        // Clears the cached DTD instance so the next getDTDClient call builds a new one with the
        // baseUrl it passes. When nothing is cached, it does nothing.
        when {
            retrofit != null -> {
                retrofit = null
            }
        }
    }

    @JvmStatic
    fun invalidateDTDClientOtp() {
        // Same as invalidateDTDClient, but for the OTP instance used by getDTDClientOtp.
        when {
            retrofitOtp != null -> {
                retrofitOtp = null
            }
        }
    }
}
