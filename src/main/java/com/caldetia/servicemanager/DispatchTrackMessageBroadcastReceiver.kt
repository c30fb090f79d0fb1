/*
 * Turns an incoming message broadcast into an action. The "message" extra is parsed as JSON, and
 * its inner "message" object is checked through Utils. A remote logout, alone or with a sync,
 * opens SampleActivity with remoteLogout set, and a remote sync alone restarts the data and socket
 * services through CacheData. Anything else opens DialogActivity with the message's content, id,
 * sender and JSON, and a JSONException drops the broadcast after printing the stack trace.
 */
package com.caldetia.servicemanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import org.json.JSONException
import org.json.JSONObject

class DispatchTrackMessageBroadcastReceiver : BroadcastReceiver() {
    var context: Context? = null
    override fun onReceive(context: Context, intent: Intent) {
        this.context = context
        try {
            // Extract data included in the Intent
            val message = intent.getStringExtra("message")
            val jObject = JSONObject(message!!)
            val jsonObject = jObject.getJSONObject("message")
            val messageId = Utils.getJsonString(jsonObject, "id")
            val messageType = Utils.getJsonString(jsonObject, "type")
            val content = Utils.getJsonString(jsonObject, "content")
            if (jsonObject != null) {
                // Logout is checked first and takes precedence over a sync in the same message;
                // both logout branches do the same thing.
                if (Utils.isRemoteLogout(jsonObject) && Utils.isRemoteSync(jsonObject)) {
                    val dialogIntent = Intent(CacheData.getInstance(), SampleActivity::class.java)
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    dialogIntent.putExtra("remoteLogout", true)
                    Utils.remoteLogout = true
                    context.startActivity(dialogIntent)
                    return
                } else if (Utils.isRemoteLogout(jsonObject)) {
                    val dialogIntent = Intent(CacheData.getInstance(), SampleActivity::class.java)
                    dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    dialogIntent.putExtra("remoteLogout", true)
                    Utils.remoteLogout = true
                    context.startActivity(dialogIntent)
                    return
                } else if (Utils.isRemoteSync(jsonObject)) {
                    // A sync-only message shows no dialog.
                    CacheData.getInstance().startDataService(context)
                    CacheData.getInstance().startSocketIOService(context)
                    return
                }
            }
            try {
                val notification = Uri.parse("android.resource://" + context.packageName + "/" + R.raw.default_sound)
                RingtoneManager.getRingtone(context, notification)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // DialogActivity reads these extras in onCreate; NEW_TASK is required because a
            // receiver's context is not an activity.
            val dialogIntent = Intent(context, DialogActivity::class.java)
            dialogIntent.putExtra("content", content)
            dialogIntent.putExtra("message_id", messageId)
            if (messageType.equals("eta_delay", ignoreCase = true)) {
                // "ETA Delay" is the exact string DialogActivity compares against, and the empty
                // json means the dialog stores nothing for this type.
                dialogIntent.putExtra("sender", "ETA Delay")
                dialogIntent.putExtra("json", "")
                // Assigning flags replaces any set earlier; SINGLE_TOP reuses a DialogActivity
                // already at the top instead of starting another.
                dialogIntent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            } else {
                dialogIntent.putExtra("sender", Utils.getJsonString(jsonObject, "sender"))
                dialogIntent.putExtra("json", jsonObject.toString())
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            // Always false here, so on the OK path DialogActivity may send the refresh broadcast.
            dialogIntent.putExtra("isAppBackground", false)
            context.startActivity(dialogIntent)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }
}
