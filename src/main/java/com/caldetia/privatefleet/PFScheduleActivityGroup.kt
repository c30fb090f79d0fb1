/*
 * Hosts child activities inside one ActivityGroup by starting each through localActivityManager
 * and showing its decor view as this activity's content. Each view shown is pushed onto history.
 * back returns to the previous view, or offers an exit dialog when only one view remains, and
 * resetTab returns to the monthly schedule. The live instance is kept in the companion's group
 * field so other code can reach it. onCreate must run first, since it creates history and shows
 * the monthly schedule.
 */
package com.caldetia.privatefleet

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
import com.caldetia.servicemanager.CacheData
import com.caldetia.servicemanager.R
import java.util.HashMap

class PFScheduleActivityGroup : ActivityGroup()
{
    private var history: ArrayList<View>? = null
    private var currentViewId : String? = null

    companion object
    {
        var group : PFScheduleActivityGroup? = null
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        group = this
        history = ArrayList()
        replaceContentView("monthly_schedule",Intent(this,PFScheduleMonthly::class.java))
        val cacheData = application as CacheData
    }
    override fun onStart()
    {
        super.onStart()
    }
    override fun onStop()
    {
        super.onStop()
    }
    override fun onDestroy()
    {
        if (group === this)
        {
            group = null
        }
        super.onDestroy()
    }
    fun resetTab()
    {
        // Skips rebuilding when "monthly_schedule" is already showing. Otherwise the stack is
        // cleared so that the first view becomes the only entry.
        if (currentViewId != "monthly_schedule")
        {
            history?.clear()
            replaceContentView("monthly_schedule",
                Intent(this, PFScheduleMonthly::class.java))
        }

    }
    fun replaceContentView(id: String?, newIntent: Intent) {
        currentViewId = id
        // The id keys the child in localActivityManager, and every call appends another view, even
        // for an id that is already in history.
        val view = localActivityManager.startActivity(id, newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
            .decorView
        history?.add(view)
        setContentView(view)
    }
    fun back()
    {

        // With three views stacked, the last is removed and index 1 is shown; with one view left,
        // nothing is popped and the exit dialog appears instead.
        if(history!!.size > 1)
        {
            history?.removeAt(history!!.size - 1)
            setContentView(history!!.get(history!!.size - 1))
        }
        else
        {
			showExitDialog()
        }
    }
    private fun exit()
    {
        finish()
    }

    private fun showExitDialog()
    {
        Log.d("Service Order","Showing Exit Dialog")
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.exit_dialog_new)
        // Cancelable, so the back key also dismisses the dialog without exiting.
        dialog.setCancelable(true)

        val okButton = dialog.findViewById<Button>(R.id.positiveButton)
        val cancelButton = dialog.findViewById<Button>(R.id.negativeButton)
        val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeButton = dialog.findViewById<ImageButton>(R.id.close_btn)
        val resources = this.resources
        titleTextView.text = resources.getString(R.string.text_logout)
        okButton.setOnClickListener {
            dialog.cancel()
            // Only the positive button finishes the group; cancel and close just dismiss the
            // dialog.
            exit()
        }

        cancelButton.setOnClickListener {
            dialog.cancel()
        }

        closeButton.setOnClickListener { dialog.cancel() }
        dialog.show()
    }

    override fun onBackPressed()
    {
        // Finishes directly instead of calling back, so the history stack and the exit dialog are
        // skipped on a system back press.
        this.finish()
    }

    override fun onRetainNonConfigurationInstance(): HashMap<String, Any> {
        val map = HashMap<String, Any>()
        // Saves the running child's class name and the child's own retained object under the keys
        // "activity" and "data".
        map["activity"] = currentActivity.localClassName
        map["data"] = currentActivity.onRetainNonConfigurationInstance()
        Log.d("DispatchTrack", "Service Order Activity Group got the on Retain non configuration instance")
        return map
    }
}
