/*
 * Receives push registration tokens and incoming messages and routes them inside the app. A new
 * token is saved to private preferences, logged, then announced by a local broadcast. An incoming
 * notification body or data payload is sent out as broadcasts and a sound when the app is in the
 * foreground. In the background, a data payload either becomes a tray notification or triggers a
 * remote logout or sync. The shared intent field is overwritten on each foreground message, and
 * checkAppIsRunning decides whether remote commands are acted on.
 */
package com.caldetia.servicemanager

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import org.json.JSONObject

@SuppressLint("LogNotTimber")
class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Set again on each showNotificationMessage call; the foreground paths build their own
     * NotificationUtils just to play the sound and leave this field alone.
     */
    private var notificationUtils: NotificationUtils? = null

    /**
     * Shared across calls: each foreground path puts a fresh DISPLAY_MESSAGE intent here before
     * filling and broadcasting it, so its contents last only until the next message.
     */
    var intent: Intent? = null

    companion object {
        private const val TAG = "MyFirebaseMessagingService"
    }

    @SuppressLint("LocalBroadcastReceiverUnspecified")
    override fun onNewToken(s: String) {
        super.onNewToken(s)
        // The token is written to preferences before the broadcast, so a receiver reacting to
        // registrationComplete can already read it back under regId.
        storeRegIdInPref(s)
        sendRegistrationToServer(s)
        // after new regKey generated and stored broadcast the event
        val registrationComplete = Intent("registrationComplete")
        registrationComplete.putExtra("token", s)
        // setPackage limits delivery to this app's own package.
        registrationComplete.setPackage(applicationContext.packageName)
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete)
    }

    private fun sendRegistrationToServer(refreshedToken: String?) {
        // Only logs the token at error level.
        Log.e(TAG, "sendRegistrationToServer: $refreshedToken")
    }

    private fun storeRegIdInPref(token: String?) {
        val pref = applicationContext.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE)
        val editor = pref.edit()
        editor.putString("regId", token)
        // commit() writes synchronously and returns only after the save, so the token is stored
        // before onNewToken continues.
        editor.commit()
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        // Check if message contains a notification payload.
        if (remoteMessage!!.getNotification() != null) {
            Log.e(TAG, "Notification Body: " + remoteMessage.getNotification()?.body)
            // Notification and data payloads are checked independently, so a message that carries
            // both reaches both handlers.
            handleNotification(remoteMessage.getNotification()?.body)
        }

        // Check if message contains a data payload.
        if (remoteMessage!!.getData().size > 0) {
            Log.e(TAG, "Data Payload: " + remoteMessage.getData())

            try {
                // The data map must hold a JSON string under the key body. A missing key or
                // malformed JSON throws here, and the catch below only logs it, so the message is
                // dropped.
                val json = JSONObject(remoteMessage.getData().get("body"))
                handleDataMessage(json)
            } catch (e: Exception) {
                Log.e(TAG, "Exception: " + e.message)
            }

        }
    }

    /**
     * Handles the notification when the app is running
     */
    private fun handleNotification(message: String?) {
        // When the app is in the background this method does nothing.
        if (!NotificationUtils.isAppIsInBackground(applicationContext)) {
            // app is in foreground, broadcast the push message
            intent = Intent("com.caldetia.servicemanager.DISPLAY_MESSAGE")
            val pushNotification = Intent("pushNotification")
            pushNotification.putExtra("message", message)
            pushNotification.setPackage(applicationContext.packageName)
            // Two broadcasts go out: a local one on pushNotification for in-process receivers, and
            // a system-wide DISPLAY_MESSAGE limited to this package by setPackage.
            LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification)
            // play notification sound
            NotificationUtils(applicationContext).playNotificationSound()

            intent!!.putExtra("message", message)
            intent!!.putExtra("title", "")
            intent!!.setPackage(applicationContext.packageName)
            applicationContext.sendBroadcast(intent)
        }
    }

    /**
     * Handles the notification data message when the app is running
     *
     * @param json notification data
     */
    private fun handleDataMessage(json: JSONObject) {
        Log.e(TAG, "push json: $json")

        try {
            intent = Intent("com.caldetia.servicemanager.DISPLAY_MESSAGE")
            // Expects a shape like {"message":{"content":"..."}}. If message or content is
            // missing, a JSONException is thrown before any broadcast or notification, and it is
            // logged below.
            val data = json.getJSONObject("message")
            val message = data.getString("content")

            // if the app is not in background
            if (!NotificationUtils.isAppIsInBackground(applicationContext)) {
                // app is in foreground, broadcast the push message
                intent = Intent("com.caldetia.servicemanager.DISPLAY_MESSAGE")
                val pushNotification = Intent("pushNotification")
                // Receivers get the whole JSON text, not just content, unlike handleNotification,
                // which passes the bare body string.
                pushNotification.putExtra("message", json.toString())
                pushNotification.setPackage(applicationContext.packageName)
                LocalBroadcastManager.getInstance(this).sendBroadcast(pushNotification)
                // play notification sound
                NotificationUtils(applicationContext).playNotificationSound()
                intent!!.putExtra("message", json.toString())
                intent!!.putExtra("title", "")
                intent!!.setPackage(applicationContext.packageName)
                applicationContext.sendBroadcast(intent)
            } else {
                // app is in background, show the notification in notification tray
                val resultIntent = Intent(applicationContext, TabManager::class.java)
                // Tapping the tray notification opens TabManager with the full JSON, while content
                // becomes the visible text.
                resultIntent.putExtra("message", json.toString())

                showNotificationMessage(applicationContext, "DispatchTrack", message, "", resultIntent, data)
            }
        } catch (e: JSONException) {
            Log.e(TAG, "Json Exception: " + e.message)
        } catch (e: Exception) {
            Log.e(TAG, "Exception: " + e.message)
        }

    }

    /**
     * Showing notification with text only, or handling remote logout / sync requests
     */
    private fun showNotificationMessage(context: Context, title: String, message: String, timeStamp: String, intent: Intent, jsonObject: JSONObject) {
        notificationUtils = NotificationUtils(context)
        // NEW_TASK together with CLEAR_TASK makes a tap start TabManager in a fresh task,
        // discarding the activities already in that task.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Remote logout and sync commands are acted on only when checkAppIsRunning finds one of
        // the app's activities on top of a task. Otherwise, and for payloads with neither flag, a
        // tray notification is shown instead.
        if (checkAppIsRunning()) {
            if (Utils.isRemoteLogout(jsonObject) || Utils.isRemoteSync(jsonObject)) {
                if (Utils.isRemoteLogout(jsonObject) && Utils.isRemoteSync(jsonObject)) {
                    // A payload flagged for both logout and sync takes the logout path only, so
                    // the sync services are not started.
                    val loginIntent = Intent(CacheData.getInstance(), SampleActivity::class.java)
                    Utils.remoteLogout = true
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    loginIntent.putExtra("remoteLogout", true)
                    context.startActivity(loginIntent)
                } else if (Utils.isRemoteLogout(jsonObject)) {
                    val loginIntent = Intent(CacheData.getInstance(), SampleActivity::class.java)
                    Utils.remoteLogout = true
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    loginIntent.putExtra("remoteLogout", true)
                    context.startActivity(loginIntent)
                } else if (Utils.isRemoteSync(jsonObject)) {
                    // Sync alone restarts the data and socket services without showing anything to
                    // the user.
                    CacheData.getInstance().startDataService(applicationContext)
                    CacheData.getInstance().startSocketIOService(applicationContext)
                }
            } else
                notificationUtils?.showNotificationMessage(title, message, timeStamp, intent)
        } else
            notificationUtils?.showNotificationMessage(title, message, timeStamp, intent)
    }

    private fun checkAppIsRunning(): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Looks at up to 10 running tasks and returns true as soon as any top activity's class
        // name contains the package string; an empty list gives false.
        val tasks = manager.getRunningTasks(10)
        for (i in tasks.indices) {
            val className = tasks[i].topActivity?.className
            if (className != null && className.contains("com.caldetia.servicemanager")) {
                return true
            }
        }
        return false
    }
}
