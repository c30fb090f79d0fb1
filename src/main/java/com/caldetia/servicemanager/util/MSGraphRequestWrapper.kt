package com.caldetia.servicemanager.util

import android.content.Context
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import org.json.JSONObject

/**
 * Calls Microsoft Graph with the access token of the Azure sign-in.
 */
object MSGraphRequestWrapper {

    private var requestQueue: RequestQueue? = null

    @Synchronized
    private fun getRequestQueue(context: Context): RequestQueue =
        requestQueue ?: Volley.newRequestQueue(context.applicationContext).also { requestQueue = it }

    /**
     * GET on the Graph url with "Authorization: Bearer <token>". The JSON reply goes to
     * responseListener, any failure to errorListener.
     */
    @JvmStatic
    fun callGraphAPIUsingVolley(
        context: Context,
        graphResourceUrl: String,
        accessToken: String,
        responseListener: Response.Listener<JSONObject>,
        errorListener: Response.ErrorListener
    ) {
        val queue = getRequestQueue(context)
        val request = object : JsonObjectRequest(Request.Method.GET, graphResourceUrl, null, responseListener, errorListener) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Authorization"] = "Bearer $accessToken"
                return headers
            }
        }
        queue.add(request)
    }
}
