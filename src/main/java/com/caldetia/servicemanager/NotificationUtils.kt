/*
 * Posts a pushed message as a notification on one fixed channel with one fixed id, so each new
 * message replaces the last one in the tray. After posting it plays the default notification
 * sound. The companion adds a check for whether any process of this app is in the foreground.
 */
package com.caldetia.servicemanager

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import androidx.core.app.NotificationCompat

/** Shows pushed messages in the notification tray and plays the notification sound. */
class NotificationUtils(private val context: Context) {

    fun showNotificationMessage(title: String, message: String, timeStamp: String, intent: Intent) {
        // An empty message posts nothing and plays no sound.
        if (message.isEmpty()) return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Creating a channel with an existing id on each message
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "Messages", NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent, whose extras are replaced by the newest intent. FLAG_IMMUTABLE exists
        // from API 23 and is required from API 31.
        val pendingIntent = PendingIntent.getActivity(
            context, 0, intent,
            PendingIntent.FLAG_UPDATE_CURRENT or (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) PendingIntent.FLAG_IMMUTABLE else 0)
        )
        // timeStamp is read as epoch milliseconds. A value that is not a whole number, such as
        // "12:30" or "", falls back to the current time.
        val `when` = timeStamp.toLongOrNull() ?: System.currentTimeMillis()
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.icon)
            .setContentTitle(title)
            .setContentText(message)
            .setStyle(NotificationCompat.BigTextStyle().bigText(message))
            .setWhen(`when`)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .build()
        // Because NOTIFICATION_ID is fixed, this replaces any earlier message rather than stacking
        // a new one.
        manager.notify(NOTIFICATION_ID, notification)
        playNotificationSound()
    }

    fun playNotificationSound() {
        try {
            // getRingtone can return null, and then play is skipped. Any exception is only logged,
            // so a sound failure never undoes the posted notification.
            RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))?.play()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private const val CHANNEL_ID = "messages"
        private const val NOTIFICATION_ID = 100

        /** True when no process of this app is in the foreground. */
        @JvmStatic
        fun isAppIsInBackground(context: Context): Boolean {
            val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
            // A null process list is treated as background.
            val processes = manager.runningAppProcesses ?: return true
            // Only IMPORTANCE_FOREGROUND counts, and only for a process whose package list
            // contains this app. Visible, service or cached processes all count as background.
            return processes.none { process ->
                process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                    process.pkgList.contains(context.packageName)
            }
        }
    }
}
