/*
 * Shows a full-screen password prompt, then uses the typed password with cached account details to
 * request a session id from the remote API. The request runs through Utils.executeAsyncTask with a
 * progress dialog. Success ends the local session, opens BusinessCodeActivity and then launches an
 * external app by a deep link. Failure rebuilds the prompt for another try. Cancel or close also
 * ends the local session and returns to BusinessCodeActivity.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

class MyGeoTabSessionScreen : AppCompatActivity() {

    lateinit var context: Context
    var cacheData: CacheData? = null
    var remoteAPI: RemoteAPI? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Holds the text typed in the dialog; geoSessionId later reads it as the credential sent with
     * the request.
     */
    var password: String = ""
    /**
     * Recreated on every call to sendPasswordDialog, including after a failed attempt, so only the
     * latest dialog is referenced.
     */
    private var passwordDialog: Dialog? = null
    private var res: Resources? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.geo_tab_sessionid_screen)
        res = this.resources

        customProgressDialog = CustomProgressDialog(this)
        remoteAPI = RemoteAPI(this)
        cacheData = CacheData.getInstance()
        // logout later casts context to Activity, which holds only because of this assignment, so
        // logout must not run before onCreate.
        context = this
        sendPasswordDialog()
    }

    private fun sendPasswordDialog() {
        // Uses a full activity theme instead of a dialog theme.
        passwordDialog = Dialog(this, android.R.style.Theme_Light)
        passwordDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        passwordDialog!!.setContentView(R.layout.send_password_dialog)
        val passwordText = passwordDialog!!.findViewById<View>(R.id.passwordText) as EditText?
        val headerText = passwordDialog!!.findViewById<View>(R.id.headerText) as TextView?
        val closeImage = passwordDialog!!.findViewById<View>(R.id.email_sent_dialog_close) as ImageView?
        headerText?.visibility = View.VISIBLE
        val btnSubmit = passwordDialog!!.findViewById<View>(R.id.okButton) as Button?
        btnSubmit?.setOnClickListener {
            val title = res?.getString(R.string.alert_title)
            val message = res?.getString(R.string.geo_tab_password)
            password = passwordText?.text.toString()
            // Any non-empty text, even just spaces, is accepted and sent. Empty input shows an
            // error and keeps the dialog open.
            if (password.length > 0) {
                passwordDialog?.dismiss()
                geoSessionId()
            } else {
                Utils.showErrorMessage(this@MyGeoTabSessionScreen, title, message)
            }
        }

        val btnCancel = passwordDialog!!.findViewById<View>(R.id.cancelButton) as Button?
        btnCancel?.setOnClickListener {
            passwordDialog?.dismiss()
            // Cancel and the close icon both end the session without a session id and return to
            // BusinessCodeActivity.
            logout(false)
        }

        closeImage?.setOnClickListener {
            passwordDialog?.dismiss()
            logout(false)
        }
        passwordDialog!!.show()
    }

    private fun geoSessionId() {
        // executeAsyncTask takes three blocks on a Main scope: a pre step that shows progress, the
        // request itself, and a result handler that stops progress.
        Utils.executeAsyncTask<Int>(
            CoroutineScope(Dispatchers.Main),
            {
                // Show progress dialog
                customProgressDialog.start(getString(R.string.dialog_loading))
            },
            {
                // Sends the business code, user name, database and server from the cache plus the
                // typed password; when remoteAPI is null the block yields 301 instead.
                remoteAPI?.getGeoTabSessionId(
                    cacheData?.businessCode,
                    cacheData?.geoTabUserName,
                    cacheData?.geoTabDatabase,
                    cacheData?.geoTabServer,
                    password
                )
                    ?: 301
            },
            { result ->
                // After task is done
                customProgressDialog.stop()
                if (result == RemoteAPI.SUCCESS) {
                    logout(true)
                } else {
                    // On any result other than SUCCESS a new password dialog is built and shown,
                    // so the user can retry any number of times.
                    sendPasswordDialog()
                    Toast.makeText(
                        this@MyGeoTabSessionScreen,
                        "Please Enter Correct Password",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            })
    }

    private fun closePasswordDialog() {
        customProgressDialog.stop()
        finish()
    }

    override fun onBackPressed() {
        // super finishes the activity; closePasswordDialog then stops any running progress dialog
        // and calls finish again.
        super.onBackPressed()
        closePasswordDialog()
    }

    fun logout(isSessionCreated: Boolean) {

        // clear the cache
        cacheData?.sessionID = ""
        cacheData?.login = ""
        cacheData?.clearCache()
        cacheData?.internalLoginFlag = "prev"
        cacheData?.removeKey("internalLogin")
        cacheData?.setStringPreference("total_route_score", "")
        cacheData?.setStringPreference("session_status", "logout")
        cacheData?.setStringPreference("is_all_order_finished_shown", "")
        cacheData?.removeRouteId()
        // stop all the active service while exiting from the application.
        cacheData?.stopTrackerService(context)
        cacheData?.stopDataService(context)
        cacheData?.stopSocketIOService(context)
        cacheData?.businessCode = ""
        Utils.stopGeofenceHelper()

        // With a session, BusinessCodeActivity starts first and the deep link second, so the
        // external app opens above it. The URI embeds the database, user name, session id and
        // server, read from the cache after clearCache has run.
        if (isSessionCreated) {
            Utils.myGeoTabLogin = false
            // intent to open geotab app
            try {
                (context as Activity).startActivity(
                    Intent().setClass(
                        this@MyGeoTabSessionScreen,
                        BusinessCodeActivity::class.java
                    )
                )
                (context as Activity).startActivity(
                    Intent(Intent.ACTION_VIEW).setData(
                        Uri.parse(
                            "geotabdrive://login,(credentials:(database:'${cacheData?.geoTabDatabase}'," +
                                    "userName:'${cacheData?.geoTabUserName}',sessionId:'${cacheData?.geoTabSessionId}'),server:'${cacheData?.geoTabServer}')"
                        )
                    )
                )
                // The session id is cleared only after both starts succeed. If no app handles the
                // URI, startActivity throws, a toast shows the error, this activity stays open and
                // the id stays cached.
                cacheData?.geoTabSessionId = ""
                (context as Activity).finish()
            } catch (e: Exception) {
                Toast.makeText(this, e.localizedMessage, Toast.LENGTH_LONG).show()
            }

        } else {
            // Without a session, the user returns to BusinessCodeActivity and this screen closes.
            val loginIntent = Intent().setClass(this@MyGeoTabSessionScreen, BusinessCodeActivity::class.java)
            (context as Activity).startActivity(loginIntent)
            (context as Activity).finish()
        }
    }
}
