/*
 * Room row for one field of a form template, so a template with several fields spans several rows
 * that share form_template_id.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "dvir_am_template")
class DVIRAMTemplate {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int =0
    @JvmField var form_template_id: Int = 0
    @JvmField var form_template_name: String? = null
    @JvmField var field_id: Int = 0
    @JvmField var field_name: String? = null
    @JvmField var field_type: String? = null
    @JvmField var default_value: String? = null
    @JvmField var required: String? = null
    @JvmField var list: String? = null
    /**
     * Kept as an Int, so ordering by seq is numeric rather than textual, and an unset value reads
     * 0.
     */
    @JvmField var seq: Int = 0
    @JvmField var image_id_in_device: String? = null
    @JvmField var url: String? = null
    @JvmField var time_stamp_array: String? = null

}
