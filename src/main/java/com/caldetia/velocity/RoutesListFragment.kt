/*
 * Shows one page of routes of a single Type (pending or finished), fetched from the server into
 * the local route and load tables, and opens a chosen route only once its load holds a token from
 * OTP verification. fetchLoads runs FetchLoadsTask, saves each parsed route with saveRoute,
 * overlays local changes from the route buffer table with updateFromBuffer, sorts the list and
 * hands it to the adapter. When the device is offline, or the server reports failure,
 * getDataFromLocalDB builds the list from stored routes instead. A route click goes through
 * GetOtpTask, the OTP dialog and VerifyOtpTask unless its load already has a token.
 * onVerificationComplete then stores the route in the CacheData singleton, refreshes the session
 * with validLogin when online, and starts TabManager. The CacheData singleton carries the login
 * phone and the chosen route between these steps.
 */
package com.caldetia.velocity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.AsyncTask
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import com.caldetia.servicemanager.TabManager
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.room.dataAccess.VelocityBusinessFlagsDataAccess
import com.caldetia.servicemanager.room.dataAccess.VelocityLoadTableDataAccess
import com.caldetia.servicemanager.room.dataAccess.VelocityRouteBufferTableDataAccess
import com.caldetia.servicemanager.room.dataAccess.VelocityRouteTableDataAccess
import com.caldetia.servicemanager.room.entity.VelocityLoadTable
import com.caldetia.servicemanager.room.entity.VelocityRouteTable

import java.net.HttpURLConnection
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * One instance serves one list type, given through the constructor. Paging state lives in
 * currentPage and totalPages and is read by updateBottomBar.
 */
class RoutesListFragment : Fragment {
    /**
     * Created in onViewCreated; the null-safe calls skip list updates if no view has been created
     * yet.
     */
    private var adapter: RoutesAdapter? = null
    /**
     * Set from the server's total_pages on each successful fetch, and 0 when that key is missing.
     * Offline loads leave it unchanged.
     */
    private var totalPages = 1
    /**
     * 1-based. fetchLoads moves it before the request and steps it back only when parsing the
     * response throws.
     */
    private var currentPage = 1
    /**
     * Null when the no-argument constructor is used. sort and FetchLoadsTask then treat the list
     * as finished, and getDataFromLocalDB adds no route at all.
     */
    private var type: Type? = null

    /**
     * Leaves type null; see the type field.
     */
    constructor() : super() {

    }

    /**
     * Sets the list type that decides which loads are requested, how they are merged with the
     * buffer and how they are sorted.
     */
    constructor(type: Type?) : super() {
        this.type = type
    }

    companion object {
        /**
         * Held in the companion, so every instance shares it and the last fragment to create its
         * view wins. The toasts here use it with !!, which needs a view to have been created
         * first.
         */
        var mActivity: Activity? = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.vel_fragment_routes, container, false)
    }

    /**
     * Used only by the OTP tasks; FetchLoadsTask and validLogin build their own RemoteAPI.
     */
    private var remoteAPI: RemoteAPI? = null
    /**
     * Assigned in onViewCreated; showProgressDialog and hideProgressDialog must not run before
     * that.
     */
    private lateinit var customProgressDialog: CustomProgressDialog
    private var cacheData: CacheData? = null
    /**
     * Holds the background re-login started by onVerificationComplete.
     */
    private var loginConfirmation: LoginConfirmation? = null

    /**
     * Parses route dates for sorting only; getTime turns text it cannot parse into 0.
     */
    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
    private var otpDialog: LoadOtpVerificationDialog? = null

    /**
     * Builds every collaborator before the first fetchLoads call, because that call shows the
     * progress dialog and may fill the adapter at once when offline. currentPage goes back to 1
     * each time the view is rebuilt.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentPage = 1
        cacheData = CacheData.getInstance()
        mActivity = activity
        remoteAPI = context?.let { RemoteAPI(it) }
        // The !! throws when the fragment has no context.
        customProgressDialog = context?.let { CustomProgressDialog(it) }!!
        otpDialog = LoadOtpVerificationDialog(context)

        // A load row holding a non-empty token means this route was already verified. The route
        // then skips the OTP exchange and goes straight to onVerificationComplete.
        adapter = RoutesAdapter(object : RoutesAdapter.ClickListener {
            override fun onRouteClicked(route: VelocityRouteTable) {
                route?.let { route ->
                    // check if the otp is required for this route
                    val load = VelocityLoadTableDataAccess.getByRouteId(route.route_id, route.business_host_url)
                    if (load != null && load.token != null && !load.token.equals("", true)) {
                        // Copying the load's token and id onto the route lets CacheData.route
                        // carry them, and LoginConfirmation sends that token as the password.
                        route.token = load.token
                        route.id = load.id
                        // otp already verified for this load, proceed with it
                        onVerificationComplete(route)
                    } else {
                        // otp is required for this load
                        sendOtpRequest(route)
                    }
                }
            }
        })

        view.findViewById<RecyclerView>(R.id.recyclerRoutes).let { recycler ->
            recycler.layoutManager = LinearLayoutManager(context)
            recycler.adapter = adapter
        }

        // The Prev and Next buttons only shift currentPage by one before refetching;
        // updateBottomBar hides them at the page limits.
        view.findViewById<View>(R.id.routesBtnPrevPage).setOnClickListener {
            fetchLoads(Page.PREV)
        }
        view.findViewById<View>(R.id.routesBtnNextPage).setOnClickListener {
            fetchLoads(Page.NEXT)
        }

        // Loads the current page, or the local list when offline.
        fetchLoads()
    }

    private fun showProgressDialog() {
        // Started with an empty message.
        customProgressDialog.start("")
    }

    private fun hideProgressDialog() {
        customProgressDialog.stop()
    }

    /**
     * Asks the server to send an OTP to the login phone for this route's load, then shows the
     * entry dialog on success. The login must match Patterns.PHONE in full, otherwise a toast is
     * shown and no request is sent.
     */
    private fun sendOtpRequest(route: VelocityRouteTable?) {
        val phoneNumber = CacheData.getInstance().login
        val matcher = Patterns.PHONE.matcher(phoneNumber)
        if (!matcher.matches()) {
            Toast.makeText(mActivity!!, getString(R.string.error_otp_invalid_phone), Toast.LENGTH_SHORT).show()
            return
        }

        showProgressDialog()
        // The task starts itself in its init block. The listener is set in the same main-thread
        // step, before onPostExecute can be posted, so the result is never missed. The !! throws
        // when the route is null.
        GetOtpTask(remoteAPI, phoneNumber, route!!).listener = object : GetOtpTask.Listener {
            override fun onGetOtpComplete(response: GetOtpResponse?) {
                hideProgressDialog()
                when (response) {
                    GetOtpResponse.GET_OTP_SUCCESS -> {
                        // The dialog hands the entered code to onVerifyOtpClick, together with the
                        // route captured here.
                        otpDialog?.show(context, object : LoadOtpVerificationDialog.Listener {
                            override fun onOkClick(otp: String) {
                                otp?.let {
                                    onVerifyOtpClick(otp, route)
                                }
                            }
                        })
                        // Opens the keyboard on the dialog's text field so the code can be typed
                        // at once.
                        mActivity?.let { activity ->
                            Utils.showKeyboard(activity, otpDialog?.editText)
                        }
                    }
                    // Any response other than a 200 status lands here, including a response that
                    // could not be parsed.
                    GetOtpResponse.GET_OTP_ERROR -> {
                        context?.let { ctx ->
                            Utils.showErrorMessage(ctx, getString(R.string.error_get_otp_title), getString(R.string.error_get_otp_message))
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Checks that the code has exactly 6 characters before sending it; "12345" or "1234567" only
     * shows a toast. On success the token is saved to the load and the route is opened.
     */
    private fun onVerifyOtpClick(otp: String, route: VelocityRouteTable?) {
        val phoneNumber = CacheData.getInstance().login
        if (otp.length != 6) {
            Toast.makeText(mActivity!!, R.string.error_otp_invalid_otp_length, Toast.LENGTH_SHORT).show()
            return
        }
        mActivity?.let { activity ->
            Utils.hideKeyBoard(activity)
        }

        showProgressDialog()
        // Like GetOtpTask, this task starts in its init, and the listener is set right after in
        // the same main-thread step.
        VerifyOtpTask(remoteAPI, phoneNumber, otp, route!!).listener = object : VerifyOtpTask.Listener {
            override fun onVerifyOtpComplete(response: VerifyOtpResponse?) {
                hideProgressDialog()
                when (response) {
                    VerifyOtpResponse.VERIFY_OTP_SUCCESS -> {
                        // VerifyOtpTask writes the session_id into this enum constant before it
                        // returns success, so the constant is where the token is read from.
                        route.token = VerifyOtpResponse.VERIFY_OTP_SUCCESS.token
                        // Persisting the token first means the next click on this route finds it
                        // and skips the OTP exchange.
                        setLoadToken(route)
                        onVerificationComplete(route)
                    }
                    VerifyOtpResponse.VERIFY_OTP_ERROR -> {
                        // Covers a non-200 status, a missing session_id and an unreadable response
                        // alike.
                        Toast.makeText(mActivity!!, R.string.error_otp_verification, Toast.LENGTH_LONG).show()
                    }
                    else -> {}
                }
            }
        }
    }

    /**
     * Only a load without a stored token (null, as saveRoute inserts it, or empty) is rewritten.
     */
    private fun setLoadToken(route: VelocityRouteTable?) {
        val load = VelocityLoadTableDataAccess.getByRouteId(route!!.route_id, route.business_host_url)
        if (load != null && load.token.isNullOrEmpty()) {
            // Builds a full replacement row that keeps the stored load's id, fills the other
            // fields from the route and takes the phone from CacheData.login.
            val table = VelocityLoadTable()
            table.id = load.id
            table.phone = CacheData.getInstance().login
            table.route_id = route.route_id
            table.name = route.name
            table.status = route.status
            table.date = route.date
            table.active = route.active
            table.finished = route.finished
            table.business_host_url = route.business_host_url
            table.business_name = route.business_name
            table.business_code = route.business_code
            table.token = route.token
            VelocityLoadTableDataAccess.updateRoute(table)
        }
    }

    /**
     * Makes the route current in CacheData, then either re-logs in on a background thread or,
     * offline, applies the business flags stored for this route and host. TabManager is started
     * straight away in both cases, without waiting for the re-login to finish.
     */
    private fun onVerificationComplete(route: VelocityRouteTable?) {
        CacheData.getInstance().route = route
        if (Utils.isInternetAvailable(mActivity)) {
            loginConfirmation = LoginConfirmation(mActivity)
            // Runs on the thread pool executor, so it does not queue behind other AsyncTasks on
            // the default serial executor.
            loginConfirmation!!.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
        } else {
            route?.let { r ->
                val flag = VelocityBusinessFlagsDataAccess.getByRouteId(r.route_id, r.business_host_url)
                flag?.let { flags ->
                    Utils.setBusinessAdminFlags(flags)
                }
            }
        }
        // Clears the refresh_list preference before leaving for TabManager.
        cacheData?.writeBooleanPreference("refresh_list", false)
        // launch main activity
        val intent = Intent().setClass(CacheData.getInstance(), TabManager::class.java)
        startActivity(intent)
    }

    /**
     * Reloads the page now showing, without moving currentPage.
     */
    fun refresh() {
        fetchLoads()
    }

    /**
     * Moves currentPage first and then requests that page, so Next on page 2 asks for page 3.
     * Without a connection it shows the local database list instead, and no request is made.
     */
    private fun fetchLoads(page: Page = Page.SAME) {
        if (page == Page.NEXT) {
            currentPage++
        } else if (page == Page.PREV) {
            currentPage--
        }
        if (!Utils.isInternetAvailable(context)) {
            getDataFromLocalDB()
            return
        }
        showProgressDialog()
        context?.let { ctx ->
            FetchLoadsTask(ctx, type, currentPage).listener = object : FetchLoadsTask.Listener {
                override fun onComplete(response: String) {
                    hideProgressDialog()
                    var obj: JSONObject
                    var hasError = false
                    try {
                        // An empty or non-JSON response throws here and is handled by the catch
                        // below.
                        obj = JSONObject(response)
                        // A missing status reads as -1 and a missing success reads as false.
                        // Either one sends the list to the local database path.
                        val status = obj.optInt("status", -1)
                        hasError = !obj.optBoolean("success")

                        // check the status and success keys to ensure the operation is success
                        if (status != HttpURLConnection.HTTP_OK || hasError) {
                            getDataFromLocalDB()
                        } else {
                            // A missing total_pages gives 0, which hides the Next button.
                            totalPages = obj.optInt("total_pages")
                            // load is successful, write route to cache and db
                            val routes = ArrayList<VelocityRouteTable>()
                            var route: VelocityRouteTable
                            val loads = obj.optJSONArray("loads")

                            // now save loads to local db
                            for (i in 0 until loads.length()) {
                                val load = loads.getJSONObject(i)
                                route = VelocityRouteTable()
                                route.active = load.optBoolean("active")
                                route.business_code = load.getString("business_code")
                                route.business_host_url = load.getString("business_host_url")
                                route.business_name = load.getString("business_name")
                                route.date = load.getString("date")
                                // The server status is matched against "Finished" ignoring case;
                                // "FINISHED" gives finished = true and status "Finished", while
                                // any other text, such as "In Progress", becomes "Open".
                                route.finished = load.getString("status").equals("Finished", true)
                                route.name = load.getString("load_name")
                                route.route_id = load.getString("load_id")
                                route.status = if (load.getString("status").equals("Finished", true)) "Finished" else "Open"
                                // The phone is stamped from the login so getDataFromLocalDB can
                                // find these rows by phone later.
                                route.phone = CacheData.getInstance().login

                                // Saved before the buffer merge, so the route table holds the
                                // server's values and the buffer's changes affect only what is
                                // displayed.
                                saveRoute(route)

                                routes.add(route)
                            }

                            // Applies local changes recorded in the buffer table on top of the
                            // server list.
                            val updatedItems = updateFromBuffer(routes)

                            val tmpRoutes = sort(updatedItems)

                            // update the list with data parsed
                            adapter?.update(tmpRoutes)
                            updateBottomBar()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        when (page) {
                            Page.PREV -> currentPage++
                            Page.NEXT -> currentPage--
                            else -> {}
                        }
                    }
                }
            }
        }
    }

    /**
     * Pending lists put active routes first; finished lists, and a null type, are ordered newest
     * first.
     */
    private fun sort(routes: ArrayList<VelocityRouteTable>): ArrayList<VelocityRouteTable> {
        return if (type == Type.PENDING) {
            sortPending(routes)
        } else {
            sortFinished(routes)
        }
    }

    /**
     * Returns active routes first, then the rest, each group ordered oldest date first. Active
     * items are removed from the list passed in, so the caller's list is changed. For example, [B
     * inactive 03-01, A active 03-05, C active 03-02] gives [C, A, B].
     */
    fun sortPending(routes: ArrayList<VelocityRouteTable>): ArrayList<VelocityRouteTable> {
        val returnRoutes = ArrayList<VelocityRouteTable>()

        val active = ArrayList<VelocityRouteTable>()

        val iter = routes.iterator()
        while (iter.hasNext()) {
            val route = iter.next()
            if (route.active) {
                active.add(route)
                iter.remove()
            }
        }

        // sort active list in ascending order
        active.sortWith(Comparator { o1, o2 ->
            val t = getTime(o1.date ?: "")
            val t2 = getTime(o2.date ?: "")
            t.compareTo(t2)
        })

        // sort the rest routes in ascending order
        routes.sortWith(Comparator { o1, o2 ->
            val t = getTime(o1.date ?: "")
            val t2 = getTime(o2.date ?: "")
            t.compareTo(t2)
        })
        returnRoutes.addAll(active)
        returnRoutes.addAll(routes)
        return returnRoutes
    }

    /**
     * Orders newest date first by comparing o2 against o1, sorting the given list in place and
     * returning it. Undated or unparseable dates map to 0 and sink to the end.
     */
    fun sortFinished(routes: ArrayList<VelocityRouteTable>): ArrayList<VelocityRouteTable> {
        routes.sortWith(Comparator { o1, o2 ->
            val t = getTime(o2.date ?: "")
            val t2 = getTime(o1.date ?: "")
            t.compareTo(t2)
        })
        return routes
    }

    /**
     * Returns epoch milliseconds for a yyyy-MM-dd date, read in the default time zone.
     * parse(String) reads from the start and ignores trailing text after a valid date. Text it
     * cannot read gives 0 rather than an error.
     */
    private fun getTime(date: String): Long {
        try {
            val dt = simpleDateFormat.parse(date)
            return dt.time
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return 0L
    }

    private fun updateBottomBar() {
        // Returns without doing anything when the fragment has no view, for example when a fetch
        // completes after the view is gone.
        val root = view ?: return

        val enabledColor = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        val disabledColor = ColorStateList.valueOf(ContextCompat.getColor(requireContext(), R.color.grey))

        val btnPrev = root.findViewById<ImageButton>(R.id.routesBtnPrevPage)
        val btnNext = root.findViewById<ImageButton>(R.id.routesBtnNextPage)

        // Page 1 of 3 enables only Next; page 3 of 3 enables only Prev; page 1 of 1 or of 0
        // enables neither.
        btnPrev.isEnabled = currentPage > 1
        btnNext.isEnabled = currentPage < totalPages

        // Unusable buttons are made INVISIBLE rather than GONE, so they keep their place in the
        // layout.
        btnPrev.visibility = if (currentPage > 1) View.VISIBLE else View.INVISIBLE
        btnNext.visibility = if (currentPage >= totalPages) View.INVISIBLE else View.VISIBLE

        // The tint follows the enabled state: primary color when usable, grey when not.
        ImageViewCompat.setImageTintList(btnPrev, if(btnPrev.isEnabled) enabledColor else disabledColor)
        ImageViewCompat.setImageTintList(btnNext, if(btnNext.isEnabled) enabledColor else disabledColor)

        val textPage = root.findViewById<TextView>(R.id.routesTextPage)
        textPage.text = "Page $currentPage/$totalPages"
    }

    /**
     * Replaces the route row for this route id and host with the fresh server copy, and creates
     * the matching load row only when none exists yet.
     */
    fun saveRoute(route: VelocityRouteTable) {
        // Deleting first keeps one route row per route id and host across repeated fetches of the
        // same page.
        VelocityRouteTableDataAccess.deleteByRouteId(route.route_id, route.business_host_url)

        // An existing load for this route and host is kept with its verified token; a load is
        // inserted only when none exists yet.
        val traseeq = VelocityLoadTableDataAccess.getByRouteId(route.route_id, route.business_host_url)

        if (traseeq == null) {
            val newroute = VelocityLoadTable()
            newroute.id = route.id
            newroute.route_id = route.route_id
            newroute.active = route.active
            newroute.finished = route.finished
            newroute.date = route.date
            newroute.business_code = route.business_code
            newroute.business_host_url = route.business_host_url
            newroute.business_name = route.business_name
            newroute.name = route.name
            newroute.token = route.token
            newroute.phone = route.phone
            newroute.status = route.status
            VelocityLoadTableDataAccess.insertRoute(newroute)
        }
        // Insert happens after the load check, so the route row is always rewritten even when the
        // load row is left alone.
        VelocityRouteTableDataAccess.insertRoute(route)
    }

    /**
     * Returns a new list with buffer changes applied, leaving the given list unchanged. Buffer
     * rows are matched to routes by route_id alone, ignoring case and business host. For pending
     * lists, a finished buffer row removes its route and any other matching row replaces it. For
     * finished lists, a finished buffer row whose route is missing from the server page is
     * appended.
     */
    fun updateFromBuffer(routes: ArrayList<VelocityRouteTable>): ArrayList<VelocityRouteTable> {
        // Works on a copy so the loops can walk the original by index while the copy shrinks or
        // has items replaced.
        val updatedRoutes = ArrayList(routes)
        // The !! throws if the buffer query returns null.
        val newroutes = VelocityRouteBufferTableDataAccess.fetchAll()!!
        for (newidx in 0 until newroutes.size) {
            val updatedRoute = newroutes[newidx]
            if (type == Type.PENDING) {
                for (routeidx in 0 until routes.size) {
                    val route = routes[routeidx]
                    val allroute = VelocityRouteTable()
                    // For example, buffer row "A12" marked finished drops server route "a12" from
                    // the pending list, because it is already finished locally.
                    if (updatedRoute.route_id.equals(route.route_id, true) && updatedRoute.finished) {
                        updatedRoutes.remove(route)
                    } else if (updatedRoute.route_id.equals(route.route_id, true)) {
                        // The replacement takes every field from the buffer row, not only the
                        // status fields, so the buffer's name, date and token are shown.
                        allroute.id = updatedRoute.id
                        allroute.route_id = updatedRoute.route_id
                        allroute.active = updatedRoute.active
                        allroute.finished = updatedRoute.finished
                        allroute.date = updatedRoute.date
                        allroute.business_code = updatedRoute.business_code
                        allroute.business_host_url = updatedRoute.business_host_url
                        allroute.business_name = updatedRoute.business_name
                        allroute.name = updatedRoute.name
                        allroute.token = updatedRoute.token
                        allroute.phone = updatedRoute.phone
                        allroute.status = updatedRoute.status
                        // the copy may have shrunk, so look the route up instead of reusing the index
                        val index = updatedRoutes.indexOf(route)
                        if (index >= 0) {
                            updatedRoutes[index] = allroute
                        }
                    }
                }
            } else {
                // Set when the route id appears anywhere on the current server page, ignoring
                // case.
                var exists = false
                for (routeidx in 0 until routes.size) {
                    val route = routes[routeidx]
                    if (updatedRoute.route_id.equals(route.route_id, true)) {
                        exists = true
                    }
                }
                // Only finished buffer rows are appended; unfinished ones are ignored in the
                // finished list.
                if (!exists && updatedRoute.finished) {
                    val allroute = VelocityRouteTable()
                    allroute.id = updatedRoute.id
                    allroute.route_id = updatedRoute.route_id
                    allroute.active = updatedRoute.active
                    allroute.finished = updatedRoute.finished
                    allroute.date = updatedRoute.date
                    allroute.business_code = updatedRoute.business_code
                    allroute.business_host_url = updatedRoute.business_host_url
                    allroute.business_name = updatedRoute.business_name
                    allroute.name = updatedRoute.name
                    allroute.token = updatedRoute.token
                    allroute.phone = updatedRoute.phone
                    allroute.status = updatedRoute.status
                    updatedRoutes.add(allroute)
                }
            }
        }
        return updatedRoutes
    }

    /**
     * Builds the list from the route table rows for the login phone and overlays status, active
     * and finished from any buffer row with the same route id. Rows are then kept by status text
     * for the current type, sorted, and shown. Paging fields are not changed, so the bottom bar
     * keeps the last page numbers.
     */
    fun getDataFromLocalDB() {
        val updatedRoutes = ArrayList<VelocityRouteTable>()
        val routes = VelocityRouteTableDataAccess.getByPhone(CacheData.getInstance().login)
        for (i in 0 until routes.size) {
            val route = routes[i]
            // Unlike the route and load lookups, the buffer is searched by route id alone.
            val routeStatus = VelocityRouteBufferTableDataAccess.getByRouteId(route.route_id)
            if (routeStatus != null) {
                route.status = routeStatus.status
                route.active = routeStatus.active
                route.finished = routeStatus.finished
            }
            // The comparison ignores case, so the "Open" written by fetchLoads matches "OPEN". Any
            // status other than open or finished is left out of both lists.
            if (type == Type.PENDING && route.status.equals("OPEN", true)) {
                updatedRoutes.add(route)
            } else if (type == Type.FINISHED && route.status.equals("Finished", true)) {
                updatedRoutes.add(route)
            }
        }

        val sortedRoutes = sort(updatedRoutes)

        adapter?.update(sortedRoutes)
        updateBottomBar()
    }

    /**
     * Inner class so that it can read the fragment's cacheData and call validLogin off the main
     * thread.
     */
    private inner class LoginConfirmation(var activity: Activity?) : AsyncTask<String, Void, Int>() {

        override fun onPreExecute() {

        }

        /**
         * Returns 0 without contacting the server when cacheData, the current route or its
         * business code is missing; a null token is sent as "".
         */
        override fun doInBackground(vararg arg: String?): Int? {
            var result = 0
            val route = cacheData?.route
            val businessCode = route?.business_code
            if (cacheData != null && route != null && businessCode != null) {
                result = validLogin(businessCode, cacheData?.login, route.token ?: "")
            }
            return result
        }

        override fun onPostExecute(result: Int?) {
            // Only RemoteAPI.SUCCESS counts as success.
            val isSuccess = result == RemoteAPI.SUCCESS
        }
    }

    /**
     * Re-logs in against the route's business code with the phone and the load's token. Absent
     * boolean keys default to false.
     * parseBoolean is true only for "true" in any case, so any other text also reads false.
     */
    private fun validLogin(businessCode: String, login: String?, password: String): Int {
        // Runs on a background thread; requireContext needs the fragment still attached for the
        // whole call.
        val api = RemoteAPI(requireContext())
        // The device id is sent only when a context is available at this point.
        val logInResponse = api.login(businessCode, login, password, context?.let { Utils.getDeviceID(it) }, false)
        // Whether session_id is present decides the result code and whether anything below is
        // written to CacheData.
        val sessionID = logInResponse["session_id"]
        val enableSurvey = logInResponse["enable_survey"]
        val enablePayment = logInResponse["enable_payment"]
        val enableGPS = logInResponse["gps_active"]
        val signatureDeclaration = logInResponse["signature_declaration"]
        val returnCodeValues = logInResponse["return_code_values"]
        val enableAlerts = if (logInResponse.containsKey("enable_alert_messages")) java.lang.Boolean.parseBoolean(logInResponse["enable_alert_messages"]) else false
        val enableDriverScores = if (logInResponse.containsKey("enable_driver_scores")) java.lang.Boolean.parseBoolean(logInResponse["enable_driver_scores"]) else false
        val enableMultiDayRouting = if (logInResponse.containsKey("enable_multi_day_routing")) java.lang.Boolean.parseBoolean(logInResponse["enable_multi_day_routing"]) else false
        val enablePrivateFleet = if (logInResponse.containsKey("enable_private_fleet")) java.lang.Boolean.parseBoolean(logInResponse["enable_private_fleet"]) else false
        val enableMobileSkuBasedDocumentationEnable = if (logInResponse.containsKey("enable_mobile_sku_based_documentation")) java.lang.Boolean.parseBoolean(logInResponse["enable_mobile_sku_based_documentation"]) else false
        val enableFergusonSupport = if (logInResponse.containsKey("ferguson_support")) java.lang.Boolean.parseBoolean(logInResponse["ferguson_support"]) else false
        val enableAdavancedForms = if (logInResponse.containsKey("enable_advanced_forms")) java.lang.Boolean.parseBoolean(logInResponse["enable_advanced_forms"]) else false
        val enableItemMaster = if (logInResponse.containsKey("enable_item_master")) java.lang.Boolean.parseBoolean(logInResponse["enable_item_master"]) else false
        val enableCustomerSignatureName = if (logInResponse.containsKey("enable_customer_signature_name")) java.lang.Boolean.parseBoolean(logInResponse["enable_customer_signature_name"]) else false


        // Present values must be whole numbers such as "15", because parseInt throws on any other
        // text; absent keys give 0.
        val eTADelayAlert = if (logInResponse.containsKey("eta_delay_alert")) java.lang.Integer.parseInt(logInResponse["eta_delay_alert"]) else 0
        var undeliveredItemsAlert = if (logInResponse.containsKey("undelivered_items_alert")) java.lang.Integer.parseInt(logInResponse["undelivered_items_alert"]) else 0
        val userType = if (logInResponse.containsKey("user_type")) logInResponse["user_type"] else ""
        val businessType = if (logInResponse.containsKey("business_type")) logInResponse["business_type"] else ""

        var disableSignatureCapture = if (logInResponse.containsKey("disable_signature")) java.lang.Boolean.parseBoolean(logInResponse["disable_signature"]) else false

        // Kept as strings with text defaults and parsed later: "false" becomes false, and "300" is
        // handed to setGPSFrequency.
        var enableDriverChecklist = if (logInResponse.containsKey("enable_driver_checklist")) logInResponse["enable_driver_checklist"] else "false"
        var gPSFrequency = if (logInResponse.containsKey("gps_update_frequency")) logInResponse["gps_update_frequency"] else "300"
        var enableAdvancedMobileEtaUpdate = if (logInResponse.containsKey("enable_advanced_mobile_eta_update")) java.lang.Boolean.parseBoolean(logInResponse["enable_advanced_mobile_eta_update"]) else false

        // Absent gives null, and parseBoolean(null) later reads that as false.
        var enableCustomForms = if (logInResponse.containsKey("enable_custom_forms")) logInResponse["enable_custom_forms"] else null
        var addLineItemFromApi = if (logInResponse.containsKey("add_line_item_from_api")) java.lang.Boolean.parseBoolean(logInResponse["add_line_item_from_api"]) else false
        var callAheadFlag = if (logInResponse.containsKey("enable_call_ahead")) java.lang.Boolean.parseBoolean(logInResponse["enable_call_ahead"]) else false


        var enableDVIR = if (logInResponse.containsKey("enable_dvir_forms")) java.lang.Boolean.parseBoolean(logInResponse["enable_dvir_forms"]) else false
        var enableLineItemNumber = if (logInResponse.containsKey("enable_line_item_number")) java.lang.Boolean.parseBoolean(logInResponse["enable_line_item_number"]) else false

        var enableTruckDriverLogs = if (logInResponse.containsKey("enable_truck_driver_logs")) java.lang.Boolean.parseBoolean(logInResponse["enable_truck_driver_logs"]) else false
        var enableCustomerPickup = if (logInResponse.containsKey("customer_pickup")) java.lang.Boolean.parseBoolean(logInResponse["customer_pickup"]) else false
        var enableGpsBasedHos = if (logInResponse.containsKey("enable_gps_based_hos")) java.lang.Boolean.parseBoolean(logInResponse["enable_gps_based_hos"]) else false


        val enableMobileBarcode = if (logInResponse.containsKey("enable_mobile_barcode")) {
            Log.d("bvalue", "value=" + logInResponse["enable_mobile_barcode"])
            java.lang.Boolean.parseBoolean(logInResponse["enable_mobile_barcode"])
        } else {
            false
        }

        val enableSkuNumberScan = logInResponse.containsKey("enable_signature_scan")

        val enableCamScanner = if (logInResponse.containsKey("enable_cam_scanner")) java.lang.Boolean.parseBoolean(logInResponse["enable_cam_scanner"]) else false
        // Absent keys fall back to fixed defaults: "Auto" here, then " ", "$" and "MM/dd/yyyy"
        // below.
        val camScannerOption = if (logInResponse.containsKey("cam_scanner_option")) logInResponse["cam_scanner_option"] else "Auto"
        val groupSiblingForApp = if (logInResponse.containsKey("group_sibling_for_app")) java.lang.Boolean.parseBoolean(logInResponse["group_sibling_for_app"]) else false
        val enbaleSNUmberScan = if (logInResponse.containsKey("enable_sku_number_scan")) java.lang.Boolean.parseBoolean(logInResponse["enable_sku_number_scan"]) else false
        val proof_for_unable_to_complete = if (logInResponse.containsKey("proof_for_unable_to_complete")) java.lang.Boolean.parseBoolean(logInResponse["proof_for_unable_to_complete"]) else false
        val proof_for_unable_to_start = if (logInResponse.containsKey("proof_for_unable_to_start")) java.lang.Boolean.parseBoolean(logInResponse["proof_for_unable_to_start"]) else false
        val unit_name = if (logInResponse.containsKey("unit_name")) logInResponse["unit_name"] else " "
        val currencyFormat = if (logInResponse.containsKey("currency_format")) logInResponse["currency_format"] else "$"
        val mobileDateFormat = if (logInResponse.containsKey("date_format")) logInResponse["date_format"] else "MM/dd/yyyy"
        val mobileSkuBasedDocumentationUrl = if (logInResponse.containsKey("mobile_sku_based_documentation_url")) logInResponse["mobile_sku_based_documentation_url"] else ""
        val measurement1Name = if (logInResponse.containsKey("measurement_1_name")) logInResponse["measurement_1_name"] else ""
        val measurement2Name = if (logInResponse.containsKey("measurement_2_name")) logInResponse["measurement_2_name"] else ""
        val measurement3Name = if (logInResponse.containsKey("measurement_3_name")) logInResponse["measurement_3_name"] else ""
        val categories = if (logInResponse.containsKey("categories")) logInResponse["categories"] else ""

        // get the facebook params
        val facebookCaption = logInResponse["facebook_caption"]
        val facebookDescription = logInResponse["facebook_description"]
        val facebookName = logInResponse["facebook_name"]
        val facebookLink = logInResponse["facebook_link"]
        val facebookPicture = logInResponse["facebook_picture"]

        val facebookData = Bundle()
        facebookData.putString("app_id", "YOUR_FACEBOOK_APP_ID")
        if (facebookCaption != null) {
            facebookData.putString("caption", facebookCaption)
        }
        if (facebookDescription != null) {
            facebookData.putString("description", facebookDescription)
        }
        if (facebookName != null) {
            facebookData.putString("name", facebookName)
        }
        if (facebookLink != null) {
            facebookData.putString("link", facebookLink)
        }
        if (facebookPicture != null) {
            facebookData.putString("picture", facebookPicture)
        }

        val enableReleaseForms = if (logInResponse.containsKey("enable_release_forms")) java.lang.Boolean.parseBoolean(logInResponse["enable_release_forms"]) else false
        val endLocation = if (logInResponse.containsKey("end_location")) logInResponse["end_location"] else null

        // No session_id gives TIMEOUT when CONNECTION is exactly "FALSE", which is a
        // case-sensitive match, and INVALID_SESSION otherwise. For example, {"CONNECTION":"FALSE"}
        // gives TIMEOUT and an empty map gives INVALID_SESSION.
        var result = RemoteAPI.SUCCESS
        if (sessionID == null) {
            if (logInResponse.containsKey("CONNECTION") && "FALSE" == logInResponse["CONNECTION"]) {
                result = RemoteAPI.TIMEOUT
            } else {
                result = RemoteAPI.INVALID_SESSION
            }
        } else {
            // CacheData is written only here, after a session id came back, so a failed re-login
            // leaves the earlier settings in place.
            cacheData?.sessionID = sessionID
            cacheData?.enableSurvey = enableSurvey
            cacheData?.enableGPS = enableGPS
            // A missing enable_payment keeps the cached value instead of overwriting it with null.
            if (enablePayment != null) {
                cacheData?.enablePayment = enablePayment
            }
            cacheData?.businessCode = businessCode
            cacheData?.login = login
            cacheData?.pwd = password

            cacheData?.enableDriverChecklist = java.lang.Boolean.parseBoolean(enableDriverChecklist)
            cacheData?.signatureDeclaration = signatureDeclaration

            cacheData?.facebookData = facebookData
            cacheData?.setGPSFrequency(gPSFrequency)
            cacheData?.enableAdvancedMobileEtaUpdate = enableAdvancedMobileEtaUpdate
            cacheData?.callAheadEnabled = callAheadFlag
            cacheData?.setAddLineItemEnabled(addLineItemFromApi)
            //start the service
            if (enablePrivateFleet && userType.equals("SalesPerson", true)) {
            } else {
                cacheData?.startTrackerService(requireContext())
                cacheData?.startDataService(requireContext())
                cacheData?.startSocketIOService(requireContext())
            }
            cacheData?.enableAlerts = enableAlerts
            cacheData?.enableDriverScores = enableDriverScores
            cacheData?.serviceUnitName = logInResponse.get("service_unit_name")
            cacheData?.setReleaseFormsCount(logInResponse.get("release_form_count"))

            cacheData?.setFormsEnabled(enableReleaseForms)
            cacheData?.setCustomFormEnabled(java.lang.Boolean.parseBoolean(enableCustomForms))
            cacheData?.disableSignature = disableSignatureCapture
            cacheData?.enableMultiDayRouting = enableMultiDayRouting
            cacheData?.enablePrivateFleet = enablePrivateFleet
            cacheData?.enableFergusonSupport = enableFergusonSupport
            cacheData?.enableSkuBasedDocumentation = enableMobileSkuBasedDocumentationEnable
            cacheData?.setEnableAdavancedForms(enableAdavancedForms)
            cacheData?.enableItemMaster = enableItemMaster
            cacheData?.enableCustomerSignatureName = enableCustomerSignatureName


            // The parsed numbers are stored back as text, so "15" round-trips to "15" and an
            // absent key gives "0".
            cacheData?.setETADelayAlert("" + eTADelayAlert)
            cacheData?.undeliveredItemsAlert = "" + undeliveredItemsAlert
            cacheData?.userType = userType
            cacheData?.businessType = businessType

            cacheData?.measurement1Name = measurement1Name
            cacheData?.measurement2Name = measurement2Name
            cacheData?.measurement3Name = measurement3Name
            cacheData?.categories = categories
            // toBoolean is true only for "true" in any case, so missing keys or other values give
            // false.
            cacheData?.emailOnlySurvey = logInResponse.get("enable_email_only_survey").toBoolean()
            cacheData?.picturesForUndeliveredItems = logInResponse.get("enable_pictures_for_undelivered_items").toBoolean()
            cacheData?.enableMobileRouting = logInResponse.get("enable_mobile_routing").toBoolean()
            cacheData?.enablePrecall = logInResponse.get("enable_precall").toBoolean()
            cacheData?.enableSignatureOnSurvey = logInResponse.get("enable_signature_on_survey").toBoolean()
            cacheData?.enableMobileSurvey = logInResponse.get("enable_mobile_survey").toBoolean()
            cacheData?.enableDeclineSurvey = logInResponse.get("enable_decline_survey").toBoolean()
            cacheData?.setLimitedCarrier(logInResponse.get("is_limited_carrier").toBoolean())
            cacheData?.enableCallIntegration = logInResponse.get("enable_call_integration").toBoolean()

            cacheData?.endLocation = endLocation
            cacheData?.setEnableDVIR(enableDVIR)
            cacheData?.enableLineItemNumber = enableLineItemNumber
            cacheData?.enableTruckDriverLogs = enableTruckDriverLogs
            cacheData?.enableCustomerPickup = enableCustomerPickup
            cacheData?.enableGPSBasedHOS = enableGpsBasedHos
            cacheData?.setEnbledMobileBarcode(enableMobileBarcode)
            cacheData?.enable_sku_number_scan = enbaleSNUmberScan
            cacheData?.enbleCamScanner = enableCamScanner
            cacheData?.enbleGroupedSiblingApp = groupSiblingForApp
            cacheData?.camScannerOption = camScannerOption
            cacheData?.unitName = unit_name

            cacheData?.setStringPreference("LoginName", cacheData?.login ?: "")
            cacheData?.currencyFormat = currencyFormat
            cacheData?.dateFormat = mobileDateFormat

            cacheData?.skuBasedDocumentationUrl = mobileSkuBasedDocumentationUrl
            cacheData?.proof_for_unable_to_complete = proof_for_unable_to_complete
            cacheData?.proof_for_unable_to_start = proof_for_unable_to_start

            // Only a non-empty value replaces the cached return code values.
            if (returnCodeValues != null && returnCodeValues.length > 0) {
                cacheData?.returnCodeValues = returnCodeValues
            }
        }
        return result
    }

    /**
     * SAME reloads currentPage; PREV and NEXT shift it by one first.
     */
    enum class Page {
        PREV, SAME, NEXT
    }

    /**
     * Chooses the server filter, the buffer merge and the sort order.
     */
    enum class Type {
        PENDING, FINISHED
    }

    /**
     * Fetches one page of loads for the login phone. It starts itself in init and hands the
     * response text to the listener on the main thread, or an empty string when the call threw.
     */
    private class FetchLoadsTask(var context: Context, type: Type?, page: Int) : AsyncTask<Void, Void, String>() {
        private var remoteAPI: RemoteAPI? = null

        interface Listener {
            fun onComplete(response: String)
        }

        override fun onPostExecute(response: String) {
            listener?.onComplete(response)
        }

        /**
         * A null type requests "Finished" loads.
         */
        private val loadType = if (type == Type.PENDING) "Open" else "Finished"
        private val page = page
        var listener: Listener? = null

        /**
         * Runs after the fields above are set, and assigns remoteAPI before execute(), so
         * doInBackground sees them all.
         */
        init {
            remoteAPI = RemoteAPI(context)
            execute()
        }

        override fun doInBackground(vararg params: Void): String? {
            val returnValue = StringBuilder()
            try {
                val driverCode = CacheData.getInstance().login
                if (remoteAPI == null) {
                    remoteAPI = RemoteAPI(context)
                }
                // Exceptions from the call end in the catch, which leaves the empty string as the
                // result, and fetchLoads treats that as unreadable JSON.
                return remoteAPI!!.fetchLoads(driverCode, loadType, page)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return returnValue.toString()
        }
    }

    /**
     * Success means only that the server answered with status 200.
     */
    enum class GetOtpResponse {
        GET_OTP_SUCCESS, GET_OTP_ERROR
    }

    /**
     * Asks the server to send an OTP for the route's load, identified by host, business code and
     * route id, and reports only success or error.
     */
    private class GetOtpTask(private val remoteAPI: RemoteAPI?, private val phoneNumber: String?, private val route: VelocityRouteTable) : AsyncTask<Void, Void, GetOtpResponse>() {

        interface Listener {
            fun onGetOtpComplete(response: GetOtpResponse?)
        }

        var listener: Listener? = null

        /**
         * Starts on construction; the caller sets the listener in the same main-thread step,
         * before onPostExecute can run.
         */
        init {
            execute()
        }

        override fun doInBackground(vararg p0: Void?): GetOtpResponse? {
            // send the request to the api and get the response
            val response = remoteAPI?.requestLoadOtp(phoneNumber, route.business_host_url, route.business_code, route.route_id)
            var status = -1
            try {
                val jsonObject = JSONObject(response)
                // A missing status reads as 0, and a response that is not JSON leaves status at
                // -1; both end in GET_OTP_ERROR.
                status = jsonObject.optInt("status")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return if (status == HttpURLConnection.HTTP_OK) {
                GetOtpResponse.GET_OTP_SUCCESS
            } else {
                GetOtpResponse.GET_OTP_ERROR
            }
        }

        override fun onPostExecute(response: GetOtpResponse) {
            listener?.onGetOtpComplete(response)
        }
    }

    /**
     * The token lives on the enum constant, which is shared across the whole process.
     * VerifyOtpTask writes it on a background thread, and onVerifyOtpClick reads it on success.
     */
    enum class VerifyOtpResponse(var token: String) {
        VERIFY_OTP_SUCCESS(""), VERIFY_OTP_ERROR("")
    }

    /**
     * Sends the entered code for the route's load and turns the reply into success, with the
     * session_id as the token, or error.
     */
    private class VerifyOtpTask(private val remoteAPI: RemoteAPI?, private val phoneNumber: String?, private val otp: String, private val route: VelocityRouteTable) : AsyncTask<Void, Void, VerifyOtpResponse>() {

        interface Listener {
            fun onVerifyOtpComplete(response: VerifyOtpResponse?)
        }

        var listener: Listener? = null

        init {
            execute()
        }

        override fun doInBackground(vararg p0: Void?): VerifyOtpResponse? {
            // send the request to the api and get the response
            val response = remoteAPI?.verifyLoadOtp(
                    phoneNumber, otp, route.business_host_url, route.business_code, route.route_id
            )
            var status = -1
            var token: String? = null
            try {
                val jsonObject = JSONObject(response)
                status = jsonObject.optInt("status")
                // Gives null when session_id is absent.
                token = jsonObject.optString("session_id", null)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // A non-null session_id is stored even when the status is not 200; only the return
            // value below decides success.
            token?.let {
                VerifyOtpResponse.VERIFY_OTP_SUCCESS.token = it
            }

            // Both are required: a 200 status without session_id, or a session_id with status 400,
            // gives VERIFY_OTP_ERROR.
            return if (status == HttpURLConnection.HTTP_OK && token != null) {
                VerifyOtpResponse.VERIFY_OTP_SUCCESS
            } else {
                VerifyOtpResponse.VERIFY_OTP_ERROR
            }
        }

        /**
         * Runs on the main thread, so the listener may update views and show toasts.
         */
        override fun onPostExecute(response: VerifyOtpResponse) {
            listener?.onVerifyOtpComplete(response)
        }
    }
}
