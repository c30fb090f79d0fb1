package com.caldetia.servicemanager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.caldetia.driverotplogin.DriverOtpLoginActivity
import com.caldetia.privatefleet.PFTabManager
import com.caldetia.velocity.RoutesActivity

/**
 * The launcher. A live session goes straight back to the main screen, as Login does after a login;
 * a driver or order OTP link is handed on to the screen that signs in with it; otherwise the
 * introduction opens, whose activation leads to the business code.
 */
class Main : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val cacheData = applicationContext as CacheData
        val driverOtpLink = intent.getStringExtra("driverOtpLink")
        val orderOtpLink = intent.getStringExtra("orderOtpLink")
        val next = when {
            !driverOtpLink.isNullOrEmpty() ->
                Intent(this, DriverOtpLoginActivity::class.java).putExtra("driverOtpLink", driverOtpLink)
            !orderOtpLink.isNullOrEmpty() -> Intent(this, Login::class.java).putExtra("orderOtpLink", orderOtpLink)
            cacheData.getStringPreference("session_status").equals("login", ignoreCase = true) -> when {
                cacheData.businessType.equals("velocity", ignoreCase = true) -> Intent(this, RoutesActivity::class.java)
                cacheData.enablePrivateFleet && cacheData.userType.equals("SalesPerson", ignoreCase = true) ->
                    Intent(this, PFTabManager::class.java)
                cacheData.enableDriverLogin.equals("true", ignoreCase = true) && Utils.isMultiRouteEnabled() ->
                    Intent(this, RouteListActivity::class.java)
                else -> Intent(this, TabManager::class.java)
            }
            else -> Intent(this, Introduction::class.java)
        }
        startActivity(next)
        finish()
    }
}
