package com.caldetia.servicemanager

import android.content.Context
import android.content.Intent
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.dataAccess.MultiRouteDataAccess
import com.caldetia.servicemanager.room.dataAccess.ScheduledStopDataAccess
import com.caldetia.servicemanager.room.entity.MultiRoute
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.caldetia.servicemanager.truck.Truck
import org.json.JSONObject
import java.util.ArrayList
import java.util.Calendar

/**
 * The driver's routes of the selected day (multi-route mode). Picking a route makes it the
 * selected route and opens the tab manager on it.
 */
class RouteListFragment : Fragment(R.layout.route_list_fragment) {

    private var activityRef: FragmentActivity? = null
    private var cacheData: CacheData? = null
    private var customProgressDialog: CustomProgressDialog? = null
    private var serviceOrderManager: ServiceOrderManager? = null
    private var listView: ListView? = null
    private var noRouteLayout: LinearLayout? = null
    private var routeListAdapter: RouteListAdapter? = null
    private var routes = ArrayList<MultiRoute>()
    private var date: Calendar = Utils.today()
    private var routesTask: RoutesTask? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        activityRef = activity
        cacheData = CacheData.getInstance()
        customProgressDialog = activityRef?.let { CustomProgressDialog(it) }
        serviceOrderManager = cacheData?.let { ServiceOrderManager(it) }
        listView = view.findViewById<ListView>(R.id.routeListView)
        noRouteLayout = view.findViewById(R.id.noRoute_layout)
        routeListAdapter = activityRef?.let { RouteListAdapter(it, routes) }
        listView?.adapter = routeListAdapter
        listView?.setOnItemClickListener { _, _, position, _ ->
            routes.getOrNull(position)?.let { routeSelected(it) }
        }
        // RouteListActivity.onResume loads the list only for a date cached by another screen;
        // otherwise the first load starts here.
        val selectedDate = cacheData?.routeSelectedDate
        if (selectedDate != null) {
            date = selectedDate
        } else {
            date = Utils.selected_route_date ?: Utils.today()
            getRoutesAsync(date)
        }
    }

    fun setDate(cal: Calendar) {
        date = cal
    }

    fun hideNoRouteLayout() {
        noRouteLayout?.visibility = View.GONE
    }

    fun refreshButtonClicked() {
        if (Utils.isInternetAvailable(activityRef)) {
            getRoutesAsync(date)
        } else {
            showNetworkFailureDialog()
        }
    }

    /**
     * Fetches the day's routes and stops from the server, stores the routes and shows them.
     */
    fun getRoutesAsync(cal: Calendar) {
        date = cal
        routesTask?.cancel(true)
        routesTask = RoutesTask(cal, true)
        routesTask?.execute()
    }

    /**
     * Shows the routes already stored for the day.
     */
    fun getRoutesFromDB() {
        routesTask?.cancel(true)
        routesTask = RoutesTask(date, false)
        routesTask?.execute()
    }

    private fun routeSelected(route: MultiRoute) {
        val cacheData = cacheData ?: return
        val routeId = route.route_id ?: return
        cacheData.selectedRouteId = routeId
        val active = route.active_route || route.route_status.equals("In Progress", ignoreCase = true)
        if (active) {
            cacheData.selectedActiveRouteId = routeId
        }
        cacheData.setSelectedRouteActive(active)
        cacheData.routeSelectedDate = date
        Utils.setSelected_route_date(date)
        activityRef?.let {
            startActivity(Intent(it, TabManager::class.java))
            it.finish()
        }
    }

    private fun showNetworkFailureDialog() {
        activityRef?.let {
            Utils.showErrorMessage(
                it,
                resources.getString(R.string.dialog_failure_network_title),
                resources.getString(R.string.unable_to_connect_on_upload)
            )
        }
    }

    private fun setListVisibility() {
        if (routes.isEmpty()) {
            noRouteLayout?.visibility = View.VISIBLE
            listView?.visibility = View.GONE
        } else {
            noRouteLayout?.visibility = View.GONE
            listView?.visibility = View.VISIBLE
        }
    }

    /**
     * Keeps one multi_route row per route of the day: the routes the server sent (route_db) that
     * have stops, with their stop count and status. A status or active flag set on the device is
     * kept until the server reports the route started or finished.
     */
    private fun storeRoutes(day: Calendar) {
        val dayStart = Utils.getDayStart(day)
        val stopsByRoute = LinkedHashMap<String, ArrayList<ScheduledStop>>()
        for (stop in ScheduledStopDataAccess.getScheduledStopsOrderBySeq(true)) {
            val routeId = stop.route_id
            if (routeId.isNullOrEmpty()) continue
            stopsByRoute.getOrPut(routeId) { ArrayList() }.add(stop)
        }
        for ((routeId, stops) in stopsByRoute) {
            val serviceRoute = serviceOrderManager?.getServiceRouteBasedOnRouteId(routeId) ?: continue
            val start = Utils.getEndDate(serviceRoute.date)
            val end = Utils.getEndDate(if (serviceRoute.end_date.isNullOrEmpty()) serviceRoute.date else serviceRoute.end_date)
            if (dayStart.before(start) || dayStart.after(end)) continue
            val multiRoute = MultiRouteDataAccess.fetchRouteByRouteId(routeId) ?: MultiRoute()
            multiRoute.route_id = routeId
            multiRoute.route_name = stops.firstOrNull { !it.truck.isNullOrEmpty() }?.truck?.let { Truck.fromJSON(JSONObject(it)).number } ?: routeId
            multiRoute.route_date = serviceRoute.date
            multiRoute.route_end_date = serviceRoute.end_date
            multiRoute.route_date_timestamp = start.timeInMillis / 1000
            multiRoute.route_end_date_timestamp = Utils.getDayEnd(end).timeInMillis / 1000 - 1
            multiRoute.no_of_orders = stops.count { it.schedule_type.equals("order", ignoreCase = true) }
            multiRoute.route_job_start = serviceRoute.job_start.toString()
            multiRoute.route_job_finish = serviceRoute.job_finish.toString()
            when {
                serviceRoute.job_finish > 0 -> {
                    multiRoute.route_status = "Finished"
                    multiRoute.active_route = false
                }
                serviceRoute.job_start > 0 -> {
                    multiRoute.route_status = "In Progress"
                    multiRoute.active_route = true
                }
                multiRoute.route_status.isNullOrEmpty() -> multiRoute.route_status = "Not Started"
            }
            if (multiRoute.id == 0) {
                MultiRouteDataAccess.insertMultiRoute(multiRoute)
            } else {
                MultiRouteDataAccess.updateMultiRoute(multiRoute)
            }
        }
    }

    private inner class RoutesTask(private val day: Calendar, private val remote: Boolean) :
        AsyncTask<String?, Void?, Int>() {
        private var dayRoutes = ArrayList<MultiRoute>()

        override fun onPreExecute() {
            customProgressDialog?.start(getString(R.string.dialog_updating))
        }

        override fun doInBackground(vararg params: String?): Int {
            var result = RemoteAPI.SUCCESS
            if (remote && Utils.isInternetAvailable(CacheData.getInstance())) {
                result = serviceOrderManager?.refreshServiceOrders(Utils.getDayStart(day), Utils.getDayEnd(day))
                    ?: RemoteAPI.NO_DATA
                if (result == RemoteAPI.SUCCESS) {
                    storeRoutes(day)
                }
            }
            dayRoutes = MultiRouteDataAccess.fetchAllRoutesBtwDates(Utils.getDayStart(day))
            return result
        }

        override fun onPostExecute(result: Int) {
            customProgressDialog?.stop()
            (activityRef as? RouteListActivity)?.let {
                it.nextDayButton?.isEnabled = true
                it.prevDayButton?.isEnabled = true
            }
            routes.clear()
            routes.addAll(dayRoutes)
            routeListAdapter?.notifyDataSetChanged()
            setListVisibility()
            if (result == RemoteAPI.INVALID_SESSION) {
                Utils.showErrorMessage(
                    activityRef,
                    resources.getString(R.string.session_expired),
                    resources.getString(R.string.dialog_invalid_session),
                    "Logout"
                )
            }
        }
    }

    private inner class RouteListAdapter(context: Context, items: ArrayList<MultiRoute>) :
        ArrayAdapter<MultiRoute>(context, R.layout.route_list_row, items) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val v = convertView ?: LayoutInflater.from(context).inflate(R.layout.route_list_row, parent, false)
            val route = getItem(position)
            v.findViewById<TextView>(R.id.routeName).text = route?.route_name
            v.findViewById<TextView>(R.id.routeDate).text =
                if (route?.route_end_date.isNullOrEmpty() || route?.route_end_date == route?.route_date) route?.route_date
                else route?.route_date + " - " + route?.route_end_date
            v.findViewById<TextView>(R.id.routeOrders).text =
                resources.getString(R.string.route_list_orders_count, route?.no_of_orders ?: 0)
            v.findViewById<TextView>(R.id.routeStatus).text = route?.route_status
            return v
        }
    }
}
