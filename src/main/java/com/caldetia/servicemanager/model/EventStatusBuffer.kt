/*
 * ORMLite entity for event_status_buffer_table, holding an event's id, status, actual start and
 * end times, coordinates and load table id, all as strings under a generated id. Its companion
 * also turns a CombinedCustomVariableBuffer into the JSON array text used as a server value.
 */
package com.caldetia.servicemanager.model

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable
import org.json.JSONArray
import org.json.JSONObject

@DatabaseTable(tableName = "event_status_buffer_table")
class EventStatusBuffer {

    @DatabaseField(columnName = ID_FIELD_NAME, generatedId = true) // Id
    var id: Int = 0

    @DatabaseField(columnName = EVENT_ID, dataType = DataType.STRING)
    var event_id: String? = null

    @DatabaseField(columnName = STATUS, dataType = DataType.STRING)
    var status: String? = null

    @DatabaseField(columnName = ACTUAL_START_TIME, dataType = DataType.STRING)
    var actual_start_time: String? = null

    @DatabaseField(columnName = ACTUAL_END_TIME, dataType = DataType.STRING)
    var actual_end_time: String? = null

    @DatabaseField(columnName = LAT, dataType = DataType.STRING)
    var lat: String? = null

    @DatabaseField(columnName = LNG, dataType = DataType.STRING)
    var lng: String? = null

    @DatabaseField(columnName = LOAD_TABLE_ID, dataType = DataType.STRING)
    var load_table_id: String? = null

    companion object {

        const val ID_FIELD_NAME = "id"
        const val EVENT_ID = "event_id"
        const val STATUS = "status"
        const val ACTUAL_START_TIME = "actual_start_time"
        const val ACTUAL_END_TIME = "actual_end_time"
        const val LAT = "lat"
        const val LNG = "lng"
        const val LOAD_TABLE_ID = "load_table_id"


        /**
         * Builds a one-element JSON array holding an object that maps the variable's
         * form_template_field_id to its value, e.g. id "17" with value "Yes" gives [{"17":"Yes"}].
         */
        fun getServerValue(customVariable: CombinedCustomVariableBuffer): String {
            val formTemplateArr = JSONArray()
            var formTemplateField = HashMap<String?, String?>()

            formTemplateField[customVariable.form_template_field_id] = customVariable.value

            // The cast lets the map be passed to the JSONObject(Map) constructor.
            formTemplateArr.put(JSONObject(formTemplateField as Map<*, *>?))
            return formTemplateArr.toString()
        }
    }
}
