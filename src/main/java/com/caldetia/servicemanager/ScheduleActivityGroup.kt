/*
 * Hosts child activities as views inside one ActivityGroup, keeping a stack of their decor views
 * in history. replaceContentView starts or restarts a child through the LocalActivityManager,
 * pushes its view and displays it. back pops to the previous view, or asks whether to exit once
 * only the root view remains. The instance registers itself in the static group field and in
 * CacheData.scheduleActivityGroup. onDestroy clears each reference only if it still points to this
 * instance, so a newer instance's registration is not wiped.
 */
package com.caldetia.servicemanager

import android.app.ActivityGroup
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import java.util.ArrayList
import java.util.HashMap

class ScheduleActivityGroup : ActivityGroup() {
    /**
     * Null only before onCreate; the root "monthly_schedule" view is always the first entry.
     */
    private var history: ArrayList<View>? = null
    /**
     * Id of the last child started; onRetainNonConfigurationInstance reads from currentActivity
     * rather than from this id.
     */
    private var currentViewId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        group = this
        history = ArrayList()

        replaceContentView("monthly_schedule", Intent(this, ScheduleMonthly::class.java))
        (application as CacheData).scheduleActivityGroup = this@ScheduleActivityGroup
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        if (group === this) {
            group = null
        }
        if ((application as CacheData).scheduleActivityGroup === this) {
            (application as CacheData).scheduleActivityGroup = null
        }
        super.onDestroy()
    }

    fun replaceContentView(id: String?, newIntent: Intent) {
        currentViewId = id
        // FLAG_ACTIVITY_CLEAR_TOP is added to the intent, which the LocalActivityManager uses when
        // starting the child under this id. A repeated id still pushes another view onto history.
        val view = localActivityManager.startActivity(id, newIntent
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).decorView
        if(history!=null) {
            history!!.add(view)
        }
        setContentView(view)
    }

    fun back() {
        // Pops only when at least two views exist. Example: [monthly, detail] has size 2, so index
        // 1 is removed and index 0 is shown; the root view is never popped.
        if (history != null && (!history!!.isEmpty()) && history!!.size > 1) {
            val size = history!!.size
            if (history != null) {
                val remove = history!!.removeAt(size - 1)
            }
            setContentView(history!![size - 2])
        } else {
            showExitDialog()
        }
    }

    private fun exit() {
        finish()
    }

    private fun showExitDialog() {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)
        val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        val positiveButton = dialog.findViewById<Button>(R.id.positiveButton)
        val negativeButton = dialog.findViewById<Button>(R.id.negativeButton)
        val closeButton = dialog.findViewById<ImageButton>(R.id.close_btn)
        titleTextView.text = this.getString(R.string.exit_dialog_exittext)
        messageTextView.visibility = View.GONE
        positiveButton.setOnClickListener {
            try {
                dialog.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            this@ScheduleActivityGroup.exit()
        }
        negativeButton.setOnClickListener { dialog.cancel() }
        closeButton.setOnClickListener { dialog.cancel() }
        // Consuming every key means the back key cannot close the exit dialog; only its buttons
        // can.
        dialog.setOnKeyListener { dialog, keyCode, event -> true }
        try {
            dialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    override fun onBackPressed() {
        // Routes back through the static group, which is this instance unless a newer one has
        // replaced it.
        if (group != null) {
            group!!.back()
        }
    }

    /**
     * On a configuration change, saves the current child's class name and whatever that child
     * itself retains, keyed as "activity" and "data".
     */
    override fun onRetainNonConfigurationInstance(): HashMap<String, Any?> {
        val state = HashMap<String, Any?>()
        state["activity"] = currentActivity.localClassName
        state["data"] = currentActivity.onRetainNonConfigurationInstance()
        return state
    }

    companion object {
        @JvmField
        var group:ScheduleActivityGroup?=null
    }
}
