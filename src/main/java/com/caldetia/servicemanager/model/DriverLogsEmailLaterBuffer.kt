/*
 * ORMLite entity for the driver_log_email_later_buffer table, where each row holds one email
 * address string under a generated id.
 */
package com.caldetia.servicemanager.model

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "driver_log_email_later_buffer")
class DriverLogsEmailLaterBuffer {

    @DatabaseField(columnName = ID_FIELD_NAME, generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = EMAIL, dataType = DataType.STRING)
    var email: String? = null

    companion object {

        const val ID_FIELD_NAME = "id"
        const val EMAIL = "email"

    }
}
