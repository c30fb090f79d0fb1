/*
 * Builds a Truck from a JSON object whose fields sit under a nested "truck" key; both timestamps
 * are always left null.
 */
package com.caldetia.servicemanager.truck

import java.util.Calendar

import org.json.JSONObject

class Truck {
    var id: String? = null
    var bussiness_id: String? = null
    var number: String? = null
    var licence_number: String? = null
    var created_at: Calendar? = null
    var updated_at: Calendar? = null

    companion object {
        fun fromJSON(jsonObject: JSONObject): Truck {
            val truck = Truck()
            // If any field is missing, getString throws, the stack trace is printed and the Truck
            // is returned with only the fields set before it; with no "truck" key every field
            // stays null.
            try {
                if (jsonObject.has("truck")) {
                    val obj = jsonObject.getJSONObject("truck")
                    truck.bussiness_id = obj.getString("business_id")
                    truck.created_at = null
                    truck.id = obj.getString("id")
                    truck.licence_number = obj.getString("licence_number")
                    truck.number = obj.getString("number")
                    truck.updated_at = null

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return truck

        }


    }

}
