/*
 * Saves one payment record per service order through insertPayment and reads it back for that
 * order. The constructor compiles a count, an insert and an update statement once. insertPayment
 * uses the count, through check, to choose between inserting and updating. Saving again for the
 * same order therefore overwrites every field, created_at included. Amounts arrive as strings, are
 * stored as doubles and come back as strings. With no database at construction, the lateinit
 * statements stay unset and insertPayment throws.
 */
package com.caldetia.servicemanager.model

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement
import com.caldetia.servicemanager.CacheData
import java.util.Calendar

class ServiceOrderPaymentDb {
    private var mCacheData: CacheData?=null
    private val db: SQLiteDatabase?
    private lateinit var insertServiceOrderPaymentStmt: SQLiteStatement
    private lateinit var updateServiceOrderPaymentStmt: SQLiteStatement
    private lateinit var checkStmt: SQLiteStatement


    constructor(cacheData: CacheData) {
        this.mCacheData = cacheData
        this.db =cacheData.db
        // The statements stay uninitialized when there is no database
        db?.let {
            insertServiceOrderPaymentStmt=it.compileStatement(INSERT_SERVICE_ORDER_PAYMENT)
            updateServiceOrderPaymentStmt=it.compileStatement(UPDATE_SERVICEORDER_PAYMENT)
            checkStmt=it.compileStatement(CHECK)
        }
    }

    /**
     * Returns true when at least one row for serviceid already exists.
     */
    private fun check(serviceid:String):Boolean{
        checkStmt.bindString(1, serviceid)
        return checkStmt.simpleQueryForLong() > 0
    }

    /**
     * Returns the new row ID on insert but 0 on update. Both amounts must be non-null numeric
     * text. A null amount throws NullPointerException, and text such as "abc" throws
     * NumberFormatException before the statement runs.
     */
    fun insertPayment(id: String, paymentType: String?, billedAmout: String?, paidAmount: String?, paymentNotes:String?, cal: Calendar): Long {
        var count=check(id)

if(!count){
    insertServiceOrderPaymentStmt.bindString(1, id)
    insertServiceOrderPaymentStmt.bindString(2, paymentType)
    insertServiceOrderPaymentStmt.bindDouble(3,billedAmout!!.toDouble())
    insertServiceOrderPaymentStmt.bindDouble(4,paidAmount!!.toDouble())
    // A null note is bound as SQL NULL, because bindString needs a value.
    if (paymentNotes == null) insertServiceOrderPaymentStmt.bindNull(5) else insertServiceOrderPaymentStmt.bindString(5, paymentNotes)
    insertServiceOrderPaymentStmt.bindLong(6, cal.timeInMillis / 1000)
    return insertServiceOrderPaymentStmt.executeInsert()
}
        else{
    updateServiceOrderPaymentStmt.bindString(1, paymentType)
    updateServiceOrderPaymentStmt.bindDouble(2,billedAmout!!.toDouble())
    updateServiceOrderPaymentStmt.bindDouble(3,paidAmount!!.toDouble())
    if (paymentNotes == null) updateServiceOrderPaymentStmt.bindNull(4) else updateServiceOrderPaymentStmt.bindString(4,paymentNotes)
    updateServiceOrderPaymentStmt.bindLong(5, cal.timeInMillis / 1000)
    // The id is bound last because it fills the placeholder in the where clause.
    updateServiceOrderPaymentStmt.bindString(6, id)
    updateServiceOrderPaymentStmt.execute()

    return 0
        }

    }




    /**
     * Returns null when the order has no payment row or there is no database. Amounts come back as
     * the text of the stored doubles, so a billed amount saved from "12" reads as "12.0".
     */
    fun fetchServiceOrderPayment(order_id: String): ServiceOrderPayment? {
        var serviceOrderPayment:ServiceOrderPayment? =null
        var cursor: Cursor?
        cursor = db?.query(
                SERVICE_ORDER_PAYMENT_TABLE_NAME,
                SERVICE_ORDER_PAYMENT_COLUMNS,
                "service_order_id=?",
                arrayOf(order_id), null, null,
                null
        )
        var count=cursor?.count?:0
        if (count >0) {
            cursor?.moveToFirst()
            serviceOrderPayment =  ServiceOrderPayment()
            cursor?.let {
                // Only columns 2 to 5 are read, so payment_id, service_order_id and created_at are
                // ignored.
                serviceOrderPayment.payment_type = it.getString(2)
                serviceOrderPayment.billed_amount = it.getString(3)
                serviceOrderPayment.paid_amount = it.getString(4)
                serviceOrderPayment.payment_notes = it.getString(5)
                it.close()
            }

        }
        cursor?.close()
        return serviceOrderPayment
    }

    fun deleteServiceOrderPayment(id: String) {
        val delete = "delete from service_order_payment where service_order_id = ?"
        if (db != null) {
            val stat= db!!.compileStatement(delete)
                stat.bindString(1, id)
                stat.execute()
        }
    }

    companion object {

        private const val SERVICE_ORDER_PAYMENT_TABLE_NAME = "service_order_payment"
        /**
         * Run by check to decide between insert and update.
         */
        private const val CHECK="select count(*) from service_order_payment where service_order_id = ?"

        private val SERVICE_ORDER_PAYMENT_COLUMNS = arrayOf("payment_id", "service_order_id", "payment_type", "billed_amount","paid_amount","payment_notes","created_at")

        private const val INSERT_SERVICE_ORDER_PAYMENT = "insert into service_order_payment(service_order_id,payment_type,billed_amount,paid_amount,payment_notes,created_at ) values (?,?,?,?,?,?)"

        private const val UPDATE_SERVICEORDER_PAYMENT = "update service_order_payment set payment_type = ? ,billed_amount = ?,paid_amount = ?, payment_notes=?, created_at=?  where service_order_id = ? "

    }
}
