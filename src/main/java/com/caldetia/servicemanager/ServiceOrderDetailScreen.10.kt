package com.caldetia.servicemanager

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.RemoteException
import android.util.Log
import android.view.View
import android.view.Window
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.core.app.ActivityCompat
import com.caldetia.servicemanager.model.ServiceOrder
import com.caldetia.servicemanager.model.ServiceOrderManager
import com.brilabex.sdk.remoteapi.Api
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Calendar

// This part of ServiceOrderDetailScreen holds the dialogs for unable-to-complete and
// unable-to-start orders, the advanced form dialog, the map and directions actions, and
// the Brilabex navigation helper.
// Members used here that are declared in other parts of the class:
// fun getCacheData(): CacheData?
// private fun startBrilabexNavigation()
// private fun isBrilabexFleetRunning(): Boolean
// fun dial(textviewSpinner: TextView, returncode: Spinner, errorReturnCodeLayout: LinearLayout, orderReturnCode: Boolean, parentLayout: View)
// private fun hasImage(title: String, order: ServiceOrder): Int
// private inner class UpdateServiceOrderEvent(context: Context, ...) : AsyncTask<String, Void, Int>
class ServiceOrderDetailScreen : ServiceOrderBase() {

    private var jobName: TextView? = null
    private var unableToCompleteNotes = ""
    private var flag_status=""
    private var cacheData :CacheData?=null
    internal var serviceOrderManager: ServiceOrderManager? = null
    private var res: Resources? = null
    private var image_notification_text: TextView?=null

    private var serviceOrderId: String? = null
    private var img_status_unableStartComplete: Boolean = false
    private var shouldDisconnectBrilabexOnStop = true

    companion object

    /**
     * Builds the reason dialog for an order that cannot go ahead. buttonClicked 1 means "Unable to
     * Complete" and any other value means "Unable to Start". res must already be set, or the !! on
     * it below throws.
     */
    fun showOtherUnableToCompleteDialog(buttonClicked:Int) {
        // Reset before showing, so the positive button only passes the photo check if something
        // writes true to this preference after this point.
        img_status_unableStartComplete=false
        getCacheData()?.writeBooleanPreference("img_status_unableStartComplete",img_status_unableStartComplete)

        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.editable_dialog1)
        dialog.setCancelable(true)
        val btnPositive = dialog.findViewById<View>(R.id.positiveButton) as Button
        val btnNegative = dialog.findViewById<View>(R.id.negativeButton) as Button
        val closeBtn = dialog.findViewById<ImageButton>(R.id.close_btn)
        val notesEditText = dialog.findViewById<EditText>(R.id.notesEditText)
        notesEditText?.isCursorVisible = true
        val headerTextView = dialog.findViewById<View>(R.id.headerText) as TextView
        val imgLayout=dialog.findViewById<LinearLayout>(R.id.imageLayout)
        val image_button = dialog.findViewById<View>(R.id.image_button) as Button
        headerTextView.visibility = TextView.VISIBLE

        val errorReturnCodeLayout = dialog.findViewById<LinearLayout>(R.id.error_returncode_layout)
        val returncode = dialog.findViewById<View>(R.id.returnCode) as Spinner
        val spinnerframe = dialog.findViewById<View>(R.id.spinnerframe) as FrameLayout
        val textviewSpinner = dialog.findViewById<TextView>(R.id.textviewSpinner)
        val return_code_required = dialog.findViewById<TextView>(R.id.return_code_required)
        image_notification_text = dialog.findViewById<TextView>(R.id.imagesToSendTxt)
        val view = dialog.findViewById<LinearLayout>(R.id.returnCodeContainer)
        textviewSpinner.text =res!!.getString(R.string.order_return)
        return_code_required.text = resources.getString(R.string.order_reason_code_msg)

        // The application object must be a CacheData, or this cast throws.
        val appTemp: String? = (applicationContext as CacheData).orderReturnCodeValues

        val servOrder = getServiceOrder()
        // flag_status is only set further down, so this key uses whatever value the field held
        // before this call ("" on the first call).
        val image_hold = servOrder?.let { hasImage(serviceOrderId + flag_status, it) }


        if (image_hold != null && image_hold > 0){
            image_notification_text?.visibility = TextView.VISIBLE
            image_notification_text?.text = resources.getString(R.string.images_to_send, image_hold)
        }
        else {
            image_notification_text?.visibility = TextView.GONE
        }


        var returnCodeArray: Array<String>? = null
        var required = false
        if (appTemp != null) {
            // Both an empty string and null hide the return-code picker, and the positive button
            // then needs no code.
            if (appTemp.length == 0) {
                view.visibility = LinearLayout.GONE
            } else if (appTemp.length > 0) {
                view.visibility = LinearLayout.VISIBLE
                // "None" is put first so there is always a no-choice entry. For example, "A||B"
                // becomes ["None", "A", "B"].
                returnCodeArray = ("None||" + appTemp).split("||").toTypedArray()
                spinnerframe.setOnClickListener {
                    dial(textviewSpinner, returncode, errorReturnCodeLayout, true, view)
                }
            }
        } else {
            view.visibility = LinearLayout.GONE
        }
        // Preselects the first empty entry, if there is one. For example, "A||||B" gives ["None",
        // "A", "", "B"], so index 2 is picked and the label goes blank.
        var index = -1
        if (returnCodeArray != null) {
            for (i in returnCodeArray.indices) {
                if (returnCodeArray[i] == "") {
                    index = i
                    break
                }
            }

            if (index > -1) {
                returncode.setSelection(index)
                textviewSpinner.text = returnCodeArray[index]
            }
        }

        var imgName: String
        if (buttonClicked == 1) {
            headerTextView.text = res?.getString(R.string.dialog_complete_reason)
            flag_status = "Unable to Complete"
            val c = Calendar.getInstance()
            // Same as comparing with == true: a null flag or a null cache both count as not
            // required.
            required = (getCacheData()?.proof_for_unable_to_complete != null && getCacheData()!!.proof_for_unable_to_complete)
            if (required) {
                imgLayout.visibility = View.VISIBLE
            } else {
                imgLayout.visibility = View.GONE
            }
            imgName = "unable_to_finish"
        } else {
            headerTextView.text = res?.getString(R.string.dialog_start_reason)
            flag_status="Unable to Start"
            required = getCacheData()?.proof_for_unable_to_start == true
            if (required) {
                imgLayout.visibility = View.VISIBLE
            } else {
                imgLayout.visibility = View.GONE
            }
            imgName = "unable_to_start"
        }
        if (getServiceOrder()?.notCompletedNotes != null) notesEditText.setText(getServiceOrder()?.notCompletedNotes)

        // Copied into vals so the click handler sees the values fixed when the dialog was built.
        val img_name = imgName
        val required_img  = required
        btnPositive.setOnClickListener {
            val orderId = getServiceOrder()?.let { it1 -> hasImage(serviceOrderId + flag_status, it1) }

            // Go on when no image is required or one has been taken
            val canProceed = (getCacheData()?.readBooleanPreference("img_status_unableStartComplete") == true || !required_img)

            if (!canProceed) {
                Utils.showErrorMessage(this, "", res?.getString(R.string.please_take_image))
            } else {
                // The placeholder label and "None" (any case) both count as no code chosen and are
                // sent as "".
                var textSpinner = textviewSpinner.text.toString()
                if (textSpinner.length > 0) {
                    if (textSpinner.equals(res?.getString(R.string.order_return), ignoreCase = true)  || textSpinner.equals("None", ignoreCase = true)) {
                        textSpinner = ""
                    }
                } else {
                    textSpinner = ""
                }
                // If codes are configured and none is chosen, only the error row is shown, and the
                // dialog stays open with nothing sent.
                if (appTemp != null && appTemp.length != 0 && textSpinner.length == 0) {
                    errorReturnCodeLayout.visibility = LinearLayout.VISIBLE
                } else {
                    unableToCompleteNotes = notesEditText.getText().toString()
                    val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(notesEditText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                    // Runs only after the photo check and the code check pass. The dialog is
                    // closed right after starting the task.
                    UpdateServiceOrderEvent(this, img_name, textSpinner, true).execute("")
                    dialog.cancel()
                }
            }
        }

        btnNegative.setOnClickListener {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            dialog.cancel()
        }
        closeBtn.setOnClickListener {
            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            dialog.cancel()
        }
        image_button.setOnClickListener {
            // From Android 13 only the camera permission is checked. On older versions storage is
            // checked first, then camera. Each tap asks for at most one missing permission and
            // then returns, so the user taps again after granting.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        this@ServiceOrderDetailScreen,
                        arrayOf(Manifest.permission.CAMERA),
                        120
                    )
                    return@setOnClickListener
                }
            } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this@ServiceOrderDetailScreen,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    119
                )
                return@setOnClickListener
            } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this@ServiceOrderDetailScreen,
                    arrayOf(Manifest.permission.CAMERA),
                    120
                )
                return@setOnClickListener
            }

            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText.windowToken, 0)
            val intent = Intent("com.caldetia.servicemanager.camera_photo")
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("order_id", getServiceOrder()?.id)
            intent.putExtra("lat", (applicationContext as CacheData).latestLat)
            // "item" uses the same serviceOrderId + flag_status key that hasImage is queried with.
            // flag_status has already been set above for this dialog.
            intent.putExtra("item", serviceOrderId + flag_status)
            intent.putExtra("lon", (applicationContext as CacheData).latestLon)
            startActivityForResult(intent, 0)
        }
        // Same flow as image_button, except it also adds the signature_line_item extra.
        imgLayout.setOnClickListener(View.OnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(
                        this@ServiceOrderDetailScreen,
                        arrayOf(Manifest.permission.CAMERA),
                        120
                    )
                    return@OnClickListener
                }
            } else if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this@ServiceOrderDetailScreen,
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    119
                )
                return@OnClickListener
            } else if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(
                    this@ServiceOrderDetailScreen,
                    arrayOf(Manifest.permission.CAMERA),
                    120
                )
                return@OnClickListener
            }

            val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(notesEditText.windowToken, 0)
            val intent = Intent("com.caldetia.servicemanager.camera_photo")
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            intent.putExtra("order_id", getServiceOrder()?.id)
            intent.putExtra("lat", (applicationContext as CacheData).latestLat)
            intent.putExtra("item", serviceOrderId + flag_status)
            intent.putExtra("signature_line_item", "signature_line_item_image")
            intent.putExtra("lon", (applicationContext as CacheData).latestLon)
            startActivityForResult(intent, 0)
        })

        // Swallow every key event so the dialog can't be dismissed by keys
        dialog.setOnKeyListener { _, _, _ -> true }

        dialog.show()
    }

    /**
     * Lists every required advanced form, but OK opens only the first one, list[0]. An empty list
     * throws below.
     */
    fun displayFormDialog(list: List<Int>)
    {
        val dialog = Dialog(this, R.style.CustomDialogTheme)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.double_button_dialog_with_close)
        dialog.setCancelable(true)

        val btnPositive = dialog.findViewById<View>(R.id.positiveButton) as Button
        val btnNegative = dialog.findViewById<View>(R.id.negativeButton) as Button
        val headerTextView = dialog.findViewById<View>(R.id.titleTextView) as TextView
        val messageTextView = dialog.findViewById<View>(R.id.messageTextView) as TextView
        val closeBtn = dialog.findViewById<ImageButton>(R.id.close_btn)

        headerTextView.text = getServiceOrder()?.jobName + " - " + getServiceOrder()?.serviceOrderType

        closeBtn.setOnClickListener(View.OnClickListener {
            dialog.cancel()
        })
        // Starts with a newline so the bullet list begins on its own line under the message text.
        var names="\n"
        for (id in list)
        {
            names += "\n\u2022 "+ Utils.getAdvanceFormName(id.toString(),this.serviceOrderManager)
        }
        names = names.removeSuffix(" , ")

        messageTextView.text = getString(R.string.order_advanced_form_required,names)
        messageTextView.textAlignment = View.TEXT_ALIGNMENT_VIEW_START

        val name =Utils.getAdvanceFormName(list[0].toString(),serviceOrderManager)
        btnPositive.setOnClickListener() {
            // The order is saved before leaving for the form screen.
            serviceOrderManager?.save(getServiceOrder())
            dialog.cancel()

            val intent = Intent(this, AddAdvancedFormActivity::class.java).apply {
                putExtra("order_id", serviceOrderId)
                putExtra("is_form_submitted", false)
                putExtra("order_level", true)
                putExtra("template_id", list[0].toString())
                putExtra("template_name", name)
            }
            startActivity(intent)
        }
        btnPositive.text = res?.getString(R.string.ok_text)
        btnNegative.visibility = Button.GONE
        btnNegative.setOnClickListener() {
            dialog.cancel()
        }

        // Same key blocking as the reason dialog, so only the buttons can close this one.
        dialog.setOnKeyListener { _, _, _ -> true }

        // Shown about 100 ms later, not before this method returns. Handler() binds to the calling
        // thread's looper, so this must run on a thread that has one.
        Handler().postDelayed(
            {
                dialog.show()
            }, 100)

    }

    /**
     * Opens MapsV2 for this order and finishes this screen, so back does not return here.
     */
    fun mapButtonClicked() {
        Log.d("ServiceOrder", "Map Button Clicked")
        val intent = Intent().setClass(this@ServiceOrderDetailScreen, MapsV2::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.putExtra("order_id", getServiceOrder()?.id)
        intent.putExtra("Map", "Map")
        startActivity(intent)
        finish()
    }


    /**
     * If the Brilabex app is installed, its launcher intent gets a google.navigation URI. Otherwise
     * any app that handles that URI is used. For lat 12.9 and lon 77.5 the URI starts
     * "google.navigation:ll=12.9,77.5&q=", followed by the URL-encoded address, where spaces
     * become "+".
     */
    fun directionsButtonClickedDt() {
        try {
            val isPackageInstalled = Utils.appInstalledOrNot(this@ServiceOrderDetailScreen, "com.brilabex.aura")
            if (isPackageInstalled == true) {
                var launchIntent: Intent? = packageManager.getLaunchIntentForPackage("com.brilabex.aura")
                launchIntent?.setData(
                    Uri.parse(
                        "google.navigation:ll=" + getServiceOrder()?.lat + "," + getServiceOrder()?.lon + "&q=" + URLEncoder.encode(
                            getServiceOrder()?.fullAddress(),
                            "UTF-8"
                        )
                    )
                )
                startActivity(launchIntent)
            } else {
                val uri = Uri.parse(
                    "google.navigation:ll=" + getServiceOrder()?.lat + "," + getServiceOrder()?.lon + "&q=" + URLEncoder.encode(
                        getServiceOrder()?.fullAddress(),
                        "UTF-8"
                    )
                )
                val i = Intent(Intent.ACTION_VIEW, uri)
                // Needed because the activity is started from the application context below, not
                // from this Activity.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // With no app to handle the navigation URI, an error is shown instead of starting
                // anything.
                if (i.resolveActivity(packageManager) != null) {
                    getCacheData()?.startActivity(i)

                } else {

                    Utils.showErrorMessage(
                        this@ServiceOrderDetailScreen,
                        "Service not available !",
                        "Please install the Google Map and try again !"
                    )
                }
            }
        } catch (e: UnsupportedEncodingException) {
            e.printStackTrace()
        }
    }

    /**
     * Any RemoteException or IllegalStateException from the Brilabex remote API is only printed,
     * never passed to the caller.
     */
    private fun navigateBrilabexPf() {
        try {
            // Show Brilabex app
            Api.getInstance().show(false)

            // Keep the Brilabex connection when this screen stops
            shouldDisconnectBrilabexOnStop = false

            // Start navigation only if Brilabex Fleet is running
            if (isBrilabexFleetRunning()) {
                startBrilabexNavigation()
            }
        } catch (e: RemoteException) {
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

}
