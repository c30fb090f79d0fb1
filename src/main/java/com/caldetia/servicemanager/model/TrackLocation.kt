/*
 * Immutable holder of four private constructor values, with no accessors.
 */
package com.caldetia.servicemanager.model

class TrackLocation(private val id: String, private val sib_ids: Array<String>, private val p: Array<String>, private val speed: Double) {

}
