package com.caldetia.privatefleet.model

/** The service unit (vehicle login) an order is assigned to. */
class ServiceUnitModel {
    @JvmField var login: String? = null
    @JvmField var name: String? = null
    @JvmField var mobile_unit_phone: String? = null

    fun setLogin(login: String?) { this.login = login }
    fun setName(name: String?) { this.name = name }
    fun setMobile_unit_phone(mobile_unit_phone: String?) { this.mobile_unit_phone = mobile_unit_phone }
}
