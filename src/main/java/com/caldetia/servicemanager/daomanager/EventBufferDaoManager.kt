/*
 * Keeps a buffer of EventStatusBuffer rows through an ORMLite DAO: statuses are appended, listed
 * in full, looked up by event id and removed by primary key. When the passed helper is null or
 * closed, the constructor gets one through Utils.getDbHelper. It registers with OpenHelperManager
 * only when the passed helper was already open.
 */
package com.caldetia.servicemanager.daomanager

import com.j256.ormlite.android.apptools.OpenHelperManager
import com.j256.ormlite.dao.Dao
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.model.EventStatusBuffer
import com.caldetia.servicemanager.model.OpenHelper

class EventBufferDaoManager(dbHelper: OpenHelper?) {
    private var dao: Dao<EventStatusBuffer, Int>? = null

    init {
        if (dbHelper == null || !dbHelper.isOpen()) {
            val dbHelper: OpenHelper? = Utils.getDbHelper(dbHelper);
            try {
                dao = if(dbHelper==null) null else dbHelper.getEventStatusBufferDao();
            } catch (e: java.sql.SQLException) {
                e.printStackTrace();
            }
        } else {
            try {
                dao = dbHelper.getEventStatusBufferDao();
            } catch (e: java.sql.SQLException) {
                e.printStackTrace();
            }
            OpenHelperManager.setHelper(dbHelper);
        }
    }

    /**
     * Always creates a new row, so saving the same event twice yields two buffered entries. The
     * printed result is the row count that create reports.
     */
    fun saveEventStatusInBuffer(eventStatusBuffer: EventStatusBuffer) {
        if (dao == null) return;
        var result = 0;
        try {
            dao?.queryBuilder()
            result = if(dao==null) 0 else dao!!.create(eventStatusBuffer);
            println("*********Saved Event status :" + result);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun fetchPendingEventStatusBuffer():List<EventStatusBuffer>{

        var eventStatusList = mutableListOf<EventStatusBuffer>();
        if (dao == null) return eventStatusList

        try{
            var storedquery= if(dao==null) null else dao?.queryBuilder()

            eventStatusList =( if(storedquery==null) null else  storedquery.query()) as MutableList<EventStatusBuffer>

        }
        catch(e: Exception){
            e.printStackTrace()
        }

        return eventStatusList
    }


    /**
     * Filters on event_id and sorts by id descending, so the first result is the newest row for
     * that event: rows with ids 4 and 9 for one event return id 9. Returns null when nothing
     * matches, the DAO is null or the query throws.
     */
    fun  fetchEventStatusBufferByEventId(event_id:String?):EventStatusBuffer?{
        var storedEventStatus: EventStatusBuffer? = null

        try{
            var storedquery= if(dao==null) null else dao?.queryBuilder()

             storedquery?.where()?.eq("event_id",event_id)

            storedquery?.orderBy("id",false)

            storedEventStatus = storedquery?.queryForFirst()

        }
        catch(e: Exception){
            e.printStackTrace()
        }
        return storedEventStatus
    }


    /**
     * Removes only the row whose primary key equals the buffer's id, and prints the count of rows
     * that delete reports.
     */
    fun deleteEventStatusFromBuffer(eventStatusBuffer :EventStatusBuffer ):Unit{
        if (dao == null) return

        try{
            var deleteQuery= if(dao==null) null else dao!!.deleteBuilder()

            deleteQuery?.where()?.eq("id",eventStatusBuffer.id)

            var deletedEvenstatus = deleteQuery?.delete()

            println("Event deleted from event buffer :"+deletedEvenstatus);
        }
        catch(e: java.sql.SQLException){
            e.printStackTrace()
        }
        catch(e: android.database.sqlite.SQLiteException){
            e.printStackTrace()
        }

    }
}
