/*
 * Collects two hand-drawn signatures and a declaration checkbox, renders the signature surface to
 * a PNG in app-internal storage, and uploads it for a date through RemoteAPI on a background task.
 * Touching a pad hides its placeholder and shows its eraser control, and the confirm button is
 * enabled only while both eraser controls are visible. Tapping an eraser clears that pad and
 * disables confirm again. The date comes from the intent extra "date" or else today, and
 * CacheData's signature flag for that date is set false on create and true only after a successful
 * upload. The first pad's strokes are handed across a configuration change through
 * onRetainNonConfigurationInstance and lastNonConfigurationInstance.
 */
package com.caldetia.servicemanager

import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.caldetia.servicemanager.api.RemoteAPI
import com.caldetia.servicemanager.customviews.CustomProgressDialog
import com.caldetia.servicemanager.model.ServiceOrderManager

import java.io.FileOutputStream
import java.util.HashMap
import java.util.Vector

class DriverSignatureActivity : ServiceOrderBase() {

    /**
     * First signature pad, created in onCreate; its signed flag is what acceptButtonClicked
     * checks, and only its strokes are retained across configuration changes.
     */
    private var mSignature: ServiceOrderSignatureView? = null
    /**
     * Second signature pad; it only affects the flow through its eraser control's visibility,
     * which gates the confirm button.
     */
    private var mSignature1: ServiceOrderSignatureView? = null
    private var mContent: LinearLayout? = null
    private var mContent1: LinearLayout? = null
    private var res: Resources? = null
    private var eraserlayout: LinearLayout? = null
    private var eraserlayout1: LinearLayout? = null
    private var linearLayout: LinearLayout? = null
    private var innerlayout: LinearLayout? = null
    private var innerlayout1: LinearLayout? = null
    private var confirmButton: Button? = null
    /**
     * Created on the first saveMedia call and reused afterwards, so later captures draw over the
     * same bitmap.
     */
    private var mBitmap: Bitmap? = null
    private var mView: View? = null
    private var agreeCheckBox: CheckBox? = null
    /**
     * Set by getFilePath right after saveMedia writes the file, then handed to
     * UploadImageFileTask.
     */
    private var imageFilePath: String? = null
    /**
     * Date the signature belongs to; used as the upload key and for CacheData's signature flag and
     * route lookup.
     */
    private var date: String = ""
    private var serviceOrderManager: ServiceOrderManager? = null
    private var progressDialog: AlertDialog? = null
    private lateinit var customProgressDialog: CustomProgressDialog
    private var driver_sinature_signhere_img: ImageView? = null
    private var driver_sinature_signhere_img1: ImageView? = null
    private var signTypeTxt: TextView? = null
    private var signTypeTxt1: TextView? = null
    private var frameLayout: FrameLayout? = null
    private var frameLayout1: FrameLayout? = null
    private var surface_sign1: RelativeLayout? = null
    private var surface_sign2: RelativeLayout? = null
    private var routeScoreTextView: TextView? = null
    private var scoreLayout: LinearLayout? = null
    private var refreshButton: ImageButton? = null
    private var settingsButton: ImageButton? = null
    private var searchIcon: ImageButton? = null
    /**
     * Map returned by onRetainNonConfigurationInstance before a configuration change, or null when
     * the activity starts fresh.
     */
    private var retainedHashMap: HashMap<String, Any>? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.driver_signature_activity)
        res = resources
        customProgressDialog = CustomProgressDialog(this)
        confirmButton = findViewById<View>(R.id.confirmButton) as Button
        refreshButton = findViewById<View>(R.id.refreshButton) as ImageButton
        settingsButton = findViewById<View>(R.id.settingsButton) as ImageButton
        var cancelButton: Button = findViewById<View>(R.id.cancelButton) as Button
        refreshButton?.visibility = View.INVISIBLE
        settingsButton?.visibility = View.INVISIBLE
        agreeCheckBox = findViewById<View>(R.id.driver_signature_checkbox) as CheckBox
        driver_sinature_signhere_img = findViewById<View>(R.id.nosignImage) as ImageView
        driver_sinature_signhere_img1 = findViewById<View>(R.id.nosignImage1) as ImageView
        searchIcon = findViewById<View>(R.id.searchIcon) as ImageButton
        searchIcon?.visibility = View.GONE

        routeScoreTextView = findViewById<View>(R.id.routeScoreTextView) as TextView
        scoreLayout = findViewById<View>(R.id.scoreLayout) as LinearLayout

        val declarationText = findViewById<View>(R.id.declarationText) as TextView
        declarationText.setText(R.string.driver_declaration)

        serviceOrderManager = ServiceOrderManager(this.getApplicationContext())

        // Set up accept button event
        confirmButton?.let {
            it.setOnClickListener { acceptButtonClicked() }
        }

        // Disable accept button until signature has been provided
        disableConfirmButton()

        // Clears both pads before closing, so no strokes are left behind and nothing is uploaded.
        cancelButton.setOnClickListener {
            mSignature?.doClear()
            mSignature1?.doClear()
            finish()
        }

        // Set today's date as default
        date = intent.extras?.getString("date") ?: Utils.getDateAsYMD(Utils.today())

        // The safe cast yields null when there is no retained instance or it is not a HashMap, and
        // the containsKey check below then fails.
        retainedHashMap = lastNonConfigurationInstance as? HashMap<String, Any>

        mContent = findViewById<View>(R.id.linearLayout) as LinearLayout
        mContent1 = findViewById<View>(R.id.linearLayout1) as LinearLayout

        innerlayout = findViewById<View>(R.id.innerlinearLayout) as LinearLayout
        innerlayout1 = findViewById<View>(R.id.innerlinearLayout1) as LinearLayout

        eraserlayout = findViewById<View>(R.id.eraserlayout) as LinearLayout
        eraserlayout1 = findViewById<View>(R.id.eraserlayout1) as LinearLayout

        surface_sign1 = findViewById<View>(R.id.surface_sign1) as RelativeLayout
        surface_sign2 = findViewById<View>(R.id.surface_sign2) as RelativeLayout

        frameLayout = findViewById<View>(R.id.frameLayout) as FrameLayout
        frameLayout1 = findViewById<View>(R.id.frameLayout1) as FrameLayout

        signTypeTxt = findViewById<View>(R.id.sign_type_txt) as TextView
        signTypeTxt1 = findViewById<View>(R.id.sign_type_txt1) as TextView

        // Create new empty signature view
        mSignature = ServiceOrderSignatureView(this, null)

        // Load previously written signature (in case of app interruption during signing)
        if (retainedHashMap?.containsKey("signature_sequences") == true) {
            // Only the first pad gets its strokes back; the second pad always starts empty.
            mSignature ?. let {
                it.sequences = this.retainedHashMap?.get("signature_sequences") as Vector<ServiceOrderSignatureView.PointSequence>
            }
        }
        // A fully transparent background lets the container's drawables show through behind the
        // strokes.
        mSignature?.setBackgroundColor(Color.parseColor("#00000000"))

        //Dynamically generating Bitmap from views

        linearLayout = findViewById<View>(R.id.surface) as LinearLayout

        //Called when touched to signature view
        mSignature?.setOnTouchListener { v, event ->

            surface_sign1?.setBackground(getDrawable(R.drawable.driver_signature_box))

            driver_sinature_signhere_img?.setVisibility(View.GONE)
            innerlayout?.setVisibility(View.GONE)

            eraserlayout?.setVisibility(View.VISIBLE)

            frameLayout?.setBackground(getDrawable(R.drawable.driver_inner_box_color1))
            signTypeTxt?.setTextColor((getColor(R.color._39414d)))
            // Confirm is enabled only when both pads have been touched since their last clear. For
            // example, touching the first pad while the second pad's eraser is GONE keeps confirm
            // disabled.
            if (eraserlayout?.getVisibility() == View.VISIBLE && eraserlayout1?.getVisibility() == View.VISIBLE)
                enableConfirmButton()
            else
                disableConfirmButton()
            // Returning false lets the view handle the touch itself, so the stroke is still drawn.
            false
        }

        // Add signature pad to its container
        mContent?.addView(
            mSignature,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        mSignature1 = ServiceOrderSignatureView(this, null)
        mSignature1?.setBackgroundColor(Color.parseColor("#00000000"))
        mSignature1?.setOnTouchListener { v, event ->

            surface_sign2?.setBackground(getDrawable(R.drawable.driver_signature_box))

            driver_sinature_signhere_img1?.setVisibility(View.GONE)
            innerlayout1?.setVisibility(View.GONE)

            eraserlayout1?.setVisibility(View.VISIBLE)

            frameLayout1?.setBackground(getDrawable(R.drawable.driver_inner_box_color1))
            signTypeTxt1?.setTextColor((getColor(R.color._39414d)))
            // Same check as on the first pad, so the order in which the two pads are touched does
            // not matter.
            if (eraserlayout?.getVisibility() == View.VISIBLE && eraserlayout1?.getVisibility() == View.VISIBLE)
                enableConfirmButton()
            else
                disableConfirmButton()


            false
        }
        mContent1?.addView(
            mSignature1,
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )

        // Puts the first pad back into its unsigned look. Confirm is disabled whatever the other
        // pad's state is.
        eraserlayout?.setOnClickListener {
            mSignature?.doClear()
            driver_sinature_signhere_img?.setVisibility(View.VISIBLE)
            innerlayout?.setVisibility(View.VISIBLE)
            eraserlayout?.setVisibility(View.GONE)
            frameLayout?.setBackground(getDrawable(R.drawable.driver_inner_box_color))
            surface_sign1?.setBackground(getDrawable(R.drawable.driver_dotted))
            signTypeTxt?.setTextColor((getColor(R.color._8fa0ba)))
            disableConfirmButton()
        }


        eraserlayout1?.setOnClickListener {
            mSignature1?.doClear()
            driver_sinature_signhere_img1?.setVisibility(View.VISIBLE)
            innerlayout1?.setVisibility(View.VISIBLE)
            eraserlayout1?.setVisibility(View.GONE)
            frameLayout1?.setBackground(getDrawable(R.drawable.driver_inner_box_color))
            surface_sign2?.setBackground(getDrawable(R.drawable.driver_dotted))
            signTypeTxt1?.setTextColor(getColor(R.color._8fa0ba))
            disableConfirmButton()

        }

        // This surface view is what takeSignature draws into the bitmap, so the capture covers
        // whatever the surface layout contains.
        mView = linearLayout

        (applicationContext as CacheData).saveDriverSignatureURL(date, false)

    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        updateTotalRouteScore()
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Checks that a signature was given and the declaration was accepted,
     * then saves and uploads the signature.
     */
    private fun acceptButtonClicked() {

        if (mSignature?.signed == false) {
            Utils.showErrorMessage(
                this, res?.getString(R.string.signature_empty),
                res?.getString(R.string.signature_error)
            )
        } else if (agreeCheckBox != null && agreeCheckBox?.isChecked()!!) {
            takeSignature()
        } else {
            Utils.showErrorMessage(
                this, res?.getString(R.string.alert_title),
                res?.getString(R.string.alert_msg)
            )
        }

    }

    private fun takeSignature() {
        // The current time in milliseconds gives each capture its own file name in internal
        // storage.
        val quality = Bitmap.CompressFormat.PNG
        val Timestamp = System.currentTimeMillis().toString() + ".jpeg"
        mView?.setDrawingCacheEnabled(true)
        // White is set before drawing, so the transparent pad backgrounds render over white in the
        // saved image.
        mView?.setBackgroundColor(Color.WHITE)
        saveMedia(mView, Timestamp)

        // Must run after saveMedia so the path refers to the file just written.
        getFilePath(Timestamp)
        Log.v("imageFilePath", "" + imageFilePath)

        // The third argument becomes the media-store id that onPostExecute passes to
        // deleteSignatureFromCamera after a successful upload.
        imageFilePath?.let { UploadImageFileTask(this, it, "").execute("") }

    }

    public fun saveMedia(v: View?, filename: String?): String? {

        // The size comes from linearLayout's current width and height, so this needs the layout to
        // have been measured.
        if (mBitmap == null) {
            mBitmap =
                linearLayout?.width?.let { linearLayout?.height?.let { it1 ->
                    Bitmap.createBitmap(
                        it,
                        it1, Bitmap.Config.ARGB_4444)
                } }
        }
        // If no bitmap exists, c is null, nothing is drawn and only the compress call below is
        // skipped too.
        val c: Canvas? = mBitmap?.let { it1 -> Canvas(it1) }
        var os: FileOutputStream? = null
        try {
            // The file lives in app-internal storage and any file of the same name is
            // overwritten.
            os = openFileOutput(filename, Context.MODE_PRIVATE)
            if (c != null) {
                v?.draw(c)
            }

            // PNG is lossless, so the quality value 90 has no effect on the output.
            mBitmap?.compress(Bitmap.CompressFormat.PNG, 90, os)
            os.flush()
            os.close()
        } catch (e: Exception) {
            // Failures are only logged; takeSignature still computes the path and starts the
            // upload.
            e.printStackTrace()
        }
        // Always returns null; callers use the file name they passed in rather than this result.
        return null
    }

    /**
     * Shows the progress dialog on the UI thread, uploads in doInBackground, and decides in
     * onPostExecute whether to close the screen.
     */
    inner class UploadImageFileTask(
        var context: Context,
        var imageFilePath: String?,
        var imageIdInDevice: String
    ) : AsyncTask<String?, Void?, Int>() {
        var dialog: ProgressDialog? = null
        override fun onPreExecute() {
            customProgressDialog.start(getString(R.string.dialog_load_image))
        }

        override fun doInBackground(vararg params: String?): Int {
            // With no path, the upload is skipped and NO_DATA is returned, which makes
            // onPostExecute close the screen.
            return imageFilePath?.let { RemoteAPI(context).syncDriverSignature(it, date) }
                ?: RemoteAPI.NO_DATA
        }


        /**
         * SUCCESS clears the pads, removes the media entry, marks the date as signed and stores
         * its route id, then finishes. INVALID_SESSION shows a logout prompt and keeps the screen
         * open, and any other result just finishes.
         */
        override fun onPostExecute(result: Int) {
            customProgressDialog.stop()
            if (result == RemoteAPI.SUCCESS) {
                try {
                    mSignature?.doClear()
                    mSignature1?.doClear()
                    // Any exception from this cleanup is printed, and finish below still runs.
                    deleteSignatureFromCamera(imageIdInDevice)
                    (applicationContext as CacheData).saveDriverSignatureURL(date, true)

                    // The route is looked up by the date converted to MM/DD/YYYY form. A missing
                    // route or CacheData instance stores an empty string.
                    Utils.setDriverSignatureRouteID(
                        CacheData.instance?.getServiceRouteIBasedOnDate(
                            Utils.getDateAsMMDDYYYY(
                                date
                            )
                        ) ?: ""
                    )

                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
                finish()
            } else if (result == RemoteAPI.INVALID_SESSION) {
                val buttonText = res?.getString(R.string.dialog_logout)
                buttonText?.let {
                    Utils.showErrorMessage(
                        context, res?.getString(R.string.session_expired),
                        res?.getString(R.string.dialog_invalid_session), buttonText
                    )
                }
            } else {
                finish()
            }
        }
    }

    private fun getFilePath(imageFileName: String) {
        // path of the saved file in the app's internal storage, without the URI scheme
        imageFilePath = Uri.fromFile(getFileStreamPath(imageFileName)).toString()
        // Drops the first six characters of the URI string; the result is the path that
        // doInBackground passes to syncDriverSignature.
        imageFilePath = imageFilePath?.substring(6)
    }

    /**
     * Called before a configuration change; onCreate reads the map back through
     * lastNonConfigurationInstance.
     */
    public override fun onRetainNonConfigurationInstance(): HashMap<String, Any> {
        // If there's an active signature in progress, save it
        val signature = HashMap<String, Any>()
        // isShown is false when the pad or any of its ancestors is not visible. In that case the
        // map is returned empty and the pad restarts blank.
        val isSigned = mSignature?.isShown()?:false
        if (mSignature != null && isSigned) {
            mSignature?.let { signature.put("signature_sequences", it.sequences) }
        }
        return signature
    }

    /**
     * Removes the captured image from the device media store.
     * @param lastImageId The media store ID of the image to be removed.
     */
    fun deleteSignatureFromCamera(lastImageId: String) {
        // Deletes rows from the external images table whose _ID equals the given id. If
        // CacheData.instance is null, nothing is deleted.
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        CacheData.instance?.contentResolver?.delete(uri, MediaStore.Images.Media._ID + "=?", arrayOf(lastImageId))
    }

    private fun enableConfirmButton(){
        confirmButton ?.setBackground(resources.getDrawable(R.drawable.bg_round_corner_4b82fa_36))
        confirmButton?.setTextColor(resources.getColor(R.color.white))
        // Both flags are set so the button neither reacts to taps nor looks active;
        // disableConfirmButton reverses each one.
        confirmButton?.isClickable = true
        confirmButton?.isEnabled = true
    }

    private  fun disableConfirmButton(){
        confirmButton ?.setBackground(resources.getDrawable(R.drawable.bg_round_corner_e1e6ed_36))
        confirmButton?.setTextColor(resources.getColor(R.color._8fa0ba))
        confirmButton?.isClickable = false
        confirmButton?.isEnabled = false
    }

    /**
     * Called from onResume, so the score is refreshed whenever the screen comes back to the
     * foreground.
     */
    fun updateTotalRouteScore() {
        if (CacheData.instance?.enableDriverScores!!) {
            (scoreLayout)?.visibility = View.GONE
            routeScoreTextView?.visibility = View.VISIBLE


            // An empty stored score is shown as 0. Otherwise the stored text is appended, for
            // example "87" gives the label followed by " 87".
            if (CacheData.instance?.getStringPreference("total_route_score")?.length == 0) {
                (routeScoreTextView)?.setText(
                    res?.getString(R.string.score_lable)
                        .toString() + " 0")
            } else {
                (routeScoreTextView)?.setText(
                    res?.getString(R.string.score_lable)
                        .toString() + " " + CacheData.instance?.getStringPreference("total_route_score")
                )
            }
        } else {
            (scoreLayout)?.visibility = View.INVISIBLE
            // With scores disabled the score layout keeps its space (INVISIBLE), while the text
            // view is removed from the layout (GONE).
            routeScoreTextView?.visibility = View.GONE
        }

    }

}
