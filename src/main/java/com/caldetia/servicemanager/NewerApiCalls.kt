/*
 * Forwards each call unchanged to a platform API that exists only on newer Android releases. The
 * NotificationChannel constructor needs API 26, BlendModeColorFilter needs API 29, and the
 * registerReceiver overloads use the flags variant of Context.registerReceiver, added in API 26.
 * Callers therefore have to check Build.VERSION.SDK_INT before calling into this object. noop and
 * noop2 have empty bodies.
 */
package com.caldetia.servicemanager

import android.app.NotificationChannel
import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BlendMode
import android.graphics.BlendModeColorFilter

import com.caldetia.driverotplogin.DriverOtpLoginActivity

object NewerApiCalls {
    fun createNotificationChannel(id: String?, name: CharSequence?, importance: Int): NotificationChannel {
        return NotificationChannel(id, name, importance)
    }

    fun createBlendModeColorFilter(color: Int, mode: BlendMode): BlendModeColorFilter {
        return BlendModeColorFilter(color, mode)
    }

    fun noop() {
    }

    fun noop2() {
    }

    /**
     * The seven registerReceiver overloads differ only in the type of the screen that registers.
     * Each returns what registerReceiver returns, which is the current sticky intent matching
     * filter or null. flags carries values such as Context.RECEIVER_EXPORTED or
     * Context.RECEIVER_NOT_EXPORTED.
     */
    fun registerReceiver(
        activity: DriverOtpLoginActivity,
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        flags: Int
    ): Intent? {
        return activity.registerReceiver(receiver, filter, flags)
    }

    fun registerReceiver(
        manager: TabManager,
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        flags: Int
    ): Intent? {
        return manager.registerReceiver(receiver, filter, flags)
    }

    fun registerReceiver(
        screen: ServiceOrderServicesScreen,
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        flags: Int
    ): Intent? {
        return screen.registerReceiver(receiver, filter, flags)
    }

    fun registerReceiver(
        login: Login,
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        flags: Int
    ): Intent? {
        return login.registerReceiver(receiver, filter, flags)
    }

    fun registerReceiver(
        activity: DriverChecklistActivity,
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        flags: Int
    ): Intent? {
        return activity.registerReceiver(receiver, filter, flags)
    }

    fun registerReceiver(
        main: Main,
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        flags: Int
    ): Intent? {
        return main.registerReceiver(receiver, filter, flags)
    }

    fun registerReceiver(
        activity: AlertsActivity,
        receiver: BroadcastReceiver?,
        filter: IntentFilter?,
        flags: Int
    ): Intent? {
        return activity.registerReceiver(receiver, filter, flags)
    }
}
