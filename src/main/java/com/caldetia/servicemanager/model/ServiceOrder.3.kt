package com.caldetia.servicemanager.model

import android.content.Context
import com.caldetia.servicemanager.Utils
import com.caldetia.servicemanager.room.entity.ScheduledStop
import org.json.JSONObject

class ServiceOrder : ScheduledStop() {

    /**
     * Compared case-insensitively in isFinished, which reads each entry by index. Adding an entry
     * also needs another comparison there.
     */
    companion object {
        private val finishedStatuses = arrayOf("Unable to Complete", "Finished", "Unable to Start", "Canceled")
    }

    var client: String? = ""
    var extCustomerID: String? = ""
    @JvmField
    var serviceOrderStatus: String? = ""
    var surveyStatus: String? = ""
    var serviceOrderTypeId: String? = ""
    var requestWindowStartTime: String? = ""
    var requestWindowEndTime: String? = ""
    var customFieldValues: ArrayList<CustomFieldValue>? = ArrayList()
    var combinedCustomFieldArrayList: ArrayList<CombinedCustomFields>? = ArrayList()
    @JvmField
    var signatureUrl: String? = ""
    var time_window_start: String? = ""
    var time_window_end: String? = ""

    /**
     * Only both ends being non-null is checked, so empty strings still produce "Window:  - ".
     */
    fun timeWindowText(): String
    {
        return if (time_window_start != null && time_window_end != null)
        {
            return "Window: $time_window_start - $time_window_end"
        } else
        {
            "-"
        }
    }

    fun timeWindowTextList(): String
    {
        return if (time_window_start != null && time_window_end != null)
        {
            return "$time_window_start - $time_window_end"
        } else
        {
            "-"
        }
    }

    /**
     * Same text as timeWindowTextList, with the end time placed before the start time.
     */
    fun timeWindowTextListRtoL(): String
    {
        return if (time_window_start != null && time_window_end != null)
        {
            return "$time_window_end - $time_window_start"
        } else
        {
            "-"
        }
    }

    fun requestWindowText(): String
    {
        return if (requestWindowStartTime != null && requestWindowEndTime != null)
        {
            return "Request: $requestWindowStartTime - $requestWindowEndTime"
        } else
        {
            "-"
        }
    }

    fun shouldGoToServicesScreen(): Boolean
    {
        return !this.canGoDirectlyToSignature()
    }

    fun canGoDirectlyToSignature(): Boolean
    {
        // Only a null signatureUrl qualifies, and the default "" does not. If
        // getItemsWithoutDriverCode returns null, this is also false.
        return (this.signatureUrl == null && this.getItemsWithoutDriverCode()?.isEmpty() == true)
    }

    /**
     * The status string must match the one surveyAlreadyTaken checks, apart from case. This order
     * is saved before its siblings are updated.
     */
    public fun markSurveyTaken(serviceOrderManager: ServiceOrderManager)
    {
        this.surveyStatus = "SurveyTaken"
        serviceOrderManager.save(this)

        updateLocationSiblingSurveyStatus(serviceOrderManager)
    }

    public fun markSurveyDeclined(serviceOrderManager: ServiceOrderManager)
    {
        this.surveyStatus = "Declined"
        serviceOrderManager.save(this)

        updateLocationSiblingSurveyStatus(serviceOrderManager)
    }

    public fun markSurveyForLater(serviceOrderManager: ServiceOrderManager)
    {
        this.surveyStatus = "MailSent"
        serviceOrderManager.save(this)

        updateLocationSiblingSurveyStatus(serviceOrderManager)
    }

    /**
     * Copies this order's survey state to every order at the same location. The survey then counts
     * as handled for all of them.
     */
    fun updateLocationSiblingSurveyStatus(serviceOrderManager: ServiceOrderManager)
    {
        val siblings = serviceOrderManager.getLocationSiblings(this)
        for (sibling in siblings)
        {
            sibling.surveyStatus = this.surveyStatus
            serviceOrderManager.save(sibling)
        }
    }

    /**
     * With a null context no siblings are looked up, and only this order's own survey state
     * decides. Each call creates a new ServiceOrderManager.
     */
    public fun surveyTakenOrDeclinedOrSavedByAnySibling(context: Context?): Boolean
    {
        val serviceOrderManager = if(context != null) ServiceOrderManager(context) else null
        val siblings = serviceOrderManager?.getLocationSiblings(this)
        // Any of the three states on this order or any sibling makes the result true.
        var taken = this.surveyAlreadyTaken() ||  this.surveyDeclined() || this.surveySavedForLater()
        if (siblings != null)
        {
            for (sibling in siblings)
            {
                taken = taken || sibling.surveyAlreadyTaken() || sibling.surveyDeclined() || sibling.surveySavedForLater()
            }
        }
        return taken
    }

    public fun surveyTakenByAnySibling(context: Context?): Boolean
    {
        val serviceOrderManager = if(context != null) ServiceOrderManager(context) else null
        val siblings = serviceOrderManager?.getLocationSiblings(this)
        var taken = this.surveyAlreadyTaken()
        if (siblings != null)
        {
            for (sibling in siblings)
            {
                taken = taken || sibling.surveyAlreadyTaken()
            }
        }
        return taken
    }

    public fun surveyDeclinedByAnySibling(context: Context?): Boolean
    {
        val serviceOrderManager = if(context != null) ServiceOrderManager(context) else null
        val siblings = serviceOrderManager?.getLocationSiblings(this)
        var taken = this.surveyDeclined()
        if (siblings != null)
        {
            for (sibling in siblings)
            {
                taken = taken || sibling.surveyDeclined()
            }
        }
        return taken
    }

    public fun surveySavedByAnySibling(context: Context?): Boolean
    {
        val serviceOrderManager = if(context != null) ServiceOrderManager(context) else null
        val siblings = serviceOrderManager?.getLocationSiblings(this)
        var taken = this.surveySavedForLater()
        if (siblings != null)
        {
            for (sibling in siblings)
            {
                taken = taken || sibling.surveySavedForLater()
            }
        }
        return taken
    }

    public fun surveyAlreadyTaken(): Boolean
    {
        return this.surveyStatus?.equals(other = "SurveyTaken", ignoreCase = true) == true
    }

    public fun surveyDeclined(): Boolean
    {
        return this.surveyStatus?.equals(other = "Declined", ignoreCase = true) == true
    }

    public fun surveySavedForLater(): Boolean
    {
        return this.surveyStatus?.equals(other = "MailSent", ignoreCase = true) == true
    }

    fun isFinished(): Boolean
    {
        // Matching ignores case. A null status matches none of the four and counts as not
        // finished.
        return this.serviceOrderStatus.equals(finishedStatuses[0], true)  ||
                this.serviceOrderStatus.equals(finishedStatuses[1], true) ||
                this.serviceOrderStatus.equals(finishedStatuses[2], true) ||
                this.serviceOrderStatus.equals(finishedStatuses[3], true)
    }

    /**
     * Trimming drops spaces and control characters at both ends. For example, client " North Depot
     * " and extCustomerID "42" give "North Depot-42". An empty client with extCustomerID "42"
     * gives "-42".
     */
    fun fullClientName(): String
    {
        val name = StringBuilder()
        client?.let {
            if (it.isNotEmpty())
            {
                name.append(it.trim { c -> c <= ' ' })
            }
        }

        extCustomerID?.let {
            if (it.isNotEmpty())
            {
                name.append("-").append(it.trim { c -> c <= ' ' })
            }
        }

        return name.toString()
    }

    fun getOrderAdvancedFormsId(event_type: String): ArrayList<Int> {
        // Map the event type to the service order status used in the form keys
        var serviceOrderEventType = event_type
        val orderAdvanceFormIds: ArrayList<Int> = ArrayList()

        val tags = Utils.getAdvanceFormTagModel()

        // Event types other than these three pass through unchanged and are matched against the
        // status part of the key as given.
        when (event_type) {
            "finish" -> serviceOrderEventType = "Finished"
            "unable_to_start" -> serviceOrderEventType = "Unable to Start"
            "unable_to_finish" -> serviceOrderEventType = "Unable to Complete"
        }

        if (tags != null) {
            var key = ""
            // Builds the lookup key from the tag template by substituting each placeholder and
            // ignoring any other token. For example, template "{status}-{service_order_type_id}"
            // with event "finish" and type id "7" gives key "Finished-7".
            tags.orderLevelTag?.split('-')?.forEach {
                when (it) {
                    "{status}" -> serviceOrderEventType.let { key += "$it-" }
                    "{service_order_type_id}" -> this.serviceOrderTypeId.let { key += "$it-" }
                }
            }
            key = key.removeSuffix("-")
            // A malformed advancedFormKeys string makes JSONObject throw JSONException. A key with
            // no entry leaves the result empty.
            val advanceFormKeys = JSONObject(tags.advancedFormKeys)
            if (advanceFormKeys.has(key)) {
                val advancedForms = advanceFormKeys.getJSONArray(key)
                for (i in 0 until advancedForms.length()) {
                    orderAdvanceFormIds.add(advancedForms.getInt(i))
                }
            }


            var customFieldMatchFound : Boolean
            val orderAdvanceFormIdsCustomField: ArrayList<Int> = ArrayList()
            // When customFieldKeys is present, an id with no entry in it is never added here. It
            // is therefore dropped by the intersection below.
            if(tags.customFieldKeys != null) {
                for (id in orderAdvanceFormIds) {
                    customFieldMatchFound = false

                    val customJsonObject = JSONObject(tags.customFieldKeys)

                    if (customJsonObject.has(id.toString())) {
                        val advanceForms = customJsonObject.getJSONObject(id.toString())

                        if (!advanceForms.keys().hasNext()) {
                            // Add key directly if there are no custom fields
                            orderAdvanceFormIdsCustomField.add(id)
                            // We can continue here since we know there is no custom field to validate
                            continue
                        }

                        val customFields = advanceForms.keys()
                        // Only the result for the last custom field key is kept
                        for (customField in customFields) {
                            customFieldMatchFound = false
                            if (this.combinedCustomFieldArrayList != null) {
                                for (combinedCustomFieldArrayList in this.combinedCustomFieldArrayList!!) {
                                    if (customField == combinedCustomFieldArrayList.form_template_field_id.toString() && advanceForms.getString(
                                            combinedCustomFieldArrayList.form_template_field_id.toString()
                                        )
                                            .equals(combinedCustomFieldArrayList.value, true)
                                    ) {
                                        customFieldMatchFound = true
                                    }
                                }
                            }
                        }
                        if (customFieldMatchFound) {
                            orderAdvanceFormIdsCustomField.add(id)
                        }
                    }
                }
            }

            // Works like the custom field pass above, but compares against customFieldValues by
            // custom_field_type_id instead of combinedCustomFieldArrayList.
            var additionalFieldMatchFound : Boolean
            val orderAdvanceFormIdsCustomFieldAdditionalField : ArrayList<Int> = ArrayList()
            if(tags.additionFieldKeys != null) {

                for (id in orderAdvanceFormIds) {
                    additionalFieldMatchFound  = false

                    val customJsonObject = JSONObject(tags.additionFieldKeys)

                    if (customJsonObject.has(id.toString())) {
                        val advanceForms = customJsonObject.getJSONObject(id.toString())

                        if (!advanceForms.keys().hasNext()) {
                            // Add key directly if there are no additional fields
                            orderAdvanceFormIdsCustomFieldAdditionalField.add(id)
                            // We can continue here since we know there is no additional field to validate
                            continue
                        }

                        val additionalFields = advanceForms.keys()
                        // Only the result for the last additional field key is kept
                        for (additionalField in additionalFields) {
                            additionalFieldMatchFound = false
                            if (this.customFieldValues != null) {
                                for (customFieldValue in this.customFieldValues!!) {
                                    if (additionalField == customFieldValue.custom_field_type_id.toString() && advanceForms.getString(
                                            customFieldValue.custom_field_type_id.toString()
                                        )
                                            .equals(customFieldValue.value, true)
                                    ) {
                                        additionalFieldMatchFound = true
                                    }
                                }
                            }
                        }
                        if (additionalFieldMatchFound) {
                            orderAdvanceFormIdsCustomFieldAdditionalField.add(id)
                        }
                    }
                }
            }


            // Only the filters whose key maps are present take part. Each one that does removes
            // ids it did not accept. retainAll keeps the order from advancedFormKeys.
            if(tags.customFieldKeys == null && tags.additionFieldKeys == null){
                // If both custom field and additional field are null, return orderAdvanceFormIds
                return orderAdvanceFormIds
            }
            else if(tags.customFieldKeys != null && tags.additionFieldKeys != null){
                // Intersects both filter results first, so an id survives only if both the custom
                // and the additional field checks accepted it.
                orderAdvanceFormIdsCustomField.retainAll(orderAdvanceFormIdsCustomFieldAdditionalField)
                orderAdvanceFormIds.retainAll(orderAdvanceFormIdsCustomField)
            }
            else if(tags.customFieldKeys == null && tags.additionFieldKeys != null){
                orderAdvanceFormIds.retainAll(orderAdvanceFormIdsCustomFieldAdditionalField)
            }
            else if(tags.customFieldKeys != null && tags.additionFieldKeys == null){
                orderAdvanceFormIds.retainAll(orderAdvanceFormIdsCustomField)
            }
        } else {
            // Without tag configuration no form applies.
            return ArrayList()
        }

        return orderAdvanceFormIds
    }

}
