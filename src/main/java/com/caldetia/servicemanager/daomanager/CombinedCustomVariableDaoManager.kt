/*
 * Stores and reads CombinedCustomVariableBuffer rows through an ORMLite DAO. The constructor uses
 * the given helper if it is open, or else falls back to Utils.getDbHelper. It then takes that
 * helper's combined custom field DAO and registers the helper with OpenHelperManager.
 * saveCombinedCustomVariableBuffer upserts by form template field and order,
 * fetchPendingCombinedCustomVariable returns the stored rows, and deleteCombinedCustomVariable
 * removes rows by the same pair of keys.
 */
package com.caldetia.servicemanager.daomanager

import com.j256.ormlite.android.apptools.OpenHelperManager
import com.j256.ormlite.dao.Dao
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.model.CombinedCustomVariableBuffer
import com.caldetia.servicemanager.model.OpenHelper

class CombinedCustomVariableDaoManager(dbHelper: OpenHelper?) {

    /**
     * Stays null when no helper is available or the DAO lookup throws; each method then skips its
     * database work.
     */
    private var dao: Dao<CombinedCustomVariableBuffer, Int>? = null;

    init {
        if (dbHelper == null || !dbHelper.isOpen()) {
            val dbHelper: OpenHelper? = Utils.getDbHelper(dbHelper);
            try {
                dao = if(dbHelper!=null) dbHelper.getCombinedCustomFieldDao() as Dao<CombinedCustomVariableBuffer, Int>? else null
            } catch (e: java.sql.SQLException) {
                e.printStackTrace();
            }
            OpenHelperManager.setHelper(dbHelper);
        } else {
            try {
                dao = dbHelper.getCombinedCustomFieldDao() as Dao<CombinedCustomVariableBuffer, Int>?
            } catch (e: java.sql.SQLException) {
                e.printStackTrace();
            }
            OpenHelperManager.setHelper(dbHelper);
        }
    }

    fun saveCombinedCustomVariableBuffer(combinedCustomFieldBuffer: CombinedCustomVariableBuffer) {
        if (dao == null) return;
        var result = 0;
        try {
            // Update the stored row for this field and order, or create a new one
            var storedQuery = if(dao==null) null else dao?.queryBuilder();
            storedQuery?.where()?.eq("form_template_field_id", combinedCustomFieldBuffer.form_template_field_id)?.and()?.eq("order_id", combinedCustomFieldBuffer.order_id)

            var storedCombinedCustomfield: CombinedCustomVariableBuffer? = null;
            if(storedQuery!=null)
                storedCombinedCustomfield = storedQuery.queryForFirst()

            // Copying the stored id onto the incoming buffer makes update overwrite that row
            // instead of adding another. Saving a buffer for field 7 and order 3 twice leaves one
            // row holding the second call's values.
            if (storedCombinedCustomfield!=null) {
                combinedCustomFieldBuffer.id = storedCombinedCustomfield.id;
                result = if(dao==null) 0 else dao!!.update(combinedCustomFieldBuffer);
            } else {
                result = if(dao==null) 0 else dao!!.create(combinedCustomFieldBuffer);
            }
            println("*********Saved CustomVariable :" + result);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The query has no where clause, so all stored rows are returned; the list is empty when the
     * DAO is null.
     */
    fun fetchPendingCombinedCustomVariable():List<CombinedCustomVariableBuffer>{
        var allcombinedCustomfield = mutableListOf<CombinedCustomVariableBuffer>();
        if (dao == null) return allcombinedCustomfield

        try{
            var storedquery= if(dao==null) null else dao?.queryBuilder()

            allcombinedCustomfield = (if(storedquery==null) null else storedquery.query()) as MutableList<CombinedCustomVariableBuffer>

        }
        catch(e: Exception){
            e.printStackTrace()
        }
        return allcombinedCustomfield;
    }

    /**
     * Deletes every row matching both the order id and the form template field id of the given
     * buffer; the buffer's own id is not used. Only SQL and SQLite exceptions are caught.
     */
    fun deleteCombinedCustomVariable(combinedCustomFieldBuffer :CombinedCustomVariableBuffer ):Unit{

        try{
            var deleteQuery= if(dao==null) null else dao!!.deleteBuilder()

            deleteQuery?.where()?.eq("order_id",combinedCustomFieldBuffer.order_id)?.and()?.eq("form_template_field_id",combinedCustomFieldBuffer.form_template_field_id)
            deleteQuery?.delete()

        }
        catch(e: java.sql.SQLException){
            e.printStackTrace()
        }
        catch(e: android.database.sqlite.SQLiteException){
            e.printStackTrace()
        }

    }
}
