package com.caldetia.servicemanager.api

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/**
 * Fails a request before it is sent when the device has no network, so callers see the
 * NoConnectivityException (an IOException) instead of waiting for a connect timeout.
 */
class NetworkConnectionInterceptor(context: Context) : Interceptor {

    private val mContext: Context = context.applicationContext ?: context

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        if (!isConnected) {
            throw NoConnectivityException()
        }
        return chain.proceed(chain.request())
    }

    val isConnected: Boolean
        get() {
            val connectivityManager =
                mContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
            val netInfo = connectivityManager?.activeNetworkInfo
            return netInfo != null && netInfo.isConnected
        }
}
