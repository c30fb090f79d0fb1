/*
 * Runs a logout in the background, then sends the user to the next screen. onPreExecute shows a
 * progress dialog. doInBackground proceeds only when CacheData reports no pending buffers: it
 * signs out of the Microsoft identity account, calls the remote logout API and, for most logins,
 * wipes local route, stop and line-item tables and cached folders. isDataPending carries that
 * outcome to onPostExecute on the main thread, which either asks for pending data to be uploaded
 * or broadcasts a logout, or else resets session state, stops services and opens a screen chosen
 * by login flags. The Context must be an Activity whenever a screen is opened.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Environment
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormDataAccess
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormTagDataAccess
import com.caldetia.servicemanager.room.dataAccess.MultiRouteDataAccess
import com.caldetia.servicemanager.room.dataAccess.ScheduledStopDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCodBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderLineItemEditDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceRouteDbDataAccess
import com.caldetia.servicemanager.room.dataAccess.VelocityBusinessFlagsDataAccess
import com.caldetia.servicemanager.room.dataAccess.VelocityLoadTableDataAccess
import com.caldetia.velocity.OtpVerificationActivity
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import java.io.File

/**
 * The parameters are not read and the result is always 0, so the real outcome reaches
 * onPostExecute through isDataPending.
 */
class Logout(var context: Context) : AsyncTask<String, Void, Int>() {
    var dialog: ProgressDialog? = null
    /**
     * Stays uninitialized if the CustomProgressDialog constructor throws in onPreExecute; the try
     * around stop() in onPostExecute absorbs the resulting exception.
     */
    private lateinit var customProgressDialog: CustomProgressDialog
    var cacheData: CacheData? = CacheData.getInstance()
    /**
     * Starts true and is cleared only in doInBackground, so any run that finds buffers pending, or
     * a null cacheData, is treated as pending.
     */
    private var isDataPending = true

    override fun onPreExecute() {
        try {
            customProgressDialog = CustomProgressDialog(context)
            customProgressDialog.start(context.getString(R.string.dialog_loading))
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun doInBackground(vararg params: String): Int? {
        // The == true comparison makes a null cacheData fail this check, skipping all cleanup.
        if (cacheData?.noPendingBuffers() == true) {
            azureSignout()
            // Cleared before the GeoTab early return, so even that shortened path reaches the
            // session-reset branch of onPostExecute.
            isDataPending = false
            clearCacheOnLogout()
            // GeoTab logins without a session id stop here unless the GeoTab login switch is set
            if (Utils.isMyGeoTabLogin && (cacheData?.geoTabSessionId == null || cacheData?.geoTabSessionId?.length == 0) && !Utils.geoTabLoginSwitch) {
                // Returning here skips the stop, route, line-item, file and velocity cleanup, but
                // the remote logout in clearCacheOnLogout has already been sent.
                return 0
            }
            clearstopCacheOnLogout()
            deleteServiceRoute()
            deleteEditLineItemsData()
            // dispatchtrack/file/ is emptied first, so deleteCacheFolders can then remove dispatchtrack/
            // itself; File.delete only removes an empty directory.
            deleteFiles()
            deleteCacheFolders()
            // equals on a null businessType yields false, so only velocity businesses prune their
            // load data.
            if (cacheData?.businessType.equals("velocity", ignoreCase = true)) {
                deleteExpiredLoadData()
            }
        }
        return 0
    }

    override fun onPostExecute(result: Int) {
        try {
            // Wrapped because the dialog may never have been created if onPreExecute failed.
            customProgressDialog.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (isDataPending) {
            // With data still pending, an expired or remote logout does not wait for the user: it
            // broadcasts LOGOUT directly, the same steps as sendLogoutBraodCast.
            if (Utils.expiredLogout || Utils.remoteLogout) {
                cacheData?.logoutString = "logout"
                val intent = Intent("com.caldetia.servicemanager.LOGOUT")
                intent.setPackage(context.packageName)
                context.sendBroadcast(intent)
            } else {
                val title =
                    context.resources.getString(R.string.dialog_pending_buffers_title)
                val body = context.resources.getString(R.string.dialog_pending_buffers_body)
                // Lets the user choose to upload the pending buffers before logging out.
                confirmAction(context, title, body)
            }
        } else {
            // Session fields are reset before any screen change, so the next screen starts without
            // a selected route or login.
            cacheData?.routeSelectedDate = null
            cacheData?.sessionID = ""
            cacheData?.selectedRouteId = ""
            cacheData?.selectedActiveRouteId = ""
            cacheData?.setSelectedRouteActive(false)
            cacheData?.login = ""
            cacheData?.clearCache()
            cacheData?.internalLoginFlag = "prev"
            cacheData?.removeKey("internalLogin")
            cacheData?.setStringPreference("total_route_score", "")
            cacheData?.setStringPreference("session_status", "logout")
            cacheData?.setStringPreference("is_all_order_finished_shown", "")
            cacheData?.removeRouteId()
            // Tracker, data and socket services are stopped before the form, COD buffer and
            // multi-route tables are emptied.
            cacheData?.stopTrackerService(context)
            cacheData?.stopDataService(context)
            cacheData?.stopSocketIOService(context)
            ServiceOrderCodBufferDataAccess.deleteAll()
            AdvanceFormDataAccess.deleteAll()
            AdvanceFormTagDataAccess.deleteAll()
            MultiRouteDataAccess.deleteAll()
            Utils.stopGeofenceHelper()
            // Cleared only after azureSignout has already read the config path in doInBackground.
            CacheData.getInstance().msalConfigData = null
            // Only the first matching branch runs, in this order; for example a velocity business
            // with driverOtpLoginSwitch set goes to Main, not OtpVerificationActivity.
            if (Utils.driverOtpLoginSwitch) {
                Utils.driverOtpLoginSwitch = false
                cacheData?.driverOtpLoginRouteOtp = ""
                cacheData?.driverOtpLoginRouteDate = ""
                cacheData?.enableDriverLogin = "false"
                // Unlike the other navigation branches, the current Activity is not finished here.
                val intent = Intent().setClass(context, Main::class.java)
                (context as Activity).startActivity(intent)
            } else if (Utils.driverOtpLoginResetSettingLogout) {
                // The phone number is cleared only in this reset-setting branch, not in the
                // others.
                Utils.driverOtpLoginResetSettingLogout = false
                cacheData?.driverOtpLoginPhoneNumber = ""
                cacheData?.driverOtpLoginRouteOtp = ""
                cacheData?.driverOtpLoginRouteDate = ""

                val intentl = Intent().setClass(context,
                    BusinessCodeActivity::class.java)
                (context as Activity).startActivity(intentl)
                (context as Activity).finish()

            } else if (cacheData?.businessType.equals("velocity", ignoreCase = true)) {
                // The cached route is dropped so OTP verification starts without one.
                cacheData?.route = null
                val intent = Intent().setClass(context, OtpVerificationActivity::class.java)
                (context as Activity).startActivityForResult(intent, 1)
                (context as Activity).finish()
            } else if (Utils.isMyGeoTabLogin && Utils.geoTabLoginSwitch) {
                // Both GeoTab flags are cleared so a later logout does not take this branch again.
                Utils.isMyGeoTabLogin = false
                Utils.geoTabLoginSwitch = false
                cacheData?.businessCode = ""
                cacheData?.driverOtpLoginRouteOtp = ""
                cacheData?.driverOtpLoginRouteDate = ""
                cacheData?.enableDriverLogin = "false"
                val intent = Intent().setClass(context, Main::class.java)
                (context as Activity).startActivity(intent)
            } else {
                if (cacheData?.enableDriverOtpLogin == true) {
                    cacheData?.driverOtpLoginRouteOtp = ""
                    cacheData?.driverOtpLoginRouteDate = ""
                }
                // Reached by a GeoTab login whose switch was not set.
                if (Utils.isMyGeoTabLogin) {
                    Utils.isMyGeoTabLogin = false
                    try {
                        val intentl = Intent().setClass(context,
                            BusinessCodeActivity::class.java)
                        (context as Activity).startActivity(intentl)
                        (context as Activity).startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("geotabdrive://")
                            )
                        )
                        cacheData?.businessCode = ""
                        cacheData?.geoTabSessionId = ""
                        (context as Activity).finish()
                    } catch (e: Exception) {
                        Toast.makeText(context, e.localizedMessage, Toast.LENGTH_LONG).show()
                    }

                } else {
                    // Default path: back to the Login screen, closing the current Activity.
                    val intent = Intent().setClass(context, Login::class.java)
                    (context as Activity).startActivityForResult(intent, 1)
                    (context as Activity).finish()
                }
            }
        }
    }


    /**
     * Shown when Upload Now is pressed without a connection; the logout does not proceed.
     */
    private fun showNetWorkDialog() {
        Utils.showErrorMessage(
            context,
            context.resources.getString(R.string.dialog_failure_network_title),
            context.resources.getString(R.string.unable_to_connect_on_upload)
        )
    }

    /**
     * setPackage limits delivery to receivers inside this app; logoutString is set first so
     * receivers can read it.
     */
    private fun sendLogoutBraodCast() {
        cacheData?.logoutString = "logout"
        val intent = Intent("com.caldetia.servicemanager.LOGOUT")
        intent.setPackage(context.packageName)
        context.sendBroadcast(intent)
    }

    /**
     * Builds a modal two-button dialog; the message and button texts come from fixed resources.
     */
    private fun confirmAction(context: Context, title: String, message: String) {
        val builder = Dialog(context, R.style.CustomDialogTheme)

        builder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        builder.setContentView(R.layout.double_button_dialog_with_close)
        builder.setCancelable(false)

        val positiveButton = builder.findViewById<View>(R.id.positiveButton) as Button
        val negativeButton = builder.findViewById<View>(R.id.negativeButton) as Button
        val titleTextView = builder.findViewById<View>(R.id.titleTextView) as TextView
        val messageTextView = builder.findViewById<View>(R.id.messageTextView) as TextView
        val close = builder.findViewById<View>(R.id.close_btn) as ImageButton

        titleTextView.text = title
        messageTextView.text = context.resources.getString(R.string.update_now_message)
        positiveButton.text = context.resources.getString(R.string.update_now)
        negativeButton.text = context.resources.getString(R.string.dialog_cancel)

        // The close button, like Cancel, only dismisses the dialog, leaving the user logged in.
        close.setOnClickListener { builder.cancel() }

        positiveButton.setOnClickListener {
            // Without internet, only the network error is shown; the dialog still closes below.
            if (!Utils.isInternetAvailable(context)) {
                showNetWorkDialog()
            } else {
                // Records that the upload follows an API error, so the error state is kept for the
                // upload triggered by the broadcast.
                if (CacheData.getInstance().apiErrorStatus)
                    CacheData.getInstance().writeBooleanPreference("error_status_upload_now", true)
                sendLogoutBraodCast()
            }
            try {
                builder.cancel()
            } catch (er: Exception) {
                er.printStackTrace()
            }
        }
        negativeButton.setOnClickListener { view1 -> builder.cancel() }
        // Returning true consumes every key, including Back, so only the buttons can close the
        // dialog; setCancelable(false) also blocks outside touches.
        builder.setOnKeyListener { executor, keyCode, event -> true }
        try {
            builder.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Signs out through MSAL using the config file path stored in CacheData; the result arrives
     * only through callbacks, and any failure is printed without stopping the rest of logout.
     */
    private fun azureSignout() {
        try {
            // A missing or invalid path throws here or fails exists(), and either way the catch
            // below lets logout continue.
            val configFile = File(CacheData.getInstance().msalConfigData)
            if (configFile.exists()) {
                PublicClientApplication.createSingleAccountPublicClientApplication(CacheData.getInstance(),
                    configFile, object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                        override fun onCreated(application: ISingleAccountPublicClientApplication) {
                            application.signOut(object :
                                ISingleAccountPublicClientApplication.SignOutCallback {
                                override fun onSignOut() {

                                }

                                override fun onError(exception: MsalException) {
                                    exception.printStackTrace()
                                }
                            })
                        }

                        override fun onError(exception: MsalException) {
                            exception.printStackTrace()
                        }
                    })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Despite the name, clears nothing locally: it sends the logout request with the business
     * code, login, device id and GeoTab flag, from the background thread of doInBackground.
     */
    fun clearCacheOnLogout() {
        val api = RemoteAPI(context)
        val device_id = Utils.getDeviceID(context)

        api.logout(cacheData?.businessCode, cacheData?.login, device_id, Utils.isMyGeoTabLogin)
    }

    /**
     * Failures are printed and ignored so a database error does not abort the remaining cleanup.
     */
    private fun clearstopCacheOnLogout() {
        try {
            ScheduledStopDataAccess.deleteScheduleStops()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun deleteServiceRoute() {
        ServiceRouteDbDataAccess.deleteServiceRoute()
    }

    fun deleteEditLineItemsData() {
        try {
            ServiceOrderLineItemEditDataAccess.deleteAll()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Removes loads that have a token and have passed their expiry, together with their business
     * flags; loads without a token are kept whatever their date.
     */
    fun deleteExpiredLoadData() {
        val loads =
            VelocityLoadTableDataAccess.fetchAll()
        for (i in loads.indices) {
            val load = loads[i]
            // The elvis operator binds tighter than >, so a null token counts as length 0 and the
            // load is skipped.
            if (load.token?.length ?: 0 > 0) {
                if (Utils.checkExpiry(load.date)) {
                    // Rows are matched by both route_id and business_host_url, so the same route
                    // id under another host is kept.
                    VelocityLoadTableDataAccess.deleteByRouteId(
                        load.route_id,
                        load.business_host_url
                    )
                    VelocityBusinessFlagsDataAccess.deleteByRouteId(
                        load.route_id,
                        load.business_host_url
                    )
                }
            }
        }
    }

    /**
     * Only acts when external storage is mounted and CacheData has an external cache directory.
     */
    fun deleteFiles() {
        val state = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == state) {
            val cacheDir = CacheData.getInstance().externalCacheDir
            if (cacheDir != null) {
                val fileName = cacheDir.absolutePath + "/dispatchtrack/file/"
                val dir = File(fileName)
                if (dir.exists()) {
                    if (dir.isDirectory) {
                        val files = dir.listFiles()
                        // Only direct children are deleted; a non-empty subfolder stays, and the
                        // later delete of the folder then fails.
                        for (i in files.indices) {
                            files[i].delete()
                        }
                    }
                    dir.delete()
                }
            }

        }
    }

    fun deleteApiErrorLogFile() {

        try {
            val state = Environment.getExternalStorageState()
            if (Environment.MEDIA_MOUNTED == state) {
                val fileName = (Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS).absolutePath
                        + "/dtd/" + "apiErrorFile.txt")
                val file = File(fileName)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

    }

    /**
     * Empties and removes three folders under the external cache directory, each with the same
     * pattern: delete the direct children, then the folder itself.
     */
    fun deleteCacheFolders() {
        val state = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == state) {
            val cacheDir = CacheData.getInstance().externalCacheDir
            if (cacheDir != null) {
                // Each run block scopes its own fileName and directory, so the three steps cannot
                // reuse each other's variables.
                run {
                    val fileName = cacheDir.absolutePath + "/dispatchtrack" + "/"
                    val directory = File(fileName)
                    if (directory.exists()) {
                        if (directory.isDirectory) {
                            val files = directory.listFiles()
                            for (i in files.indices) {
                                files[i].delete()
                            }
                        }
                        directory.delete()
                    }
                }
                run {
                    // A failure in one folder does not stop the next; File.delete reports failure
                    // by returning false, which is ignored.
                    val fileName = cacheDir.absolutePath + "/" + "DTD" + "/"
                    val directory = File(fileName)
                    if (directory.exists()) {
                        if (directory.isDirectory) {
                            val files = directory.listFiles()
                            for (i in files.indices) {
                                files[i].delete()
                            }
                        }
                        directory.delete()
                    }
                }
                run {
                    val fileName = cacheDir.absolutePath + "/" + "FolderName" + "/"
                    val fingureDirectory = File(fileName)
                    if (fingureDirectory.exists()) {
                        if (fingureDirectory.isDirectory) {
                            val files = fingureDirectory.listFiles()
                            for (i in files.indices) {
                                files[i].delete()
                            }
                        }
                        fingureDirectory.delete()
                    }
                }
            }

        }
    }


}
