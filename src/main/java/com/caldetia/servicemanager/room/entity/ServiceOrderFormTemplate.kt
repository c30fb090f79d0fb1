/*
 * Room row for one form template, where the generated key custom_form_template_id is separate from
 * form_template_id; required is a nullable Boolean, so it can be left unset.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "service_order_form_template")
class ServiceOrderFormTemplate {
    @PrimaryKey(autoGenerate = true)
    var custom_form_template_id: Int = 0
    var form_template_id: Int = 0
    var active: Int = 0
    var bussiness_id: String? = null
    var title: String? = null
    var description: String? = null
    var required: Boolean? = null
    var custom_form_template: String? = null
    var created_at: Long? = null
    var updated_at: Long? = null

}
