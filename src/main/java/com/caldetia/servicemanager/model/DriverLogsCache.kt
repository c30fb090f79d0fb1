/*
 * ORMLite entity for the driver_log_cache table: each row has a generated id plus a date and its
 * logs, both kept as plain strings.
 */
package com.caldetia.servicemanager.model

import com.j256.ormlite.field.DataType
import com.j256.ormlite.field.DatabaseField
import com.j256.ormlite.table.DatabaseTable

@DatabaseTable(tableName = "driver_log_cache")
class DriverLogsCache {

    @DatabaseField(columnName = ID_FIELD_NAME, generatedId = true)
    var id: Int = 0

    @DatabaseField(columnName = DATE, dataType = DataType.STRING)
    var date: String? = null

    @DatabaseField(columnName = LOGS, dataType = DataType.STRING)
    var logs: String? = null

    companion object {

        const val ID_FIELD_NAME = "id"
        const val DATE = "date"
        const val LOGS = "logs"

    }
}
