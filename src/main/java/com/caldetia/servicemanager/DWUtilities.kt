/*
 * Builds and sends DataWedge API broadcasts that set up a scanner profile named by PROFILE_NAME
 * for this app. CreateDWProfile sends a create-profile request, then a SET_CONFIG that enables the
 * profile and binds it to every activity of this package, then a second SET_CONFIG carrying the
 * intent output plugin with the caller's action. setDecoders sends an UPDATE that enables the
 * listed barcode decoders. Both sendDataWedgeIntentWithExtra overloads wrap one extra in a
 * broadcast through the CacheData application context, so CacheData.getInstance() must be ready
 * before any call.
 */
package com.caldetia.servicemanager

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable

object DWUtilities {
    /**
     * One profile name shared by every request here, so creation and later updates address the
     * same profile.
     */
    private const val PROFILE_NAME = "DTD4"
    private const val EXTRA_CREATE_PROFILE = "com.symbol.datawedge.api.CREATE_PROFILE"
    private const val EXTRA_SET_CONFIG = "com.symbol.datawedge.api.SET_CONFIG"
    const val EXTRA_GET_VERSION_INFO = "com.symbol.datawedge.api.GET_VERSION_INFO"
    const val EXTRA_REGISTER_NOTIFICATION = "com.symbol.datawedge.api.REGISTER_FOR_NOTIFICATION"

    /**
     * Every broadcast built in this object uses this action; the extra key inside chooses the API
     * call.
     */
    const val ACTION_DATAWEDGE = "com.symbol.datawedge.api.ACTION"
    const val EXTRA_KEY_APPLICATION_NAME = "com.symbol.datawedge.api.APPLICATION_NAME"
    const val EXTRA_KEY_NOTIFICATION_TYPE = "com.symbol.datawedge.api.NOTIFICATION_TYPE"
    const val ACTION_RESULT_NOTIFICATION = "com.symbol.datawedge.api.NOTIFICATION_ACTION"
    const val ACTION_RESULT = "com.symbol.datawedge.api.RESULT_ACTION"

    /**
     * The caller's intent_action is stored unchecked as the output action of the intent plugin, so
     * a null value is sent as-is.
     */
    fun CreateDWProfile(intent_action: String?) {
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_CREATE_PROFILE, PROFILE_NAME)

        // Reconfig options now that we know it exists...
        val profileConfig = Bundle()
        //  Set profile name
        profileConfig.putString("PROFILE_NAME", PROFILE_NAME)
        //  Set profile enabled
        profileConfig.putString("PROFILE_ENABLED", "true")
        //  Create the profile only if it does not exist yet
        profileConfig.putString("CONFIG_MODE", "CREATE_IF_NOT_EXIST")
        //  Set barcode plugin
        val barcodeConfig = Bundle()
        barcodeConfig.putString("PLUGIN_NAME", "BARCODE")
        barcodeConfig.putString("RESET_CONFIG", "true")
        val barcodeProps = Bundle()
        barcodeConfig.putBundle("PARAM_LIST", barcodeProps)
        profileConfig.putBundle("PLUGIN_CONFIG", barcodeConfig)

        //  Associate profile with package name
        val appConfig = Bundle()
        appConfig.putString("PACKAGE_NAME", CacheData.getInstance().applicationContext.packageName)
        appConfig.putStringArray("ACTIVITY_LIST", arrayOf("*"))
        profileConfig.putParcelableArray("APP_LIST", arrayOf<Parcelable>(appConfig))

        // The barcode plugin bundle is taken out before sending, so the first SET_CONFIG carries
        // only the profile settings and APP_LIST. The same bundle is then reused, so the second
        // one also repeats APP_LIST.
        profileConfig.remove("PLUGIN_CONFIG")
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SET_CONFIG, profileConfig)

        //  Set intent output plugin
        val intentConfig = Bundle()
        intentConfig.putString("PLUGIN_NAME", "INTENT")
        intentConfig.putString("RESET_CONFIG", "true")
        val intentProps = Bundle()
        intentProps.putString("intent_output_enabled", "true")
        intentProps.putString("intent_action", intent_action)
        intentProps.putString("intent_delivery", "2")
        intentConfig.putBundle("PARAM_LIST", intentProps)
        profileConfig.putBundle("PLUGIN_CONFIG", intentConfig)
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SET_CONFIG, profileConfig)
    }

    /**
     * Send a DataWedge Intent with a string extra.
     *
     * @param action
     * @param extraKey
     * @param extraValue
     */
    fun sendDataWedgeIntentWithExtra(action: String, extraKey: String, extraValue: String?) {
        // The broadcast is limited by setPackage to this app's own package name and sent from the
        // application context.
        val dataWedgeIntent = Intent()
        dataWedgeIntent.action = action
        dataWedgeIntent.putExtra(extraKey, extraValue)
        dataWedgeIntent.setPackage(CacheData.getInstance().applicationContext.packageName)
        CacheData.getInstance().applicationContext.sendBroadcast(dataWedgeIntent)

    }

    /**
     * Send a DataWedge Intent with a bundle extra.
     *
     * @param action
     * @param extraKey
     * @param extraBundle
     */
    fun sendDataWedgeIntentWithExtra(action: String, extraKey: String, extraBundle: Bundle) {
        val dataWedgeIntent = Intent()
        dataWedgeIntent.action = action
        dataWedgeIntent.putExtra(extraKey, extraBundle)
        dataWedgeIntent.setPackage(CacheData.getInstance().applicationContext.packageName)
        CacheData.getInstance().applicationContext.sendBroadcast(dataWedgeIntent)

    }

    /**
     * UPDATE mode changes the profile in place rather than creating it, and RESET_CONFIG resets
     * the barcode plugin before the listed parameters apply. The app association is sent again
     * with it.
     */
    fun setDecoders() {
        val profileConfig = Bundle()
        profileConfig.putString("PROFILE_NAME", PROFILE_NAME)
        profileConfig.putString("PROFILE_ENABLED", "true") //  Seems these are all strings
        profileConfig.putString("CONFIG_MODE", "UPDATE")
        val barcodeConfig = Bundle()
        barcodeConfig.putString("PLUGIN_NAME", "BARCODE")
        barcodeConfig.putString("RESET_CONFIG", "true")
        val barcodeProps = Bundle()

        // Scanner selection is left automatic; only these four symbologies are switched on
        // explicitly.
        barcodeProps.putString("scanner_selection", "auto")
        barcodeProps.putString("scanner_input_enabled", "true")
        barcodeProps.putString("decoder_code128", "true")
        barcodeProps.putString("decoder_code39", "true")
        barcodeProps.putString("decoder_ean13", "true")
        barcodeProps.putString("decoder_upca", "true")
        barcodeConfig.putBundle("PARAM_LIST", barcodeProps)
        profileConfig.putBundle("PLUGIN_CONFIG", barcodeConfig)
        val appConfig = Bundle()
        appConfig.putString("PACKAGE_NAME", CacheData.getInstance().applicationContext.packageName)      //  Associate the profile with this app
        appConfig.putStringArray("ACTIVITY_LIST", arrayOf("*"))
        profileConfig.putParcelableArray("APP_LIST", arrayOf<Parcelable>(appConfig))
        sendDataWedgeIntentWithExtra(ACTION_DATAWEDGE, EXTRA_SET_CONFIG, profileConfig)

    }
}
