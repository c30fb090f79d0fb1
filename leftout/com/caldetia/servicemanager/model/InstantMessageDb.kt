/*
 * Stores received and sent instant messages in the instant_message table and reads them back one
 * day at a time. insertMessage skips a message when a row already has the same content and
 * timestamp in seconds, or the same message_id, and returns 0 in that case. fetchForMessages and
 * the ranged deleteMessages use the same bounds, both exclusive, on the stored seconds. Columns
 * are read by position in the order of INSTANT_MESSAGE_TABLE_COLUMNS, with the row id at index 0.
 */
package com.caldetia.servicemanager.model

import com.caldetia.servicemanager.CacheData

import java.util.ArrayList
import java.util.Calendar

class InstantMessageDb(private var mCacheData: CacheData?){


    /**
     * Returns the inserted row id, or 0 when content is null, the message counts as a duplicate,
     * or there is no database.
     */
    fun insertMessage(instantMessage: InstantMessage) : Long {
        var id: Long = 0
        // Starts as true and only becomes false when no row matches the timestamp and content, so
        // a failed count lookup also leads to no insert.
        var isRecordStored: Boolean = true
        if (instantMessage.content  != null) {
            // The duplicate lookup uses the untrimmed content, the same text the insert binds.
            val s = instantMessage.content
            if (s != null) {
                // Skip messages already stored with the same timestamp and content, or with the same message id
                if (getExistingRecordCount(if (instantMessage.timeStamp != null) instantMessage.timeStamp!!.timeInMillis / 1000 else 0, s) == 0)
                    isRecordStored = false
                // A null messageId never matches, so such messages are held back only by the
                // timestamp and content check.
                if(isRecordStored  == false &&  !checkIfMessageExsistInDb(instantMessage.messageId)){
                    val statement = mCacheData?.db?.compileStatement(INSERT_INSTANT_MESSAGE_TABLE)
                    // A null messageId is stored as SQL NULL, since bindString would reject it.
                    if (instantMessage.messageId != null) statement?.bindString(1, instantMessage.messageId) else statement?.bindNull(1)
                    statement?.bindString(2, instantMessage.content)
                    statement?.bindDouble(3, instantMessage.lat)
                    statement?.bindDouble(4, instantMessage.lng)
                    statement?.bindLong(5, if (instantMessage.timeStamp != null) instantMessage.timeStamp!!.timeInMillis / 1000 else 0)
                    statement?.bindString(6,instantMessage.messageEventype)
                    statement?.bindString(7, instantMessage.messageType)
                    // The flag is stored as the text "true" or "false", which fetchForMessages
                    // parses back with Boolean.valueOf.
                    statement?.bindString(8, instantMessage.isSource.toString())
                    statement?.bindString(9, instantMessage.sender)
                    statement?.bindString(10, instantMessage.extraData)
                    statement?.bindString(11, instantMessage.userId)
                    statement?.bindString(12, instantMessage.messagePriority)
                    statement?.bindString(13, instantMessage.createdTime)

                    if (statement != null) {
                        id = statement.executeInsert()
                    }
                    statement?.close()

                }
            }
        }
        return id
    }

       /**
        * Both bounds are exclusive, so with bounds 100 and 200 only rows whose timestamp is 101 to
        * 199 are removed.
        */
       fun deleteMessages(day_start: Long, endOfDay: Long){
        val sql = "delete from $INSTANT_MESSAGE_TABLE_NAME WHERE timestamp>$day_start and timestamp<$endOfDay"
        mCacheData?.db?.compileStatement(sql)?.let {
            it.execute()
            it.close()
        }
    }

    /**
     * Clears the whole table, whatever the timestamps are.
     */
    fun deleteMessages(){
        val sql = "delete  from $INSTANT_MESSAGE_TABLE_NAME"
        mCacheData?.db?.compileStatement(sql)?.let {
            it.execute()
            it.close()
        }
    }

    private fun getExistingRecordCount(timestamp:Long, content: String):Int {

        if(content.contains("'")){
            content.replace("'","\'")
        }
        // Content is passed as a bound argument, so quotes in it reach SQLite as plain text. The
        // timestamp is a Long placed straight into the SQL.
        val sql = "SELECT * FROM $INSTANT_MESSAGE_TABLE_NAME WHERE timestamp=$timestamp and content= ?"
        val c = mCacheData?.db?.rawQuery(sql, arrayOf(content))
        // Returns how many rows match, so 0 means the message is new.
        val count = if (c != null) c.getCount() else 0
        c?.close()
        return count
    }

    /**
     * Returns true if at least one row already has this message_id.
     */
    fun checkIfMessageExsistInDb(messageId: String?) : Boolean{
        if (messageId == null) return false
        val sql = "SELECT * FROM $INSTANT_MESSAGE_TABLE_NAME WHERE message_id=?"
        val c = mCacheData?.db?.rawQuery(sql, arrayOf(messageId))
        val count = c?.count ?: 0
        c?.close()
        return  count > 0
    }

    fun fetchForMessages(day_start: Long, endOfDay: Long) : ArrayList<InstantMessage>{
        val messages = ArrayList<InstantMessage>()
        // The same exclusive bounds as the ranged delete, with the newest timestamp first.
        val sql = "SELECT * FROM $INSTANT_MESSAGE_TABLE_NAME WHERE timestamp>$day_start and timestamp<$endOfDay order by timestamp desc"
        val c = mCacheData?.db?.rawQuery(sql, null)
        c?.moveToFirst()
        if (c != null) {
            val nCount = c.count
            for (i in 0 until nCount) {
                val messageData = InstantMessage()
                // Index 1 is message_id, since SELECT star puts the row id at index 0.
                messageData.messageId = c.getInt(1).toString()
                messageData.content = c.getString(2)
                messageData.lat = c.getDouble(3)
                messageData.lng = c.getDouble(4)
                var time = c.getLong(5)
                val timeStamp = Calendar.getInstance()
                timeStamp.timeInMillis = time * 1000
                messageData.timeStamp = timeStamp
                messageData.messageEventype = c.getString(6)
                messageData.messageType = c.getString(7)
                // Any stored text other than "true", ignoring case, becomes false.
                messageData.source = java.lang.Boolean.valueOf(c.getString(8))
                messageData.sender = c.getString(9)
                messageData.extraData = c.getString(10)
                messageData.userId = c.getString(11)
                messageData.messagePriority = c.getString(12)
                messageData.createdTime = c.getString(13)

                messages.add(messageData)
                c.moveToNext()
            }
        }
        c?.close()
        return messages
    }

    companion object  {
        private const val INSTANT_MESSAGE_TABLE_NAME = "instant_message"
        private const val INSERT_INSTANT_MESSAGE_TABLE = "insert into $INSTANT_MESSAGE_TABLE_NAME(message_id, content, lat, lng, timestamp,message_event_type,message_type,source,sender,extra_data,user_id,priority,created_time)values (?,?,?,?,?,?,?,?,?,?,?,?,?)"
        private val INSTANT_MESSAGE_TABLE_COLUMNS = arrayOf("id","message_id", "content", "lat", "lng", "timestamp","message_event_type","message_type","source","sender","extra_data","user_id","priority","created_time")
    }
}
