/*
 * Turns a geofence enter or exit event into an arrived or departed GPS status for the service
 * order named by each triggering fence's request id. The order's stored status is checked before
 * the new status is buffered. The work runs in doInBackground on an AsyncTask thread. On a
 * confirmed departure, the order's own fence is removed. If CacheData.geoFenceOrders holds queued
 * orders, the first of them is then fenced, so new fences are fed from that shared queue one
 * departure at a time. Any exception is printed and swallowed, and the task returns null.
 */
package com.caldetia.servicemanager.geofence

import android.content.Context
import android.os.AsyncTask
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.GeofenceHelper
import com.caldetia.servicemanager.model.GeoFenceOrder
import com.caldetia.servicemanager.model.GpsArriveDepartModel
import com.caldetia.servicemanager.model.ServiceOrderManager

class UpdateTask(var context: Context): AsyncTask<GeofencingEvent,Void,Void>() {
    var cacheData = CacheData.getInstance()
    private val serviceOrderManager = ServiceOrderManager(context)
    /**
     * The helper is built on the same CacheData singleton whose geoFenceOrders queue is read
     * below.
     */
    private val geofenceHelper = GeofenceHelper(CacheData.getInstance())

    /**
     * Only the first event is read. A null event leaves geofenceTransition null, which matches
     * neither transition constant, so nothing is done.
     */
    override fun doInBackground(vararg geofencingEvents: GeofencingEvent?): Void? {
        try {

            val geofencingEvent:GeofencingEvent? = geofencingEvents[0]
            val geofenceTransition = geofencingEvent?.geofenceTransition

            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER || geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {

                val triggeringGeofences = geofencingEvent?.triggeringGeofences
                val triggeringLocation = geofencingEvent?.triggeringLocation

                val gpsArriveDepartModel = GpsArriveDepartModel()
                // Unix time in seconds as a string, computed once and shared by every fence in
                // this event.
                val currentTime = (System.currentTimeMillis() / 1000).toString()

                val statusLabel : String

                if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                    statusLabel = "arrived"
                } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                    statusLabel = "departed"
                } else {
                    statusLabel = "arrived"
                }

                val removeGeofenceArray = ArrayList<String>()

                if (triggeringGeofences != null) {
                    for (triggerGeofence in triggeringGeofences) {
                        gpsArriveDepartModel.service_order_id = triggerGeofence.requestId
                        gpsArriveDepartModel.timestamp = currentTime
                        // If the event has no location, the safe call yields null and toString()
                        // stores the text "null".
                        gpsArriveDepartModel.lat = triggeringLocation?.latitude.toString()
                        gpsArriveDepartModel.lon = triggeringLocation?.longitude.toString()
                        gpsArriveDepartModel.gps_status = statusLabel


                        // Enter: the status is buffered when the order exists and is not already
                        // departed, so re-entering after a departure is ignored.
                        if (geofenceTransition != Geofence.GEOFENCE_TRANSITION_EXIT) {
                            val serviceOrder = serviceOrderManager.getServiceOrder(triggerGeofence.requestId)
                            if (serviceOrder != null && !serviceOrder.gps_status.equals("departed", ignoreCase = true)) {
                                serviceOrderManager.saveGpsStatusInBuffer(gpsArriveDepartModel)
                            }
                        } else {
                            val serviceOrder = serviceOrderManager.getServiceOrder(triggerGeofence.requestId)
                            // Exit: the status is buffered only when the order is currently
                            // arrived, so an exit with no earlier arrival is dropped.
                            if (serviceOrder != null && serviceOrder.gps_status.equals("arrived", ignoreCase = true)) {
                                serviceOrderManager.saveGpsStatusInBuffer(gpsArriveDepartModel)

                                // The list is cleared first so that only this order's fence is
                                // removed.
                                removeGeofenceArray.clear()
                                removeGeofenceArray.add(serviceOrder.id!!)
                                geofenceHelper.removeGeoFences(removeGeofenceArray)

                                // The next queued order reuses the departed order's delivery
                                // radius. It is dequeued first, so an order whose fence fails is
                                // dropped rather than holding back the rest of the queue.
                                if (CacheData.geoFenceOrders.size > 0) {
                                    val geoFenceOrder: GeoFenceOrder = CacheData.geoFenceOrders.removeAt(0)
                                    geofenceHelper.addGeoFence(geoFenceOrder.orderId,
                                        geoFenceOrder.lat, geoFenceOrder.lng,
                                        serviceOrder.delivery_radius)
                                    geofenceHelper.addGeoFences()

                                }


                            }

                        }

                    }
                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null
    }
}
