/*
 * Converts a JSON array of wrapped driver records into Driver objects. Each element must be an
 * object holding a "driver" object, and its fields are copied as strings. Timestamps are not read
 * from the JSON.
 */
package com.caldetia.servicemanager.driver

import java.util.Calendar
import org.json.JSONArray
import org.json.JSONException

class Driver {

    var active: String? = null
    var business_id: String? = null
    var created_at: Calendar? = null
    var description: String? = null
    var driver_id: String? = null
    var efficiency_factor: String? = null
    var id: String? = null
    var name: String? = null
    var number: String? = null
    var service_route_id: String? = null
    var updated_at: Calendar? = null

    companion object {

        /**
         * Elements without a "driver" key are skipped quietly. For example, if the second of three
         * elements lacks the key, the result holds two drivers.
         */
        @JvmStatic
        fun fromJSON(jsonArray: JSONArray): ArrayList<Driver>
        {
            val dperonSr = ArrayList<Driver>();
            for (i in 0 until jsonArray.length()) {
                try {
                    val jsonObject = jsonArray.getJSONObject(i)
                    if (jsonObject.has("driver"))
                    {
                        val driver = Driver();
                        val jsonDriver = jsonObject.getJSONObject("driver")
                        // getString turns JSON numbers and booleans into text, so fields such as
                        // id keep their string form.
                        driver.active = jsonDriver.getString("active")
                        driver.business_id = jsonDriver.getString("business_id")
                        driver.created_at = null
                        driver.description = jsonDriver.getString("description")
                        driver.efficiency_factor = jsonDriver.getString("efficiency_factor")
                        driver.id = jsonDriver.getString("id")
                        driver.name = jsonDriver.getString("name")
                        driver.number = jsonDriver.getString("number")
                        driver.service_route_id = jsonDriver.getString("service_route_id")
                        driver.updated_at = null
                        dperonSr.add(driver);
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
            return dperonSr;

        }

    }


}
