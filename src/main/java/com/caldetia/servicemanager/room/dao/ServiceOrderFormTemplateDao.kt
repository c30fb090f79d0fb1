/*
 * Caches service order form templates: insert replaces a template with the same key, one template
 * is read by its integer id, all are listed, and deleteAllFormTemplates empties the table.
 */
package com.caldetia.servicemanager.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.caldetia.servicemanager.room.entity.ServiceOrderFormTemplate

@Dao
interface ServiceOrderFormTemplateDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertFormTemplate(serviceOrderFormTemplate: ServiceOrderFormTemplate)

    /**
     * Returns null when no template has that id.
     */
    @Query("SELECT * FROM ServiceOrderFormTemplate where id = :form_template_id")
    fun fetchFormTemplate(form_template_id: Int): ServiceOrderFormTemplate?

    @Query("SELECT * FROM ServiceOrderFormTemplate")
    fun fetchAll(): List<ServiceOrderFormTemplate>

    @Query("DELETE FROM ServiceOrderFormTemplate")
    fun deleteAllFormTemplates()
}
