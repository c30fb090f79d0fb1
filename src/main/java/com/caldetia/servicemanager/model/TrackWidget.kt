/*
 * Immutable holder of seven private constructor values, including a Date, with no accessors.
 */
package com.caldetia.servicemanager.model

import java.util.Date

class TrackWidget(private val id: String, private val sib_ids: Array<String>, private val p: Array<String>, private val speed: Double, private val channel: String, private val event: String, private val dt: Date) {}
