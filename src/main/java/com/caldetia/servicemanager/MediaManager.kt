/*
 * Loads images into ImageViews from a disk cache in the app's external cache directory, and
 * downloads them over HTTP when needed. The cache entry for a URL or path is the file named by
 * Utils.md5_hash of that string under imageDirectoryPath, and it counts as present only when it
 * exists and is non-empty. Loaders try that cache entry first, then treat the string itself as a
 * local file path, and finally download into the cache entry. Decoding downsamples toward 320x480,
 * and the scaled loader then resizes the bitmap to fit the screen.
 */
package com.caldetia.servicemanager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.os.Environment
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.ImageView

import com.google.firebase.perf.network.FirebasePerfHttpClient

import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException

import android.view.WindowManager

import org.apache.http.HttpStatus
import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient

class MediaManager {
    /**
     * Stays null when external storage is not mounted or CacheData has no external cache dir.
     * Otherwise it ends with a slash, so hashed names can be appended directly.
     */
    private var imageDirectoryPath: String? = null

    init {
        val sdCardState = Environment.getExternalStorageState()
        if (sdCardState == Environment.MEDIA_MOUNTED) {
            val file = CacheData.getInstance().externalCacheDir
            if (file != null) {
                imageDirectoryPath = file.absolutePath + "/dispatchtrack/"
                val fle = File(imageDirectoryPath)
                if (!fle.exists()) {
                    fle.mkdirs()
                }
            }
        }
    }


    /**
     * Both cache cases decode on the calling thread. Only the download case moves to a background
     * thread, and it then decodes back on this thread. An exception from the local-path case shows
     * the bdr_2 background instead.
     */
    fun loadImageViewOnThread(imageView: ImageView?, urlString: String?, deleteImage: Boolean) {
        if(imageURLInCache(urlString)) {
            Log.d("DispatchTrack", "Loading from the cache...")
            val filePath = imageDirectoryPath + Utils.md5_hash(urlString)
            loadImageViewFromFile(imageView, filePath, deleteImage)
        } else if(imageExistsInCache(urlString)){
            try {
                loadImageViewFromFile(imageView, urlString, deleteImage)
            } catch (e:Exception) {
                imageView?.setBackgroundResource(R.drawable.bdr_2)
            }

        } else {
            Log.d("DispatchTrack", "Loading from the server...")
            downloadImageOnThread(imageView, urlString, deleteImage)
        }
    }

    /**
     * Only fills the cache: nothing is decoded, and the download runs synchronously on the calling
     * thread.
     */
    fun loadImage(urlString: String?) {
        if(imageURLInCache(urlString)) {
            Log.d("DispatchTrack", "Loading from the cache...")
        } else if(imageExistsInCache(urlString)){
            Log.d("DispatchTrack", "Loading from the file path...")
        } else {
            Log.d("DispatchTrack", "Loading from the server...")
            downloadFile(urlString)
        }
    }


    /**
     * Clears any earlier background and bitmap first, so a failed load shows image_not_available
     * rather than the previous image. Unlike loadImageViewOnThread, it never downloads, and
     * exceptions from the local-path case land in the placeholder handler here.
     */
    fun loadScaledImageView(context: Context?, imageView: ImageView?, urlString: String?) {
        imageView?.setBackgroundResource(0)
        imageView?.setImageBitmap(null)
        if (imageURLInCache(urlString)) {
            val filePath = imageDirectoryPath + Utils.md5_hash(urlString)
            loadScaledImageViewFromFile(context, imageView, filePath)
        } else {
            try {
                loadScaledImageViewFromFile(context, imageView, urlString)
            } catch (e: Exception) {
                if (imageView != null) {
                    imageView.setBackgroundResource(R.drawable.image_not_available)
                }
            }
        }
    }


    /**
     * Returns the cache entry's path when it holds data. Otherwise it returns the input string
     * unchanged, which may be null, without checking that file.
     */
    fun loadImageFilePath(context: Context?, urlString: String?): String? {

        var imageFilePath: String? = null
        if (imageURLInCache(urlString)) {
            imageFilePath = imageDirectoryPath + Utils.md5_hash(urlString)
        } else{
            imageFilePath = urlString
        }

        return imageFilePath

    }

    /**
     * Checks the hashed cache entry for the string, whereas imageExistsInCache checks the string
     * itself as a path.
     */
    fun imageURLInCache(urlString: String?): Boolean {
        var imageInCache = false
        val filePath = imageDirectoryPath + Utils.md5_hash(urlString)
        val file = File(filePath)
        if (file.exists() && file.length() > 0) {
            imageInCache = true
        }
        return imageInCache
    }



    fun imageExistsInCache(imageFilePath: String?): Boolean {
        var imageInCache = false
        val file = File(imageFilePath)
        if (file.exists() && file.length() > 0) {
            imageInCache = true
        }
        return imageInCache
    }




    private fun downloadImageOnThread(imageView: ImageView?, urlString: String?, deleteImage: Boolean) {
        val filePath = imageDirectoryPath + Utils.md5_hash(urlString)
        // Handler() binds to the looper of the calling thread, so this method must run on a thread
        // that has a Looper. handleMessage, and so the ImageView update, runs on that thread.
        val threadHandler = object : Handler()
        {
            override fun handleMessage(message:Message)
            {
                loadImageViewFromFile(imageView, filePath, deleteImage)

            }
        }

        object : Thread() {
            override fun run()
            {

                // The message is sent even when the download failed; loadImageViewFromFile then
                // finds no file and returns without changing the view.
                downloadFile(urlString)
                val messageHandler = threadHandler.obtainMessage(1)
                threadHandler.sendMessage(messageHandler)

            }
        }.start()


    }    


    /**
     * Returns the hashed cache path only when that file holds data, else null.
     */
    fun getCacheFilePath(cacheMarker:String?):String? {
        val filePath = imageDirectoryPath + Utils.md5_hash(cacheMarker)

        var fl:String? = filePath
        val file = File(filePath)
        if (!(file.exists() && file.length() > 0)) {
            fl = null
        }

        return fl
    }


    /**
     * Copies a local non-empty file into the cache entry keyed by its own path, so later
     * imageURLInCache(path) and getCacheFilePath(path) succeed. A missing or empty source does
     * nothing.
     */
    fun writeFileToCache(imageFilePath: String?) {
        val fl = File(imageFilePath)

        if (fl.exists() && fl.length() > 0) {

            val cacheMarker = imageDirectoryPath + Utils.md5_hash(imageFilePath)

            try {
                FileOutputStream(File(cacheMarker)).use { fileOutputStream ->

                    FileInputStream(fl).use { fileInputStream ->
                        val temp = ByteArray(1024)
                        var sz = fileInputStream.read(temp)

                        // read returns -1 at end of stream, which ends the copy.
                        while (sz>0) {
                            fileOutputStream.write(temp, 0, sz)
                            sz = fileInputStream.read(temp)
                        }
                        fileOutputStream.close()
                        fileInputStream.close()
                    }
                }
            } catch (e1: FileNotFoundException) {
                e1.printStackTrace()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }

        }

    }

    /**
     * Blocking download into the cache entry for urlString. FirebasePerfHttpClient.execute runs
     * the request through the client while recording it for Firebase Performance Monitoring.
     */
    private fun downloadFile(urlString: String?) {
        val filePath = imageDirectoryPath + Utils.md5_hash(urlString)

        val client = DefaultHttpClient()
        val get = HttpGet(urlString)
        
        try {
            val response = FirebasePerfHttpClient.execute(client, get)
            // Any status other than 200 closes the body and returns before a cache file is
            // created.
            if (response.statusLine.statusCode != HttpStatus.SC_OK) {
                response.entity?.content?.close()
                return
            }
            val `in` = response.entity.content


            `in`.use {
                FileOutputStream(File(filePath)).use { fileOutputStream ->
                    val temp = ByteArray(1024)
                    var sz = `in`.read(temp)
                    while (sz>0) {
                        fileOutputStream.write(temp, 0, sz)
                        sz = `in`.read(temp)
                    }
                    fileOutputStream.close()
                }
            }
        } catch (e: IOException) {
            // An IOException during the copy deletes the partial file, so it is not taken for a
            // cached image later.
            File(filePath).delete()
            e.printStackTrace()
        } catch (e: Exception) {
        }

    }


    fun loadImageViewFromFile(imageView: ImageView?, imageFilePath: String?, deleteImage: Boolean) {
        Log.d("DispatchTrack", "Loading file: $imageFilePath")

        if (imageFilePath == null) return

        val file = File(imageFilePath)
        if (!file.exists()) {
            Log.e("DispatchTrack", "File not found: $imageFilePath")
            return
        }

        // The first pass reads only the dimensions; the second pass decodes with the sample size
        // computed from them.
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.absolutePath, options)
        options.inSampleSize = calculateInSampleSize(options, 320, 480)
        options.inJustDecodeBounds = false

        try {
            val bitmap = BitmapFactory.decodeFile(file.absolutePath, options)
            imageView?.setImageBitmap(bitmap)
            Log.d("DispatchTrack", "Image loaded successfully.")

            // deleteImage makes the file one-shot: it is removed once the bitmap has been set.
            if (deleteImage && file.exists()) {
                val deleted = file.delete()
                if (deleted) {
                    Log.d("DispatchTrack", "Image file deleted successfully.")
                } else {
                    Log.e("DispatchTrack", "Failed to delete the image file.")
                }
            }
        } catch (e: OutOfMemoryError) {
            Log.e("DispatchTrack", "OutOfMemoryError while loading the image.", e)
        } catch (e: Exception) {
            Log.e("DispatchTrack", "Exception while loading the image.", e)
        }
    }


    /**
     * Returns the largest power of two that keeps both half-dimensions at or above the request
     * once divided. Example: 2000 wide by 3000 high with 320x480 gives halves 1000 and 1500. The
     * sample size 1 passes and becomes 2, 2 passes (500, 750) and becomes 4, and 4 fails because
     * 1500/4 = 375 < 480. The result is 4, which decodes to about 500x750. An image already within
     * 320x480 keeps 1.
     */
    private fun calculateInSampleSize(options:BitmapFactory.Options, reqWidth:Int, reqHeight:Int):Int {
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1


        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize >= reqHeight
                && halfWidth / inSampleSize >= reqWidth) {
                inSampleSize *= 2
            }

        }

        return inSampleSize
    }


    private fun loadScaledImageViewFromFile(context:Context?, imageView:ImageView?, imageFilePath:String?) {
        val file = File(imageFilePath)

        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        try {
            FileInputStream(file).use { BitmapFactory.decodeStream(it, null, options) }

            val imageWidth = options.outWidth
            val imageHeight = options.outHeight
            // Integer division: a 1600x1200 image gives max(5, 2) = 5, while an image under 320
            // wide and 480 high gives 0.
            val scale = Math.max(imageWidth/320, imageHeight/480)
            var scaledBitmap: Bitmap? = null


            val scaledBitmapOptions = BitmapFactory.Options()
            scaledBitmapOptions.inSampleSize = scale

            scaledBitmap = FileInputStream(file).use { BitmapFactory.decodeStream(it, null, scaledBitmapOptions) }



            val defDisplay = (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay

            val screenWidth = defDisplay.width
            // 45 pixels are taken off the display height before fitting.
            val screenHeight = defDisplay.height - 45

            if (scaledBitmap != null) {
                val sourceHeight = scaledBitmap.height
                val sourceWidth = scaledBitmap.width

                val matrix = Matrix()


                if (screenHeight>0 && screenWidth>0 && sourceHeight>0 && sourceWidth>0) {
                    val heightScale = screenHeight.toFloat() / sourceHeight
                    val widthScale = screenWidth.toFloat() / sourceWidth
                    // The smaller ratio fits the whole bitmap on screen and keeps its aspect
                    // ratio. For example, a 320x240 bitmap on a 1080x1875 area gives min(7.81,
                    // 3.375) = 3.375, producing 1080x810.
                    val scFactor = Math.min(heightScale, widthScale)
                    matrix.postScale(scFactor, scFactor)
                } else {
                    // With any zero dimension, the bitmap is copied at its own size.
                    matrix.postScale(1.0f, 1.0f)
                }

                val b = Bitmap.createBitmap(scaledBitmap, 0, 0, sourceWidth, sourceHeight, matrix, true)
                if (imageView != null) {
                    imageView.setImageBitmap(b)
                }
            }

        } catch (e:FileNotFoundException) {

            e.printStackTrace()

            if (imageView != null) {
                imageView.setBackgroundResource(R.drawable.image_not_available)
            }
        }
    }
}
