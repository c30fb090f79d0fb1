/*
 * Room row of five nullable text columns holding tags and key lists; nothing here parses them, so
 * their format is set by whoever writes them.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "advance_form_tag")
class AdvanceFormTag {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int=0
    @JvmField var item_level_tag: String? = null
    @JvmField var order_level_tag: String? = null
    @JvmField var advanced_form_keys: String? = null
    @JvmField var custom_field_keys: String? = null
    @JvmField var addition_field_keys: String? = null
}
