/*
 * Receives GCM push messages and sends each one either to the running UI or to the status bar.
 * onMessage copies the payload's "message" extra into a DISPLAY_MESSAGE broadcast, then calls
 * isAppInForeground to pick the path. In the foreground the broadcast is sent; otherwise
 * generateNotification parses the payload as JSON and posts a notification that opens TabManager.
 * The registration, unregistration and error callbacks take no action.
 */
package com.caldetia.servicemanager

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.google.android.gcm.GCMBaseIntentService
import org.json.JSONException
import org.json.JSONObject

/**
 * IntentService responsible for handling GCM messages.
 */
class GCMIntentService : GCMBaseIntentService("YOUR_GCM_SENDER_ID") {
    override fun onRegistered(context: Context, registrationId: String) {}
    override fun onUnregistered(context: Context, registrationId: String) {
    }

    /**
     * Any exception from reading extras, broadcasting or building the notification is printed and
     * swallowed here.
     */
    override fun onMessage(context: Context, intent: Intent) {
        val displayMessageIntent = Intent("com.caldetia.servicemanager.DISPLAY_MESSAGE")

        try {
            displayMessageIntent.putExtra("message", intent.extras?.getString("message"))
            // The broadcast goes out only when isAppInForeground is true. Otherwise the extras
            // bundle, if present, passes its raw "message" string to generateNotification.
            if (isAppInForeground(context)) {
                context.sendBroadcast(displayMessageIntent)
            } else {
                val message = intent.extras
                message?.let {
                    generateNotification(context, it.getString("message"))

                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onError(context: Context, errorId: String) {

    }

    /**
     * Reads the first entry of getRunningTasks, which is the most recently active task, and
     * compares its top activity's package to this app's package, ignoring case. A top package
     * whose name contains "camera" also counts as foreground. No tasks or no top activity gives
     * false.
     */
    private fun isAppInForeground(context: Context): Boolean {
        val mActivityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val runningTasks = mActivityManager.getRunningTasks(Integer.MAX_VALUE)
        val topTask = runningTasks.firstOrNull() ?: return false
        val packageName: String? = topTask.topActivity?.packageName
        return if (packageName != null) {
            packageName.equals(context.packageName.toString(), ignoreCase = true) ||
                    packageName.contains("camera")
        } else false

    }

    companion object {
        var context: Context? = null
        private fun generateNotification(context: Context, messageData: String?) {
            var message = ""
            var id = ""
            var messageType = ""
            var unique_id = 0
            var jsonObject: JSONObject? = null

            // If the payload is not valid JSON, the catch leaves message, id and messageType empty
            // and unique_id at 0, and the notification is still posted with empty text.
            try {
                jsonObject = JSONObject(messageData)
                id = Utils.getJsonString(jsonObject, "id")
                unique_id = Utils.getJsonInt(jsonObject, "id")
                message = Utils.getJsonString(jsonObject, "content")
                messageType = Utils.getJsonString(jsonObject, "type")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val icon = R.drawable.notification_icon
            val `when` = System.currentTimeMillis()
            val notificationManager = context
                    .getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            var notification = Notification(icon, message, `when`)

            val title = context.getString(R.string.app_name)
            val notificationIntent = Intent(context, TabManager::class.java)
            notificationIntent.flags = (Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            notificationIntent.putExtra("message", messageData)
            // unique_id is both the PendingIntent request code and the notification id, and
            // FLAG_UPDATE_CURRENT refreshes the extras of a matching PendingIntent. Two messages
            // with id 42 therefore share one slot: the second replaces the first, and tapping it
            // delivers the second payload.
            val intent = PendingIntent.getActivity(
                    context, unique_id, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT)

            notification = NotificationCompat.Builder(context)
                    .setContentIntent(intent)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message)
                    .build()
            notificationManager.notify(unique_id, notification)

            // Intent for the message dialog; it is prepared but not launched
            val dialogintent = Intent()
            dialogintent.setClassName("com.caldetia.servicemanager",
                    "com.caldetia.servicemanager.DialogActivity")
            dialogintent.putExtra("content", "")
            dialogintent.putExtra("message_id", id)
            // An eta_delay message gets a fixed sender label and empty json; any other type takes
            // its sender from the payload and passes the whole JSON text.
            if (messageType.equals("eta_delay", ignoreCase = true)) {
                dialogintent.putExtra("sender", "ETA Delay")
                dialogintent.putExtra("json", "")
            } else {
                dialogintent.putExtra("sender", Utils.getJsonString(jsonObject, "sender"))
                dialogintent.putExtra("json", jsonObject.toString())
            }
            dialogintent.putExtra("isAppBackground", true)
            dialogintent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        }
    }
}
