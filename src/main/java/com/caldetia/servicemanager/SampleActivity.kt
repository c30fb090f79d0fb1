/*
 * Shows a one-time popup for a remote logout or a deactivated account, flushes buffered data, then
 * logs out and closes. The popup is guarded by the shared flag Utils.isInActiveDialogShown, so a
 * second instance created while the flag is set returns early and shows nothing. Building the
 * popup starts syncAndLogout, which shows a progress dialog and runs UpdateData in the background.
 * UpdateData's onPostExecute either runs Logout and finishes, when CacheData reports no pending
 * buffers, or starts another UpdateData while the internet is available.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.AsyncTask
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import android.view.Window

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog

class SampleActivity : Activity(){
    /**
     * Read from the "remoteLogout" intent extra, defaulting to false; it picks the popup text and
     * whether the button is hidden.
     */
    var remoteLogout:Boolean=false
    /**
     * Assigned only on the branch that schedules the popup, so syncAndLogout and onPostExecute
     * depend on that branch having run.
     */
    private lateinit var customProgressDialog: CustomProgressDialog
    private var updateData: UpdateData? = null
    private var cacheData: CacheData? = null
    private fun getCacheData(): CacheData? {
        // Lazily casts the Application to CacheData and caches it; the cast throws if the
        // application class is not CacheData.
        if (cacheData == null) cacheData = application as CacheData
        return cacheData
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sample)
        remoteLogout = intent.getBooleanExtra("remoteLogout",false);
        // Set here and again after the dialog is shown, and nothing in this activity resets it, so
        // every later instance takes the early return.
        if(Utils.isInActiveDialogShown){
            return
        }else{
            Utils.isInActiveDialogShown = true
            customProgressDialog = CustomProgressDialog(this@SampleActivity)
            // The popup appears 1000 ms after creation; the sync it starts therefore also begins
            // about one second after launch.
            Handler().postDelayed({
                // For a remote logout the button text is empty and the button is hidden, so the
                // close button is the only control.
                if(remoteLogout){
                    showPopup(
                        "Remote Logout",
                        "Logout",
                        "",remoteLogout
                    )
                }else {
                    showPopup(
                        "Account Deactivated",
                        "Deactivated",
                        "Expired",remoteLogout
                    )
                }
            }, 1000)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun showPopup(
        title:String,message:String,button:String,remoteAlert:Boolean
    ) {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.single_button_dialog_with_close)
        // Neither outside touches nor the back key cancel the dialog, since the key listener below
        // also consumes every key.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        val positiveButton = dialog.findViewById<Button>(R.id.positiveButton)
        val titleTextView = dialog.findViewById<TextView>(R.id.titleTextView)
        val messageTextView = dialog.findViewById<TextView>(R.id.messageTextView)
        val closeButton = dialog.findViewById<ImageButton>(R.id.close_btn)
        titleTextView.text = title
        messageTextView.text = message
        titleTextView.setText(title)
        messageTextView.setText(message)
        positiveButton.text = button
        if(remoteAlert){
            positiveButton.visibility=View.GONE
        }
        // Sync starts while the dialog is being built, before show(), so the progress dialog and
        // the popup overlap.
        syncAndLogout()
        // Closes the popup after 3000 ms whether or not the user acted. An exception from
        // dismissing is printed and ignored.
        Handler().postDelayed(Runnable
        {
            if (dialog != null) {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }, 3000)


        closeButton.setOnClickListener {
            dialog.cancel()
        }
        dialog.setOnKeyListener { dialog, keyCode, event -> true }
        val window = dialog.window
        window?.setAllowEnterTransitionOverlap(true)
        try {
            dialog.show()
            Utils.isInActiveDialogShown = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun syncAndLogout() {
        val updatedMsg = resources.getString(
            R.string.dialog_updating
        )
        // Must run after customProgressDialog was assigned in onCreate.
        customProgressDialog.start(updatedMsg)
        cacheData = getCacheData()
        updateData = UpdateData(this)
        updateData!!.execute()
    }
    private inner class UpdateData(var context: Context) : AsyncTask<String?, Void?, Int>() {
        override fun onPreExecute() {}
        /**
         * Marks "sync_status" as "true" for the whole flushAllBuffers(false) call, then sets it
         * back to "false". The returned status is always RemoteAPI.NO_DATA, and onPostExecute does
         * not read it.
         */
        override fun doInBackground(vararg params: String?): Int? {
            val status: Int? = RemoteAPI.NO_DATA
            CacheData.getInstance().setStringPreference("sync_status", "true")
            val serviceManager = DataServiceManager(context)
            serviceManager.flushAllBuffers(false)
            CacheData.getInstance().setStringPreference("sync_status", "false")
            return status
        }

        override fun onPostExecute(result: Int) {
            val cacheData = getCacheData()
            // Both paths run Logout and finish; the catch covers a failure while stopping the
            // progress dialog, so logout still happens.
            if (!cacheData!!.hasPendingBuffers()) {
                try {
                    customProgressDialog.stop()
                    Logout(context).execute("")
                    this@SampleActivity.finish()
                    return
                } catch (e: Exception) {
                    Logout(context).execute("")
                    this@SampleActivity.finish()
                    return
                }
            }
            // Buffers still pending: sync again while the network is available
            if (Utils.isInternetAvailable(applicationContext)) {
                // Each retry is a new task, because an AsyncTask instance can execute only once.
                // Without connectivity no further retry is scheduled.
                updateData = UpdateData(context)
                updateData!!.execute()
            }
        }
    }
}
