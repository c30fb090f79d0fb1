package com.caldetia.servicemanager.driverlogs

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class DriverLogsBaseClassActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept in the companion so other screens can reach this activity; cleared when it is
        // destroyed.
        formsActivity = this

    }

    override fun onDestroy() {
        if (formsActivity === this) formsActivity = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to this screen opens DriverLogsMain again.
        val intent = Intent(this, DriverLogsMain::class.java)
        startActivity(intent)
    }

    companion object {
        var formsActivity: Activity? = null
    }
}
