/*
 * Runs the app's main tabbed screen as a TabActivity: it fills the TabHost with one tab per
 * feature that the CacheData flags enable, drives its own row of tab layouts and a "more" panel,
 * and starts the settings, mobile routing, DVIR and schedule flows from that panel. The CacheData
 * instance is read lazily from the application, and the tab button fields are only filled once
 * clearTabUi runs, so setupUI must run before any button is styled. The DVIR flow is two dialogs
 * that share the fields date, currentDateFlag and strAMPM. Logout and update go out through the
 * LOGOUT broadcast to LogoutBroadCastReceiver, which runs UpdateData, and UpdateData sends that
 * broadcast again with a new logoutString until a final state is reached.
 */
package com.caldetia.servicemanager

import android.app.Dialog
import android.app.TabActivity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Resources
import android.graphics.Color
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.caldetia.custom.EditServiceUnitActivity
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.driverlogs.DriverLogsBaseClassActivity
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderEventBufferDataAccess
import com.caldetia.utils.getReceiverFlags
import com.caldetia.velocity.RoutesActivity
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Hosts the tab content activities and answers clicks on the custom bar by switching the TabHost
 * by tag, then calling clearTabUi and highlighting the chosen button. Tags are used instead of
 * indexes because the routes and alerts tabs are only added for some configurations.
 */
class TabManager : TabActivity(), ScrollViewListener {
    private var routeTextView: TextView? = null

    companion object {
        @JvmField
        var mcontext: Context? = null
    }

    var tab_outer_layout: FrameLayout? = null
    private var ordersTextView: TextView? = null
    private var mapTextView: TextView? = null
    private var checklistTextView: TextView? = null
    private var alertsTetxView: TextView? = null
    /**
     * Registered in onCreate for the DISPLAY_MESSAGE action and unregistered in onDestroy;
     * showInstantMessageDialog delivers launch and new-intent messages to it.
     */
    private var gcmBroadcastReceiver: DispatchTrackMessageBroadcastReceiver? = null
    private var logoutBroadcastReceiver: LogoutBroadCastReceiver? = null
    private lateinit var customProgressDialog: CustomProgressDialog

    private var routeslayout: RelativeLayout? = null
    private var ordersLayout: RelativeLayout? = null
    private var checklistLayout: RelativeLayout? = null
    private var alertsLayout: RelativeLayout? = null
    private var mapLayout: RelativeLayout? = null

    /**
     * The button layouts from here down are null until clearTabUi looks them up by id, so any
     * styling or visibility change before the first clearTabUi call does nothing.
     */
    private var rbZero: RelativeLayout? = null
    private var rbFirst: RelativeLayout? = null
    private var alertsRb: RelativeLayout? = null
    private var checklistRadioButton: RelativeLayout? = null
    private var mapRadioButton: RelativeLayout? = null
    private var moreRadioButton: RelativeLayout? = null
    private var moreLayout: RelativeLayout? = null
    /**
     * Overlay panel holding the settings, mobile routing, DVIR, schedule and close icons; each
     * panel action hides it again.
     */
    private var tabMoreOptions: View? = null
    var stateslinear: LinearLayout? = null
    private var res: Resources? = null
    /**
     * Set in onCreate by comparing the device's default display language name with a fixed string,
     * ignoring case.
     */
    var isArabic = false
    /**
     * Calendar built from cacheData.currentDate in onDvirClicked and read again by dvirDialog to
     * decide whether a new form may be offered.
     */
    private var date: Calendar? = null
    /**
     * True when date falls on today; dvirDialog passes it to DVIRScreen as the "currtflag" extra.
     */
    private var currentDateFlag = false
    /**
     * "AM" or "PM", set by the pre-route or post-route choice in dvirDialogAMPM and passed to
     * DVIRScreen as "am_pm"; it stays empty until the first choice.
     */
    private var strAMPM = ""
    private var cacheData: CacheData? = null
    private var updateData: UpdateData? = null

    /**
     * Builds the tab content and the custom bar, then applies the feature flags. The order
     * matters: tabs are added first, setupUI fills the button fields, and only then are the
     * buttons styled and hidden and the receivers registered before any launch message is
     * rebroadcast.
     */
    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.new_tab_manager)
        Utils.setFireBaseKeys()
        val lang = Locale.getDefault().displayLanguage
        // Only the display name of the default locale is checked, so a different locale leaves
        // isArabic false.
        if (lang.equals("العربية", ignoreCase = true)) {
            isArabic = true
        }
        val context = this
        customProgressDialog = CustomProgressDialog(context)
        res = resources
        gcmBroadcastReceiver = DispatchTrackMessageBroadcastReceiver()
        logoutBroadcastReceiver = LogoutBroadCastReceiver()
        mcontext = context
        tab_outer_layout = findViewById(R.id.tab_outer_layout) as FrameLayout?
        routeTextView = findViewById(R.id.zeroBelow) as TextView?
        ordersTextView = findViewById(R.id.firstBelow) as TextView?
        checklistTextView = findViewById(R.id.checklistButtonText) as TextView?
        alertsTetxView = findViewById(R.id.alertsRadioButtonText) as TextView?
        mapTextView = findViewById(R.id.mapRadioButtonText) as TextView?
        stateslinear = findViewById(R.id.states) as LinearLayout?
        stateslinear?.visibility = View.VISIBLE
        routeslayout = findViewById(R.id.routeslayout) as RelativeLayout?
        ordersLayout = findViewById(R.id.orderslayout) as RelativeLayout?
        checklistLayout = findViewById(R.id.checklistlayout) as RelativeLayout?
        alertsLayout = findViewById(R.id.alertslayout) as RelativeLayout?
        mapLayout = findViewById(R.id.maplayout) as RelativeLayout?

        //****more*********//
        moreLayout = findViewById(R.id.morelayout) as RelativeLayout?
        tabMoreOptions = findViewById(R.id.tabMoreOptions)
        val tabMoreSettings: ImageView = findViewById(R.id.tabMoreSettings) as ImageView
        val tabMoreMobileRouting: ImageView = findViewById(R.id.tabMoreMobileRouting) as ImageView
        val tabMoreDvir: ImageView = findViewById(R.id.tabMoreDvir) as ImageView
        val tabMoreSchedule: ImageView = findViewById(R.id.tabMoreSchedule) as ImageView
        val tabMoreClose: ImageView = findViewById(R.id.tabMoreClose) as ImageView
        val sLayout = resources.configuration.screenLayout
        // populate tabs
        if ("Velocity".equals(getCacheData()?.businessType, ignoreCase = true)) {
            val routesActivity = Intent().setClass(context, RoutesActivity::class.java)
            var spec = tabHost
                ?.newTabSpec("route")
                ?.setIndicator("Routes")
                ?.setContent(routesActivity)
            tabHost?.addTab(spec)
        }
        // The service order tab is always added. It sits at index 0, or at index 1 when the
        // Velocity routes tab was added first.
        val serviceOrderGroup = Intent().setClass(context, ServiceOrderActivityGroup::class.java)
        var spec = tabHost
            ?.newTabSpec("service_order")
            ?.setIndicator("Service Order")
            ?.setContent(serviceOrderGroup)
        tabHost?.addTab(spec)

        //*****alerts added*****
        if (getCacheData() != null) if (getCacheData()!!.enableAlerts) {
            val alerts = Intent().setClass(context, AlertsActivity::class.java)
            spec = tabHost
                ?.newTabSpec("alerts_activity")
                ?.setIndicator("Alerts")
                ?.setContent(alerts)
            tabHost?.addTab(spec)
        }

        //*****checklist added*****
        val checkList = Intent().setClass(context, DriverChecklistActivity::class.java)
        spec = tabHost
            ?.newTabSpec("driver_checklist")
            ?.setIndicator("Driver Checklist")
            ?.setContent(checkList)
        tabHost?.addTab(spec)

        // **** add more tabs
        val driverScheduleGroup = Intent().setClass(context, ScheduleActivityGroup::class.java)
        spec = tabHost
            ?.newTabSpec("schedule")
            ?.setIndicator("Schedule")
            ?.setContent(driverScheduleGroup)
        tabHost?.addTab(spec)
        val mapsGroup = Intent().setClass(context, MapActivityGroup::class.java)
        spec = tabHost
            ?.newTabSpec("maps")
            ?.setIndicator("Maps")
            ?.setContent(mapsGroup)
        tabHost?.addTab(spec)
        val infoIntent = Intent().setClass(context, Info::class.java)
        spec = tabHost
            ?.newTabSpec("info")
            ?.setIndicator("Info")
            ?.setContent(infoIntent)
        tabHost?.addTab(spec)
        val logsIntent = Intent().setClass(context, DriverLogsBaseClassActivity::class.java)
        spec = tabHost
            ?.newTabSpec("driver_log")
            ?.setIndicator("Logs")
            ?.setContent(logsIntent)
        tabHost?.addTab(spec)
        // setupUI calls clearTabUi, which assigns rbFirst, mapRadioButton and the other buttons
        // that the highlighting and hiding below depend on.
        setupUI()
        tabHost?.setCurrentTabByTag("service_order")
        // The tag was just set to service_order, so this branch runs and the index is set again:
        // with the Velocity business type the tabs are route (0) and service_order (1), so 1 is
        // used; otherwise service_order is tab 0.
        if ("service_order".equals(tabHost?.currentTabTag, ignoreCase = true)) {
            if ("Velocity".equals(cacheData?.businessType, ignoreCase = true)) {
                tabHost?.currentTab = 1
            } else {
                tabHost?.currentTab = 0
            }
            rbFirst?.setBackgroundResource(R.drawable.tab_service_orders_hover)
            ordersTextView?.typeface = Utils.DMSansBold(context)
            ordersTextView?.setTextColor(ContextCompat.getColor(context, R.color.tab_bar_text_selected_color))
            checklistTextView?.setTextColor(ContextCompat.getColor(context, R.color.tab_bar_text_unselected_color))
            alertsTetxView?.setTextColor(ContextCompat.getColor(context, R.color.tab_bar_text_unselected_color))
            mapTextView?.setTextColor(ContextCompat.getColor(context, R.color.tab_bar_text_unselected_color))
        }
        // Gives CacheData a reference back to this activity so that other code can reach it.
        getCacheData()?.tabManager = this
        val enableCustomerPickup = cacheData?.enableCustomerPickup
        val enableOrderLevelOtp = cacheData?.enableOrderLevelOtp
        val enableDriverLogin = "true".equals(cacheData?.enableDriverLogin, ignoreCase = true)
        val enableDriverOtpLogin = cacheData?.enableDriverOtpLogin
        // The nullable flags are compared with == false, so a null flag (no cache data) counts as
        // not false and keeps DVIR hidden; DVIR shows only when DVIR is enabled and both customer
        // pickup and order level OTP are explicitly false.
        val dvir_show = (cacheData != null
            && cacheData!!.enableDVIr && enableCustomerPickup == false && enableOrderLevelOtp == false)
        tabMoreDvir.visibility = if (dvir_show) View.VISIBLE else View.GONE
        val mobile_routing_show = (cacheData != null
            && cacheData!!.enableMobileRouting
            && enableCustomerPickup == false
            && enableOrderLevelOtp == false)
        tabMoreMobileRouting.visibility = if (mobile_routing_show) View.VISIBLE else View.GONE
        // Schedule is hidden when driver login is "true" (ignoring case) and customer pickup is
        // false. For example, enableDriverLogin "TRUE" with pickup false gives GONE, the OTP check
        // below can only hide it further, and the PDS check further down can make it visible
        // again.
        tabMoreSchedule.visibility = if (enableDriverLogin && enableCustomerPickup == false) View.GONE else View.VISIBLE
        if (enableDriverOtpLogin == true || enableOrderLevelOtp == true) {
            tabMoreSchedule.visibility = View.GONE
        }
        // Opening the panel works out DVIR visibility again from the flags captured in onCreate,
        // then shows the panel.
        moreLayout?.setOnClickListener {
            if (tabMoreDvir != null) {
                val dvir_show = (cacheData != null
                    && cacheData!!.enableDVIr
                    && enableCustomerPickup == false
                    && enableOrderLevelOtp == false)
                tabMoreDvir.visibility = if (dvir_show) View.VISIBLE else View.GONE
            }
            tabMoreOptions?.visibility = View.VISIBLE
        }
        tabMoreSettings.setOnClickListener { onSettingsClicked() }
        tabMoreMobileRouting.setOnClickListener { onMobileRoutingClicked() }
        tabMoreDvir.setOnClickListener { onDvirClicked() }
        tabMoreSchedule.setOnClickListener { onScheduleClicked() }
        tabMoreClose.setOnClickListener { onCloseClicked() }
        // Below API 33 the two-argument registerReceiver is used; from API 33 the overload with
        // flags from getReceiverFlags() is used. Any failure is printed and the activity carries
        // on without the receivers.
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(
                    gcmBroadcastReceiver,
                    IntentFilter("com.caldetia.servicemanager.DISPLAY_MESSAGE"))
                registerReceiver(
                    logoutBroadcastReceiver, IntentFilter("com.caldetia.servicemanager.LOGOUT"))
            } else {
                this.registerReceiver(
                    gcmBroadcastReceiver,
                    IntentFilter("com.caldetia.servicemanager.DISPLAY_MESSAGE"),
                    getReceiverFlags()
                )
                this.registerReceiver(
                    logoutBroadcastReceiver,
                    IntentFilter("com.caldetia.servicemanager.LOGOUT"),
                    getReceiverFlags()
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This comes after receiver registration, so the rebroadcast DISPLAY_MESSAGE reaches
        // gcmBroadcastReceiver.
        if (intent.hasExtra("message")) {
            showInstantMessageDialog(intent)
        }
        // Customer pickup or order level OTP reduces the bar to the non-map, non-checklist,
        // non-alerts tabs; the TabHost tabs themselves stay added.
        if ((cacheData != null && cacheData!!.enableCustomerPickup ||
                cacheData != null && cacheData!!.enableOrderLevelOtp)
        ) {
            mapRadioButton?.visibility = View.GONE
            mapLayout?.visibility = View.GONE
            checklistRadioButton?.visibility = View.GONE
            checklistLayout?.visibility = View.GONE
            alertsRb?.visibility = View.GONE
            alertsTetxView?.visibility = View.GONE
            alertsLayout?.visibility = View.GONE
        }
        // A limited carrier never sees the alerts button, whatever enableAlerts says.
        if (cacheData != null && cacheData!!.isLimitedCarrier) {
            alertsRb?.visibility = View.GONE
            alertsTetxView?.visibility = View.GONE
            alertsLayout?.visibility = View.GONE
        }
        // Leaving the checklist tab resets DriverChecklistActivity's status flag to false;
        // switching to the checklist tab leaves it unchanged.
        tabHost?.setOnTabChangedListener {
            if (tabHost?.currentTabTag != "driver_checklist") {
                DriverChecklistActivity.Companion.status = false
            }
        }
        val isRouteActive = cacheData?.isSelectedRouteActive ?: false
        // PDS support with a PDS entity always shows the schedule option
        tabMoreSchedule.visibility = if (cacheData != null && cacheData!!.isPDSSupportEnabled
            && cacheData!!.isPdsEntityEnabled) View.VISIBLE else tabMoreSchedule.visibility
        // with driver login and multi route, hide the tab bar while the selected route is not active
        if ("true".equals(cacheData?.enableDriverLogin, ignoreCase = true) &&
            Utils.isMultiRouteEnabled() && !isRouteActive) {
            tab_outer_layout?.visibility = View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Runs the Logout task with this activity; LogoutBroadCastReceiver calls it once logoutString
     * has reached "logout_updated".
     */
    fun logout() {
        Logout(this@TabManager).execute()
    }

    /**
     * Closes the panel, clears every tab highlight, marks More as selected with its hover
     * background and "true" tag, and shows the info tab.
     */
    fun onSettingsClicked() {
        tabMoreOptions?.visibility = View.GONE
        tab_outer_layout?.visibility = View.VISIBLE
        clearTabUi()
        moreRadioButton?.setBackgroundResource(R.drawable.tab_more_hover)
        moreRadioButton?.tag = "true"
        stateslinear?.visibility = View.VISIBLE
        tabHost?.setCurrentTabByTag("info")
    }

    /**
     * Selects the maps tab and highlights the map button in bold with the selected text colour
     * after clearTabUi has reset the others.
     */
    fun onMapSelected() {
        tabHost?.setCurrentTabByTag("maps")
        clearTabUi()
        mapRadioButton?.setBackgroundResource(R.drawable.tab_map_hover)
        mapTextView?.setTextColor(ContextCompat.getColor(this, R.color.tab_bar_text_selected_color))
        mapTextView?.typeface = Utils.DMSansBold(this)
    }

    /**
     * Same pattern as onMapSelected for the driver checklist tab.
     */
    fun OnCheckListClicked() {
        tabHost?.setCurrentTabByTag("driver_checklist")
        clearTabUi()
        checklistRadioButton?.setBackgroundResource(R.drawable.tab_driver_checklist_hover)
        checklistTextView?.setTextColor(ContextCompat.getColor(this, R.color.tab_bar_text_selected_color))
        checklistTextView?.typeface = Utils.DMSansBold(this)
    }

    /**
     * Closes the panel, pushes pending order events in the background, rebuilds the bar's
     * visibility from the flags and opens EditServiceUnitActivity for the selected date. Unlike
     * onCloseClicked, alerts here also require non-Velocity, no customer pickup and no order level
     * OTP.
     */
    fun onMobileRoutingClicked() {
        tabMoreOptions?.visibility = View.GONE
        // The string argument is not read by OrderStatusSync; the sync runs in parallel with the
        // activity start below.
        OrderStatusSync().execute("")
        moreRadioButton?.setBackgroundResource(R.drawable.tab_more_hover)
        moreRadioButton?.tag = "true"
        tab_outer_layout?.setBackgroundColor(Color.parseColor("#e5eff2"))
        tab_outer_layout?.visibility = View.VISIBLE
        stateslinear?.visibility = View.VISIBLE
        rbFirst?.visibility = View.VISIBLE
        mapRadioButton?.visibility = View.VISIBLE
        if (cacheData != null && cacheData!!.enableAlerts && !cacheData!!.enableCustomerPickup
            && !cacheData!!.enableOrderLevelOtp && !cacheData!!.isLimitedCarrier
            && !"Velocity".equals(cacheData!!.businessType, ignoreCase = true)) {
            alertsRb?.visibility = View.VISIBLE
            alertsTetxView?.visibility = View.VISIBLE
            alertsLayout?.visibility = View.VISIBLE
        } else alertsLayout?.visibility = View.GONE
        if (cacheData != null && cacheData!!.enableDriverChecklist) {
            checklistRadioButton?.visibility = View.VISIBLE
            checklistLayout?.visibility = View.VISIBLE
        } else {
            checklistRadioButton?.visibility = View.GONE
            checklistLayout?.visibility = View.GONE
        }
        // The selected date is parsed once per format. DATE uses the user's configured dateFormat
        // and DATESYNC uses the fixed yyyy-MM-dd pattern. A null calendar from the parser throws
        // at the !! before the activity starts.
        val intent = Intent(this@TabManager, EditServiceUnitActivity::class.java)
        val formatter = SimpleDateFormat(cacheData?.dateFormat, Locale.ENGLISH)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
        val date = formatter.format(
            Utils.getCalendarFromMMDDYYYY(
                cacheData?.selectedDate)!!.time)
        val backGround_date = dateFormat.format(
            Utils.getCalendarFromMMDDYYYY(
                cacheData?.selectedDate)!!.time)
        intent.putExtra("DATE", date)
        intent.putExtra("DATESYNC", backGround_date)
        // Stores refresh_list as false before EditServiceUnitActivity is opened.
        getCacheData()?.writeBooleanPreference("refresh_list", false)
        startActivity(intent)
    }

    /**
     * Starts the two-step DVIR selection. It first records whether the current date is today,
     * because the second dialog reads date and currentDateFlag.
     */
    fun onDvirClicked() {
        tabMoreOptions?.visibility = View.GONE
        tab_outer_layout?.visibility = View.VISIBLE
        moreRadioButton?.setBackgroundResource(R.drawable.tab_more_hover)
        moreRadioButton?.tag = "true"
        stateslinear?.visibility = View.VISIBLE
        // The date comes from currentDate, while onMobileRoutingClicked uses selectedDate.
        date = Utils.getCalendarFromMMDDYYYY(cacheData?.currentDate)
        currentDateFlag = Utils.sameDay(date, Utils.today())
        dvirDialogAMPM(this@TabManager, "", "")
    }

    /**
     * The bar is reset and More highlighted only when multi-route is off and driver login is not
     * "true". In every case the states row is shown and ScheduleMonthly is started.
     */
    fun onScheduleClicked() {
        if (!Utils.isMultiRouteEnabled()) {
            // This local copy comes from CacheData.getInstance() and hides the field of the same
            // name inside this block.
            val cacheData = CacheData.getInstance()
            val isDrivingLoginEnabled = "true".equals(cacheData?.enableDriverLogin, ignoreCase = true)
            if (!isDrivingLoginEnabled) {
                tabMoreOptions?.visibility = View.GONE
                tab_outer_layout?.visibility = View.VISIBLE
                clearTabUi()
                moreRadioButton?.setBackgroundResource(R.drawable.tab_more_hover)
                moreRadioButton?.tag = "true"
            }
        }
        stateslinear?.visibility = View.VISIBLE
        startActivity(Intent(this@TabManager, ScheduleMonthly::class.java))
    }

    /**
     * Closes the panel and rebuilds the bar's visibility. The checks run in order and each can
     * override the one before: alerts and checklist from their own flags, then pickup or OTP hides
     * alerts, map and checklist, then Velocity hides alerts and map whatever came earlier.
     */
    private fun onCloseClicked() {
        tabMoreOptions?.visibility = View.GONE
        tab_outer_layout?.setBackgroundColor(Color.parseColor("#e5eff2"))
        tab_outer_layout?.visibility = View.VISIBLE
        stateslinear?.visibility = View.VISIBLE
        rbFirst?.visibility = View.VISIBLE
        mapRadioButton?.visibility = View.VISIBLE

        // Checking if Alerts Flag is true or false to show or hide the alert tab
        if (cacheData != null && cacheData!!.enableAlerts && !cacheData!!.isLimitedCarrier) {
            alertsRb?.visibility = View.VISIBLE
            alertsTetxView?.visibility = View.VISIBLE
            alertsLayout?.visibility = View.VISIBLE
        } else alertsLayout?.visibility = View.GONE
        //Checking the flag to show or hide the CheckList Tab
        if (cacheData != null && cacheData!!.enableDriverChecklist) {
            checklistRadioButton?.visibility = View.VISIBLE
            checklistLayout?.visibility = View.VISIBLE
        } else {
            checklistRadioButton?.visibility = View.GONE
            checklistLayout?.visibility = View.GONE
        }
        //checking customer pickup and order level OTP flags and hiding the tabs if set
        if ((cacheData != null && cacheData!!.enableCustomerPickup ||
                cacheData != null && cacheData!!.enableOrderLevelOtp)
        ) {
            alertsLayout?.visibility = View.GONE
            mapLayout?.visibility = View.GONE
            checklistLayout?.visibility = View.GONE
        }
        // For a Velocity account with alerts enabled, the first block shows alerts and this block
        // hides them again.
        if ("Velocity".equals(getCacheData()?.businessType, ignoreCase = true)) {

            // If business type is Velocity the alerts and maps tabs should be hidden
            alertsRb?.visibility = View.GONE
            alertsTetxView?.visibility = View.GONE
            alertsLayout?.visibility = View.GONE
            mapRadioButton?.visibility = View.GONE
            mapTextView?.visibility = View.GONE
            mapLayout?.visibility = View.GONE
        }
    }

    /**
     * Resets every bar button to its unselected drawable and regular font and sets More's tag to
     * "false". It also looks up the button fields again from the layout on each call, and hides
     * the buttons that the flags disable. Callers apply the hover style to the chosen button after
     * this call.
     */
    private fun clearTabUi() {
        rbZero = findViewById(R.id.zero) as RelativeLayout?
        rbZero?.setBackgroundResource(R.drawable.tab_routing)
        rbFirst = findViewById(R.id.first) as RelativeLayout?
        rbFirst?.setBackgroundResource(R.drawable.tab_service_orders)
        alertsRb = findViewById(R.id.alertsRadioButton) as RelativeLayout?
        alertsRb?.setBackgroundResource(R.drawable.tab_alert)
        mapRadioButton = findViewById(R.id.mapRadioButton) as RelativeLayout?
        mapRadioButton?.setBackgroundResource(R.drawable.tab_map)
        moreRadioButton = findViewById(R.id.moreRadioButton) as RelativeLayout?
        moreRadioButton?.setBackgroundResource(R.drawable.tab_more)
        moreRadioButton?.tag = "false"
        checklistRadioButton = findViewById(R.id.checklistButton) as RelativeLayout?
        checklistRadioButton?.setBackgroundResource(R.drawable.tab_driver_checklist)
        // A null cache leaves the checklist and alerts visibility unchanged, because these checks
        // need cacheData and a false flag.
        if (getCacheData() != null && !getCacheData()!!.enableDriverChecklist) {
            checklistRadioButton?.visibility = View.GONE
            checklistLayout?.visibility = View.GONE
        }
        if (getCacheData() != null && !getCacheData()!!.enableAlerts) {
            alertsRb?.visibility = View.GONE
            alertsTetxView?.visibility = View.GONE
            alertsLayout?.visibility = View.GONE
        }
        // The routes button is shown only for the Velocity business type, which in turn never
        // shows alerts or map, matching the tabs added in onCreate.
        if ("Velocity".equals(getCacheData()?.businessType, ignoreCase = true)) {
            alertsRb?.visibility = View.GONE
            alertsTetxView?.visibility = View.GONE
            alertsLayout?.visibility = View.GONE
            mapRadioButton?.visibility = View.GONE
            mapTextView?.visibility = View.GONE
            mapLayout?.visibility = View.GONE
        } else {
            rbZero?.visibility = View.GONE
            routeTextView?.visibility = View.GONE
            routeslayout?.visibility = View.GONE
        }
        // The route label gets only the unselected colour here, and its font is not reset.
        routeTextView?.setTextColor(ContextCompat.getColor(this, R.color.tab_bar_text_unselected_color))
        ordersTextView?.setTextColor(ContextCompat.getColor(this, R.color.tab_bar_text_unselected_color))
        ordersTextView?.typeface = Utils.DMSansRegular(this)
        checklistTextView?.setTextColor(ContextCompat.getColor(this, R.color.tab_bar_text_unselected_color))
        checklistTextView?.typeface = Utils.DMSansRegular(this)
        alertsTetxView?.setTextColor(ContextCompat.getColor(this, R.color.tab_bar_text_unselected_color))
        alertsTetxView?.typeface = Utils.DMSansRegular(this)
        mapTextView?.setTextColor(ContextCompat.getColor(this, R.color.tab_bar_text_unselected_color))
        mapTextView?.typeface = Utils.DMSansRegular(this)
        //checking customer pickup and order level OTP flags and hiding the tabs
        if (cacheData != null && cacheData!!.enableCustomerPickup ||
            cacheData != null && cacheData!!.enableOrderLevelOtp
        ) {
            mapRadioButton?.visibility = View.GONE
            mapLayout?.visibility = View.GONE
            checklistRadioButton?.visibility = View.GONE
            checklistLayout?.visibility = View.GONE
            alertsRb?.visibility = View.GONE
            alertsTetxView?.visibility = View.GONE
            alertsLayout?.visibility = View.GONE
        }
    }

    /**
     * Performs the first clearTabUi and wires each bar layout to select its tab by tag and then
     * highlight itself. Tags not added in onCreate, such as route or alerts_activity when
     * disabled, match no tab.
     */
    private fun setupUI() {
        clearTabUi()
        routeslayout?.setOnClickListener {
            tabHost?.setCurrentTabByTag("route")
            clearTabUi()
            rbZero?.setBackgroundResource(R.drawable.tab_routing_hover)
            routeTextView?.setTextColor(ContextCompat.getColor(this@TabManager, R.color.tab_bar_text_selected_color))
            // After the route tab is selected, this activity finishes.
            finish()
        }
        ordersLayout?.setOnClickListener {
            tabHost?.setCurrentTabByTag("service_order")
            clearTabUi()
            ordersTextView?.typeface = Utils.DMSansBold(this@TabManager)
            rbFirst?.setBackgroundResource(R.drawable.tab_service_orders_hover)
            ordersTextView?.setTextColor(
                ContextCompat.getColor(
                    this@TabManager,
                    R.color.tab_bar_text_selected_color))
            ordersTextView?.typeface = Utils.DMSansBold(this@TabManager)
        }
        alertsLayout?.setOnClickListener {
            tabHost?.setCurrentTabByTag("alerts_activity")
            clearTabUi()
            alertsRb?.setBackgroundResource(R.drawable.tab_alert_hover)
            alertsTetxView?.setTextColor(
                ContextCompat.getColor(
                    this@TabManager,
                    R.color.tab_bar_text_selected_color))
            alertsTetxView?.typeface = Utils.DMSansBold(this@TabManager)
        }
        checklistLayout?.setOnClickListener {
            tabHost?.setCurrentTabByTag("driver_checklist")
            clearTabUi()
            checklistRadioButton?.setBackgroundResource(R.drawable.tab_driver_checklist_hover)
            checklistTextView?.setTextColor(
                ContextCompat.getColor(
                    this@TabManager,
                    R.color.tab_bar_text_selected_color))
            checklistTextView?.typeface = Utils.DMSansBold(this@TabManager)
        }
        mapLayout?.setOnClickListener {
            tabHost?.setCurrentTabByTag("maps")
            clearTabUi()
            mapRadioButton?.setBackgroundResource(R.drawable.tab_map_hover)
            mapTextView?.setTextColor(ContextCompat.getColor(this@TabManager, R.color.tab_bar_text_selected_color))
            mapTextView?.typeface = Utils.DMSansBold(this@TabManager)
        }
    }

    /**
     * Unregisters both receivers and stops the progress dialog inside one try. An exception at any
     * step skips the rest of the block, and super.onDestroy still runs.
     */
    public override fun onDestroy() {
        try {
            unregisterReceiver(gcmBroadcastReceiver)
            unregisterReceiver(logoutBroadcastReceiver)
            customProgressDialog.stop()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * A message that arrives while the activity already exists is sent through the same
     * DISPLAY_MESSAGE broadcast as a launch message.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.hasExtra("message")) {
            showInstantMessageDialog(intent)
        }
    }

    /**
     * Copies the "message" extra into a DISPLAY_MESSAGE broadcast for gcmBroadcastReceiver. A
     * missing extra is passed on as null.
     */
    private fun showInstantMessageDialog(intent: Intent) {
        val displayMessageIntent = Intent("com.caldetia.servicemanager.DISPLAY_MESSAGE")
        displayMessageIntent.putExtra("message", intent.getStringExtra("message"))
        // Restricting the broadcast to this app's package keeps other apps from receiving the
        // message.
        displayMessageIntent.setPackage(getApplicationContext().getPackageName())
        sendBroadcast(displayMessageIntent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    fun switchToServiceOrder() {
        tabHost?.setCurrentTabByTag("service_order")
        clearTabUi()
        rbFirst?.setBackgroundResource(R.drawable.tab_service_orders_hover)
        cacheData?.serviceOrderActivityGroup?.resetTab()
        ordersTextView?.typeface = Utils.DMSansBold(this@TabManager)
        ordersTextView?.setTextColor(ContextCompat.getColor(this@TabManager, R.color.tab_bar_text_selected_color))
    }

    /**
     * Reads the cache lazily by casting the Application to CacheData, so the app's Application
     * class must be CacheData or this throws ClassCastException. Later calls return the stored
     * field.
     */
    private fun getCacheData(): CacheData? {
        if (cacheData == null) cacheData = application as CacheData
        return cacheData
    }

    private fun checkNetworkConnectivityToShowDialog(): Boolean {
        val cm = getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = cm.activeNetworkInfo
        return network?.isConnected ?: false
    }

    /**
     * Sends order events still held in the local buffer table to the server on a background
     * thread; it returns 0 and leaves nothing to the UI.
     */
    inner class OrderStatusSync : AsyncTask<String?, Void?, Int>() {
        override fun onPreExecute() {
        }

        /**
         * Works through each pending buffer in turn. A buffer whose sync does not return
         * RemoteAPI.SUCCESS stays in the table and is offered again on the next run, and with no
         * internet nothing is sent.
         */
        override fun doInBackground(vararg params: String?): Int {
            val serviceOrderEventBuffers =
                ServiceOrderEventBufferDataAccess.fetchPending()
            // The pending list is fetched before the connectivity check, so with no connection the
            // rows are read but left untouched.
            if (Utils.isInternetAvailable(applicationContext)) {
                for (buffer in serviceOrderEventBuffers) {
                    val api = getCacheData()?.let { RemoteAPI(it) }
                    val status = api?.syncBufferEvent(buffer)
                    // On success the row is deleted and the local service order takes the buffered
                    // status, so the local copy matches what the server accepted.
                    if (status != null && status == RemoteAPI.SUCCESS) {
                        cacheData?.buffer = "EventBuffer"
                        ServiceOrderEventBufferDataAccess.deleteServiceOrderEventBuffer(buffer.buffer_id)
                        // Preferences keyed "service_order_status_" plus the order id hold a
                        // status for each order, for example "service_order_status_42".
                        val result = getCacheData()?.readStringPreference("service_order_status_" + buffer.id)
                        val serviceOrderManager =
                            ServiceOrderManager(this@TabManager)
                        val s = serviceOrderManager.getServiceOrder(buffer.id)
                        if (s != null) {
                            s.serviceOrderStatus = buffer.serviceOrderStatus
                            serviceOrderManager.save(s)
                        }
                        // The stored status is cleared only when it still equals the status just
                        // synced. For example, a stored "Completed" for order 42 with a buffer
                        // carrying "Completed" is removed and rewritten as an empty string, while
                        // a newer, different status is kept.
                        if (result != null && result == buffer.serviceOrderStatus) {
                            getCacheData()?.removePreference("service_order_status_" + buffer.id)
                            getCacheData()?.writePreference("service_order_status_" + buffer.id, "")
                        }
                    }
                }
            }
            return 0
        }

        override fun onPostExecute(result: Int) {
        }
    }

    /**
     * First DVIR dialog: picks pre-route (AM) or post-route (PM), with pre-route checked by
     * default. Closing or cancelling goes back to the service order tab; the positive button opens
     * dvirDialog.
     */
    private fun dvirDialogAMPM(context: Context,titleText: String,buttonText: String) {
        val dialog = Dialog(context, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.select_dvir1)
        val title = dialog.findViewById<TextView>(R.id.headerTextTitle)
        title.text = res?.getString(R.string.dvir_select_a_report)
        val positiveButton = dialog.findViewById<Button>(R.id.positiveButton)
        val negativeButton = dialog.findViewById<Button>(R.id.negativeButton)
        val pre_route_rb = dialog.findViewById<RadioButton>(R.id.pre_route)
        val post_route_rb = dialog.findViewById<RadioButton>(R.id.post_route)
        val close_btn = dialog.findViewById<ImageButton>(R.id.close_btn)
        // Because one option is always checked, the positive button always reaches one of the two
        // branches unless the user unchecks both.
        pre_route_rb.setChecked(true)

        close_btn.setOnClickListener {
            try {
                dialog.cancel()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            tabHost?.setCurrentTabByTag("service_order")
            clearTabUi()
            ordersTextView?.typeface = Utils.DMSansBold(this@TabManager)
            rbFirst?.setBackgroundResource(R.drawable.tab_service_orders_hover)
            ordersTextView?.setTextColor(
                ContextCompat.getColor(
                    this@TabManager,
                    R.color.tab_bar_text_selected_color
                )
            )
        }
        // strAMPM must be set before dvirDialog, since that dialog's positive button reads it. The
        // first dialog closes only after the second is built.
        positiveButton?.setOnClickListener {
            try {
                if (pre_route_rb.isChecked) {
                    strAMPM = "AM"
                    var context = getApplicationContext()
                    // dvirDialog builds its Dialog with this activity and does not use the context
                    // argument.
                    dvirDialog(context,"","")
                    dialog.cancel()
                } else if (post_route_rb.isChecked) {
                    strAMPM = "PM"
                    var context = getApplicationContext()
                    dvirDialog(context,"","")
                    dialog.cancel()
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        negativeButton?.setOnClickListener {
            try {
                dialog.cancel()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            tabHost?.setCurrentTabByTag("service_order")
            clearTabUi()
            ordersTextView?.typeface = Utils.DMSansBold(this@TabManager)
            rbFirst?.setBackgroundResource(R.drawable.tab_service_orders_hover)
            ordersTextView?.setTextColor(
                ContextCompat.getColor(
                    this@TabManager,
                    R.color.tab_bar_text_selected_color
                )
            )
        }
        // consume every key, including back
        dialog.setOnKeyListener { _, _, _ -> true }
        // show() is wrapped so a failure to show the window is only printed.
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Second DVIR dialog, reusing the same layout: the report group is swapped for the form group,
     * with new, submitted or downloaded forms. The positive button returns the bar to service
     * orders and starts DVIRScreen with am_pm, currtflag and form_type.
     */
    private fun dvirDialog(context: Context, titleText: String, buttonText: String) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.select_dvir1)
        dialog.setCancelable(false)
        val title = dialog.findViewById<TextView>(R.id.headerTextTitle)
        title.text = res?.getString(R.string.dvir_select_a_form)
        val select_report_group = dialog.findViewById<RadioGroup>(R.id.select_report_group)
        val select_form_group = dialog.findViewById<RadioGroup>(R.id.select_form_group)
        val positiveButton = dialog.findViewById<Button>(R.id.positiveButton)
        val negativeButton = dialog.findViewById<Button>(R.id.negativeButton)
        val submitted_form_rb = dialog.findViewById<RadioButton>(R.id.submitted_form_rb)
        val new_form_rb = dialog.findViewById<RadioButton>(R.id.new_form_rb)
        val download_form_rb = dialog.findViewById<RadioButton>(R.id.download_form_rb)
        new_form_rb.setChecked(true)
        val close_btn: ImageButton = dialog.findViewById(R.id.close_btn)
        val headerText = dialog.findViewById<TextView>(R.id.headerText)
        headerText?.text = res?.getString(R.string.dvir_screen_please_select)
        // select_form_group is used without a null check while select_report_group has one, so the
        // layout must contain the form group.
        select_form_group.setVisibility(View.VISIBLE)
        select_report_group?.setVisibility(View.GONE)
        close_btn.setOnClickListener {
            try {
                dialog.cancel()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            tabHost?.setCurrentTabByTag("service_order")
            clearTabUi()
            ordersTextView?.typeface = Utils.DMSansBold(this@TabManager)
            rbFirst?.setBackgroundResource(R.drawable.tab_service_orders_hover)
            ordersTextView?.setTextColor(
                ContextCompat.getColor(
                    this@TabManager,
                    R.color.tab_bar_text_selected_color
                )
            )
        }
        // A new form is offered only for today and only outside read-only mode. Otherwise the
        // option is hidden and unchecked, which leaves no option checked by default.
        if ((!Utils.sameDay(date, Utils.today()) || Utils.isReadOnlyMode()) && new_form_rb != null) {
            new_form_rb.visibility = View.GONE
            new_form_rb.setChecked(false)
        }
        positiveButton?.setOnClickListener {
            tabHost?.setCurrentTabByTag("service_order")
            clearTabUi()
            ordersTextView?.typeface = Utils.DMSansBold(this@TabManager)
            rbFirst?.setBackgroundResource(R.drawable.tab_service_orders_hover)
            ordersTextView?.setTextColor(
                ContextCompat.getColor(
                    this@TabManager,
                    R.color.tab_bar_text_selected_color
                )
            )
            val dvirScreen = Intent(this@TabManager, DVIRScreen::class.java)
            dvirScreen.putExtra("am_pm", strAMPM)
            dvirScreen.putExtra("currtflag", currentDateFlag)
            // When no option is checked, no form_type extra is added and DVIRScreen starts without
            // it.
            if (submitted_form_rb.isChecked) {
                dvirScreen.putExtra("form_type", "submitted")
            } else if (new_form_rb.isChecked) {
                dvirScreen.putExtra("form_type", "new")
            } else if (download_form_rb.isChecked) {
                dvirScreen.putExtra("form_type", "download")
            }
            startActivity(dvirScreen)
            try {
                dialog.cancel()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }
        negativeButton?.setOnClickListener {
            try {
                dialog.cancel()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            tabHost?.setCurrentTabByTag("service_order")
            clearTabUi()
            ordersTextView?.typeface = Utils.DMSansBold(this@TabManager)
            rbFirst?.setBackgroundResource(R.drawable.tab_service_orders_hover)
            ordersTextView?.setTextColor(
                ContextCompat.getColor(
                    this@TabManager,
                    R.color.tab_bar_text_selected_color
                )
            )
        }
        // consume every key, including back
        dialog.setOnKeyListener { _, _, _ -> true }
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onScrollChanged(
        scrollView: ObservableScrollView?, x: Int, y: Int, oldx: Int,
        oldy: Int,
    ) {
    }

    /**
     * Drives the logout and update flow from cacheData.logoutString. "logout" or "update" starts
     * UpdateData, which sends LOGOUT again with the next state. "logout_updated" clears the state
     * and logs out, "updated" clears it and reports success, and any other value, including null
     * or empty, shows the network failure dialog.
     */
    inner class LogoutBroadCastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val status = getCacheData()?.logoutString
            if (status != null) {
                // The first pass of both requests flushes the buffers through UpdateData; the
                // second pass, started by UpdateData's broadcast, decides the outcome.
                if ("logout" == status || "update" == status) {
                    updateData = UpdateData(context)
                    updateData?.execute()
                } else if ("logout_updated" == status) {
                    getCacheData()?.logoutString = ""
                    logout()
                } else if ("updated" == status) {
                    getCacheData()?.logoutString = ""
                    Utils.showErrorMessageListener(
                        this@TabManager,
                        res?.getString(R.string.updated),
                        res?.getString(R.string.updated_success),
                        null
                    )
                    if (tabHost?.currentTabTag == "info") {
                    }
                } else {
                    // The offline path of UpdateData sets logoutString to "" before broadcasting,
                    // which ends here.
                    showNetWorkDialog()
                }
            } else showNetWorkDialog()
        }
    }

    private fun showNetWorkDialog() {
        Utils.showErrorMessage(
            this,
            res?.getString(R.string.dialog_failure_network_title),
            res?.getString(R.string.unable_to_connect_on_upload))
    }

    /**
     * Flushes all data buffers on a background thread while the progress dialog shows, then picks
     * the next logout state and sends LOGOUT again to LogoutBroadCastReceiver.
     */
    inner class UpdateData(var context: Context) : AsyncTask<String?, Void?, Int>() {
        /**
         * Weak reference to the TabManager, used only to check that the activity is not finishing
         * before an error dialog is shown.
         */
        private var showDialog: WeakReference<TabManager>?
        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))
        }

        /**
         * The sync_status preference is "true" for the duration of flushAllBuffers(false) and
         * "false" afterwards. The returned value is RemoteAPI.NO_DATA in every case.
         */
        override fun doInBackground(vararg params: String?): Int {
            var response = RemoteAPI.NO_DATA
            CacheData.getInstance().setStringPreference("sync_status", "true")
            val dataService = DataServiceManager(context)
            CacheData.getInstance().writeBooleanPreference("error_status_upload_now", true)
            // error_status_upload_now is set to true before the flush and only set to false again
            // by the pending-buffers error path in onPostExecute.
            dataService.flushAllBuffers(false)
            CacheData.getInstance().setStringPreference("sync_status", "false")
            return response
        }

        /**
         * Maps "update" to "updated" and "logout" to "logout_updated", and any other status to an
         * empty string.
         */
        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            val status = getCacheData()?.logoutString
            val logoutIntent = Intent("com.caldetia.servicemanager.LOGOUT")
            logoutIntent.setPackage(context.packageName)
            var logoutStatus = ""
            // For example, a status of "logout" with every buffer flushed becomes
            // "logout_updated", and the receiver then calls logout().
            if (status == "update") {
                logoutStatus = "updated"
            } else if (status == "logout") {
                logoutStatus = "logout_updated"
            }
            // With no pending buffers the new state is stored and broadcast. When buffers remain
            // and the device is offline, the state is cleared and the receiver shows the network
            // dialog.
            if (getCacheData() != null && !getCacheData()!!.hasPendingBuffers()) {
                getCacheData()?.logoutString = logoutStatus
                sendBroadcast(logoutIntent)
            } else if (!Utils.isInternetAvailable(this@TabManager)) {
                getCacheData()?.logoutString = ""
                sendBroadcast(logoutIntent)
            } else if (status != "update") {
                // The error dialog is skipped when the activity has been collected or is
                // finishing.
                if (showDialog?.get() != null && showDialog?.get()?.isFinishing == false) {
                    Utils.showErrorMessage(
                        context,
                        res?.getString(R.string.dialog_failure_network_title),
                        res?.getString(R.string.dialog_failure_network))
                    CacheData.getInstance().writeBooleanPreference("error_status_upload_now", false)
                }
            }
        }

        /**
         * The constructor casts context to TabManager, so UpdateData must be created with a
         * TabManager or it throws ClassCastException.
         */
        init {
            showDialog = WeakReference((context as TabManager))
        }
    }
}
