/*
 * Screen that, when created, asks the server in the background for the login tied to the cached
 * session and business code. If a login comes back, it is saved to CacheData, a logout broadcast
 * is sent within this app, and the screen closes. If the reply has no login, a dialog lets the
 * user enter one, which is saved and followed by a start ping whose success also closes the
 * screen. Both paths read and write the shared CacheData held in applicationContext.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.AsyncTask
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import com.caldetia.servicemanager.api.RemoteAPI
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

class RetrieveLogin : Activity() {

    private var cacheData: CacheData? = null
    private var retrieveLoginApiCall: RetrieveLoginApiCall? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // This must run before the task starts, because doInBackground and onPostExecute both read
        // cacheData.
        cacheData = getCacheData()

        retrieveLoginApiCall = RetrieveLoginApiCall(this)
        retrieveLoginApiCall!!.execute("")
    }

    override fun onDestroy() {
        // Cancelling the pending call here means onPostExecute does not act on a destroyed screen.
        retrieveLoginApiCall?.cancel(true)
        super.onDestroy()
    }

    private fun getCacheData(): CacheData? {
        if (cacheData == null)
            // Assumes the application object is a CacheData; otherwise the cast throws.
            cacheData = applicationContext as CacheData
        return cacheData
    }

    fun displaypopup() {
        val dialog: Dialog
        val text: EditText
        val upload: Button
        dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.retrieve_popup)
        text = dialog.findViewById(R.id.loginedit)
        text.setText(cacheData?.login)
        upload = dialog.findViewById(R.id.upload_button)
        dialog.setCancelable(true)

        text.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus -> }
        upload.setOnClickListener { v ->
            if (cacheData != null)
                cacheData?.login = text.text.toString()
            dialog.dismiss()
            val remoteAPI = RemoteAPI(this)
            // Epoch seconds as text; for example, 5,500 ms gives "5".
            val time = (Calendar.getInstance().timeInMillis / 1000).toString()
            // The ping runs off the main thread, and its reply is handled back on it.
            Thread {
            val result = remoteAPI.checkPing("start", "", time, cacheData?.checkGPSStatus())
            runOnUiThread {
            // The screen may have been left while the ping ran; no dialog is shown for it then.
            if (isFinishing) return@runOnUiThread
            var jsonObject: JSONObject? = null
            try {
                jsonObject = JSONObject(result)
                // A reply without a success key does nothing, and false reopens this dialog so the
                // user can try again.
                if (jsonObject.has("success")) {
                    if (jsonObject.getBoolean("success"))
                        finish()
                    else
                        displaypopup()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            }
            }.start()
        }
        // Swallow all key events so the dialog cannot be dismissed with the keyboard
        dialog.setOnKeyListener { dialog, keyCode, event -> true }
        dialog.show()
    }

    private inner class RetrieveLoginApiCall( activity: Activity) :
        AsyncTask<String, Void, String>() {
        override fun onPreExecute() {}

        override fun doInBackground(vararg params: String): String {
            val remoteAPI = RemoteAPI(this@RetrieveLogin)
            return remoteAPI.retrieveLogin(
                cacheData?.login,
                cacheData?.sessionID,
                cacheData?.businessCode,
                "",
                ""
            )
        }

        override fun onPostExecute(result: String?) {
            // A null or empty reply, or one that fails to parse, leaves the screen open with
            // nothing shown.
            if (result != null) {
                if (result.isNotEmpty()) {
                    var jsonObject: JSONObject? = null
                    try {
                        jsonObject = JSONObject(result)
                        if (jsonObject.has("login")) {
                            cacheData?.login = jsonObject.getString("login")
                            cacheData?.logoutString = "update"
                            val intent = Intent("com.caldetia.servicemanager.LOGOUT")
                            // Limits the logout broadcast to receivers in this app's own package.
                            intent.setPackage(applicationContext.packageName);
                            sendBroadcast(intent)
                            finish()
                        } else {
                            displaypopup()
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            }
        }
    }
}
