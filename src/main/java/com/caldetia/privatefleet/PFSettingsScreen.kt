/*
 * Shows the two alert settings, lets the user save them locally and on the server, and offers tab
 * navigation and logout. onCreate binds the views, makes each tab layout open another screen, and
 * sets the checkboxes from the values held in CacheData. The save button turns the checkboxes into
 * the delayalert and undelieveredalert fields and writes them to CacheData. It then runs
 * PfUpdateSettings, which reads those same fields on a background thread and reports the server's
 * error code through a toast or an error dialog. Logout first needs a network connection and a
 * confirming dialog, and only then starts PFLogout.
 */
package com.caldetia.privatefleet

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog

import org.json.JSONException
import org.json.JSONObject

class PFSettingsScreen : Activity() {
    private var res: Resources? = null
    private var txt_loginname: TextView? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var delay_alert_checkbox: CheckBox? = null
    private var undelivered_alert_checkbox: CheckBox? = null
    private var savebtn: Button? = null
    private var settingslayout: RelativeLayout? = null
    private var orderslayout: RelativeLayout? = null
    private var calendarlayout: RelativeLayout? = null
    private var customerslayout: RelativeLayout? = null
    private var ordermgtlayout: RelativeLayout? = null
    private var refreshButton: ImageView? = null
    private var logoutButton: Button? = null
    private var settingsIcons: RelativeLayout? = null
    private var settingsText: TextView? = null
    private var cacheData: CacheData? = null
    /**
     * Holds "1" or "0". The save handler writes these two fields and PfUpdateSettings reads them,
     * so they must be set before the task is executed.
     */
    private var delayalert = "0"
    private var undelieveredalert = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.pf1_settings)
        res = getResources()
        // getCacheData casts the application context, so the app's Application class must be a
        // CacheData.
        cacheData = getCacheData()
        // Must be created before any PfUpdateSettings runs, because the task's pre and post hooks
        // use this lateinit field.
        customProgressDialog = CustomProgressDialog(this)

        delay_alert_checkbox = findViewById(R.id.delay_alert_checkbox) as CheckBox
        undelivered_alert_checkbox = findViewById(R.id.undelivered_alert_checkbox) as CheckBox
        savebtn = findViewById(R.id.savebtn) as Button

        orderslayout = findViewById(R.id.orderslayout) as RelativeLayout
        calendarlayout = findViewById(R.id.calendarlayout) as RelativeLayout
        customerslayout = findViewById(R.id.customerlayout) as RelativeLayout
        ordermgtlayout = findViewById(R.id.ordermgtlayout) as RelativeLayout
        settingslayout = findViewById(R.id.settingslayout) as RelativeLayout
        // There is nothing to refresh on this screen, so the refresh button is hidden.
        refreshButton = findViewById(R.id.refreshButton) as ImageButton
        if (refreshButton != null)
            refreshButton!!.setVisibility(View.INVISIBLE)
        logoutButton = findViewById(R.id.logoutButton) as Button
        txt_loginname = findViewById(R.id.txt_loginname) as TextView
        if (txt_loginname != null) {
            // If login is null, Kotlin string concatenation shows the literal text "null" after
            // the welcome text.
            val display_name = this.getResources().getString(R.string.welcome) + ", " + getCacheData()?.login
            txt_loginname!!.setText(display_name)
        }
        settingsIcons = findViewById(R.id.settingsRadioButton) as RelativeLayout
        settingsText = findViewById(R.id.settingsRadioButtonText) as TextView
        // Each tab starts its screen and then finishes this one, so pressing back does not return
        // to settings.
        if (orderslayout != null) {
            orderslayout!!.setOnClickListener {
                val intent = Intent().setClass(this@PFSettingsScreen, PFTabManager::class.java)
                startActivity(intent)
                finish()
            }
        }
        if (calendarlayout != null) {
            calendarlayout!!.setOnClickListener {
                val intent = Intent().setClass(this@PFSettingsScreen, PFScheduleActivityGroup::class.java)
                startActivity(intent)
                finish()
            }
        }
        if (customerslayout != null) {
            customerslayout!!.setOnClickListener {
                val intent = Intent().setClass(this@PFSettingsScreen,
                        PFCustomerActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
        if (ordermgtlayout != null) {
            ordermgtlayout!!.setOnClickListener {
                val intent = Intent().setClass(this@PFSettingsScreen,
                        PFOrderManagementActivity::class.java)
                startActivity(intent)
                finish()
            }
        }
        // The settings tab is the current screen, so its click does nothing.
        if (settingslayout != null) {
            settingslayout!!.setOnClickListener {
            }
        }

        if (savebtn != null) {
            savebtn!!.setOnClickListener {
                // A checked box becomes "1". An unchecked or missing box becomes "0".
                delayalert = if (delay_alert_checkbox != null && delay_alert_checkbox!!.isChecked) "1" else "0"
                undelieveredalert = if (undelivered_alert_checkbox != null && undelivered_alert_checkbox!!.isChecked) "1" else "0"
                // The cache is updated before the server call, so the local values change even if
                // the request later fails.
                if (cacheData != null) {
                    cacheData!!.setETADelayAlert(delayalert)
                }
                if (cacheData != null) {
                    cacheData!!.undeliveredItemsAlert = undelieveredalert
                }
                // The string argument is ignored; the task takes its values from the activity
                // fields.
                PfUpdateSettings(this@PFSettingsScreen).execute("")
            }
        }

        if (logoutButton != null) {
            logoutButton!!.setOnClickListener {
                // Without a network connection the user sees an error message and no dialog is
                // shown.
                if (Utils.isInternetAvailable(this@PFSettingsScreen)) {
                    showLogoutDialog()
                } else {
                    Utils.showErrorMessage(this@PFSettingsScreen, res?.getString(R.string.no_internet), res?.getString(R.string.no_internet_msg))
                }
            }
        }

        // Only the exact string "1" checks the box. A null cache, a null value or any other text
        // leaves it unchecked.
        if (cacheData?.getETADelayAlert() == "1") {
            if (delay_alert_checkbox != null){
                delay_alert_checkbox!!.setChecked(true)
            }
        } else {
            if (delay_alert_checkbox != null){
                delay_alert_checkbox!!.setChecked(false)
            }
        }

        if (cacheData?.undeliveredItemsAlert == "1") {
            if (undelivered_alert_checkbox != null){
                undelivered_alert_checkbox!!.setChecked(true)
            }
        } else {
            if (undelivered_alert_checkbox != null){
                undelivered_alert_checkbox!!.setChecked(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // This runs on every return to the foreground, so the settings tab stays highlighted after
        // other screens have been shown.
        if (settingsIcons != null) {
            settingsIcons!!.setBackgroundResource(R.drawable.tab_setting_hover)
        }
        if (settingsText != null) {
            settingsText!!.setTextColor(ContextCompat.getColor(this,R.color.tab_bar_text_selected_color))
        }
    }

    /**
     * As an inner class it can reach the activity's progress dialog, its cache and its alert
     * fields.
     */
    internal inner class PfUpdateSettings(var activity: Activity) : AsyncTask<String, Void, Int>() {
        override fun onPreExecute() {
            // Runs on the main thread before doInBackground, so the loading dialog appears before
            // the network call starts.
            customProgressDialog.start(getString(R.string.dialog_loading))
        }

        override fun doInBackground(vararg params: String): Int? {
            // Stays "301" if the response cannot be parsed as JSON, so a failed parse counts as a
            // failure code.
            var error_code = "301"
            val api = RemoteAPI(this@PFSettingsScreen)
            // The network call runs on a background thread and sends the alert values the save
            // handler set just before execute.
            val jsonResp = api.pfUpdateSettings(
                   cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, delayalert, undelieveredalert
                    )
            // Example: the response {"error_code":"0"} gives 0. A response that is not JSON raises
            // JSONException, which is caught, and the task returns 301.
            try {
                val jsonObject = JSONObject(jsonResp)
                error_code = Utils.getJsonString(jsonObject, "error_code")
                if (jsonObject.has("customer_info")) {
                    jsonObject.getJSONObject("customer_info")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            // An empty error code is treated as the default failure code
            return (if (error_code.length > 0) error_code else "301").toInt()
        }

        /**
         * Runs on the main thread. It always stops the progress dialog first, then picks exactly
         * one of three outcomes from the integer code.
         */
        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            if (result == RemoteAPI.SUCCESS) {
                Toast.makeText(this@PFSettingsScreen, "Updated Successfully", Toast.LENGTH_SHORT)
                        .show()
            }  else if (result == RemoteAPI.INVALID_SESSION) {
                Utils()
                Utils.showErrorMessageListener(this@PFSettingsScreen,
                        res?.getString(R.string.login_failure),
                        res?.getString(R.string.dialog_invalid_session_login), null)
            } else {
                Utils.showErrorMessage(this@PFSettingsScreen,
                        res?.getString(R.string.dialog_failure_network_title),
                        res?.getString(R.string.dialog_failure_network))
            }
        }
    }

    /**
     * Loads the cache on first use and keeps it in the field, so later calls return the same
     * object.
     */
    private fun getCacheData(): CacheData? {
        if (cacheData == null) {
            cacheData = applicationContext as CacheData
        }
        return cacheData
    }

    private fun showLogoutDialog() {
        Log.d("Service Order", "Showing Exit Dialog")
        // A custom dialog with no title bar. Its layout must contain the positive, negative and
        // close buttons and both text views, or the casts below fail.
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.exit_dialog_new)
        dialog.setCancelable(true)
        val positive_btn = dialog.findViewById(R.id.positiveButton) as Button
        val negative_btn = dialog.findViewById(R.id.negativeButton) as Button
        val titleTextView = dialog.findViewById(R.id.titleTextView) as TextView
        val messageTextView = dialog.findViewById(R.id.messageTextView) as TextView
        val close_btn = dialog.findViewById<ImageButton>(R.id.close_btn)
        titleTextView.setText(res?.getString(R.string.text_logout))
        // Confirming closes the dialog before logging out. Cancel, the close button, or a back
        // press when the dialog is cancelable only close it.
        positive_btn.setOnClickListener {
            dialog.cancel()
            logout()
        }
        negative_btn.setOnClickListener { dialog.cancel() }
        close_btn.setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    /**
     * Starts PFLogout. Logout is reached through the confirming dialog after the network check,
     * but this public method does no check of its own.
     */
    fun logout() {
        PFLogout(this).execute("")
    }
}
