package com.caldetia.servicemanager.model

/** State of an order on the device; an order stores the id. */
enum class OrderState(val id: Int) {
    NEW_ORDER(0)
}
