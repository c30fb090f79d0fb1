package com.caldetia.servicemanager

import java.util.Properties

/**
 * Settings shipped with the app in assets/app.properties. A list value is comma separated.
 */
object PropertyReader {
    private const val FILE_NAME = "app.properties"
    private var properties: Properties? = null

    @JvmStatic
    @Synchronized
    fun getProperty(key: String): String? {
        if (properties == null) {
            val loaded = Properties()
            try {
                CacheData.getInstance().assets.open(FILE_NAME).use { loaded.load(it) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            properties = loaded
        }
        return properties?.getProperty(key)
    }

    /**
     * The comma-separated values of key, trimmed, without empty entries; empty when the key is
     * not set.
     */
    @JvmStatic
    fun getPropertyArray(key: String): Array<String> {
        val value = getProperty(key) ?: return arrayOf()
        return value.split(",").map { it.trim() }.filter { it.isNotEmpty() }.toTypedArray()
    }
}
