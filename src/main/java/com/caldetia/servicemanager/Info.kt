/*
 * Shows the account and device status screen: who is logged in, the truck and unit, the device ID,
 * the app version, the GPS tracking state and the server. It also offers logout, reset, upload, a
 * GPS toggle, session editing, map choice and a connectivity check. onCreate binds the views and
 * listeners, and onResume refreshes them through updateData and updateTotalRouteScore, which read
 * the shared CacheData application object. Network work runs in AsyncTask inner classes:
 * SetGpsStatus toggles tracking on the server and then applies it through getView, UploadData
 * flushes buffered data and turns CacheData.logoutString into a follow-up state that update() acts
 * on, and NetworkActivityCheckTask fetches NETWORK_CHECK_HOST. Logout goes through
 * logoutButtonClicked, which may first ask to close the driver's duty log, then through
 * showLogoutDialog and logout().
 */
package com.caldetia.servicemanager

import android.app.AlertDialog
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.perf.network.FirebasePerfHttpClient
import com.google.gson.Gson
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.driverlogs.DriverLogsMain
import com.caldetia.servicemanager.model.DriverLogsPojo
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.DriverLogsCacheDataAccess
import com.caldetia.servicemanager.room.entity.DriverLogsCache

import java.io.IOException
import java.lang.ref.WeakReference
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.params.BasicHttpParams
import org.apache.http.params.HttpConnectionParams
import org.apache.http.util.EntityUtils

/**
 * The Class Info.
 */
class Info : BaseActivity() {

    /**
     * The GPS tracking.
     */
    private var gpsTracking: TextView? = null

    /**
     * The GPS mode.
     */
    private var gpsMode: TextView? = null

    /**
     * The last GPS update time.
     */
    private var lastUpdatedAt: TextView? = null

    /**
     * Shows the business code from CacheData; it is set once in onCreate.
     */
    private var activationCode: TextView? = null

    /**
     * The server.
     */
    private var serverText: EditText? = null

    /**
     * Hidden in onCreate, but its click listener still reruns updateData.
     */
    private var refreshButton: ImageButton? = null

    /**
     * The update button.
     */
    private var updateButton: Button? = null

    /**
     * The reset button.
     */
    private var resetButton: Button? = null

    /**
     * The GPS status button.
     */
    private var gpsStatusButton: Button? = null

    /**
     * Row with the last GPS update time; onCreate hides it when customer pickup is enabled.
     */
    private var lastGPSUpdatedlayout: LinearLayout? = null

    /** The search icon.  */
    private var searchIcon: ImageButton? = null

    /**
     * The version string.
     */
    private var versionString: TextView? = null

    /**
     * The progress dialog.
     */
    private var progressDialog: AlertDialog? = null

    /**
     * The GPS settings button.
     */
    private var gpsSettingsButton: Button? = null

    /**
     * The GPS settings layout.
     */
    private var gps_settings_layout: LinearLayout? = null

    /**
     * Setting the gps status in the account.
     */
    private var setGpsStatus: SetGpsStatus? = null

    /**
     * Created in onCreate and used for the GPS status call, the GPS buffer and the driver log
     * event buffer. It is null until then, so every use goes through a safe call.
     */
    private var serviceOrderManager: ServiceOrderManager? = null

    /**
     * The application object that holds preferences and session state. onCreate assigns it, and
     * getCacheData fills it lazily if it is still null.
     */
    private var cacheData: CacheData? = null
    private var copyRightString: TextView? = null

    /**
     * Progress overlay shared by UploadData and NetworkActivityCheckTask. It is lateinit, so
     * onCreate must create it before either task starts; onDestroy stops it.
     */
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Tapping this row starts an upload of pending data; see its listener in onCreate.
     */
    private var updatePendingButton: LinearLayout? = null
    private var res: Resources? = null
    private var enableScan: CheckBox? = null

    /**
     * Opens the dialog for editing the server domain, login and session ID.
     */
    private var sessionSettingsButton: LinearLayout? = null
    private var mtxt_loginname: TextView? = null
    /**
     * Visible only while CacheData reports pending buffers; see setUpdateLayoutVisibility.
     */
    private var pendingOrderLayout: LinearLayout? = null
    /**
     * The most recent upload task. Each update() call that starts an upload replaces it.
     */
    private var uploadData: UploadData? = null
    private var resetSettingLogoutLayout: LinearLayout? = null
    /**
     * ClickListener keeps these three map buttons mutually exclusive and stores the choice under
     * the customMap preference.
     */
    private var map_google_rb: RadioButton? = null
    private var map_brilabex_rb: RadioButton? = null
    private var map_waze_rb: RadioButton? = null
    private var cal: Calendar? = null
    /**
     * Route score text; updateTotalRouteScore decides whether it is shown and what it says.
     */
    private var routeScoreTextView: TextView? = null
    private var scoreLayout: LinearLayout? = null
    /**
     * The reset-settings row and its divider line; both are hidden unless driver OTP login is
     * enabled.
     */
    private var reset_settings_row: RelativeLayout? = null
    private var resetLineView: View? = null
    /**
     * Shown only when the screen was opened with the route_list extra set.
     */
    private var routeBackButton: ImageButton? = null

    /**
     * The last connectivity check task; each tap on the network row creates a new one.
     */
    private var networkActivityCheckTask: NetworkActivityCheckTask? = null
    /**
     * NetworkActivityCheckTask fetches this address, and the check passes only when the response
     * body is non-empty.
     */
    val NETWORK_CHECK_HOST = "https://status.example/"


    /* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_info);
        // Every later settings read in this class goes through this shared application object.
        cacheData = getApplication() as CacheData;
        cal = Calendar.getInstance();
        customProgressDialog = CustomProgressDialog(this@Info);


        val settingsButton = findViewById<View>(R.id.settingsButton) as ImageButton;
        settingsButton.setOnClickListener(this);
        // The settings button stays invisible but keeps this activity as its click listener, so
        // otherSettingsButton can forward a tap to it.
        settingsButton?.setVisibility(View.INVISIBLE);

        routeBackButton = findViewById(R.id.routeBackButton);
        // The route_list extra marks an entry from the route list: DVIR is disabled and the back
        // button is shown. Without any extras, the button keeps its visibility from the layout.
        if (intent.extras != null) {
            if (intent.extras!!.getBoolean("route_list", false)) {
                disableDvir();
                if (routeBackButton != null) {
                    routeBackButton?.setVisibility(View.VISIBLE);
                }
            } else {
                if (routeBackButton != null) {
                    routeBackButton?.setVisibility(View.GONE);
                }
            }
        }
        if (routeBackButton != null) {
            routeBackButton?.setOnClickListener {
                // Goes to the route list by starting it anew and finishing this screen, rather
                // than popping the back stack.
                startActivity(Intent().setClass(this@Info, RouteListActivity::class.java));
                finish();
            }
        }
        serviceOrderManager = ServiceOrderManager(this@Info);
        res = getResources();

        searchIcon = findViewById(R.id.searchIcon);
        searchIcon?.setVisibility(View.INVISIBLE);

        lastGPSUpdatedlayout = findViewById(R.id.lastGPSUpdatedlayout);
        enableScan = findViewById(R.id.enableScan);

        refreshButton = findViewById(R.id.refreshButton);
        refreshButton?.setVisibility(View.INVISIBLE);

        updateButton = findViewById(R.id.updateButton);
        serverText = findViewById(R.id.serverText);
        lastUpdatedAt = findViewById(R.id.txt_lastupdated_value);
        gpsMode = findViewById(R.id.gpsMode);
        gpsStatusButton = findViewById(R.id.gpsStatusButton);


        copyRightString = findViewById(R.id.copyRightString);
        copyRightString?.let {copyRightString ->
            copyRightString.setText("" + res?.getString(R.string.copy_rights1) + cal?.get(Calendar.YEAR) + " " + res?.getString(R.string.copy_rights2));
        }
        map_google_rb = findViewById(R.id.map_google_rb);
        map_brilabex_rb = findViewById(R.id.map_brilabex_rb);
        map_waze_rb = findViewById(R.id.map_waze_rb);
        val listener = ClickListener();
        map_google_rb?.setOnClickListener(listener);
        map_brilabex_rb?.setOnClickListener(listener);
        map_waze_rb?.setOnClickListener(listener);
        // Restores the saved map choice, compared ignoring case. If the preference matches none of
        // the three values, no button is set here and the layout's own checked state remains.
        if (cacheData?.getStringPreference("customMap").equals("Google", ignoreCase = true)) {
            map_google_rb?.setChecked(true);
            map_brilabex_rb?.setChecked(false);
            map_waze_rb?.setChecked(false);
        } else if (cacheData?.getStringPreference("customMap").equals("Brilabex", ignoreCase = true)) {
            map_google_rb?.setChecked(false);
            map_brilabex_rb?.setChecked(true);
            map_waze_rb?.setChecked(false);
        } else if (cacheData?.getStringPreference("customMap").equals("Waze", ignoreCase = true)) {
            map_google_rb?.setChecked(false);
            map_brilabex_rb?.setChecked(false);
            map_waze_rb?.setChecked(true);
        }

        mtxt_loginname = findViewById(R.id.txt_loginname);
        activationCode = findViewById(R.id.activationCode);
        resetButton = findViewById(R.id.resetButton);
        gpsTracking = findViewById(R.id.gpsStatus);
        versionString = findViewById(R.id.versionString);
        // setupVersion reads versionString and res, so it must run after both are assigned.
        setupVersion();

        gpsSettingsButton = findViewById(R.id.gpsSettingsButton);
        gps_settings_layout = findViewById(R.id.gps_settings_layout);

        // In driver-login mode the header lists the driver, service unit and truck on three lines.
        // updateData builds the same text again, so it refreshes on resume.
        if (cacheData?.enableDriverLogin.equals("true", ignoreCase = true)) {
            val info = getCacheData()?.getTruckInfo();
            var truckNumber = info?.number ?: "";
            var truckName = info?.name ?: "";
            var truck = "";

            // The truck label joins number and name with a hyphen: number 12 and name Tanker give
            // 12-Tanker. If only one is non-empty, that one is used alone; if both are empty, the
            // label is empty.
            if (truckNumber.length > 0 && truckName.length > 0) {
                truck = truckNumber + "-" + truckName;
            } else if (truckNumber.length == 0 && truckName.length > 0) {
                truck = truckName;
            } else if (truckNumber.length > 0 && truckName.length == 0) {
                truck = truckNumber;
            }
            mtxt_loginname?.setText(resources
                    .getString(R.string.driver) + " " + getCacheData()?.readStringPreference("LoginName")
                    + "\n" + resources.getString(R.string.service_unit) + " " + getCacheData()?.unitName
                    + "\n" + resources
                    .getString(R.string.text_truck) + " " + truck);
            mtxt_loginname?.setLineSpacing(0f, 1.2f);
        } else {
            // Without driver login, only a welcome line with the login name is shown.
            mtxt_loginname?.setText(resources.getString(R.string.welcome) + ", "
                    + getCacheData()?.login);
        }
        activationCode?.setText(getCacheData()?.businessCode);
        updatePendingButton = findViewById(R.id.upload_now_go_layout);
        sessionSettingsButton = findViewById(R.id.session_layout);
        resetLineView = findViewById(R.id.resetLineView);
        resetSettingLogoutLayout = findViewById(R.id.resetSettingLogout);
        reset_settings_row = findViewById(R.id.reset_settings_row);

        pendingOrderLayout = findViewById(R.id.uploadnow_layout);
        routeScoreTextView = findViewById(R.id.routeScoreTextView);
        scoreLayout = findViewById(R.id.scoreLayout)
        // Hidden for customer pickup or limited carriers. updateTotalRouteScore in onResume
        // keeps both views hidden in this case as well.
        if (CacheData.getInstance().enableCustomerPickup || CacheData.getInstance().isLimitedCarrier) {
            routeScoreTextView?.setVisibility(View.GONE);
            scoreLayout?.setVisibility(View.INVISIBLE);
        }
        if (!CacheData.getInstance().enableDriverOtpLogin) {
            resetLineView?.setVisibility(View.GONE);
            reset_settings_row?.setVisibility(View.GONE);
        }
        // The checkbox mirrors the scanEnable preference. That preference holds the text true or
        // false, which the listener below writes back on every click.
        if (getCacheData()?.scanEnable.equals("true", ignoreCase = true)) {
            enableScan?.setChecked(true);
        }
        enableScan?.setOnClickListener {
            if (getCacheData() != null) {
                getCacheData()?.scanEnable = if (enableScan != null && enableScan!!.isChecked)  "true" else "false";
            }
        }
        // The device line shows manufacturer, model and unique ID. A null or empty ID hides the
        // label instead.
        val esnValue = findViewById<TextView>(R.id.txt_esnnumber_value)
        val esn = Utils.getUniqueDeviceID(this@Info)

        if (esn != null) {
            if (esn.length > 0) {
                esnValue.text = Build.MANUFACTURER + " " + Build.MODEL + " - " +
                        esn
            } else {
                findViewById<TextView>(R.id.esnNumberLabel).visibility = View.GONE
            }
        } else {
            findViewById<TextView>(R.id.esnNumberLabel).visibility = View.GONE
        }
        val logoutButton = findViewById<View>(R.id.logoutButton) as Button
        logoutButton.setVisibility(View.VISIBLE)
        // Logout first requires Utils.isInternetAvailable to pass; when offline, the network
        // failure message is shown instead.
        logoutButton.setOnClickListener {
            if (Utils.isInternetAvailable(this@Info)) {
                logoutButtonClicked(false)
            } else {
                Utils.showErrorMessage(this@Info,
                        res?.getString(R.string.dialog_failure_network_title),
                        res?.getString(R.string.unable_to_connect_on_upload))
            }
        }
        val otherSettingsButton = findViewById<View>(R.id.otherSettingsButton) as Button
        // Behaves like a tap on the hidden settings button.
        otherSettingsButton.setOnClickListener {
            super.onClick(settingsButton)
        }
        // Upload-now sets logoutString to update first, because both update() and UploadData act
        // on that value. From the route list the upload starts here through update(); otherwise
        // the LOGOUT broadcast is sent.
        updatePendingButton?.setOnClickListener {
            if (checkNetworkConnectivityToShowDialog()) {
                val extras = getIntent().getExtras()
                if (extras != null && extras.getBoolean("route_list", false) == true) {
                    getCacheData()?.logoutString = "update"
                    update()
                } else {
                    getCacheData()?.logoutString = "update"
                    var LOGOUT: Intent = Intent("com.caldetia.servicemanager.LOGOUT")
                    // setPackage limits delivery of this broadcast to receivers inside this app.
                    LOGOUT.setPackage(getApplicationContext().getPackageName())
                    sendBroadcast(LOGOUT)
                }
            } else {
                Utils.showErrorMessage(this@Info,
                        res?.getString(R.string.dialog_failure_network_title),
                        res?.getString(R.string.unable_to_connect_on_upload))
            }
        }
        // Reset-and-logout uses the same logout flow with resetFlag true. The logout dialog then
        // marks the OTP reset before logging out.
        resetSettingLogoutLayout?.setOnClickListener {
            if (checkNetworkConnectivityToShowDialog()) {
                logoutButtonClicked(true)
            } else {
                Utils.showErrorMessage(this@Info,
                        res?.getString(R.string.dialog_failure_network_title),
                        res?.getString(R.string.unable_to_connect_on_upload))
            }
        }

        sessionSettingsButton?.setOnClickListener {
            showSessionSettingsButton()
        }


        refreshButton?.setOnClickListener {
            refreshButtonClicked()
        }


        updateButton?.setOnClickListener {
            updateButtonClicked()
        }


        resetButton?.setOnClickListener {
            resetButtonClicked()
        }


        // OnButtonClick is shared by the GPS toggle and GPS settings buttons and tells them apart
        // by view identity.
        gpsStatusButton?.setOnClickListener( OnButtonClick());

        // If a previous instance left a map of texts, the GPS views are restored from it without
        // reading preferences. A missing map, or a value that fails the cast, falls back to
        // updateData. onResume runs updateData afterwards as well.
        var retainedMap: HashMap<String, String>? = null
        if (this.lastNonConfigurationInstance != null) {
            try {
                retainedMap = lastNonConfigurationInstance as HashMap<String, String>?
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        if (retainedMap == null) {
            updateData()
        } else {
            setViewOnOrientationChange(retainedMap)
        }


        gpsSettingsButton?.setOnClickListener(OnButtonClick());

        val network_layout = findViewById<LinearLayout>(R.id.network_layout)
        network_layout.setOnClickListener {
            checkNetworkSettingsButtonClicked()
        }
        if (cacheData != null) {
            // In customer-pickup mode the last GPS update row is hidden.
            if (cacheData?.enableCustomerPickup == true) {
                lastGPSUpdatedlayout?.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Opens a modal dialog to edit the server domain, login and session ID, prefilled from
     * CacheData. Touching a field or pressing Next moves a highlight background to the active
     * field and flattens the others. OK writes all three values back only when none of them is
     * empty.
     */
    protected fun showSessionSettingsButton() {
        val dialog = Dialog(this@Info, R.style.CustomDialogTheme);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.new_session_settings_layout1);
        val settingsOkButton = dialog.findViewById<Button>(R.id.positiveButton)
        val settingsCancelButton = dialog.findViewById<Button>(R.id.negativeButton)
        val severNameEditTextId = dialog.findViewById<EditText>(R.id.severNameEditTextId)
        val loginEditTextId = dialog.findViewById<EditText>(R.id.loginEditTextId)
        val sessionEditText = dialog.findViewById<EditText>(R.id.sessionEditText)
        val closeButton = dialog.findViewById<ImageButton>(R.id.close_btn);


        severNameEditTextId?.setText(cacheData?.serverDomain);
        // Returning false passes the touch on to the EditText, so focus and the cursor still work;
        // only the backgrounds change.
        severNameEditTextId.setOnTouchListener(View.OnTouchListener { v, event ->
            severNameEditTextId.setBackground(resources.getDrawable(R.drawable.edittext_shape));
            loginEditTextId.setBackgroundColor(Color.parseColor("#eef1f6"));
            sessionEditText.setBackgroundColor(Color.parseColor("#eef1f6"));
            return@OnTouchListener false
        })
        loginEditTextId.setOnTouchListener(View.OnTouchListener { v, event ->
            loginEditTextId.setBackground(resources.getDrawable(R.drawable.edittext_shape));
            sessionEditText.setBackgroundColor(Color.parseColor("#eef1f6"));
            severNameEditTextId.setBackgroundColor(Color.parseColor("#eef1f6"));
            return@OnTouchListener false
        })
        sessionEditText.setOnTouchListener(View.OnTouchListener { v, event ->
            sessionEditText.setBackground(resources.getDrawable(R.drawable.edittext_shape));
            loginEditTextId.setBackgroundColor(Color.parseColor("#eef1f6"));
            severNameEditTextId.setBackgroundColor(Color.parseColor("#eef1f6"));
            return@OnTouchListener false
        })
        if (severNameEditTextId.isCursorVisible) {
            severNameEditTextId.setBackground(resources.getDrawable(R.drawable.edittext_shape));
        }
        // Next moves focus from server to login to session. Returning true marks the action as
        // handled, so the keyboard does not move focus on its own.
        severNameEditTextId.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                loginEditTextId.requestFocus()
                loginEditTextId.setBackground(resources.getDrawable(R.drawable.edittext_shape));
                severNameEditTextId.setBackground(resources.getDrawable(R.drawable.lineitemeditbg));
                sessionEditText.setBackground(resources.getDrawable(R.drawable.lineitemeditbg));
                return@setOnEditorActionListener true
            }
            false
        }
        loginEditTextId.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                sessionEditText.requestFocus()
                sessionEditText.setBackground(resources.getDrawable(R.drawable.edittext_shape));
                severNameEditTextId.setBackground(resources.getDrawable(R.drawable.lineitemeditbg));
                loginEditTextId.setBackground(resources.getDrawable(R.drawable.lineitemeditbg));
                return@setOnEditorActionListener true
            }
            false
        }
        // On the last field, Next hides the cursor and clears every highlight instead of moving
        // focus.
        sessionEditText.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_NEXT) {
                sessionEditText.setCursorVisible(false);
                sessionEditText.setBackground(resources.getDrawable(R.drawable.lineitemeditbg));
                severNameEditTextId.setBackground(resources.getDrawable(R.drawable.lineitemeditbg));
                loginEditTextId.setBackground(resources.getDrawable(R.drawable.lineitemeditbg));
                return@setOnEditorActionListener true
            }
            false
        }
        loginEditTextId?.setText(cacheData?.login);
        sessionEditText?.setText(cacheData?.sessionID);
        settingsOkButton.setOnClickListener {
            // Each field must have a length above zero. Text is stored exactly as typed, so a
            // field of only spaces passes the check.
            if (severNameEditTextId.getText().toString().length > 0 && loginEditTextId.getText().toString().length > 0 &&
                    sessionEditText.getText().toString().length > 0) {
                cacheData?.serverDomain = severNameEditTextId.getText().toString();
                cacheData?.login = loginEditTextId.getText().toString();
                cacheData?.sessionID = sessionEditText.getText().toString();
                dialog.cancel();
            } else {
                Toast.makeText(this@Info, "Field is empty, please check !", Toast.LENGTH_LONG).show();

            }
        };
        settingsCancelButton.setOnClickListener {
            dialog.cancel();
        }
        closeButton.setOnClickListener {
            try {
                dialog.dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        };
        // Consumes every key, the dialog is only closed by its buttons.
        dialog.setOnKeyListener { dialogInterface, keyCode, event -> true }
        // Showing a dialog on an activity whose window is gone throws, so the exception is logged
        // rather than crashing.
        try {
            dialog.show();
        } catch (e: Exception) {
            e.printStackTrace();
        }
    }

    fun updateTotalRouteScore() {
        // The score shows only when driver scores are on and neither customer pickup nor
        // limited-carrier mode is set. An empty total_route_score preference displays 0, and a
        // stored 87 displays the label followed by 87. Otherwise the container becomes invisible
        // and the text is removed from the layout.
        if (CacheData.getInstance().enableDriverScores && !(CacheData.getInstance().enableCustomerPickup || CacheData.getInstance().isLimitedCarrier)) {
            routeScoreTextView?.setVisibility(View.VISIBLE);

            if (CacheData.getInstance().getStringPreference("total_route_score").length == 0) {
                routeScoreTextView?.setText(res?.getString(R.string.score_lable) + " 0");
            } else {
                routeScoreTextView?.setText(res?.getString(R.string.score_lable) + " " + CacheData.getInstance().getStringPreference("total_route_score"));
            }
        } else {
            scoreLayout?.setVisibility(View.INVISIBLE);
            routeScoreTextView?.setVisibility(View.GONE);
        }
    }

    override fun onStart() {
        super.onStart();
    }

    override fun onStop() {
        super.onStop();
    }

    /**
     * Check network connectivity to show dialog.
     *
     * @return true, if successful
     */
    private fun checkNetworkConnectivityToShowDialog(): Boolean {
        // Returns true only when an active network exists and reports itself connected; a null
        // activeNetworkInfo gives false. This checks the device interface, not whether any server
        // answers.
        val connectivityManager = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = connectivityManager.activeNetworkInfo
        return activeNetwork?.isConnected ?: false
    }

    /**
     * Gets the cache data.
     *
     * @return the cache data
     */
    private fun getCacheData(): CacheData? {
        // If cacheData is still null, it is filled from the application context, which is the same
        // CacheData object. Callers still use safe calls on the result.
        if (cacheData == null) {
            cacheData = getApplicationContext() as CacheData
        }
        return cacheData
    }

    private fun checkNetworkSettingsButtonClicked() {
        // A new task is created for every tap, because an AsyncTask instance can be executed only
        // once.
        networkActivityCheckTask = NetworkActivityCheckTask(this@Info)
        networkActivityCheckTask!!.execute("")
    }

    private fun logoutButtonClicked(resetFlag: Boolean) {
        Log.d("Service Order", "Logout Button ;")
        // Truck driver logs and driver login must both be enabled. When they are, today's cached
        // duty log is read and the status of its last point decides the path. If the driver is not
        // Off Duty, the off-duty prompt runs first. A missing cache entry, a null or empty points
        // list, or a parse error goes straight to showLogoutDialog.
        if (cacheData != null && cacheData?.enableTruckDriverLogs == true && cacheData?.enableDriverLogin.equals("true", ignoreCase = true)) {
            val cal = Calendar.getInstance()
            // The date key adds one to the zero-based month and has no zero padding: month index 3
            // and day 9 become 4 and 9, not 04 and 09. saveLogsInCache builds the same key, so
            // both find the same entry.
            val driverLogsDate = cal.get(Calendar.YEAR).toString() + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH)

            try {
                val logCache = DriverLogsCacheDataAccess.getDriverLogs(driverLogsDate)
                if (logCache != null) {
                    val mDriverLogsPojo = Gson().fromJson(logCache.logs, DriverLogsPojo::class.java)
                    if (mDriverLogsPojo != null) {

                        if (mDriverLogsPojo.points != null) {
                            if (mDriverLogsPojo.points.size > 0) {
                                // The last entry's status "3" means Off Duty.
                                if (!mDriverLogsPojo.points.get(mDriverLogsPojo.points.size - 1).get(1).equals("3", ignoreCase = true)) {
                                    showTruckDriverLogsLastAlert(this)
                                } else {
                                    showLogoutDialog(resetFlag)
                                }
                            } else {
                                showLogoutDialog(resetFlag)
                            }
                        } else {
                            showLogoutDialog(resetFlag)
                        }
                    } else {
                        showLogoutDialog(resetFlag)
                    }
                } else {
                    showLogoutDialog(resetFlag)
                }
            } catch (e: Exception) {
                // Any exception while reading or parsing the cache, such as malformed JSON, falls
                // back to the plain logout dialog, so logout is not blocked here.
                showLogoutDialog(resetFlag)
            }

        } else {
            showLogoutDialog(resetFlag)
        }
    }

    fun showTruckDriverLogsLastAlert(context: Context) {
        // Asks whether to switch the duty status to Off Duty. Yes records an OFF_DUTY event in the
        // manager's buffer and appends it to today's cache using the same Calendar, so both share
        // one timestamp. Either answer then opens the logout dialog with resetFlag false. The
        // dialog is not cancelable, so one of the two buttons must be tapped.
        AlertDialog.Builder(context)
                .setTitle("Alert!")
                .setMessage("Do you want to changes HOS status to Off Duty ?")
                .setPositiveButton(android.R.string.yes) { dialog, which ->
                    val cal = Calendar.getInstance()
                    serviceOrderManager?.saveDriverLogEventInBuffer(DriverLogsMain.OFF_DUTY, "", cal, DriverLogsMain.NEW);
                    saveLogsInCache(DriverLogsMain.OFF_DUTY, cal);
                    showLogoutDialog(false);
                }
                .setNegativeButton(android.R.string.no) { dialog, which -> showLogoutDialog(false) }
                .setCancelable(false)
                .show()
    }

    protected fun saveLogsInCache(event: String, cal: Calendar) {
        // Appends one point to today's cached duty log as a list of time as HH:mm, status code, an
        // empty string, and epoch seconds. ON_DUTY maps to 0, DRIVING to 1, SLEEPER to 2, and any
        // other event to 3. If no cache entry exists for that date, nothing is written.
        val log = ArrayList<String>()
        val timeMillis = cal.timeInMillis
        val minHour = SimpleDateFormat("HH:mm").format(Date(timeMillis))
        var officeEvent = "3"
        if (event.equals(DriverLogsMain.ON_DUTY, ignoreCase = true)) {
            officeEvent = "0"
        } else if (event.equals(DriverLogsMain.DRIVING, ignoreCase = true)) {
            officeEvent = "1"
        } else if (event.equals(DriverLogsMain.SLEEPER, ignoreCase = true)) {
            officeEvent = "2"
        }
        log.add(0, minHour)
        log.add(1, officeEvent)
        log.add(2, "")
        // Integer division drops the milliseconds: 123456789 ms becomes 123456.
        log.add(3, (timeMillis / 1000).toString())
        val driverLogsDate = cal.get(Calendar.YEAR).toString() + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + cal.get(Calendar.DAY_OF_MONTH)
        val logCache = DriverLogsCacheDataAccess.getDriverLogs(driverLogsDate)
        if (logCache != null) {
            val mDriverLogsPojo = Gson().fromJson(logCache.logs, DriverLogsPojo::class.java)
            mDriverLogsPojo.points.add(log)
            // The whole log is serialised again and saved under the same date key it was read
            // from.
            val itemCache = DriverLogsCache()
            itemCache.date = driverLogsDate
            itemCache.logs = Gson().toJson(mDriverLogsPojo, DriverLogsPojo::class.java)
            DriverLogsCacheDataAccess.saveDriverLogsInCache(itemCache)
        }
    }


    /**
     * Shows the logout dialog - asks the user if logout is desired
     */
    private fun showLogoutDialog(resetFlag: Boolean) {
        Log.d("Service Order", "Showing Exit Dialog")
        val dialog = Dialog(this@Info, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.exit_dialog_new)
        dialog.setCancelable(true)

        val positiveButton = dialog.findViewById<Button>(R.id.positiveButton)
        val negativeButton = dialog.findViewById<Button>(R.id.negativeButton)
        val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeButton = dialog.findViewById<ImageButton>(R.id.close_btn);

        // resetFlag picks the message text. On confirm it also sets the OTP reset mark before
        // logout() starts.
        val messageText: String? = if (resetFlag) res?.getString(R.string.reset_settings_logout_title) else res?.getString(R.string.logout_popup_text)

        titleTextView.setText(res?.getString(R.string.dialog_logout));
        messageTextView.setText(messageText);

        positiveButton.setOnClickListener {
            // The dialog is cancelled first, and the reset mark is set before logout, so the
            // Logout task starts with the mark already in place.
            dialog.cancel()
            if (resetFlag) {
                Utils.setDriverOtpLoginResetSettingLogout(true);
            }
            logout();
        };

        negativeButton.setOnClickListener {
            dialog.cancel()
        }
        closeButton.setOnClickListener {
            dialog.cancel()
        };
        dialog.setOnKeyListener { dialogInterface, keyCode, event -> true }

        try {
            dialog.show()
        } catch (activityException: Exception) {
            activityException.printStackTrace()
        }

    }

    /**
     * Exit.
     */
    private fun exit() {
        finish()
    }


    /**
     * Shows the exit dialog - asks the user if exit is desired
     */
    private fun showExitDialog() {
        Log.d("Service Order", "Showing Exit Dialog")
        val dialog = Dialog(this@Info, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)

        val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        titleTextView.text = getString(R.string.exit_dialog_exittext)

        val message = dialog.findViewById<TextView>(R.id.messageTextView);
        // This layout's message row is hidden; the title alone asks the question.
        message.visibility = View.GONE
        val positiveButton = dialog.findViewById<Button>(R.id.positiveButton)
        val negativeButton = dialog.findViewById<Button>(R.id.negativeButton)

        val closeButton = dialog.findViewById<ImageButton>(R.id.close_btn);
        positiveButton.setOnClickListener {
            try {
                dialog.cancel()
            } catch (activityException: Exception) {
                activityException.printStackTrace()
            }

            // Confirming finishes only this activity, through exit().
            exit()
        };

        negativeButton.setOnClickListener {
            try {
                dialog.cancel()
            } catch (activityException: Exception) {
                activityException.printStackTrace()
            }
        }
        closeButton.setOnClickListener {
            try {
                dialog.cancel()
            } catch (activityException: Exception) {
                activityException.printStackTrace()
            }
        };
            dialog.setOnKeyListener { arg0, keyCode, arg2 -> true }
        try {
            dialog.show();
        } catch (activityException: Exception) {
            activityException.printStackTrace();
        }

    }

    override fun onBackPressed() {
        // Back does not finish the activity directly; it asks for confirmation through
        // showExitDialog.
        showExitDialog()
    }

    /**
     * Starts the logout task.
     */
    fun logout() {
        // Starts Logout with this activity and a single empty-string argument.
        Logout(this@Info).execute("");
    }

    /**
     * Setup version.
     */
    private fun setupVersion() {
        val cacheData = getApplicationContext() as CacheData
        // setAppVersion runs first so that appVersion is current. The label is version_text, a
        // space, then the version.
        cacheData.setAppVersion()
        var versionNumber = res?.getString(R.string.version_text)
        versionNumber = versionNumber + " " + cacheData.appVersion
        versionString?.setText(versionNumber)
    }

    private fun updateData() {
        // Refreshes the GPS and account views from CacheData. It is called from onCreate when
        // nothing was retained, from onResume, from the refresh button and from the server update.
        // GPS mode is set only when both the GPSType and GPSUpdated entries exist. The tracking
        // text shows on only when enableGPS is exactly 1.
        if (getCacheData()?.readStringPreferencePartial("GPSType") != null && getCacheData()?.readStringPreferencePartial("GPSUpdated") != null) {

            gpsMode?.setText(getCacheData()?.readStringPreferencePartial("GPSType"))

            val gpsType = getCacheData()?.readStringPreferencePartial("GPSType")
        }

        if (getCacheData()?.enableGPS == "1") {
            gpsTracking?.setText(res?.getString(R.string.text_gps_on))
        } else {
            gpsTracking?.setText(res?.getString(R.string.text_gps_off))
        }

        lastUpdatedAt?.setText(getCacheData()?.readStringPreferencePartial("GPSUpdated1"))
        serverText?.setText(getCacheData()?.serverDomain)

        // The GPS settings row appears only while the device's GPS provider is switched off.
        if (!checkForGPSActive()) {
            gps_settings_layout?.setVisibility(View.VISIBLE)
        } else {
            gps_settings_layout?.setVisibility(View.GONE)
        }

        if (cacheData?.enableDriverLogin.equals("true", ignoreCase = true)) {
            val info = getCacheData()?.getTruckInfo();

            var truckNumber = info?.number ?: "";
            var truckName = info?.name ?: "";
            var truck = "";

            if (truckNumber.length > 0 && truckName.length > 0) {
                truck = truckNumber + "-" + truckName;
            } else if (truckNumber.length == 0 && truckName.length > 0) {
                truck = truckName;
            } else if (truckNumber.length > 0 && truckName.length == 0) {
                truck = truckNumber;
            }
            mtxt_loginname?.setText(resources.getString(R.string.driver) + " " + getCacheData()?.readStringPreference("LoginName")
                    + "\n" + resources.getString(R.string.service_unit) + " " + getCacheData()?.unitName
                     + "\n" + resources.getString(R.string.text_truck) + " " + truck)

            mtxt_loginname?.setLineSpacing(0f, 1.2f)
        }
        // Pending-upload row visibility is recomputed last, from the current buffer state.
        setUpdateLayoutVisibility();
    }

    /**
     * Check for gps active.
     *
     * @return true, if successful
     */
    private fun checkForGPSActive(): Boolean {
        val manager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Reports whether the GPS location provider is enabled in system settings, not whether a
        // position fix exists.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /*
	 * On config change, this gets called.
	 */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.d("ServiceApp", "Info - On Retain Non Configuration Called")

        // The keys match those read by setViewOnOrientationChange. Prefixing with an empty string
        // turns a null view into the text null.
        val data = HashMap<String, String>()
        data["gpsMode"] = "" + gpsMode?.getText()
        data["gpsTracking"] = "" + gpsTracking?.getText()
        data["lastUpdatedAt"] = "" + lastUpdatedAt?.getText()
    }

    /**
     * Sets the view on orientation change.
     *
     * @param retainedMap
     * the new view on orientation change
     */
    private fun setViewOnOrientationChange(retainedMap: HashMap<String, String>?) {
        // A missing key gives null, and setText with null shows empty text.
        if (retainedMap != null) {
            gpsMode?.setText(retainedMap.get("gpsMode"))
            gpsTracking?.setText(retainedMap.get("gpsTracking"))
            lastUpdatedAt?.setText(retainedMap.get("lastUpdatedAt"))
        }
    }

    private fun refreshButtonClicked() {
        updateData()
    }

    /**
     * Update button clicked.
     */
    private fun updateButtonClicked() {
        // Saves the typed server, then clears cached data, the business code and the GPS update
        // time, and forces GPS on. It logs out the tab manager and restarts at Main. updateData
        // runs in between, so the GPS views show the reset state before the screen closes.
        val server = "" + serverText?.getText()
        getCacheData()?.serverDomain = server
        getCacheData()?.clearCache()
        getCacheData()?.businessCode = ""
        getCacheData()?.gpsLastUpdated = ""
        getCacheData()?.setGPS( true)

        updateData()

        getCacheData()?.tabManager?.logout()

        startActivity(Intent(this@Info, Main::class.java))
        finish()
    }

    /**
     * Reset button clicked.
     */
    private fun resetButtonClicked() {
        // Performs the same reset as updateButtonClicked, but behind a confirmation dialog and
        // ending at BusinessCodeActivity, so a business code must be entered again. In this
        // layout, detail_button confirms and map_button cancels.
        val dialog = Dialog(this@Info)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.exit_dialog)
        dialog.setCancelable(true)

        val detailButton = dialog.findViewById<Button>(R.id.detail_button)
        val mapButton = dialog.findViewById<Button>(R.id.map_button)
        val headerText = dialog.findViewById<TextView>(R.id.headerText)
        headerText.setText(res?.getString(R.string.text_warn))

        detailButton.setOnClickListener {
            val server = "" + serverText?.getText()
            getCacheData()?.serverDomain = server
            getCacheData()?.clearCache();
            getCacheData()?.businessCode = ""
            getCacheData()?.gpsLastUpdated = ""
            getCacheData()?.setGPS(true)

            getCacheData()?.tabManager?.logout()

            startActivity(Intent(this@Info, BusinessCodeActivity::class.java))
            finish()
        };

        mapButton.setOnClickListener {
            dialog.cancel()
        };
        // Key events are consumed, so Back does not dismiss this warning; only its buttons act.
        dialog.setOnKeyListener { arg0, keyCode, arg2 -> true }
        try {
            dialog.show();
        } catch (activityException: Exception) {
            activityException.printStackTrace();
        }

    }

    /**
     * Bad session logout.
     */
    private fun badSessionLogout() {
        // Runs when the server reports an invalid session; it only logs out the tab manager when
        // one exists.
        if (getCacheData()?.tabManager != null) {
            getCacheData()?.tabManager?.logout()
        }
    }

    /**
     * On button click.
     */
    private inner class OnButtonClick : View.OnClickListener {
        override fun onClick(v: View) {
            // The toggle sends the opposite of the stored value: 1 sends 0, and any other value,
            // including null, sends 1.
            if (v == gpsStatusButton) {
                val gpsEnable: String
                if (getCacheData()?.enableGPS == "1") {
                    gpsEnable = "0"
                } else {
                    gpsEnable = "1"
                }
                setGpsStatus = SetGpsStatus(this@Info, gpsEnable)
                setGpsStatus?.execute()
            }

            if (v == gpsSettingsButton) {
                val myIntent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                // When the user returns, onResume runs updateData, which rechecks the provider and
                // hides the settings row once GPS is on.
                startActivityForResult(myIntent, 0)
            }
        }
    }

    private fun getView() {
        // Applies the stored enableGPS locally: 0 stops the tracker service and shows off; any
        // other value starts it and shows on. The last-update time is then stamped with the
        // current time in 24-hour form before lastUpdatedAt reads the GPSUpdated preference.
        if (getCacheData()?.enableGPS == "0") {
            getCacheData()?.stopTrackerService(this@Info)
            gpsTracking?.setText(res?.getString(R.string.text_gps_off))
        } else {
            getCacheData()?.startTrackerService(this@Info)
            gpsTracking?.setText(res?.getString(R.string.text_gps_on))
        }
        if (getCacheData()?.readStringPreference("GPSType") != null && getCacheData()?.readStringPreference("GPSUpdated") != null) {
            gpsMode?.setText(getCacheData()?.readStringPreference("GPSType"))
        }

        val calendar = Calendar.getInstance()
        getCacheData()?.gpsLastUpdated = Utils.date24FormatString(calendar);
        lastUpdatedAt?.setText(getCacheData()?.readStringPreference("GPSUpdated"))
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onDestroy()
     */
    override fun onDestroy() {
        // Cancels a GPS progress dialog that is still open and stops the shared overlay, so
        // neither outlives the window. Errors are only logged, so super.onDestroy still runs.
        try {
            if (setGpsStatus != null) {
                if (setGpsStatus!!.dialog != null) {
                    setGpsStatus?.dialog?.cancel()
                }
            }

            customProgressDialog.stop();

        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * The Class SetGpsStatus.
     */
    private inner class SetGpsStatus
    /**
     * Instantiates a new sets the gps status.
     *
     * @param context
     * the context
     * @param gps
     * the gps enable value
     */
    (var context: Context, var gps: String?) : AsyncTask<String, Void, Int>() {
        // Blocking spinner opened in onPreExecute; onPostExecute or onDestroy closes it.
        var dialog: ProgressDialog? = null

        override fun onPreExecute() {
            dialog = ProgressDialog.show(context, "",
                    res?.getString(R.string.dialog_loading), true)
        }

        override fun doInBackground(vararg args: String): Int {
            // A null manager yields NO_DATA, which onPostExecute handles like any other failure.
            return serviceOrderManager?.setGpsStatus(gps) ?: RemoteAPI.NO_DATA
        }

        override fun onPostExecute(status: Int) {
            if (dialog != null) {
                if (dialog!!.isShowing) {
                    dialog!!.cancel()
                }
            }
            // Success stores the new value and applies it. An invalid session logs out and leaves
            // the value unchanged. Any other result buffers the change through saveGpsBuffer and
            // still applies it locally, so the device follows the tap even when the call fails.
            if (status == RemoteAPI.SUCCESS) {
                getCacheData()?.enableGPS = gps
                getView()
            } else if (status == RemoteAPI.INVALID_SESSION) {
                badSessionLogout()
            } else {
                serviceOrderManager?.saveGpsBuffer(gps)
                getCacheData()?.enableGPS = gps
                getView()
            }
        }
    }

    fun update() {
        // Acts on CacheData.logoutString. logout_updated clears it and logs out. updated clears it
        // and shows success. update and logout start UploadData. Null or any other value shows the
        // network failure message.
        val value = getCacheData()?.logoutString
        if (value != null) {
            when (value) {
                "logout_updated" -> {
                    getCacheData()?.logoutString = "";
                    logout();
                    return
                }
                "logout" -> {
                    uploadData = UploadData(this@Info);
                    uploadData?.execute();
                }
                "updated" -> {
                    getCacheData()?.logoutString = "";
                    Utils.showErrorMessageListener(this@Info,
                            resources?.getString(R.string.updated),
                            resources?.getString(R.string.updated_success), null);
                    if (this@Info is Info) {
                        this@Info.setUpdateLayoutVisibility();
                        // Clears the upload error flag that UploadData sets before flushing.
                        CacheData.getInstance().writeBooleanPreference("error_status_upload_now", false);
                    }
                    return
                }
                "update" -> {
                    uploadData = UploadData(this@Info);
                    uploadData?.execute();
                }
                else -> showNetWorkDialog();
            }
        } else {
           showNetWorkDialog();
        }
    }

    private fun showNetWorkDialog()
    {
        Utils.showErrorMessage(this@Info,
                resources?.getString(R.string.dialog_failure_network_title),
                resources?.getString(R.string.unable_to_connect_on_upload))
    }
    inner class UploadData(var context: Context) : AsyncTask<String, Void, Int>() {
        /**
         * The weak reference lets onPostExecute check whether the activity is still alive without
         * keeping it in memory.
         */
        private val showDialog = WeakReference(context as Info)


        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating));
        }

        override fun doInBackground(vararg params: String): Int {

            // sync_status is true only during flushAllBuffers(false), and error_status_upload_now
            // is set before the flush. The returned status stays NO_DATA.
            var status = RemoteAPI.NO_DATA
            CacheData.getInstance().setStringPreference("sync_status", "true");
            var dataManager = DataServiceManager(context);
            CacheData.getInstance().writeBooleanPreference("error_status_upload_now", true);
            dataManager.flushAllBuffers(false);
            CacheData.getInstance().setStringPreference("sync_status", "false");
            return status
        }

        override fun onPostExecute(status: Int) {
            customProgressDialog.stop();
            var value = "";
            value = getCacheData()?.logoutString.toString();

            val LOGOUT = Intent("com.caldetia.servicemanager.LOGOUT");
            LOGOUT.setPackage(getApplicationContext().getPackageName());
            val v = value
            // Maps the state for update(): update becomes updated, logout becomes logout_updated,
            // and anything else becomes empty.
            if (v == "update") value = "updated" else if (v == "logout") value = "logout_updated" else value = "";

            // With no pending buffers, the mapped state is stored and LOGOUT is broadcast. If
            // buffers remain and there is no internet, the state is cleared and LOGOUT is
            // broadcast. If buffers remain while online, the failure dialog appears only when the
            // request was not update and the activity is not finishing.
            if (getCacheData()?.hasPendingBuffers() == false) {
                getCacheData()?.logoutString = value;
                sendBroadcast(LOGOUT);
            } else if (!Utils.isInternetAvailable(this@Info)) {
                getCacheData()?.logoutString = "";
                sendBroadcast(LOGOUT);
            } else if (v != "update") {
                val info = showDialog.get()
                if (info != null && !info.isFinishing()) {
                    Utils.showErrorMessage(context,
                            resources?.getString(R.string.dialog_failure_network_title),
                            resources?.getString(R.string.dialog_failure_network));
                    CacheData.getInstance().writeBooleanPreference("error_status_upload_now", false);
                }
            }

        }


    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */

    override fun onResume() {
        // Refreshes the GPS, account and score views every time the screen comes back to the
        // front.
        super.onResume();
        updateData();
        updateTotalRouteScore();
    }


    override fun onRestart() {
        super.onRestart();
    }

    fun setUpdateLayoutVisibility() {
        // The upload-now row is shown only while CacheData reports pending buffers; false or a
        // null cache hides it.
        if (getCacheData()?.hasPendingBuffers() == true) {
            pendingOrderLayout?.setVisibility(View.VISIBLE);
        } else {
            pendingOrderLayout?.setVisibility(View.GONE);
        }
    }

    inner class ClickListener : View.OnClickListener {
        /**
         * Stores the chosen map under customMap, spelled as onCreate compares it, and sets all
         * three buttons so exactly one stays checked.
         */
        override fun onClick(v: View) {
            when (v.getId()) {
                R.id.map_google_rb -> {
                    cacheData?.setStringPreference("customMap", "Google");
                    map_google_rb?.setChecked(true);
                    map_brilabex_rb?.setChecked(false);
                    map_waze_rb?.setChecked(false);
                }
                R.id.map_brilabex_rb -> {
                    cacheData?.setStringPreference("customMap", "Brilabex");
                    map_google_rb?.setChecked(false);
                    map_brilabex_rb?.setChecked(true);
                    map_waze_rb?.setChecked(false);
                }
                R.id.map_waze_rb -> {
                    cacheData?.setStringPreference("customMap", "Waze");
                    map_google_rb?.setChecked(false);
                    map_brilabex_rb?.setChecked(false);
                    map_waze_rb?.setChecked(true);
                }
            }
        }
    }

    /**
     * Instantiates a new Connectivity check task.
     *
     * @param context the context
     */
    private inner class NetworkActivityCheckTask(private var context: Context) : AsyncTask<String, Void, Boolean>() {

        override fun onPreExecute() {
            // Show progress dialog
            customProgressDialog.start(getString(R.string.dialog_check_network), false)
        }

        /**
         * Body of the check response. It stays empty when any exception is thrown, and an empty
         * body counts as failure.
         */
        private var responseStr = ""

        override fun doInBackground(vararg args: String): Boolean {
            try {
                val httpParameters = BasicHttpParams()
                // Set the timeout in milliseconds until a connection is established.
                HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT)
                // Set the default socket timeout (SO_TIMEOUT) in milliseconds which is the timeout for waiting for data.
                HttpConnectionParams.setSoTimeout(httpParameters, SOCKET_TIMEOUT)
                val httpClient = DefaultHttpClient(httpParameters)
                val httpGet = HttpGet(NETWORK_CHECK_HOST)
                // FirebasePerfHttpClient wraps the Apache client's execute call for performance
                // monitoring.
                val response = FirebasePerfHttpClient.execute(httpClient, httpGet)
                val entity = response.entity
                responseStr = EntityUtils.toString(entity)
            } catch (e: SocketException) {
                Log.d("Dt Connection", "Socket Exception - Just unable to connect!")

            } catch (e: SocketTimeoutException) {
                Log.d("Dt Connection", "Socket Timeout in the call function")

            } catch (e: UnknownHostException) {
                Log.d("Dt Connection", "DNS lookup for '" + e.message + "' failed.")
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The header and message are chosen here on the worker thread. AsyncTask runs
            // onPostExecute only after this returns, so it reads them safely.
            if (responseStr.length > 0) {
                header = resources.getString(R.string.connectivity_success_header)
                message = resources.getString(R.string.connectivity_success_message)
                return true
            } else {
                header = resources.getString(R.string.dialog_failure_network_title)
                message = resources.getString(R.string.unable_to_connect_on_upload)
                return false
            }
        }

        private var header: String? = null
        private var message: String? = null

        override fun onPostExecute(result: Boolean) {
            if (result) {
                Log.d("Connectivity Check:", result.toString() + " - SUCCESS")
            } else {
                Log.d("Connectivity Check:", result.toString() + " - FAILURE")
            }
            try {
                customProgressDialog.stop()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            // The result dialog is shown for both outcomes, with the texts chosen in
            // doInBackground.
            Utils.showErrorMessageWithNoClose(context, header, message, true)
        }
    }

    companion object {
        /**
         * Connecting may take up to 8000 ms. Once connected, a read may wait up to 10000 ms for
         * data.
         */
        private const val CONNECTION_TIMEOUT = 8000
        private const val SOCKET_TIMEOUT = 10000
    }
}
