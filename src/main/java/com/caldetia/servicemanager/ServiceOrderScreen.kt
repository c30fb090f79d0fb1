package com.caldetia.servicemanager

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ListView
import android.widget.TextView
import com.caldetia.custom.StableArrayAdapter
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ScheduledEvent
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.ScheduledStop
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import java.util.Calendar

/**
 * The stop list of the "service_order" tab: the day's stops of the route, fetched from the server
 * and kept in the database, with the previous and next day and a refresh. Tapping an order opens
 * its detail screen in the tab's activity group, tapping an event its event screen.
 */
class ServiceOrderScreen : Activity() {
    private var date: Calendar = Utils.today()
    private var dateText: TextView? = null
    private var emptyText: TextView? = null
    private var listView: ListView? = null
    private var serviceOrderManager: ServiceOrderManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.service_order_screen)
        serviceOrderManager = ServiceOrderManager(this)
        date = intent.getSerializableExtra("date") as Calendar? ?: Utils.selected_route_date ?: Utils.today()
        dateText = findViewById(R.id.service_order_date)
        emptyText = findViewById(R.id.service_order_empty)
        listView = findViewById(R.id.service_order_list)
        findViewById<Button>(R.id.service_order_prev_day).setOnClickListener { changeDate(Utils.getPrevDay(date)) }
        findViewById<Button>(R.id.service_order_next_day).setOnClickListener { changeDate(Utils.getNextDay(date)) }
        findViewById<Button>(R.id.service_order_refresh).setOnClickListener { refresh() }
        listView?.setOnItemClickListener { _, _, position, _ ->
            val stop = scheduledStops.getOrNull(position)?.getScheduledStop(this)
            if (stop is ServiceOrder) ServiceOrderActivityGroup.group?.setDetailView(stop.id)
            else if (stop is ScheduledEvent) startActivity(Intent(this, EventDetailScreen::class.java).putExtra("stopId", stop.id))
        }
        changeDate(date)
    }

    private fun changeDate(newDate: Calendar) {
        date = newDate
        Utils.selected_route_date = date
        (application as CacheData).selectedDate = Utils.getDateAsMMDDYYYY(date)
        (application as CacheData).currentDate = Utils.getDateAsMMDDYYYY(Utils.today())
        dateText?.text = Utils.getSelectedDate(date)
        refresh()
    }

    /** Fetches the day's orders from the server, then lists what the database holds for the day. */
    private fun refresh() {
        val progress = CustomProgressDialog(this)
        customDialog = progress
        var stops = ArrayList<ScheduledStop>()
        Utils.executeAsyncTask<Int>(CoroutineScope(Dispatchers.Main),
            onPreExecute = { progress.start(getString(R.string.dialog_loading)) },
            doInBackground = {
                val status = serviceOrderManager?.refreshServiceOrders(date, Utils.getDayEnd(date)) ?: 0
                stops = serviceOrderManager?.getScheduledStops(date, this, true) ?: ArrayList()
                status
            },
            onPostExecute = { status ->
                progress.stop()
                if (status == RemoteAPI.INVALID_SESSION) {
                    Utils.showErrorMessage(this, getString(R.string.text_error), getString(R.string.map_invalid_session))
                }
                scheduledStops = stops
                listView?.adapter = StableArrayAdapter(this, R.layout.text_view, stops)
                emptyText?.visibility = if (stops.isEmpty()) View.VISIBLE else View.GONE
            })
    }

    companion object {
        @JvmField
        var scheduledStops = ArrayList<ScheduledStop>()
        @JvmField
        var customDialog: CustomProgressDialog? = null
    }
}
