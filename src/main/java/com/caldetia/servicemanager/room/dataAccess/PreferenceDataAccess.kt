package com.caldetia.servicemanager.room.dataAccess

import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.room.AppDatabase
import com.caldetia.servicemanager.room.entity.Preference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

@Suppress("unused")
object PreferenceDataAccess {
    fun getExistingRecordCount(key_name: String): Int {
        var status = 0
        val context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        // If getInstance returns null, this throws NullPointerException; the same applies in every
        // method below.
        val preferenceDao = db!!.preferenceDao()
        // runBlocking holds the calling thread until the IO work finishes, so every method here is
        // synchronous for its caller, including a caller on the main thread.
        runBlocking {
            val job = async(Dispatchers.IO){
                status = preferenceDao.getExistingRecordCount(key_name)
            }
            // status is read only after await, so the count written on the IO thread is the one
            // returned.
            job.await()
        }
        return status
    }
    fun readPreference(key_name: String?): String? {
        val context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val preferenceDao = db!!.preferenceDao()
        var readValue: String? = null
        // A null key skips the query, so the method returns null.
        key_name?.let {
            runBlocking {
                val job = async(Dispatchers.IO) {
                    readValue = preferenceDao.readPreference(key_name = it)
                }
                job.await()
            }
        }
        return readValue
    }
    fun removeKey(key_name: String?) {
        val context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val preferenceDao = db!!.preferenceDao()
        key_name?.let {
            runBlocking {
                // runBlocking also waits for children started with launch, so the delete has
                // finished before removeKey returns.
                launch(Dispatchers.IO){
                    preferenceDao.removeKey(it)
                }
            }
        }
    }
    fun readPreferencePartialSearch(key_name: String?): String? {
        val context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val preferenceDao = db!!.preferenceDao()
        var readValue: String? = null
        key_name?.let {
            runBlocking {
                val job = async(Dispatchers.IO) {
                    readValue = preferenceDao.readPreferencePartialSearch(key_name = it)
                }
                job.await()
            }
        }
        return readValue
    }
    fun updatePreferenceKey(key_name: String?): Int {
        var status = 0
        val context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val preferenceDao = db!!.preferenceDao()
        // A null key runs no update, so 0 is returned.
        key_name?.let {
            runBlocking {
                val job = async(Dispatchers.IO) {
                    status = preferenceDao.updatePreferenceKey(key_name = it)
                }
                job.await()
            }
        }
        return status
    }
    fun removePreference(key_name: String?) {
        val context = CacheData.getInstance().applicationContext
        val db = AppDatabase.getInstance(context)
        val preferenceDao = db!!.preferenceDao()
        key_name?.let {
            runBlocking {
                launch(Dispatchers.IO) {
                    preferenceDao.removePreference(key_name = it)
                }
            }
        }
    }
    /**
     * Updates the value when the key already exists, otherwise inserts a new preference.
     * */
    fun writePreference(key_name: String?, value: String?) {
        // Any exception, including the NullPointerException from a missing database, is caught and
        // printed, so a failed write is never reported to the caller.
        try {
            val context = CacheData.getInstance().applicationContext
            val db = AppDatabase.getInstance(context)
            val preferenceDao = db!!.preferenceDao()
            var count = 0
            key_name?.let {
                runBlocking {
                    val job = async(Dispatchers.IO) {
                        // The count is awaited before deciding, so an existing key is updated in
                        // place instead of getting a second row.
                        count = preferenceDao.getExistingRecordCount(key_name = it)
                    }
                    job.await()
                    // This launch sits inside runBlocking, so the insert or update still completes
                    // before writePreference returns.
                    launch(Dispatchers.IO) {
                        if (count > 0) {
                            preferenceDao.updatePreference(key_name = it, value = value)
                        } else {
                            val preference = Preference()
                            preference.key_name = it
                            preference.value = value
                            preferenceDao.writePreference(preference = preference)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    /**
     * Function Name    : writeBooleanPreference
     * Arguments        : key_name as String, value as Boolean
     * Return Type      : Unit
     * Description      : This function is used to write the boolean
     *                    preference.
     * */
    fun writeBooleanPreference(key_name: String, value: Boolean) {
        // Stored as "true" or "false", which readBooleanPreference parses back.
        writePreference(key_name, value.toString())
    }
    /**
     * Function Name    : readBooleanPreference
     * Arguments        : key_name as String, value as Boolean
     * Return Type      : Boolean
     * Description      : This function is used to read the boolean
     *                    preference.
     * */
    fun readBooleanPreference(key_name: String?,value: Boolean) : Boolean{
        var result = value
        key_name?.let {
            val readValue = readPreference(key_name = it)
            // A missing row and an empty stored string both leave the default in place.
            if(readValue != null && readValue.length > 0){
                // toBoolean gives true only for "true" in any letter case; any other non-empty
                // text reads as false, not as the default.
                result = readValue.toBoolean()
            }
        }
        return result
    }
    /**
     * Function Name    : readBooleanPreferencePartial
     * Arguments        : key_name as String, value as Boolean
     * Return Type      : Boolean
     * Description      : This function is used to read the boolean
     *                    preference with partial key value.
     * */
    fun readBooleanPreferencePartial(key_name: String?,value: Boolean) : Boolean{
        var result = value
        key_name?.let {
            val readValue = readPreferencePartialSearch(key_name = it)
            if(readValue != null && readValue.length > 0){
                result = readValue.toBoolean()
            }
        }
        return result
    }
    /**
     * Function Name    : writeLongPreference
     * Arguments        : key_name as String, value as Long
     * Return Type      : Unit
     * Description      : This function is used to write the long
     *                    preference.
     * */
    fun writeLongPreference(key_name: String, value: Long) {
        // Stored in decimal, so 42L becomes "42".
        writePreference(key_name, value.toString())
    }
    /**
     * Function Name    : readLongPreference
     * Arguments        : key_name as String, value as Long
     * Return Type      : Long
     * Description      : This function is used to read the long
     *                    preference.
     * */
    fun readLongPreference(key_name: String?,value: Long) : Long{
        var result = value
        key_name?.let {
            val readValue = readPreference(key_name = it)
            if(readValue != null && readValue.length > 0){
                // Non-numeric stored text makes toLong throw NumberFormatException, which is not
                // caught here and reaches the caller.
                result = readValue.toLong()
            }
        }
        return result
    }
    /**
     * Function Name    : readLongPreferencePartial
     * Arguments        : key_name as String, value as Long
     * Return Type      : Long
     * Description      : This function is used to read the long
     *                    preference with partial key value.
     * */
    fun readLongPreferencePartial(key_name: String?,value: Long) : Long{
        var result = value
        key_name?.let {
            val readValue = readPreferencePartialSearch(key_name = it)
            if(readValue != null && readValue.length > 0){
                // A non-numeric value found by the partial search throws NumberFormatException
                // here as well.
                result = readValue.toLong()
            }
        }
        return result
    }
    /**
     * Function Name    : writeStringPreference
     * Arguments        : key_name as String, value as String
     * Return Type      : Unit
     * Description      : This function is used to write the string
     *                    preference.
     * */
    fun writeStringPreference(key_name: String, value: String?) {
        writePreference(key_name,value)
    }
    /**
     * Function Name    : readStringPreference
     * Arguments        : key_name as String, value as String
     * Return Type      : String
     * Description      : This function is used to read the string
     *                    preference.
     * */
    fun readStringPreference(key_name: String?, value: String) : String{
        var result = value
        key_name?.let {
            val readValue = readPreference(key_name = it)
            if(readValue != null && readValue.length > 0){
                // An empty stored string still returns the default, so an empty value cannot be
                // read back through this method.
                result = readValue
            }
        }
        return result
    }
    /**
     * Function Name    : readStringPreferencePartial
     * Arguments        : key_name as String, value as String
     * Return Type      : String
     * Description      : This function is used to read the string
     *                    preference with partial key value.
     * */
    fun readStringPreferencePartial(key_name: String?,value: String) : String{
        var result = value
        key_name?.let {
            val readValue = readPreferencePartialSearch(key_name = it)
            if(readValue != null && readValue.length > 0){
                result = readValue
            }
        }
        return result
    }
    /**
     * Function Name    : removePreferenceKey
     * Arguments        : key_name as String
     * Return Type      : Unit
     * Description      : This function is used to remove the preference.
     * */
    fun removePreferenceKey(key_name: String){
        // Deletes through removePreference; removeKey calls a different DAO method.
        removePreference(key_name)
    }
}
