/*
 * Wraps the Room DAO for mandatory routes in blocking calls. Each method gets the application
 * context from CacheData, takes the database from AppDatabase.getInstance, and runs its DAO call
 * on Dispatchers.IO inside runBlocking, so the calling thread waits until the work ends.
 * insertRoute turns a MandatoryRouteModel into a new MandatoryRoute row, and fetchByRouteId turns
 * a stored row back into a model. The two delete methods remove one route or every route, and the
 * object keeps no state between calls.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.MandatoryRouteModel
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.MandatoryRoute
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object MandatoryRouteDataAccess {

    fun insertRoute(mandatoryRouteModel: MandatoryRouteModel) {
        var context = CacheData.getInstance().applicationContext
        var db = AppDatabase.getInstance(context)
        var dao = db.mandatoryRouteDao()

        // runBlocking returns only after the launched IO child finishes, so the row is written
        // before insertRoute returns, and the caller's thread is blocked until then.
        runBlocking {
            launch(Dispatchers.IO) {
                var mandatoryRoute = MandatoryRoute()
                mandatoryRoute.route_type = mandatoryRouteModel.route_type
                mandatoryRoute.service_route_id = mandatoryRouteModel.service_route_id
                // Position and timestamp are not taken from the model, so each new row starts at
                // lat 0.0, lon 0.0 and timestamp "0".
                mandatoryRoute.lat = 0.0
                mandatoryRoute.lon = 0.0
                mandatoryRoute.timestamp = "0"
                mandatoryRoute.route_started = mandatoryRouteModel.route_started
                mandatoryRoute.route_finished = mandatoryRouteModel.route_finished
                mandatoryRoute.route_valid_start_location = mandatoryRouteModel.route_valid_start_location
                mandatoryRoute.route_valid_end_location = mandatoryRouteModel.route_valid_end_location
                mandatoryRoute.device_enabled = mandatoryRouteModel.device_enabled

                // When mandatoryRouteDao() yields null, the insert is skipped and no error is
                // raised.
                dao?.insertRoute(mandatoryRoute)
            }
        }
    }

    /**
     * Returns null when route_id is null or no row matches, and otherwise returns a freshly built
     * model.
     */
    fun fetchByRouteId(route_id: String?): MandatoryRouteModel? {
        var context = CacheData.getInstance().applicationContext
        var db = AppDatabase.getInstance(context)
        var dao = db.mandatoryRouteDao()
        var mandatoryRoute: MandatoryRoute? = null
        var mandatoryRouteModel: MandatoryRouteModel? = null

        if (route_id != null) {
            runBlocking {
                // The await makes the read finish before the mapping block below reads
                // mandatoryRoute.
                mandatoryRoute = async(Dispatchers.IO) { dao?.fetchByRouteId(route_id) }.await()

                async(Dispatchers.IO) {
                    // Copy the stored route into a model only when one was found
                    mandatoryRoute?.let {
                        mandatoryRouteModel = MandatoryRouteModel()

                        mandatoryRouteModel?.id = it.id
                        mandatoryRouteModel?.route_type = it.route_type
                        mandatoryRouteModel?.service_route_id =
                            it.service_route_id
                        // Coordinates become strings here, so a row written by insertRoute with
                        // lat 0.0 gives the model a lat of "0.0".
                        mandatoryRouteModel?.lat = it.lat.toString()
                        mandatoryRouteModel?.lon = it.lon.toString()
                        // The row's route_date is stored in the model's date field.
                        mandatoryRouteModel?.date = it.route_date
                        mandatoryRouteModel?.timestamp = it.timestamp
                        mandatoryRouteModel?.route_started = it.route_started
                        mandatoryRouteModel?.route_finished =
                            it.route_finished
                        mandatoryRouteModel?.route_valid_start_location =
                            it.route_valid_start_location
                        mandatoryRouteModel?.route_valid_end_location =
                            it.route_valid_end_location
                        mandatoryRouteModel?.device_enabled =
                            it.device_enabled
                    }
                }.await()
            }
        }
        return mandatoryRouteModel
    }

    /**
     * The service_route_id is handed to the DAO as given, including null, and the call blocks
     * until the delete completes.
     */
    fun deleteByRouteId(service_route_id: String?) {
        var context = CacheData.getInstance().applicationContext
        var db = AppDatabase.getInstance(context)
        var dao = db.mandatoryRouteDao()

        runBlocking {
            launch(Dispatchers.IO) {
                dao?.deleteByRouteId(service_route_id)
            }
        }
    }

    /**
     * Blocks until the DAO's deleteAll finishes, and does nothing when the DAO is null.
     */
    fun deleteAll() {
        var context = CacheData.getInstance().applicationContext
        var db = AppDatabase.getInstance(context)
        var dao = db.mandatoryRouteDao()

        runBlocking {
            launch(Dispatchers.IO) {
                dao?.deleteAll()
            }
        }

    }
}
