/*
 * Room row holding a filled-in form with the definition fields it came from, plus order, line
 * item, data, location and capture time as nullable text.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "advance_form_buffer")
class AdvanceFormBuffer {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int = 0
    @JvmField var dispatch_account_id: String? = null
    @JvmField var business_id: String? = null
    @JvmField var form_id: String? = null
    @JvmField var form_name: String? = null
    @JvmField var active: String? = null
    @JvmField var form_template_json: String? = null

    @JvmField var order_id: String? = null
    @JvmField var line_item_id: String? = null
    @JvmField var data: String? = null
    @JvmField var timestamp: String? = null
    @JvmField var lat: String? = null
    @JvmField var lon: String? = null
    /**
     * Room stores this Boolean as 0 or 1, and a new row starts at 0.
     */
    @JvmField var base64_s3: Boolean = false
}
