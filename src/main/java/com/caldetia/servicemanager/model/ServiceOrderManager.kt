/*
 * Connects the app's screens to the local Room tables, reached through the *DataAccess objects,
 * and to the server, reached through a RemoteAPI built fresh for each call. No order is kept in
 * memory: each method that touches one rebuilds it from its stored ScheduledStop with
 * getServiceOrder, changes it, and writes it back with save. Driver actions such as events, notes,
 * images, signatures, COD entries, surveys and forms are first inserted as buffer rows, mostly
 * stamped with cacheData's latest position and an epoch-seconds time, and then mirrored on the
 * stored order. Which stops a list holds is decided by feature flags read from cacheData, and most
 * list builders drop repeated ids. cacheData has to be set before use, which the init block does
 * from the constructor's Context.
 */
package com.caldetia.servicemanager.model

import android.content.Context
import android.os.Build
import android.util.Log
import com.caldetia.privatefleet.model.CodTransactionModel
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.MediaManager
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.driver.Driver
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.AdvanceFormDataAccess
import com.caldetia.servicemanager.room.dataAccess.CombinedCustomVariableBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DVIRAMBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DVIRAMTemplateDataAccess
import com.caldetia.servicemanager.room.dataAccess.DVIRPMBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DVIRPMTemplateDataAccess
import com.caldetia.servicemanager.room.dataAccess.DocsBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.DriverLogsBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.GpsArriveDepartBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.GpsBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ImagesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.InstantMessageBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.InstantMessageDataAccess
import com.caldetia.servicemanager.room.dataAccess.MobileStopDelayOptionDbDataAccess
import com.caldetia.servicemanager.room.dataAccess.NewLineItemBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.NotesBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.RouteEventBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ScheduledStopDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderChecklistReloadBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCodBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderCustomerEmailBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderDeclineSurveyBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderEventBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderFormBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderFormTemplateDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderLineItemEditDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderServicesRenderedBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSignatureBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSurveyBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceOrderSurveyLaterBufferDataAccess
import com.caldetia.servicemanager.room.dataAccess.ServiceRouteDbDataAccess
import com.caldetia.servicemanager.room.dataAccess.VerifyAgeBufferDataAccess
import com.caldetia.servicemanager.room.entity.CombinedCustomVariableBuffer
import com.caldetia.servicemanager.room.entity.DriverLogsBuffer
import com.caldetia.servicemanager.room.entity.GpsBuffer
import com.caldetia.servicemanager.room.entity.InstantMessage
import com.caldetia.servicemanager.room.entity.InstantMessageBuffer
import com.caldetia.servicemanager.room.entity.MobileStopDelayOptionDb
import com.caldetia.servicemanager.room.entity.RouteEventBuffer
import com.caldetia.servicemanager.room.entity.ServiceOrderChecklistReloadBuffer
import com.caldetia.servicemanager.room.entity.ScheduledStop
import com.caldetia.servicemanager.room.entity.ServiceOrderCodBuffer
import com.caldetia.servicemanager.room.entity.ServiceOrderCustomerEmailBuffer
import com.caldetia.servicemanager.room.entity.ServiceOrderDeclineSurveyBuffer
import com.caldetia.servicemanager.room.entity.ServiceOrderDoc
import com.caldetia.servicemanager.room.entity.ServiceOrderEvent
import com.caldetia.servicemanager.room.entity.ServiceOrderForm
import com.caldetia.servicemanager.room.entity.ServiceOrderImage
import com.caldetia.servicemanager.room.entity.ServiceOrderNote
import com.caldetia.servicemanager.room.entity.ServiceOrderSignature
import com.caldetia.servicemanager.room.entity.ServiceOrderSurveyBuffer
import com.caldetia.servicemanager.room.entity.ServiceOrderSurveyLaterBuffer
import com.caldetia.servicemanager.room.entity.ServiceRouteDb
import com.caldetia.servicemanager.room.entity.VerifyAgeBuffer
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Arrays
import java.util.Calendar
import java.util.Comparator
import java.util.Date

/**
 * Construction needs a Context whose applicationContext is the CacheData application object; the
 * init block casts it, so any other Application type fails with ClassCastException before the
 * manager can be used.
 */
class ServiceOrderManager(context: Context) {
    /**
     * Starts as the CacheData singleton, then the init block replaces it with the constructor's
     * Context, and setContext may replace it again. The lookup methods reload the singleton
     * whenever it has become null, and save refuses to write while it is null.
     */
    private var context: Context? = CacheData.getInstance()
    private var serviceRouteDb: ServiceRouteDb? = null

    private var mobileStopDelayOptionDb: MobileStopDelayOptionDb? = null
    /**
     * Shared source for the login triple (businessCode, login, sessionID) sent with every
     * RemoteAPI call, the feature flags that pick stop queries, the current route and the latest
     * latitude and longitude. Reads use ?., so if it were null the credentials would go out as
     * null and positions would fall back to 0.0.
     */
    var cacheData: CacheData? = null
    /**
     * Writing is delegated to the order's own persist. A null order, or a manager whose context is
     * null, returns without storing anything, which is why the many callers below can pass the
     * result of getServiceOrder unchecked.
     */
    fun save(serviceOrder: ServiceOrder?) {
        if (context == null || serviceOrder == null) {
            return
        }
        serviceOrder?.persist();
    }
    /**
     * Returns the questions cached in cacheData, or a new empty list when there is no cacheData or
     * no cached list, so callers never receive null. The two overloads below follow the same
     * fallback.
     */
    fun getSurveyQuestions(): ArrayList<SurveyQuestions> {
        var surveyQuestions: ArrayList<SurveyQuestions>? = null
        if (cacheData != null) {
            surveyQuestions = cacheData?.getSurveyQuestions()
        }
        if (surveyQuestions != null) {
            return surveyQuestions
        }
        return ArrayList<SurveyQuestions>()
    }
    fun getSurveyQuestions(surveyQuestions: String?): ArrayList<SurveyQuestions> {
        var questions: ArrayList<SurveyQuestions>? = null
        if (cacheData != null) {
            questions = cacheData?.getSurveyQuestions(surveyQuestions)
        }
        if (questions != null) {
            return questions
        }
        return ArrayList<SurveyQuestions>()
    }
    /**
     * Same fallback as the other overloads; both arguments are passed unchanged to cacheData.
     */
    fun getSurveyQuestions(surveyQuestions: String?,dispatch_account_id: String?): ArrayList<SurveyQuestions> {
        var questions: ArrayList<SurveyQuestions>? = null
        if (cacheData != null) {
            questions = cacheData?.getSurveyQuestions(surveyQuestions,dispatch_account_id)
        }
        if (questions != null) {
            return questions
        }
        return ArrayList<SurveyQuestions>()
    }
    /**
     * Resolves an id to an order along one of two paths. In previous-order mode the order is
     * parsed from the JSON string cacheData holds, whatever id is asked for, and only its id is
     * set from order_id. Otherwise the matching ScheduledStop row builds the order. Null comes
     * back for a null or empty id, a non-numeric id (toInt throws and the catch swallows it), a
     * missing row, or unparsable JSON.
     */
    fun getServiceOrder(order_id: String?): ServiceOrder? {
        if(context == null) context = CacheData.getInstance()
        if (Utils.isCustomerPreviousOrder()) {
            try {
                val context = this.context
                if (context != null) {
                    val serviceOrder = ServiceOrder.fromJSON(JSONObject(cacheData?.previosOrderData), context)
                    if (order_id != null && serviceOrder != null) {
                        serviceOrder.setId(order_id)
                    }
                    return serviceOrder
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return null
        } else {
            cacheData?.createDb();
            // The elvis operator binds before the comparison, so a null id counts as length 0 and
            // is rejected like an empty one.
            if (context != null && order_id?.length?:0 > 0) {
                try {
                    AppDatabase.getInstance(cacheData?.applicationContext?:CacheData.getInstance()).scheduledStopDao()
                    var scheduledStop: ScheduledStop? = null
                    order_id?.let {
                        // Without order level OTP the id is a stop id, otherwise a scheduled id
                        scheduledStop = if (cacheData?.enableOrderLevelOtp == false) ScheduledStopDataAccess.getScheduleStopByStopId(it.toInt()) else ScheduledStopDataAccess.getScheduledStopByScheduledId(it.toInt())
                    }
                    if(scheduledStop != null) {
                        val serviceOrder = scheduledStop?.getServiceOrder(context)
                        // The id is overwritten with the one passed in, so the returned order
                        // always reports the id it was looked up with, whichever kind of id that
                        // was.
                        if (order_id != null && serviceOrder != null) {
                            serviceOrder.setId(order_id)
                        }
                        return serviceOrder
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }
    /**
     * Drivers come from the first stop when all stops are read in ascending sequence order.
     * Returns null, not an empty list, when there are no stops or the parse throws.
     */
    fun getDrivers(): ArrayList<com.caldetia.servicemanager.driver.Driver>? {
        if(context == null) context = CacheData.getInstance()
        var drivers: ArrayList<Driver>? = null
        try {
            val scheduledStops = ScheduledStopDataAccess.getScheduledStopsOrderBySeq(true)
            var scheduledStop : ScheduledStop?= null
            // The size check guarantees at least one element before index 0 is read.
            if(scheduledStops?.size?:0>0 && scheduledStops != null) scheduledStop = scheduledStops!![0]
            if (scheduledStop != null) {
                // The drivers field has to hold a JSON array; a null or malformed value throws
                // inside the try and leaves the result null.
                val jsonArray = JSONArray(scheduledStop?.drivers)
                drivers = Driver.fromJSON(jsonArray)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return drivers
    }

    /**
     * Maps a stop id to the schedule_id of its stored stop. An empty or non-numeric id, a missing
     * stop, or a null schedule_id all give an empty string, so callers must treat "" as not found.
     */
    fun getScheduleId(order_id: String):String {
        if(context == null) context = CacheData.getInstance()
        var id: String = ""
        if (order_id.length > 0) {
            try {
                val scheduledStop = ScheduledStopDataAccess.getScheduleStopByStopId(order_id.toInt())
                id = scheduledStop?.schedule_id ?: ""
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return id
    }
    /**
     * Same source as getDrivers: the truck JSON object on the lowest-sequence stop. A null
     * context, no stops or a parse error leave the result null.
     */
    fun getTruck(): com.caldetia.servicemanager.truck.Truck?{
        if(context == null) context = CacheData.getInstance()
        var truck: com.caldetia.servicemanager.truck.Truck? = null
        if (context != null) {
            try {

                var scheduledStops = ScheduledStopDataAccess.getScheduledStopsOrderBySeq(true)
                var scheduledStop : ScheduledStop?= null
                if(scheduledStops?.size?:0>0 && scheduledStops != null) scheduledStop = scheduledStops!![0]
                if (scheduledStop != null) {
                    val jsonObject = JSONObject(scheduledStop?.truck)
                    truck = com.caldetia.servicemanager.truck.Truck.fromJSON(jsonObject)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return truck
    }


    /**
     * Sends a route event to the server with the current time and returns its status, or NO_DATA
     * when no stored route has this id. Only on SUCCESS, and only for "start" or "finish" in any
     * letter case, is the time also written to the local route as epoch seconds; for example
     * 1,234,567 ms is stored as 1234. Other event names are sent but change nothing locally.
     */
    fun setRouteEvent(routeDate: String?, event: String, routeId: String?): Int {
        val service_route: ServiceRouteDb? = getServiceRouteBasedOnRouteId(routeId)
        val now: Calendar = Calendar.getInstance()
        if (service_route != null) {
            val api = RemoteAPI(context)
            val serv_status = api.updateRouteEvent(cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, service_route, event, now)
            if (serv_status == RemoteAPI.SUCCESS) {
                if (event.equals("start", ignoreCase = true)) {
                    service_route?.job_start = (now.timeInMillis / 1000)
                } else if (event.equals("finish", ignoreCase = true)) {
                    service_route?.job_finish = (now.timeInMillis / 1000)
                }
                setServiceRoute(service_route)
            }
            return serv_status
        }
        return RemoteAPI.NO_DATA
    }
    fun saveCombinedCustomVariable(CombinedCustomVariable: CombinedCustomVariableBuffer?) {
        if (CombinedCustomVariable != null) {
            CombinedCustomVariableBufferDataAccess.saveCombinedCustomVariableBuffer(CombinedCustomVariable)
        }
    }
    /**
     * On a successful send this returns the status of the following refreshServiceOrder call, so a
     * failed refresh after a delivered receipt is reported as that refresh's code, not as SUCCESS.
     */
    fun sendDeliveryReceipt(order_id: String?, customer_email: String?, dtdl_id: String?): Int {
        val serviceOrder = getServiceOrder(order_id)
        if (serviceOrder == null) return RemoteAPI.NO_DATA
        val api = RemoteAPI(context)
        val status = api.sendDeliveryReceipt(cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, serviceOrder, customer_email, Calendar.getInstance(), dtdl_id)
        return if (status == RemoteAPI.SUCCESS) {
            refreshServiceOrder(order_id)
        } else status
    }

    /**
     * Uploads the signature file straight to the server. Unlike saveSignatureInBuffer nothing is
     * buffered or stored locally, and NO_DATA is returned when the order cannot be found.
     */
    fun addServiceOrderSignature(order_id: String?, imagePath: String?): Int {
        val serviceOrder = getServiceOrder(order_id)
        if (serviceOrder == null) return RemoteAPI.NO_DATA
        val api = RemoteAPI(context)
        return api.uploadSignature(cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, serviceOrder, imagePath, serviceOrder.dtdl_order_id)
    }

    @JvmOverloads
    fun refreshServiceOrder(order_id: String?, force: Boolean = true): Int {
        val serviceOrder = getServiceOrder(order_id)
        if (serviceOrder == null) {
            if (Utils.isCustomerPreviousOrder()) {
                // In previous-order mode there is no stored order, so the request goes out with a
                // null order and only order_id. Errors are logged under "DB EXCEPTION: " and 0 is
                // returned. Outside that mode a missing order gives NO_DATA.
                val api = RemoteAPI(context)
                var status = 0
                try {
                    if (Utils.isInternetAvailable(context)) status = api.updateServiceOrder(cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, cacheData?.getDeviceID(), null, order_id)
                } catch (e: Exception) {
                    if (e?.message != null) {
                        Log.e("DB EXCEPTION: ", e?.message?:"")
                    }
                    e.printStackTrace()
                }
                return status
            } else return RemoteAPI.NO_DATA
        }
        val key = "Service Order - $order_id"
        if (!force && cacheData?.get(key, 60000) != null) return RemoteAPI.SUCCESS
        val api = RemoteAPI(context)
        var status = 0
        try {
            if (Utils.isInternetAvailable(context)) status = api.updateServiceOrder(cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, cacheData?.getDeviceID(), serviceOrder, order_id)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The marker is written only after SUCCESS, so a failed refresh never suppresses the next
        // non-forced one.
        if (status == RemoteAPI.SUCCESS) cacheData?.put(key, "1")
        return status
    }


    /**
     * Rebuilds the order's advanced forms in two phases. First, if has_order_advanced_forms is
     * "true", the server's list replaces the order's list and is saved. Then every locally
     * buffered form for the order is merged in: a buffered form whose form_id and form_name both
     * match an entry, ignoring case, replaces it, and otherwise it is appended. A JSONException
     * ends only the first phase; the merge and final save still run.
     */
    fun refreshAdvanceForms(order_id: String) {
        val serviceOrder: ServiceOrder? = getServiceOrder(order_id)

        val api = RemoteAPI(context)
        val advanceFormsResponse: String
        val orderAdvancedForms: JSONArray
        val start = 0
        if (serviceOrder?.has_order_advanced_forms.equals("true", ignoreCase = true)) {
            advanceFormsResponse = api.fetchOrderAdvanceFormData("" + order_id, "")
            try {
                orderAdvancedForms = JSONObject(advanceFormsResponse).getJSONArray("order_advanced_forms")
                val advance: ArrayList<AdvanceFormModel> = ArrayList<AdvanceFormModel>()
                val orderAdvanceFormLength = orderAdvancedForms.length()
                for (indexTwo in start until orderAdvanceFormLength) {
                    val obj = orderAdvancedForms.getJSONObject(indexTwo)
                    val advanceFormModel = AdvanceFormModel()
                    // The form's data string is passed to Utils.createFile, and the model keeps
                    // what that returns rather than the raw string.
                    advanceFormModel.data = Utils.createFile(context, obj.getString("data"))
                    val advanceForm = obj.getJSONObject("order_advanced_form")
                    advanceFormModel.id = advanceForm.getInt("id")
                    advanceFormModel.form_name = advanceForm.getString("advanced_form_name")
                    advanceFormModel.form_id = advanceForm.getString("advanced_form_id")
                    advanceFormModel.id = advanceForm.getInt("id")
                    advanceFormModel.order_id = advanceForm.getString("service_order_id")
                    advanceFormModel.form_template_json = obj.getString("advanced_form_template")

                    // The line item link is set only when the key exists and its value is
                    // non-empty, so forms without one keep their default line_item_id.
                    if (obj.has("service_order_item_id")) {
                        val lineItemId = obj.getString("service_order_item_id")
                        if (lineItemId != null && !lineItemId!!.isEmpty()) {
                            advanceFormModel.line_item_id = lineItemId
                        }
                    }

                    advance.add(advanceFormModel)
                }
                serviceOrder?.advanceForms = advance
                save(serviceOrder)

            } catch (e: JSONException) {
                e.printStackTrace()
            }

        }
        val sevOrderAdvanceFormBuffer = AdvanceFormBufferDataAccess.getByOrderId("" + order_id)
        if (sevOrderAdvanceFormBuffer != null && sevOrderAdvanceFormBuffer!!.size > 0) {
            for (advanceFormOne in sevOrderAdvanceFormBuffer!!) {
                val advanceFormArrayList = serviceOrder?.advanceForms
                if (advanceFormArrayList != null && advanceFormArrayList!!.size > 0) {
                    var updated = false
                    for (indexFour in advanceFormArrayList!!.indices) {
                        val advanceFormModel = advanceFormArrayList!![indexFour]
                        if (advanceFormModel.form_id.equals(advanceFormOne.form_id, ignoreCase = true) && advanceFormModel.form_name.equals(advanceFormOne.form_name, ignoreCase = true)) {
                            advanceFormArrayList.set(indexFour, advanceFormOne)
                            updated = true
                            break
                        }
                    }
                    if (!updated) {
                        serviceOrder?.advanceForms?.add(advanceFormOne)
                    }
                } else {
                    // With no list or an empty one the buffered form is appended directly; if
                    // advanceForms itself is null, the ?. call drops it.
                    serviceOrder?.advanceForms?.add(advanceFormOne)
                }
            }
        }
        save(serviceOrder)
    }

    /**
     * Returns the server status, or 0 if the call throws; this method itself stores nothing.
     */
    fun fetchMonthlySchedule(start: Calendar?, end: Calendar?): Int {
        var status: Int=0
        val api = RemoteAPI(context)
        try {
            status = api.fetchMonthlySchedule(cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, start, end)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return status
    }
    /**
     * Fetches the orders in the range, filtered by order number and dispatch account, and returns
     * the server status. Nothing is sent unless both start and end are non-null, and in that case,
     * as after an exception, 0 is returned.
     */
    @JvmOverloads
    fun refreshServiceOrders(start: Calendar?, end: Calendar?, force: Boolean = true, orderNumber: String? = "", dispatchAccount: String? = "", route_id: String? = null): Int {
            val api = RemoteAPI(context)
            var status: Int? = 0
            try {
                if (start != null && end != null) {
                    status = api.fetchServiceOrdersNew(cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, start, end, orderNumber, dispatchAccount)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        if(status != null) return status!!
        return 0
    }


    /**
     * The day's stored orders that start between startHour and endHour, in time order, each after
     * an element without an order for the free time before it, so the rows follow the hour rows.
     */
    fun getScheduleElements(calDay: Calendar?, startHour: Int, endHour: Int, context: Context?): ArrayList<DailyScheduleElement> {
        val list = ArrayList<DailyScheduleElement>()
        // minute is a cursor in minutes since midnight that marks the end of the last placed
        // order. Example with startHour 8: the cursor starts at 480. An order at 9:00 lasting 60
        // gives a 60-minute gap element, then the order, and the cursor becomes 600. An order at
        // 9:30 lasting 30 starts before the cursor, so it gets no gap, and the cursor stays at
        // max(600, 600) = 600.
        var minute = startHour * 60
        // Only stops that are orders, and whose order can be built, are kept. Events and
        // unreadable stops are dropped before sorting, and orders without a scheduleDate are
        // dropped next.
        val orders = getScheduledStops(calDay, context, true).filter { it.isOrder }.mapNotNull { it.getServiceOrder(context) }
        for (order in orders.filter { it.scheduleDate != null }.sortedBy { it.scheduleDate }) {
            val start = order.scheduleDate!!.get(Calendar.HOUR_OF_DAY) * 60 + order.scheduleDate!!.get(Calendar.MINUTE)
            // The window is half-open: an order at exactly endHour:00 is left out, and one at
            // startHour:00 is kept.
            if (start < startHour * 60 || start >= endHour * 60) continue
            if (start > minute) list.add(DailyScheduleElement().apply { scheduleDuration = start - minute })
            list.add(DailyScheduleElement().apply { serviceOrder = order; scheduleDuration = order.duration })
            minute = Math.max(minute, start + order.duration)
        }
        return list;
    }

    /**
     * weekday counts from 1 at the first day of the week Utils.weekStart returns, so weekday 3
     * resolves to two days after that start.
     */
    fun getWeekDayScheduleElements(weekday: Int, startHour: Int, endHour: Int, context: Context?): ArrayList<DailyScheduleElement> {
        val date = Utils.weekStart()
        date.add(Calendar.DATE, weekday - 1)
        return getScheduleElements(date, startHour, endHour, context)
    }

    /**
     * Collects the stored orders for the same calendar day as serviceOrder, from the start to the
     * end of that day, passing its seq_number on to the query. Stops whose order cannot be built
     * are skipped, and any exception returns the items collected so far.
     */
    fun getLocationSiblings(serviceOrder: ServiceOrder?): ArrayList<ServiceOrder> {
        val locationSiblingItems = ArrayList<ServiceOrder>()
        try {
            val localScheduledstops = ScheduledStopDataAccess.getScheduledStopsOrdersOnlyWithSeqBetweenScheduleTime(true,serviceOrder?.seq_number,Utils.startOfDay(serviceOrder?.scheduleDate?.time).time,Utils.endOfDay(serviceOrder?.scheduleDate?.time).time)
            for (scheduledStop in localScheduledstops?:ArrayList()) {
                val serviceOrder = scheduledStop.getServiceOrder(context)
                if (serviceOrder != null) {
                    locationSiblingItems.add(serviceOrder!!)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return locationSiblingItems
    }

    /**
     * Finds the stop after currentStop in the day's list that getScheduledStops builds, ascending
     * and not for the map. Ids are compared as strings. Returns null when currentStop is missing
     * from the list or is its last entry. Because that list may be re-sorted with finished stops
     * last, "next" follows the displayed order rather than raw sequence numbers.
     */
    fun getNextStop(currentStop: ScheduledStop?, context: Context?): ScheduledStop? {
        var nextStop: ScheduledStop? = null

        var scheduledstops = getScheduledStops(currentStop?.scheduleDate, context, true, false)
        var pos: Int = -1
        var i: Int = 0
        for (scheduledStop in scheduledstops) {
            if (scheduledStop!!.id.equals("" + currentStop?.id)) {
                pos = i
                break
            }
            i++
        }
        if (pos != -1) {
            if (scheduledstops.size > pos + 1) {
                nextStop = scheduledstops[pos + 1]
            }
        }
        return nextStop
    }

    /**
     * Builds a day's order list from one of three queries: all stops by sequence when driver OTP
     * login is on; the current route's order stops, with the flag false, for the "Velocity"
     * business type; otherwise the order stops of the route id Utils derives from date. A stop
     * whose id is already in the list is skipped, and stops whose order cannot be built are
     * dropped. Any exception returns what was collected so far.
     */
    fun getServiceOrdersReverseSorted(date: Calendar?, context: Context?): ArrayList<ServiceOrder> {
        val orders = ArrayList<ServiceOrder>()
        val route_id = Utils.getRouteId(date)
        var localScheduledstops: List<ScheduledStop>? = ArrayList<ScheduledStop>()
        try {
            val enableVeriosityRoutes = cacheData?.businessType.equals("Velocity", ignoreCase = true)
            if (cacheData?.enableDriverOtpLogin == true){
                localScheduledstops =  ScheduledStopDataAccess.getScheduledStopsOrderBySeq(true)
            } else if (enableVeriosityRoutes) {
                val service_route = cacheData?.route
                if(service_route != null) {
                    localScheduledstops = ScheduledStopDataAccess.getScheduledStopsOrdersOnlyBySeq(false, service_route!!.route_id)

                }
            } else {
                if(route_id != null) localScheduledstops = ScheduledStopDataAccess.getScheduledStopsOrdersOnlyBySeq(true, route_id)
            }
            if (localScheduledstops != null) {
                for (scheduledStop in localScheduledstops) {
                    if (!containsIdServiceOrder(orders,scheduledStop.getScheduledStop(context)?.id)) {
                        val serviceOrder = scheduledStop.getServiceOrder(context)
                        if (serviceOrder != null) {
                            orders.add(serviceOrder!!)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return orders
    }

    /**
     * Uses the same three-way query choice and filtering as getServiceOrdersReverseSorted; the
     * route for the default branch comes from date alone.
     */
    fun getMultiDayServiceOrdersReverseSorted(date: Calendar?,end_date: Calendar?, context: Context?): ArrayList<ServiceOrder> {
        val orders = ArrayList<ServiceOrder>()
        var localScheduledstops: List<ScheduledStop>? = ArrayList<ScheduledStop>()
        val route_id = Utils.getRouteId(date)
        try {
            val enableVeriosityRoutes = cacheData?.businessType.equals("Velocity", ignoreCase = true)
            if (cacheData?.enableDriverOtpLogin == true){
                localScheduledstops = ScheduledStopDataAccess.getScheduledStopsOrderBySeq(true)

            } else if (enableVeriosityRoutes) {
                val service_route = cacheData?.route
                if(service_route != null) {
                    localScheduledstops = ScheduledStopDataAccess.getScheduledStopsOrdersOnlyBySeq(false, service_route!!.route_id)
                }
            } else {
                if(route_id != null)localScheduledstops =ScheduledStopDataAccess.getScheduledStopsOrdersOnlyBySeq(true, route_id)
            }
            if (localScheduledstops != null) {
                for (scheduledStop in localScheduledstops) {
                    if (!containsIdServiceOrder(orders,scheduledStop.getScheduledStop(context)?.id)) {
                        val serviceOrder = scheduledStop.getServiceOrder(context)
                        if (serviceOrder != null) {
                            orders.add(serviceOrder!!)
                        }
                    }
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return orders
    }

    /**
     * Returns ScheduledStop rows, events included, instead of orders, chosen by the same flags:
     * all stops by sequence with false for driver OTP login, the current route's stops for
     * "Velocity", otherwise the date's route. Unlike the order lists, repeated ids are not
     * removed. The cast to ArrayList throws if the DAO returns another List type, and the catch
     * then gives an empty list.
     */
    fun getSchedulesReverseSorted(date: Calendar?, context: Context?): ArrayList<ScheduledStop> {
        val schedules = ArrayList<ScheduledStop>()
        val route_id = Utils.getRouteId(date)
        var localScheduledstops = ArrayList<ScheduledStop>()
        try {
            val enableVeriosityRoutes = cacheData?.businessType.equals("Velocity", ignoreCase = true)
            if (cacheData?.enableDriverOtpLogin == true){
                localScheduledstops = ScheduledStopDataAccess.getScheduledStopsOrderBySeq(false) as ArrayList<ScheduledStop>
            } else if (enableVeriosityRoutes) {
                val service_route = cacheData?.route
                if (service_route!=null) {

                    localScheduledstops = ScheduledStopDataAccess.getScheduledStopsWithRouteID(service_route!!.route_id, false) as ArrayList<ScheduledStop>
                }
            } else {
                if(route_id !=null) localScheduledstops = ScheduledStopDataAccess.getScheduledStopsWithRouteID(route_id?:"",true) as ArrayList<ScheduledStop>
            }
            for (scheduledStop in localScheduledstops) {
                schedules.add(scheduledStop)
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return schedules
    }

    /**
     * Same selection as getSchedulesReverseSorted, except that the driver OTP branch passes true;
     * the query's list is returned directly.
     */
    fun getMultiDayScheduledStopsReverseSorted(date: Calendar?,end_date: Calendar?, context: Context?): ArrayList<ScheduledStop> {
        var localScheduledstops = ArrayList<ScheduledStop>()
        val route_id = Utils.getRouteId(date)
        try {
            val enableVeriosityRoutes = cacheData?.businessType.equals("Velocity", ignoreCase = true)
            if (cacheData?.enableDriverOtpLogin == true){
                localScheduledstops =  ScheduledStopDataAccess.getScheduledStopsOrderBySeq(true) as ArrayList<ScheduledStop>
            } else if (enableVeriosityRoutes) {
                val service_route = cacheData?.route
                if (service_route!=null) {
                    localScheduledstops =  ScheduledStopDataAccess.getScheduledStopsWithRouteID(service_route?.route_id, false) as ArrayList<ScheduledStop>
                }
            } else {
                if(route_id !=null) localScheduledstops =  ScheduledStopDataAccess.getScheduledStopsWithRouteID(route_id?:"",true) as ArrayList<ScheduledStop>
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return localScheduledstops
    }

    /**
     * Produces the cells of a month view as whole weeks. The grid starts on the Sunday
     * (DAY_OF_WEEK 1) of the week holding the 1st and runs through the week holding the last day.
     * month is zero-based, as in Calendar. Each cell holds its day number, whether a stored route
     * covers it, whether it lies inside the month and whether it is today.
     */
    fun getMonthScheduleElementsNew(month: Int, year: Int, context: Context?): ArrayList<MonthlyScheduleElement> {
        val scheduleElements = ArrayList<MonthlyScheduleElement>()
        val date = Calendar.getInstance()
        // set leaves the millisecond field from the current time untouched. Both clones share that
        // value, so the day arithmetic below is not affected.
        date.set(year, month, 1, 0, 0, 0)
        val firstOfMonth = date.clone() as Calendar
        val firstOfNextMonth = date.clone() as Calendar
        firstOfNextMonth.add(Calendar.MONTH, 1)
        val today = Utils.today()
        // Start the grid on the first day of the week containing the 1st
        date.add(Calendar.DAY_OF_MONTH, (date.get(Calendar.DAY_OF_WEEK) - 1) * -1)
        // Example: a 30-day month whose 1st is a Wednesday (DAY_OF_WEEK 4) starts the grid 3 days
        // early, giving 33 days up to the next 1st. 33 % 7 = 5, so 2 days are added and the grid
        // has 35 cells, five full weeks.
        var numDays = ((firstOfNextMonth.timeInMillis - date.timeInMillis) / 86400000).toInt()
        val x = numDays % 7
        if (x > 0) numDays += 7 - x
        val monthlyDaylist: ArrayList<String>
        // The getter parses the stored schedule on every access, so it is read once here rather
        // than once per cell.
        monthlyDaylist = monthlyDatesList
        for (i in 0 until numDays) {
            val me = MonthlyScheduleElement()
            me.message = Integer.toString(date.get(Calendar.DATE))
            // numOrders is a 0/1 marker for "has a route that day", not a count. Days are matched
            // by comparing the string from Utils.getDateAsYMD with the stored date strings.
            me.numOrders = if (monthlyDaylist.contains(Utils.getDateAsYMD(date))) 1 else 0
            me.date = date.clone() as Calendar
            // A cell belongs to the month when it is on or after the 1st and before the next
            // month's 1st. The explicit equality test excludes that next 1st itself.
            me.thisMonth = !(date.before(firstOfMonth) || date.after(firstOfNextMonth) || date == firstOfNextMonth)
            me.isToday = date.get(Calendar.DATE) == today.get(Calendar.DATE) && date.get(Calendar.MONTH) == today.get(Calendar.MONTH) && date.get(Calendar.YEAR) == today.get(Calendar.YEAR)
            scheduleElements.add(me)
            date.add(Calendar.DAY_OF_MONTH, 1)
        }
        return scheduleElements
    }

    /**
     * Expands the "monthly_schedule" preference into one yyyy-MM-dd string per day that has a
     * route. Each entry in "routes" adds its date, and a multi-day entry also adds its following
     * days through end_date. Missing or empty JSON gives an empty list, and a JSONException keeps
     * the dates gathered before it.
     */
    private val monthlyDatesList: ArrayList<String>
        private get() {
            val json = cacheData?.getStringPreference("monthly_schedule")
            val dates = ArrayList<String>()
            try {
                if (json != null && !json.isEmpty()) {
                    val jsonScheduleArray: JSONArray
                    val response = JSONObject(json)
                    if (response.has("routes")) {
                        jsonScheduleArray = response.getJSONArray("routes")
                        for (i in 0 until jsonScheduleArray.length()) {
                            val route = jsonScheduleArray.getJSONObject(i)
                            dates.add(route.getString("date"))

                            val sdf = SimpleDateFormat("yyyy-MM-dd")
                            val start = route.getString("date")
                            // A single-day route, whose date equals end_date ignoring case, adds
                            // nothing more.
                            if (!route.getString("date").equals(route.getString("end_date"), ignoreCase = true)) {
                                var calculated: Date? = null
                                try {
                                    calculated = sdf.parse(start)
                                    val endDate = sdf.parse(route.getString("end_date"))
                                    // Number of calendar days between start and end of a multi-day route
                                    val differenceDays: Int = Math.round((endDate.time - calculated!!.time) / 86400000.0).toInt()
                                    // Example: start D and end D+3 give 3, and the loop adds D+1,
                                    // D+2 and D+3, each one day after the last. A difference of 1,
                                    // or 0 for equal days written differently, adds end_date as
                                    // written. Rounding absorbs 23- and 25-hour days.
                                    if (differenceDays > 1) {
                                        for (p in 0 until differenceDays) {
                                            val calendar = Calendar.getInstance()
                                            calendar.time = calculated!!
                                            calendar.add(Calendar.DAY_OF_MONTH, 1)
                                            calculated = calendar.time
                                            dates.add(sdf.format(calendar.time))
                                        }
                                    } else {
                                        dates.add(route.getString("end_date"))
                                    }
                                } catch (e: ParseException) {
                                    // An unparsable start or end drops only this route's extra
                                    // days; its start date was already added.
                                    e.printStackTrace()
                                }
                            }
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            return dates
        }

    /**
     * Sends the checked items of all given orders in one request and returns the server status; no
     * stored order is changed here.
     */
    fun updateCheckedItems(serviceOrders: ArrayList<ServiceOrder>): Int {
        val api = RemoteAPI(context)
        return api.updateCheckedItems(cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, serviceOrders)
    }

    /**
     * Returns NO_DATA when the order is not stored or billedAmount is null, otherwise the server
     * status.
     */
    fun updateBilledAmount(order_id: String?, billedAmount: String?): Int {
        val service_order = getServiceOrder(order_id)
        if (service_order == null) return RemoteAPI.NO_DATA
        val api = RemoteAPI(context)
        return if (billedAmount != null) api.updateBilledAmount(this, cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, cacheData?.getDeviceID(), service_order, billedAmount) else RemoteAPI.NO_DATA
    }

    /**
     * Records a payment with status "New" and the current time; a null paidAmount gives NO_DATA
     * without a request. After SUCCESS the order is refreshed from the server, and the refresh's
     * status is returned.
     */
    fun setPayment(order_id: String?, billedAmount: String?, paymentType: String?, paidAmount: String?, paymentNotesStr: String?): Int {
        val serviceOrder = getServiceOrder(order_id)
        if (serviceOrder == null) return RemoteAPI.NO_DATA
        val api = RemoteAPI(context)
        val status = if (paidAmount != null) api.updatePayment(this, cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, cacheData?.getDeviceID(), serviceOrder, paymentType, paidAmount, paymentNotesStr, "New", Calendar.getInstance()) else RemoteAPI.NO_DATA
        return if (status == RemoteAPI.SUCCESS) {
            refreshServiceOrder(order_id)
        } else status
    }

    /**
     * After SUCCESS the order is refreshed and that status is returned. A null id, which can still
     * yield an order in previous-order mode, returns NO_DATA instead.
     */
    fun sendPaymentInvoice(serviceOrderId: String?, emailAddress: String?, transactionId: String?): Int {
        val serviceOrder = getServiceOrder(serviceOrderId)
        if (serviceOrder == null) return RemoteAPI.NO_DATA
        val api = RemoteAPI(context)
        val status = api.sendPaymentInvoice(cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, cacheData?.getDeviceID(), serviceOrder, transactionId, emailAddress)
        return if (status == RemoteAPI.SUCCESS) {
            if (serviceOrderId != null) refreshServiceOrder(serviceOrderId) else RemoteAPI.NO_DATA
        } else status
    }

    /**
     * Voids a transaction by its id alone, with no local order lookup. On SUCCESS it refreshes the
     * order so its stored payment data comes from the server again.
     */
    fun voidPayment(serviceOrderId: String, transactionId: String?): Int {
        val api = RemoteAPI(context)
        val status = api.voidPayment(cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, cacheData?.getDeviceID(), transactionId)
        return if (status == RemoteAPI.SUCCESS) {
            refreshServiceOrder(serviceOrderId)
        } else status
    }

    /**
     * Uploads the signature image for a payment transaction; nothing is buffered locally.
     */
    fun addPaymentSignature(transactionId: String?, imagePath: String?): Int {
        val api = RemoteAPI(context)
        return api.uploadPaymentSignature(cacheData?.businessCode, cacheData?.login, cacheData?.sessionID, transactionId, imagePath)
    }

    /**
     * Reports the GPS state with the current time and position; without a known position, 0.0, 0.0
     * is sent.
     */
    fun setGpsStatus(gps: String?): Int {
        val api = RemoteAPI(context)
        return api.setGpsActive(Calendar.getInstance(), gps, cacheData?.latestLat?:0.0, cacheData?.latestLon?:0.0)
    }

    /**
     * Stores the same data setGpsStatus sends as a GPS buffer row, with an epoch-seconds
     * timestamp.
     */
    fun saveGpsBuffer(gps: String?) {
        val gpsBuffer = GpsBuffer()
        gpsBuffer.gps = gps
        gpsBuffer.lat = cacheData?.latestLat?:0.0
        gpsBuffer.lon = cacheData?.latestLon?:0.0
        gpsBuffer.timestamp = (Calendar.getInstance().timeInMillis / 1000)
        GpsBufferDataAccess.insertGps(gpsBuffer)
    }

    /**
     * Buffers a driver note and appends it to the stored order; nothing at all happens if the
     * order is not stored. For "Velocity" businesses the buffer row carries the current route's
     * load_table_id and is written only when a route is set; otherwise load_table_id is empty. The
     * local copy is appended in either case, even when no buffer row was written.
     */
    fun saveNotesInBuffer(order_id: String?, notes: String?) {
        val serviceOrder = getServiceOrder(order_id) ?: return
        if (!cacheData?.businessType.equals("Velocity", ignoreCase = true)) {
            val serviceOrderNotesBuffer = ServiceOrderNote()
            serviceOrderNotesBuffer.service_order_id = order_id
            serviceOrderNotesBuffer.message = notes
            serviceOrderNotesBuffer.lat = cacheData?.latestLat?:0.0
            serviceOrderNotesBuffer.lon = cacheData?.latestLon?:0.0
            serviceOrderNotesBuffer.timestamp = Calendar.getInstance().timeInMillis / 1000
            serviceOrderNotesBuffer.load_table_id = ""
            serviceOrderNotesBuffer.dtdl_order_id = serviceOrder.dtdl_order_id
            try {
                NotesBufferDataAccess.insertNotesBuffer(serviceOrderNotesBuffer)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val service_route = cacheData?.route
            if (service_route != null) {
                val serviceOrderNotesBuffer = ServiceOrderNote()
                serviceOrderNotesBuffer.service_order_id = order_id
                serviceOrderNotesBuffer.message = notes
                serviceOrderNotesBuffer.lat = cacheData?.latestLat?:0.0
                serviceOrderNotesBuffer.lon = cacheData?.latestLon?:0.0
                serviceOrderNotesBuffer.timestamp = Calendar.getInstance().timeInMillis / 1000
                serviceOrderNotesBuffer.load_table_id = service_route.load_table_id
                serviceOrderNotesBuffer.dtdl_order_id = serviceOrder.dtdl_order_id
                try {
                    NotesBufferDataAccess.insertNotesBuffer(serviceOrderNotesBuffer)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        // This copy holds the author and a millisecond timestamp, while the buffer row above uses
        // seconds.
        val n = ServiceOrderNote()
        n.notesCreatedBy = cacheData?.serviceUnitName
        n.message = notes
        n.timestamp = Calendar.getInstance().timeInMillis
        serviceOrder.notes?.add(n)
        save(serviceOrder)
    }


    /**
     * Buffers an age check with position and a seconds timestamp. It is skipped when the order is
     * not stored, and the order itself is not changed.
     */
    fun saveVerifyAgeBuffer(order_id: String?) {
        val serviceOrder = getServiceOrder(order_id)

        if (serviceOrder == null) return
        val verifyAgeBuffer = VerifyAgeBuffer()
        verifyAgeBuffer.lat = cacheData?.latestLat?:0.0
        verifyAgeBuffer.lon = cacheData?.latestLon?:0.0
        verifyAgeBuffer.order_id = order_id
        verifyAgeBuffer.timestamp = Calendar.getInstance().timeInMillis / 1000
        VerifyAgeBufferDataAccess.insertData(verifyAgeBuffer)
    }

    /**
     * The arrive/depart record is buffered as given, and the order's gps_status is copied from it;
     * an unknown order skips both.
     */
    fun saveGpsStatusInBuffer(gpsArriveDepartModel: GpsArriveDepartModel) {
        val serviceOrder = getServiceOrder(gpsArriveDepartModel.getService_order_id()) ?: return

        GpsArriveDepartBufferDataAccess.insertGpsArriveDepart(gpsArriveDepartModel)
        serviceOrder.gps_status = gpsArriveDepartModel.getGps_status()
        save(serviceOrder)
    }

    /**
     * Queues a route event with the supplied time in seconds; unlike setRouteEvent, nothing is
     * sent here and no route row changes.
     */
    @Throws(InterruptedException::class)
    fun saveRouteEventInBuffer(route_id: String?, event_type: String?, timeStamp: Calendar) {
        val routeEventBuffer = RouteEventBuffer()
        routeEventBuffer.route_id = route_id
        routeEventBuffer.event_type = event_type
        routeEventBuffer.timestamp = (timeStamp.timeInMillis / 1000)
        RouteEventBufferDataAccess.insertInstantMessage(routeEventBuffer)
    }

    /**
     * Rewrites a COD buffer row from codTransactionModel, stamping the current position and time
     * and resetting isSync to false. With private fleet enabled, getCodDetails is called on the
     * order before it is saved; no field of the order is set directly here.
     */
    fun updateCodinBuffer(orderId: String, codTransactionModel: CodTransactionModel) {
        val service_order = getServiceOrder(orderId)
        val codBuffer = ServiceOrderCodBuffer()
        codBuffer.service_order_id = codTransactionModel.service_order_id
        codBuffer.lat = cacheData?.latestLat?:0.0
        codBuffer.lon = cacheData?.latestLon?:0.0
        codBuffer.timestamp = (Calendar.getInstance().timeInMillis / 1000)
        codBuffer.cod_type = codTransactionModel.cod_type
        codBuffer.cod_note = codTransactionModel.cod_note
        codBuffer.cod_id = codTransactionModel.cod_id
        codBuffer.isSync = false
        codBuffer.payment_amount = codTransactionModel.payment_amount
        codBuffer.buffer_id = codTransactionModel.buffer_id
        ServiceOrderCodBufferDataAccess.updateServiceOrderCodBuffer(codBuffer)
        if (CacheData.getInstance().enablePrivateFleet && service_order != null) {
            service_order.getCodDetails()
        }
        save(service_order)
    }

    /**
     * Inserts a new COD buffer row, then mirrors the type and note on the order (null becomes ""),
     * sets its id and timestamp, and saves it. The buffer row is inserted even when the order
     * cannot be found, and save then does nothing.
     */
    fun saveCodinBuffer(orderId: String?, cod_type: String?, cod_note: String?, cod_payment_amount: String?) {
        val serviceOrder = getServiceOrder(orderId)
        val serviceOrderCodBuffer = ServiceOrderCodBuffer()
        serviceOrderCodBuffer.service_order_id = orderId
        serviceOrderCodBuffer.lat = cacheData?.latestLat?:0.0
        serviceOrderCodBuffer.lon = cacheData?.latestLon?:0.0
        serviceOrderCodBuffer.timestamp = (Calendar.getInstance().timeInMillis / 1000)
        serviceOrderCodBuffer.cod_type = cod_type
        serviceOrderCodBuffer.cod_note = cod_note
        serviceOrderCodBuffer.payment_amount = cod_payment_amount
        ServiceOrderCodBufferDataAccess.insertCod(serviceOrderCodBuffer)
        if (serviceOrder != null) serviceOrder.cod_type = cod_type?:""
        if (serviceOrder != null) serviceOrder.cod_note = cod_note?:""
        if (orderId != null) serviceOrder?.setId(orderId)
        if (serviceOrder != null) serviceOrder.timestamp = Calendar.getInstance()
        if (CacheData.getInstance().enablePrivateFleet && serviceOrder != null) {
            serviceOrder.getCodDetails()
        }
        save(serviceOrder)
    }

    /**
     * Queues a locally added line item with the current position and time. item.timestamp is
     * stored as epoch seconds, or 0 when it is null.
     */
    fun saveNewLineItemInBuffer(service_order_number: String?, item: ServiceOrderItems) {
        NewLineItemBufferDataAccess.insertLineItem(item.order_id,
                cacheData?.latestLat?:0.0,
                cacheData?.latestLon?:0.0,
                Calendar.getInstance(),
                item.item_id,
                item.description,
                item.serial_number,
                item.quantity,
                item.edit_type,
                item.number,
                service_order_number,
                "",
                "",
                item.amount,
                "",
                "",
                if (item.timestamp != null) item.timestamp!!.timeInMillis / 1000 else 0L,
                item.pallet_number,
                item.category
        )
    }


    /**
     * Swaps a temporary id for the one the server assigned. Where timeStamp stands as an item id
     * it becomes itemId in three places: the first matching item of the stored order; the first
     * matching pending line-item edit row, which also gets checked_quantity and delivered_quantity
     * "0"; and the text of the order's pending services-rendered rows. An empty order_id does
     * nothing.
     */
    fun updateAddedLineItemId(itemId: String?, timeStamp: String?, order_id: String, checked_quantity: Int) {
        if (order_id.length > 0) {
            val serviceOrder = getServiceOrder(order_id)
            var item: ServiceOrderItems?=null
            if (serviceOrder != null && serviceOrder.items != null) {
                for (i in serviceOrder!!.items.indices) {
                    if (serviceOrder!!.items[i] != null && serviceOrder!!.items[i] != null) {
                        item = serviceOrder!!.items[i]
                        if (item.item_id != null) {
                            // item_id is compared through toString ignoring case, and the first
                            // match ends the search.
                            if (item.item_id.toString().equals(timeStamp, ignoreCase = true)) {
                                item.item_id = itemId
                                break
                            }
                        }
                    }
                }
            }
            val order_items = ServiceOrderLineItemEditDataAccess.getEditedItemsByOrderId(serviceOrder?.getId())
            for (i in order_items.indices) {
                if (order_items[i].line_item_id != null) {
                    val str = order_items[i].line_item_id
                    // line_item_id passes through toLong so a padded value still matches; for
                    // example "007" becomes "7".
                    val timeStampStr = str?.toLong().toString()
                    if (timeStampStr.equals(timeStamp, ignoreCase = true)) {
                        order_items[i].line_item_id = itemId
                        order_items[i].checked_quantity = "" + checked_quantity
                        order_items[i].delivered_quantity = "0"
                        ServiceOrderLineItemEditDataAccess.updateId_LineItem(timeStamp, order_items[i])
                        break
                    }
                }
            }
            save(serviceOrder)

            // A row is rewritten only when both of its strings contain timeStamp, and every
            // occurrence is replaced as plain text.
            for (service in ServiceOrderServicesRenderedBufferDataAccess.fetchPending()) {
                if (serviceOrder?.getId().equals(service?.service_order_id, ignoreCase = true)) {
                    if (timeStamp?.let { service.servicesStr?.contains(it) } == true
                            && timeStamp?.let { service.servicesDetailsStr?.contains(it) } == true) {
                        println("before/api/DATA " + service.servicesStr + "   " + service.servicesDetailsStr)
                        service.servicesStr = if (itemId != null && service.servicesStr != null) service.servicesStr!!.replace(timeStamp!!, itemId, false) else null
                        service.servicesDetailsStr = if (itemId != null && service.servicesDetailsStr != null) service.servicesDetailsStr!!.replace(timeStamp!!, itemId, false) else null
                        println("after/api/DATA " + service.servicesStr + "   " + service.servicesDetailsStr)
                        ServiceOrderServicesRenderedBufferDataAccess.updateServiceOrderService(service)
                    }
                }
            }
        }
    }

    /**
     * Marks the order's COD transaction with this buffer_id as synced and, when codId is given,
     * stores it on that transaction; only the first match changes. An empty order_id does nothing,
     * and an unknown order reaches save as null, which ignores it.
     */
    fun updateCodId(bufferId: Int, codId: String?, order_id: String) {
        if (order_id.length > 0) {
            val service_order = getServiceOrder(order_id)
            if (service_order != null && service_order.getCodTransactiosnList() != null) {
                for (i in service_order.getCodTransactiosnList().indices) {
                    if (service_order.getCodTransactiosnList()[i]?.buffer_id != null) {
                        if (service_order.getCodTransactiosnList()[i]?.buffer_id == bufferId) {
                            if (codId != null && service_order.getCodTransactiosnList() != null) {
                                service_order.getCodTransactiosnList()[i]?.cod_id = codId
                            }
                            if (service_order.getCodTransactiosnList() != null) {
                                service_order.getCodTransactiosnList()[i]?.isSync = true
                            }
                            break
                        }
                    }
                }
            }
            save(service_order)
        }
    }
    /**
     * Queues a new image and its metadata for upload. The local cache path fills path, url and
     * thumb_nail_url. For "Velocity" with a current route, load_table_id is that route's;
     * otherwise it stays empty. edit is empty here, while saveEditImagesInBuffer uses "edit".
     */
    fun saveImagesInBuffer(order_id: String?, order_number: String?, image_title: String?, imageCachePath: String?, lat: Double, lon: Double, contentType: String?, dtdl_order_id: String?, code: String?, host_url: String?, attachment_id: String?) {
        val serviceOrderImageBuffer = ServiceOrderImage()
        serviceOrderImageBuffer.service_order_id = order_id
        serviceOrderImageBuffer.service_order_number = order_number
        serviceOrderImageBuffer.title = image_title
        serviceOrderImageBuffer.path = imageCachePath
        serviceOrderImageBuffer.lat = lat
        serviceOrderImageBuffer.lon = lon
        serviceOrderImageBuffer.timestamp = Calendar.getInstance().timeInMillis / 1000
        serviceOrderImageBuffer.contenttype = contentType
        serviceOrderImageBuffer.load_table_id = ""
        serviceOrderImageBuffer.dtdl_order_id = dtdl_order_id
        serviceOrderImageBuffer.code = code
        serviceOrderImageBuffer.host_url = host_url
        serviceOrderImageBuffer.attachment_id = attachment_id
        serviceOrderImageBuffer.edit = ""
        if (!cacheData?.businessType.equals("Velocity", ignoreCase = true)) {
            serviceOrderImageBuffer.load_table_id = ""
        } else {
            val service_route = cacheData?.route
            if (service_route != null) {
                serviceOrderImageBuffer.load_table_id = service_route.load_table_id
            }
        }
        serviceOrderImageBuffer.url = imageCachePath
        serviceOrderImageBuffer.thumb_nail_url = imageCachePath
        ImagesBufferDataAccess.insertImageBuffer(serviceOrderImageBuffer)
        val serviceOrder = getServiceOrder(order_id)
        save(serviceOrder)
    }
    /**
     * Handles a re-edited image identified by cal, a seconds timestamp. If a buffered image of the
     * order has that timestamp, its row is pointed at the new path and the method returns with the
     * order untouched. Otherwise a new buffer row marked "edit" is inserted with a fresh seconds
     * timestamp, and the order's image at pos is replaced when pos is within the list.
     */
    fun saveEditImagesInBuffer(order_id: String?, order_number: String?, image_title: String?, imageCachePath: String?, lat: Double, lon: Double, contentType: String?, pos: Int, cal: Long, dtdl_order_id: String?, code: String?, host_url: String?, attachment_id: String?) {
        val image_buffer_list = ImagesBufferDataAccess.fetchServiceOrderImageBufferByOrderId(order_id) as ArrayList<ServiceOrderImage>
        if (image_buffer_list.size > 0) {
            for (i in image_buffer_list.indices) {
                var tmpTimestamp = image_buffer_list[i].timeStamp.timeInMillis
                // Stored timestamps may be in milliseconds or seconds
                if (tmpTimestamp.toString().length > 10) {
                    // Example: 1234567890123 has 13 digits and becomes 1234567890, which is
                    // comparable with cal; a 10-digit seconds value is left as it is.
                    tmpTimestamp = tmpTimestamp / 1000
                }
                if (image_buffer_list[i].timeStamp != null && cal == tmpTimestamp) {
                    ImagesBufferDataAccess.updateServiceOrderImageBuffer(imageCachePath, cal, "edit")
                    return
                }
            }
        }
        val tmpTimeStamp = Calendar.getInstance().timeInMillis / 1000
        val serviceOrderImageBuffer = ServiceOrderImage()
        serviceOrderImageBuffer.service_order_id = order_id
        serviceOrderImageBuffer.service_order_number = order_number
        serviceOrderImageBuffer.title = image_title
        serviceOrderImageBuffer.path = imageCachePath
        serviceOrderImageBuffer.lat = lat
        serviceOrderImageBuffer.lon = lon
        serviceOrderImageBuffer.timestamp = tmpTimeStamp
        serviceOrderImageBuffer.contenttype = contentType
        serviceOrderImageBuffer.load_table_id = ""
        serviceOrderImageBuffer.dtdl_order_id = dtdl_order_id
        serviceOrderImageBuffer.code = code
        serviceOrderImageBuffer.host_url = host_url
        serviceOrderImageBuffer.attachment_id = attachment_id
        serviceOrderImageBuffer.edit = "edit"
        serviceOrderImageBuffer.url = imageCachePath
        serviceOrderImageBuffer.thumb_nail_url = imageCachePath
        if (!cacheData?.businessType.equals("Velocity", ignoreCase = true)) {
            serviceOrderImageBuffer.load_table_id = ""
        } else {
            val service_route = cacheData?.route
            if (service_route != null) {
                serviceOrderImageBuffer.load_table_id = service_route.load_table_id
            }
        }
        ImagesBufferDataAccess.insertImageBuffer(serviceOrderImageBuffer)
        val serviceOrder = getServiceOrder(order_id)
        val serviceOrderImage = ServiceOrderImage()
        serviceOrderImage.service_order_id = order_id
        serviceOrderImage.service_order_number = order_number
        serviceOrderImage.title = image_title
        serviceOrderImage.path = imageCachePath
        serviceOrderImage.url = imageCachePath
        serviceOrderImage.thumb_nail_url = imageCachePath
        serviceOrderImage.contenttype = contentType
        serviceOrderImage.timestamp = tmpTimeStamp
        serviceOrderImage.attachment_id = attachment_id
        // An out-of-range pos, including -1, leaves the order's images unchanged while the buffer
        // row is still kept.
        if (pos >= 0 && pos < (serviceOrder?.images?.size?:0)) {
            serviceOrder?.images?.set(pos, serviceOrderImage)
        }
        save(serviceOrder)
    }

    /**
     * Queues a document with its cache path as path, url and thumbnail. Unlike the image and
     * signature buffers, its timestamp is in milliseconds and no load_table_id is set.
     */
    fun saveDocumentInBuffer(order_id: String?, order_number: String?, image_title: String?, imageCachePath: String?, lat: Double, lon: Double) {
        val serviceOrderDoc = ServiceOrderDoc()
        serviceOrderDoc.service_order_id = order_id
        serviceOrderDoc.service_order_number =order_number
        serviceOrderDoc.title =image_title
        serviceOrderDoc.path = imageCachePath
        serviceOrderDoc.lat = lat
        serviceOrderDoc.lon =lon
        serviceOrderDoc.timestamp = Calendar.getInstance().timeInMillis
        serviceOrderDoc.url = imageCachePath
        serviceOrderDoc.thumb_nail_url =imageCachePath
        DocsBufferDataAccess.insertDocBuffer(serviceOrderDoc)
        val serviceOrder = getServiceOrder(order_id)
        save(serviceOrder)
    }

    /**
     * Records services rendered in order: a buffer row (for "Velocity" only when a route is set,
     * carrying its load_table_id), an entry in the order's services list, delivered quantities,
     * notes and return codes copied onto matching items, a save, and finally removal of the
     * order's pending line-item edits, with errors only printed.
     */
    fun saveServicesRenderedInBuffer(order_id: String?, service_order_number: String?, servicesStr: String?, servicesDetailsStr: String?, dtdl_order_id: String?) {
        if (!cacheData?.businessType.equals("Velocity", ignoreCase = true)) {
            ServiceOrderServicesRenderedBufferDataAccess.insertServicesRendered(order_id, service_order_number, servicesStr, cacheData?.latestLat?:0.0, cacheData?.latestLon?:0.0, Calendar.getInstance(), servicesDetailsStr, "", dtdl_order_id)
        } else {
            val service_route = cacheData?.route
            if (service_route != null) {
                ServiceOrderServicesRenderedBufferDataAccess.insertServicesRendered(order_id, service_order_number, servicesStr, cacheData?.latestLat?:0.0, cacheData?.latestLon?:0.0, Calendar.getInstance(), servicesDetailsStr, service_route.load_table_id, dtdl_order_id)
            }
        }
        val serviceOrder = getServiceOrder(order_id)
        val s = ServiceOrderService()
        s.servicesStr = servicesStr
        s.servicesDetailsStr = servicesDetailsStr
        s.timestamp = Calendar.getInstance()

        // A null or empty detail string skips the item updates, but the services entry is still
        // added and saved.
        if (servicesDetailsStr != null && servicesDetailsStr != "") {
            // Entries are separated by "||:::", fields within an entry by "|"
            val str = servicesDetailsStr.split("||:::").toTypedArray()
            var delivered_qty:Int?=0
            if (serviceOrder != null && serviceOrder.items != null) {
                for (item in serviceOrder.items) {
                    for (ele in str) {
                        // Fields are item id, delivered quantity, notes and return code. Example
                        // "A1|3|ok||:::B2|0|dmg|R5": A1 gets quantity 3, notes "ok" and returnCode
                        // ""; B2 gets quantity 0, notes "dmg" and returnCode "R5". An entry with
                        // only an id gives quantity 0, and every matched item is flagged
                        // delivered.
                        val eleDetails = ele.split("|").toTypedArray()
                        val itemkey = eleDetails[0]
                        val deliveredQunatityKey = if (eleDetails.size > 1) eleDetails[1] else null
                        if (item.item_id == itemkey) {
                            delivered_qty = if (deliveredQunatityKey != null) Integer.parseInt(deliveredQunatityKey) else null
                            item.deliveredQuantity = delivered_qty?:0
                            item.delivered = true
                            if (eleDetails.size == 3) {
                                item.notes = eleDetails[2]
                                item.returnCode = ""
                            }
                            if (eleDetails.size > 3) {
                                item.returnCode = eleDetails[3]
                                item.notes = eleDetails[2]
                            }
                        }
                    }
                }
            }
        }
        serviceOrder?.services?.add(s)
        save(serviceOrder)
        try {
            ServiceOrderLineItemEditDataAccess.deleteByOrderId(serviceOrder?.getId())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Copies the signature file into the media cache and buffers the cache path with signer,
     * email, receipt flag and position. The stored order gets the original file_path as
     * signatureUrl instead, and a null email or sendreceipt becomes "". The order's pending
     * line-item edits are then deleted, with errors only printed.
     */
    fun saveSignatureInBuffer(
            order_id: String?,
            service_order_number: String?,
            file_path: String?,
            imageIdIndevice: String?,
            signedCustomerName: String?,
            email: String?,
            sendreceipt: String?,
            dtdl_order_id: String?,
            code: String?,
            host_url: String?
    ) {
        val mediaManager = MediaManager()
        mediaManager.writeFileToCache(file_path)
        val cacheFilePath = mediaManager.getCacheFilePath(file_path)
        val serviceOrderSignatureBuffer = ServiceOrderSignature()
        serviceOrderSignatureBuffer.service_order_id = order_id
        serviceOrderSignatureBuffer.service_order_number = service_order_number
        serviceOrderSignatureBuffer.path = cacheFilePath
        serviceOrderSignatureBuffer.lat = cacheData?.latestLat?:0.0
        serviceOrderSignatureBuffer.lon = cacheData?.latestLon?:0.0
        serviceOrderSignatureBuffer.timestamp = Calendar.getInstance().timeInMillis / 1000
        serviceOrderSignatureBuffer.imageIdInDevice = imageIdIndevice
        serviceOrderSignatureBuffer.signed_customer_name = signedCustomerName
        serviceOrderSignatureBuffer.email = email
        serviceOrderSignatureBuffer.sendreceipt = sendreceipt
        serviceOrderSignatureBuffer.dtdl_order_id = dtdl_order_id
        serviceOrderSignatureBuffer.code = code
        serviceOrderSignatureBuffer.host_url = host_url
        if (!cacheData?.businessType.equals("Velocity", ignoreCase = true)) {
            serviceOrderSignatureBuffer.load_table_id = ""
        } else {
            val service_route = cacheData?.route
            if (service_route != null) {
                serviceOrderSignatureBuffer.load_table_id = service_route.load_table_id
            }
        }
        ServiceOrderSignatureBufferDataAccess.insertSignatureBuffer(serviceOrderSignatureBuffer)
        val serviceOrder = getServiceOrder(order_id)
        serviceOrder?.signatureUrl = file_path
        serviceOrder?.email = if (email != null) email else ""
        serviceOrder?.sendreceiptflag = if (sendreceipt != null) sendreceipt else ""
        serviceOrder?.timestamp = Calendar.getInstance()
        save(serviceOrder)
        try {
            ServiceOrderLineItemEditDataAccess.deleteByOrderId(serviceOrder?.getId())
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Buffers a filled form for upload and records it on the order. The signature file is copied
     * to the media cache first, and the form is stamped with cacheData's position, 0.0 when
     * unknown. A form with the same formTemplateId as one already on the order replaces it;
     * otherwise it is appended, and the order is saved either way.
     */
    fun saveFormInBuffer(newForm: Forms?) {
        if (newForm == null) return
        MediaManager().writeFileToCache(newForm.signaturepath)
        newForm.latestLat = cacheData?.latestLat?:0.0
        newForm.latestLong = cacheData?.latestLon?:0.0
        val serviceOrderFormBuffer = ServiceOrderForm()
        serviceOrderFormBuffer.form_template_id = newForm.formTemplateId
        serviceOrderFormBuffer.order_id = newForm.orderId
        serviceOrderFormBuffer.image_path = newForm.signaturepath
        serviceOrderFormBuffer.timestamp = newForm.timestamp
        serviceOrderFormBuffer.custom_form_template_id = newForm.customFormTemplateId
        serviceOrderFormBuffer.custom_form_values = newForm.customFormToServer
        serviceOrderFormBuffer.lat = newForm.latestLat
        serviceOrderFormBuffer.lng = newForm.latestLong
        ServiceOrderFormBufferDataAccess.insertFormBuffer(serviceOrderFormBuffer)
        val serviceOrder = getServiceOrder(newForm.orderId)
        if (!checkAndSaveFormInCache(serviceOrder, newForm)) {
            serviceOrder?.forms?.add(newForm)
            save(serviceOrder)
        }
    }

    /**
     * Returns true when the order already holds a form with newForm's formTemplateId. Each match
     * is removed, newForm is appended at the end and the order is saved. On false the caller
     * appends and saves instead.
     */
    private fun checkAndSaveFormInCache(serviceOrder: ServiceOrder?, newForm: Forms): Boolean {
        var isFliled = false
        val forms = serviceOrder?.forms
        if (forms != null) {
            for (i in forms.indices) {
                if (newForm.formTemplateId == forms[i]!!.formTemplateId) {
                    isFliled = true
                    serviceOrder?.forms?.removeAt(i)
                    serviceOrder?.forms?.add(newForm)
                    save(serviceOrder)
                }
            }
        }
        return isFliled
    }

    /**
     * Copies the call-ahead fields (note, last status, start time, ETA) from a sibling order
     * object onto the stored order with order_id; the stored order's other fields are kept.
     */
    fun updateSiblingCallStatus(order_id: String?, service_order: ServiceOrder?) {
        val serviceOrder = getServiceOrder(order_id)
        serviceOrder?.call_status_note = service_order?.call_status_note
        serviceOrder?.last_advance_call_status = service_order?.last_advance_call_status
        serviceOrder?.last_advance_call_start_time = service_order?.last_advance_call_start_time
        serviceOrder?.call_ahead_eta = service_order?.call_ahead_eta
        save(serviceOrder)
    }

    /**
     * Turns a driver event type into a status, buffers the event and mirrors it on the order;
     * nothing happens if the order is not stored. "start", "restart" and "resume" set startDate
     * and its preference, and the last two also clear the finish preference. "finish" and
     * "unable_to_finish" set finishDate. An unlisted type is still buffered, with an empty status.
     * Example: "unable_to_finish" gives status "Unable to Complete" and finishDate now.
     */
    fun saveEventInBuffer(order_id: String?, service_order_number: String?, type: String, notes: String?, delayed_reason: String?, order_return_code: String?) {
        val serviceOrder = getServiceOrder(order_id)
        if (serviceOrder != null) {
            var status = ""
            if (type.equals("going_to_job", ignoreCase = true)) {
                status = "In Transit"
            } else if (type.equals("start", ignoreCase = true)) {
                serviceOrder.startDate = Calendar.getInstance()
                // The preference key embeds the order id, so each order keeps its own start and
                // finish values, written through Utils.getDateAsTimestamp.
                cacheData?.writePreference("service_order_startdate_$order_id", Utils.getDateAsTimestamp(serviceOrder.startDate))
                status = "Started"

            } else if (type.equals("unable_to_start", ignoreCase = true)) {
                status = "Unable to Start"
            } else if (type.equals("finish", ignoreCase = true)) {
                serviceOrder.finishDate = Calendar.getInstance()
                cacheData?.writePreference("service_order_finishdate_$order_id", Utils.getDateAsTimestamp(serviceOrder.finishDate))
                status = "Finished"
            } else if (type.equals("unable_to_finish", ignoreCase = true)) {
                serviceOrder.finishDate = Calendar.getInstance()
                cacheData?.writePreference("service_order_finishdate_$order_id", Utils.getDateAsTimestamp(serviceOrder.finishDate))
                status = "Unable to Complete"
            } else if (type.equals("restart", ignoreCase = true)) {
                serviceOrder.startDate = Calendar.getInstance()
                cacheData?.writePreference("service_order_startdate_$order_id", Utils.getDateAsTimestamp(serviceOrder.startDate))
                cacheData?.removePreference("service_order_finishdate_$order_id")
                status = "Started"

            } else if (type.equals("resume", ignoreCase = true)) {
                serviceOrder.startDate = Calendar.getInstance()
                cacheData?.writePreference("service_order_startdate_$order_id", Utils.getDateAsTimestamp(serviceOrder.startDate))
                cacheData?.removePreference("service_order_finishdate_$order_id")
                status = "Started"
            } else if (type.equals("ready_for_pickup", ignoreCase = true)) {
                status = "Ready for Pickup"
            }
            val serviceOrderEventBuffer = ServiceOrderEvent()
            // The buffer keeps a numeric id, so order_id has to parse as an Int; null is stored as
            // 0.
            serviceOrderEventBuffer.service_order_id = if (order_id != null) Integer.parseInt(order_id) else 0
            serviceOrderEventBuffer.service_order_number = service_order_number
            serviceOrderEventBuffer.event_type_to_server = type
            serviceOrderEventBuffer.event_type = status
            serviceOrderEventBuffer.notes = notes
            serviceOrderEventBuffer.lat = cacheData?.latestLat?:0.0
            serviceOrderEventBuffer.lon = cacheData?.latestLon?:0.0
            serviceOrderEventBuffer.timestamp = (Calendar.getInstance().timeInMillis / 1000)
            serviceOrderEventBuffer.load_table_id = ""
            serviceOrderEventBuffer.delayed_reason = delayed_reason
            serviceOrderEventBuffer.dtdl_order_id = serviceOrder.dtdl_order_id
            serviceOrderEventBuffer.order_reason_code = order_return_code
            // With POD receipts on, the number of images the order holds at this moment is sent
            // along with the event.
            if (this.cacheData != null && this.cacheData!!.enablePodReceipts) {
                serviceOrderEventBuffer.images_counter = serviceOrder.images?.size?:0
            }
            if (!cacheData?.businessType.equals("Velocity", ignoreCase = true)) {
                serviceOrderEventBuffer.load_table_id = ""
            } else {
                val service_route = cacheData?.route
                if (service_route != null) {
                    serviceOrderEventBuffer.load_table_id = service_route.load_table_id
                }
            }
            ServiceOrderEventBufferDataAccess.insertEventBuffer(serviceOrderEventBuffer)
            serviceOrder.event_type_to_server = type
            serviceOrder.serviceOrderStatus = status
            serviceOrder.notCompletedNotes = notes?:""
            serviceOrder.timestamp = Calendar.getInstance()
            serviceOrder.delayed_reason = if (delayed_reason != null) delayed_reason else ""
            // A null or empty return code leaves the order's previous one in place, while notes
            // and delay reason are always overwritten.
            if (order_return_code != null && order_return_code.length > 0) {
                serviceOrder.order_return_code = order_return_code
            }
            save(serviceOrder)
            // The status is also kept as a per-order preference, next to the start and finish
            // dates written above.
            cacheData?.writePreference("service_order_status_$order_id", status)
        }
    }

    /**
     * Buffers the survey answers with the signature URL and device image id, then lets the order
     * mark itself as surveyed, passing this manager in. The buffer row is written even when the
     * order is missing.
     */
    fun saveSurveyRatings(order_id: String?, service_order_number: String?, answers: String?, survey_signature_url: String?, imageIdInDevice: String?) {
        val serviceOrderSurveyBuffer = ServiceOrderSurveyBuffer()
        serviceOrderSurveyBuffer.service_order_id = order_id
        serviceOrderSurveyBuffer.service_order_number = service_order_number
        serviceOrderSurveyBuffer.answers = answers
        serviceOrderSurveyBuffer.lat = cacheData?.latestLat?:0.0
        serviceOrderSurveyBuffer.lon = cacheData?.latestLon?:0.0
        serviceOrderSurveyBuffer.timestamp = Calendar.getInstance().timeInMillis / 1000
        serviceOrderSurveyBuffer.signature_url = survey_signature_url
        serviceOrderSurveyBuffer.image_id_in_device = imageIdInDevice
        ServiceOrderSurveyBufferDataAccess.insertRatings(serviceOrderSurveyBuffer)
        val serviceOrder = getServiceOrder(order_id)
        if (serviceOrder != null) {
            serviceOrder.markSurveyTaken(this)
        }
        save(serviceOrder)
    }

    /**
     * Runs only for a non-empty id with cacheData present. The decline is buffered and the order
     * marks itself declined; any exception along the way is printed and dropped, and whatever was
     * written before it stays.
     */
    fun saveSurveyDecline(order_id: String?, service_order_number: String?) {
        if (cacheData != null && order_id != null && order_id.length > 0) {
            try {
                val serviceOrderPickupBuffer = ServiceOrderDeclineSurveyBuffer()
                serviceOrderPickupBuffer.service_order_id = order_id
                serviceOrderPickupBuffer.service_order_number = service_order_number
                serviceOrderPickupBuffer.lat = cacheData?.latestLat?:0.0
                serviceOrderPickupBuffer.lon = cacheData?.latestLon?:0.0
                serviceOrderPickupBuffer.timestamp = (Calendar.getInstance().timeInMillis / 1000)
                ServiceOrderDeclineSurveyBufferDataAccess.insertSurveyDecline(serviceOrderPickupBuffer)

                val serviceOrder = getServiceOrder(order_id)
                if (serviceOrder != null) {
                    serviceOrder.markSurveyDeclined(this)
                }
                save(serviceOrder)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Same shape as saveSurveyRatings, for a survey postponed to the given email.
     */
    fun saveSurveyLater(order_id: String?, service_order_number: String?, email: String?) {
        val serviceOrderSurveyLaterBuffer = ServiceOrderSurveyLaterBuffer()
        serviceOrderSurveyLaterBuffer.service_order_id = order_id
        serviceOrderSurveyLaterBuffer.service_order_number = service_order_number
        serviceOrderSurveyLaterBuffer.lat = cacheData?.latestLat?:0.0
        serviceOrderSurveyLaterBuffer.lon = cacheData?.latestLon?:0.0
        serviceOrderSurveyLaterBuffer.timestamp = Calendar.getInstance().timeInMillis / 1000
        serviceOrderSurveyLaterBuffer.email = email
        ServiceOrderSurveyLaterBufferDataAccess.insertSurveyLater(serviceOrderSurveyLaterBuffer)
        val serviceOrder = getServiceOrder(order_id)
        if (serviceOrder != null) {
            serviceOrder.markSurveyForLater(this)
        }
        save(serviceOrder)
    }

    /**
     * Buffers the customer's email and copies it onto the order, with null stored as an empty
     * string.
     */
    fun saveCustomerEmail(order_id: String?, service_order_number: String?, email: String?) {
        val serviceOrderCustomerEmailBuffer = ServiceOrderCustomerEmailBuffer()
        serviceOrderCustomerEmailBuffer.service_order_id = order_id
        serviceOrderCustomerEmailBuffer.service_order_number = service_order_number
        serviceOrderCustomerEmailBuffer.email = email
        serviceOrderCustomerEmailBuffer.lat = cacheData?.latestLat?:0.0
        serviceOrderCustomerEmailBuffer.lon = cacheData?.latestLon?:0.0
        serviceOrderCustomerEmailBuffer.timestamp = (Calendar.getInstance().timeInMillis / 1000)
        ServiceOrderCustomerEmailBufferDataAccess.insertCustomerEmail(serviceOrderCustomerEmailBuffer)
        val serviceOrder = getServiceOrder(order_id)
        serviceOrder?.email = if (email != null) email else ""
        save(serviceOrder)
    }

    /**
     * Stores the route row; a null route is ignored.
     */
    fun setServiceRoute(serviceRoute: ServiceRouteDb?) {
        if (serviceRoute != null) ServiceRouteDbDataAccess.insert(serviceRoute)
    }

    @Throws(InterruptedException::class)
    fun getServiceRoute(date: String?): ServiceRouteDb? {
        return ServiceRouteDbDataAccess.fetchServiceRoute(date)
    }
    /**
     * Looks a route up by its id; setRouteEvent depends on this to find the route it updates.
     */
    fun getServiceRouteBasedOnRouteId(routeId: String?): ServiceRouteDb? {
        return ServiceRouteDbDataAccess.fetchServiceRouteBasedOnRouteId(routeId)
    }
    /**
     * Returns stops only for the customer pickup and driver OTP setups; any other combination,
     * including a null OTP flag, gives an empty list. Pickup V1 reads the date's route with the
     * flag false, while pickup V2 and OTP login read all stops in sortAscending order. Repeated
     * ids are dropped, and with pickup V2 a comparator then puts a stop first when its
     * scheduleDate is earlier.
     */
    fun getAllStopsFromDatabase(date: Calendar?, context: Context?, sortAscending: Boolean): ArrayList<ScheduledStop> {
        var list = ArrayList<ScheduledStop>()
        val route_id: String? = Utils.getRouteId(date)
        var localScheduledstops: List<ScheduledStop>? = ArrayList<ScheduledStop>()
        try {
            val enableDriverOtpLogin = cacheData?.enableDriverOtpLogin
            if (cacheData != null && cacheData?.enableCustomerPickup == true && enableDriverOtpLogin == false) {
                if (cacheData != null && cacheData?.enableCustomerPickupV2 == false) {
                    if (route_id != null) localScheduledstops = ScheduledStopDataAccess.getScheduledStopsWithRouteID(route_id, false)
                } else {
                    localScheduledstops = ScheduledStopDataAccess.getScheduledStopsOrderBySeq(sortAscending)
                }
            } else if (enableDriverOtpLogin == true) {
                localScheduledstops = ScheduledStopDataAccess.getScheduledStopsOrderBySeq(sortAscending)
            }
            if (localScheduledstops != null) {
                for (scheduledStop in localScheduledstops) {
                    if (!containsId(list,scheduledStop.getScheduledStop(context)?.id)) {
                        list.add((scheduledStop))
                    }
                }
            }
            if (cacheData != null && cacheData?.enableCustomerPickupV2 == true) {
                list.sortWith { o, o1 ->
                    if (o.scheduleDate != null && o.scheduleDate!!.before(o1.scheduleDate)) {
                        -1
                    } else 0
                }
            }
        } catch (e: Exception) {
            Log.e("*** SQL Exception ***", "Something WRONG!")
            e.printStackTrace()
        }
        return list
    }

    /**
     * Builds a day's stops, events included, for list and map screens. With customer pickup on and
     * driver OTP login false, the date's route is used. Otherwise "Velocity" uses the current
     * route, driver OTP login or order-level OTP read every stored stop by sequence, and in all
     * other cases the date's route is used. Repeated ids are dropped, and any exception returns
     * what was built so far.
     */
    fun getScheduledStops(date: Calendar?, context: Context?, sortAscending: Boolean, mapScreen: Boolean = false): ArrayList<ScheduledStop> {
        var route_id: String? = null
        route_id = Utils.getRouteId(date)
        var scheduledstops = ArrayList<ScheduledStop>()
        var localScheduledstops = ArrayList<ScheduledStop>()
        try {
            val enableDriverOtpLogin = cacheData?.enableDriverOtpLogin
            val enableOrderLevelOtp = cacheData?.enableOrderLevelOtp
            if (cacheData != null && cacheData?.enableCustomerPickup == true && enableDriverOtpLogin == false) {
                route_id?.also {
                    localScheduledstops =  ScheduledStopDataAccess.getScheduledStopsWithRouteID(it?:"", sortAscending ) as ArrayList<ScheduledStop>
                }
            } else {
                if (cacheData?.businessType.equals("Velocity", ignoreCase = true)) {
                    val service_route = cacheData?.route
                    if (service_route!=null) {
                        localScheduledstops = ScheduledStopDataAccess.getScheduledStopsWithRouteID(service_route?.route_id, sortAscending) as ArrayList<ScheduledStop>
                    }
                } else {
                    if (enableDriverOtpLogin == true) {
                        localScheduledstops =ScheduledStopDataAccess.getScheduledStopsOrderBySeq(sortAscending) as ArrayList<ScheduledStop>
                    } else if (enableOrderLevelOtp == true) {
                        localScheduledstops =ScheduledStopDataAccess.getScheduledStopsOrderBySeq(sortAscending) as ArrayList<ScheduledStop>
                    } else {
                        if (cacheData?.enableDriverLogin.equals("true", ignoreCase = true) && Utils.isMultiRouteEnabled()) {
                            // For multi-route driver login without multi-day routing, and with a
                            // selectedRouteId set, the route comes from the CacheData singleton
                            // for this date and the mapScreen flag; a null answer means no stops
                            // are read.
                            if (cacheData?.selectedRouteId != null && cacheData != null && !cacheData!!.enableMultiDayRouting) route_id = CacheData.getInstance()?.getServiceRouteIBasedOnDate(Utils.getDateAsMMDDYYYY(date), mapScreen)
                        }
                        if(route_id != null) {
                           localScheduledstops =ScheduledStopDataAccess.getScheduledStopsWithRouteID(route_id?:"", sortAscending) as ArrayList<ScheduledStop>
                        }
                    }
                }
            }
            // Duplicates are judged by the id of getScheduledStop(context), compared with the ids
            // already in the list, and the first occurrence wins.
            for (scheduledStop in localScheduledstops) {
                if (!containsId(scheduledstops,scheduledStop.getScheduledStop(context)?.id)) {
                    scheduledstops.add(scheduledStop)
                }
            }
            // Done means a status containing "Finished", "Unable to Complete" or "Unable to
            // Start". An order's status comes from its ServiceOrder and an event's from
            // scheduledEvent. sortWith is stable, so ties keep query order. Example: Finished,
            // Started, Unable to Start, Started becomes Started, Started, Finished, Unable to
            // Start.
            if (cacheData != null && cacheData?.enableFinishedStopAtBottom == true) {
                // Finished stops go last; among completed ones, "Finished" comes before the other end states
                scheduledstops.sortWith(Comparator { o, o1 ->
                    if (o.isOrder && o1.isOrder) {
                        // getServiceOrder receives cacheData as the Context. The !! makes a stop
                        // whose order or event is missing throw inside the comparator, and the
                        // outer catch then ends the sort.
                        val serviceOrder = o.getServiceOrder(cacheData as Context)!!
                        val serviceOrder1 = o1.getServiceOrder(cacheData as Context)!!
                        if (!containsItemFromArray(serviceOrder.serviceOrderStatus) && containsItemFromArray(serviceOrder1.serviceOrderStatus)) {
                            return@Comparator -1
                        } else if (containsItemFromArray(serviceOrder.serviceOrderStatus) && !containsItemFromArray(serviceOrder1.serviceOrderStatus)) {
                            return@Comparator 1
                        } else if (containsItemFromArray(serviceOrder.serviceOrderStatus) && containsItemFromArray(serviceOrder1.serviceOrderStatus)) {
                            return@Comparator finishedFirst(serviceOrder.serviceOrderStatus, serviceOrder1.serviceOrderStatus)
                        }
                    } else if (o.isOrder && !o1.isOrder) {
                        val serviceOrder = o.getServiceOrder(cacheData as Context)!!
                        val scheduledEvent = o1.scheduledEvent!!
                        if (!containsItemFromArray(serviceOrder.serviceOrderStatus) && containsItemFromArray(scheduledEvent.status)) {
                            return@Comparator -1
                        } else if (containsItemFromArray(serviceOrder.serviceOrderStatus) && !containsItemFromArray(scheduledEvent.status)) {
                            return@Comparator 1
                        } else if (containsItemFromArray(serviceOrder.serviceOrderStatus) && containsItemFromArray(scheduledEvent.status)) {
                            return@Comparator finishedFirst(serviceOrder.serviceOrderStatus, scheduledEvent.status)
                        }
                    } else if (!o.isOrder && o1.isOrder) {
                        val scheduledEvent = o.scheduledEvent!!
                        val serviceOrder = o1.getServiceOrder(cacheData as Context)!!
                        if (!containsItemFromArray(scheduledEvent.status) && containsItemFromArray(serviceOrder.serviceOrderStatus)) {
                            return@Comparator -1
                        } else if (containsItemFromArray(scheduledEvent.status) && !containsItemFromArray(serviceOrder.serviceOrderStatus)) {
                            return@Comparator 1
                        } else if (containsItemFromArray(scheduledEvent.status) && containsItemFromArray(serviceOrder.serviceOrderStatus)) {
                            return@Comparator finishedFirst(scheduledEvent.status, serviceOrder.serviceOrderStatus)
                        }
                    } else if (!o.isOrder && !o1.isOrder) {
                        val scheduledEvent = o.scheduledEvent!!
                        val scheduledEvent1 = o1.scheduledEvent!!
                        if (!containsItemFromArray(scheduledEvent.status) && containsItemFromArray(scheduledEvent1.status)) {
                            return@Comparator -1
                        } else if (containsItemFromArray(scheduledEvent.status) && !containsItemFromArray(scheduledEvent1.status)) {
                            return@Comparator 1
                        } else if (containsItemFromArray(scheduledEvent.status) && containsItemFromArray(scheduledEvent1.status)) {
                            return@Comparator finishedFirst(scheduledEvent.status, scheduledEvent1.status)
                        }
                    }
                    0
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return scheduledstops
    }

    /**
     * Same selection as getScheduledStops without the multi-route override, with duplicates judged
     * by getScheduledStopForSocketIO ids; the finished-last ordering is identical.
     */
    fun getScheduledStopsForSocketIO(date: Calendar?, context: Context?, sortAscending: Boolean): ArrayList<ScheduledStop> {
        val list: ArrayList<ScheduledStop> = ArrayList()
        val route_id: String? = Utils.getRouteId(date)
        var localScheduledstops = ArrayList<ScheduledStop>()
        try {
            val enableDriverOtpLogin = cacheData?.enableDriverOtpLogin
            val enableOrderLevelOtp = cacheData?.enableOrderLevelOtp
            // enableCustomerPickup is read with !!, which holds because of the cacheData != null
            // test just before it.
            if (cacheData != null && cacheData!!.enableCustomerPickup && enableDriverOtpLogin == false) {
                route_id?.also {
                    localScheduledstops =  ScheduledStopDataAccess.getScheduledStopsWithRouteID(it?:"", sortAscending) as ArrayList<ScheduledStop>
                }
            } else {
                if (cacheData?.businessType.equals("Velocity", ignoreCase = true)) {
                    val service_route = cacheData?.route
                    if (service_route!=null) {
                        localScheduledstops = ScheduledStopDataAccess.getScheduledStopsWithRouteID(service_route!!.route_id, sortAscending) as ArrayList<ScheduledStop>
                    }
                } else {
                    if (enableDriverOtpLogin == true) {
                        localScheduledstops =  ScheduledStopDataAccess.getScheduledStopsOrderBySeq(sortAscending) as ArrayList<ScheduledStop>
                    }
                    else if (enableOrderLevelOtp == true) {
                        localScheduledstops = ScheduledStopDataAccess.getScheduledStopsOrderBySeq(sortAscending) as ArrayList<ScheduledStop>
                    } else {
                        if (route_id != null) {
                            localScheduledstops = ScheduledStopDataAccess.getScheduledStopsWithRouteID(route_id?:"", sortAscending) as ArrayList<ScheduledStop>
                        }
                    }
                }
            }
            for (scheduledStop in localScheduledstops) {
                if (!containsId(list,scheduledStop.getScheduledStopForSocketIO(context)?.id)) {
                    list.add(scheduledStop)
                }
            }
            if (cacheData != null && cacheData?.enableFinishedStopAtBottom == true) {
                list.sortWith(Comparator { o, o1 ->
                    if (o.isOrder && o1.isOrder) {
                        val serviceOrder = o.getServiceOrder(cacheData as Context)!!
                        val serviceOrder1 = o1.getServiceOrder(cacheData as Context)!!
                        if (!containsItemFromArray(serviceOrder.serviceOrderStatus) && containsItemFromArray(serviceOrder1.serviceOrderStatus)) {
                            return@Comparator -1
                        } else if (containsItemFromArray(serviceOrder.serviceOrderStatus) && !containsItemFromArray(serviceOrder1.serviceOrderStatus)) {
                            return@Comparator 1
                        } else if (containsItemFromArray(serviceOrder.serviceOrderStatus) && containsItemFromArray(serviceOrder1.serviceOrderStatus)) {
                            return@Comparator finishedFirst(serviceOrder.serviceOrderStatus, serviceOrder1.serviceOrderStatus)
                        }
                    } else if (o.isOrder && !o1.isOrder) {
                        val serviceOrder = o.getServiceOrder(cacheData as Context)!!
                        val scheduledEvent = o1.scheduledEvent!!
                        if (!containsItemFromArray(serviceOrder.serviceOrderStatus) && containsItemFromArray(scheduledEvent.status)) {
                            return@Comparator -1
                        } else if (containsItemFromArray(serviceOrder.serviceOrderStatus) && !containsItemFromArray(scheduledEvent.status)) {
                            return@Comparator 1
                        } else if (containsItemFromArray(serviceOrder.serviceOrderStatus) && containsItemFromArray(scheduledEvent.status)) {
                            return@Comparator finishedFirst(serviceOrder.serviceOrderStatus, scheduledEvent.status)
                        }
                    } else if (!o.isOrder && o1.isOrder) {
                        val scheduledEvent = o.scheduledEvent!!
                        val serviceOrder = o1.getServiceOrder(cacheData as Context)!!
                        if (!containsItemFromArray(scheduledEvent.status) && containsItemFromArray(serviceOrder.serviceOrderStatus)) {
                            return@Comparator -1
                        } else if (containsItemFromArray(scheduledEvent.status) && !containsItemFromArray(serviceOrder.serviceOrderStatus)) {
                            return@Comparator 1
                        } else if (containsItemFromArray(scheduledEvent.status) && containsItemFromArray(serviceOrder.serviceOrderStatus)) {
                            return@Comparator finishedFirst(scheduledEvent.status, serviceOrder.serviceOrderStatus)
                        }
                    } else if (!o.isOrder && !o1.isOrder) {
                        val scheduledEvent = o.scheduledEvent!!
                        val scheduledEvent1 = o1.scheduledEvent!!
                        if (!containsItemFromArray(scheduledEvent.status) && containsItemFromArray(scheduledEvent1.status)) {
                            return@Comparator -1
                        } else if (containsItemFromArray(scheduledEvent.status) && !containsItemFromArray(scheduledEvent1.status)) {
                            return@Comparator 1
                        } else if (containsItemFromArray(scheduledEvent.status) && containsItemFromArray(scheduledEvent1.status)) {
                            return@Comparator finishedFirst(scheduledEvent.status, scheduledEvent1.status)
                        }
                    }
                    0
                })
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    /** Between two done stops, a "Finished" one sorts first; two of the same kind tie. */
    private fun finishedFirst(status: String?, status1: String?): Int =
        compareValues(!status.equals("Finished", ignoreCase = true), !status1.equals("Finished", ignoreCase = true))

    /**
     * Matches by substring, so "Finished Late" counts as done while lower-case "finished" does
     * not; a null status is never done.
     */
    fun containsItemFromArray(inputString: String?): Boolean {
        return try {
            Arrays.stream(arrayOf("Finished", "Unable to Complete", "Unable to Start")).anyMatch { s: String? -> s?.let { inputString?.contains(it) } == true }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Returns null for a non-numeric id or a missing stop; the NumberFormatException is caught.
     */
    fun getScheduleStopByStopId(stopId: String): ScheduledStop? {
        return try {
            ScheduledStopDataAccess.getScheduleStopByStopId(stopId.toInt())
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Returns this so calls can be chained; a null context leaves the current one in place.
     */
    fun setContext(context: Context?): ServiceOrderManager {
        if (context != null) this.context = context
        return this
    }

    /**
     * Kotlin runs property initializers and init blocks in textual order, so this runs after
     * context was set to the singleton and replaces it with the constructor's context. cacheData
     * is taken from applicationContext rather than from the context itself, so an Activity can be
     * passed too.
     */
    init {
        cacheData = context.applicationContext as CacheData
        this.context = context
    }

    /**
     * Asks the server for the order's ETA. The status is the response's error_code, or NO_DATA
     * when the response is empty or has no error_code. On SUCCESS the order's call_ahead_time and
     * call_ahead_distance are set from "time" and "distance" and saved.
     */
    fun getETA(order_id: String?, dtdl_order_id: String?): Int {
        var status = RemoteAPI.NO_DATA
        val api = RemoteAPI(context)
        val responseStr = api.getETA(order_id, dtdl_order_id)
        println("*********Getting ETA response :$responseStr")
        if (responseStr != "") {
            try {
                val jsonObj = JSONObject(responseStr)
                if (jsonObj.has("error_code")) {
                    status = jsonObj.getString("error_code")?.toInt()?:0
                    if (status == RemoteAPI.SUCCESS) {
                        val serviceOrder = getServiceOrder(order_id)
                        if (serviceOrder != null) {
                            serviceOrder.call_ahead_time = jsonObj.getInt("time") ?: 0
                            serviceOrder.call_ahead_distance = jsonObj.getInt("distance") ?: 0
                            save(serviceOrder)
                        }
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return status
    }

    /**
     * Triggers a call for the order with num_minutes and timestamp. NO_DATA is returned without a
     * request when context is null, the id is empty or timestamp is null. On SUCCESS the stored
     * order's call_status_note becomes "Call Triggered".
     */
    fun placeCall(order_id: String?, num_minutes: String, timestamp: Calendar?, dtdl_order_id: String?): Int {
        var status = RemoteAPI.NO_DATA
        val api = RemoteAPI(context ?: return RemoteAPI.NO_DATA)
        if (order_id != null && order_id.length > 0) {
            status = if (timestamp != null) api.placeCall(order_id, num_minutes?.toInt()!!, timestamp, dtdl_order_id) else RemoteAPI.NO_DATA
            if (status == RemoteAPI.SUCCESS) {
                val serviceOrder = getServiceOrder(order_id)
                if (serviceOrder != null) {
                    serviceOrder.call_status_note = "Call Triggered"
                    save(serviceOrder)
                }
            }
        }
        return status
    }

    /**
     * The message enters the local message table before sending, so getMessageList shows it either
     * way. After a failed send a buffer row is added and SUCCESS is still returned, so callers
     * cannot tell a sent message from a queued one.
     */
    fun sendInstantMessage(instantMsg: InstantMessage): Int {
        insertMessageIntoDb(instantMsg)
        val api = RemoteAPI(context)
        var responseCode = api.sendInstantMessage(instantMsg)
        // Messages that could not be sent are buffered for a later retry
        if (responseCode != RemoteAPI.SUCCESS) {
            insertMessageBuffer(instantMsg)
            responseCode = RemoteAPI.SUCCESS
        }
        return responseCode
    }

    /**
     * Only these fields go into the buffer row; the message's ids, sender and event type are not
     * kept there.
     */
    private fun insertMessageBuffer(instantMsg: InstantMessage) {
        val instantMessageBuffer = InstantMessageBuffer()
        instantMessageBuffer.priority = instantMsg.priority
        instantMessageBuffer.extra_data = instantMsg.extra_data
        instantMessageBuffer.message_type = instantMsg.message_type
        instantMessageBuffer.timestamp = instantMsg.timestamp
        instantMessageBuffer.content = instantMsg.content
        instantMessageBuffer.lat = instantMsg.lat
        instantMessageBuffer.lng = instantMsg.lng
        InstantMessageBufferDataAccess.insertInstantMessage(instantMessageBuffer)
    }

    /**
     * Replaces the local messages of a period with the server's. When the response code is SUCCESS
     * and "previous_messages" is present, every stored message between the two times, in epoch
     * seconds, is deleted first, and then each entry's "message" object is inserted. A
     * JSONException on an entry's wrapper stops the remaining entries after the deletion has
     * already run. The response code is returned in every case.
     */
    fun getMessageChatHistory(fromDate: Calendar, toDate: Calendar): Int {
        var status = RemoteAPI.NO_DATA
        val api = RemoteAPI(context)
        val responseStr = api.getMessageChatHistory(fromDate, toDate)
        val code = api.getResponseCode(responseStr)
        if (code == RemoteAPI.SUCCESS) {
            try {
                val jsonObj = JSONObject(responseStr)
                if (jsonObj.has("previous_messages")) {
                    val messageArray = jsonObj.getJSONArray("previous_messages")
                    deleteMessages(fromDate.timeInMillis / 1000, toDate.timeInMillis / 1000)
                    for (i in 0 until messageArray.length()) {
                        val msgArrayObjectParent = messageArray.getJSONObject(i)
                        val messageObject = msgArrayObjectParent.getJSONObject("message")
                        parseJsonToInsertMessage(messageObject)
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return code
    }

    private fun insertMessageIntoDb(instantMessage: InstantMessage) {
        InstantMessageDataAccess.insertInstantMessage(instantMessage)
    }

    /**
     * The bounds go to the DAO unchanged; messages loaded from the history carry epoch-second
     * timestamps.
     */
    fun getMessageList(day_start: Long?, endOfDay: Long?): ArrayList<InstantMessage> {
        return InstantMessageDataAccess.fetchInstantMessages(day_start, endOfDay) as ArrayList<InstantMessage>
    }

    private fun deleteMessages(day_start: Long, end_of_day: Long) {
        InstantMessageDataAccess.deleteInstantMessages(day_start, end_of_day)
    }

    /**
     * Clears every stored message, unlike the private overload, which is limited to a time range.
     */
    fun deleteMessages() {
        InstantMessageDataAccess.deleteInstantMessages()
    }

    /**
     * Every listed key must be present; a missing one throws JSONException, and the message is
     * skipped without being inserted. The timestamp string becomes epoch seconds, or 0 when it
     * cannot be parsed. A latitude or longitude whose text contains "null" is stored as 0.0.
     */
    fun parseJsonToInsertMessage(messageJson: JSONObject?) {
        try {
            val instantMessage = InstantMessage()
            instantMessage.messageId = messageJson?.getString("id")
            instantMessage.priority = messageJson?.getString("priority")
            instantMessage.userId = messageJson?.getString("user_id")
            instantMessage.extra_data = messageJson?.getString("extra_data")
            instantMessage.sender = messageJson?.getString("sender")
            instantMessage.createdTime = messageJson?.getString("created_time")
            instantMessage.message_type = messageJson?.getString("message_type")
            // Both a JSON false and a null messageJson give false.
            instantMessage.source = if (messageJson?.getBoolean("source")?:false) true else false

            instantMessage.timestamp = ((Utils.parseDateStr(Utils.getJsonString(messageJson, "timestamp"))?.timeInMillis?:0) / 1000)
            instantMessage.messageEventType = messageJson?.getString("message_event_type")
            instantMessage.content = messageJson?.getString("content")
            val strLat = messageJson?.getString("lat")
            val strLng = messageJson?.getString("lng")
            instantMessage.lat =0.0
            instantMessage.lng =0.0
            if (strLat != null && !strLat.contains("null")) instantMessage.lat = strLat?.toDouble()?:0.0
            if (strLng != null && !strLng.contains("null")) instantMessage.lng = strLng?.toDouble()?:0.0
            insertMessageIntoDb(instantMessage)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Replaces the whole template table: it is cleared first, so a null list leaves it empty. Null
     * entries are skipped, and the result is always 0.
     */
    fun saveFormTemplates(formsList: ArrayList<FormTemplate>?): Int {
        ServiceOrderFormTemplateDataAccess.deleteAllFormTemplates()
        if (formsList != null) {
            for (formTemplate in formsList) {
                if (formTemplate != null) {
                    ServiceOrderFormTemplateDataAccess.insertFormTemplate(formTemplate)
                }
            }
        }
        return 0
    }
    /**
     * Example: three options where the second insert returns -1 give a count of 2. The table is
     * cleared first, so the inserted options become its only rows.
     */
    fun saveMobileStopDelayOptions(optionList: ArrayList<MobileStopDelayOptionDb>?): Int {
        MobileStopDelayOptionDbDataAccess.deleteAllMobileDelayOptions()
        // Counts every entry except the ones whose insert failed
        var count: Int = 0
        if (optionList != null) {
            for (option in optionList) {
                if (option != null && -1L == MobileStopDelayOptionDbDataAccess.insertMobileStopDelayOptions(option)) {
                    continue
                }
                count++
            }
        }
        return count
    }

    /**
     * Clears the template table and inserts the given templates, exactly as saveFormTemplates
     * does, rather than adding to what is stored; returns 0.
     */
    fun insertAdditionalFormTemplate(formsList: ArrayList<FormTemplate>?): Int {
        ServiceOrderFormTemplateDataAccess.deleteAllFormTemplates()
        if (formsList != null) {
            for (formTemplate in formsList) {
                if (formTemplate != null) {
                    ServiceOrderFormTemplateDataAccess.insertFormTemplate(formTemplate)
                }
            }
        }
        return 0
    }

    /**
     * Queues one buffer row through DVIRAMBufferDataAccess. A null argument is ignored, and the
     * result is 0 either way, not a row id.
     */
    fun saveDVIRBuffer(dvirBufferFields: DVIRBufferFields?): Long {
        if (dvirBufferFields != null) DVIRAMBufferDataAccess.insertFormBuffer(dvirBufferFields)
        return 0
    }

    /**
     * Same as saveDVIRBuffer, but through DVIRPMBufferDataAccess.
     */
    fun saveDVIRBufferPM(dvirBufferFields: DVIRBufferFields?): Long {
        if (dvirBufferFields != null) DVIRPMBufferDataAccess.insertFormBuffer(dvirBufferFields)
        return 0
    }

    /**
     * Replaces all templates held by DVIRAMTemplateDataAccess and logs each id as it goes; a null
     * list leaves none. Returns 0.
     */
    fun saveDVIRFromTemplate(dvirFormTemplateFields: ArrayList<DVIRFormTemplateFields>?): Int {
        DVIRAMTemplateDataAccess.deleteAllFormTemplates()
        if (dvirFormTemplateFields != null) {
            for (template in dvirFormTemplateFields) {
                Utils.Log("DVIR Form template inserting :" + template.id)
                DVIRAMTemplateDataAccess.insertDVIRTemplate(template)
            }
        }
        return 0
    }

    /**
     * Same as saveDVIRFromTemplate, for DVIRPMTemplateDataAccess.
     */
    fun saveDVIRFromTemplatePm(dvirFormTemplateFields: ArrayList<DVIRFormTemplateFields>?): Int {
        DVIRPMTemplateDataAccess.deleteAllFormTemplates()
        if (dvirFormTemplateFields != null) {
            for (template in dvirFormTemplateFields) {
                Utils.Log("DVIR Form template inserting :" + template.id)
                DVIRPMTemplateDataAccess.insertDVIRTemplate(template)
            }
        }
        return 0
    }

    /**
     * Always a new empty list; nothing is read.
     */
    fun getForms(): ArrayList<Forms> {
        return ArrayList<Forms>()
    }

    /**
     * Reads back what saveFormTemplates or insertAdditionalFormTemplate stored.
     */
    fun fetchFormTemplatesFromDb(): ArrayList<FormTemplate> {
        return ServiceOrderFormTemplateDataAccess.fetchAll()
    }
    /**
     * Reads back what saveMobileStopDelayOptions stored.
     */
    fun fetchMobileStopDelayOptionsFromDb(): ArrayList<MobileStopDelayOptionDb> {
        return MobileStopDelayOptionDbDataAccess.fetchAll()
    }

    /**
     * Reads every row of AdvanceFormDataAccess; the per-order forms built by refreshAdvanceForms
     * live on the orders instead.
     */
    fun fetchAdvancedFormTemplatesFromDb(): ArrayList<AdvanceFormModel> {
        return AdvanceFormDataAccess.fetchAll()
    }

    /**
     * Reads the templates saveDVIRFromTemplate stored; updateDVIRFormTemplate writes single
     * changes back.
     */
    fun fetchDVIRFormTemplatesFromDb(): ArrayList<DVIRFormTemplateFields> {
        return DVIRAMTemplateDataAccess.fetchDVIRFormTemplates()
    }

    fun updateDVIRFormTemplate(dvirFormTemplateField: DVIRFormTemplateFields?) {
        if (dvirFormTemplateField != null) {
            DVIRAMTemplateDataAccess.updateDVIRTemplate(dvirFormTemplateField)
        }
    }

    /**
     * Reads the templates saveDVIRFromTemplatePm stored; updateDVIRFormTemplatePm writes single
     * changes back.
     */
    fun fetchDVIRFormTemplatesFromDbPm(): ArrayList<DVIRFormTemplateFields> {
        return DVIRPMTemplateDataAccess.fetchDVIRFormTemplates()
    }

    fun updateDVIRFormTemplatePm(dvirFormTemplateField: DVIRFormTemplateFields?) {
        if (dvirFormTemplateField != null) {
            DVIRPMTemplateDataAccess.updateDVIRTemplate(dvirFormTemplateField)
        }
    }

    /**
     * Returns null when no template has this id.
     */
    fun getFormTemplate(formId: Int): FormTemplate? {
        return ServiceOrderFormTemplateDataAccess.getFormTemplate(formId)
    }

    fun getAdvancedFormTemplate(formId: String?): AdvanceFormModel? {
        return AdvanceFormDataAccess.getByFormId(formId)
    }

    /** Keeps the driver's check of a line item (quantity, notes, return code) for the checklist reload. */
    fun insertDriverChecklistIntoBuffer(item: ServiceOrderItems?, orderId: String?) {
        if (item == null) return
        ServiceOrderChecklistReloadBufferDataAccess.insert(ServiceOrderChecklistReloadBuffer().apply {
            // The order number comes from the stored order and is null when it cannot be found,
            // but the row is still inserted; deleteDriverChecklistReloadBuffer later removes rows
            // by this number.
            service_order_number = getServiceOrder(orderId)?.number
            item_id = item.item_id
            delivered_quantity = item.deliveredQuantity
            checked_quantity = item.checkedQuantity
            driver_checked = item.driverChecked
            return_code = item.returnCode
            notes = item.driverNotes
        })
    }

    /** Writes the edited order back to its stored stop. */
    fun updateServiceOrderInDb(serviceOrder: ServiceOrder?) = save(serviceOrder)

    /** The manager keeps no copy of its own: the order is read from its stored stop each time, so this stores it. */
    fun updateServiceOrder(serviceOrder: ServiceOrder?) = save(serviceOrder)

    /**
     * Always a new empty list, whatever id is given; the rows insertDriverChecklistIntoBuffer
     * writes are not read here.
     */
    fun fetchDriverChecklistFromBuffer(id: String?): ArrayList<ServiceOrderItems> {
        return ArrayList()
    }

    /**
     * Removes reload rows by each order's number. The loop sits inside the try, so an exception
     * stops the remaining deletions.
     */
    fun deleteDriverChecklistReloadBuffer(serviceOrders: ArrayList<ServiceOrder>) {
        try {
            for (serviceOrder in serviceOrders) {
                ServiceOrderChecklistReloadBufferDataAccess.deleteWithServiceOrderNumber(serviceOrder.number)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Queues a driver log status change at cal, in epoch seconds, with string stored as the
     * status. The position comes from the "GPSLat" and "GPSLng" string preferences, each parsed as
     * a Double only when non-empty; otherwise the entity keeps its default.
     */
    fun saveDriverLogEventInBuffer(string: String?, log_event_id: String?, cal: Calendar, edit_type: String?) {
        val driverLogsBuffer = DriverLogsBuffer()
        driverLogsBuffer.status = string
        driverLogsBuffer.timestamp = (cal.timeInMillis / 1000)
        if (cacheData?.getStringPreference("GPSLat")?.length?:0 > 0) {
            driverLogsBuffer.lat = cacheData?.getStringPreference("GPSLat")!!.toDouble()
        }
        if (cacheData?.getStringPreference("GPSLng")?.length?:0 > 0) {
            driverLogsBuffer.lng =cacheData?.getStringPreference("GPSLng")!!.toDouble()
        }
        driverLogsBuffer.log_event_id = log_event_id
        driverLogsBuffer.edit_type = edit_type
        DriverLogsBufferDataAccess.saveDriverLogsEventInBuffer(driverLogsBuffer)
    }

    /**
     * Writes an edited event back to its stop row: scheduled_at gets the event's scheduleDate in
     * milliseconds, 0 if there is none, and attribute_data gets the event's JSON. The event id has
     * to be numeric; a missing stop or any exception leaves storage unchanged.
     */
    fun updateEventStatus(event: ScheduledEvent, status: String?) {
        try {
            val scheduleStop = event.id?.let { ScheduledStopDataAccess.getScheduleStopByStopId(it.toInt()) }
            if (scheduleStop != null){
                scheduleStop.scheduled_at = event.scheduleDate?.timeInMillis?.toLong()?:0
                scheduleStop.attribute_data = event.toJSON()
                ScheduledStopDataAccess.updateScheduleStop(scheduleStop)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Both branches give the same answer: on API 24 and above a stream search, below it a loop,
     * each testing ids for string equality. A null id matches a stop whose id is null.
     */
    fun containsId(list: ArrayList<ScheduledStop>, id: String?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            list.stream().filter { o1 -> o1.id == id }.findFirst().isPresent
        } else {
            for (object1 in list) {
                if (object1.id.equals(id)) {
                    return true;
                }
            }
            false
        }
    }
    /**
     * Same test as containsId, against ServiceOrder.getId(); the order lists use it to keep one
     * order per id.
     */
    fun containsIdServiceOrder(list: ArrayList<ServiceOrder>, id: String?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            list.stream().filter { o1 -> o1.getId() == id }.findFirst().isPresent
        } else {
            for (object1 in list) {
                if (object1.getId().equals(id)) {
                    return true;
                }
            }
            false
        }
    }
}
