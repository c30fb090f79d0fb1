/*
 * Defines an ORMLite-mapped row of combined_custom_variable_buffer_table that holds one custom
 * variable's value and its field metadata for an order. Every column is stored as a string except
 * the generated integer id. The companion object supplies the column names used by the
 * annotations, plus getServerValue, which turns one row into its JSON payload form.
 */
package com.caldetia.servicemanager.model

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

import org.json.JSONArray
import org.json.JSONObject

@DatabaseTable(tableName = "combined_custom_variable_buffer_table")
class CombinedCustomVariableBuffer {

    /**
     * ORMLite assigns this id when the row is created; it stays 0 on objects not yet saved.
     */
    @DatabaseField(generatedId = true, columnName = ID_FIELD_NAME)
    var id: Int = 0

    @DatabaseField(columnName = VALUE, dataType = DataType.STRING)
    var value: String? = null

    @DatabaseField(columnName = SEQUENCE, dataType = DataType.STRING)
    var seq: String? = null

    @DatabaseField(columnName = FORM_TEMPLATE_FIELD_ID, dataType = DataType.STRING)
    var form_template_field_id: String? = null

    @DatabaseField(columnName = FIELD_TYPE, dataType = DataType.STRING)
    var field_type: String? = null

    @DatabaseField(columnName = FIELD_NAME, dataType = DataType.STRING)
    var field_name: String? = null

    @DatabaseField(columnName = TIMESTAMP, dataType = DataType.STRING)
    var timestamp: String? = null

    @DatabaseField(columnName = DTDL_ORDER_ID, dataType = DataType.STRING)
    var dtdl_order_id: String? = null

    @DatabaseField(columnName = ORDER_ID, dataType = DataType.STRING)
    var order_id: String? = null

    @DatabaseField(columnName = LIST, dataType = DataType.STRING)
    var list: String? = null

    /**
     * ORMLite reads and writes this private field by reflection, so it is still stored in the
     * default_value column.
     */
    @DatabaseField(columnName = DEFAULT, dataType = DataType.STRING)
    private var default_value: String? = null

    @DatabaseField(columnName = REQUIRED, dataType = DataType.STRING)
    var required: String? = null;

    @DatabaseField(columnName = DELETED, dataType = DataType.STRING)
    var deleted: String? = null;

    companion object {
        const val VALUE = "value"
        const val SEQUENCE = "seq"
        const val FORM_TEMPLATE_FIELD_ID = "form_template_field_id"
        const val FIELD_TYPE = "field_type"
        const val FIELD_NAME = "field_name"
        const val TIMESTAMP = "timestamp"
        const val DTDL_ORDER_ID = "dtdl_order_id"
        const val ORDER_ID = "order_id"
        const val LIST = "list"
        const val DEFAULT = "default_value"

        /**
         * Wraps a single entry mapping form_template_field_id to value in a one-element JSON
         * array; for field id "17" and value "yes" the result is [{"17":"yes"}]. The row's other
         * fields are not included.
         */
        fun getServerValue(customVariable: CombinedCustomVariableBuffer): String {
            val jsonArray = JSONArray()
            val map = HashMap<String?, String?>()
            map.put(customVariable.form_template_field_id, customVariable.value)
            jsonArray.put(JSONObject(map))
            return jsonArray.toString()
        }

        const val REQUIRED = "required"
        const val DELETED: String = "deleted"

        const val ID_FIELD_NAME = "id"
    }
}
