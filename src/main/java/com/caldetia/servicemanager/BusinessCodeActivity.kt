/*
 * Runs the portrait screen where a user enters a business code and activates the app against the
 * server. The typed code is trimmed and handed to an ActivationCodeConfirmation task, which calls
 * RemoteAPI.checkActivationCode off the main thread. Its result picks the next step: a success
 * dialog leading to OTP verification or a driver login check, a direct jump to Login, or an error
 * dialog that restarts this screen. Both tasks share one CustomProgressDialog and write results
 * into the application-wide CacheData. The screen also checks Google Play services on create and
 * resume, and keeps a push registration id in preferences keyed to the app version.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.ButtonDMSansRegular
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.customviews.EditTextDMSansRegular
import com.caldetia.servicemanager.customviews.TextViewDMSansBold
import com.caldetia.servicemanager.customviews.TextViewDMSansRegular
import com.caldetia.velocity.OtpVerificationActivity

import java.util.Calendar

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

/**
 * Activity that validates a business code and routes the user onward; when launched with
 * driverOtpLogin it hides its form and submits the code from the intent without user input.
 */
class BusinessCodeActivity : Activity() {
    private var cal: Calendar? = null
    private var res: Resources? = null
    var remoteAPI: RemoteAPI? = null
    private var activationCodeConfirmation: ActivationCodeConfirmation? = null
    private var progressDialog: AlertDialog? = null
    private var cacheData: CacheData? = null
    private lateinit var businessCodeText: EditTextDMSansRegular
    private lateinit var activateButton: ButtonDMSansRegular
    private var noCodeTextView: TextView? = null
    private var cancelButton: Button? = null
    private var okButton: Button? = null
    /**
     * Form container; logEditTextlayout points at the same view, so the thank-you toggling and the
     * driver-login hiding act on one layout.
     */
    private var main_layout: LinearLayout? = null
    private var thankyouLayout: LinearLayout? = null
    private var logEditTextlayout: LinearLayout? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Screen size in inches from Utils.deviceInches, read once in onCreate to pick the logo size
     * and keyboard mode.
     */
    var doubleresultInches = 0.0
    private var logoImageView: ImageView? = null
    /**
     * Pixel size the logo bitmap is scaled to, taken from dimension resources for large or small
     * screens.
     */
    private var mDstWidth = 0
    private var mDstHeight = 0
    private var mSourceId = 0
    private var logoLinearLayout: LinearLayout? = null
    var act_copyrightTxt: TextView? = null
    /**
     * Intent extras default to an empty string when absent; activationCode is only submitted
     * automatically when driverOtpLogin is true.
     */
    private var activationCode: String? = ""
    var regid: String? = null
    private var driverOtpPhone: String? = ""
    private var driverRouteOtp: String? = ""
    /**
     * Forwarded as an extra to Login after a successful driver login check.
     */
    private var driverOtpLink: String? = ""
    private var driverOtpLogin = false
    /**
     * Copied from CacheData.enableOrderLevelOtp after a successful activation and used to send the
     * user straight to Login.
     */
    private var orderLevelOtpLogin = false
    /**
     * Set in onCreate so the first onResume does not repeat the Play services check that onCreate
     * just ran.
     */
    private var playServicesCheckedOnCreate = false

    /**
     * Opens this activity's private preferences file, which holds the registration id and the app
     * version it was saved under.
     */
    private fun getGCMPreferences(context: Context): SharedPreferences {
        return getSharedPreferences("BusinessCodeActivity", Context.MODE_PRIVATE)
    }

    /**
     * Wires every view, listener and background task. The order matters: views must be found
     * before disableActivateButton and the listeners touch them, and remoteAPI must exist before
     * the automatic driver-login submission at the end.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.new_business_code)
        var intent: Intent? = intent
        // Each string extra falls back to an empty string, so later code sees "" rather than a
        // missing value.
        activationCode = if (intent!!.hasExtra("activation_code")) intent.getStringExtra("activation_code") else ""
        driverOtpPhone = if (intent.hasExtra("driverOtpPhone")) intent.getStringExtra("driverOtpPhone") else ""
        driverRouteOtp = if (intent.hasExtra("driverRouteOtp")) intent.getStringExtra("driverRouteOtp") else ""
        driverOtpLink = if (intent.hasExtra("driverOtpLink")) intent.getStringExtra("driverOtpLink") else ""
        driverOtpLogin = intent.getBooleanExtra("driverOtpLogin", false)
        res = resources
        cal = Calendar.getInstance()
        this.remoteAPI = RemoteAPI(this)
        main_layout = findViewById<View>(R.id.uppermain) as LinearLayout?
        thankyouLayout = findViewById<View>(R.id.actvation_thankyouRelativeLayout) as LinearLayout?
        logEditTextlayout = findViewById<View>(R.id.uppermain) as LinearLayout?
        businessCodeText = findViewById(R.id.businessCode)
        activateButton = findViewById(R.id.activateButton)
        // Only the cancel button and the no-code text get the shared ButtonAction listener; the
        // activate button gets its own lambda below.
        cancelButton = findViewById<View>(R.id.cancelButton) as Button?
        okButton = findViewById<View>(R.id.actvation_okButton) as Button?
        logoImageView = findViewById<View>(R.id.act_logo) as ImageView?
        cancelButton?.setOnClickListener(ButtonAction())
        noCodeTextView = findViewById<View>(R.id.nocode_textview) as TextView?
        logoLinearLayout = findViewById<View>(R.id.logo_layout) as LinearLayout?
        act_copyrightTxt = findViewById<View>(R.id.act_copyright) as TextView?
        noCodeTextView?.visibility = View.INVISIBLE
        noCodeTextView?.setOnClickListener(ButtonAction())
        // Requires the Application object to be a CacheData; any other application class makes
        // this cast throw.
        cacheData = applicationContext as CacheData
        val act_copyrightTxt = act_copyrightTxt
        if (act_copyrightTxt != null) {
            // Builds text of the form "<copy_rights1> <current year> <copy_rights2>", with the
            // year read from the Calendar created above.
            act_copyrightTxt.text = res?.getString(R.string.copy_rights1) + " " + cal?.get(Calendar.YEAR) + " " + res?.getString(R.string.copy_rights2)
        }
        customProgressDialog = CustomProgressDialog(this)
        // Starts with the button disabled because the field is empty; the text watcher below
        // enables it once any character is typed.
        disableActivateButton()
        doubleresultInches = Utils.deviceInches(this)
        mSourceId = R.drawable.dt_logo_landing
        // At 6.8 inches or more the logo uses the large dimensions, otherwise the small ones. For
        // example, 7.2 inches gives the large logo, and 5.5 inches gives the small one.
        if (doubleresultInches >= 6.8) {
            mDstWidth = resources.getDimensionPixelSize(R.dimen.destination_width)
            mDstHeight = resources.getDimensionPixelSize(R.dimen.destination_height)
            // Decodes the full-size drawable, scales it to the chosen size and recycles the source
            // so only the scaled copy stays in memory.
            val source = BitmapFactory.decodeResource(resources, mSourceId)
            val scaledBitmap = Bitmap.createScaledBitmap(source, mDstWidth, mDstHeight, true)
            source.recycle()
            logoImageView?.setImageBitmap(scaledBitmap)
        } else {
            mDstWidth = resources.getDimensionPixelSize(R.dimen.destination_width_small)
            mDstHeight = resources.getDimensionPixelSize(R.dimen.destination_height_small)
            val source = BitmapFactory.decodeResource(resources, mSourceId)
            val scaledBitmap = Bitmap.createScaledBitmap(source, mDstWidth, mDstHeight, true)
            source.recycle()
            logoImageView?.setImageBitmap(scaledBitmap)
        }
        // Below 7.0 inches the keyboard starts hidden and the window resizes around it. A 6.9-inch
        // device therefore gets the large logo and this keyboard mode, while a 7.2-inch device
        // gets neither.
        if (doubleresultInches < 7.0) window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        // Must be set before checkPlayServices so the onResume that follows onCreate skips a
        // second check.
        playServicesCheckedOnCreate = true
        // Registration runs only when Play services are reported available, or when the
        // availability query threw.
        if (checkPlayServices()) {
            registerDeviceWithGcmServer()
        }
        businessCodeText.setOnTouchListener { _, _ ->
            this.act_copyrightTxt?.visibility = View.VISIBLE
            false
        }
        businessCodeText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == 0 || actionId == EditorInfo.IME_ACTION_DONE) {
                if (Utils.isInternetAvailable(this@BusinessCodeActivity)) {
                    val businessCode = getBusinessCodeValueFromTextField()
                    val api = remoteAPI
                    // Builds a new task around the shared remoteAPI and the trimmed field text; an
                    // AsyncTask instance can run only once, so each submission needs a fresh one.
                    if (api != null && businessCode != null) activationCodeConfirmation = ActivationCodeConfirmation(this@BusinessCodeActivity, api, businessCode)
                    activationCodeConfirmation?.execute("")
                } else if (res != null) {
                    val dialogHeader = res!!.getString(R.string.no_internet)
                    val dialogString = res!!.getString(R.string.no_internet_msg)
                    getDialog(dialogHeader, dialogString, false)
                }
            }
            // Returning false leaves the keyboard's default handling of the action in place.
            false
        }
        businessCodeText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                // Any non-empty text enables the button, even whitespace that
                // getBusinessCodeValueFromTextField would later trim to an empty code.
                if (charSequence.toString().isNotEmpty()) enableActivateButton() else disableActivateButton()
            }

            override fun afterTextChanged(editable: Editable?) {}
        })
        activateButton.setOnClickListener {
            if (Utils.isInternetAvailable(this@BusinessCodeActivity)) {
                // Each tap creates its own RemoteAPI rather than reusing the field.
                val api = RemoteAPI(this@BusinessCodeActivity)
                val businessCode = getBusinessCodeValueFromTextField()
                activationCodeConfirmation = ActivationCodeConfirmation(this@BusinessCodeActivity, api, businessCode)
                activationCodeConfirmation!!.execute("")
            } else if (res != null) {
                val dialogHeader = res!!.getString(R.string.no_internet)
                val dialogString = res!!.getString(R.string.no_internet_msg)
                getDialog(dialogHeader, dialogString, false)
            }
        }
        okButton?.setOnClickListener { okButton() }
        // Driver OTP flow: the form is hidden and the activation_code extra is submitted at once.
        // On success the task goes straight to GetDriverLogin instead of showing the success
        // dialog.
        if (driverOtpLogin) {
            main_layout?.visibility = View.INVISIBLE
            if (Utils.isInternetAvailable(this)) {
                val api = remoteAPI
                val code = activationCode
                if (api != null && code != null) activationCodeConfirmation = ActivationCodeConfirmation(this@BusinessCodeActivity, api, code)
                activationCodeConfirmation?.execute("")
            } else if (res != null) {
                val dialogHeader = res!!.getString(R.string.no_internet)
                val dialogString = res!!.getString(R.string.no_internet_msg)
                getDialog(dialogHeader, dialogString, false)
            }
        }
    }

    /**
     * Returns false only when Play services report something other than SUCCESS. A resolvable
     * problem shows Google's error dialog; an unresolvable one shows a toast and finishes the
     * activity. If the query throws, it shows the toast and still returns true.
     */
    private fun checkPlayServices(): Boolean {
        try {
            val resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
            if (resultCode != ConnectionResult.SUCCESS) {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                    // PLAY_SERVICES_RESOLUTION_REQUEST is the request code the resolution flow
                    // reports back with.
                    val dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST)
                    dialog?.show()
                } else {
                    Log.i(TAG, "This device is not supported.")
                    Toast.makeText(applicationContext, R.string.play_services_not_available, Toast.LENGTH_SHORT).show()
                    finish()
                }
                return false
            }
        } catch (e: Exception) {
            Log.i(TAG, "This device is not supported.")
            Toast.makeText(applicationContext, R.string.play_services_not_available, Toast.LENGTH_SHORT).show()
        }
        return true
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Reads the stored id, which is empty when missing or saved under another app version, and
     * writes it back with the current version only when it is non-empty.
     */
    private fun registerDeviceWithGcmServer() {
        regid = getRegistrationId(this)
        if (regid != null && regid!!.isNotEmpty()) storeRegistrationId(this, regid!!)
    }

    private fun getRegistrationId(context: Context): String? {
        val preferences = getGCMPreferences(context)
        // A missing key reads as an empty string, which counts as "not registered".
        val registrationId = preferences.getString(PROPERTY_REG_ID, "")
        if (registrationId != null && registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.")
            return ""
        }
        // A missing version reads as Int.MIN_VALUE, so an id without a saved version is treated as
        // stale unless the version code happens to equal that value.
        val registeredVersion = preferences.getInt(PROPERTY_APP_VERSION, Int.MIN_VALUE)
        if (registeredVersion != getAppVersion(context)) {
            Log.i(TAG, "App version changed.")
            return ""
        }
        return registrationId
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // Stops the shared progress dialog so it does not outlive the activity; failures are
            // only logged.
            customProgressDialog!!.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    public override fun onResume() {
        super.onResume()
        // Rechecks on every resume except the one right after onCreate, so the resolution dialog
        // comes back until Play services is available.
        if (playServicesCheckedOnCreate) playServicesCheckedOnCreate = false else checkPlayServices()
    }

    /**
     * Shows a single-button dialog. When value is true (successful activation), the button
     * continues the login flow; when false, it relaunches this screen fresh and finishes the
     * current instance.
     */
    private fun getDialog(header: String, message: String, value: Boolean) {
        val errorDialog = Dialog(this, R.style.CustomDialogTheme)
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        errorDialog.setContentView(R.layout.view_single_button_dialog)
        errorDialog.setCancelable(true)
        val buttonPositive = errorDialog.findViewById<View>(R.id.positiveButton) as Button?
        val title = errorDialog.findViewById<View>(R.id.titleTextView) as TextViewDMSansBold
        val content = errorDialog.findViewById<View>(R.id.messageTextView) as TextViewDMSansRegular
        title.text = header
        content.text = message
        buttonPositive?.setOnClickListener {
            try {
                errorDialog.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (value) {
                // The code "velocity", in any letter case, selects the OTP verification flow;
                // every other code clears businessType and runs the driver login check.
                if (getBusinessCodeValueFromTextField().equals("velocity", ignoreCase = true)) {
                    cacheData?.businessType = "velocity"
                    startActivity(Intent(this@BusinessCodeActivity, OtpVerificationActivity::class.java))
                    finish()
                } else {
                    cacheData?.businessType = ""
                    GetDriverLogin(this).execute()
                }
            } else {
                val intent = Intent().setClass(this@BusinessCodeActivity, BusinessCodeActivity::class.java)
                startActivityForResult(intent, 1)
                finish()
            }
        }
        // The key listener consumes every key event, including Back, so only the button closes the
        // dialog from the keyboard.
        errorDialog.setOnKeyListener { _, _, _ -> true }
        try {
            errorDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Strips leading and trailing characters up to and including the space character
    private fun getBusinessCodeValueFromTextField(): String {
        // Scans inward from both ends, treating any character with code 32 or less (space and
        // control characters) as blank. For example, "  ab c\n" gives start 2 and end 5, returning
        // "ab c".
        val content = businessCodeText.text.toString()
        var start = 0
        var end = content.length - 1
        var startFound = false
        var charValue: Char
        var isWhiteSpace: Boolean
        while (start <= end) {
            // Until the first non-blank character is found, only start moves; after that, only end
            // moves.
            charValue = content[if (!startFound) start else end]
            isWhiteSpace = charValue.code <= 32
            if (!startFound) {
                if (!isWhiteSpace) startFound = true else start++
            } else {
                if (!isWhiteSpace) break
                end--
            }
        }
        // Empty or all-blank input leaves start at end + 1. For example, "   " ends with start 3
        // and end 2, so this returns "".
        return content.subSequence(start, end + 1).toString()
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result code other than 2 from a child activity swaps the form for the thank-you
        // layout; okButton swaps them back.
        if (resultCode != 2) {
            thankyouLayout?.visibility = View.VISIBLE
            logEditTextlayout?.visibility = View.GONE
        }
    }

    private fun okButton() {
        thankyouLayout?.visibility = View.GONE
        logEditTextlayout?.visibility = View.VISIBLE
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * Starts the tracker, data and socket services, sends the push id to the server, and defaults
     * customMap to "Google" only when the stored value equals an empty string. It then opens
     * TabManager and marks the session as logged in.
     */
    private fun gotoTabManager() {
        cacheData?.startTrackerService(this)
        cacheData?.startDataService(this)
        cacheData?.startSocketIOService(this)
        registerInBackground()
        if (cacheData?.getStringPreference("customMap").equals("", ignoreCase = true)) cacheData?.setStringPreference("customMap", "Google")
        val `in` = Intent().setClass(this, TabManager::class.java)
        startActivityForResult(`in`, 1)
        cacheData?.setStringPreference("session_status", "login")
    }

    private fun registerInBackground() {

        val prefs = applicationContext.getSharedPreferences(
            "ah_firebase",
            Context.MODE_PRIVATE
        )
        // Takes the id saved under "regId" in the "ah_firebase" preferences; a missing value is
        // stored as null.
        regid = prefs.getString("regId", null)
        storeRegistrationId(this, regid)

        val businessCode = cacheData?.businessCode
        val login = cacheData?.login
        val context = applicationContext
        val remoteAPI = RemoteAPI(context)
        // The server registration is sent only when CacheData already holds both a business code
        // and a login.
        if (businessCode != null && login != null) registrationTask(remoteAPI, businessCode, login, regid)
    }

    /**
     * Pairs the id with the current version code so getRegistrationId can discard it after an app
     * update. commit writes synchronously on the calling thread.
     */
    private fun storeRegistrationId(context: Context, regId: String?) {
        val preferences = getGCMPreferences(context)
        val appVersion = getAppVersion(context)
        Log.i("Dispatch Track", "Saving regId on app version $appVersion")
        val editor = preferences.edit()
        editor.putString(PROPERTY_REG_ID, regId)
        editor.putInt(PROPERTY_APP_VERSION, appVersion)
        editor.commit()
    }

    /**
     * Runs registerGcmId on the coroutine helper with no pre- or post-step. Exceptions are printed
     * and otherwise ignored, so a failed registration does not affect the UI.
     */
    private fun registrationTask(remoteAPI: RemoteAPI, businessCode: String, login: String, regId: String?) {
        Utils.executeAsyncTask(
            CoroutineScope(Dispatchers.Main),
            onPreExecute = { },
            doInBackground = {
                try {
                    remoteAPI.registerGcmId(businessCode, login, regId)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            onPostExecute = {})
    }

    /**
     * Changes both the look and the enabled state, so the button stays clickable only while the
     * field has text.
     */
    private fun enableActivateButton() {
        activateButton.background = resources.getDrawable(R.drawable.bg_round_corner_4b82fa_36)
        activateButton.setTextColor(resources.getColor(R.color.white))
        activateButton.isClickable = true
        activateButton.isEnabled = true
    }

    private fun disableActivateButton() {
        activateButton.background = resources.getDrawable(R.drawable.bg_round_corner_e1e6ed_36)
        activateButton.setTextColor(resources.getColor(R.color._8fa0ba))
        activateButton.isClickable = false
        activateButton.isEnabled = false
    }

    /**
     * Background check of one business code. onPreExecute and onPostExecute run on the main thread
     * around the network call, showing and then stopping the shared progress dialog.
     */
    inner class ActivationCodeConfirmation(
        var activity: Activity,
        private val remoteAPI: RemoteAPI,
        private val businessCode: String
    ) : AsyncTask<String?, Void?, Int>() {
        override fun onPreExecute() {
            Log.d("Service Order", "Updating the service order")
            try {
                customProgressDialog!!.start(getString(R.string.text_confirming_activation_code), false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun doInBackground(vararg params: String?): Int {
            // Returns a RemoteAPI status code. SUCCESS and TIMEOUT get their own handling in
            // onPostExecute; every other value counts as a failed activation.
            return remoteAPI.checkActivationCode(businessCode)
        }

        override fun onPostExecute(result: Int) {
            try {
                customProgressDialog!!.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (result == RemoteAPI.SUCCESS) {
                // The accepted code is saved in CacheData before choosing the next screen, so
                // later screens can read it.
                cacheData?.businessCode = businessCode
                orderLevelOtpLogin = cacheData?.enableOrderLevelOtp ?: false
                // The checks run in order: driver OTP login goes first, then order-level OTP opens
                // Login directly, and only otherwise is the success dialog shown with value true.
                if (driverOtpLogin) {
                    cacheData?.businessType = ""
                    GetDriverLogin(this@BusinessCodeActivity).execute()
                } else if (orderLevelOtpLogin) {
                    val intent = Intent().setClass(this@BusinessCodeActivity, Login::class.java)
                    startActivityForResult(intent, 1)
                    finish()
                } else {
                    if (res != null) {
                        val dialogString = res!!.getString(R.string.dialog_activation)
                        if (dialogString != null) {
                            val dialogHeader = getString(R.string.text_successful_activation)
                            getDialog(dialogHeader, dialogString, true)
                        }
                    }
                }
            } else if (result == RemoteAPI.TIMEOUT) {
                if (res != null) {
                    val dialogHeader = res!!.getString(R.string.dialog_failure_network_title)
                    val dialogString = res!!.getString(R.string.dialog_failure_network)
                    getDialog(dialogHeader, dialogString, false)
                }
            } else {
                if (res != null) {
                    val dialogHeader = res!!.getString(R.string.activation_failure)
                    val dialogString = res!!.getString(R.string.dialog_failure)
                    getDialog(dialogHeader, dialogString, false)
                }
            }
        }

    }

    /**
     * Shared click handler. The activate branch mirrors the lambda in onCreate, and cancel opens
     * Main and closes this screen.
     */
    private inner class ButtonAction : View.OnClickListener {
        override fun onClick(view: View) {
            if (view === activateButton) {
                if (Utils.isInternetAvailable(this@BusinessCodeActivity)) {
                    val api = RemoteAPI(this@BusinessCodeActivity)
                    val businessCode = getBusinessCodeValueFromTextField()
                    activationCodeConfirmation = ActivationCodeConfirmation(this@BusinessCodeActivity, api, businessCode)
                    activationCodeConfirmation?.execute("")
                } else if (res != null) {
                    val dialogHeader = res!!.getString(R.string.no_internet)
                    val dialogString = res!!.getString(R.string.no_internet_msg)
                    getDialog(dialogHeader, dialogString, false)
                }
            }
            if (view === cancelButton) {
                val intent = Intent().setClass(this@BusinessCodeActivity, Main::class.java)
                startActivityForResult(intent, 1)
                finish()
            }
            if (view === noCodeTextView) {

            }
        }

    }

    companion object {
        const val PROPERTY_REG_ID = "registration_id"

        private const val PROPERTY_APP_VERSION = "appVersion"
        /**
         * Reads versionCode from the installed package; a missing package becomes a
         * RuntimeException instead of a checked error.
         */
        private fun getAppVersion(context: Context): Int {
            return try {
                val packageInfo = context.packageManager
                        .getPackageInfo(context.packageName, 0)
                packageInfo.versionCode
            } catch (e: PackageManager.NameNotFoundException) {
                throw RuntimeException("Could not get package name: $e")
            }
        }

        private const val TAG = "BussinessCodeActivity"
        private const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000
    }

    /**
     * Background driver login check that runs after activation succeeds, using the same progress
     * dialog as ActivationCodeConfirmation.
     */
    inner class GetDriverLogin(var activity: Activity) : AsyncTask<String?, Void?, Int>() {
        override fun onPreExecute() {
            Log.d("Service Order", "Updating the service order")
            try {
                customProgressDialog!!.start(getString(R.string.text_confirming_activation_code), false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun doInBackground(vararg params: String?): Int {
            // Uses a fresh RemoteAPI and takes no input from params.
            return RemoteAPI(this@BusinessCodeActivity).checkDriverLogin()
        }

        override fun onPostExecute(result: Int) {
            try {
                customProgressDialog!!.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Success opens Login with the driverOtpLink extra received by this activity and
            // finishes this screen; TIMEOUT and any other result show dialogs with value false.
            if (result == RemoteAPI.SUCCESS) {
                val intent = Intent().setClass(this@BusinessCodeActivity, Login::class.java)
                intent.putExtra("driverOtpLink", driverOtpLink)
                startActivityForResult(intent, 1)
                finish()
            } else if (result == RemoteAPI.TIMEOUT) {
                if (res != null) {
                    val dialogHeader = res!!.getString(R.string.activation_dialog_failure_network_title)
                    val dialogString = res!!.getString(R.string.activation_dialog_failure_network)
                    getDialog(dialogHeader, dialogString, false)
                }
            } else {
                if (res != null) {
                    val dialogHeader = res!!.getString(R.string.activation_failure)
                    val dialogString = res!!.getString(R.string.dialog_failure)
                    getDialog(dialogHeader, dialogString, false)
                }
            }
        }

    }
}
