/*
 * Hosts a screen that swaps a route list fragment and an alerts fragment in one container, under a
 * date header with previous and next day buttons. The selected date is pushed to Utils and to the
 * CacheData singleton, and onResume reads it back from the cache, so it survives visits to other
 * screens. A receiver for the display-message action is registered while routes are shown, and
 * unregistered when switching to alerts, pausing or being destroyed. An inner receiver and the
 * UpdateData task pass a logoutString state back and forth: "update" or "logout" starts a buffer
 * flush, and the task then writes a follow-up state and broadcasts the logout action.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.AsyncTask
import android.os.Bundle
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.caldetia.servicemanager.Utils.Companion.getCustomDateFormat
import com.caldetia.servicemanager.Utils.Companion.getNextDay
import com.caldetia.servicemanager.Utils.Companion.getPrevDay
import com.caldetia.servicemanager.Utils.Companion.sameDay
import com.caldetia.servicemanager.Utils.Companion.setSelected_route_date
import com.caldetia.servicemanager.Utils.Companion.today
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog

import java.lang.ref.WeakReference
import java.util.Calendar

class RouteListActivity : RouteBaseActivity()  {
    private lateinit var routeListFragment: RouteListFragment
    private lateinit var routeAlertsFragment: RouteAlertsFragment
    var bottomNavigationView: BottomNavigationView? = null
    private var date: Calendar? = null
    private var dateText: TextView? = null
    var nextDayButton: ImageView? = null
    var prevDayButton: ImageView? = null
    private var cacheData: CacheData? = null
    private var searchIcon: ImageButton? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    /**
     * Created once in onCreate and reused for every register and unregister pair below.
     */
    private var gcmBroadcastReceiver: DispatchTrackMessageBroadcastReceiver? = null
    private var updateData: UpdateData? = null
    private lateinit var refreshButton:ImageButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.route_list_activity)
        cacheData = CacheData.getInstance()
        searchIcon = findViewById<ImageButton>(R.id.searchIcon)
        searchIcon?.visibility = GONE
        customProgressDialog = CustomProgressDialog(this)
        gcmBroadcastReceiver = DispatchTrackMessageBroadcastReceiver()
        // The screen always opens on today; the day buttons move the date from there.
        date = today()
        setSelected_route_date(date)
        dateText = findViewById<TextView>(R.id.dateText)
        bottomNavigationView = findViewById<BottomNavigationView>(R.id.bottomNavigationView)
        bottomNavigationView?.itemIconTintList =null
        nextDayButton = findViewById(R.id.nextDayButton)
        prevDayButton = findViewById(R.id.prevDayButton)
        var settingsButton = findViewById<ImageButton>(R.id.settingsButton)
        settingsButton?.setOnClickListener {
            it.tag = "route"
            // The tag is set before the base click handler runs, so the base class sees the click
            // as coming from the route screen.
            super.onClick(it)
        }
        refreshButton=findViewById(R.id.refreshButton)
        refreshButton.setOnClickListener {
            var fragment = supportFragmentManager.findFragmentById(R.id.flFragment)
            // The check uses whatever fragment the container holds at click time. Any other
            // fragment, or an empty container, sends the refresh to the alerts fragment. The
            // lateinit fragments are assigned further down, which works because a click can only
            // arrive after onCreate returns.
            if (fragment != null && fragment == routeListFragment) {
                routeListFragment.refreshButtonClicked()
            } else {
                routeAlertsFragment.refreshButtonClicked()

            }
        }
        routeListFragment = RouteListFragment()
        routeAlertsFragment = RouteAlertsFragment()
        setCurrentFragment(routeListFragment)

        bottomNavigationView?.setOnNavigationItemSelectedListener {
            when (it.itemId) {
                R.id.routes -> {
                    setCurrentFragment(routeListFragment)
                    // registerGcmReceiver unregisters first, so picking the routes tab again never
                    // adds a second registration.
                    registerGcmReceiver()
                    prevDayButton?.visibility = VISIBLE
                    nextDayButton?.visibility = VISIBLE
                }
                R.id.alerts -> {
                    setCurrentFragment(routeAlertsFragment)
                    prevDayButton?.visibility = INVISIBLE
                    nextDayButton?.visibility = INVISIBLE
                    // Unregistering a receiver that is not registered throws, for example when
                    // alerts is picked twice in a row; the exception is caught and only printed.
                    try {
                        unregisterReceiver(gcmBroadcastReceiver)
                    }catch (e: Exception){
                        e.printStackTrace()
                    }
                }
            }

            // Returning true lets the bottom bar show the tapped item as selected.
            true
        }
        date?.run {
            setDateTitleText(this)
        }
        prevDayButton?.setOnClickListener {
            prevDayButtonClicked()
        }
        nextDayButton?.setOnClickListener {
            nextDayButtonClicked()
        }
        // First registration. The onResume that follows calls registerGcmReceiver, which removes
        // this registration before adding it again.
        try {
            registerReceiver(
                gcmBroadcastReceiver,
                IntentFilter("com.caldetia.servicemanager.DISPLAY_MESSAGE")
            )
        } catch(ex: Exception){
            ex.printStackTrace()
        }

    }
    /**
     * Unregisters and then registers again, so the receiver ends up registered exactly once
     * whatever state it started in. The first failure is swallowed on purpose.
     */
    private fun registerGcmReceiver() {
        try {
            unregisterReceiver(gcmBroadcastReceiver)
        } catch (e: Exception) {
        }
        try {
            registerReceiver(
                gcmBroadcastReceiver,
                IntentFilter("com.caldetia.servicemanager.DISPLAY_MESSAGE")
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    /**
     * commit() is asynchronous. findFragmentById may still return the old fragment, or null, until
     * the transaction runs.
     */
    private fun setCurrentFragment(fragment:Fragment) {
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.flFragment, fragment)
        ft.commit()
    }

    /**
     * The header reads as the today label or the other label, then a space, then
     * getCustomDateFormat(cal). Which label is used depends only on whether cal falls on the same
     * day as today().
     */
    fun setDateTitleText(cal: Calendar){
        val isToday = sameDay(cal, today())
        if (isToday ) {
            var dateString =
                resources?.getString(R.string.routes_today_label) +
                        " " + getCustomDateFormat(cal)
            dateText?.text = dateString

        }else{
            var dateString =
                    resources?.getString(R.string.routes_other_label) + " " + (getCustomDateFormat(cal))
            dateText?.text = dateString
        }
    }
    /**
     * Ignores the day relation and always uses the alert label with the given date.
     */
    fun setAlertDateTitleText(cal: Calendar){
            var dateString =
                    resources?.getString(R.string.routes_alert_today_label) + " " + (getCustomDateFormat(cal))
            dateText?.text = dateString
    }
    /**
     * The button is disabled before the date moves. If date is null, it stays null and only the
     * fragment branch below still runs.
     */
    private fun nextDayButtonClicked() {
        nextDayButton?.isEnabled = false
        date = date?.run {
            getNextDay(this)
        }
        setSelected_route_date(date)
        // Stored in the cache because onResume restores date from routeSelectedDate.
        cacheData?.routeSelectedDate = date
        date?.run{
            setDateTitleText(this)
        }
        var fragment = supportFragmentManager.findFragmentById(R.id.flFragment)
        if (fragment != null && fragment == routeListFragment){
            // The list fragment reloads its routes for the new date and gets that date. The alerts
            // fragment ignores the date and just reloads its chat history.
            date?.let { routeListFragment.getRoutesAsync(it) }
            routeListFragment.hideNoRouteLayout()
            date?.let { routeListFragment.setDate(it) }
        }else{
            routeAlertsFragment.callChatHistoryAsync()
        }
    }

    /**
     * Mirror of nextDayButtonClicked, stepping with getPrevDay instead.
     */
    private fun prevDayButtonClicked() {
        prevDayButton?.isEnabled = false
        date = date?.run {
            getPrevDay(this)
        }
        setSelected_route_date(date)
        cacheData?.routeSelectedDate = date
        date?.run{
            setDateTitleText(this)
        }
        var fragment = supportFragmentManager.findFragmentById(R.id.flFragment)
        if (fragment != null && fragment == routeListFragment){
            date?.let { routeListFragment.getRoutesAsync(it) }
            routeListFragment.hideNoRouteLayout()
            date?.let { routeListFragment.setDate(it) }
        }else{
            routeAlertsFragment.callChatHistoryAsync()

        }
    }

    override fun onResume() {
        super.onResume()
        // On the first resume the container may still be empty because the commit is pending. null
        // is not the alerts fragment, so the receiver is registered.
        if (supportFragmentManager.findFragmentById(R.id.flFragment) != routeAlertsFragment) {
            registerGcmReceiver()
        }
        // A date in the cache overrides the local one; an empty cache leaves the local date
        // unchanged.
        CacheData.getInstance().routeSelectedDate?.run {
            date = this
        }
        // The "route" flag is read once and cleared at once, so the reassignment below happens at
        // most once per time the flag is set.
        if(date != null && CacheData.getInstance().readBooleanPreference("route")) {
            CacheData.getInstance().writeBooleanPreference("route", false)
           if( CacheData.getInstance().routeSelectedDate!= null){
               date = CacheData.getInstance().routeSelectedDate
           }
        }
        var fragment = supportFragmentManager.findFragmentById(R.id.flFragment)
        if (fragment != null) {
            // The return below also runs when the cache has no date, so the alerts code at the end
            // never runs while the list is shown.
            if (fragment == routeListFragment){
                cacheData?.routeSelectedDate?.run{
                    setDateTitleText(this)
                    date = this
                    // refreshList starts as true, so the first pass fetches routes for the date
                    // and later passes load from the database. It stays that way until something
                    // sets the flag back to true.
                    if(refreshList){
                        routeListFragment.getRoutesAsync(this)
                    }
                    else{
                        routeListFragment.getRoutesFromDB()
                    }
                    refreshList = false

                }
                return
            }
        }
        // Reached when the alerts fragment is shown or the container holds nothing yet. The alert
        // header always shows today here.
        setAlertDateTitleText(today())
        routeAlertsFragment.callChatHistoryAsync()
    }
    override fun onPause() {
        super.onPause()
        try {
            // Unregistering in onPause keeps the display-message receiver active only while the
            // activity is in the foreground.
            unregisterReceiver(gcmBroadcastReceiver)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }
    override fun onDestroy() {
        try {
            // A second unregister is expected to fail after onPause and is caught.
            unregisterReceiver(gcmBroadcastReceiver)
        }catch (e: Exception){
            e.printStackTrace()
        }
        super.onDestroy()
    }

    private fun showNetWorkDialog() {
        Utils.showErrorMessage(
            this,
            resources?.getString(R.string.dialog_failure_network_title),
            resources?.getString(R.string.unable_to_connect_on_upload)
        )
    }

    fun logout(){
        Logout(this).execute()
    }

    /**
     * Falls back to the Application object cast to CacheData when the field is null.
     */
    private fun getCacheData(): CacheData? {
        if (cacheData == null) {
            cacheData = application as CacheData
        }
        return cacheData
    }

    /**
     * Dispatches on logoutString. A null value shows the network dialog. "update" and "logout"
     * start a flush. "updated" and "logout_updated" clear the state and finish the step. Any other
     * value, including the empty string, also shows the network dialog.
     */
    inner class LogoutBroadCastReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            var logoutString = getCacheData()?.logoutString
            if(logoutString == null){
                showNetWorkDialog()
                return
            }
            when{
                logoutString.equals("update")||
                        logoutString.equals("logout")->{
                    updateData = UpdateData(context)
                    updateData?.execute()
                }
                logoutString.equals("updated")->{
                    getCacheData()?.logoutString =""
                    Utils.showErrorMessageListener(this@RouteListActivity,
                        resources?.getString(R.string.updated),
                        resources?.getString(R.string.updated_success),
                        null)
                    // Only an Info activity gets its update layout refreshed and the upload-error
                    // flag cleared.
                    var activity = (context as Activity)
                    if (activity is Info) {
                        activity.setUpdateLayoutVisibility()
                        CacheData.getInstance().writeBooleanPreference("error_status_upload_now", false)
                    }
                }
                logoutString.equals("logout_updated")->{
                    // The state is cleared before logging out, so a later broadcast does not
                    // repeat the logout.
                    getCacheData()?.logoutString =""
                    logout()
                }
                else->{
                    showNetWorkDialog()
                }
            }
        }
    }

    /**
     * The context must be a TabManager, because the init block casts it into a weak reference.
     */
    inner class UpdateData(var context: Context) : AsyncTask<String, Void, Int>() {
        private var showDialog: WeakReference<TabManager>? = null
        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_updating))

        }
        /**
         * The result is always NO_DATA. sync_status reads "true" only while flushAllBuffers runs,
         * and the upload-error flag is raised before the flush.
         */
        override fun doInBackground(vararg params: String): Int {
            val result = RemoteAPI.NO_DATA
            CacheData.getInstance().setStringPreference("sync_status", "true")
            val dsm = DataServiceManager(context)
            CacheData.getInstance().writeBooleanPreference("error_status_upload_now",true)
            dsm.flushAllBuffers(false)
            CacheData.getInstance().setStringPreference("sync_status", "false")
            return result
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            var logoutString = getCacheData()?.logoutString
            val logoutIntent = Intent("com.caldetia.servicemanager.LOGOUT")
            logoutIntent.setPackage(applicationContext.packageName)
            // Next state handed to the logout receiver once the buffers are flushed
            var updateLogout: String = ""
            // Maps the starting state to the follow-up: "update" becomes "updated" and "logout"
            // becomes "logout_updated". Any other state leaves it empty.
            when{
                logoutString.equals("update")-> {updateLogout = "updated"}
                logoutString.equals("logout")-> {updateLogout = "logout_updated"}
            }
            // Once all buffers are flushed, the follow-up state is stored and broadcast. The
            // receiver then shows the success message or logs out.
            if(getCacheData()!=null&& !getCacheData()!!.hasPendingBuffers()){
                getCacheData()?.logoutString = updateLogout
                sendBroadcast(logoutIntent)
            }
            else{
                // When offline, the state is cleared and broadcast. The receiver finds the empty
                // string and shows the network dialog.
                if(!Utils.isInternetAvailable(this@RouteListActivity)) {
                    getCacheData()?.logoutString = ""
                    sendBroadcast(logoutIntent)
                } else if(!logoutString.equals("update")) {
                    if(showDialog?.get() != null){
                        val manager = showDialog?.get()
                        if(manager != null && !manager.isFinishing){
                            Utils.showErrorMessage(
                                context,
                                resources?.getString(R.string.dialog_failure_network_title),
                                resources?.getString(R.string.dialog_failure_network)
                            )
                            CacheData.getInstance().writeBooleanPreference("error_status_upload_now",false)
                        }
                    }
                }

            }

        }

        /**
         * Holding the activity weakly lets the task check later whether that activity is finishing
         * or gone.
         */
        init {
            showDialog = WeakReference(context as TabManager)

        }
    }
    companion object{
        /**
         * A companion field, so the value is shared by every instance of the activity and reset
         * only by code that assigns it.
         */
        var refreshList=true
    }
}
