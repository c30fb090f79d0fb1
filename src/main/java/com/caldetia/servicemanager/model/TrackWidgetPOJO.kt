/*
 * Wraps a single TrackWidget in a private field with no accessors.
 */
package com.caldetia.servicemanager.model

class TrackWidgetPOJO(private val data: TrackWidget) {}
