/*
 * Room row for one form definition; every column except the generated key is nullable text, so the
 * active flag and the template JSON are kept as raw strings.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "advance_form")
class AdvanceForm {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int=0
    @JvmField var dispatch_account_id: String? = null
    @JvmField var business_id: String? = null
    @JvmField var form_id: String? = null
    @JvmField var form_name: String? = null
    @JvmField var active: String? = null
    @JvmField var config_type: String? = null
    @JvmField var form_template_json: String? = null
    @JvmField var line_item_id: String? = null
}
