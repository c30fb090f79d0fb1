/*
 * Looks up lists of integer form ids by key in the shared JSON string Utils.advanced_form_keys.
 * That string is parsed afresh on every call. Both methods give the same result for the same key,
 * and neither reads the five String fields.
 */
package com.caldetia.servicemanager.model

import com.caldetia.servicemanager.Utils
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject

class AdvanceFormTagModel {

    var itemLevelTag: String? = null
    var orderLevelTag: String? = null

    var advancedFormKeys: String? = null
    var additionFieldKeys: String? = null
    var customFieldKeys: String? = null

    /**
     * Returns the ints under item_key in a new list, or an empty list when the key is absent.
     * Throws JSONException if the shared string is not a JSON object, the value is not an array,
     * or an element is not an int.
     */
    @Throws(JSONException::class)
    fun getOrderAdvancedFormsID(item_key: String): ArrayList<Int> {

        val formJsonObject = JSONObject(Utils.advanced_form_keys)

        val itemAdvanceForms = ArrayList<Int>()

        if (formJsonObject.has(item_key)) {
            val jsonArray = formJsonObject.getJSONArray(item_key)

            jsonArray?.let {
                for (ii in 0 until jsonArray.length()) {
                    val formIDs = jsonArray.getInt(ii)
                    itemAdvanceForms.add(formIDs)
                }
            }
        }

        return itemAdvanceForms
    }

    /**
     * Same lookup as getOrderAdvancedFormsID, written with map and forEach. For example,
     * {"k":[3,7]} with key "k" gives [3, 7].
     */
    @Throws(JSONException::class)
    fun getlineItemAdvancedFormsID(item_key: String): ArrayList<Int> {

        val formJsonObject = JSONObject(Utils.advanced_form_keys)
        val itemAdvanceForms = ArrayList<Int>()

        if (formJsonObject.has(item_key)) {
            val jsonArray = formJsonObject.getJSONArray(item_key)

            jsonArray?.let {
                (0 until jsonArray.length())
                        .map { jsonArray.getInt(it) }
                        .forEach { itemAdvanceForms.add(it) }
            }
        }

        return itemAdvanceForms
    }

}
