/*
 * Models a scheduled service event and converts it to and from JSON. The static fromJSON builds an
 * instance from an org.json object. It gives each missing field a default, parses dates through
 * Utils and nests an optional address. It then replaces the status and the actual start and end
 * times with any locally buffered status for the same id. toJSON goes the other way, using Argo
 * builders and the compact formatter. The time-text methods build display strings from the
 * inherited scheduleDate plus duration in minutes.
 */
package com.caldetia.servicemanager.model

import argo.format.CompactJsonFormatter
import argo.format.JsonFormatter
import argo.jdom.JsonNode
import argo.jdom.JsonNodeBuilders

import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.room.dataAccess.EventStatusBufferDataAccess

import java.io.Serializable
import java.util.Calendar

import org.json.JSONException
import org.json.JSONObject

class ScheduledEvent : com.caldetia.servicemanager.room.entity.ScheduledStop(), Serializable {

    var name: String = ""
    var schedule_event_address : ScheduleEventAddress? = null
    /**
     * Length of the event in minutes. It is added to a copy of scheduleDate to get the end time.
     */
    var duration: Int = 0
    @JvmField
    var status : String = ""
    @JvmField
    var cache_id: Int = 0

    var actual_start_time : Calendar? = null
    var actual_end_time : Calendar? = null
    var updatedAt: Calendar? = null

    var event_start_time : String? = null
    var event_end_time : String? = null

    /**
     * Stays empty unless the source JSON carries the matching key, because fromJSON only assigns
     * it when has() is true.
     */
    var time_window_start : String = ""
    var time_window_end : String = ""
    var reload_event: Boolean = false

    /**
     * By default this stop is an event and not an order. Both are plain flags that can be set.
     */
    override var isOrder : Boolean = false

    override var  isEvent : Boolean = true

    /**
     * Returns an empty string when scheduleDate is null. The date is cloned so that adding minutes
     * never moves scheduleDate itself. With a positive duration both formatted times are joined by
     * " - ", so a 09:30 start with duration 45 gives the formatted 09:30 and 10:15. With a zero or
     * negative duration only the start time is returned.
     */
    fun durationString() : String {
        var retStr = ""
        if(scheduleDate != null) {
            val startTime = Utils.get24TimeFormat(scheduleDate)
            val endDate = scheduleDate?.clone() as Calendar
            if(duration > 0) {
                endDate.add(Calendar.MINUTE,(duration))
                retStr = "${startTime} - ${Utils.get24TimeFormat(endDate)}"
            } else {
                retStr = startTime
            }
        }
        return retStr
    }




    fun startTime() : String {
       return if(scheduleDate != null){
           Utils.get24TimeFormat(scheduleDate)
       } else ""
    }

    /**
     * Unlike durationString, this adds duration in every case, so a zero duration yields the start
     * time and a negative one yields an earlier time. It returns an empty string when scheduleDate
     * is null.
     */
    fun endTime() : String {
        var retStr = ""
        if(scheduleDate != null){
            val endDate = scheduleDate?.clone() as Calendar
            endDate.add(Calendar.MINUTE,duration)
            retStr = Utils.get24TimeFormat(endDate)
        }
        return retStr
    }

    fun toJSON(): String {

        // The number builders take strings, which is why duration is concatenated onto an empty
        // string. The id is passed straight through as the inherited string value.
        val objectBuilder = JsonNodeBuilders.anObjectBuilder()
            .withField("id", JsonNodeBuilders.aNumberBuilder(id))
            .withField("name", JsonNodeBuilders.aStringBuilder(name))
            .withField("duration", JsonNodeBuilders.aNumberBuilder("" + duration))
            .withField("scheduled_at", JsonNodeBuilders.aStringBuilder(Utils.getDateAsTimestamp(scheduleDate)))

            .withField(
                "actual_end_time",
                JsonNodeBuilders.aStringBuilder(Utils.getDateAsTimestamp(actual_end_time))
            )
            .withField(
                "actual_start_time",
                JsonNodeBuilders.aStringBuilder(Utils.getDateAsTimestamp(actual_start_time))
            )
            .withField("updated_at", JsonNodeBuilders.aStringBuilder(Utils.getDateAsTimestamp(updatedAt)))
            .withField("status", JsonNodeBuilders.aStringBuilder(status))
            .withField("event_end_time", JsonNodeBuilders.aStringBuilder(event_end_time))
            .withField("event_start_time", JsonNodeBuilders.aStringBuilder(event_start_time))
            .withField("time_window_start", JsonNodeBuilders.aStringBuilder(time_window_start))
            .withField("time_window_end", JsonNodeBuilders.aStringBuilder(time_window_end))
            .withField("reload_event", if( reload_event)JsonNodeBuilders.aTrueBuilder() else JsonNodeBuilders.aFalseBuilder())



        // The address object is added only when one is present, so otherwise the output has no
        // schedule_event_address key at all. Its coordinates are written under lat and lon and its
        // precision under geoPrecision, whereas fromJSON reads lng and geo_precision.
        if(schedule_event_address != null){
            val addressBuilder  = JsonNodeBuilders.anObjectBuilder()
                .withField("address_line1", JsonNodeBuilders.aStringBuilder(schedule_event_address?.address_line1))
                .withField("city", JsonNodeBuilders.aStringBuilder(schedule_event_address?.city))
                .withField("lat", JsonNodeBuilders.aNumberBuilder("" +schedule_event_address?.lat))
                .withField("lon", JsonNodeBuilders.aNumberBuilder("" +schedule_event_address?.lng))
                .withField("geoPrecision", JsonNodeBuilders.aStringBuilder(schedule_event_address?.geoPrecision))
                .withField("zipcode", JsonNodeBuilders.aStringBuilder(schedule_event_address?.zipcode))
                .withField("address_line2", JsonNodeBuilders.aStringBuilder(schedule_event_address?.address_line2))
                .withField("id", JsonNodeBuilders.aNumberBuilder(""+schedule_event_address?.id))
                .withField("state", JsonNodeBuilders.aStringBuilder(schedule_event_address?.state))
            objectBuilder.withField("schedule_event_address", addressBuilder)

        }

        val aJSON: JsonNode = objectBuilder.build()

        // CompactJsonFormatter writes the document without indentation or line breaks.
        return JSON_FORMATTER.format(aJSON)
    }


    /**
     * Gives the same text as durationString, so both follow the same null and zero-duration rules.
     */
    fun timeWindowText(): String{
        return durationString()
    }



    /**
     * Always returns null for events.
     */
    fun requestWindowText(): String? {
        return null
    }

    companion object {

        val JSON_FORMATTER: JsonFormatter = CompactJsonFormatter()

        @JvmStatic
        fun fromJSON(eventJSON: JSONObject): ScheduledEvent {
            val event = ScheduledEvent()
            // Missing keys fall back to an empty string, zero or false, so these fields always end
            // up set. The dates take whatever Utils.parseDateStr returns for an absent value.
            event.id = Utils.getJsonString(eventJSON, "id") ?: ""
            event.name = Utils.getJsonString(eventJSON, "name")?: ""
            event.duration = Utils.getJsonInt(eventJSON, "duration") ?: 0
            event.status = Utils.getJsonString(eventJSON, "status") ?: ""
            event.scheduleDate = Utils.parseDateStr(Utils.getJsonString(eventJSON, "scheduled_at"))
            event.updatedAt = Utils.parseDateStr(Utils.getJsonString(eventJSON, "updated_at"))

            event.actual_start_time =
                Utils.parseDateStr(Utils.getJsonString(eventJSON, "actual_start_time"))
            event.actual_end_time =
                Utils.parseDateStr(Utils.getJsonString(eventJSON, "actual_end_time"))

            event.event_start_time = Utils.getJsonString(eventJSON, "event_start_time") ?: ""
            event.event_end_time = Utils.getJsonString(eventJSON, "event_end_time") ?: ""
            event.reload_event = Utils.getJsonBoolean(eventJSON, "reload_event") ?: false

            // Guarded with has() so that an absent key leaves the field at its initial empty
            // value.
            if (eventJSON.has("time_window_start")) {
                event.time_window_start =
                    Utils.getJsonString(eventJSON, "time_window_start")?: ""
            }
            if (eventJSON.has("time_window_end")) {
                event.time_window_end =
                    Utils.getJsonString(eventJSON, "time_window_end")?: ""

            }

            if(eventJSON.has("schedule_event_address")){
                try {
                    // The nested object is read as a string and parsed again. If that parse or
                    // either getDouble throws JSONException, the exception is printed and the
                    // event keeps a null address, because the address is attached only at the end
                    // of the try block.
                    val addressJSON = JSONObject(Utils.getJsonString(eventJSON, "schedule_event_address"))
                    val address = ScheduleEventAddress()
                    if (addressJSON.has("address_line1")) {
                        address.address_line1 =
                            Utils.getJsonString(addressJSON, "address_line1")?: ""

                    }
                    if (addressJSON.has("city")) {
                        address.city =
                            Utils.getJsonString(addressJSON, "city")?: ""

                    }

                    if (addressJSON.has("geo_precision")) {
                        address.geoPrecision =
                            Utils.getJsonString(addressJSON, "geo_precision")?: ""

                    }
                    if (addressJSON.has("zipcode")) {
                        address.zipcode =
                            Utils.getJsonString(addressJSON, "zipcode")?: ""

                    }
                    if (addressJSON.has("address_line2")) {
                        address.address_line2 =
                            Utils.getJsonString(addressJSON, "address_line2")?: ""

                    }
                    if (addressJSON.has("state")){
                        address.state =
                            Utils.getJsonString(addressJSON,"state")?: ""
                    }
                    // The id is stored exactly as getJsonInt returns it, with no default applied.
                    if (addressJSON.has("id")) {
                        address.id =
                            Utils.getJsonInt(addressJSON, "id")
                    }
                    if (addressJSON.has("lat")) {
                        address.lat =
                            addressJSON.getDouble("lat")
                    }
                    if(addressJSON.has("lng")){
                        address.lng = addressJSON.getDouble("lng")
                    }
                    event.schedule_event_address = address
                }catch (e : JSONException){
                    e.printStackTrace()
                }
            }


            // A locally buffered status overrides the one received in the JSON
            val eventStatusBuffer =
                EventStatusBufferDataAccess.fetchEventStatusBufferByEventId(
                    event.id ?: ""
                )
            // Both actual times are replaced whenever a buffer row exists, even if the buffered
            // values parse to nothing. The lookup depends on event.id having been set earlier in
            // this method.
            if (eventStatusBuffer != null) {
                event.status = eventStatusBuffer.status ?: ""
                event.actual_start_time =
                    Utils.parseDateStr(eventStatusBuffer.actual_start_time)

                event.actual_end_time =
                    Utils.parseDateStr(eventStatusBuffer.actual_end_time)
            }

            return event

        }
    }
}
