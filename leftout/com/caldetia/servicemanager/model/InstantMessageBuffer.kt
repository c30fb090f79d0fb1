/*
 * Keeps outgoing instant messages in the instant_message_buffer table until they are sent.
 * insertMessage stores a message with its time in seconds, and fetchPending returns all rows,
 * newest id first, turning each stored time back into a Calendar. The row id comes back as a
 * string in messageId, and a caller can turn it back into an Int for deleteMessages. Unlike the
 * GPS buffer, rows have no try count, so every row is returned.
 */
package com.caldetia.servicemanager.model

import android.database.DatabaseUtils

import com.caldetia.servicemanager.CacheData

import java.util.ArrayList
import java.util.Calendar

class InstantMessageBuffer(cacheData: CacheData?){
    private var mCacheData: CacheData? = null
    init {
        mCacheData = cacheData;
    }

    /**
     * Returns the new row id, or 0 when there is no CacheData or database. Android's bindString
     * rejects null, so content, messageType, extraData and messagePriority must be set before this
     * is called.
     */
    fun insertMessage(instantMessage: InstantMessage) : Long {
        var id: Long? = null
        val statement = mCacheData?.db?.compileStatement(INSERT_INSTANT_MESSAGE_BUFFER_TABLE)
        statement?.bindString(1, instantMessage.content)
        statement?.bindDouble(2, instantMessage.lat)
        statement?.bindDouble(3, instantMessage.lng)
        // A missing timestamp is stored as 0 seconds, so fetchPending would later return it as a
        // Calendar at epoch 0.
        statement?.bindLong(4, if (instantMessage.timeStamp != null) instantMessage.timeStamp!!.timeInMillis/1000 else 0)
        statement?.bindString(5, instantMessage.messageType)
        statement?.bindString(6, instantMessage.extraData)
        statement?.bindString(7, instantMessage.messagePriority)
        if (statement != null) {
            id = statement.executeInsert()
        }
        statement?.close()
        return id ?: 0
    }

    /**
     * The id is the integer primary key that fetchPending places, as text, in messageId.
     */
    fun deleteMessages(id:Int){
        val sql = "delete from $INSTANT_MESSAGE_BUFFER_TABLE_NAME WHERE id=$id"
        mCacheData?.db?.compileStatement(sql)?.let {
            it.execute()
            it.close()
        }
    }

    fun fetchPendingCount() : Long {
        // Without a database, the count is 0 and no query runs.
        val db = mCacheData?.db ?: return 0
        return DatabaseUtils.queryNumEntries(db,
            INSTANT_MESSAGE_BUFFER_TABLE_NAME
        )
    }

    fun fetchPending() : ArrayList<InstantMessage>{
        val messages = ArrayList<InstantMessage>()
        val c = mCacheData?.db?.query(INSTANT_MESSAGE_BUFFER_TABLE_NAME, INSTANT_MESSAGE_BUFFER_TABLE_COLUMNS, null, null, null, null, "id desc")
        c?.moveToFirst()
        if (c != null) {
            val nCount = c.count
            for (i in 0 until nCount) {
                val messageData = InstantMessage()
                messageData.messageId = c.getInt(0).toString()
                messageData.content = c.getString(1)
                messageData.lat = c.getDouble(2)
                messageData.lng = c.getDouble(3)
                // Stored seconds are scaled back to milliseconds, so 1700000000 becomes
                // 1700000000000.
                val time = c.getLong(4)
                val timeStamp = Calendar.getInstance()
                timeStamp.timeInMillis = time * 1000
                messageData.timeStamp = timeStamp

                messageData.messageType = c.getString(5)
                messageData.extraData = c.getString(6)
                messageData.messagePriority = c.getString(7)

                messages.add(messageData)
                c.moveToNext()
            }
        }
        c?.close()
        return messages
    }

    companion object  {
        private const val INSTANT_MESSAGE_BUFFER_TABLE_NAME = "instant_message_buffer"
        private const val INSERT_INSTANT_MESSAGE_BUFFER_TABLE = "insert into $INSTANT_MESSAGE_BUFFER_TABLE_NAME(content, lat, lng, timestamp,message_type,extra_data,priority)values (?,?,?,?,?,?,?)"
        private val INSTANT_MESSAGE_BUFFER_TABLE_COLUMNS = arrayOf("id", "content", "lat", "lng", "timestamp","message_type","extra_data","priority")

        /**
         * Builds a throwaway buffer just to run the row count.
         */
        fun pendingCount(cacheData: CacheData?) : Long {
            return InstantMessageBuffer(cacheData).fetchPendingCount()
        }
    }
}
