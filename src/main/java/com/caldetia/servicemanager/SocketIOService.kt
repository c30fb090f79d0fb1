/*
 * Keeps one socket.io connection to the configured path while the feature is enabled, and pushes
 * the selected day's stops to it as a "stops" event. onStartCommand builds and connects the socket
 * once and registers sendStops for every connect. On later starts it sends again at once if the
 * socket is already connected. onDestroy removes the listeners and drops the socket.
 */
package com.caldetia.servicemanager

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import io.socket.client.IO
import io.socket.client.Socket
import org.json.JSONArray
import org.json.JSONObject

/**
 * Live link to the dispatch server: when socket.io is enabled for the business, connects to
 * socketIOPath with socketIOToken and sends the day's stops on every (re)connect and start.
 */
class SocketIOService : Service() {

    /**
     * Null until the first successful setup, and null again after a failed setup or onDestroy, so
     * the next start builds the socket anew.
     */
    private var socket: Socket? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val cacheData = CacheData.getInstance()
        val path = cacheData.socketIOPath
        // When the feature is disabled or there is no path, the service stops itself and asks not
        // to be restarted.
        if (!cacheData.isSocketIOEnabled || path.isNullOrEmpty()) {
            stopSelf()
            return START_NOT_STICKY
        }
        if (socket == null) {
            try {
                val options = IO.Options()
                options.query = "token=" + cacheData.socketIOToken
                socket = IO.socket(path, options)
                // Fires on the first connect and on each reconnect, so the server gets the stops
                // again after a dropped link.
                socket?.on(Socket.EVENT_CONNECT) { sendStops() }
                socket?.connect()
            } catch (e: Exception) {
                Log.d("FieldApp SocketIO", "connect failed: " + e.message)
                socket = null
            }
        } else if (socket?.connected() == true) {
            // onStartCommand runs on the main thread, so the database read in sendStops is moved
            // to its own thread.
            Thread { sendStops() }.start()
        }
        return START_STICKY
    }

    /**
     * Emits "stops": the stops of the selected day with their id, type, sequence and status.
     */
    private fun sendStops() {
        try {
            val stops = ServiceOrderManager(this)
                .getScheduledStopsForSocketIO(Utils.selected_route_date ?: Utils.today(), this, true)
            val array = JSONArray()
            for (stop in stops) {
                // Stops whose order or event cannot be loaded are skipped. A "status" field is
                // added only for ServiceOrder items.
                val item = stop.getScheduledStopForSocketIO(this) ?: continue
                val json = JSONObject()
                json.put("id", item.getId())
                json.put("schedule_type", stop.schedule_type)
                json.put("seq_number", stop.seq_number)
                json.put("route_id", stop.route_id)
                if (item is ServiceOrder) json.put("status", item.serviceOrderStatus)
                array.put(json)
            }
            socket?.emit("stops", array)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroy() {
        socket?.off()
        socket?.disconnect()
        socket = null
        super.onDestroy()
    }
}
