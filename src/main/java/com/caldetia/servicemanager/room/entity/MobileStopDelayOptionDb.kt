/*
 * With no tableName given, Room names the table after the class; each row holds one option name.
 */
package com.caldetia.servicemanager.room.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class MobileStopDelayOptionDb {
    @PrimaryKey(autoGenerate = true)
    @JvmField var id: Int = 0
    @JvmField var name: String? = null
}
