/*
 * When a page finishes loading, it passes DriverLogsMain's legendNew data to the page's drawGraph
 * JavaScript function so the graph is drawn.
 */
package com.caldetia.servicemanager.driverlogs

import android.webkit.WebView
import android.webkit.WebViewClient
import com.caldetia.servicemanager.CacheData
import org.json.JSONException
import org.json.JSONObject

class DriverLogsPageFinishedClient(main: DriverLogsMain) : WebViewClient() {

    private val main: DriverLogsMain

    init {
        this.main = main
    }

    override fun onPageFinished(view: WebView, url: String) {

        val cacheData = CacheData.getInstance()
        cacheData.getStringPreference("driver_l ogs_string")

        try {
            // legendNew must parse as a JSON object. Otherwise the exception is logged and no
            // graph is drawn.
            val json = JSONObject(main.legendNew)

            if (main.mybrowser != null) {
                // The JSONObject's string form is inlined as a JavaScript object literal in the
                // javascript: URL.
                main.mybrowser!!.loadUrl("javascript:drawGraph(" + json + ");")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
}
