/*
 * A circular geofence around a point, tied to an order id. Equality and hashing both use only the
 * order id, ignoring case.
 */
package com.caldetia.servicemanager.model

class GeoFenceOrder(var orderId: String, var lat: Double,
                    var lng: Double, var radius: Int) {

    override fun equals(other: Any?): Boolean {
        return try {
            // A null argument compares as false. A non-GeoFenceOrder throws ClassCastException
            // here, which is caught and also returns false.
            orderId.equals((other as GeoFenceOrder?)?.orderId, ignoreCase = true)
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    override fun hashCode(): Int {
        // Folds each lower-cased char into a 31-based hash, so ids that differ only in case hash
        // alike. For example, "Ab" gives 31*97+98 = 3105.
        return orderId.fold(0) { h, c -> 31 * h + Character.toLowerCase(Character.toUpperCase(c)).hashCode() }
    }

}
