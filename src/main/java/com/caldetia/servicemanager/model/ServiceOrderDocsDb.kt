package com.caldetia.servicemanager.model

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteStatement

import com.caldetia.servicemanager.CacheData

import java.util.Calendar

class ServiceOrderDocsDb(private var mCacheData: CacheData) {

    private val db: SQLiteDatabase? = mCacheData.db
    private var insertServiceOrderImagesStmt: SQLiteStatement? = null

    init {
        insertServiceOrderImagesStmt = db?.compileStatement(INSERT_SERVICE_ORDER_DOCS)
    }
    fun fetchAll(id: String): ArrayList<ServiceOrderDocs> {
        val serviceOrderDocsList = ArrayList<ServiceOrderDocs>()
        var docsCursor: Cursor? = db?.query(SERVICE_ORDER_DOCS_TABLE_NAME,
        SERVICE_ORDER_DOCS_COLUMNS, "service_order_id=?", arrayOf(id),
            null, null, "docs_id desc")
        docsCursor?.moveToFirst()
        val count = docsCursor?.count ?: 0
        for (i in 0 until count) {

            val serviceOrderDocs = ServiceOrderDocs().apply {
                thumb_nail_url = docsCursor?.getString(2)
                this.url = docsCursor?.getString(2)
                title = docsCursor?.getString(3)
                val timestamp = docsCursor?.getLong(4) ?: 0L
                val current = Calendar.getInstance()
                current.timeInMillis = timestamp*1000
                this.timestamp = current
            }
            serviceOrderDocsList.add(serviceOrderDocs)
            docsCursor?.moveToNext()
        }
        docsCursor?.close()
        return serviceOrderDocsList
    }
    fun deleteDocs(id: String, url: String) {
        val statement = db?.compileStatement("delete from service_order_docs where service_order_id=? and docs_path=?")
        statement?.bindString(1, id)
        statement?.bindString(2, url)
        statement?.execute()
        statement?.close()
    }
    fun deleteServiceOrderDocs(id: String) {
        val statement = db?.compileStatement("delete from service_order_docs where service_order_id = ?")
        statement?.bindString(1, id)
        statement?.execute()
        statement?.close()
    }
    companion object {
        private const val SERVICE_ORDER_DOCS_TABLE_NAME ="service_order_docs"
        val SERVICE_ORDER_DOCS_COLUMNS =
            arrayOf("docs_id", "service_order_id", "docs_path", "docs_title", "docs_created_at");
        private const val INSERT_SERVICE_ORDER_DOCS =
            "insert into service_order_docs(service_order_id,docs_path,docs_title,docs_created_at) values (?,?,?,?)";
    }
}
