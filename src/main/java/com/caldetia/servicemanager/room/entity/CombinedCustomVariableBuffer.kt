/*
 * Room row for one custom field value tied to an order, where getServerValue turns that single
 * field id and value into a one-element JSON array string.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

import java.util.HashMap

import org.json.JSONArray
import org.json.JSONObject

@Entity(tableName = "combined_custom_variable_buffer")
class CombinedCustomVariableBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int = 0
    @JvmField var dtdl_order_id: String? = null
    @JvmField var order_id: String? = null
    @JvmField var form_template_field_id: String? = null
    @JvmField var field_name: String? = null
    @JvmField var field_type: String? = null
    @JvmField var value: String? = null
    @JvmField var default_value: String? = null
    @JvmField var required: String? = null
    @JvmField var list: String? = null
    @JvmField var seq: String? = null
    @JvmField var deleted: String? = null
    @JvmField var timestamp: Long? = null

    /**
     * Builds a fresh array on each call holding exactly one object, whose only key is
     * form_template_field_id and whose value is value; for id "7" and value "yes" the result is
     * [{"7":"yes"}].
     */
    fun getServerValue(): String {
        val serverCustomVariablesArray = JSONArray()
        val map = HashMap<String?, String?>()
        map[form_template_field_id] = value
        serverCustomVariablesArray.put(JSONObject(map))
        return serverCustomVariablesArray.toString()
    }
}
