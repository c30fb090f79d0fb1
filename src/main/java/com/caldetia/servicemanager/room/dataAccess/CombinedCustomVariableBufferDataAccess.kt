/*
 * Wraps the custom variable buffer DAO in blocking calls so callers can save, list, count and
 * delete buffered rows synchronously. Each method gets the database singleton through the
 * application context held in CacheData. It then runs the DAO call on Dispatchers.IO inside
 * runBlocking, so the calling thread waits for the query to finish. Rows are identified by the
 * pair of order id and form template field id for both saving and deleting.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.dao.CombinedCustomVariableBufferDao
import com.caldetia.servicemanager.room.entity.CombinedCustomVariableBuffer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object CombinedCustomVariableBufferDataAccess {
    // Updates the stored row for the same order and form field if one exists, otherwise inserts it.
    fun saveCombinedCustomVariableBuffer(combinedCustomVariableBuffer: CombinedCustomVariableBuffer) {
        val orderId = combinedCustomVariableBuffer.order_id
        val formTemplateFieldId = combinedCustomVariableBuffer.form_template_field_id
        val applicationContext = CacheData.getInstance().applicationContext

        val combinedCustomVariableBufferDao: CombinedCustomVariableBufferDao = AppDatabase
            .getInstance(applicationContext)
            .combinedCustomVariableBufferDao()
        // runBlocking also waits for the child launched below, so the insert or update has
        // finished when this method returns.
        runBlocking {
            // If either key is null, nothing is fetched or written and the buffer is silently not
            // saved.
            val orderId = orderId ?: return@runBlocking
            val formTemplateFieldId = formTemplateFieldId ?: return@runBlocking
            val inDbCustomVariable = async(Dispatchers.IO) {
                combinedCustomVariableBufferDao.fetchCombinedCustomVariable(orderId,formTemplateFieldId)
            }
            val fetchedCustomVariable = inDbCustomVariable.await()
            launch(Dispatchers.IO) {
                if (fetchedCustomVariable == null) {
                    combinedCustomVariableBufferDao.insertCombinedCustomVariable(combinedCustomVariableBuffer)
                } else {
                    // Copying the stored id onto the incoming object makes the update hit the
                    // existing row instead of adding a second row for the same pair. This changes
                    // the caller's object.
                    combinedCustomVariableBuffer.id = fetchedCustomVariable.id
                    combinedCustomVariableBufferDao.updateCombinedCustomVariable(combinedCustomVariableBuffer)
                }
            }
        }
    }

    /**
     * Blocks until the DAO returns; which rows count as pending is decided by the DAO query.
     */
    fun fetchPendingCombinedCustomVariables(): List<CombinedCustomVariableBuffer> {
        val applicationContext = CacheData.getInstance().applicationContext
        val combinedCustomVariableBufferDao: CombinedCustomVariableBufferDao = AppDatabase
            .getInstance(applicationContext)
            .combinedCustomVariableBufferDao()
        return runBlocking {
            val fetchPendingCombinedCustomVariables = async(Dispatchers.IO) {
                combinedCustomVariableBufferDao.fetchPendingCombinedCustomVariables()
            }
            fetchPendingCombinedCustomVariables.await()
        }
    }

    /**
     * Same blocking pattern as the listing above, but returns only the number of pending rows.
     */
    fun pendingCount(): Long {
        val applicationContext = CacheData.getInstance().applicationContext
        val combinedCustomVariableBufferDao: CombinedCustomVariableBufferDao = AppDatabase
            .getInstance(applicationContext)
            .combinedCustomVariableBufferDao()
        return runBlocking {
            val fetchPendingCombinedCustomVariables = async(Dispatchers.IO) {
                combinedCustomVariableBufferDao.fetchPendingCount()
            }
            fetchPendingCombinedCustomVariables.await()
        }
    }

    @Throws(InterruptedException::class)
    fun deleteCombinedCustomVariable(combinedCustomVariableBuffer: CombinedCustomVariableBuffer) {
        val applicationContext = CacheData.getInstance().applicationContext
        val combinedCustomVariableBufferDao: CombinedCustomVariableBufferDao = AppDatabase
            .getInstance(applicationContext)
            .combinedCustomVariableBufferDao()
        // The deletion has completed when runBlocking returns. A buffer with a null order id or
        // field id deletes nothing.
        runBlocking {
            launch(Dispatchers.IO) {
                combinedCustomVariableBuffer.order_id?.let { orderId ->
                    combinedCustomVariableBuffer.form_template_field_id?.let {
                        combinedCustomVariableBufferDao.deleteCombinedCustomVariable(orderId, it)
                    }
                }
            }
        }
    }
}
