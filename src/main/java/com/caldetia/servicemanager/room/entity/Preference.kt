/*
 * Room key and value row; no unique index is declared on key_name, so the schema allows the same
 * key to appear twice.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "preference")
class Preference {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id:Int=0
    @JvmField var key_name:String?=null
    @JvmField var value:String?=null
}
