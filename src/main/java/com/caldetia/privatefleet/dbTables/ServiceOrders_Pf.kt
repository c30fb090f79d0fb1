/*
 * Stores service orders, each with its customer's details flattened into the same row, in a single
 * SQLite table reached through the database handle held by CacheData. Writes turn an OrdersModel
 * and its optional CustomerModel into one ContentValues row, and reads rebuild both objects from
 * cursor columns. The order's id is kept in ORDER_ID, separate from the table's own ID column, and
 * updates, deletes and single lookups all match on ORDER_ID. Every operation goes through a
 * nullable handle, so with no database, writes return 0, list reads return an empty list and
 * getData returns null.
 */
package com.caldetia.privatefleet.dbTables

import android.content.ContentValues

import com.caldetia.privatefleet.model.CustomerModel
import com.caldetia.privatefleet.model.OrdersModel
import com.caldetia.servicemanager.CacheData

/**
 * Wraps one table. It has no state of its own apart from the database handle taken from cacheData,
 * so instances can be created freely.
 */
class ServiceOrders_Pf(private var cacheData: CacheData) {

    /**
     * Read once at construction. If cacheData.db is replaced or becomes non-null later, this
     * instance keeps the value it saw first. A null here turns every method below into a no-op.
     */
    private val db = cacheData.db

    /**
     * Column names shared by the write and read paths. A rename must be made in both the put calls
     * and the getColumnIndex calls, or reads will find no column.
     */
    companion object {
        const val TABLE_NAME = "serviceorders_pf"
        /**
         * Row key of the table. No method here ever writes it. It is used only as the null-column
         * hack in insert and as the sort key in getData.
         */
        const val ID = "id"
        /**
         * Holds the order's own id. Nothing here enforces uniqueness, so several rows can share
         * one value.
         */
        const val ORDER_ID = "order_id"
        const val FUll_ADDRESS = "full_address"
        const val CUSTOMER_NAME = "customer_name"
        const val ORDER_SCHEDULE_DATE  = "order_schedule_date"
        const val NUMBER = "number"
        const val JOB_START = "job_start"
        const val JOB_FINISH = "job_finish"
        const val JOB_NAME = "job_name"
        const val STATUS = "status"
        const val SCHEDULE_TIME_WINDOW_START = "schedule_time_window_start"
        const val SCHEDULE_TIME_WINDOW_END = "schedule_time_window_end"
        const val SCHEDULE_ID = "schedule_id"
        const val SCHEDULE_SCHEDULE_AT = "schedule_scheduled_at"
        const val SCHEDULE_STATUS = "schedule_status"
        const val SCHEDULE_STOP_NUMBER = "schedule_stop_number"
        const val DESCRIPTION = "description"
        const val CUSTOME_FIELDS = "custom_field_values"
        const val SERVICE_ORDER_TYPE_NAME = "service_order_type_name"
        const val SERVICE_ORDER_TYPE_ID = "service_order_type_id"


        /**
         * Columns from here down hold the fields of the nested CustomerModel, stored in the same
         * row as the order.
         */
        const val CUSTOMER_FULL_ADDRESS = "customer_full_address"
        const val CUSTOMER_EXT_CUTOMER_ID = "ext_customer_id"
        const val CUSTOMER_ID = "customer_id"
        const val CUSTOMER_FIRST_NAME = "first_name"
        const val CUSTOMER_LAST_NAME = "last_name"


    }



    /**
     * Adds a new row and never checks for an existing row with the same ORDER_ID. Calling it twice
     * for one order leaves two rows, and updateFormTemplate and deleteByOrderId will then act on
     * both. Returns the new row id, -1 if SQLite reports a failure, or 0 when there is no
     * database.
     */
    fun insertDVIRForm(ordersModel: OrdersModel): Long {
        val cv = ContentValues()
        cv.put(ORDER_ID, ordersModel.id)
        cv.put(FUll_ADDRESS, ordersModel.full_address)
        cv.put(CUSTOMER_NAME, ordersModel.customer_name)
        cv.put(ORDER_SCHEDULE_DATE, ordersModel.order_schedule_date)
        cv.put(NUMBER, ordersModel.number)
        cv.put(JOB_START, ordersModel.job_start)
        cv.put(JOB_FINISH, ordersModel.job_finish)
        cv.put(JOB_NAME, ordersModel.job_name)
        cv.put(STATUS, ordersModel.status)
        cv.put(SCHEDULE_TIME_WINDOW_START, ordersModel.schedule_time_window_start)
        cv.put(SCHEDULE_TIME_WINDOW_END, ordersModel.schedule_time_window_end)
        cv.put(SCHEDULE_SCHEDULE_AT, ordersModel.schedule_scheduled_at)
        cv.put(SCHEDULE_ID, ordersModel.schedule_id)
        cv.put(SCHEDULE_STATUS, ordersModel.schedule_status)
        cv.put(SCHEDULE_STOP_NUMBER, ordersModel.schedule_stop_number)
        cv.put(DESCRIPTION, ordersModel.description)
        cv.put(CUSTOME_FIELDS, ordersModel.custom_field_values)
        cv.put(SERVICE_ORDER_TYPE_NAME, ordersModel.service_order_type_name)
        cv.put(SERVICE_ORDER_TYPE_ID, ordersModel.service_order_type_id)
        // When customerModel is null, each of these five puts stores SQL NULL rather than skipping
        // the column.
        cv.put(CUSTOMER_FULL_ADDRESS, ordersModel.customerModel?.full_address)
        cv.put(CUSTOMER_EXT_CUTOMER_ID, ordersModel.customerModel?.ext_customer_id)
        cv.put(CUSTOMER_ID, ordersModel.customerModel?.id)
        cv.put(CUSTOMER_FIRST_NAME, ordersModel.customerModel?.first_name)
        cv.put(CUSTOMER_LAST_NAME, ordersModel.customerModel?.last_name)

        // ID is passed as the null-column hack, which lets SQLite build a valid INSERT even if the
        // ContentValues were empty.
        return db?.insert(TABLE_NAME, ID, cv) ?: 0
    }

    /**
     * Clears every row of the table. It does nothing if the handle is null.
     */
    fun deleteAll() {
        db?.delete(TABLE_NAME, null, null)
    }

    /**
     * Removes every row whose ORDER_ID equals the model's id in text form, so duplicates left by
     * repeated inserts all go at once.
     */
    fun deleteByOrderId(ordersModel: OrdersModel) {
        val whereArgs = arrayOf(ordersModel.id.toString())
        // The id goes in as a bound argument, not spliced into the SQL.
        db?.delete(TABLE_NAME, "$ORDER_ID=?", whereArgs)
    }

    /**
     * Overwrites every column of each row whose ORDER_ID matches the model's id, including the
     * customer columns. Passing a model with a null customerModel therefore sets those five
     * columns to NULL. Returns the number of rows changed, so 0 means no stored row had that id or
     * there is no database.
     */
    fun updateFormTemplate(ordersModel: OrdersModel): Int {
        val whereArgs = arrayOf(ordersModel.id.toString())
        val cv = ContentValues()
        cv.put(ORDER_ID, ordersModel.id)
        cv.put(FUll_ADDRESS, ordersModel.full_address)
        cv.put(CUSTOMER_NAME, ordersModel.customer_name)
        cv.put(ORDER_SCHEDULE_DATE, ordersModel.order_schedule_date)
        cv.put(NUMBER, ordersModel.number)
        cv.put(JOB_START, ordersModel.job_start)
        cv.put(JOB_FINISH, ordersModel.job_finish)
        cv.put(JOB_NAME, ordersModel.job_name)
        cv.put(STATUS, ordersModel.status)
        cv.put(SCHEDULE_TIME_WINDOW_START, ordersModel.schedule_time_window_start)
        cv.put(SCHEDULE_TIME_WINDOW_END, ordersModel.schedule_time_window_end)
        cv.put(SCHEDULE_SCHEDULE_AT, ordersModel.schedule_scheduled_at)
        cv.put(SCHEDULE_ID, ordersModel.schedule_id)
        cv.put(SCHEDULE_STATUS, ordersModel.schedule_status)
        cv.put(SCHEDULE_STOP_NUMBER, ordersModel.schedule_stop_number)
        cv.put(DESCRIPTION, ordersModel.description)
        cv.put(CUSTOME_FIELDS, ordersModel.custom_field_values)
        cv.put(SERVICE_ORDER_TYPE_NAME, ordersModel.service_order_type_name)
        cv.put(SERVICE_ORDER_TYPE_ID, ordersModel.service_order_type_id)
        cv.put(CUSTOMER_FULL_ADDRESS, ordersModel.customerModel?.full_address)
        cv.put(CUSTOMER_EXT_CUTOMER_ID, ordersModel.customerModel?.ext_customer_id)
        cv.put(CUSTOMER_ID, ordersModel.customerModel?.id)
        cv.put(CUSTOMER_FIRST_NAME, ordersModel.customerModel?.first_name)
        cv.put(CUSTOMER_LAST_NAME, ordersModel.customerModel?.last_name)

        // The match here is on the ORDER_ID column, with ordersModel.id as the value.
        return db?.update(TABLE_NAME, cv, "$ORDER_ID=?", whereArgs) ?: 0
    }

    /**
     * Reads every row into a new list in whatever order SQLite returns them, with no sorting. The
     * list is empty when the table is empty or there is no database.
     */
    fun fetchAll(): ArrayList<OrdersModel> {
        val apiFormTemplateModelArrayList = ArrayList<OrdersModel>()
        // Null columns and null selection select all columns of all rows.
        val dbCursor = db?.query(TABLE_NAME, null, null, null, null, null, null)
        // The null check sits in the loop condition, so a missing database simply skips the loop.
        while (dbCursor != null && dbCursor.moveToNext()) {
            val apiFormTemplateModel = OrdersModel()
            // Each read looks up the column by name. getColumnIndex gives -1 for a name the table
            // lacks, and the read then fails.
            apiFormTemplateModel.id = dbCursor.getString(dbCursor.getColumnIndex(ORDER_ID))
            apiFormTemplateModel.full_address = dbCursor.getString(dbCursor.getColumnIndex(FUll_ADDRESS))
            apiFormTemplateModel.customer_name = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_NAME))
            apiFormTemplateModel.order_schedule_date = dbCursor.getString(dbCursor.getColumnIndex(ORDER_SCHEDULE_DATE))
            apiFormTemplateModel.number = dbCursor.getString(dbCursor.getColumnIndex(NUMBER))
            apiFormTemplateModel.job_start = dbCursor.getString(dbCursor.getColumnIndex(JOB_START))
            apiFormTemplateModel.job_finish = dbCursor.getString(dbCursor.getColumnIndex(JOB_FINISH))
            apiFormTemplateModel.job_name = dbCursor.getString(dbCursor.getColumnIndex(JOB_NAME))
            apiFormTemplateModel.status = dbCursor.getString(dbCursor.getColumnIndex(STATUS))
            apiFormTemplateModel.schedule_time_window_start = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_TIME_WINDOW_START))
            apiFormTemplateModel.schedule_time_window_end = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_TIME_WINDOW_END))
            apiFormTemplateModel.schedule_id = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_ID))
            apiFormTemplateModel.schedule_scheduled_at = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_SCHEDULE_AT))
            apiFormTemplateModel.schedule_status = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_STATUS))
            apiFormTemplateModel.schedule_stop_number = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_STOP_NUMBER))
            apiFormTemplateModel.description = dbCursor.getString(dbCursor.getColumnIndex(DESCRIPTION))
            apiFormTemplateModel.custom_field_values = dbCursor.getString(dbCursor.getColumnIndex(CUSTOME_FIELDS))
            apiFormTemplateModel.service_order_type_name = dbCursor.getString(dbCursor.getColumnIndex(SERVICE_ORDER_TYPE_NAME))
            apiFormTemplateModel.service_order_type_id = dbCursor.getString(dbCursor.getColumnIndex(SERVICE_ORDER_TYPE_ID))
            // A CustomerModel is always attached, even when all five customer columns are NULL. An
            // order stored with a null customerModel therefore comes back with an empty, non-null
            // one.
            val customerModel = CustomerModel()
            customerModel.ext_customer_id = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_EXT_CUTOMER_ID))
            customerModel.id = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_ID))
            customerModel.full_address = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_FULL_ADDRESS))
            customerModel.first_name = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_FIRST_NAME))
            customerModel.last_name = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_LAST_NAME))

            apiFormTemplateModel.customerModel = customerModel
            apiFormTemplateModelArrayList.add(apiFormTemplateModel)
        }
        // Closed only after the loop has read every row, because the models are built straight
        // from the cursor.
        dbCursor?.close()
        return apiFormTemplateModelArrayList
    }

    /**
     * Returns the rows whose ORDER_SCHEDULE_DATE text equals date exactly. No date parsing is
     * done, so "2" and "02" do not match; callers must pass the same format that was stored.
     */
    fun fetchDataWithDate(date : String ): ArrayList<OrdersModel> {
        val apiFormTemplateModelArrayList = ArrayList<OrdersModel>()
        val dbCursor = db?.query(TABLE_NAME, null, "$ORDER_SCHEDULE_DATE=?", arrayOf(date), null, null, null)
        while (dbCursor != null && dbCursor.moveToNext()) {
            val apiFormTemplateModel = OrdersModel()
            apiFormTemplateModel.id = dbCursor.getString(dbCursor.getColumnIndex(ORDER_ID))
            apiFormTemplateModel.full_address = dbCursor.getString(dbCursor.getColumnIndex(FUll_ADDRESS))
            apiFormTemplateModel.customer_name = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_NAME))
            apiFormTemplateModel.order_schedule_date = dbCursor.getString(dbCursor.getColumnIndex(ORDER_SCHEDULE_DATE))
            apiFormTemplateModel.number = dbCursor.getString(dbCursor.getColumnIndex(NUMBER))
            apiFormTemplateModel.job_start = dbCursor.getString(dbCursor.getColumnIndex(JOB_START))
            apiFormTemplateModel.job_finish = dbCursor.getString(dbCursor.getColumnIndex(JOB_FINISH))
            apiFormTemplateModel.job_name = dbCursor.getString(dbCursor.getColumnIndex(JOB_NAME))
            apiFormTemplateModel.status = dbCursor.getString(dbCursor.getColumnIndex(STATUS))
            apiFormTemplateModel.schedule_time_window_start = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_TIME_WINDOW_START))
            apiFormTemplateModel.schedule_time_window_end = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_TIME_WINDOW_END))
            apiFormTemplateModel.schedule_id = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_ID))
            apiFormTemplateModel.schedule_scheduled_at = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_SCHEDULE_AT))
            apiFormTemplateModel.schedule_status = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_STATUS))
            apiFormTemplateModel.schedule_stop_number = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_STOP_NUMBER))
            apiFormTemplateModel.description = dbCursor.getString(dbCursor.getColumnIndex(DESCRIPTION))
            apiFormTemplateModel.custom_field_values = dbCursor.getString(dbCursor.getColumnIndex(CUSTOME_FIELDS))
            apiFormTemplateModel.service_order_type_name = dbCursor.getString(dbCursor.getColumnIndex(SERVICE_ORDER_TYPE_NAME))
            apiFormTemplateModel.service_order_type_id = dbCursor.getString(dbCursor.getColumnIndex(SERVICE_ORDER_TYPE_ID))
            val customerModel = CustomerModel()
            customerModel.ext_customer_id = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_EXT_CUTOMER_ID))
            customerModel.id = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_ID))
            customerModel.full_address = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_FULL_ADDRESS))
            customerModel.first_name = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_FIRST_NAME))
            customerModel.last_name = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_LAST_NAME))

            apiFormTemplateModel.customerModel = customerModel
            apiFormTemplateModelArrayList.add(apiFormTemplateModel)
        }
        dbCursor?.close()
        return apiFormTemplateModelArrayList
    }

    /**
     * Looks up one order by its order id, returning null if no row matches or there is no
     * database.
     */
    fun getData(ordersModelId : Int): OrdersModel? {

        var apiFormTemplateModel : OrdersModel? = null

        // The Int is written into the clause inside double quotes, for example order_id="42",
        // instead of being bound as an argument. Rows are sorted by ID, highest first.
        val dbCursor = db?.query(TABLE_NAME, null, "$ORDER_ID=\"$ordersModelId\"", null, null, null, "$ID desc")
        // Each matching row replaces the model built from the previous one. With the descending
        // sort, the row with the lowest ID is the one returned. For rows with ID 7 and ID 3, the
        // model from 7 is built first and then overwritten by 3.
        while (dbCursor != null && dbCursor.moveToNext()) {

            apiFormTemplateModel = OrdersModel()
            apiFormTemplateModel.id = dbCursor.getString(dbCursor.getColumnIndex(ORDER_ID))
            apiFormTemplateModel.full_address = dbCursor.getString(dbCursor.getColumnIndex(FUll_ADDRESS))
            apiFormTemplateModel.customer_name = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_NAME))
            apiFormTemplateModel.order_schedule_date = dbCursor.getString(dbCursor.getColumnIndex(ORDER_SCHEDULE_DATE))
            apiFormTemplateModel.number = dbCursor.getString(dbCursor.getColumnIndex(NUMBER))
            apiFormTemplateModel.job_start = dbCursor.getString(dbCursor.getColumnIndex(JOB_START))
            apiFormTemplateModel.job_finish = dbCursor.getString(dbCursor.getColumnIndex(JOB_FINISH))
            apiFormTemplateModel.job_name = dbCursor.getString(dbCursor.getColumnIndex(JOB_NAME))
            apiFormTemplateModel.status = dbCursor.getString(dbCursor.getColumnIndex(STATUS))
            apiFormTemplateModel.schedule_time_window_start = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_TIME_WINDOW_START))
            apiFormTemplateModel.schedule_time_window_end = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_TIME_WINDOW_END))
            apiFormTemplateModel.schedule_id = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_ID))
            apiFormTemplateModel.schedule_scheduled_at = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_SCHEDULE_AT))
            apiFormTemplateModel.schedule_status = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_STATUS))
            apiFormTemplateModel.schedule_stop_number = dbCursor.getString(dbCursor.getColumnIndex(SCHEDULE_STOP_NUMBER))
            apiFormTemplateModel.description = dbCursor.getString(dbCursor.getColumnIndex(DESCRIPTION))
            apiFormTemplateModel.custom_field_values = dbCursor.getString(dbCursor.getColumnIndex(CUSTOME_FIELDS))
            apiFormTemplateModel.service_order_type_name = dbCursor.getString(dbCursor.getColumnIndex(SERVICE_ORDER_TYPE_NAME))
            apiFormTemplateModel.service_order_type_id = dbCursor.getString(dbCursor.getColumnIndex(SERVICE_ORDER_TYPE_ID))
            val customerModel = CustomerModel()
            customerModel.ext_customer_id = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_EXT_CUTOMER_ID))
            customerModel.id = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_ID))
            customerModel.full_address = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_FULL_ADDRESS))
            customerModel.first_name = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_FIRST_NAME))
            customerModel.last_name = dbCursor.getString(dbCursor.getColumnIndex(CUSTOMER_LAST_NAME))
            // The customer is attached inside the loop, so the returned model always carries the
            // customer of the same row it was read from.
            apiFormTemplateModel.customerModel = customerModel

        }
        // Closed before returning. The returned model holds only copied strings, not a link to the
        // cursor.
        dbCursor?.close()
        return apiFormTemplateModel
    }


}
