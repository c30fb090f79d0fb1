/*
 * Lets the user pick a document region on a captured image, cut it out with the scanner SDK, apply
 * one of six filters and write the result back over the input file. onCreate starts SDK
 * initialisation on a worker thread and loads the path passed in the intent. loadTrimImageFile
 * shows that image scaled to the edit view and runs DetectBorderTask, whose corners the user can
 * then drag. The enhance button runs TrimTask, which saves, reloads and deletes the trimmed image,
 * keeps it in mOriginalEnhanceBitmap and opens the filter panel. Each EnhanceTask filters a fresh
 * copy of that bitmap into mEnhanceBitmap, which save returns to the caller. The three AsyncTasks
 * share the activity's SDK object, bitmaps and progress dialog, and each opens and destroys its
 * own thread context.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageView
import android.widget.Spinner
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.pelrofen.scanner.ScannerSDK
import com.pelrofen.view.ImageEditView
import com.caldetia.custom.DocumentUtil

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Arrays

/**
 * Image scanner screen: trims and enhances a captured image.
 */
class ImageScannerActivity : ServiceOrderBase(), AdapterView.OnItemSelectedListener, View.OnClickListener {

    /**
     * Custom view that draws the loaded bitmap with draggable corner points; its region feeds
     * TrimTask, and its isCanTrim check gates the enhance button and the outline colour.
     */
    private var mIvEditView: ImageEditView? = null
    /**
     * The three panels below are switched by enterAddImageLayout, enterTrimLayout and
     * enterEnhanceLayout, so that one of them is visible at a time.
     */
    private var mAddImageView: View? = null
    private var mTrimView: View? = null
    private var mEnhanceView: View? = null
    /**
     * Set in onCreate from the application object; its camScannerOption chooses which filter
     * enterEnhanceLayout applies first.
     */
    override var cacheData: CacheData? = null
    /**
     * Filter buttons are looked up only when enterEnhanceLayout runs, so they stay null until the
     * first trim finishes.
     */
    private var  btnLighten: Button? = null
    private var  btnAuto: Button? = null
    private var  btnBnW: Button? = null
    private var  btnGreyColor: Button? = null
    private var  btnOriginal: Button? = null
    private var  btnMagicColor: Button? = null



    companion object {
        private const val TAG = "ImageScannerActivity"
        /**
         * Request code sent with the gallery picker and checked again in onActivityResult.
         */
        private const val REQ_CODE_GALLERY_IMPORT = 0
        /**
         * Passed to initSDK on the start-up thread in onCreate.
         */
        private const val APPKEY = "YOUR_APP_KEY"
        /**
         * Passed as the last argument of trimImage in TrimTask.
         */
        private const val TRIM_IMAGE_MAXSIDE = 3000
        /**
         * Outline colours set by MyCornorChangeListener: this one when isCanTrim passes, the next
         * one when it fails.
         */
        private const val mNormalColor = -15090532
        private const val mErrorColor = -27392
        private val sPdfTime = SimpleDateFormat("yyyy-MM-dd_HH-mm-ss")

        // get the width and height of the input image
        private fun getImageSizeBound(filepath: String?): IntArray? {
            val option = BitmapFactory.Options()
            // With inJustDecodeBounds set, decodeFile fills only outWidth and outHeight and
            // allocates no pixels, so this is cheap even for large photos.
            option.inJustDecodeBounds = true
            option.inSampleSize = 1
            BitmapFactory.decodeFile(filepath, option)
            // The decoder leaves outWidth and outHeight at -1 when it cannot read the file; in
            // that case, or when the decode was cancelled, null is returned, and getScanBoundF
            // then returns null too.
            if (!option.mCancel && option.outWidth != -1 && option.outHeight != -1) {
                val imgWidth = option.outWidth
                val imgHeight = option.outHeight
                return intArrayOf(imgWidth, imgHeight)
            } else {
                Log.d(TAG, "getImageBound error $filepath")
            }
            return null
        }

        // get the original image boundary
        private fun getScanBoundF(imgSize: IntArray?, points: IntArray?): FloatArray? {
            // With no image size nothing can be clamped, so null is returned and DetectBorderTask
            // gets no region.
            if (imgSize == null) {
                return null
            }
            // When no corners were found, the whole image is used, as x,y pairs clockwise from the
            // top-left; for example, size [1000, 800] gives [0,0, 1000,0, 1000,800, 0,800].
            if (points == null) {
                Log.d(TAG, "did not found bound")
                return floatArrayOf(
                        0f,
                        0f,  //left top
                        imgSize[0].toFloat(),
                        0f,  //right top
                        imgSize[0].toFloat(),
                        imgSize[1].toFloat(),  //right bottom
                        0f,
                        imgSize[1].toFloat() //left bottom
                )
            }
            // Expects at least eight values, four x,y pairs in the same corner order as above; a
            // shorter array throws here.
            val result = FloatArray(8)
            for (i in 0..7) {
                result[i] = points[i].toFloat()
            }
            // Clamps each pair into the image rectangle. Example with size [1000, 800]: points
            // [-5,10, 1020,0, 990,810, 3,790] become [0,10, 1000,0, 990,800, 3,790].
            for (i in 0..3) {
                val idx = i * 2
                if (result[idx] < 0) {
                    result[idx] = 0f
                }
                if (result[idx + 1] < 0) {
                    result[idx + 1] = 0f
                }
                if (result[idx] > imgSize[0]) {
                    result[idx] = imgSize[0].toFloat()
                }
                if (result[idx + 1] > imgSize[1]) {
                    result[idx + 1] = imgSize[1].toFloat()
                }
            }
            return result
        }
    }

    /**
     * Created lazily by showProgressDialog and reused by all three tasks; each task shows it in
     * onPreExecute and dismisses it in onPostExecute.
     */
    private var mProgressDialog: ProgressDialog? = null
    /**
     * Engine context handle assigned by the start-up thread in onCreate, and 0 until that thread
     * sets it; isCanTrim uses it, and onDestroy destroys it.
     */
    private var mEngineContext = 0
    /**
     * One SDK instance created in onCreate; the tasks open their own thread contexts on it.
     */
    private var mScannerSDK: ScannerSDK? = null

    /**
     * Path of the image currently loaded for trimming
     */
    private var mCurrentInputImagePath: String? = null

    /**
     * Original image area boundary calibration, trim the image bounding box
     */
    private var mLastDetectBorder: IntArray? = null

    /**
     * save trim file path
     */
    private var mOriTrimImagePath: String? = null
    /**
     * Shows the filtered result in the enhance panel.
     */
    private var mIVEnhance: ImageView? = null
    /**
     * Scaled-down trimmed image produced by TrimTask; it is only copied, never filtered itself,
     * and a new trim recycles the previous one.
     */
    private var mOriginalEnhanceBitmap: Bitmap? = null
    /**
     * Mutable copy that enhanceImage works on; bt_save writes this bitmap to disk.
     */
    private var mEnhanceBitmap: Bitmap? = null
    /**
     * Folder under the external cache dir that holds the temporary trim file; onCreate creates it
     * if it is missing.
     */
    private var mRootPath: String? = null
    /**
     * Ratio of decoded bitmap width to raw image width, set in loadTrimImageFile and passed to
     * setRegion together with full-size corners.
     */
    private var mScale = 1.0f
    /**
     * Enhance button; DetectBorderTask makes it visible only after a successful detection.
     */
    private var mBtnNext: Button? = null
    private var mSpinner: Spinner? = null
    /**
     * Input path from the "path" extra; it is loaded at start and is also the file that
     * saveBitmap2File overwrites.
     */
    private var cameraImgPath: String? = null

    /**
     * Last mode handed to EnhanceTask; -2 is also what getEnhanceMode returns for position 0 and
     * for unknown positions.
     */
    private var mEnhanceMode: Int = -2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.ac_scanner_new)

        // Built first, because mOriTrimImagePath and the folder creation below depend on it.
        mRootPath = CacheData.getInstance().externalCacheDir?.absolutePath + File.separator + "pelrofen" + File.separator + "demo_imagescanner"
        mOriTrimImagePath = mRootPath + File.separator + "oriTrim.jpg"

        cameraImgPath = intent.getStringExtra("path")
        Log.v("CAMERAPATH ", cameraImgPath.toString() + "")

        // The cast throws if the application object is not a CacheData.
        cacheData = application as CacheData

        // The display size is read only for the log line that follows.
        var metrics = DisplayMetrics();
        windowManager.defaultDisplay.getMetrics(metrics)
        Log.d("akdajsf", "" + metrics.heightPixels + ":::::" + metrics.widthPixels)

        //create root path folder
        val rootFile = File(mRootPath!!)
        // mkdirs also creates any missing parent folders.
        if (!rootFile.exists()) {
            rootFile.mkdirs()
        }
        mScannerSDK = ScannerSDK()
        // initSDK and the shared context run off the main thread, and onCreate carries on without
        // joining this thread.
        val thread = Thread {
            val code = mScannerSDK?.initSDK(this, APPKEY)
            mEngineContext = mScannerSDK?.initThreadContext() ?: 0
            Log.d(TAG, "code=$code")
        }
        thread.start()

        // Views must be bound before loading, because loadTrimImageFile switches panels and posts
        // work to mIvEditView.
        initView()

        loadTrimImageFile(cameraImgPath)

        Log.d(TAG, "cameraImgPath:::::${cameraImgPath}")


    }

    override fun onClick(v: View) {
        when (v.id) {
        // Opens a picker for any image type; the result comes back through onActivityResult with
        // REQ_CODE_GALLERY_IMPORT.
        R.id.bt_add -> {
            Log.d(TAG, "go2Gallery")
            val intent =   Intent(Intent.ACTION_GET_CONTENT).apply {
                type = "image/*"
            }
        startActivityForResult(intent, REQ_CODE_GALLERY_IMPORT)
        }
        // Leaves without saving: the caller gets RESULT_CANCELED together with the unchanged input
        // path.
        R.id.bt_back_add -> {
            val f = File(cameraImgPath)

            val it = Intent()
            it.putExtra("path",""+f.path);
            // When this activity is embedded in a parent activity, the result is set on the
            // parent, so the parent's caller is the one that sees it.
            if (parent == null) {
                setResult(Activity.RESULT_CANCELED, it);
                finish();
            } else {
                parent.setResult(Activity.RESULT_CANCELED, it);
                finish();
            }
        }
        // Returns from the filter panel to the trim panel; the corner region and the loaded bitmap
        // are kept as they were.
        R.id.bt_back_trim -> {
        enterTrimLayout()
        }
        R.id.bt_enhance -> {


            // isCanTrim checks the current corner region against the engine context; only a
            // passing region starts TrimTask, and any other case shows a toast.
            if (mIvEditView != null && mIvEditView!!.isCanTrim(mEngineContext)) {
                    startTtrim()
                } else {
                    Toast.makeText(this, R.string.bound_trim_error, Toast.LENGTH_SHORT).show()
                }

        }
        R.id.bt_save -> {

        // Writes mEnhanceBitmap over the input file and returns that same input path.
        var savePath = saveBitmap2File(mEnhanceBitmap);
        Log.d(TAG, "outputPath:::::${savePath}")
        val f = File(savePath)

        // The caller receives RESULT_OK with the path, which now holds the filtered JPEG.
        val it = Intent()
        it.putExtra("path",""+f.path);
        if (parent == null) {
            setResult(Activity.RESULT_OK, it);
            finish();
        } else {
            parent.setResult(Activity.RESULT_OK, it);
            finish();
        }
            finish()
        }
        }
    }

    /**
     * Spinner callback; position uses the same 0 to 5 mapping as the filter buttons, and nothing
     * runs until a trim has produced mOriginalEnhanceBitmap.
     */
    override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
        Log.d(TAG, "position=$position")
        if (mOriginalEnhanceBitmap != null) {

            EnhanceTask(getEnhanceMode(position)).execute()
        } else {
            Log.d(TAG, "mOriginalEnhanceBitmap=$mOriginalEnhanceBitmap")
        }
    }

    /**
     * With an empty body, the system back key does not close this screen; it ends through
     * bt_back_add or bt_save.
     */
    override fun onBackPressed() {

    }

    override fun onNothingSelected(parent: AdapterView<*>?) {}
    /**
     * Only a successful gallery pick is handled; cancelled picks and other request codes are
     * ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == REQ_CODE_GALLERY_IMPORT) {
            if (mIvEditView != null) {
                // Hides the old corners before the new image loads; DetectBorderTask shows them
                // again once it succeeds.
                mIvEditView!!.setRegionVisibility(false)
            }
            this.progressExportImage(data)

        }
    }

    /**
     * Releases the shared engine context and both bitmaps; a bitmap that is already recycled is
     * skipped.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mScannerSDK != null) {
            mScannerSDK!!.destroyContext(mEngineContext)
        }
        if (mOriginalEnhanceBitmap != null && (mOriginalEnhanceBitmap == null || !mOriginalEnhanceBitmap!!.isRecycled)) {
            mOriginalEnhanceBitmap?.recycle()
        }
        if (mEnhanceBitmap != null && (mEnhanceBitmap == null || !mEnhanceBitmap!!.isRecycled)) {
            mEnhanceBitmap?.recycle()
        }
    }

    private fun initView() {
        mAddImageView = findViewById(R.id.rl_add_image)
        mTrimView = findViewById(R.id.rl_trim)
        mEnhanceView = findViewById(R.id.ll_enhance)
        mIvEditView = findViewById(R.id.iv_trim)
        // Configures the corner handles: drawable, region hidden until detection, recolour
        // listener, and offset taken from the handle diameter dimension.
        mIvEditView?.setDrapPoint(R.drawable.dragpoint)
        mIvEditView?.setRegionVisibility(false)
        mIvEditView?.setOnCornorChangeListener(MyCornorChangeListener())
        mIvEditView?.setOffset(resources.getDimension(R.dimen.highlight_point_diameter))
        // These buttons are handled by onClick; the filter buttons get their own listeners in
        // enterEnhanceLayout.
        findViewById<View>(R.id.bt_add).setOnClickListener(this)
        findViewById<View>(R.id.bt_back_add).setOnClickListener(this)
        mBtnNext = findViewById(R.id.bt_enhance)
        mBtnNext?.setOnClickListener(this)
        findViewById<View>(R.id.bt_back_trim).setOnClickListener(this)
        findViewById<View>(R.id.bt_save).setOnClickListener(this)
        mIVEnhance = findViewById(R.id.iv_enhance)
    }

    /**
     * Each of the three layout methods makes exactly one panel visible and hides the other two.
     */
    fun enterAddImageLayout() {
        mAddImageView?.visibility = View.VISIBLE
        mEnhanceView?.visibility = View.GONE
        mTrimView?.visibility = View.GONE

    }



    fun enterTrimLayout() {
        mAddImageView?.visibility = View.GONE
        mEnhanceView?.visibility = View.GONE
        mTrimView?.visibility = View.VISIBLE

    }

     fun enterEnhanceLayout() {
         // The buttons are looked up and their listeners set each time this panel opens, so any
         // earlier listeners are replaced.
         btnAuto = findViewById(R.id.btn_auto)
         btnOriginal = findViewById(R.id.btn_original)
         btnLighten = findViewById(R.id.btn_lighten)
         btnMagicColor = findViewById(R.id.btn_magiccolor)
         btnBnW = findViewById(R.id.btn_bnw)
         btnGreyColor = findViewById(R.id.btn_grayscale)

        // The stored option picks the highlighted button and the first filter, matched while
        // ignoring case; a null or unmatched value highlights nothing and starts no task, so the
        // unfiltered trim stays on screen.
        val cams :String? = cacheData?.camScannerOption
        if (cams.equals("Auto", ignoreCase = true)) {

            // Every branch follows the same pattern: btn_selected with white text for the chosen
            // button, and rounded_white_bg with the other text colour for the remaining five.
            btnAuto?.background = ContextCompat.getDrawable(this, R.drawable.btn_selected)
            btnAuto?.setTextColor(Color.parseColor("#FFFFFF"))

            btnGreyColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnGreyColor?.setTextColor(Color.parseColor("#3870de"))

            btnOriginal?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnOriginal?.setTextColor(Color.parseColor("#3870de"))

            btnLighten?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnLighten?.setTextColor(Color.parseColor("#3870de"))

            btnMagicColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnMagicColor?.setTextColor(Color.parseColor("#3870de"))

            btnBnW?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnBnW?.setTextColor(Color.parseColor("#3870de"))

            // The task is asynchronous, so the setImageBitmap at the end of this method shows the
            // unfiltered trim first, and the task's onPostExecute then replaces it.
            if (mOriginalEnhanceBitmap != null) {

                EnhanceTask(getEnhanceMode(0)).execute()
            } else {
                Log.d(TAG, "mOriginalEnhanceBitmap=$mOriginalEnhanceBitmap")
            }

        } else if (cams.equals("Original", ignoreCase = true)) {

            // "Original" uses position 1, the same one the Original button listener below uses.
            btnOriginal?.background = ContextCompat.getDrawable(this, R.drawable.btn_selected)
            btnOriginal?.setTextColor(Color.parseColor("#FFFFFF"))

            btnGreyColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnGreyColor?.setTextColor(Color.parseColor("#3870de"))

            btnAuto?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnAuto?.setTextColor(Color.parseColor("#3870de"))

            btnLighten?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnLighten?.setTextColor(Color.parseColor("#3870de"))

            btnMagicColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnMagicColor?.setTextColor(Color.parseColor("#3870de"))

            btnBnW?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnBnW?.setTextColor(Color.parseColor("#3870de"))

            if (mOriginalEnhanceBitmap != null) {

                EnhanceTask(getEnhanceMode(1)).execute()
            } else {
                Log.d(TAG, "mOriginalEnhanceBitmap=$mOriginalEnhanceBitmap")
            }
        } else if (cams.equals("Lighten", ignoreCase = true)) {

            // "Lighten" uses position 2.
            btnLighten?.background = ContextCompat.getDrawable(this, R.drawable.btn_selected)
            btnLighten?.setTextColor(Color.parseColor("#FFFFFF"))

            btnGreyColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnGreyColor?.setTextColor(Color.parseColor("#3870de"))

            btnOriginal?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnOriginal?.setTextColor(Color.parseColor("#3870de"))

            btnAuto?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnAuto?.setTextColor(Color.parseColor("#3870de"))

            btnMagicColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnMagicColor?.setTextColor(Color.parseColor("#3870de"))

            btnBnW?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnBnW?.setTextColor(Color.parseColor("#3870de"))

            if (mOriginalEnhanceBitmap != null) {

                EnhanceTask(getEnhanceMode(2)).execute()
            } else {
                Log.d(TAG, "mOriginalEnhanceBitmap=$mOriginalEnhanceBitmap")
            }
        } else if (cams.equals("Magic Color", ignoreCase = true)) {

            // "Magic Color" uses position 3.
            btnMagicColor?.background = ContextCompat.getDrawable(this, R.drawable.btn_selected)
            btnMagicColor?.setTextColor(Color.parseColor("#FFFFFF"))

            btnGreyColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnGreyColor?.setTextColor(Color.parseColor("#3870de"))

            btnOriginal?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnOriginal?.setTextColor(Color.parseColor("#3870de"))

            btnLighten?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnLighten?.setTextColor(Color.parseColor("#3870de"))

            btnAuto?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnAuto?.setTextColor(Color.parseColor("#3870de"))

            btnBnW?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnBnW?.setTextColor(Color.parseColor("#3870de"))

            if (mOriginalEnhanceBitmap != null) {

                EnhanceTask(getEnhanceMode(3)).execute()
            } else {
                Log.d(TAG, "mOriginalEnhanceBitmap=$mOriginalEnhanceBitmap")
            }
        } else if (cams.equals("Gray Scale", ignoreCase = true)) {

            // "Gray Scale" uses position 4.
            btnGreyColor?.background = ContextCompat.getDrawable(this, R.drawable.btn_selected)
            btnGreyColor?.setTextColor(Color.parseColor("#FFFFFF"))

            btnOriginal?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnOriginal?.setTextColor(Color.parseColor("#3870de"))

            btnLighten?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnLighten?.setTextColor(Color.parseColor("#3870de"))

            btnMagicColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnMagicColor?.setTextColor(Color.parseColor("#3870de"))

            btnBnW?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnBnW?.setTextColor(Color.parseColor("#3870de"))

            btnAuto?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnAuto?.setTextColor(Color.parseColor("#3870de"))

            if (mOriginalEnhanceBitmap != null) {

                EnhanceTask(getEnhanceMode(4)).execute()
            } else {
                Log.d(TAG, "mOriginalEnhanceBitmap=$mOriginalEnhanceBitmap")
            }
        } else if (cams.equals("Black and White", ignoreCase = true)) {

            // "Black and White" uses position 5.
            btnBnW?.background = ContextCompat.getDrawable(this, R.drawable.btn_selected)
            btnBnW?.setTextColor(Color.parseColor("#FFFFFF"))

            btnGreyColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnGreyColor?.setTextColor(Color.parseColor("#3870de"))

            btnOriginal?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnOriginal?.setTextColor(Color.parseColor("#3870de"))

            btnLighten?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnLighten?.setTextColor(Color.parseColor("#3870de"))

            btnMagicColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnMagicColor?.setTextColor(Color.parseColor("#3870de"))

            btnAuto?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnAuto?.setTextColor(Color.parseColor("#3870de"))

            if (mOriginalEnhanceBitmap != null) {

                EnhanceTask(getEnhanceMode(5)).execute()
            } else {
                Log.d(TAG, "mOriginalEnhanceBitmap=$mOriginalEnhanceBitmap")
            }
        }

        // Each button listener repeats the highlighting for its own position, so a tap overrides
        // the stored option for this screen only; cacheData is not changed.
        btnAuto?.setOnClickListener()  {
            btnAuto?.background = ContextCompat.getDrawable(this, R.drawable.btn_selected)
            btnAuto?.setTextColor(Color.parseColor("#FFFFFF"))

            btnGreyColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnGreyColor?.setTextColor(Color.parseColor("#3870de"))

            btnOriginal?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnOriginal?.setTextColor(Color.parseColor("#3870de"))

            btnLighten?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnLighten?.setTextColor(Color.parseColor("#3870de"))

            btnMagicColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnMagicColor?.setTextColor(Color.parseColor("#3870de"))

            btnBnW?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnBnW?.setTextColor(Color.parseColor("#3870de"))

            // Same guard as in the branches above: no filter runs before a trim has produced the
            // source bitmap.
            if (mOriginalEnhanceBitmap != null) {

                EnhanceTask(getEnhanceMode(0)).execute()
            } else {
                Log.d(TAG, "mOriginalEnhanceBitmap=$mOriginalEnhanceBitmap")
            }
        }

        // Position 1, the same as the "Original" option branch.
        btnOriginal?.setOnClickListener()  {
            btnOriginal?.background = ContextCompat.getDrawable(this, R.drawable.btn_selected)
            btnOriginal?.setTextColor(Color.parseColor("#FFFFFF"))

            btnGreyColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnGreyColor?.setTextColor(Color.parseColor("#3870de"))

            btnAuto?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnAuto?.setTextColor(Color.parseColor("#3870de"))

            btnLighten?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnLighten?.setTextColor(Color.parseColor("#3870de"))

            btnMagicColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnMagicColor?.setTextColor(Color.parseColor("#3870de"))

            btnBnW?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnBnW?.setTextColor(Color.parseColor("#3870de"))

            if (mOriginalEnhanceBitmap != null) {

                EnhanceTask(getEnhanceMode(1)).execute()
            } else {
                Log.d(TAG, "mOriginalEnhanceBitmap=$mOriginalEnhanceBitmap")
            }
        }

        btnLighten?.setOnClickListener()  {
            btnLighten?.background = ContextCompat.getDrawable(this, R.drawable.btn_selected)
            btnLighten?.setTextColor(Color.parseColor("#FFFFFF"))

            btnGreyColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnGreyColor?.setTextColor(Color.parseColor("#3870de"))

            btnOriginal?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnOriginal?.setTextColor(Color.parseColor("#3870de"))

            btnAuto?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnAuto?.setTextColor(Color.parseColor("#3870de"))

            btnMagicColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnMagicColor?.setTextColor(Color.parseColor("#3870de"))

            btnBnW?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnBnW?.setTextColor(Color.parseColor("#3870de"))

            if (mOriginalEnhanceBitmap != null) {

                EnhanceTask(getEnhanceMode(2)).execute()
            } else {
                Log.d(TAG, "mOriginalEnhanceBitmap=$mOriginalEnhanceBitmap")
            }
        }

        btnMagicColor?.setOnClickListener()  {
            btnMagicColor?.background = ContextCompat.getDrawable(this, R.drawable.btn_selected)
            btnMagicColor?.setTextColor(Color.parseColor("#FFFFFF"))

            btnGreyColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnGreyColor?.setTextColor(Color.parseColor("#3870de"))

            btnOriginal?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnOriginal?.setTextColor(Color.parseColor("#3870de"))

            btnLighten?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnLighten?.setTextColor(Color.parseColor("#3870de"))

            btnAuto?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnAuto?.setTextColor(Color.parseColor("#3870de"))

            btnBnW?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnBnW?.setTextColor(Color.parseColor("#3870de"))

            if (mOriginalEnhanceBitmap != null) {

                EnhanceTask(getEnhanceMode(3)).execute()
            } else {
                Log.d(TAG, "mOriginalEnhanceBitmap=$mOriginalEnhanceBitmap")
            }
        }

        // Position 4, the same as the "Gray Scale" option branch.
        btnGreyColor?.setOnClickListener()  {
            btnGreyColor?.background = ContextCompat.getDrawable(this, R.drawable.btn_selected)
            btnGreyColor?.setTextColor(Color.parseColor("#FFFFFF"))

            btnOriginal?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnOriginal?.setTextColor(Color.parseColor("#3870de"))

            btnLighten?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnLighten?.setTextColor(Color.parseColor("#3870de"))

            btnMagicColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnMagicColor?.setTextColor(Color.parseColor("#3870de"))

            btnBnW?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnBnW?.setTextColor(Color.parseColor("#3870de"))

            btnAuto?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnAuto?.setTextColor(Color.parseColor("#3870de"))


            if (mOriginalEnhanceBitmap != null) {

                EnhanceTask(getEnhanceMode(4)).execute()
            } else {
                Log.d(TAG, "mOriginalEnhanceBitmap=$mOriginalEnhanceBitmap")
            }
        }

        btnBnW?.setOnClickListener()  {
            btnBnW?.background = ContextCompat.getDrawable(this, R.drawable.btn_selected)
            btnBnW?.setTextColor(Color.parseColor("#FFFFFF"))

            btnGreyColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnGreyColor?.setTextColor(Color.parseColor("#3870de"))

            btnOriginal?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnOriginal?.setTextColor(Color.parseColor("#3870de"))

            btnLighten?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnLighten?.setTextColor(Color.parseColor("#3870de"))

            btnMagicColor?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnMagicColor?.setTextColor(Color.parseColor("#3870de"))

            btnAuto?.background = ContextCompat.getDrawable(this, R.drawable.rounded_white_bg)
            btnAuto?.setTextColor(Color.parseColor("#3870de"))

            if (mOriginalEnhanceBitmap != null) {

                EnhanceTask(getEnhanceMode(5)).execute()
            } else {
                Log.d(TAG, "mOriginalEnhanceBitmap=$mOriginalEnhanceBitmap")
            }
        }

        // Shown at once; any EnhanceTask started above replaces it when it finishes.
        mIVEnhance?.setImageBitmap(mOriginalEnhanceBitmap)

        mAddImageView?.visibility = View.GONE
        mEnhanceView?.visibility = View.VISIBLE
        mTrimView?.visibility = View.GONE

    }

    /**
     * Needs both the output path and a loaded input; if either is empty, nothing happens and no
     * dialog is shown.
     */
    private fun startTtrim() {
        if (TextUtils.isEmpty(mOriTrimImagePath)) {
            return
        }
        if (!TextUtils.isEmpty(mCurrentInputImagePath)) {
            TrimTask(mCurrentInputImagePath).execute()
        }
    }

    private fun showProgressDialog() {
        // One dialog per activity, created on first use with progress 0 and the working message.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.progress = 0
            mProgressDialog!!.setMessage(resources.getString(R.string.a_msg_working))
        }
        mProgressDialog!!.show()
    }

    /**
     * Does nothing if no dialog has been created yet.
     */
    fun dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog!!.dismiss()
        }
    }

    /**
     * Writes src as JPEG at quality 100 to cameraImgPath, replacing the input file.
     */
    fun saveBitmap2File(src: Bitmap?): String? {
        var fos: FileOutputStream? = null
        val outPutFilePath =
                cameraImgPath
        try {
            fos = FileOutputStream(outPutFilePath)
            if (src != null) {
                src.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            }
        } catch (e: FileNotFoundException) {
            Log.e(TAG, "FileNotFoundException", e)
        } finally {
            if (fos != null) {
                try {
                    fos.close()
                } catch (e: IOException) {
                    Log.e(TAG, "IOException", e)
                }
            }
        }
        Log.d(TAG, "saveBitmap2File, outPutFilePath=$outPutFilePath")
        return outPutFilePath
    }

    /**
     * Checks only the end of the path, matching case: "a.jpg" and "b.png" pass, but "c.JPG" and
     * "d.jpeg" do not.
     */
    fun isValidImage(path: String): Boolean {
        return (!TextUtils.isEmpty(path) && (path.endsWith("png")
                || path.endsWith("jpg")))
    }

    /**
     * Resolves the picked Uri to a file path through DocumentUtil; an empty result, or a path that
     * fails isValidImage, shows the illegal-file toast, and a null Uri is ignored.
     */
    private fun progressExportImage(data: Intent?) {
        if (data != null) {
            val uri = data.data
            Log.d(TAG, "data.getData()=$uri")
            if (uri != null) {
                val path = DocumentUtil.getInstance().getPath(this, uri)
                if (!TextUtils.isEmpty(path) && isValidImage(path!!)) {
                    loadTrimImageFile(path)
                } else {
                    Toast.makeText(this, R.string.a_msg_illegal, Toast.LENGTH_SHORT).show()
                }
            }
        } else {
            Log.d(TAG, "data==null")
        }
    }

    private fun loadTrimImageFile(imageFilePath: String?) {
        // A null, empty or missing path leaves the current screen unchanged.
        if (TextUtils.isEmpty(imageFilePath)) {
            Log.d(TAG, "imageFilePath is empty")
            return
        }
        val imageFile = File(imageFilePath)
        if (!imageFile.exists()) {
            Log.d(TAG, "imageFilePath is not exist")
            return
        }
        Log.d(TAG, "loadTrimImageFile, imageFilePath=$imageFilePath")
        // show trim layout
        enterTrimLayout()
        // post defers the work until after layout, so the width and height read below are the
        // view's measured size.
        mIvEditView?.post {
            val option = BitmapFactory.Options()
            option.inJustDecodeBounds = true
            BitmapFactory.decodeFile(imageFilePath, option)
            val bitmapWidth = option.outWidth
            val bitmapHeight = option.outHeight
            Log.d(TAG, "bitmapWidth=$bitmapWidth bitmapHeight=$bitmapHeight")
            // A file that does not decode to an image gives non-positive sizes and is only logged;
            // no region is set and no detection runs.
            if (bitmapWidth <= 0 || bitmapHeight <= 0) {
                Log.d(TAG, "bitmapWidth=$bitmapWidth bitmapHeight=$bitmapHeight")
            } else {
                // load bitmap
                val width = mIvEditView?.width ?: 1
                val height = mIvEditView?.height ?: 1
                if (width <= 0 || height <= 0) {
                    return@post
                }
                // Example: view 1080 x 1500, image 4000 x 3000. scaleX is 0.27 and scaleY is 0.5;
                // the smaller, 0.27, is kept, and 1/0.27 truncates to 3. BitmapFactory rounds
                // inSampleSize down to a power of two, so 2 is used and the bitmap decodes to 2000
                // x 1500.
                val scaleX = width * 1.0f / bitmapWidth
                val scaleY = height * 1.0f / bitmapHeight
                val scale = if (scaleX > scaleY) scaleY else scaleX
                // When the image is smaller than the view, 1/scale is below 1 and truncates to 0,
                // so the next line falls back to 1.
                val sampleSize = (1 / scale).toInt()
                option.inSampleSize = if (sampleSize == 0) 1 else sampleSize
                option.inJustDecodeBounds = false
                val bitmap = BitmapFactory.decodeFile(imageFilePath, option)
                // Continuing the example, 2000 / 4000 gives mScale 0.5; it is measured from the
                // decoded bitmap because the sample size actually used can differ from sampleSize.
                mScale = bitmap.width * 1.0f / bitmapWidth
                // The raw size is passed so the view can relate full-size region coordinates to
                // the scaled bitmap.
                mIvEditView?.setRawImageBounds(intArrayOf(
                        bitmapWidth,
                        bitmapHeight
                ))
                mIvEditView?.loadDrawBitmap(bitmap)
                // Recorded only after a successful load, so startTtrim and DetectBorderTask work
                // on the same file that is displayed.
                mCurrentInputImagePath = imageFilePath
                // fetch the edge
                DetectBorderTask(imageFilePath).execute()
            }
        }
    }

    /**
     * Cuts the user's region out of the full-size image, saves it to mOriTrimImagePath, reloads it
     * scaled to the edit view into mOriginalEnhanceBitmap, and then deletes the file.
     */
    inner class TrimTask(private val mPath: String?) : AsyncTask<Void?, Void?, Boolean>() {
        private var mStartTime: Long = 0
        override fun onPreExecute() {
            super.onPreExecute()
            showProgressDialog()
        }

        override fun doInBackground(vararg voids: Void?): Boolean? {
            Log.d(TAG, "TrimTask, doInBackground")
            var result = false
            mStartTime = System.currentTimeMillis()
            // Each task opens its own thread context instead of using mEngineContext, and destroys
            // it before returning.
            val contextId =
                    if (mScannerSDK != null) mScannerSDK!!.initThreadContext() else null
            System.out.println(
                    "TrimTask, initThreadContext, cost time:" + (System.currentTimeMillis() - mStartTime)
            )
            var timeStamp = System.currentTimeMillis()
            // decodeImageS returns an image handle; a null or negative handle skips all work, and
            // the task returns false.
            val image = if (mScannerSDK != null) mScannerSDK!!.decodeImageS(mPath) else null
            System.out.println(
                    "TrimTask, decodeImageS, cost time:" + (System.currentTimeMillis() - timeStamp)
            )
            if (image != null && image >= 0) {
                timeStamp = System.currentTimeMillis()
                var bound: IntArray? = null
                if (mIvEditView != null) {
                    // getRegion(false) reads the corners currently shown, including any the user
                    // dragged after detection.
                    bound = mIvEditView!!.getRegion(false)
                }
                Log.d(TAG, "bound=" + Arrays.toString(bound))
                if (contextId != null && image != null && mScannerSDK != null) {
                    //cut exceed image
                    mScannerSDK!!.trimImage(
                            contextId,
                            image,
                            bound,
                            TRIM_IMAGE_MAXSIDE
                    )
                }
                System.out.println(
                        "TrimTask, trimImage, cost time:" + (System.currentTimeMillis() - timeStamp)
                )
                timeStamp = System.currentTimeMillis()
                if (image != null && mScannerSDK != null) {
                    //after use the algorithm, we will save image back.
                    mScannerSDK!!.saveImage(image, mOriTrimImagePath, 80)
                }
                println("mOriTrimImagePath,${mOriTrimImagePath}")
                System.out.println(
                        "TrimTask, saveImage, cost time:" + (System.currentTimeMillis() - timeStamp)
                )
                timeStamp = System.currentTimeMillis()
                if (image != null && mScannerSDK != null) {
                    // The handle is released before the saved file is decoded, so from here the
                    // JPEG on disk carries the result.
                    mScannerSDK!!.releaseImage(image)
                }
                System.out.println(
                        "TrimTask, releaseImage, cost time:" + (System.currentTimeMillis() - timeStamp)
                )
                val file = File(mOriTrimImagePath)
                if (file.exists()) {
                    timeStamp = System.currentTimeMillis()
                    val option = BitmapFactory.Options()
                    option.inJustDecodeBounds = true
                    BitmapFactory.decodeFile(mOriTrimImagePath, option)
                    val bitmapWidth = option.outWidth
                    val bitmapHeight = option.outHeight
                    Log.d(TAG, "bitmapWidth=$bitmapWidth bitmapHeight=$bitmapHeight")
                    // decode the trimmed image scaled down to the view size
                    var trimBitmap: Bitmap? = null
                    // Same fitting as in loadTrimImageFile, using the edit view's size.
                    if (bitmapWidth > 0 && bitmapHeight > 0) {
                        var width = 1
                        var height = 1
                        if (mIvEditView != null) {
                            width = mIvEditView!!.width
                            height = mIvEditView!!.height
                        }
                        val scaleX = width * 1.0f / bitmapWidth
                        val scaleY = height * 1.0f / bitmapHeight
                        val scale = if (scaleX > scaleY) scaleY else scaleX
                        val sampleSize = (1 / scale).toInt()
                        option.inSampleSize = if (sampleSize == 0) 1 else sampleSize
                        option.inJustDecodeBounds = false
                        trimBitmap = BitmapFactory.decodeFile(mOriTrimImagePath, option)
                        println("trimBitmap,${trimBitmap}")
                    }
                    // The previous trim is recycled before it is replaced; mEnhanceBitmap is a
                    // separate copy, so it is not affected.
                    if (mOriginalEnhanceBitmap != null && !mOriginalEnhanceBitmap!!.isRecycled) {
                        mOriginalEnhanceBitmap!!.recycle()
                    }
                    mOriginalEnhanceBitmap = trimBitmap
                    try {
                        // File.delete reports failure by returning false; after this the bitmap is
                        // the only copy of the trim.
                        file.delete()
                    } catch (e: Exception) {
                        Log.e(TAG, "Exception", e)
                    }
                    System.out.println(
                            "TrimTask, BitmapFactory.decodeFile, cost time:" + (System.currentTimeMillis() - timeStamp)
                    )
                } else {
                    Log.d(TAG, "file is not exist")
                }
                result = true
            }
            if (contextId != null && mScannerSDK != null) {
                mScannerSDK!!.destroyContext(contextId)
            }
            System.out.println("TrimTask, cost time:" + (System.currentTimeMillis() - mStartTime))
            return result
        }

        override fun onPostExecute(aBoolean: Boolean) {
            dismissProgressDialog()
            Log.d(TAG, "result=$aBoolean")
            if (aBoolean) {
                // Copying with the bitmap's own config and mutable set to true gives enhanceImage
                // a writable bitmap; a null bitmap or config leaves mEnhanceBitmap null.
                mEnhanceBitmap =
                        if (mOriginalEnhanceBitmap != null && mOriginalEnhanceBitmap!!.config != null
                        ) mOriginalEnhanceBitmap!!.copy(
                                mOriginalEnhanceBitmap!!.config,
                                true
                        ) else null
                // Opening the panel may itself start an EnhanceTask, depending on
                // camScannerOption.
                enterEnhanceLayout()
            } else {
                Log.d(TAG, "result=$aBoolean")
            }
        }
    }

    // maps a filter button position to the scanner SDK enhance mode
    fun getEnhanceMode(arrayPosition: Int):Int {
        // Maps positions 0 to 5 (Auto, Original, Lighten, Magic Color, Gray Scale, Black and White
        // in the button listeners) to the mode passed to enhanceImage; any other position gives
        // -2, the same as position 0.
        var res = -2
        when(arrayPosition) {
            0 -> {
                res = -2
            }
            1 -> {
                res = -1
            }
            2 -> {
                res = 15
            }
            3 -> {
                res = 1
            }
            4 -> {
                res = 10
            }
            5 -> {
                res = 16
            }
        }
        return res
    }

    /**
     * Runs SDK border detection on the full-size file and, on success, places the clamped corners
     * on the edit view and shows the enhance button.
     */
    inner class DetectBorderTask(private val mPath: String?) :
            AsyncTask<Void?, Void?, Boolean>() {
        /**
         * Corners in full-image coordinates, built by getScanBoundF in the background and applied
         * on the main thread.
         */
        private var mOrginBounds: FloatArray? = null
        private var mStartTime: Long = 0
        override fun onPreExecute() {
            super.onPreExecute()
            showProgressDialog()
        }

        override fun doInBackground(vararg voids: Void?): Boolean {
            var result = false
            try {
                mStartTime = System.currentTimeMillis()
                //apply thread context from the ScannerSDK
                val contextId =
                        if (mScannerSDK != null) mScannerSDK!!.initThreadContext() else null
                System.out.println(
                        "DetectBorderTask, initThreadContext, cost time:" + (System.currentTimeMillis() - mStartTime)
                )
                //Decode image from the file path
                var timeStamp = System.currentTimeMillis()
                val image = if (mScannerSDK != null) mScannerSDK!!.decodeImageS(mPath) else null
                System.out.println(
                        "DetectBorderTask, decodeImageS, cost time:" + (System.currentTimeMillis() - timeStamp)
                )
                //detect the boundary
                mLastDetectBorder = null
                // The size read from the file header is used to clamp the detected corners.
                val imgSize = getImageSizeBound(mPath)
                if (image != null) {
                    if (image >= 0) {
                        timeStamp = System.currentTimeMillis()
                        mLastDetectBorder =
                                if (contextId != null && mScannerSDK != null) mScannerSDK!!.detectBorder(
                                        contextId,
                                        image
                                ) else null
                        System.out.println(
                                "DetectBorderTask, detectBorder, cost time:" + (System.currentTimeMillis() - timeStamp)
                        )
                        Log.d(
                                TAG,
                                "detectAndTrimImageBorder, borders=" + Arrays.toString(mLastDetectBorder)
                        )
                        timeStamp = System.currentTimeMillis()
                        // A null detection result gives the full image rectangle instead of no
                        // region.
                        mOrginBounds = getScanBoundF(imgSize, mLastDetectBorder)
                        System.out.println(
                                "DetectBorderTask, fix border, cost time:" + (System.currentTimeMillis() - timeStamp)
                        )
                        timeStamp = System.currentTimeMillis()
                        if (mScannerSDK != null) {
                            mScannerSDK!!.releaseImage(image)
                        }
                        System.out.println(
                                "DetectBorderTask, releaseImage, cost time:" + (System.currentTimeMillis() - timeStamp)
                        )
                        result = true
                    } else {
                        //if we failed to detect the Border, then we will display with origin image bounds
                        mOrginBounds = getScanBoundF(imgSize, null)
                    }
                }
                if (contextId != null && mScannerSDK != null) {
                    mScannerSDK!!.destroyContext(contextId)
                }
                System.out.println(
                        "DetectBorderTask, cost time:" + (System.currentTimeMillis() - mStartTime)
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        override fun onPostExecute(result: Boolean) {
            dismissProgressDialog()
            Log.d(TAG, "result=$result")
            if (result) {
                // Guards against a zero scale before it reaches setRegion: any value within 0.001
                // of zero becomes 1.
                if (mScale < 0.001 && mScale > -0.001) {
                    mScale = 1.0f
                }
                // set current border
                if (mOrginBounds != null) {
                    // setRegion receives the full-size corners together with mScale, the ratio of
                    // the shown bitmap to the raw image.
                    mIvEditView?.setRegion(mOrginBounds, mScale)
                    mIvEditView?.setRegionVisibility(true)
                }
                // setVisibility
                mBtnNext?.visibility = View.VISIBLE
            } else {
                Log.d(TAG, "result=$result")
            }
        }
    }

    /**
     * The mode is stored in the activity field mEnhanceMode when the task is built on the main
     * thread. doInBackground uses the mode kept by the task itself.
     */
    inner class EnhanceTask(private val mode: Int) : AsyncTask<Void?, Void?, Void?>() {
        /**
         * Set in doInBackground and read in onPostExecute on the main thread.
         */
        private var mOldBitmap: Bitmap? = null
        init {
            mEnhanceMode = mode
        }
        override fun onPreExecute() {
            super.onPreExecute()
            showProgressDialog()
        }

        override fun doInBackground(vararg voids: Void?): Void? {
            // Each run gets its own thread context, destroyed at the end of doInBackground.
            val contextId =
                    if (mScannerSDK != null) mScannerSDK!!.initThreadContext() else null
            // Every mode starts from a fresh mutable copy of the trimmed bitmap. Filters therefore
            // never stack, and switching back to position 1 shows the copy again. The previous
            // result is recycled once the new one is shown, to free its memory.
            mOldBitmap = mEnhanceBitmap
            mEnhanceBitmap =
                    if (mOriginalEnhanceBitmap != null && mOriginalEnhanceBitmap!!.config != null
                    ) mOriginalEnhanceBitmap!!.copy(
                            mOriginalEnhanceBitmap!!.config,
                            true
                    ) else null
            Log.d(TAG, "mEnhanceBitmap")
            if (contextId != null && mScannerSDK != null) {
                // call Image Enhance function, change the filter mode
                mScannerSDK!!.enhanceImage(contextId, mEnhanceBitmap, mode)
            }
            Log.d(TAG, "enhanceImage")
            if (contextId != null && mScannerSDK != null) {
                mScannerSDK!!.destroyContext(contextId)
            }
            return null
        }

        override fun onPostExecute(aVoid: Void?) {
            dismissProgressDialog()
            // On the first run, the bitmap recycled below is the copy made in
            // TrimTask.onPostExecute.
            mIVEnhance?.setImageBitmap(mEnhanceBitmap)
            if (mOldBitmap != null && !mOldBitmap!!.isRecycled) {
                mOldBitmap!!.recycle()
            }
            Log.d(TAG, "finish, EnhanceTask")
        }

    }

    /**
     * Listener handed to the edit view in initView; it acts only on corner changes.
     */
    private inner class MyCornorChangeListener : ImageEditView.OnCornorChangeListener {
        override fun onPreMove() {
        }

        override fun onPostMove() {
        }

        override fun onCornorChanged() {
            if (mIvEditView != null) {
                // Each corner move re-runs isCanTrim with the shared context, and invalidate
                // redraws the outline in the chosen colour.
                if (mIvEditView!!.isCanTrim(mEngineContext)) {
                    mIvEditView!!.setLinePaintColor(
                            mNormalColor
                    )
                } else {
                    mIvEditView!!.setLinePaintColor(
                            mErrorColor
                    )
                }
                mIvEditView!!.invalidate()
            }
        }
    }
}
