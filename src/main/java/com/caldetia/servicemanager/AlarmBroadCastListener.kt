/*
 * Forwards every broadcast it receives to a single callback kept in a companion-object field, so
 * whichever object last installed a callback handles delivery; with no callback set, a received
 * broadcast does nothing.
 */
package com.caldetia.servicemanager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AlarmBroadCastListener : BroadcastReceiver() {
    companion object {
        private var callBackAlarmBroadCastListener: ((context: Context?, intent: Intent?) -> Unit)? =
            null

        /**
         * Replaces the shared callback; passing null detaches it.
         */
        fun onReceive(listener: ((context: Context?, intent: Intent?) -> Unit)? = null) {
            callBackAlarmBroadCastListener = listener
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        callBackAlarmBroadCastListener?.invoke(context, intent)
    }

}
