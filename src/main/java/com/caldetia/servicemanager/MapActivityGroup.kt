/*
 * Hosts child activities inside one window: each started child's decor view becomes the group's
 * content and is pushed onto a view history, and the back key pops that history. The companion
 * group field points at the live instance from onCreate until onDestroy. When only one view is
 * left, back opens a confirmation dialog whose positive button finishes the group. On
 * configuration change, the current child's retained HashMap is repacked with that child's class
 * name, and any failure is reported to Firebase Analytics.
 */
package com.caldetia.servicemanager

import android.app.ActivityGroup
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast

import com.google.firebase.analytics.FirebaseAnalytics

class MapActivityGroup : ActivityGroup() {
 
    /**
     * Decor views in the order they were shown; the last entry is the one on screen. It is created
     * in onCreate, so back() expects onCreate to have run.
     */
    private var history:ArrayList<View>? = null
 
    override fun onCreate(savedInstanceState:Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the first child starts, so group is already non-null while that start runs.
        group = this 
        history = ArrayList<View>()
        Log.d("Service order", "Map Activity Group on create called")

        // If the map child cannot be started, only a toast is shown and history stays empty, so
        // the first back press goes straight to the exit dialog.
        try {
            replaceContentView("map_main", Intent("com.caldetia.servicemanager.mapsv2"))
        } catch (e:Exception) {
            Toast.makeText(this, "Google Map API not found", Toast.LENGTH_LONG).show()
        }
    }

    override fun onStart(){
        super.onStart()
    }

    override fun onStop(){
        super.onStop()
    }

    override fun onDestroy() {
        // Cleared only while it still points at this instance, so destroying an older group cannot
        // null out a newer one.
        if (group === this) {
            group = null
        }
        super.onDestroy()
    }
 
    fun replaceContentView(id:String?, newIntent:Intent) {
        // The id is the LocalActivityManager key for the child. Each call adds one view to
        // history, even when the id repeats.
        val view = localActivityManager.startActivity(id, newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).decorView
        history?.add(view)
        Log.d("Service Order", "Map Activity Group History size is: " + history?.size)
        setContentView(view)
    }
 
    fun back() {
        // With history [A, B], B is dropped and A is shown again. With [A] or an empty list, the
        // exit dialog opens instead, unless finishing is already under way.
        if(history!!.size > 1) { 
            history?.removeAt(history!!.size - 1)
            setContentView(history!!.get(history!!.size - 1))
        }else if (!isFinishing) {
            showExitDialog()
        }
    }

    private fun exit() {
        finish()
    }

    private fun showExitDialog() {
        Log.d("Service Order", "Showing Exit Dialog")
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)

        val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        messageTextView.visibility = View.GONE
        dialog.findViewById<TextView>(R.id.titleTextView).setText(resources.getText(R.string.exit_dialog_exittext))
        val yesButton = dialog.findViewById<Button>(R.id.positiveButton)
        val noButton = dialog.findViewById<Button>(R.id.negativeButton)
        val closeButton = dialog.findViewById<ImageButton>(R.id.close_btn)

        yesButton.setOnClickListener { v ->
            dialog.cancel()
            exit()
        }

        noButton.setOnClickListener { v -> dialog.cancel() }

        closeButton.setOnClickListener { v -> dialog.cancel() }

        // Returning true consumes every key event, so the back key does not dismiss the dialog and
        // only its three buttons close it.
        dialog.setOnKeyListener { dialog, keyCode, event -> true }

        dialog.show()
    }

    override fun onBackPressed() {
        back();
    }

    companion object {
        var group:MapActivityGroup? = null
    }

    override fun onRetainNonConfigurationInstance(): HashMap<String, Any>? {
        val hash: HashMap<String, Any?> = HashMap<String, Any?>()
        try {
            var obj: Any? = null
            // The child must return a HashMap. A null or any other type makes the cast throw
            // before any key is written, so the returned map is then empty.
            obj = currentActivity.onRetainNonConfigurationInstance()
            val datahash = obj as HashMap<String, Any>
            hash["activity"] = currentActivity.localClassName
            hash["data"] = datahash["data"]
            Log.d("DispatchTrack", "Service Order Activity Group got the on Retain non configuration instance")
        } catch (e: Exception) {
            e.printStackTrace()
            val params = Bundle()
            params.putBoolean("map_retain", true)
            params.putString("business", CacheData.getInstance().businessCode)
            params.putString("login", CacheData.getInstance().login)
            try {
                FirebaseAnalytics.getInstance(this@MapActivityGroup).logEvent("dtd_map_retain", params)
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
        return hash as HashMap<String, Any>?
    }
}
