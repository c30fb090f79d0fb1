/*
 * Buffers custom-variable values, one row per pair of orderId and formTemplateFieldId, and that
 * pair keys both the lookup and the delete. Callers read a pair back, insert it or update it, take
 * pending rows in batches, and drop the pair by the same two keys.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.caldetia.servicemanager.room.entity.CombinedCustomVariableBuffer

@Dao
interface CombinedCustomVariableBufferDao{

    /**
     * Counts all rows, pending or not.
     */
    @Query("SELECT COUNT(*) FROM CombinedCustomVariableBuffer")
    fun fetchPendingCount():Long

    @Query("SELECT * FROM CombinedCustomVariableBuffer WHERE orderId = :order_id AND formTemplateFieldId = :form_template_field_id")
    fun fetchCombinedCustomVariable(order_id:String,form_template_field_id:String):CombinedCustomVariableBuffer?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCombinedCustomVariable(combinedCustomVariableBuffer: CombinedCustomVariableBuffer)

    @Update(onConflict = OnConflictStrategy.REPLACE)
    fun updateCombinedCustomVariable(combinedCustomVariableBuffer: CombinedCustomVariableBuffer)

    /**
     * Takes at most five rows with isPending = 1, lowest bufferId first.
     */
    @Query("SELECT * FROM CombinedCustomVariableBuffer WHERE isPending=1 ORDER BY bufferId LIMIT 5")
    fun fetchPendingCombinedCustomVariables():List<CombinedCustomVariableBuffer>

    @Query("DELETE FROM CombinedCustomVariableBuffer WHERE orderId = :order_id AND formTemplateFieldId = :form_template_field_id")
    fun deleteCombinedCustomVariable(order_id:String,form_template_field_id:String)

}
