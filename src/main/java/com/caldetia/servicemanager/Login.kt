/*
 * Runs the app's sign-in screen and supports four ways to log in: login and password, a driver
 * phone-and-route-code OTP flow, an order-level phone OTP flow, and Azure AD single sign-on
 * through MSAL, plus an AppAuth code exchange handled in onActivityResult. onCreate reads flags
 * from the CacheData application object and the launch extras, picks the starting mode, and wires
 * the views. The OTP flows advance through DriverOtpLoginInterface callbacks, which switch the
 * visible fields and buttons. Each path except order-level OTP ends by running the
 * LoginConfirmation task: its background step picks credentials for the active mode and calls
 * validLogin to store the server's feature flags in CacheData, and its post step opens the next
 * screen or an error dialog. Handlers share the azureSSOLogin flag, phoneNoWithCountryCode and the
 * cached OTP values, so the order in which they run matters.
 */
package com.caldetia.servicemanager

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.location.LocationManager
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.caldetia.azure.AuthStateManager
import com.caldetia.driverotplogin.DriverApiCall
import com.caldetia.driverotplogin.DriverOtpLoginInterface
import com.caldetia.driverotplogin.DriverOtpVerificationDialog
import com.caldetia.driverotplogin.SmsBroadcastReceiver
import com.caldetia.orderLevelOtpLogin.OrderLevelOtpLoginApiCall
import com.caldetia.privatefleet.PFTabManager
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.ButtonDMSansBold
import com.caldetia.servicemanager.customviews.ButtonDMSansRegular
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.customviews.EditTextDMSansRegular
import com.caldetia.servicemanager.customviews.TextViewDMSansBold
import com.caldetia.servicemanager.customviews.TextViewDMSansRegular
import com.caldetia.servicemanager.room.dataAccess.ScheduledStopDataAccess
import com.caldetia.servicemanager.util.MSGraphRequestWrapper
import com.caldetia.utils.getReceiverFlags
import com.caldetia.velocity.RoutesActivity
import com.microsoft.identity.client.AcquireTokenParameters
import com.microsoft.identity.client.AuthenticationCallback
import com.microsoft.identity.client.IAccount
import com.microsoft.identity.client.IAuthenticationResult
import com.microsoft.identity.client.IPublicClientApplication
import com.microsoft.identity.client.ISingleAccountPublicClientApplication
import com.microsoft.identity.client.PublicClientApplication
import com.microsoft.identity.client.exception.MsalException
import com.rilixtech.widget.countrycodepicker.CountryCodePicker

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.ArrayList
import java.util.Calendar

import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationRequest
import net.openid.appauth.AuthorizationResponse
import net.openid.appauth.AuthorizationService
import net.openid.appauth.AuthorizationServiceConfiguration

import org.json.JSONException
import org.json.JSONObject

/**
 * The activity implements DriverOtpLoginInterface itself. The OTP API tasks and the static SMS
 * receiver hook therefore call back into this instance to move the OTP screens forward.
 */
class Login : AppCompatActivity(), DriverOtpLoginInterface {
    private var loginCopyRight: TextView? = null
    private var loginText: EditTextDMSansRegular? = null
    /**
     * Set by getPhoneNumbers in onCreate. It holds the cached driver OTP phone number when that is
     * non-empty. Its first entry prefills the phone field on startup and is the number setRouteOtp
     * verifies against.
     */
    private var phoneList: ArrayList<String?>? = null
    private var loginPhoneText: EditTextDMSansRegular? = null
    private var routeOtpText: EditText? = null
    private var passwordText: EditTextDMSansRegular? = null
    private var loginButton: ButtonDMSansRegular? = null
    private var cancelButton: ButtonDMSansRegular? = null
    private var scrollView: ScrollView? = null
    private var driverOtpView: View? = null
    private var cacheData: CacheData? = null
    private var remoteAPI: RemoteAPI? = null
    private var res: Resources? = null
    private var businessCode: String? = null
    private var progressDialog: AlertDialog? = null
    private var loginConfirmation: LoginConfirmation? = null
    /**
     * Copied from CacheData in onCreate. When both OTP flags are on, driver OTP wins, because
     * every branch in onCreate, the Get OTP handler and onPhoneVerified tests driverOtpLogin
     * first.
     */
    private var driverOtpLogin = false
    private var driverOtpLoginInterfacelistener: DriverOtpLoginInterface? = null
    private var orderLevelOtpLogin = false
    private var orderLevelOtpLink: String? = ""
    /**
     * True when either link extra is non-empty. Together with driverOtpLogin it makes onCreate
     * start the login at once, and makes LoginConfirmation take the phone and route code from
     * cache instead of from the fields.
     */
    private var launchFromLink = false
    private var driverOtpLink: String? = ""
    private var cal: Calendar? = null
    var mSmsBroadcastReceiver: SmsBroadcastReceiver? = null
    /**
     * Holds "+", the picker's country code and the typed digits. The Get OTP handler sets it and
     * the Verify OTP handler reads it back, so verification within this instance depends on a Get
     * OTP tap having happened first.
     */
    private var phoneNoWithCountryCode: String = ""
    private var driver_editPhone: EditTextDMSansRegular? = null
    private var driver_editOtp: EditTextDMSansRegular? = null
    private var driver_editRouteOtp: EditTextDMSansRegular? = null
    private var driver_btnResendOtp: TextView? = null
    private var driver_btnVerifyOtp: TextView? = null
    private var driver_btnVerifyRouteOtp: TextView? = null
    private var driver_btnGetOtp: Button? = null
    private var driver_btnCancel: Button? = null
    private var driver_otpDialog: DriverOtpVerificationDialog? = null
    /**
     * Assigned in onCreate before any click handler or task can run. showAzureLoginProgressDialog,
     * LoginConfirmation and the driver verify tasks all share this single instance, so a stop from
     * one of them also ends a dialog another started.
     */
    private lateinit var customProgressDialog: CustomProgressDialog
    private var ccp: CountryCodePicker? = null
    private var gpsDialog: Dialog? = null
    /**
     * Request code for the location settings screen opened from the GPS dialog. onActivityResult
     * treats it as the user returning from settings.
     */
    private val GPS_CODE = 110
    /**
     * Screen diagonal from Utils.deviceInches. onCreate picks the larger logo dimensions when this
     * is 6.8 or more.
     */
    var doubleresultInches = 0.0
    private var mSourceId = 0
    private var mDstWidth = 0
    private var mDstHeight = 0
    private var logoImageView: ImageView? = null
    private var loginWithSSOButton: ButtonDMSansBold? = null
    /**
     * Request code for the AppAuth authorization intent. onActivityResult matches it to run the
     * code-for-token exchange.
     */
    private val RC_AUTH = 100
    /**
     * Set to true when an SSO attempt starts. LoginConfirmation reads it to use the SSO name and
     * token as credentials, and validLogin passes it to api.login. It is reset on every SSO
     * failure path and unconditionally in LoginConfirmation.onPostExecute.
     */
    private var azureSSOLogin = false
    /**
     * Set together by callGraphAPI right before LoginConfirmation runs. The user name becomes the
     * login and the access token is sent as the password.
     */
    private var azureSSOLoggedInUserName: String? = null
    private var azureSSOLoggedInAccessToken: String? = null
    private var mStateManager: AuthStateManager? = null
    private var mAuthService: AuthorizationService? = null
    private var mFirstAccount: IAccount? = null

    // Azure SDK
    private var mSingleAccountApp: ISingleAccountPublicClientApplication? = null
    /**
     * Set by the MSAL current-account callbacks and cleared on sign-out. checkSSO uses a null
     * value to choose interactive sign-in over a token request for a known account.
     */
    var currentAccount: IAccount? = null
    private var loginWithSSOLayout: LinearLayout? = null

    @SuppressLint("SourceLockedOrientationActivity", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Setting screen orientation
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Runs before setContentView. It rewrites the MSAL config file and creates the client
        // asynchronously, so mSingleAccountApp stays null until the creation callback fires; an
        // SSO tap before then reaches only safe calls and does nothing.
        initializeAzureSSO()
        setContentView(R.layout.new_login)
        ccp = findViewById(R.id.ccp)
        loginWithSSOLayout = findViewById(R.id.loginWithSSOLayout)
        cacheData = application as CacheData
        remoteAPI = RemoteAPI(this)
        driverOtpLoginInterfacelistener = this
        mSmsBroadcastReceiver = SmsBroadcastReceiver()
        // otpReceiveInterface is a static hook on the receiver class, so incoming OTP messages are
        // forwarded to whichever Login instance last ran this line.
        SmsBroadcastReceiver.otpReceiveInterface = driverOtpLoginInterfacelistener
        cal = Calendar.getInstance()
        // getPhoneNumbers and driverInitViews must run before the code below. The startup branches
        // read phoneList, and the listeners attach to the views found there; if a view were still
        // null, each safe call would silently skip wiring it.
        getPhoneNumbers()
        driverInitViews()
        customProgressDialog = CustomProgressDialog(this)
        val editPhone = driver_editPhone
        if (editPhone != null) {
            // Links the country code picker to the OTP phone field, which is why driverInitViews
            // has to have found that field first.
            ccp?.registerPhoneNumberTextView(editPhone)
        }
        driverOtpLogin = cacheData?.enableDriverOtpLogin == true
        orderLevelOtpLogin = cacheData?.enableOrderLevelOtp == true
        // A missing extra becomes "" rather than null, so the length test that sets launchFromLink
        // treats absent and empty links the same way.
        driverOtpLink = if (intent.hasExtra("driverOtpLink")) intent.getStringExtra("driverOtpLink") else ""
        orderLevelOtpLink = if (intent.hasExtra("orderOtpLink")) intent.getStringExtra("orderOtpLink") else ""
        launchFromLink = (driverOtpLink?.length ?: 0) > 0 || (orderLevelOtpLink?.length ?: 0) > 0
        cacheData?.pfSelectionDate = ""
        res = resources
        loginText = findViewById(R.id.login)
        passwordText = findViewById(R.id.password)
        loginPhoneText = findViewById(R.id.phone)
        routeOtpText = findViewById(R.id.routeOtp)
        loginButton = findViewById(R.id.loginButton)
        cancelButton = findViewById(R.id.cancelButton)
        loginCopyRight = findViewById(R.id.login_copyrigth)
        scrollView = findViewById(R.id.my_scrollview)
        driverOtpView = findViewById<View>(R.id.driverOtpView) as View
        loginWithSSOButton = findViewById(R.id.loginWithSSOButton)
        mStateManager = AuthStateManager.getInstance(this)
        mAuthService = AuthorizationService(this)
        if (loginCopyRight != null) {
            // The label reads copy_rights1, then the current year from the Calendar created above,
            // a space, and copy_rights2.
            loginCopyRight!!.text = res?.getString(R.string.copy_rights1) + cal?.get(Calendar.YEAR) + " " + res?.getString(R.string.copy_rights2)
        }
        businessCode = cacheData?.businessCode
        val login = cacheData?.login
        logoImageView = findViewById(R.id.imageId)
        doubleresultInches = Utils.deviceInches(this)
        mSourceId = R.drawable.dt_logo_landing
        // A device of 7.0 inches takes destination_width/height, while one of 6.1 inches takes the
        // _small dimensions. Both branches decode the full drawable, scale it to the chosen size
        // and recycle the original, because only the scaled copy is shown.
        if (doubleresultInches >= 6.8) {
            mDstWidth = getResources().getDimensionPixelSize(R.dimen.destination_width)
            mDstHeight = getResources().getDimensionPixelSize(R.dimen.destination_height)
            val BitmapOrg = BitmapFactory.decodeResource(getResources(), mSourceId)
            val scaledBitmap = Bitmap.createScaledBitmap(BitmapOrg, mDstWidth, mDstHeight, true)
            BitmapOrg.recycle()
            logoImageView?.setImageBitmap(scaledBitmap)
        } else {
            mDstWidth = getResources().getDimensionPixelSize(R.dimen.destination_width_small)
            mDstHeight = getResources().getDimensionPixelSize(R.dimen.destination_height_small)
            val BitmapOrg = BitmapFactory.decodeResource(getResources(), mSourceId)
            val scaledBitmap = Bitmap.createScaledBitmap(BitmapOrg, mDstWidth, mDstHeight, true)
            BitmapOrg.recycle()
            logoImageView?.setImageBitmap(scaledBitmap)
        }
        // ADJUST_RESIZE shrinks the window above the keyboard so the scroll view can bring the
        // fields into view. STATE_ALWAYS_HIDDEN keeps the keyboard closed when the screen opens.
        window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        if (login != null && login.length > 0) {
            loginText?.setText(login)
        }
        // The button starts disabled. Only the password and route OTP watchers enable it, so a
        // prefilled login alone is not enough.
        disableLoginButton()
        // The button and the keyboard Done action share this connectivity check, so
        // loginButtonClicked runs only when Utils reports internet; otherwise the user gets the
        // no-internet dialog and nothing is sent.
        loginButton?.setOnClickListener {
            //Checking for internet connection before login into the app
            if (Utils.isInternetAvailable(this@Login)) {
                //If internet is available logging user into the system with provided credentials
                loginButtonClicked()
            } else {
                //When there is no internet, no login can happen, so alerting user
                Utils.showErrorMessage(
                    this@Login,
                    res?.getString(R.string.no_internet),
                    res?.getString(R.string.no_internet_msg)
                )
            }
        }
        // Shared by the password and route code fields. Each call sees only the field that
        // changed, so emptying either field disables the button even if the other still holds
        // text.
        val loginButtonWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) {
                    enableLoginButton()
                } else {
                    disableLoginButton()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        }
        passwordText?.addTextChangedListener(loginButtonWatcher)
        routeOtpText?.addTextChangedListener(loginButtonWatcher)
        cancelButton?.setOnClickListener { cancelButtonClicked() }
        // IME_NULL covers a hardware Enter key and IME_ACTION_DONE the soft keyboard's Done key.
        // Returning false leaves the action unconsumed, so the keyboard's default handling runs as
        // well.
        passwordText!!.setOnEditorActionListener { textView, actionId, keyEvent ->
            if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_DONE) {
                if (Utils.isInternetAvailable(this@Login)) {
                    //If internet is available logging user into the system with provided credentials
                    loginButtonClicked()
                } else {
                    //When there is no internet, no login can happen, so alerting user
                    Utils.showErrorMessage(
                        this@Login,
                        res?.getString(R.string.no_internet),
                        res?.getString(R.string.no_internet_msg)
                    )
                }
            }
            false
        }
        // Enables Get OTP as soon as the phone field has a character and disables it when the
        // field is emptied. A programmatic setText on this field, as in the startup branch below,
        // fires this watcher too.
        driver_editPhone?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s.toString().length > 0) {
                    enableGetOtpButton()
                } else {
                    disableGetOtpButton()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })
        // Picker code "1" and typed "5551234567" give "+15551234567" as the first argument; the
        // second argument is the typed digits alone. The shared field keeps the full form for the
        // later Verify OTP tap.
        driver_btnGetOtp?.setOnClickListener(View.OnClickListener {
            val code = ccp?.selectedCountryCode
            phoneNoWithCountryCode = "+$code" + driver_editPhone?.text.toString()
            val phoneNumberWithCountryCode = driver_editPhone?.text.toString()
            if (phoneNoWithCountryCode.length > 0 && phoneNumberWithCountryCode.length > 0) {
                if (driverOtpLogin) {
                    remoteAPI?.let { api ->
                        DriverApiCall.GetOtpPhoneNumber(
                            this@Login,
                            api,
                            phoneNoWithCountryCode,
                            phoneNumberWithCountryCode,
                            driverOtpLoginInterfacelistener as Login
                        ).execute()
                    }
                } else if (orderLevelOtpLogin) {
                    remoteAPI?.let { api ->
                        OrderLevelOtpLoginApiCall.GetOtpPhoneNumber(
                            this@Login,
                            api,
                            phoneNoWithCountryCode,
                            phoneNumberWithCountryCode,
                            driverOtpLoginInterfacelistener as Login
                        ).execute()
                    }
                }
            } else {
                // An empty phone field ends here with a toast and no API call.
                Toast.makeText(this@Login, "Please Enter the Number", Toast.LENGTH_SHORT).show()
            }
        })
        // Only a six-digit code, together with a phone number and a stored phoneNoWithCountryCode,
        // is sent; any other length is ignored without a message. The driver task also receives
        // the shared progress dialog, while the order-level task does not.
        driver_btnVerifyOtp?.setOnClickListener { view ->
            val enteredOtp = driver_editOtp?.text.toString()
            val phoneNumber = driver_editPhone?.text.toString()
            if (phoneNoWithCountryCode.length > 0 && enteredOtp.length == 6 && phoneNumber.length > 0) {
                if (driverOtpLogin) {
                    remoteAPI?.let { api ->
                        DriverApiCall.VerifyPhoneNumberOTP(
                                this@Login,
                                api,
                                phoneNoWithCountryCode,
                                phoneNumber,
                                enteredOtp,
                                driverOtpLoginInterfacelistener as Login,
                                customProgressDialog
                        ).execute()
                    }
                } else if (orderLevelOtpLogin) {
                    remoteAPI?.let { api ->
                        OrderLevelOtpLoginApiCall.VerifyPhoneNumberOTP(
                            this@Login,
                            api,
                            phoneNoWithCountryCode,
                            phoneNumber,
                            enteredOtp,
                            driverOtpLoginInterfacelistener as Login
                        ).execute()
                    }
                }
            }
        }
        // The route code must also be exactly six digits. The task reports to
        // onPhoneAndRouteOTPVerification, which then starts the actual login.
        driver_btnVerifyRouteOtp?.setOnClickListener { view ->
            val otpEntered = driver_editRouteOtp?.text.toString()
            if (otpEntered.length == 6) {
                val phoneNumber = driver_editPhone?.text.toString()

                remoteAPI?.let { api ->
                    DriverApiCall.VerifyPhoneAndOtpTask(
                            this@Login,
                            api,
                            phoneNumber,
                            otpEntered,
                            driverOtpLoginInterfacelistener as Login,
                            customProgressDialog
                    ).execute()
                }
            }
        }
        // While the OTP field is showing, Cancel steps back to phone entry by restoring the
        // picker, the phone field and Get OTP and hiding the verify controls. Otherwise Cancel
        // leaves the screen through cancelButtonClicked, which drops the business selection.
        driver_btnCancel?.setOnClickListener { if (driver_editOtp?.visibility == View.VISIBLE) {
            ccp?.visibility = View.VISIBLE
            driver_btnVerifyOtp?.visibility = View.GONE
            driver_btnGetOtp?.visibility = View.GONE
            driver_editOtp?.visibility = View.GONE
            driver_editPhone?.visibility = View.VISIBLE
            driver_btnGetOtp?.visibility = View.VISIBLE
        } else {
            cancelButtonClicked()
        } }
        // A driver OTP session launched from a link swaps the main form to phone and route code
        // fields and logs in straight away. In this mode LoginConfirmation takes both values from
        // the cache.
        if (driverOtpLogin && launchFromLink) {
            loginText?.visibility = View.GONE
            passwordText?.visibility = View.GONE
            loginPhoneText?.visibility = View.VISIBLE
            routeOtpText?.visibility = View.VISIBLE
            loginConfirmation = LoginConfirmation(this)
            loginConfirmation!!.execute("")
        } else if (driverOtpLogin) {
            // A cached driver phone number means phone verification already happened. The number
            // is shown but locked, and login starts automatically only when a cached route code
            // and a business code also exist; otherwise the driver types the route code.
            if ((cacheData?.driverOtpLoginPhoneNumber?.length ?: 0) > 0) {
                loginText?.visibility = View.GONE
                passwordText?.visibility = View.GONE
                loginPhoneText?.visibility = View.VISIBLE
                routeOtpText?.visibility = View.VISIBLE
                loginPhoneText?.setText(cacheData?.driverOtpLoginPhoneNumber)
                loginPhoneText?.setEnabled(false)
                if ((cacheData?.driverOtpLoginRouteOtp?.length ?: 0) > 0 && (cacheData?.businessCode?.length ?: 0) > 0) {
                    loginConfirmation = LoginConfirmation(this)
                    loginConfirmation!!.execute("")
                }
                //If credentials are available then signing in the driver automatically
            } else {
                scrollView?.visibility = View.GONE
                driverOtpView?.visibility = View.VISIBLE
                loginCopyRight = findViewById(R.id.login_copyrigth1)
                if (loginCopyRight != null) {
                    loginCopyRight!!.text =
                        resources.getString(R.string.copy_rights1) + cal?.get(Calendar.YEAR) + " " + resources.getString(
                            R.string.copy_rights2
                        )
                }
                // For a known number, setText fires the phone watcher, which enables Get OTP, and
                // performClick then requests the code without any user input.
                if ((phoneList?.size ?: 0) > 0) {
                    driver_editPhone?.setText(phoneList?.get(0))
                    driver_btnGetOtp?.performClick()
                }
            }
        } else if (orderLevelOtpLogin) {
            // Order-level OTP always starts in the OTP view. Only a link launch prefills the phone
            // field, using the number stored by an earlier onPhoneVerified.
            scrollView?.visibility = View.GONE
            driverOtpView?.visibility = View.VISIBLE
            loginCopyRight = findViewById(R.id.login_copyrigth1)
            if (loginCopyRight != null) {
                loginCopyRight!!.text =
                    resources.getString(R.string.copy_rights1) + cal?.get(Calendar.YEAR) + " " + resources.getString(
                        R.string.copy_rights2
                    )
            }
            if (launchFromLink) {
                var phone = cacheData?.orderLevelOtpLoginPhoneNumber
                // Stored numbers include "+" and the country code, while the picker supplies the
                // code separately, so only the last ten characters go into the field. For example,
                // "+15551234567" (12 characters) becomes "5551234567".
                if (phone?.contains("+") == true || (phone?.length ?: 0) > 10) {
                    if (phone != null) {
                        phone = phone.substring(phone.length - 10)
                    }
                }
                driver_editPhone?.setText(phone)
            }
        } else {
            // Plain mode shows only the login and password fields.
            loginText?.visibility = View.VISIBLE
            passwordText?.visibility = View.VISIBLE
            loginPhoneText?.visibility = View.GONE
            routeOtpText?.visibility = View.GONE
        }

        // Azure SSO Login Configuration
        val enableDriverLogin = cacheData?.enableDriverLogin.equals("true", ignoreCase = true)
        val enableDriverLoginWithAzureSSO = cacheData?.enableDriverLoginWithAzureADSSO == true
        val clientID = cacheData?.azureClientId
        val tenantId = cacheData?.azureTenant
        // The SSO button row is shown only when driver login and Azure SSO are both enabled and
        // the cached client ID and tenant are not empty strings.
        if (enableDriverLogin && enableDriverLoginWithAzureSSO && !clientID.equals("", ignoreCase = true) && !tenantId.equals("", ignoreCase = true)) {
            loginWithSSOLayout?.visibility = View.VISIBLE
        } else {
            loginWithSSOLayout?.visibility = View.GONE
        }
        loginWithSSOButton?.setOnClickListener { checkSSO() }
    }

    /**
     * Check the Microsoft Azure SSO..
     */
    private fun checkSSO() {
        // The flag is set before MSAL starts, so the LoginConfirmation launched later by
        // callGraphAPI takes the SSO branch when it picks credentials.
        azureSSOLogin = true
        val parameters = AcquireTokenParameters.Builder()
        parameters.withScopes(listOf("User.Read"))
        // The getter builds a new callback object on every read, so it is read once here and that
        // one instance is handed to whichever MSAL call follows.
        val authInteractiveCallback = authInteractiveCallback
        parameters.withCallback(authInteractiveCallback)
        parameters.startAuthorizationFromActivity(this)
        // With no known account, MSAL shows interactive sign-in; with one, it requests a User.Read
        // token for that account. Both report to the same callback, and a null mSingleAccountApp
        // turns either call into a no-op.
        if (currentAccount == null) {
            mSingleAccountApp?.signIn(this, null, arrayOf("User.Read"), authInteractiveCallback)
        } else {
            parameters.forAccount(currentAccount)
            val acquireTokenParameters = parameters.build()
            mSingleAccountApp?.acquireToken(acquireTokenParameters)
        }
    }

    /**
     * Callback used for interactive sign-in and acquireToken calls.
     */
    @get:SuppressLint("NewApi")
    private val authInteractiveCallback: AuthenticationCallback
        get() = object : AuthenticationCallback {
            // On success it logs only whether an ID token claim is present, keeps the account in
            // mFirstAccount, and passes the result to callGraphAPI to look up the user's login
            // name.
            override fun onSuccess(authenticationResult: IAuthenticationResult?) {
                /* Successfully got a token, use it to call a protected resource - MSGraph */
                Log.d(TAG, "Successfully authenticated")

                val claims = authenticationResult?.account?.claims!!
                Log.d(TAG, "ID Token received: " + (claims["id_token"] != null))
                mFirstAccount = authenticationResult!!.account
                callGraphAPI(authenticationResult)
            }

            // Failure and cancellation both clear azureSSOLogin, so the next LoginConfirmation
            // goes back to typed credentials.
            override fun onError(exception: MsalException?) {
                /* Failed to acquireToken */
                Log.d(TAG, "Authentication failed: $exception")
                azureSSOLogin = false
            }

            override fun onCancel() {
                /* User canceled the authentication */
                Log.d(TAG, "User cancelled login.")
                azureSSOLogin = false
            }
        }

    /**
     * Make an HTTP request to obtain MSGraph data
     *
     * @param authenticationResult result object from token acquisition
     */
    private fun callGraphAPI(authenticationResult: IAuthenticationResult) {
        Log.d(TAG, "Graph access token received")
        callGraphAPI(authenticationResult.accessToken)
    }

    /**
     * Builds an AppAuth authorization-code request for User.Read against the tenant's Microsoft
     * authorize and token endpoints and starts it under RC_AUTH. A null client ID stops the chain
     * before any request or intent is built.
     */
    private fun callAppAuthForAzureSSOLogin() {
        azureSSOLogin = true
        showAzureLoginProgressDialog(this)
        val tenantId = cacheData?.azureTenant
        val clientID = cacheData?.azureClientId
        val serviceConfig = AuthorizationServiceConfiguration(
                Uri.parse("https://login.microsoftonline.com/" + tenantId + "/oauth2/v2.0/authorize"),  // authorization endpoint
                Uri.parse("https://login.microsoftonline.com/" + tenantId + "/oauth2/token")) // token endpoint
        val redirectUri = Uri.parse("msauth://com.caldetia.servicemanager/hZZG0U%2FfqLbT5I3OSqjqzblcFok%3D")
        var builder: AuthorizationRequest.Builder? = null
        if (clientID != null) {
            builder = AuthorizationRequest.Builder(
                    serviceConfig, clientID, "code", redirectUri)
        }
        builder?.setScopes("User.Read")
        var request: AuthorizationRequest? = null
        if (builder != null) {
            request = builder.build()
        }
        val authorizationService = AuthorizationService(this)
        var authIntent: Intent? = null
        if (request != null) {
            authIntent = authorizationService.getAuthorizationRequestIntent(request)
        }
        if (authIntent != null) {
            startActivityForResult(authIntent, RC_AUTH)
        }
    }

    //region Overriden Methods
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RC_AUTH carries the AppAuth authorization response. The code is exchanged for tokens and
        // the access token goes to callGraphAPI. A missing response or missing token clears
        // azureSSOLogin and hides the progress dialog.
        if (requestCode == RC_AUTH) {
            if (data != null) {
                try {
                    val resp = AuthorizationResponse.fromIntent(data)
                    val ex = AuthorizationException.fromIntent(data)
                    if (resp != null) {
                        mAuthService = AuthorizationService(this)
                        // The stored auth state records the authorization result, including any
                        // exception, before the token exchange begins; the token response is then
                        // recorded in the callback.
                        mStateManager?.updateAfterAuthorization(resp, ex)
                        if (mAuthService != null) {
                            // performTokenRequest answers asynchronously through this lambda.
                            // Exceptions thrown inside it are printed and not passed on.
                            mAuthService!!.performTokenRequest(
                                    resp.createTokenExchangeRequest()
                            ) { response, tokenException ->
                                try {
                                    if (response != null) {
                                        if (response.accessToken != null) {
                                            mStateManager?.updateAfterTokenResponse(
                                                    response, tokenException
                                            )
                                            callGraphAPI(response.accessToken)
                                        } else {
                                            azureSSOLogin = false
                                            hideAzureLoginProgressDialog()
                                        }
                                    } else {
                                        azureSSOLogin = false
                                        hideAzureLoginProgressDialog()
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    } else {
                        azureSSOLogin = false
                        hideAzureLoginProgressDialog()
                    }
                } catch (e: NullPointerException) {
                    e.printStackTrace()
                }
            }
        } else if (requestCode == GPS_CODE) {
            sendGpsStatus(Utils.locationServiceStatus)
            startTabManager()
        } else {
            azureSSOLogin = false
            hideAzureLoginProgressDialog()
        }
    }

    //endregion
    private fun driverInitViews() {
        // Each lookup uses a hard cast, so a layout without one of these ids throws here. Get OTP
        // starts disabled until the phone field receives text.
        driver_editPhone = findViewById<View>(R.id.editPhone) as EditTextDMSansRegular
        driver_editOtp = findViewById<View>(R.id.editOtp) as EditTextDMSansRegular
        driver_editRouteOtp = findViewById<View>(R.id.editRouteOtp) as EditTextDMSansRegular
        driver_btnCancel = findViewById<View>(R.id.btnCancel) as Button
        driver_btnGetOtp = findViewById<View>(R.id.btnGetOtp) as Button
        driver_btnResendOtp = findViewById<View>(R.id.textResendOtp) as TextView
        driver_btnVerifyOtp = findViewById<View>(R.id.btnVerifyOtp) as TextView
        driver_btnVerifyRouteOtp = findViewById<View>(R.id.btnVerifyRouteOtp) as TextView
        disableGetOtpButton()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * The SMS receiver is registered only while the screen is in the foreground and is
     * unregistered in onPause. On API 33 and later, registerReceiver takes its export flags from
     * getReceiverFlags. Registration errors are printed and ignored.
     */
    override fun onResume() {
        super.onResume()
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(mSmsBroadcastReceiver, IntentFilter("android.provider.Telephony.SMS_RECEIVED"),
                    getReceiverFlags()
                )
            } else {
                registerReceiver(mSmsBroadcastReceiver, IntentFilter("android.provider.Telephony.SMS_RECEIVED"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPause() {
        super.onPause()
        // This pairs with the registration in onResume, whose failure is swallowed as here.
        try {
            unregisterReceiver(mSmsBroadcastReceiver)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The progress dialog is dismissed and the reference dropped before the activity goes,
            // so the dialog's window does not outlive it.
            if (progressDialog != null && progressDialog!!.isShowing()) {
                progressDialog?.dismiss()
                progressDialog = null
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Method to start the login process
     */
    private fun loginButtonClicked() {
        // The route code field is visible only in driver OTP mode, so its visibility chooses the
        // flow. Phone and route code are verified first, the result reaches
        // onPhoneAndRouteOTPVerification, and that method runs LoginConfirmation; the early return
        // avoids a second login here.
        if (routeOtpText != null && routeOtpText!!.getVisibility() == View.VISIBLE) {
            remoteAPI?.let { api ->
                driverOtpLoginInterfacelistener?.let { listener ->
                    DriverApiCall.VerifyPhoneAndOtpTask(
                            this@Login,
                            api,
                            loginPhoneText?.text.toString(),
                            routeOtpText?.text.toString(),
                            listener,
                            customProgressDialog
                    ).execute()
                }
            }
            return
        }
        // Other modes validate immediately, and the keyboard is hidden as the progress dialog
        // appears.
        loginConfirmation = LoginConfirmation(this)
        loginConfirmation!!.execute("")
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(passwordText?.windowToken, 0)
    }

    /**
     * LoginConfirmation calls this before validation, so stored scheduled stops are deleted on
     * every login attempt, including one that then fails. Errors are printed and ignored.
     */
    private fun clearstopCacheOnLogout() {
        try {
            ScheduledStopDataAccess.deleteScheduleStops()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * logout from microsoft using sdk
     */
    fun logoutSSo() {
        // Builds a new MSAL client from the config file written by readTextFile and signs out its
        // account, clearing currentAccount when sign-out succeeds. A null path or a missing file
        // means nothing happens, and every error is only printed.
        try {
            val msalConfigData = CacheData.getInstance().msalConfigData
            if (msalConfigData != null)
            {val jsonFile = File(msalConfigData)
                if (jsonFile.exists()) {
                    PublicClientApplication.createSingleAccountPublicClientApplication(this, File(
                            msalConfigData), object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                        override fun onCreated(application: ISingleAccountPublicClientApplication) {
                            application.signOut(object : ISingleAccountPublicClientApplication.SignOutCallback {
                                override fun onSignOut() {
                                    currentAccount = null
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
                }}
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * For the Velocity business type, after successful validation the login screen switches to RoutesActivity.
     */
    private fun startRouteScreen() {
        // finish() runs right after the next screen starts, so Login leaves the back stack and
        // Back from that screen does not return here.
        val intent = Intent().setClass(this, RoutesActivity::class.java)
        startActivityForResult(intent, 1)
        finish()
    }

    private fun startTabManager() {
        // Multi-route driver logins open the route list; everyone else opens TabManager. Both
        // branches close Login.
        if (cacheData?.enableDriverLogin.equals("true", ignoreCase = true) && Utils.isMultiRouteEnabled()) {
            val intent = Intent().setClass(this, RouteListActivity::class.java)
            startActivity(intent)
            finish()
        } else {
            val intent = Intent().setClass(this, TabManager::class.java)
            startActivityForResult(intent, 1)
            finish()
        }
    }

    /**
     * Opened only for private-fleet SalesPerson users from LoginConfirmation.onPostExecute. Login
     * closes afterwards.
     */
    private fun startPrivateFleet() {
        val intent = Intent().setClass(
            this,
            PFTabManager::class.java
        )
        startActivityForResult(intent, 1)
        finish()
    }

    /**
     * If the user clicks Cancel button at the login screen, then they will be redirected to BusinessCode activity.
     */
    private fun cancelButtonClicked() {
        // Removes everything tied to the chosen business from cache: its code, the driver-login
        // key and the Azure SSO flag, secret, client ID and tenant. Only then does
        // Utils.initRetrofit run and BusinessCodeActivity open.
        cacheData?.removePreference("businessCode")
        cacheData?.removeKey("enable_driver_login") // Removing the Enable Driver Login key and Azure AD Login key from cache
        cacheData?.removePreference("enable_driver_login_with_azure_ad_sso")
        cacheData?.removePreference("azure_secret_key")
        cacheData?.removePreference("azure_client_id")
        cacheData?.removePreference("azure_tenant")
        Utils.initRetrofit()

        val intent = Intent().setClass(
            this,
            BusinessCodeActivity::class.java
        )
        startActivityForResult(intent, 1)
        val manager = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        manager.hideSoftInputFromWindow(passwordText?.windowToken, 0)
        finish()
    }

    /**
     * Method for Validating the Login & Password of user
     *
     * @param org
     * @param login
     * @param pwd
     * @return : SUCCESS if session is valid(done login successfully),
     * TIMEOUT or INVALID_SESSION if login is unsuccessful
     */
    private fun validLogin(org: String?, login: String?, pwd: String?): Int {
        // Runs on LoginConfirmation's background thread because api.login is a network call. It
        // returns SUCCESS after storing every returned setting in CacheData, or TIMEOUT or
        // INVALID_SESSION with nothing stored.
        val api = RemoteAPI(this)
        val deviceId = Utils.getDeviceID(this)
        val dataMap = api.login(cacheData?.businessCode, login, pwd, deviceId, azureSSOLogin)
        val sessionId = dataMap["session_id"]
        val isSurvey = dataMap["enable_survey"]
        val isPayment = dataMap["enable_payment"]
        val gPSActive = dataMap["gps_active"]
        val signatureDeclaration = dataMap["signature_declaration"]
        val returnCodeValues = dataMap["return_code_values"]
        val orderReturnCodeValues = dataMap["order_return_code_values"]
        // Boolean.valueOf on an absent key sees null and yields false. Each flag read this way is
        // therefore off unless the server sends "true" in any letter case.
        val enableAlerts = java.lang.Boolean.valueOf(dataMap["enable_alert_messages"])
        val enabledriverscores = java.lang.Boolean.valueOf(dataMap["enable_driver_scores"])
        val enableMultiDay = java.lang.Boolean.valueOf(dataMap["enable_multi_day_routing"])
        val enablePrivatefleet = java.lang.Boolean.valueOf(dataMap["enable_private_fleet"])
        val enableSkuBasedDocumentation =
            java.lang.Boolean.valueOf(dataMap["enable_mobile_sku_based_documentation"])
        val enableFergusonSupport = java.lang.Boolean.valueOf(dataMap["ferguson_support"])
        val enableBrilabexSupport = java.lang.Boolean.valueOf(dataMap["brilabex_fleet_support"])
        val enableAdvancedForms = java.lang.Boolean.valueOf(dataMap["enable_advanced_forms"])
        val enableItemMaster = java.lang.Boolean.valueOf(dataMap["enable_item_master"])
        val enabelCallaheadRequired =
            java.lang.Boolean.valueOf(dataMap["enable_callahead_required"])
        val enableItemSearch = java.lang.Boolean.valueOf(dataMap["enable_item_search"])
        val enableAgeRequirement = java.lang.Boolean.valueOf(dataMap["enable_age_requirement"])
        val enableAutoArrive = java.lang.Boolean.valueOf(dataMap["enable_auto_arrive"])
        // Read-only route is the exception among the flags: when the key is absent it defaults to
        // true.
        val enableReadOnlyRoute =
            if (dataMap.containsKey("enable_read_only_route")) java.lang.Boolean.valueOf(
                    dataMap["enable_read_only_route"]) else true
        val enableReloadEventFeature =
            java.lang.Boolean.valueOf(dataMap["enable_reload_event_feature"])
        val enablePreviousOrders = java.lang.Boolean.valueOf(dataMap["enable_previous_orders"])
        val enableConatctFreeDelivery =
            java.lang.Boolean.valueOf(dataMap["enable_contact_free_delivery"])
        val enableArrivalNotification =
            java.lang.Boolean.valueOf(dataMap["enable_arrival_notification"])
        val enableCustomerNameSignature =
            java.lang.Boolean.valueOf(dataMap["enable_customer_signature_name"])
        // Absent alert thresholds default to 0. Present values are parsed as integers and later
        // stored back as strings, for example "15" becomes 15 and then "15".
        val sETADelayAlert =
            if (dataMap.containsKey("eta_delay_alert")) Integer.valueOf(dataMap["eta_delay_alert"]) else 0
        val undeliveredItemsAlert =
            if (dataMap.containsKey("undelivered_items_alert")) Integer.valueOf(dataMap["undelivered_items_alert"]) else 0
        // Defaults used when a key is absent: user and business type "", driver checklist "false",
        // GPS frequency "300", cam scanner option "Auto", unit name " ", currency "$", date format
        // "MM/dd/yyyy", and "" for the other text settings.
        val userType = if (dataMap.containsKey("user_type")) dataMap["user_type"] else ""
        val businessType = if (dataMap.containsKey("business_type")) dataMap["business_type"] else ""
        val disableSignature = java.lang.Boolean.valueOf(dataMap["disable_signature"])
        val enabledriverChecklist =
            if (dataMap.containsKey("enable_driver_checklist")) dataMap["enable_driver_checklist"] else "false"
        val gpsFrequency = if (dataMap.containsKey("gps_update_frequency")) dataMap["gps_update_frequency"] else "300"
        val enableAdvancedMobileUpdate =
            java.lang.Boolean.valueOf(dataMap["enable_advanced_mobile_eta_update"])
        val customFormEnabled = dataMap["enable_custom_forms"]
        val addLineItemEnabled = java.lang.Boolean.valueOf(dataMap["add_line_item_from_api"])
        val enableCallAhead = java.lang.Boolean.valueOf(dataMap["enable_call_ahead"])
        val enableDvirForms = java.lang.Boolean.valueOf(dataMap["enable_dvir_forms"])
        val enableLineItemNumber = java.lang.Boolean.valueOf(dataMap["enable_line_item_number"])
        val enableTruckDriverLogs =
            java.lang.Boolean.valueOf(dataMap["enable_truck_driver_logs"])
        val enableCustomerPickup = java.lang.Boolean.valueOf(dataMap["customer_pickup"])
        val enableCustomerPickupV2 = java.lang.Boolean.valueOf(dataMap["customer_pickup_v2"])
        val enableDriverCustomerContact =
            java.lang.Boolean.valueOf(dataMap["driver_customer_contact"])
        val customerContactPhone = if (dataMap.containsKey("customer_contact_phone")) dataMap["customer_contact_phone"] else ""
        val driverContact = if (dataMap.containsKey("driver_contact")) dataMap["driver_contact"] else ""
        val enableGPSBasedHos = java.lang.Boolean.valueOf(dataMap["enable_gps_based_hos"])
        val enableCODWithSquare = java.lang.Boolean.valueOf(dataMap["enable_cod_with_square"])
        val trackWidgetChannelNam =
            if (dataMap.containsKey("track_widget_channel_name")) dataMap["track_widget_channel_name"] else ""
        val trackWidgetEventNam =
            if (dataMap.containsKey("track_widget_event_name")) dataMap["track_widget_event_name"] else ""
        val socketioPath = if (dataMap.containsKey("socketio_path")) dataMap["socketio_path"] else ""
        val socketIOToken = if (dataMap.containsKey("socketio_token")) dataMap["socketio_token"] else ""
        val enableTrackTruckAnimation = java.lang.Boolean.valueOf(dataMap["enable_track_widget_truck_animation"])
        val socketIOenabled = java.lang.Boolean.valueOf(dataMap["socketio_enabled"])
        val clientSurveyEnabled = java.lang.Boolean.valueOf(dataMap["client_based_survey"])
        val mobileDelayReason =
            java.lang.Boolean.valueOf(dataMap["enable_mobile_delay_reason"])
        val enableCompulsaryPicture = java.lang.Boolean.valueOf(dataMap["mobile_mandatory_picture"])
        val enableActiveStop = java.lang.Boolean.valueOf(dataMap["mobile_active_stop"])
        val enableFinishedStopAtButtom =
            java.lang.Boolean.valueOf(dataMap["enable_finished_stop_at_bottom"])
        val enableItemScan = java.lang.Boolean.valueOf(dataMap["enable_item_scan"])
        val enablePdsEntity = java.lang.Boolean.valueOf(dataMap["enable_pds_entity"])
        val enableQuickstop = java.lang.Boolean.valueOf(dataMap["enable_quick_stop"])
        val disableCheckAllItems =
            java.lang.Boolean.valueOf(dataMap["disable_check_all_items"])
        val enableScheduledDelivery =
            java.lang.Boolean.valueOf(dataMap["enable_schedule_delivery"])
        val enablePodReceipts = java.lang.Boolean.valueOf(dataMap["enable_pod_receipts"])
        val enableItemReceiveSupport =
            java.lang.Boolean.valueOf(dataMap["enable_item_receive_support"])
        val enableBarcode = java.lang.Boolean.valueOf(dataMap["enable_mobile_barcode"])
        if (dataMap.containsKey("enable_mobile_barcode")) {
            Log.d("bvalue", "value=" + dataMap["enable_mobile_barcode"])
        }
        dataMap.containsKey("enable_signature_scan")
        val enableCaamera = java.lang.Boolean.valueOf(dataMap["enable_cam_scanner"])
        val enableDeeplink = java.lang.Boolean.valueOf(dataMap["enable_deep_link"])
        val deepLinks = if (dataMap.containsKey("deep_links")) dataMap["deep_links"] else ""
        val PDSSupport = java.lang.Boolean.valueOf(dataMap["enable_pds_support"])
        val TextAhead = java.lang.Boolean.valueOf(dataMap["enable_text_ahead"])
        val EmailAhead = java.lang.Boolean.valueOf(dataMap["enable_email_ahead"])
        val camScannerOption = if (dataMap.containsKey("cam_scanner_option")) dataMap["cam_scanner_option"] else "Auto"
        val enableGroupedSibling = java.lang.Boolean.valueOf(dataMap["group_sibling_for_app"])
        val enableSkunumberScan =
            java.lang.Boolean.valueOf(dataMap["enable_sku_number_scan"])
        val proofForUnabletoComplete =
            java.lang.Boolean.valueOf(dataMap["proof_for_unable_to_complete"])
        val proofForUnabletoStart =
            java.lang.Boolean.valueOf(dataMap["proof_for_unable_to_start"])
        val unitName = if (dataMap.containsKey("unit_name")) dataMap["unit_name"] else " "
        val currencyFormat =
            if (dataMap.containsKey("currency_format")) dataMap["currency_format"] else "$"
        val dateFormat = if (dataMap.containsKey("date_format")) dataMap["date_format"] else "MM/dd/yyyy"
        val skuBasedDocumentationUrl = if (dataMap.containsKey("mobile_sku_based_documentation_url")) dataMap["mobile_sku_based_documentation_url"] else ""
        val measurement1Name = if (dataMap.containsKey("measurement_1_name")) dataMap["measurement_1_name"] else ""
        val measurement2Name = if (dataMap.containsKey("measurement_2_name")) dataMap["measurement_2_name"] else ""
        val measurement3Name = if (dataMap.containsKey("measurement_3_name")) dataMap["measurement_3_name"] else ""
        val categories = if (dataMap.containsKey("categories")) dataMap["categories"] else ""
        val payment_types = if (dataMap.containsKey("payment_types")) dataMap["payment_types"] else ""

        //Facebook details
        val caption = dataMap["facebook_caption"]
        val description = dataMap["facebook_description"]
        val name = dataMap["facebook_name"]
        val link = dataMap["facebook_link"]
        val picture = dataMap["facebook_picture"]
        // The Bundle receives only the Facebook fields the server actually sent. A missing field
        // is left out of the Bundle rather than stored as null.
        val fbParams = Bundle()
        fbParams.putString("app_id", "YOUR_FACEBOOK_APP_ID")
        if (caption != null) {
            fbParams.putString("caption", caption)
        }
        if (description != null) {
            fbParams.putString("description", description)
        }
        if (name != null) {
            fbParams.putString("name", name)
        }
        if (link != null) {
            fbParams.putString("link", link)
        }
        if (picture != null) {
            fbParams.putString("picture", picture)
        }
        val enabledriverreleaseforms = java.lang.Boolean.valueOf(dataMap["enable_release_forms"])
        val endLocation = dataMap["end_location"]
        val enable_mobile_driver_multi_route =
            java.lang.Boolean.valueOf(dataMap["enable_mobile_driver_multi_route"])
        val enable_employee_24hour_time =
            java.lang.Boolean.valueOf(dataMap["employee_24hour_time"])
        var result: Int
        // A missing session_id means failure. A map with CONNECTION set to "FALSE" yields TIMEOUT;
        // any other map without a session, including an empty one, yields INVALID_SESSION.
        if (sessionId == null) {
            result = if (dataMap.containsKey("CONNECTION") && dataMap["CONNECTION"] == "FALSE") {
                RemoteAPI.TIMEOUT
            } else {
                RemoteAPI.INVALID_SESSION
            }
        } else {

            // This reads the business type from this response, so a Velocity business keeps its
            // existing session ID even after a successful login.
            if (!businessType.equals("Velocity", ignoreCase = true)) {
                cacheData?.sessionID = sessionId
            }

            // From here on, each value is written into CacheData; none of it happens on the
            // failure paths above.
            cacheData?.enableSurvey = isSurvey
            cacheData?.enableGPS = gPSActive
            // enablePayment keeps its previous value when the key is absent, whereas survey and
            // GPS are written even when their value is null.
            if (isPayment != null) {
                cacheData?.enablePayment = isPayment
            }
            cacheData?.businessCode = org
            cacheData?.login = login
            cacheData?.setStringPreference("LoginName", login)
            // Stores the password exactly as passed: the typed PIN, the route code for driver OTP,
            // or the access token for Azure SSO.
            cacheData?.pwd = pwd
            cacheData?.enableDriverChecklist = java.lang.Boolean.valueOf(enabledriverChecklist)
            cacheData?.signatureDeclaration = signatureDeclaration
            cacheData?.facebookData = fbParams
            cacheData?.setGPSFrequency(gpsFrequency)
            cacheData?.enableAdvancedMobileEtaUpdate = enableAdvancedMobileUpdate
            cacheData?.callAheadEnabled = enableCallAhead
            cacheData?.callAheadRequired = enabelCallaheadRequired
            cacheData?.itemSearch = enableItemSearch
            cacheData?.ageRequirement = enableAgeRequirement
            cacheData?.enableAutoArrive = enableAutoArrive
            cacheData?.enableReadOnlyRoute = enableReadOnlyRoute
            cacheData?.enableReloadEventFeature = enableReloadEventFeature
            cacheData?.enableCustomerPreviousOrders = enablePreviousOrders
            cacheData?.enableContactFreeDelivery = enableConatctFreeDelivery
            cacheData?.enableArrivalNotification = enableArrivalNotification
            cacheData?.trackWidgetChannelName = trackWidgetChannelNam
            cacheData?.trackWidgetEventName = trackWidgetEventNam
            cacheData?.socketIOPath = socketioPath
            cacheData?.socketIOToken = socketIOToken
            cacheData?.isEnableTrackWidgetTruckAnimation = enableTrackTruckAnimation
            cacheData?.isSocketIOEnabled = socketIOenabled
            cacheData?.setClientBasedSurvey(clientSurveyEnabled)
            cacheData?.enableMobileDelayReason = mobileDelayReason
            cacheData?.mandatoryPictureRequired = enableCompulsaryPicture
            cacheData?.mobileActiveStop = enableActiveStop
            cacheData?.enableFinishedStopAtBottom = enableFinishedStopAtButtom
            cacheData?.enableItemScan = enableItemScan
            cacheData?.setEnablePdsEntity(enablePdsEntity)
            cacheData?.setAddLineItemEnabled(addLineItemEnabled)
            cacheData?.enableQuickStop = enableQuickstop
            cacheData?.disableCheckAllItems = disableCheckAllItems
            cacheData?.enableScheduleDelivery = enableScheduledDelivery
            cacheData?.enablePodReceipts = enablePodReceipts
            cacheData?.enableItemReceiveSupport = enableItemReceiveSupport
            // Private-fleet SalesPerson users skip all three services. Everyone else starts the
            // tracker, data and socket services here, before onPostExecute runs.
            if (enablePrivatefleet && "SalesPerson".equals(userType, ignoreCase = true)) {
                /* Sales persons of a private fleet do not start the tracking services */
            } else {
                cacheData?.startTrackerService(this)
                cacheData?.startDataService(this)
                cacheData?.startSocketIOService(this)
            }
            cacheData?.enableAlerts = enableAlerts
            cacheData?.enableDriverScores = enabledriverscores
            cacheData?.serviceUnitName = dataMap["service_unit_name"]
            cacheData?.setReleaseFormsCount(dataMap["release_form_count"])
            cacheData?.setFormsEnabled(enabledriverreleaseforms)
            cacheData?.setCustomFormEnabled(java.lang.Boolean.parseBoolean(customFormEnabled))
            cacheData?.disableSignature = disableSignature
            cacheData?.enableMultiDayRouting = enableMultiDay
            cacheData?.enablePrivateFleet = enablePrivatefleet
            cacheData?.enableFergusonSupport = enableFergusonSupport
            cacheData?.enableBrilabexFleetSupport = enableBrilabexSupport
            cacheData?.enableSkuBasedDocumentation = enableSkuBasedDocumentation
            cacheData?.setEnableAdavancedForms(enableAdvancedForms)
            cacheData?.enableItemMaster = enableItemMaster
            // Quick stop turns off advanced forms and item master
            if (enableQuickstop) {
                cacheData?.setEnableAdavancedForms(false)
                cacheData?.enableItemMaster = false
            } else {
                cacheData?.setEnableAdavancedForms(enableAdvancedForms)
                cacheData?.enableItemMaster = enableItemMaster
            }
            cacheData?.enableCustomerSignatureName = enableCustomerNameSignature
            cacheData?.setETADelayAlert(sETADelayAlert.toString() + "")
            cacheData?.undeliveredItemsAlert = undeliveredItemsAlert.toString() + ""
            cacheData?.userType = userType
            cacheData?.businessType = businessType
            cacheData?.measurement1Name = measurement1Name
            cacheData?.measurement2Name = measurement2Name
            cacheData?.measurement3Name = measurement3Name
            cacheData?.categories = categories
            cacheData?.payment_types = payment_types
            cacheData?.emailOnlySurvey = java.lang.Boolean.parseBoolean(dataMap["enable_email_only_survey"])
            cacheData?.picturesForUndeliveredItems = java.lang.Boolean.parseBoolean(dataMap["enable_pictures_for_undelivered_items"])
            cacheData?.enableMobileRouting = java.lang.Boolean.parseBoolean(dataMap["enable_mobile_routing"])
            cacheData?.enablePrecall = java.lang.Boolean.parseBoolean(dataMap["enable_precall"])
            cacheData?.enableSignatureOnSurvey = java.lang.Boolean.parseBoolean(dataMap["enable_signature_on_survey"])
            cacheData?.enableMobileSurvey = java.lang.Boolean.parseBoolean(dataMap["enable_mobile_survey"])
            cacheData?.enableDeclineSurvey = java.lang.Boolean.parseBoolean(dataMap["enable_decline_survey"])
            cacheData?.setLimitedCarrier(java.lang.Boolean.parseBoolean(dataMap["is_limited_carrier"]))
            cacheData?.enableCallIntegration = java.lang.Boolean.parseBoolean(dataMap["enable_call_integration"])
            cacheData?.endLocation = endLocation
    /*Enbling DVIR Form and Truck Driver Logs*/cacheData?.setEnableDVIR(enableDvirForms)
            cacheData?.enableLineItemNumber = enableLineItemNumber
            cacheData?.enableTruckDriverLogs = enableTruckDriverLogs
            cacheData?.enableCustomerPickup = enableCustomerPickup
            cacheData?.enableCustomerPickupV2 = enableCustomerPickupV2
            cacheData?.enableGPSBasedHOS = enableGPSBasedHos
            cacheData?.setEnbledMobileBarcode(enableBarcode)
            cacheData?.enableCODWithSquare = enableCODWithSquare
            cacheData?.enableCOD = java.lang.Boolean.valueOf(dataMap["enable_cod"])
            cacheData?.enableDocumentScanner = java.lang.Boolean.valueOf(dataMap["enable_document_scanner"])
            cacheData?.enable_sku_number_scan = enableSkunumberScan
            cacheData?.enbleCamScanner = enableCaamera
            cacheData?.enbleGroupedSiblingApp = enableGroupedSibling
            cacheData?.camScannerOption = camScannerOption
            cacheData?.unitName = unitName
            cacheData?.currencyFormat = currencyFormat
            cacheData?.dateFormat = dateFormat
            cacheData?.skuBasedDocumentationUrl = skuBasedDocumentationUrl
            cacheData?.enableDriverCustomerContact = enableDriverCustomerContact
            cacheData?.customerContactPhone = customerContactPhone
            cacheData?.driverContact = driverContact
            cacheData?.proof_for_unable_to_complete = proofForUnabletoComplete
            cacheData?.proof_for_unable_to_start = proofForUnabletoStart
            cacheData?.isEnableDeepLink = enableDeeplink
            cacheData?.setDeepLinks(deepLinks)
            cacheData?.setEnablePDSSupport(PDSSupport)
            cacheData?.setEnableTextAhead(TextAhead)
            cacheData?.setEnableEmailAhead(EmailAhead)
            cacheData?.enable_mobile_driver_multi_route = enable_mobile_driver_multi_route
            cacheData?.enable_employee_24hour_time = enable_employee_24hour_time
            // Return code values keep their previous cached value when the response has none,
            // while order return code values are reset to "".
            if (returnCodeValues != null && returnCodeValues.length > 0) {
                cacheData?.returnCodeValues = returnCodeValues
            }
            if (orderReturnCodeValues != null && orderReturnCodeValues.length > 0) {
                cacheData?.orderReturnCodeValues = orderReturnCodeValues
            } else {
                cacheData?.orderReturnCodeValues = ""
            }
            // A limited carrier also triggers a dispatch account fetch on this background thread
            // before SUCCESS is returned.
            val isLimitedCarrier = java.lang.Boolean.parseBoolean(dataMap["is_limited_carrier"])
            if (isLimitedCarrier) {
                api.fetchDispatchAccounts()
            }
            result = RemoteAPI.SUCCESS
        }
        return result
    }

    /**
     * Called when an OTP arrives. The code goes into the verification dialog if one was opened,
     * the Verify button appears, and Get OTP and the OTP field are hidden. Any exception is
     * printed.
     */
    override fun onPhoneOtpReceived(otp: String) {
        try {
            if (driver_otpDialog != null) {
                driver_otpDialog!!.setOTP(otp)
            }
            driver_btnVerifyOtp?.visibility = View.VISIBLE
            driver_btnGetOtp?.visibility = View.GONE
            driver_editOtp?.visibility = View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPhoneNumberNotFound() {
    }

    /**
     * Fills the OTP field and shows it with the Verify button, while hiding the country picker and
     * Get OTP. Cancel uses the OTP field's visibility to decide whether to step back to phone
     * entry.
     */
    override fun setPhoneOtp(otp: String) {
        driver_editOtp?.setText(otp)
        ccp?.visibility = View.GONE
        driver_btnVerifyOtp?.visibility = View.VISIBLE
        driver_btnGetOtp?.visibility = View.GONE
        driver_editOtp?.visibility = View.VISIBLE
    }

    /**
     * Verifies the route code against the first number in phoneList and passes this activity as
     * listener, so the result reaches onPhoneAndRouteOTPVerification. An empty list or a null
     * remoteAPI makes this a no-op.
     */
    override fun setRouteOtp(otp: String) {
        remoteAPI?.let { api ->
            phoneList?.firstOrNull()?.let { phone ->
                DriverApiCall.VerifyPhoneAndOtpTask(
                        this@Login,
                        api,
                        phone,
                        otp,
                        this@Login,
                        customProgressDialog
                ).execute()
            }
        }
    }

    override fun onRouteOtpReceived(otp: String) {}
    /**
     * In driver OTP mode, phone verification only unlocks the next step: the phone is locked and
     * the route code field with its Verify button appears. In order-level mode, verification is
     * the login itself, so the number is saved, the session marked, and the tab screen opened
     * without LoginConfirmation.
     */
    override fun onPhoneVerified() {
        if (driverOtpLogin) {
            val phoneNumber = driver_editPhone?.text.toString()
            driver_editPhone?.isEnabled = false
            driver_editRouteOtp?.visibility = View.VISIBLE
            driver_editOtp?.visibility = View.GONE
            driver_btnVerifyOtp?.visibility = View.GONE
            driver_btnGetOtp?.visibility = View.GONE
            driver_btnVerifyRouteOtp?.visibility = View.VISIBLE
        } else if (orderLevelOtpLogin) {
            if (cacheData != null) {
                // Picker code "1" and typed "5551234567" are stored as "+15551234567". A later
                // link launch in onCreate trims this back to ten digits for the field.
                cacheData!!.orderLevelOtpLoginPhoneNumber =
                    "+" + ccp?.selectedCountryCode + driver_editPhone?.text
                        .toString()
            }
            var phone: String? = null
            if (cacheData != null) {
                phone = cacheData!!.orderLevelOtpLoginPhoneNumber
                cacheData!!.login = phone
                cacheData!!.setStringPreference("LoginName", phone)
            }
            cacheData?.setStringPreference("session_status", "login")
            startTabManager()
        }
    }

    /**
     * Shows only a toast and leaves field visibility as it is.
     */
    override fun onOtpTimeout() {
        Toast.makeText(this, "Time out, please resend", Toast.LENGTH_LONG).show()
    }

    /**
     * A new dialog is created on each trigger and kept in driver_otpDialog, so onPhoneOtpReceived
     * fills the most recent one.
     */
    override fun onOtpTriggered() {
        driver_otpDialog = DriverOtpVerificationDialog(this)
        driver_otpDialog!!.show(this, this)
    }

    /**
     * An empty response means verification failed, so only the progress dialog is dismissed.
     * Otherwise the business and date are set from the response, the main form shows phone and
     * route code from cache, and LoginConfirmation runs. In driver OTP mode, that task reads those
     * fields and falls back to the cache when they are empty.
     */
    override fun onPhoneAndRouteOTPVerification(response: String) {
        if (response.length == 0) {
            try {
                if (progressDialog != null && progressDialog!!.isShowing()) {
                    progressDialog?.dismiss()
                    progressDialog = null
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return
        }
        Utils.setBusinessAndDateFromCOS(response)
        scrollView?.visibility = View.VISIBLE
        driverOtpView?.visibility = View.GONE
        loginText?.visibility = View.GONE
        passwordText?.visibility = View.GONE
        loginPhoneText?.visibility = View.VISIBLE
        routeOtpText?.visibility = View.VISIBLE
        loginPhoneText?.setText(cacheData?.driverOtpLoginPhoneNumber)
        routeOtpText?.setText(cacheData?.driverOtpLoginRouteOtp)
        loginConfirmation = LoginConfirmation(this)
        loginConfirmation!!.execute("")
    }

    // Check whether the GPS provider is enabled
    private fun checkGPSEnabled() {
        // Reached after a successful login for users without customer pickup. Every path ends in
        // startTabManager: immediately when GPS is on, from the Cancel button, or through
        // onActivityResult once the user returns from settings.
        Log.d(TAG, "Checking if GPS is Enabled")
        val manager = getSystemService(LOCATION_SERVICE) as LocationManager
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            gpsDialog = Dialog(this, R.style.CustomDialogTheme)
            gpsDialog!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
            gpsDialog?.setContentView(R.layout.view_two_button_dialog)
            val titleTextView = gpsDialog?.findViewById<TextViewDMSansBold>(R.id.titleTextView)
            val messageText = gpsDialog?.findViewById<TextViewDMSansRegular>(R.id.messageTextView)
            titleTextView?.text = getString(R.string.enable_gps)
            messageText?.text = getString(R.string.enable_gps_text)
            val okButton = gpsDialog?.findViewById<ButtonDMSansRegular>(R.id.positiveButton)
            val cancelButton = gpsDialog?.findViewById<ButtonDMSansRegular>(R.id.negativeButton)
            okButton?.setOnClickListener {
                gpsDialog?.cancel()
                startActivityForResult(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GPS_CODE)
            }
            cancelButton?.setOnClickListener {
                sendGpsStatus(false)
                gpsDialog?.cancel()
                startTabManager()
            }
            // The key listener consumes every key, Back included, so the dialog can close only
            // through its two buttons.
            gpsDialog?.setOnKeyListener(DialogInterface.OnKeyListener { dialogInterface, keyCode, keyEvent -> true })
            try {
                gpsDialog?.show() //show the dialog
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            sendGpsStatus(true)
            startTabManager()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // Back sends the whole task to the background instead of finishing Login, so it never
        // leads back to the previous screen. Other keys keep their default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true)
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Replaces phoneList with a new list on each call and adds the cached driver OTP number when
     * it is non-empty. All three phone and SMS permissions must be granted for the telephony
     * branch. The same list is returned on every path, and exceptions are printed.
     */
    fun getPhoneNumbers(): ArrayList<String?>? {
        phoneList = ArrayList()
        try {
            val driverOtpPhoneNumber = CacheData.getInstance().driverOtpLoginPhoneNumber
            if ((driverOtpPhoneNumber?.length ?: 0) > 0 && driverOtpPhoneNumber != null) {
                phoneList?.add(driverOtpPhoneNumber)
            }
            if (ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.READ_SMS) ==
                            PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.READ_PHONE_NUMBERS) ==
                            PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                            Manifest.permission.READ_PHONE_STATE) ==
                            PackageManager.PERMISSION_GRANTED) {

                val tMgr = getSystemService(TELEPHONY_SERVICE) as TelephonyManager
                tMgr.line1Number
                return phoneList ?: ArrayList()
            }
            return phoneList
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return phoneList
    }

    // Request All the Permissions
    private fun requestPermission() {
        // Asks for the same three permissions that getPhoneNumbers checks, under
        // MY_PERMISSIONS_REQUEST.
        requestPermissions(arrayOf(Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_PHONE_STATE),
                MY_PERMISSIONS_REQUEST)
    }


    /**
     * Method to get the Graph API response for the access token provided.
     *
     * @param accessToken
     */
    @SuppressLint("NewApi")
    private fun callGraphAPI(accessToken: String?) {
        // A null token does nothing. Otherwise the request to Graph /me goes through Volley, and
        // both listeners hide the progress dialog before anything else.
        if (accessToken != null) {
            MSGraphRequestWrapper.callGraphAPIUsingVolley(this,
                    "https://graph.microsoft.com/v1.0/me", accessToken,
                    { response ->
                        hideAzureLoginProgressDialog()
                        try {
                            var emailID = response?.get("userPrincipalName") as String
                            if (emailID.contains("#EXT#")) {
                                emailID = emailID.split("#EXT#").toTypedArray()[0]
                                if (emailID.contains("_")) {
                                    // The guest's '@' became the last '_'; earlier ones are the
                                    // original local part's.
                                    val at = emailID.lastIndexOf("_")
                                    emailID = emailID.replaceRange(at, at + 1, "@")
                                }
                            }

                            azureSSOLoggedInUserName = emailID
                            azureSSOLoggedInAccessToken = accessToken
                            // azureSSOLogin is still true at this point, so the task's background
                            // step sends this name and token as credentials.
                            LoginConfirmation(this@Login).execute()
                        } catch (e: JSONException) {
                            e.printStackTrace()
                            // A JSON error clears only the flag, because the progress dialog was
                            // already hidden at the top of this listener.
                            azureSSOLogin = false
                        }
                    },
                    { error ->
                        /* Failed to acquireToken */
                        azureSSOLogin = false
                        hideAzureLoginProgressDialog()
                        Utils.showErrorMessage(this@Login,
                                res?.getString(R.string.login_failure),
                                error.localizedMessage)
                    })
        }
    }

    /**
     * Uses the shared customProgressDialog, so LoginConfirmation's stop in onPostExecute also
     * closes it.
     */
    private fun showAzureLoginProgressDialog(activity: Activity) {
        customProgressDialog.start(getString(R.string.verifying_login))
    }

    private fun hideAzureLoginProgressDialog() {
        customProgressDialog.stop()
    }

    /**
     * AsyncTask used to send the GPS Status of the device.
     */
    private inner class GpsStatusUpdate
    /**
     * @param gpsStatus : status of gps as true or false
     */(var gpsStatus: Boolean) : AsyncTask<Void?, Void?, Void?>() {
        // The timestamp is in whole seconds, so 90500 ms gives "90". The status is sent only when
        // both customer pickup flags are off, but onPostExecute caches it on the main thread
        // either way.
        override fun doInBackground(vararg params: Void?): Void? {
            val GPSTimeStamp =
                (Calendar.getInstance().timeInMillis / 1000).toString()
            if (cacheData != null && !cacheData!!.enableCustomerPickup && cacheData != null && !cacheData!!.enableCustomerPickupV2) {
                remoteAPI?.sendGpsStatus(GPSTimeStamp, gpsStatus, true)
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            cacheData?.locationServiceStatus = gpsStatus
        }
    }

    /**
     * AsyncTask used to perform login operation.
     * In this class, validLogin() is used to validate the user.
     */
    private inner class LoginConfirmation : AsyncTask<String, Void, Int> {
        var activity // currently active Activity.
                : Activity

        /**
         * @param activity : currently active Activity
         */
        constructor(activity: Activity) : super() {
            this.activity = activity
        }

        override fun onPreExecute() {
            Log.d("Service Order", "Updating the service order")
            // A link-launched driver OTP login shows the signing_activation message; every other
            // mode shows verifying_login.
            customProgressDialog.start(getString(if (driverOtpLogin && launchFromLink) R.string.signing_activation else R.string.verifying_login),
                    false)
            try {
                progressDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        /**
         * In case driver phone number do not exist in cache then get phone number from text
         * where the driver will enter the phone number on mobile for verification against the route code.
         * validLogin(org, login, pwd) function is used to validate user credentials.
         */
        override fun doInBackground(vararg params: String): Int {
            var login: String? = null // driver's login ID
            var pwd: String? = null // login pin
            val result: Int // indicates the success or failure of API response

            // Credential source, checked in this order: cached values for a link-launched driver
            // OTP login, the phone and route code fields (with cache fallback) for driver OTP, the
            // Graph user name and access token for SSO, and the login and password fields
            // otherwise.
            if (driverOtpLogin && launchFromLink) {
                // Driver using the login via the otp and already cache values set
                login = cacheData?.driverOtpLoginPhoneNumber
                pwd = cacheData?.driverOtpLoginRouteOtp
            } else if (driverOtpLogin) {
                // trim { it <= ' ' } removes spaces and control characters from both ends, so "
                // 5551234567\n" becomes "5551234567".
                login = loginPhoneText?.text.toString().trim { it <= ' ' }
                pwd = routeOtpText?.text.toString().trim { it <= ' ' }

                // Falling back to the cached route otp
                if (pwd.length == 0) {
                    pwd = cacheData?.driverOtpLoginRouteOtp
                }

                // Falling back to the cached phone number
                if (login.length == 0) {
                    login = cacheData?.driverOtpLoginPhoneNumber
                }
            } else if (azureSSOLogin) {
                login = azureSSOLoggedInUserName
                pwd = azureSSOLoggedInAccessToken
            } else {
                login = loginText?.text.toString().trim { it <= ' ' }
                pwd = passwordText?.text.toString().trim { it <= ' ' }
            }
            // Stops are cleared before the server is contacted, so the deletion happens whatever
            // validLogin returns.
            clearstopCacheOnLogout()
            result = validLogin(businessCode, login, pwd)
            if (result == RemoteAPI.SUCCESS) {
                // With auto-arrive enabled, Utils.createWork schedules its work only after a
                // successful login.
                if (cacheData != null && cacheData!!.enableAutoArrive) {
                    Utils.createWork()
                }
                // Private-fleet SalesPerson users return here and skip the DVIR prefetch;
                // onPostExecute sends them to the private fleet screen.
                if (cacheData != null && cacheData!!.enablePrivateFleet && cacheData?.userType.equals(
                        "SalesPerson",
                        ignoreCase = true
                    )
                ) {
                    return result
                }
                cacheData?.setStringPreference("is_this_first_login_driver_log", "true")
                ////DVIR
                val api = RemoteAPI(this@Login)
                // The DVIR forms and submitted DVIRs are fetched with the session ID validLogin
                // just saved, which for Velocity is the existing one. The PM submission fetch runs
                // only when that ID is not null.
                Utils.fetchDVIRForm(login, cacheData?.sessionID, businessCode, api)
                Utils.fetchDVIRFormPM(login, cacheData?.sessionID, businessCode, api)
                Utils.fetchSubmittedDVIR(login, cacheData?.sessionID, businessCode, api)
                val sessionID = cacheData?.sessionID
                if (sessionID != null) {
                    Utils.fetchSubmittedDVIRPM(login, sessionID, businessCode, api)
                }
                ////DVIR
            }
            return result
        }

        /**
         * In the post execution procedure, if user credentials cannot be validated then login functionality fails.
         * Otherwise switch to the next screen.
         * @param result value returned by validLogin()
         */
        override fun onPostExecute(result: Int) {
            // The flag is cleared before the result is handled, so a finished SSO attempt does not
            // turn the next typed login into an SSO one.
            azureSSOLogin = false
            try {
                customProgressDialog.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            if (result == RemoteAPI.SUCCESS) {

                cacheData?.writeBooleanPreference("refresh_list", false)
                cacheData?.setfromLogin(false)
                cacheData?.setStringPreference("session_status", "login")
                // Velocity businesses go to the route screen. The other users go to the private
                // fleet screen, the GPS check or the tab manager. Each of these routes starts and
                // binds the data and socket services after launching the next screen, except the
                // private fleet one.
                if (cacheData?.businessType.equals("Velocity", ignoreCase = true)) {
                    startRouteScreen()
                    cacheData?.startDataService(this@Login)
                    cacheData?.startSocketIOService(this@Login)
                    cacheData?.doBindService()
                } else {
                    if (cacheData != null && cacheData!!.enablePrivateFleet && cacheData?.userType.equals(
                            "SalesPerson",
                            ignoreCase = true
                        )
                    ) {
                        startPrivateFleet()
                        // Returning here skips starting and binding the data and socket services,
                        // matching validLogin, which did not start them for these users either.
                        return
                    }
                    // Customer pickup users skip the GPS prompt and go straight to the tab
                    // manager.
                    if (cacheData != null && !cacheData!!.enableCustomerPickup) {
                        checkGPSEnabled()
                    } else {
                        startTabManager()
                    }
                    cacheData?.startDataService(this@Login)
                    cacheData?.startSocketIOService(this@Login)
                    cacheData?.doBindService()
                }
            } else if (result == RemoteAPI.INVALID_SESSION) {
                // Invalid credentials also sign the Azure account out. Once the sign-out callback
                // clears currentAccount, the next checkSSO goes through interactive sign-in.
                mFirstAccount = null
                logoutSSo()
                Utils()
                Utils.showLoginErrorMessage(
                    this@Login,
                    res?.getString(R.string.login_failure),
                    res?.getString(R.string.dialog_invalid_session_login)
                )
            } else {
                // TIMEOUT and any other non-success code show the network failure dialog.
                Utils.showErrorMessage(
                    this@Login, res?.getString(R.string.dialog_failure_network_title),
                    res?.getString(R.string.dialog_failure_network)
                )
            }
        }
    } //class END

    /**
     * Method to send the GPS Status of the phone.
     *
     * @param gpsStatus
     */
    fun sendGpsStatus(gpsStatus: Boolean) {
        // Fire-and-forget: callers move to the next screen without waiting for the task to finish.
        GpsStatusUpdate(gpsStatus).execute()
    }

    /**
     * METHOD TO CREATE MICROSOFT CONFIG FILE
     */
    private fun createMicroSoftConfigFile() {
        // Looks up the raw resource by name so readTextFile can rewrite it into the config file
        // MSAL loads.
        val resID = resources.getIdentifier("auth_config_single_account", "raw", packageName)
        readTextFile(resources.openRawResource(resID))
    }

    fun readTextFile(inputStream: InputStream) {
        val outputStream = ByteArrayOutputStream()
        val buf = ByteArray(1024)
        var len: Int
        try {
            // Copies the stream in 1 KB chunks, so a 2500-byte file arrives as 1024 + 1024 + 452
            // bytes. Read errors are swallowed, and parsing then runs on whatever was read.
            while (inputStream.read(buf).also { len = it } != -1) {
                outputStream.write(buf, 0, len)
            }
            outputStream.close()
            inputStream.close()
        } catch (e: IOException) {
        }
        val json = outputStream.toString()
        var obj = JSONObject(json)
        // accumulate on a key just removed simply stores the value. The pairs of remove and
        // accumulate therefore replace client_id with the cached Azure client ID and redirect_uri
        // with the fixed URI.
        obj.remove("client_id")
        val cache = CacheData.getInstance()
        obj = obj.accumulate("client_id", cache?.azureClientId)
        obj.remove("redirect_uri")
        obj = obj.accumulate("redirect_uri",
                "msauth://com.caldetia.servicemanager/bna4w8Mv2CmraInRlYxtquZfxrs%3D")

        // LocalStorage to save the data and change the redirect url and client_id
        val msalConfigPath =
            CacheData.getInstance().externalCacheDir?.absolutePath + "/dispatchtrack/file/"
        // The path is stored in CacheData before the write. initializeAzureSSO and logoutSSo read
        // it back and check that the file exists before using it.
        CacheData.getInstance().msalConfigData = "${msalConfigPath}config.json"
        try {
            val directory = File(msalConfigPath)
            // mkdirs creates the missing folders first. A failed write is printed, and the stored
            // path remains.
            if (!directory.exists()) {
                directory.mkdirs()
            }
            val file = FileOutputStream(File(CacheData.getInstance().msalConfigData))
            file.write(obj.toString().toByteArray(Charsets.UTF_8))
            file.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Log.d(TAG, "RAW data $outputStream")
        Log.d(TAG, "RAW data 1 $obj")
    }

    /**
     * Creates the single-account MSAL client when Azure login is enabled.
     */
    internal fun initializeAzureSSO() {
        try {
            // Runs only when Azure login is enabled. It rewrites the config on each call, then
            // creates the single-account client asynchronously. onCreated keeps the client and
            // loads the signed-in account, so checkSSO can choose between sign-in and a token
            // request.
            if (Utils.isAzureLoginEnabled()) {
                createMicroSoftConfigFile()
                val msalConfigData = CacheData.getInstance().msalConfigData
                if (msalConfigData != null) {
                    val jsonFile = File(msalConfigData)
                    if (jsonFile.exists()) {
                        PublicClientApplication.createSingleAccountPublicClientApplication(this, File(
                                msalConfigData), object : IPublicClientApplication.ISingleAccountApplicationCreatedListener {
                            override fun onCreated(application: ISingleAccountPublicClientApplication) {
                                mSingleAccountApp = application
                                mSingleAccountApp?.getCurrentAccountAsync(object : ISingleAccountPublicClientApplication.CurrentAccountCallback {
                                    override fun onAccountLoaded(activeAccount: IAccount?) {
                                        currentAccount = activeAccount
                                    }

                                    // An account change on the device replaces the stored account,
                                    // so checkSSO targets the new one, or signs in again if it is
                                    // null.
                                    override fun onAccountChanged(priorAccount: IAccount?, newAccount: IAccount?) {
                                        currentAccount = newAccount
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
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Method to enable the login button after the user adds a data in the password field.
     */
    private fun enableLoginButton() {
        // Background, text color, clickable and enabled are changed together so the button's look
        // always matches whether it responds.
        loginButton?.background = resources.getDrawable(R.drawable.bg_round_corner_4b82fa_36)
        loginButton?.setTextColor(resources.getColor(R.color.white))
        loginButton?.isClickable = true
        loginButton?.isEnabled = true
    }

    /**
     * Method to disable the login button while the password field is empty.
     */
    private fun disableLoginButton() {
        // The button's initial state, set in onCreate. Only the password and route code watcher
        // switches it back to enabled.
        loginButton?.background = resources.getDrawable(R.drawable.bg_round_corner_e1e6ed_36)
        loginButton?.setTextColor(resources.getColor(R.color._8fa0ba))
        loginButton?.isClickable = false
        loginButton?.isEnabled = false
    }

    /**
     * Method to enable the get otp button after the user adds a data in the phone number field.
     */
    private fun enableGetOtpButton() {
        // Same pattern as the login button, applied to Get OTP. The phone field watcher calls this
        // when the field gains text.
        driver_btnGetOtp?.background = resources.getDrawable(R.drawable.bg_round_corner_4b82fa_36)
        driver_btnGetOtp?.setTextColor(resources.getColor(R.color.white))
        driver_btnGetOtp?.isClickable = true
        driver_btnGetOtp?.isEnabled = true
    }

    /**
     * Method to disable the get otp button while the phone number field is empty.
     */
    private fun disableGetOtpButton() {
        // Called from driverInitViews, so Get OTP starts disabled until a phone number is typed or
        // set programmatically.
        driver_btnGetOtp?.background = resources.getDrawable(R.drawable.bg_round_corner_e1e6ed_36)
        driver_btnGetOtp?.setTextColor(resources.getColor(R.color._8fa0ba))
        driver_btnGetOtp?.isClickable = false
        driver_btnGetOtp?.isEnabled = false
    }

    companion object {
        /**
         * Request code passed to requestPermissions in requestPermission.
         */
        private const val MY_PERMISSIONS_REQUEST = 100
        private const val TAG = "Login"
    }
}
