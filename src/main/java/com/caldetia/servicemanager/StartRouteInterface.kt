package com.caldetia.servicemanager

/** Callback of the start-route dialog: the driver starts the route, or goes on with the order's status. */
interface StartRouteInterface {
    fun startRoute()
    fun orderStatus()
}
