/*
 * Shows an incoming message as a dialog-style activity and acts on it when it is dismissed.
 * onCreate reads content, sender, json, message_id and isAppBackground from the intent extras,
 * fills the header and body, and wires the OK button; OK and Back both end the activity. For
 * senders other than "ETA Delay", dismissal stores the message through updateMessageDb and reports
 * it as approved on a background MessageApproveTask. A refresh broadcast goes out when the tab at
 * index 1 is showing, and on OK only when isAppBackground is false.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.model.ServiceOrderManager
import org.json.JSONException
import org.json.JSONObject

class DialogActivity : Activity() {
    var mainContent: TextView? = null
    var header: TextView? = null
    var okButton: Button? = null
    var content: String? = ""
    var sender: String? = ""
    var jsonString: String? = ""
    var message_id: String? = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.instant_alert_dialog_new)
        header = findViewById<View>(R.id.headerText) as TextView
        mainContent = findViewById<View>(R.id.data) as TextView
        okButton = findViewById<View>(R.id.ok_button) as Button
        if (okButton != null) okButton!!.setText(
            resources.getString(
                R.string.dialog_ok
            )
        )
        try {
            // Touches outside the dialog do not close it, so dismissal goes through OK or Back,
            // the two paths that store and acknowledge the message.
            setFinishOnTouchOutside(false)

            val extras = intent.extras
            // getBoolean gives false for a missing key, so this is null only when the intent has
            // no extras, and then OK sends no refresh.
            val isAppBackground = extras?.getBoolean("isAppBackground")
            content = extras?.getString("content")
            sender = extras?.getString("sender")
            jsonString = extras?.getString("json")
            message_id = extras?.getString("message_id")
            println("*********values :$content  $sender")
            if (okButton != null) {
                okButton!!.setOnClickListener {
                    // The check is on the raw sender text; equals on a null sender gives false, so
                    // a missing sender takes the else branch.
                    if (sender.equals("ETA Delay", ignoreCase = true)) {
                        val cacheData: CacheData = CacheData.getInstance()
                        if (isAppBackground != null && !isAppBackground) {
                            val tabManager = cacheData.tabManager
                            if (tabManager != null) {
                                val tabHost = tabManager.tabHost
                                if (tabHost != null && tabHost.currentTab == 1) {
                                    val refreshIntent = Intent("com.caldetia.servicemanager.REFRESH_MESSAGE")
                                    // setPackage limits the refresh broadcast to receivers inside
                                    // this app.
                                    refreshIntent.setPackage(packageName)
                                    sendBroadcast(refreshIntent)
                                }
                            }
                        }
                    } else {
                        updateMessageDb(jsonString, this)
                        val cacheData: CacheData = CacheData.getInstance()
                        if (isAppBackground != null && !isAppBackground) {
                            val tabManager = cacheData.tabManager
                            if (tabManager != null) {
                                val tabHost = tabManager.tabHost
                                if (tabHost != null && tabHost.currentTab == 1) {
                                    val refreshIntent = Intent("com.caldetia.servicemanager.REFRESH_MESSAGE")
                                    refreshIntent.setPackage(packageName)
                                    sendBroadcast(refreshIntent)
                                }
                            }
                        }
                        // Runs on a background thread through AsyncTask.execute; finish below does
                        // not wait for it.
                        MessageApproveTask(message_id, this).execute()
                    }
                    finish()
                }
            }
            if (sender.equals("ETA Delay", ignoreCase = true)) {
                header?.setText(sender)
            } else {
                // Sender text like "Dispatcher::::42" splits to ["Dispatcher", "42"] and only
                // "Dispatcher" is shown; split always yields at least one element, so the else
                // branch is reached only when sender is null.
                val senderInfo: Array<String>? = sender?.split("::::")?.toTypedArray()

                if ((senderInfo?.size ?: 0) > 0) {
                    header?.setText(senderInfo?.get(0))
                } else header?.setText(sender)
            }
            header?.setTextColor(Color.parseColor("#1a1d22"))
            mainContent?.setText(content)
            mainContent?.setTextColor(Color.parseColor("#1a1d22"))
        } catch (e: NullPointerException) {
            e.printStackTrace()
        } catch (e: Exception) {
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    private fun updateMessageDb(jsonString: String?, context: Context) {
        var json: JSONObject? = null
        // Null or empty input stores nothing; ETA Delay messages arrive with json set to "" and so
        // are never stored here.
        if (jsonString?.isNotEmpty() == true) {
            try {
                // If parsing fails, json stays null and null is passed on to
                // parseJsonToInsertMessage.
                json = JSONObject(jsonString)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            val serviceOrderManager = ServiceOrderManager(context)
            serviceOrderManager.parseJsonToInsertMessage(json)
        }
    }

    /**
     * Sends message_id to the server as approved through RemoteAPI; the returned 0 is not used.
     */
    inner class MessageApproveTask(var message_id: String?, private val context: Context) :
        AsyncTask<String?, Void?, Int>() {
        override fun doInBackground(vararg params: String?): Int {
            val serviceAPI = RemoteAPI(context)
            serviceAPI.sendApprovedMessage(message_id)
            return 0
        }

        override fun onPostExecute(result: Int) {}
        override fun onPreExecute() {}
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        when (keyCode) {
            // Unlike OK, Back stores whatever the sender, and refreshes without
            // checking isAppBackground.
            KeyEvent.KEYCODE_BACK -> {
                updateMessageDb(jsonString, this)
                val cacheData: CacheData = CacheData.getInstance()
                val tabManager = cacheData.tabManager
                if (tabManager != null) {
                    val tabHost = tabManager.tabHost
                    if (tabHost != null && tabHost.currentTab == 1) {
                        val refreshIntent = Intent("com.caldetia.servicemanager.REFRESH_MESSAGE")
                        refreshIntent.setPackage(packageName)
                        sendBroadcast(refreshIntent)
                    }
                }
                // ETA Delay messages are never reported as approved, as on the OK path.
                if (!sender.equals("ETA Delay", ignoreCase = true)) MessageApproveTask(message_id, this).execute()
                finish()
                // Returning true consumes Back, so the default handling does not run in addition
                // to finish.
                return true
            }
        }
        // Other keys keep their default behaviour.
        return super.onKeyDown(keyCode, event)
    }
}
