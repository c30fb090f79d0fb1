/*
 * Decides arrival and departure for today's scheduled orders from one location fix by measuring
 * distance rather than by geofences. getCurrentLateLongs rebuilds the manager, the scheduled stops
 * and a fresh status model in the object's shared fields. It then collects the stops that are
 * orders and starts a SaveGpsStatusTask on a copy of that list. The task compares each order's
 * distance in feet with its delivery radius and buffers an arrived or departed status through the
 * shared model and manager. The task therefore reads fields that the next call to
 * getCurrentLateLongs replaces.
 */
package com.caldetia.servicemanager.gpstracking

import android.content.Context
import android.location.Location
import android.os.AsyncTask
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.model.GpsArriveDepartModel
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.caldetia.servicemanager.room.entity.ScheduledStop

object GpsAutoArriveDepart {

    private var gpsArriveDepartModel: GpsArriveDepartModel? = null
    private var saveGpsStatusTask : SaveGpsStatusTask? = null

    private var serviceOrderManager: ServiceOrderManager? = null
    private var scheduledStops = ArrayList<ScheduledStop>()

    private val list  = ArrayList<ServiceOrder>()

    /**
     * A null context leaves the manager null, so no stops are loaded and no task is started.
     */
    fun getCurrentLateLongs(context: Context?,location : Location) {
        serviceOrderManager = if (context != null) {
            ServiceOrderManager(context)
        } else {
            null
        }
        scheduledStops.clear()
        // When the manager is null or returns null, an empty list is used, so the size checks
        // below simply skip the work.
        scheduledStops = serviceOrderManager?.getScheduledStops(Utils.today(),CacheData.getInstance(), true)?: ArrayList()

        gpsArriveDepartModel = GpsArriveDepartModel()

        list.clear()
        if (scheduledStops.size > 0) {
            // A latitude or longitude of exactly 0.0 is treated as no fix, and no orders are
            // checked.
            if (location.latitude != 0.0 && location.longitude != 0.0) {
                list.clear()
                for (i in 0  .. scheduledStops.size - 1) {
                    if (scheduledStops[i].isOrder) {
                        // Only stops flagged as orders are converted, using the context; the cast
                        // to ServiceOrder throws if anything else comes back.
                        list.add(scheduledStops[i].getServiceOrder(context) as ServiceOrder)
                    }
                }

            }
        }

        //Task to check location status
        if (list.size > 0) {
            // A copy is passed so that clearing list on the next call does not change this task's
            // input.
            val task = SaveGpsStatusTask(context,ArrayList(list),location)
            saveGpsStatusTask = task
            task.execute("")
        }
    }

    /**
     * distanceBetween writes the distance in metres to index 0, and multiplying by 3.2808 feet per
     * metre converts it; for example, 100 m gives 328.08 ft.
     */
    fun startEndLocationDistance(currentLat : Double,currentLong : Double,
                                 endLat : Double, endLong  : Double) : Double {

        val locationResults = FloatArray(2)
        Location.distanceBetween(currentLat, currentLong, endLat, endLong, locationResults)

        //distance in feet
        return locationResults[0] * 3.2808
    }

    class SaveGpsStatusTask(var context : Context?, var list: ArrayList<ServiceOrder>,
                            var location : Location)  : AsyncTask<String, Void, Int>(){
        override fun onPreExecute() {
        }

        override fun doInBackground(vararg params: String?): Int {
            // check to order arrived location
            if (list.size > 0 ) {

                for (i in 0 .. list.size - 1) {


                    // Orders with a zero coordinate or a zero radius are skipped.
                    if (list[i].lon != 0.0 && list[i].lat!= 0.0
                        && list[i].delivery_radius != 0) {

                        val distance = startEndLocationDistance(location.latitude,location.longitude, list[i].lat,list[i].lon)

                        // No status yet (empty or the text "null"): arrival is recorded when the
                        // distance in feet is within delivery_radius and the speed is under 10
                        // m/s. For example, a radius of 300 with a distance of 250 ft at 4 m/s
                        // buffers arrived.
                        if (list[i].gps_status == "" || list[i].gps_status.equals("null", ignoreCase = true)) {

                            if (distance <= list[i].delivery_radius) {
                                if (location.speed < 10F) { //Less than 10 meters per second
                                    gpsArriveDepartModel?.service_order_id = list[i].id
                                    gpsArriveDepartModel?.timestamp = (System.currentTimeMillis() / 1000).toString()
                                    gpsArriveDepartModel?.lat = location.latitude.toString()
                                    gpsArriveDepartModel?.lon =  location.longitude.toString()
                                    gpsArriveDepartModel?.gps_status = "arrived"

                                    // The model and manager are the shared fields of the enclosing
                                    // object, not values captured by this task.
                                    gpsArriveDepartModel?.let { serviceOrderManager?.saveGpsStatusInBuffer(it) }
                                }
                            }

                        } else {
                            // Only an arrived order can depart, and only once its distance exceeds
                            // the radius; departure has no speed check. Any other status, such as
                            // departed, is left unchanged.
                            if (list[i].gps_status.equals("arrived", ignoreCase = true)) {
                                if (distance > list[i].delivery_radius) {

                                    gpsArriveDepartModel?.service_order_id = list[i].id
                                    gpsArriveDepartModel?.timestamp = (System.currentTimeMillis() / 1000).toString()
                                    gpsArriveDepartModel?.lat = location.latitude.toString()
                                    gpsArriveDepartModel?.lon = location.longitude.toString()
                                    gpsArriveDepartModel?.gps_status = "departed"

                                    gpsArriveDepartModel?.let { serviceOrderManager?.saveGpsStatusInBuffer(it) }
                                }
                            }
                        }
                    }
                }
            }
            // The result is always 0, and onPostExecute does nothing with it.
            return 0
        }

        override fun onPostExecute(result: Int) {

        }
    }
}
