/*
 * Schedules a self-repeating exact wake-up alarm that, on each firing, broadcasts a
 * caller-supplied intent and then re-arms itself after an interval taken from a resolver. The
 * constructor registers one receiver for ACTION_EXACT_BROADCAST and installs the listener lambda
 * as that receiver's shared static callback. setRepeatingExact stores the resolver and intent and
 * sends an immediate trigger broadcast. cancel removes the pending alarm, unregisters the receiver
 * and clears the callback. Because the callback is static, the most recently constructed helper
 * handles every alarm broadcast.
 */
package com.caldetia.servicemanager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.caldetia.servicemanager.gpstracking.GpsUpdateService
import com.caldetia.utils.getReceiverFlags

class AlarmManagerHelper(private val context: Context) {

    companion object {
        const val ACTION_EXACT_BROADCAST = "ACTION_EXACT_BROADCAST"
        private const val RC_EXACT_BROADCAST = 1190

    }

    private var operation: Intent? = null
    private var intervalResolver: GpsUpdateService.GpsIntervalResolver? = null
    private var alarmManager: AlarmManager? = null
    /**
     * On each firing, if the resolver gives an interval other than -1 and an operation is stored,
     * the operation is sent to this app's package and the next alarm is set interval ms from now.
     * For example, an interval of 30000 makes the next firing about 30 s later. A -1 interval or a
     * null operation sets no new alarm, so the chain stops.
     */
    private val listener: (context: Context?, intent: Intent?) -> Unit = { context, intent ->
        if (ACTION_EXACT_BROADCAST == intent?.action) {
            val interval = getInterval()
            if (interval != -1L && operation != null) {
                operation?.setPackage(context?.packageName)
                context?.sendBroadcast(operation)

                val newIntent = Intent(ACTION_EXACT_BROADCAST)
                // The request code, action and flags are the same as in cancel, so cancel matches
                // and removes this PendingIntent.
                val pi = PendingIntent.getBroadcast(
                    context, RC_EXACT_BROADCAST, newIntent,
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
                )

                val nextTime = System.currentTimeMillis() + interval
                // If setting an exact alarm throws, an inexact alarm for the same time keeps the
                // chain going.
                try {
                    alarmManager?.setExact(AlarmManager.RTC_WAKEUP, nextTime, pi)
                } catch (se: Exception) {
                    alarmManager?.set(AlarmManager.RTC_WAKEUP, nextTime, pi)
                }
            }
        }
    }
    private val alarmBroadcastReceiver = AlarmBroadCastListener()


    init {
        alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(
                    alarmBroadcastReceiver,
                    IntentFilter(ACTION_EXACT_BROADCAST),
                    getReceiverFlags()
                )
            }else {
                context.registerReceiver(
                    alarmBroadcastReceiver,
                    IntentFilter(ACTION_EXACT_BROADCAST)
                )
            }
            // The callback is installed only if registration did not throw; otherwise the failure
            // is only printed.
            AlarmBroadCastListener.onReceive(listener)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setRepeatingExact(
        intervalResolver: GpsUpdateService.GpsIntervalResolver?,
        operation: Intent?
    ) {
        this.intervalResolver = intervalResolver
        this.operation = operation

        // Starts the chain with an immediate trigger broadcast, so the first send of the operation
        // does not wait for an alarm.
        val intent = Intent(context, AlarmBroadCastListener::class.java)
        intent.setAction(ACTION_EXACT_BROADCAST)
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    fun cancel() {
        try {
            val intent = Intent(ACTION_EXACT_BROADCAST)
            val pi = PendingIntent.getBroadcast(
                context, RC_EXACT_BROADCAST, intent,
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0
            )
            alarmManager?.cancel(pi)
            // Unregistering twice throws; the catch below swallows that, as well as any other
            // failure here.
            context.unregisterReceiver(alarmBroadcastReceiver)
            AlarmBroadCastListener.onReceive(null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * No resolver gives -1, which the listener treats as a signal to stop re-arming.
     */
    private fun getInterval(): Long {
        return intervalResolver?.getInterval() ?: -1L
    }

}
