/*
 * Hosts the service order screens as child activities inside one ActivityGroup and keeps a stack
 * of their decor views for back navigation. replaceContentView starts a child by string id, pushes
 * its view and shows it. back pops that stack and, at the root, offers an exit dialog instead. The
 * instance publishes itself through the static group field and the application's CacheData; both
 * are set in onCreate and cleared in onDestroy only if they still point at this instance.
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
import java.util.Calendar

class ServiceOrderActivityGroup : ActivityGroup() {
    /**
     * The last entry is the screen currently shown.
     */
    private var history: ArrayList<View>? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("DispatchTrack", "Received onCreate in the service order activity group")
        super.onCreate(savedInstanceState)
        group = this
        history = ArrayList()
        replaceContentView("service_order", Intent(this, ServiceOrderScreen::class.java))
        (applicationContext as CacheData).serviceOrderActivityGroup = this
    }

    fun resetTab() {
        Log.d("Service Order", "Service Order Acivity Group Reset Tab Called")
        if (history != null) {
            // After clearing, the root screen normally becomes the only entry, so the next back
            // shows the exit dialog.
            history!!.clear()
        }
        replaceContentView("service_order", Intent(this, ServiceOrderScreen::class.java))
    }

    fun replaceContentView(id: String?, newIntent: Intent) {
        if (!isFinishing) {
            try {
                val view = localActivityManager
                    .startActivity(id, newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    .decorView
                if (history != null) {
                    // The view is pushed only after startActivity returns, so a failed start
                    // leaves both history and the visible screen unchanged.
                    history!!.add(view)
                }
                setContentView(view)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        // Clearing only a matching reference keeps a newer group registered in the meantime from
        // being wiped.
        if (group === this) {
            group = null
        }
        val cacheData = applicationContext as CacheData
        if (cacheData.serviceOrderActivityGroup === this) {
            cacheData.serviceOrderActivityGroup = null
        }
        super.onDestroy()
    }

    fun back() {
        // For example, with history [list, detail], back removes detail and shows list; with one
        // entry left, it asks to exit instead of emptying the stack.
        if ((history?.size ?: 0) > 1) {
            history?.removeAt(history!!.size - 1)
            setContentView(history?.get(history!!.size - 1))
        } else {
            if (!isFinishing) {
                showExitDialog()
            }
        }
    }

    private fun exit() {
        finish()
    }

    private fun showExitDialog() {
        Log.d("Service Order", "Showing Exit Dialog")
        val resultDialog = Dialog(this, R.style.CustomDialogTheme)
        resultDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        resultDialog.setContentView(R.layout.double_button_dialog_with_close)
        resultDialog.setCancelable(true)
        val title = resultDialog.findViewById<View>(R.id.titleTextView) as TextView
        title.text = getString(R.string.exit_dialog_exittext)
        val message = resultDialog.findViewById<View>(R.id.messageTextView) as TextView
        message.visibility = View.GONE
        val exit = resultDialog.findViewById<View>(R.id.positiveButton) as Button
        val cancel = resultDialog.findViewById<View>(R.id.negativeButton) as Button
        val close = resultDialog.findViewById<View>(R.id.close_btn) as ImageButton
        // The dialog is closed first and then the group finishes; a failure while cancelling still
        // lets finish run.
        exit.setOnClickListener { v: View? ->
            try {
                resultDialog.cancel()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            this@ServiceOrderActivityGroup.exit()
        }
        // Cancel and the close icon only dismiss the dialog and leave the current screen in place.
        cancel.setOnClickListener { v: View? -> resultDialog.cancel() }
        close.setOnClickListener { v: View? -> resultDialog.cancel() }
        // Swallow all key events so the dialog can only be closed through its buttons
        resultDialog.setOnKeyListener { dialog, keyCode, event -> true }
        try {
            resultDialog.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onBackPressed() {
        // Back goes through the static group rather than this, and does nothing when no group is
        // registered.
        if (group != null) {
            group!!.back()
        }
    }

    fun setDetailView(orderId: String?) {
        val intent = Intent().setClass(this, ServiceOrderDetailScreen::class.java)
        intent.putExtra("order_id", orderId)
        replaceContentView("service_order_detail", intent)
    }

    fun setServiceOrderList(date: Calendar?) {
        val intent = Intent(this, ServiceOrderScreen::class.java)
        if (date != null) {
            Log.d("Service Order", " setServiceOrderList Setting Service Order List Date: " + date.time)
            // Calendar is stored as a Serializable extra; a null date leaves the intent without a
            // date extra.
            intent.putExtra("date", date)
        }
        replaceContentView("service_order", intent)
    }

    companion object {
        @JvmField
        var group: ServiceOrderActivityGroup? = null
    }
}
