/*
 * Logs a driver in through two one-time passwords: a phone OTP that proves the number, then a
 * route OTP, and then hands off to BusinessCodeActivity. onCreate reads a route OTP from the
 * launch link and the cached phone number, then picks one of three starting states: verify at
 * once, ask only for the route OTP, or ask for the phone number. The buttons start DriverApiCall
 * tasks, and the DriverOtpLoginInterface callbacks move the screen between stages and finish the
 * flow. The shared fields route_otp, driverphoneNumber and phoneNoWithCountryCode carry state
 * between those steps. The SMS receiver reaches this activity through a static listener and is
 * registered only between onResume and onPause.
 */
package com.caldetia.driverotplogin

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Telephony
import android.telephony.TelephonyManager
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.GoogleApiClient
import com.caldetia.driverotplogin.DriverApiCall.GetOtpPhoneNumber
import com.caldetia.driverotplogin.DriverApiCall.VerifyPhoneAndOtpTask
import com.caldetia.driverotplogin.DriverApiCall.VerifyPhoneNumberOTP
import com.caldetia.servicemanager.BusinessCodeActivity
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.utils.getReceiverFlags
import com.rilixtech.widget.countrycodepicker.CountryCodePicker

import java.util.Calendar

/**
 * The three GoogleApiClient callbacks have empty bodies. All the login behaviour comes through the
 * DriverOtpLoginInterface overrides, which show and hide views to mark the current stage.
 */
class DriverOtpLoginActivity : AppCompatActivity(), GoogleApiClient.ConnectionCallbacks,
    DriverOtpLoginInterface,  GoogleApiClient.OnConnectionFailedListener {

    /**
     * Set in onCreate before any task is started. onDestroy calls stop on it, so it must exist by
     * then.
     */
    private lateinit var customProgressDialog: CustomProgressDialog
    private var cal: Calendar? = null
    private val RESOLVE_HINT = 2
    var progressBar: ProgressBar? = null
    private var editPhone: EditText? = null
    private var editOtp: EditText? = null
    private var editRouteOtp: EditText? = null

    private var loginCopyRight: TextView? = null
    private var btnCancel: Button? = null
    private var btnGetOtp: Button? = null
    private var btnResendOtp: TextView? = null
    private var btnVerifyOtp: Button? = null
    private var btnVerifyRouteOtp: Button? = null

    /**
     * Rebuilt by getPhoneNumbers and holding at most one entry, the cached driver number. Index 0
     * is read as that number throughout.
     */
    private var phoneList: ArrayList<String>? = null

    /**
     * This stays empty until onPhoneVerified runs or a cached number is shown.
     */
    private var driverphoneNumber = ""
    /**
     * Empty means no route OTP is known yet, and onPhoneVerified branches on that. It is set from
     * the launch link's last path segment, from the route OTP field, or by setRouteOtp, and it is
     * forwarded to BusinessCodeActivity.
     */
    private var route_otp: String? = ""
    /**
     * The raw link extra, kept only to pass on unchanged to BusinessCodeActivity.
     */
    private var driverOtpLink: String? = ""

    private var res: Resources? = null
    var mSmsBroadcastReceiver: SmsBroadcastReceiver? = null
    private var otpDialog: DriverOtpVerificationDialog? = null
    private var remoteAPI: RemoteAPI? = null
    private var driverOtpLoginInterfacelistener: DriverOtpLoginInterface? = null

    private var ccp: CountryCodePicker? = null
    /**
     * Set only when Get OTP is tapped. Until then the verify button's check fails and tapping it
     * does nothing.
     */
    private var phoneNoWithCountryCode = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driver_otp_login_activity)
        // Must run before the branch below, which reads route_otp.
        setRouteOtpFromLink()

        ccp = findViewById<View>(R.id.ccp) as CountryCodePicker
        remoteAPI = RemoteAPI(this)
        driverOtpLoginInterfacelistener = this
        getPhoneNumbers()
        cal = Calendar.getInstance()
        res = this.resources
        customProgressDialog = CustomProgressDialog(this)
        initViews()
        mSmsBroadcastReceiver = SmsBroadcastReceiver()
        // The receiver holds its listener in a static field, so it can reach this activity without
        // a reference passed to its constructor.
        SmsBroadcastReceiver.otpReceiveInterface = driverOtpLoginInterfacelistener

        loginCopyRight?.text = res?.getString(R.string.copy_rights1) + cal?.get(Calendar.YEAR) + " " + res?.getString(
            R.string.copy_rights2
        )
        // Needs initViews to have run first, because editPhone is unwrapped with !!.
        ccp?.registerPhoneNumberTextView(editPhone!!)

        // A route OTP taken from the launch link is verified at once against the cached phone number
        if(phoneList?.size != 0 && (route_otp?.length ?: 0) > 0){
            val signingActivation = getString(R.string.signing_activation)
            customProgressDialog.start(signingActivation)
            if (remoteAPI != null && phoneList != null && phoneList!![0] != null && route_otp != null) {
                VerifyPhoneAndOtpTask(
                    this,
                    remoteAPI!!,
                    phoneList!![0],
                    route_otp!!,
                    this,
                    customProgressDialog
                ).execute()
            }
        }else{

            // A cached number with no link OTP skips the phone OTP stage. The number is prefilled
            // and only the route OTP input and its button are shown.
            if ((phoneList?.size ?: 0) > 0){
                editPhone?.setText(phoneList?.get(0))
                driverphoneNumber = phoneList?.get(0) ?: ""
                editRouteOtp?.visibility = VISIBLE
                editOtp?.visibility = GONE
                route_otp = editOtp?.text.toString()

                btnVerifyOtp?.visibility = GONE
                btnGetOtp?.visibility = GONE
                btnVerifyRouteOtp?.visibility = VISIBLE

            }
        }




        btnGetOtp?.setOnClickListener {
            val code = ccp?.selectedCountryCode
            // With country code 91 and typed number 9876543210 this gives +919876543210. The bare
            // typed number is sent alongside it.
            phoneNoWithCountryCode = "+$code"+editPhone?.text.toString()
            val phone_number = editPhone?.text.toString()
            if (phoneNoWithCountryCode.length>0&&phone_number.length>0){
                remoteAPI?.let {
                    GetOtpPhoneNumber(this,
                        it,phoneNoWithCountryCode,phone_number, driverOtpLoginInterfacelistener as DriverOtpLoginActivity
                    ).execute()
                }
            }else{
                Toast.makeText(this, "Please Enter the Number", Toast.LENGTH_SHORT).show()
            }

        }

        btnVerifyOtp?.setOnClickListener {
            val entered_otp = editOtp?.text.toString()
            val phone_number = editPhone?.text.toString()
            // The phone OTP must be exactly 6 characters. Any other length, or a missing number,
            // makes the tap do nothing, with no message.
            if (phoneNoWithCountryCode.length>0&&entered_otp.length==6&&phone_number.length>0){
                remoteAPI?.let {
                    VerifyPhoneNumberOTP(this, it,phoneNoWithCountryCode,
                        phone_number,entered_otp,driverOtpLoginInterfacelistener  as DriverOtpLoginActivity,
                        customProgressDialog).execute()
                }
            }

        }

        btnVerifyRouteOtp?.setOnClickListener {
            val waiting_otp = editRouteOtp?.text.toString()
            // Route OTPs are also exactly 6 characters. They are checked against
            // driverphoneNumber, which is set in onPhoneVerified or from the cached number.
            if (waiting_otp.length==6){
                // Stored before the call so that a successful verification forwards this same
                // value in the intent.
                route_otp = waiting_otp
                remoteAPI?.let {
                    VerifyPhoneAndOtpTask(this, it,driverphoneNumber,
                        waiting_otp,driverOtpLoginInterfacelistener  as DriverOtpLoginActivity, customProgressDialog).execute()
                }
            }
        }

        // While the OTP field is showing, Cancel goes back to the phone entry stage. From any
        // other stage it closes the activity.
        btnCancel?.setOnClickListener {
            if (editOtp != null && editOtp!!.visibility == VISIBLE) {
                ccp?.visibility = VISIBLE
                btnVerifyOtp?.visibility = GONE
                btnGetOtp?.visibility = VISIBLE
                editOtp?.visibility = GONE
            } else {
                finish()
            }
        }
    }




    override fun onResume() {
        super.onResume()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From Android 13 the extra flags from getReceiverFlags are passed. Registering here
            // and unregistering in onPause keeps SMS delivery limited to when the screen is in the
            // foreground. An unregister without a matching register would throw
            // IllegalArgumentException.
            this.registerReceiver(mSmsBroadcastReceiver, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION), getReceiverFlags())
        } else {
            registerReceiver(mSmsBroadcastReceiver, IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION))
        }
    }


    override fun onPause() {
        super.onPause()
        unregisterReceiver(mSmsBroadcastReceiver)
    }


    override fun onDestroy() {
        super.onDestroy()
        // Ends any dialog still showing so it does not outlive the activity window.
        customProgressDialog.stop()
    }

    override fun onConnected(bundle: Bundle?) {}
    override fun onConnectionSuspended(i: Int) {}
    override fun onConnectionFailed(connectionResult: ConnectionResult) {}
    /**
     * Binds the fields used by the listeners and callbacks. It must run before any of them and
     * before the phone field is registered with ccp.
     */
    private fun initViews() {
        editPhone = findViewById<View>(R.id.editPhone) as EditText?
        editOtp = findViewById<View>(R.id.editOtp) as EditText?
        editRouteOtp = findViewById<View>(R.id.editRouteOtp) as EditText?
        loginCopyRight = findViewById<View>(R.id.login_copyrigth1) as TextView?
        btnCancel = findViewById<View>(R.id.btnCancel) as Button?
        btnGetOtp = findViewById<View>(R.id.btnGetOtp) as Button?
        btnResendOtp = findViewById<View>(R.id.textResendOtp) as TextView?
        btnVerifyOtp = findViewById<View>(R.id.btnVerifyOtp) as Button?
        btnVerifyRouteOtp = findViewById<View>(R.id.btnVerifyRouteOtp) as Button?
    }

    /**
     * Fills the dialog only if onOtpTriggered has already created it. Otherwise only the button
     * visibility changes.
     */
    override fun onPhoneOtpReceived(otp: String) {
        otpDialog?.setOTP(otp)
        btnVerifyOtp?.visibility = VISIBLE
        btnGetOtp?.visibility = GONE
        editOtp?.visibility = GONE
    }

    /**
     * Moves to the phone OTP stage. The OTP is prefilled and the country picker is hidden, so the
     * number cannot be changed mid-stage.
     */
    override fun setPhoneOtp(otp: String) {
        editOtp?.setText(otp)
        ccp?.visibility = GONE
        btnVerifyOtp?.visibility = VISIBLE
        btnGetOtp?.visibility = GONE
        editOtp?.visibility = VISIBLE
    }
    /**
     * Verifies the given route OTP against the cached number. It does nothing when no number is
     * cached or remoteAPI is missing.
     */
    override fun setRouteOtp(otp: String) {
        if (remoteAPI != null && phoneList != null && phoneList!!.isNotEmpty() && phoneList!![0] != null) {
            route_otp = otp
            VerifyPhoneAndOtpTask(this, remoteAPI!!, phoneList!![0],otp,
                this , customProgressDialog
            ).execute()
        }
    }

    override fun onRouteOtpReceived(otp: String) {

    }

    override fun onPhoneNumberNotFound() {

    }

    /**
     * Records the typed number, without country code, as the number later used for route
     * verification. With no route OTP yet, the phone field is locked and route OTP entry is shown.
     * With a link OTP, verification starts at once.
     */
    override fun onPhoneVerified() {

        driverphoneNumber = editPhone?.text.toString()
        if (route_otp?.length==0) {
            editPhone?.isEnabled = false
            editRouteOtp?.visibility = VISIBLE
            editOtp?.visibility = GONE
            route_otp = editOtp?.text.toString()

            btnVerifyOtp?.visibility = GONE
            btnGetOtp?.visibility = GONE
            btnVerifyRouteOtp?.visibility = VISIBLE
        }else{
            if (remoteAPI != null && route_otp != null) {
                VerifyPhoneAndOtpTask(this, remoteAPI!!, driverphoneNumber ,route_otp!!,
                    this , customProgressDialog
                ).execute()
            }
        }

    }

    override fun onOtpTimeout() {
        Toast.makeText(this, "Time out, please resend", Toast.LENGTH_LONG).show()
    }

    /**
     * Must run before onPhoneOtpReceived for the received OTP to reach a dialog.
     */
    override fun onOtpTriggered() {
        otpDialog = DriverOtpVerificationDialog(this)
        otpDialog!!.show( this, this)
    }

    /**
     * An empty response ends the busy dialog and keeps the user on this screen. A non-empty one is
     * passed to Utils.setBusinessAndDateFromCOS before the business code is read from CacheData,
     * so those two steps must stay in this order.
     */
    override fun onPhoneAndRouteOTPVerification(response: String) {
        if (response.length==0){
            customProgressDialog.stop()
        }else{
            Utils.setBusinessAndDateFromCOS(response)
            val intent = Intent().setClass(this, BusinessCodeActivity::class.java)
            intent.putExtra("activation_code", CacheData.getInstance().businessCode)
            intent.putExtra("driverOtpPhone", driverphoneNumber)
            intent.putExtra("driverRouteOtp", route_otp)
            intent.putExtra("driverOtpLogin", true)
            intent.putExtra("driverOtpLink", driverOtpLink)
            startActivity(intent)
            finish()
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Starts a fresh list on every call. A cached number is added only when non-empty, so a null
     * or empty cache gives an empty list. The telephony read happens only when all three
     * permissions are granted.
     */
    fun getPhoneNumbers(): ArrayList<String> {
        phoneList = ArrayList()
        val driverOtpLoginPhoneNumber = CacheData.getInstance().driverOtpLoginPhoneNumber
        if ((driverOtpLoginPhoneNumber?.length ?: 0)>0) {
            (driverOtpLoginPhoneNumber?.let { phoneList?.add(it) })
        }
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this,Manifest.permission.READ_PHONE_NUMBERS)== PackageManager.PERMISSION_GRANTED
            && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED){
            val telephonyManager = this.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            val number = telephonyManager.line1Number

        }
        return phoneList!!
    }

    /**
     * Asks for the same three permissions that getPhoneNumbers checks, with request code 100.
     */
    private fun requestPermission() {
        this.requestPermissions(
            arrayOf(
                Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_PHONE_STATE
            ), 100
        )
    }


    /**
     * Each call creates and adds another 200 by 200 progress bar to linear_layout, and keeps a
     * reference only to the newest one.
     */
    fun showProgressDialog(message: String?) {
        var params: RelativeLayout.LayoutParams
        progressBar = ProgressBar(this, null, android.R.attr.progressBarStyleLarge)
        params = RelativeLayout.LayoutParams(200, 200)
        params.addRule(RelativeLayout.CENTER_VERTICAL)
        val mRLayout = findViewById<LinearLayout>(R.id.linear_layout)
        mRLayout.addView(progressBar, params)
        progressBar?.visibility = VISIBLE
    }

    /**
     * A missing extra becomes an empty string. Parsing that gives no last path segment, so
     * route_otp ends up empty. For example, a link whose path ends in /482913 yields route_otp
     * 482913.
     */
    fun setRouteOtpFromLink(){

        val driverOtpEntered: Boolean
        val intent = this.intent
        val driverOtpLink: String?
        driverOtpEntered = intent.hasExtra("driverOtpLink")
        if (driverOtpEntered){
            driverOtpLink = intent.getStringExtra("driverOtpLink")
        }else{
            driverOtpLink = ""
        }
        this.driverOtpLink = driverOtpLink
        val uri = Uri.parse(driverOtpLink)
        route_otp = uri?.getLastPathSegment()
        if (route_otp==null)
            route_otp = ""
    }

}
