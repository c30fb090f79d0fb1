/*
 * Plain holder for an email receipt's recipient, its own id, the service order id and a timestamp.
 */
package com.caldetia.servicemanager.model

import java.util.Calendar

class SendEmailReceipt{
    var email: String? = null
    var id : String? = null
    var service_order_id : String? = null
    var timestamp : Calendar? = null

}
