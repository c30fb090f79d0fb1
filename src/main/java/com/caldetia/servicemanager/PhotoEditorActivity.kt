/*
 * Runs a photo editing screen for the image file whose path arrives in the "imagePath" intent
 * extra. The file is decoded off the main thread, downscaled and rotated by its EXIF orientation,
 * then shown in a PhotoEditorView wrapped by a PhotoEditor for brush drawing. OptionsDialog packs
 * the chosen mode, size, opacity and color into a BrushState and passes it back through its
 * listener to setEditorState. Saving snapshots the editor view, crops transparent edges,
 * overwrites the source file as JPEG and finishes with RESULT_OK. The editor is only created once
 * decoding ends, so every button handler first checks it for null.
 */
package com.caldetia.servicemanager

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.media.ExifInterface
import android.os.AsyncTask
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.TooltipCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair

import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.PhotoEditorView
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder

import java.io.FileOutputStream
import java.io.IOException

import uz.shift.colorpicker.LineColorPicker

class PhotoEditorActivity : AppCompatActivity() {

    /**
     * Stays null until the decoder callback runs createEditor, so undo, redo, save and the options
     * dialog do nothing before then.
     */
    private var photoEditor: PhotoEditor? = null
    private var photoEditorView: PhotoEditorView? = null
    private var textStatus: TextView? = null
    /**
     * The same path is read by the decoder and later overwritten by onSaveClick.
     */
    private var photoPath: String? = null
    /**
     * Starts as the screen size and is replaced by the image view's laid-out size in the global
     * layout callback.
     */
    private var photoWidth: Int = 0
    private var photoHeight: Int = 0

    private var optionsDialog: OptionsDialog? = null

    var progressBar: ProgressBar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_photo_editor)
        photoPath = intent.getStringExtra("imagePath")
        progressBar = findViewById(R.id.progressBar)
        textStatus = findViewById(R.id.textStatus)
        photoEditorView = findViewById(R.id.photoEditorView)
        photoEditorView?.source?.drawingCacheQuality = View.DRAWING_CACHE_QUALITY_HIGH

        // Prepare dialogs
        optionsDialog = OptionsDialog(this, object : OptionsDialog.OptionsListener {
            override fun onStateChanged(state: BrushState?) {
                // Update photo editor state
                setEditorState(state)
            }
        })

        // Get screen dimensions
        val dim = screenDimensions
        // At this point no layout has happened, so these screen values are the ones the decoder
        // below receives.
        photoWidth = dim.first
        photoHeight = dim.second

        // Once laid out, take the image view's size as the photo dimensions
        photoEditorView?.source?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // A null view or source gives 0 for both dimensions.
                photoWidth = if (photoEditorView != null && photoEditorView!!.source != null) photoEditorView!!.source!!.width else 0
                photoHeight = if (photoEditorView != null && photoEditorView!!.source != null) photoEditorView!!.source!!.height else 0
                // Removing the listener makes this run only once, on the first layout pass.
                if (photoEditorView != null && photoEditorView!!.source != null) photoEditorView!!.source!!.viewTreeObserver?.removeOnGlobalLayoutListener(this)
            }
        })

        // Decode photo asynchronously
        progressBar?.visibility = View.VISIBLE
        // The task copies the width and height into its own fields when it is built, so later
        // changes from the layout callback don't reach it.
        val decoder = PhotoDecoderTask(photoPath, photoWidth, photoHeight,
            object : PhotoDecodeListener {
                override fun onPhotoDecoded(image: Bitmap?) {
                    photoEditorView?.source?.setImageBitmap(image)
                    createEditor()
                    progressBar?.visibility = View.GONE
                }
            })
        // The thread pool executor lets this decode run in parallel with other AsyncTasks rather
        // than queueing behind them on the default serial executor.
        decoder.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)

        // Set tooltips
        TooltipCompat.setTooltipText(findViewById(R.id.btnUndo), getString(R.string.photo_edit_undo))
        // Undo and redo only act on what PhotoEditor has recorded, so they are no-ops before the
        // photo is decoded.
        findViewById<View>(R.id.btnUndo).setOnClickListener {
            photoEditor?.undo()
        }
        TooltipCompat.setTooltipText(findViewById(R.id.btnRedo), getString(R.string.photo_edit_redo))
        findViewById<View>(R.id.btnRedo).setOnClickListener {
            photoEditor?.redo()
        }
        TooltipCompat.setTooltipText(findViewById(R.id.btnSave), getString(R.string.photo_edit_save_image))
        // The button stays disabled until onSaveFailed re-enables it; a successful save finishes
        // the activity instead.
        findViewById<View>(R.id.btnSave).setOnClickListener { v ->
            if (photoEditor != null) {
                // Disabling the button means a second tap can't start another save while this
                // one runs.
                v.isEnabled = false
                onSaveClick()
            }
        }

        // Opening the dialog before the editor exists is ignored, because its OK button would call
        // setEditorState on a null editor.
        findViewById<View>(R.id.textTune).setOnClickListener {
            // Show options dialog
            if (photoEditor != null) {
                optionsDialog?.show()
            }
        }
    }

    /**
     * Computed on each read from the default display's metrics, in pixels.
     */
    private val screenDimensions: Pair<Int, Int>
        get() {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            val width = displayMetrics.widthPixels
            val height = displayMetrics.heightPixels
            return Pair(width, height)
        }

    /**
     * Turns brush drawing on right away, so touches on the image draw before the user opens the
     * options dialog.
     */
    private fun createEditor() {
        photoEditor = photoEditorView?.let {
            PhotoEditor.Builder(this, it)
                .build() // build photo editor sdk
        }
        photoEditor?.setBrushDrawingMode(true)
        photoEditor?.setShape(ShapeBuilder().withShapeSize(7F).withShapeColor(Color.WHITE))
    }

    /**
     * A null state, which OptionsDialog sends when one of its views is missing, takes the drawing
     * branch with brush size 0 and leaves opacity and color unchanged.
     */
    private fun setEditorState(state: BrushState?) {
        val mode = state?.mode ?: null
        textStatus?.setText(
            if ((state?.mode ?: null) == BrushState.Mode.ERASE) R.string.photo_edit_erasing else R.string.photo_edit_drawing
        )

        if (mode === BrushState.Mode.ERASE) {
            photoEditor?.brushEraser()
        }
        else {
            photoEditor?.setBrushDrawingMode(true)
            // For example, a size seek bar at progress 10 becomes a 15-pixel brush, because
            // OptionsDialog adds 5 to the progress.
            photoEditor?.brushSize = state?.size?.toFloat() ?: 0F
            if (state != null) photoEditor?.setOpacity(state.opacity)
            if (state != null) photoEditor?.brushColor = state.color
        }
    }

    /**
     * Success and failure end the save in different ways: success sets RESULT_OK and finishes the
     * activity, and failure sets RESULT_CANCELED and re-enables the save button.
     */
    private fun onSaveClick() {
        // Saving goes ahead only when the CAMERA permission is granted; otherwise it ends at once
        // through onSaveFailed.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            onSaveFailed()
            return
        }
        progressBar?.visibility = View.VISIBLE
        Toast.makeText(this, R.string.photo_edit_saving, Toast.LENGTH_LONG).show()
        // The drawing cache holds the whole editor view, image and strokes together, and it is
        // turned off again on every path that gets past the permission check.
        photoEditorView?.isDrawingCacheEnabled = true
        val croppedImage = if (photoEditorView?.drawingCache != null) {
            removeTransparency(photoEditorView!!.drawingCache)
        }
        else null
        if (croppedImage == null) {
            photoEditorView?.isDrawingCacheEnabled = false
            onSaveFailed()
            return
        }
        try {
            // Writes over the original file at photoPath, so the caller reads the edited image
            // back from the path it passed in.
            FileOutputStream(photoPath).use { out ->
                croppedImage?.compress(Bitmap.CompressFormat.JPEG, 90, out)
                photoEditorView?.isDrawingCacheEnabled = false
                setResult(RESULT_OK)
                finish()
            }
        } catch (e: IOException) {
            e.printStackTrace()
            onSaveFailed()
        }
    }

    /**
     * Undoes the UI changes of a save attempt, so the user can tap save again.
     */
    private fun onSaveFailed() {
        setResult(RESULT_CANCELED)
        progressBar?.visibility = View.GONE
        findViewById<View>(R.id.btnSave).isEnabled = true
    }

    /**
     * Crops the bitmap to the bounding box of pixels whose ARGB value is non-zero. A pixel with
     * zero alpha but some color bits set counts as content. If every pixel is 0, the bounds keep
     * their starting values and the full bitmap comes back. Example: a 4x3 bitmap with content
     * only at (1,1) and (2,1) gives smallX 1, smallY 1, largeX 2, largeY 1, so the crop is 2 wide
     * and 1 high.
     */
    private fun removeTransparency(bmp: Bitmap): Bitmap {
        var smallX = 0
        var largeX = bmp.width - 1
        var smallY = 0
        var largeY = bmp.height - 1
        val pixels = IntArray(bmp.width * bmp.height)
        // Pixels are stored row by row, so pixel (x, y) is at index y * width + x.
        bmp.getPixels(pixels, 0, bmp.width, 0, 0, bmp.width, bmp.height)

        // Detect smallX: first column holding a non-transparent pixel
        columns@ for (i in 0 until bmp.width) {
            for (j in 0 until bmp.height) {
                if (pixels[j * bmp.width + i] != 0) {
                    smallX = i
                    break@columns
                }
            }
        }

        // Detect smallY: first row holding a non-transparent pixel right of smallX
        rows@ for (i in 0 until bmp.height) {
            // Columns left of smallX are already known to be empty, so each row is scanned only
            // from smallX.
            for (j in smallX until bmp.width) {
                if (pixels[i * bmp.width + j] != 0) {
                    smallY = i
                    break@rows
                }
            }
        }

        // Detect largeX: last column holding a non-transparent pixel
        columns@ for (i in bmp.width - 1 downTo smallX) {
            // Scans end at smallX and smallY because the earlier passes proved nothing lies before
            // them.
            for (j in bmp.height - 1 downTo smallY) {
                if (pixels[j * bmp.width + i] != 0) {
                    largeX = i
                    break@columns
                }
            }
        }

        // Detect largeY: last row holding a non-transparent pixel
        rows@ for (i in bmp.height - 1 downTo smallY) {
            for (j in bmp.width - 1 downTo smallX) {
                if (pixels[i * bmp.width + j] != 0) {
                    largeY = i
                    break@rows
                }
            }
        }
        // The bounds are inclusive, hence the +1.
        val imgHeight = largeY - smallY + 1
        val imgWidth = largeX - smallX + 1
        return Bitmap.createBitmap(bmp, smallX, smallY, imgWidth, imgHeight)
    }

    /**
     * Hides a progress bar left visible by an unfinished decode or save.
     */
    override fun onDestroy() {
        super.onDestroy()
        try {
            if (progressBar != null && progressBar!!.visibility == View.VISIBLE) {
                progressBar?.visibility = View.GONE
            }
        } catch (ex: Exception) {
            // Cannot set progressBar visibility for some reason...
            ex.printStackTrace()
        }
    }

    /**
     * Holds the settings read from the dialog at the moment OK is pressed. Size is already offset
     * by 5, and opacity is the raw seek bar progress.
     */
    private class BrushState(var mode: Mode, var size: Int, var opacity: Int, var color: Int) {

        // Enums
        enum class Mode {
            BRUSH, ERASE
        }
    }

    /**
     * Builds its view and AlertDialog once, in init, and keeps them, so the controls keep their
     * values between openings of the dialog.
     */
    private class OptionsDialog(context: Context, private val listener: OptionsListener) {
        private var contentBrush: LinearLayout? = null
        private var switchBrushErase: SwitchCompat? = null
        private var seekBarSize: AppCompatSeekBar? = null
        private var seekBarOpacity: AppCompatSeekBar? = null
        private var colorPicker: LineColorPicker? = null

        private val view: View
        private val alertDialog: AlertDialog

        // Interfaces
        interface OptionsListener {
            fun onStateChanged(state: BrushState?)
        }

        // Functions
        fun show() {
            alertDialog.show()
        }

        fun dismiss() {
            alertDialog.dismiss()
        }

        private fun onPositiveButtonClick() {
            // A missing switch counts as brush mode.
            val mode = if (switchBrushErase != null && switchBrushErase!!.isChecked) BrushState.Mode.ERASE else BrushState.Mode.BRUSH
            // Progress runs from 0 to BRUSH_SIZE_MAX - 5, so adding 5 gives sizes from 5 to 30.
            val size = if (seekBarSize != null) seekBarSize!!.progress + 5 else null
            val opacity = if (seekBarOpacity != null) seekBarOpacity!!.progress else null
            val color = colorPicker?.color
            var state: BrushState? = null
            // A state is built only if all three views were found; otherwise null is passed on.
            if (size != null && opacity != null && color != null) {
                state = BrushState(mode, size, opacity, color)
            }
            // OK is the only button that notifies the listener, and setEditorState runs before the
            // dialog closes.
            listener.onStateChanged(state)
            alertDialog.dismiss()
        }

        private fun setupViews() {
            switchBrushErase = view.findViewById(R.id.switchBrushErase)
            seekBarSize = view.findViewById(R.id.seekBarSize)
            seekBarOpacity = view.findViewById(R.id.seekBarOpacity)
            colorPicker = view.findViewById(R.id.colorPicker)
            contentBrush = view.findViewById(R.id.contentBrush)

            // Control views in content
            switchBrushErase?.setOnCheckedChangeListener { buttonView, isChecked ->
                val n = contentBrush?.childCount ?: 0
                // Switching to erase disables every child of contentBrush except the color picker,
                // whose palette is swapped instead. Turning the switch off reverses this.
                for (i in 0 until n) {
                    val child = if (contentBrush != null) contentBrush!!.getChildAt(i) else null
                    if (child is LineColorPicker) {
                        setColorPickerEnabled(!isChecked)
                    } else {
                        child?.isEnabled = !isChecked
                    }
                }
            }

            // Defaults
            seekBarSize?.max = BRUSH_SIZE_MAX - 5
            // Opacity starts at progress 100 each time the dialog is built.
            seekBarOpacity?.progress = 100
            // This is the same palette that setColorPickerEnabled(true) restores.
            colorPicker?.setColors(intArrayOf(
                0xFF161616.toInt(),
                0xFFF1F3F5.toInt(),
                0xFFDEDEDE.toInt(),
                0xFF2196F3.toInt(),
                0xFFF44336.toInt(),
                0xFF2940CE.toInt()
            ))
        }

        /**
         * The picker is never actually disabled: "disabled" only means it shows the alternate
         * palette.
         */
        private fun setColorPickerEnabled(enabled: Boolean) {
            if (enabled) {
                colorPicker?.setColors(intArrayOf(
                    0xFF161616.toInt(),
                    0xFFF1F3F5.toInt(),
                    0xFFDEDEDE.toInt(),
                    0xFF2196F3.toInt(),
                    0xFFF44336.toInt(),
                    0xFF2940CE.toInt()
                ))
            }
            else {
                colorPicker?.setColors(intArrayOf(
                    0xFF999999.toInt(),
                    0xFF9C9C9C.toInt(),
                    0xFF9F9F9F.toInt(),
                    0xFFA2A2A2.toInt(),
                    0xFFA5A5A5.toInt(),
                    0xFFA8A8A8.toInt()
                ))
            }
        }

        companion object {
            /**
             * With the 5 added in onPositiveButtonClick, this is the largest brush size the dialog
             * can produce.
             */
            private const val BRUSH_SIZE_MAX = 30
        }

        /**
         * setupViews must run after view is inflated, because it looks up every control inside it.
         */
        init {
            // Inflate layout
            val inflater = LayoutInflater.from(context)
            // Inflated with no parent, because the AlertDialog supplies the container.
            view = inflater.inflate(R.layout.dialog_photo_editor_options, null, false)
            setupViews()

            // Build dialog
            val builder = AlertDialog.Builder(context)
            builder.setView(view)
            // Only OK applies settings; closing the dialog any other way leaves the editor as it
            // was.
            builder.setPositiveButton(android.R.string.ok) { dialog, _ -> onPositiveButtonClick() }
            alertDialog = builder.create()
        }
    }

    /**
     * Async decoding task for photos
     */
    class PhotoDecoderTask(private val path: String?,
                           private val photoWidth: Int,
                           private val photoHeight: Int,
                           private val listener: PhotoDecodeListener) :
                           AsyncTask<Void, Void, Bitmap>() {

        /**
         * Decodes in two passes: first the bounds only, to choose the sample size, then the
         * pixels. After that the image is turned by the EXIF angle.
         */
        override fun doInBackground(vararg params: Void?): Bitmap? {
            val options = BitmapFactory.Options()

            // Get initial dimensions
            options.inJustDecodeBounds = true
            // With inJustDecodeBounds set, this fills only outWidth and outHeight and returns no
            // bitmap.
            BitmapFactory.decodeFile(path, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, photoWidth, photoHeight)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            val bitmap = BitmapFactory.decodeFile(path, options)

            // Check rotation and rotate if necessary
            val rotation = getRotation(path)
            // For 90 or 270 degrees, the rotated bitmap has width and height swapped.
            if (rotation == 0) return bitmap
            else {
                val m = Matrix()
                m.postRotate(rotation.toFloat())
                val rotatedBitmap = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    m,
                    true
                )
                // The unrotated source is recycled as soon as the rotated copy exists, because
                // only the copy is returned.
                bitmap.recycle()
                return rotatedBitmap
            }
        }

        /**
         * AsyncTask calls this on the main thread, so the listener can safely touch views.
         */
        override fun onPostExecute(bitmap: Bitmap?) {
            listener.onPhotoDecoded(bitmap)
        }

        /**
         * Doubles the sample size while half of each side, divided by it, still meets the request.
         * Example: a 4000x3000 image requested at 1000x700 gives halves 2000 and 1500, which step
         * the size to 2 and then 4; the next check, 375 >= 700, fails, so it stays at 4 and the
         * decode is 1000x750.
         */
        private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
            // Raw height and width of image
            val height = options.outHeight
            val width = options.outWidth
            var inSampleSize = 1
            if (height > reqHeight || width > reqWidth) {
                val halfHeight: Int = height / 2
                val halfWidth: Int = width / 2

                // Calculate the largest inSampleSize value that is a power of 2 and keeps both
                // height and width larger than the requested height and width.
                while (halfHeight / inSampleSize >= reqHeight && halfWidth / inSampleSize >= reqWidth) {
                    inSampleSize *= 2
                }
            }
            return inSampleSize
        }

        /**
         * Any exception, and any orientation other than the three pure rotations (mirrored ones
         * included), gives 0, meaning no rotation.
         */
        private fun getRotation(path: String?): Int {
            var orientation = ExifInterface.ORIENTATION_NORMAL
            try {
                val exif: ExifInterface? = if (path != null) ExifInterface(path) else null
                if (exif != null) {
                    orientation = exif.getAttributeInt(
                        ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL
                    )
                }
            } catch (e: IOException) {
                e.printStackTrace()
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            return when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        }
    }

    /**
     * Async photo decoder callback interface
     */
    interface PhotoDecodeListener {
        /**
         * The image may be null if decoding produced no bitmap.
         */
        fun onPhotoDecoded(image: Bitmap?)
    }
}
