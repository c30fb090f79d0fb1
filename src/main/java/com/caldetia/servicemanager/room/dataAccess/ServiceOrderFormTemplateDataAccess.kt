/*
 * Copies service order form templates between the FormTemplate model and the Room
 * ServiceOrderFormTemplate entity, and runs the DAO calls to insert one, read all, read one by id,
 * and delete all. Each method gets the DAO from AppDatabase using the application context held by
 * CacheData. It then blocks the calling thread with runBlocking while the DAO work runs on
 * Dispatchers.IO, so callers get a finished result synchronously. Calendar fields are stored as
 * whole seconds since the epoch and rebuilt as Calendars by multiplying by 1000, so any
 * milliseconds are lost on the round trip.
 */
package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.model.FormTemplate
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.ServiceOrderFormTemplate
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

object ServiceOrderFormTemplateDataAccess {

    fun insertFormTemplate(form:FormTemplate){
        // Timestamps are stored as seconds since the epoch
        val serviceOrderFormTemplate = ServiceOrderFormTemplate().apply {
            this.form_template_id = form.formTemplateId
            if (form.createdAt != null) {
                // Integer division drops the milliseconds: 1700000000123 ms is stored as
                // 1700000000, and reads back as 1700000000000 ms.
                this.created_at = form.createdAt?.timeInMillis?.div(1000) ?: 0L
            }
            this.description = form.description
            this.title = form.title
            if (form.updatedAt != null) {
                this.updated_at = form.updatedAt?.timeInMillis?.div(1000) ?: 0L
            }
            this.active = form.active
            this.custom_form_template_id = form.customFormTemplateId
            this.bussiness_id = form.bussinessId
            this.custom_form_template = form.customFormTemplate
            this.required = form.isRequired
        }

        val serviceOrderFormTemplateDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderFormTemplateDao()

        // runBlocking waits for the launched child, so the insert has finished before this method
        // returns, and an exception thrown by the DAO surfaces from runBlocking.
        runBlocking {
            launch(Dispatchers.IO) {
                serviceOrderFormTemplateDao.insertFormTemplate(serviceOrderFormTemplate)
            }
        }
    }

    fun fetchAll(): ArrayList<FormTemplate> {

        val serviceOrderFormTemplateDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderFormTemplateDao()

        val formsList = ArrayList<FormTemplate>()

        // A local mapper from entity to model; a null created_at or updated_at leaves that
        // Calendar as FormTemplate sets it rather than creating one.
        fun serviceOrderFormTemplateToFormTemplate(serviceOrderFormTemplate: ServiceOrderFormTemplate): FormTemplate {
            return FormTemplate().also {
                it.formTemplateId = serviceOrderFormTemplate.form_template_id
                it.active = serviceOrderFormTemplate.active
                it.bussinessId = serviceOrderFormTemplate.bussiness_id
                it.description = serviceOrderFormTemplate.description
                if(serviceOrderFormTemplate.created_at != null) {
                    val createdAt = Calendar.getInstance().also { c ->
                        c.timeInMillis = serviceOrderFormTemplate.created_at!! * 1000
                    }
                    it.createdAt = createdAt
                }

                if(serviceOrderFormTemplate.updated_at != null) {
                    val updatedAt = Calendar.getInstance().also { c ->
                        c.timeInMillis = serviceOrderFormTemplate.updated_at!! * 1000
                    }
                    it.updatedAt = updatedAt
                }
                it.title = serviceOrderFormTemplate.title
                it.customFormTemplate = serviceOrderFormTemplate.custom_form_template
                it.customFormTemplateId = serviceOrderFormTemplate.custom_form_template_id
                // A nullable required column maps null and false alike to false.
                it.isRequired = serviceOrderFormTemplate.required == true
            }
        }

        runBlocking {
            // The query result is awaited before conversion starts; an empty table gives an empty
            // list.
            val result = async(Dispatchers.IO) {
                serviceOrderFormTemplateDao.fetchAll()
            }.await()

            // Conversion is awaited inside runBlocking, so formsList is fully filled before it is
            // returned.
            async(Dispatchers.IO) {
                for(serviceOrderFormTemplate in result.iterator()) {
                    val formTemplate = serviceOrderFormTemplateToFormTemplate(serviceOrderFormTemplate)
                    formsList.add(formTemplate)
                }
            }.await()
        }

        return formsList
    }

    /**
     * Removes every stored template and blocks until the delete has run.
     */
    fun deleteAllFormTemplates(){
        val serviceOrderFormTemplateDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderFormTemplateDao()

        runBlocking {
            launch(Dispatchers.IO) {
                serviceOrderFormTemplateDao.deleteAllFormTemplates()
            }
        }
    }

    /**
     * Never returns null: if no row has this id, the caller gets a freshly constructed
     * FormTemplate with none of these fields filled in.
     */
    fun getFormTemplate(form_template_id: Int): FormTemplate {

        val serviceOrderFormTemplateDao = AppDatabase.getInstance(CacheData.getInstance().applicationContext).serviceOrderFormTemplateDao()

        // Fills the given object in place instead of building a new one; the null-safe reads fall
        // back to 0 for formTemplateId, active and customFormTemplateId.
        fun serviceOrderFormTemplateToFormTemplate(serviceOrderFormTemplate: ServiceOrderFormTemplate?, formTemplate: FormTemplate) {
            return formTemplate.let {
                it.formTemplateId = serviceOrderFormTemplate?.form_template_id ?: 0
                it.active = serviceOrderFormTemplate?.active ?: 0
                it.bussinessId = serviceOrderFormTemplate?.bussiness_id
                it.description = serviceOrderFormTemplate?.description
                if(serviceOrderFormTemplate?.created_at != null) {
                    val createdAt = Calendar.getInstance().also { c ->
                        c.timeInMillis = serviceOrderFormTemplate.created_at!! * 1000
                    }
                    it.createdAt = createdAt
                }

                if(serviceOrderFormTemplate?.updated_at != null) {
                    val updatedAt = Calendar.getInstance().also { c ->
                        c.timeInMillis = serviceOrderFormTemplate.updated_at!! * 1000
                    }
                    it.updatedAt = updatedAt
                }
                it.title = serviceOrderFormTemplate?.title
                it.customFormTemplate = serviceOrderFormTemplate?.custom_form_template
                it.customFormTemplateId = serviceOrderFormTemplate?.custom_form_template_id ?: 0
                it.isRequired = serviceOrderFormTemplate?.required == true
            }
        }

        // Created before the query so the same instance can be returned whether or not a row is
        // found.
        val formTemplate = FormTemplate()
        runBlocking {
            val result = async(Dispatchers.IO) {
                serviceOrderFormTemplateDao.fetchFormTemplate(form_template_id)
            }.await()

            // Mapping is skipped when no row matches, which leaves formTemplate as constructed.
            if(result != null) {
                async(Dispatchers.IO) {
                    serviceOrderFormTemplateToFormTemplate(result, formTemplate)
                }.await()
            }
        }

        return formTemplate
    }
}
