/*
 * Runs a login by one-time code sent to a phone number. The user enters a phone number, and a
 * background task asks the server for a code; the reply decides whether the screen shows the code
 * field or logs the user in at once. A second background task sends the number and the typed code
 * to be checked. Both tasks parse the JSON reply for "status" and "session_id", store any session
 * id in the shared CacheData singleton, and report back on the main thread through a listener. A
 * successful login writes fixed default flags and the login into CacheData, starts its services
 * and opens RoutesActivity.
 */
package com.caldetia.velocity

import android.content.Intent
import android.content.res.Resources
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.caldetia.servicemanager.BusinessCodeActivity
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import java.util.Calendar
import org.json.JSONException
import org.json.JSONObject

class OtpVerificationActivity : AppCompatActivity() {

    /**
     * Outcomes of a code request, chosen in GetOtpTask.doInBackground from the server reply.
     */
    enum class GetOtpResponse {
        SHOW_OTP_FIELD,
        ALREADY_REGISTERED,
        GET_OTP_ERROR
    }

    /**
     * Outcomes of a code check, chosen only from the reply's status.
     */
    enum class VerifyOtpResponse {
        SUCCESS,
        VERIFY_OTP_ERROR
    }

    /**
     * Asks the server to send a code to phoneNumber and maps the JSON reply to a GetOtpResponse.
     * The listener can be assigned after construction because onPostExecute is posted to the main
     * thread, which is still busy in the click handler that assigns it.
     */
    private class GetOtpTask(private val remoteAPI: RemoteAPI?, private val phoneNumber: String) :
        AsyncTask<Void, Void, GetOtpResponse>() {

        interface Listener {
            fun onGetOtpComplete(response: GetOtpResponse?)
        }

        var listener: Listener? = null

        /**
         * Starts the task as soon as it is built, so callers must not call execute() again,
         * because AsyncTask allows only one execution.
         */
        init {
            execute()
        }

        override fun doInBackground(vararg params: Void?): GetOtpResponse {

            val result = remoteAPI?.requestActivationOtp(phoneNumber)

            // A value of -1 means no status was read, so a missing or unparsable reply becomes
            // GET_OTP_ERROR unless a session id was read first.
            var statusCode = -1
            var sessionId: String? = null
            try {
                val jsonObject = JSONObject(result)
                if (jsonObject.has("status")) {
                    statusCode = jsonObject.getInt("status")
                }
                if (jsonObject.has("session_id")) {
                    sessionId = jsonObject.getString("session_id")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The session id is cached before the response is chosen, so it is already stored when
            // the listener runs.
            if (sessionId != null) {
                val cacheData = CacheData.getInstance()
                cacheData.sessionID = sessionId
            }

            val response: GetOtpResponse

            // A session id takes priority over the status. For example,
            // {"status":400,"session_id":"x"} gives ALREADY_REGISTERED, {"status":200} gives
            // SHOW_OTP_FIELD, and {"status":500} gives GET_OTP_ERROR.
            if (sessionId != null) {
                response = GetOtpResponse.ALREADY_REGISTERED
            } else if (statusCode == 200) {
                response = GetOtpResponse.SHOW_OTP_FIELD
            } else {
                response = GetOtpResponse.GET_OTP_ERROR
            }

            return response
        }

        override fun onPostExecute(response: GetOtpResponse) {
            listener?.onGetOtpComplete(response)
        }
    }

    /**
     * Sends the phone number and the typed code for checking, with the same self-starting and
     * listener pattern as GetOtpTask.
     */
    private class VerifyOtpTask(private val remoteAPI: RemoteAPI?, private val phoneNumber: String, private val otp: String) : AsyncTask<Void, Void, VerifyOtpResponse>() {

        interface Listener {
            fun onVerifyOtpComplete(response: VerifyOtpResponse)
        }

        var listener: Listener? = null

        init {
            execute()
        }

        override fun doInBackground(vararg params: Void?): VerifyOtpResponse {

            val result = remoteAPI?.verifyActivationOtp(phoneNumber, otp)
            var statusCode = -1
            var sessionId: String? = null
            try {
                val jsonObject = JSONObject(result)
                if (jsonObject.has("status")) {
                    statusCode = jsonObject.getInt("status")
                }
                if (jsonObject.has("session_id")) {
                    sessionId = jsonObject.getString("session_id")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // Any returned session id is cached even when the check then fails.
            if (sessionId != null) {
                val cacheData = CacheData.getInstance()
                cacheData.sessionID = sessionId
            }

            val response: VerifyOtpResponse

            // Only status 200 counts as success here, so {"status":401,"session_id":"x"} still
            // gives VERIFY_OTP_ERROR.
            if (statusCode == 200) {
                response = VerifyOtpResponse.SUCCESS
            } else {
                response = VerifyOtpResponse.VERIFY_OTP_ERROR
            }

            return response
        }

        override fun onPostExecute(response: VerifyOtpResponse) {
            listener?.onVerifyOtpComplete(response)
        }
    }

    private var cacheData : CacheData? = null
    private var remoteAPI : RemoteAPI? = null
    private var cal : Calendar? = null
    private var res : Resources? = null

    /**
     * Set in onCreate before any listener is attached, so showProgressDialog and
     * hideProgressDialog can rely on it.
     */
    private lateinit var customProgressDialog : CustomProgressDialog


    private var editPhone : EditText? = null
    private var editOtp : EditText? = null

    private var btnGetOtp : Button? = null
    private var btnResendOtp : TextView? = null
    private var btnVerifyOtp : Button? = null

    private var loginCopyRight : TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.vel_activity_otp)

        cacheData = CacheData.getInstance()
        remoteAPI = RemoteAPI(this)
        cal = Calendar.getInstance()
        res = resources

        customProgressDialog = CustomProgressDialog(this)

        editPhone = findViewById(R.id.editPhone)
        editOtp = findViewById(R.id.editOtp)

        // Get OTP on the keyboard's 'Go' action.
        editPhone?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                onGetOtpClick()
                // Returning true consumes the Go action, so the keyboard does no further default
                // handling.
                return@setOnEditorActionListener true
            }
            false
        }

        // Verify OTP on the keyboard's 'Go' action.
        editOtp?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_GO) {
                onVerifyOtpClick()
                return@setOnEditorActionListener true
            }
            false
        }

        loginCopyRight = findViewById(R.id.login_copyrigth)

        // Builds the footer from two string resources and the current year, with no space between
        // the first resource and the year.
        if (loginCopyRight != null) {
            val copyrights1 : String? = res?.getString(R.string.copy_rights1)
            val year = cal?.get(Calendar.YEAR)
            val copyrights2 = res?.getString(R.string.copy_rights2)
            loginCopyRight!!.text = "$copyrights1$year $copyrights2"
        }

        val btnCancel = findViewById<Button>(R.id.btnCancel)
        btnGetOtp = findViewById(R.id.btnGetOtp)
        btnResendOtp = findViewById(R.id.textResendOtp)
        btnVerifyOtp = findViewById(R.id.btnVerifyOtp)

        btnCancel.setOnClickListener {
            onCancelClick()
        }

        btnGetOtp?.setOnClickListener {
            onGetOtpClick()
        }

        btnResendOtp?.setOnClickListener {
            onGetOtpClick()
        }

        btnVerifyOtp?.setOnClickListener {
            onVerifyOtpClick()
        }
    }

    /**
     * Clears the saved business code and goes back to BusinessCodeActivity, closing this screen so
     * it is not left in the back stack.
     */
    private fun onCancelClick() {
        cacheData?.removePreference("businessCode")

        val intent = Intent(this, BusinessCodeActivity::class.java)
        startActivity(intent)

        Utils.hideKeyBoard(this)

        finish()
    }

    private fun onGetOtpClick() {

        val phoneNumber = editPhone?.text.toString()

        // An invalid number only shows a toast and sends no request.
        if (!android.util.Patterns.PHONE.matcher(phoneNumber).matches()) {
            Toast.makeText(this, R.string.error_otp_invalid_phone, Toast.LENGTH_SHORT).show()
            return
        }

        Utils.hideKeyBoard(this)
        showProgressDialog()

        val task = GetOtpTask(remoteAPI, phoneNumber)
        task.listener = object : GetOtpTask.Listener {
            override fun onGetOtpComplete(response: GetOtpResponse?) {

                hideProgressDialog()
                
                when (response) {
                    null -> throw NotImplementedError()

                    GetOtpResponse.GET_OTP_ERROR -> {
                        Utils.showErrorMessage(this@OtpVerificationActivity, getString(R.string.error_get_otp_title), getString(R.string.error_get_otp_message))
                    }
                    
                    // Switches to code-entry mode. The phone field is disabled so the later check
                    // and any resend use the same number.
                    GetOtpResponse.SHOW_OTP_FIELD -> {
                        editOtp?.visibility = View.VISIBLE
                        btnGetOtp?.visibility = View.GONE
                        btnResendOtp?.visibility = View.GONE
                        btnVerifyOtp?.visibility = View.VISIBLE

                        editPhone?.isEnabled = false
                        editOtp?.requestFocus()

                        // Shows the resend link again after 60000 ms (60 seconds). Resend calls
                        // onGetOtpClick, which reads the locked phone field.
                        val handler = Handler()
                        handler.postDelayed({
                            btnResendOtp?.visibility = View.VISIBLE
                        }, 60000)
                    }
                    
                    // A server-known number skips code entry and logs in directly.
                    GetOtpResponse.ALREADY_REGISTERED -> {
                        onVerificationComplete(phoneNumber)
                    }
                }
            }
        }
    }

    private fun onVerifyOtpClick() {

        val phoneNumber = editPhone?.text.toString()
        val otp = editOtp?.text.toString()

        // Only the length is checked: "12345" is rejected here, while any six characters are
        // passed to the server.
        if (otp.length != 6) {
            Toast.makeText(this, R.string.error_otp_invalid_otp_length, Toast.LENGTH_SHORT).show()
            return
        }

        Utils.hideKeyBoard(this)
        showProgressDialog()

        val task = VerifyOtpTask(remoteAPI, phoneNumber, otp)
        task.listener = object : VerifyOtpTask.Listener {
            override fun onVerifyOtpComplete(response: VerifyOtpResponse) {
                hideProgressDialog()

                // Login proceeds only when OTP verification succeeds; otherwise a message is shown.
                if (response == VerifyOtpResponse.VERIFY_OTP_ERROR) {
                    Toast.makeText(this@OtpVerificationActivity, R.string.error_otp_verification, Toast.LENGTH_LONG).show()
                    return
                }

                onVerificationComplete(phoneNumber)
            }
        }
    }

    /**
     * Writes the default flags, then the login, then starts the services. It opens the routes
     * screen and finishes this one, so Back does not return to code entry.
     */
    private fun onVerificationComplete(phoneNumber: String) {
        setDefaultFlags()
        cacheData?.login = phoneNumber
        cacheData?.startDataService(this)
        cacheData?.startSocketIOService(this)
        cacheData?.startTrackerService(this)

        val intent = Intent(applicationContext, RoutesActivity::class.java)

        startActivityForResult(intent, 1)
        finish()
    }

    private fun showProgressDialog() {
        // The progress dialog is shown with an empty message.
        customProgressDialog.start("")
    }

    private fun hideProgressDialog() {
        customProgressDialog.stop()
    }

    /**
     * Overwrites the feature settings in the CacheData singleton with fixed values for this login
     * path. It writes to the same shared instance as the cacheData field.
     */
    private fun setDefaultFlags() {
        val mCacheData = CacheData.getInstance()
        mCacheData.enableDriverLogin = "true"
        mCacheData.enableMultiDayRouting = true
        mCacheData.enableStartFinishRoute = true
        mCacheData.businessType = "velocity"
        mCacheData.dateFormat = "MM/dd/yyyy"
        mCacheData.setGPSFrequency("120")
        mCacheData.enableSurvey = "false"
        mCacheData.enableAlerts = false
        mCacheData.enableGPS = "false"
        mCacheData.enablePayment = "false"
        mCacheData.enableDriverChecklist = false
        mCacheData.signatureDeclaration = "false"
        mCacheData.facebookData = Bundle()
        mCacheData.enableAdvancedMobileEtaUpdate = false
        mCacheData.callAheadEnabled = false
        mCacheData.setAddLineItemEnabled(false)
        mCacheData.enableAlerts = false
        mCacheData.enableDriverScores = false
        mCacheData.serviceUnitName = ""
        mCacheData.setReleaseFormsCount("0")
        mCacheData.setFormsEnabled(false)
        mCacheData.setCustomFormEnabled(false)
        mCacheData.disableSignature = false
        mCacheData.enableMultiDayRouting = true
        mCacheData.enablePrivateFleet = false
        mCacheData.enableFergusonSupport = false
        mCacheData.enableSkuBasedDocumentation = false
        mCacheData.setEnableAdavancedForms(false)
        mCacheData.enableItemMaster = false
        mCacheData.setETADelayAlert("0")
        mCacheData.undeliveredItemsAlert = "0"
        mCacheData.userType = ""
        mCacheData.measurement1Name = ""
        mCacheData.measurement2Name = ""
        mCacheData.measurement3Name = ""
        mCacheData.categories = ""
        mCacheData.emailOnlySurvey = false
        mCacheData.picturesForUndeliveredItems = false
        mCacheData.enableMobileRouting = false
        mCacheData.enablePrecall = false
        mCacheData.enableSignatureOnSurvey = false
        mCacheData.enableMobileSurvey = false
        mCacheData.enableDeclineSurvey = false
        mCacheData.setLimitedCarrier(false)
        mCacheData.enableCallIntegration = false
        mCacheData.endLocation = null
        mCacheData.setEnableDVIR(false)
        mCacheData.enableLineItemNumber = false
        mCacheData.enableTruckDriverLogs = false
        mCacheData.enableCustomerPickup = false
        mCacheData.enableGPSBasedHOS = false
        mCacheData.setEnbledMobileBarcode(false)
        mCacheData.enable_sku_number_scan = false
        mCacheData.enbleCamScanner = false
        mCacheData.enbleGroupedSiblingApp = false
        mCacheData.camScannerOption = "Auto"
        mCacheData.unitName = " "
        mCacheData.currencyFormat = "$"
        mCacheData.skuBasedDocumentationUrl = ""
        mCacheData.proof_for_unable_to_complete = false
        mCacheData.proof_for_unable_to_start = false
    }
}
