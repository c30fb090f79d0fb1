/*
 * Loads an image from a URL on a worker thread and hands it to an ImageView through a Handler that
 * runs on the thread that called fetchDrawableOnThread. fetch opens the HTTP stream, fetchDrawable
 * decodes it through FlushedInputStream, and the Handler sets the result on the view. When
 * isProgressDialogRequired is set, the decoded bitmap is first rescaled by getDrawable to fit the
 * screen and sent as a Bitmap instead of a Drawable. Both threads read that flag to agree on what
 * the message carries.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Message
import android.widget.ImageView

import com.google.firebase.perf.network.FirebasePerfHttpClient

import java.io.FilterInputStream
import java.io.IOException
import java.io.InputStream

import org.apache.http.client.methods.HttpGet
import org.apache.http.impl.client.DefaultHttpClient

class DrawableManager(private val activity: Activity, def_str: String?) {
    private var isProgressDialogRequired: Boolean = false

    private fun fetchDrawable(url: String): Drawable? {
        return try {
            FlushedInputStream(fetch(url)).use { `is` ->
                Drawable.createFromStream(`is`, "src")
            }
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }

    }

    fun fetchDrawableOnThread(urlString: String, imageView: ImageView) {
        // A Handler built with no arguments binds to the calling thread's Looper, so this method
        // must be called from a thread that has one, such as the main thread.
        val handler = object : Handler() {
            override fun handleMessage(message: Message) {
                // The cast must match what the worker put in obj; a failed fetch sends null, which
                // clears the view's image.
                if (isProgressDialogRequired) imageView.setImageBitmap(message.obj as Bitmap?)
                else imageView.setImageDrawable(message.obj as Drawable?)
                message.obj = null
            }
        }

        object : Thread() {
            override fun run() {
                val drawable = fetchDrawable(urlString)
                if (isProgressDialogRequired) {
                    var bitmap: Bitmap? = null
                    val bitmapDrawable = drawable as BitmapDrawable?
                    val b = bitmapDrawable?.bitmap
                    if (b != null) bitmap = getDrawable(this@DrawableManager.activity, b)
                    // The original is recycled only when getDrawable returned a different bitmap,
                    // since recycling the one being sent would leave nothing to show.
                    if (bitmap !== b) b?.recycle()
                    val message = handler.obtainMessage(1, bitmap)
                    handler.sendMessage(message)
                } else {
                    val message = handler.obtainMessage(1, drawable)
                    handler.sendMessage(message)
                }
            }
        }.start()
    }

    @Throws(IOException::class)
    private fun fetch(urlString: String): InputStream {
        val httpClient = DefaultHttpClient()
        val request = HttpGet(urlString)
        val response = try {
            FirebasePerfHttpClient.execute(httpClient, request)
        } catch (e: IOException) {
            httpClient.connectionManager.shutdown()
            throw e
        }
        // The returned stream owns the client: closing it, as the use block in fetchDrawable does,
        // shuts the connection manager down.
        return object : FilterInputStream(response.entity.content) {
            override fun close() {
                try {
                    super.close()
                } finally {
                    httpClient.connectionManager.shutdown()
                }
            }
        }
    }

    fun getDrawable(context: Context, bitmap: Bitmap): Bitmap {
        val displaymetrics = context.resources.displayMetrics
        val mDisplayWidth = displaymetrics.widthPixels
        val mDisplayHeight = displaymetrics.heightPixels
        val mDrawableHeight = bitmap.height
        val mDrawableWidth = bitmap.width
        val matrix = Matrix()
        // A 1080x1920 screen and a 2160x1920 bitmap give a height ratio of 1.0 and a width ratio
        // of 0.5; the smaller one scales it to 1080x960, so it fits both ways and keeps its
        // aspect. Smaller bitmaps are scaled up the same way.
        if (mDisplayHeight > 0 && mDisplayWidth > 0 && mDrawableHeight > 0 && mDrawableWidth > 0) {
            val heightRatio = mDisplayHeight.toFloat() / mDrawableHeight
            val widthRatio = mDisplayWidth.toFloat() / mDrawableWidth
            val scaleRatio = Math.min(heightRatio, widthRatio)
            matrix.postScale(scaleRatio, scaleRatio)
        } else {
            matrix.postScale(1f, 1f)
        }

        return Bitmap.createBitmap(bitmap, 0, 0, mDrawableWidth, mDrawableHeight, matrix, true)
    }

    class FlushedInputStream(inputStream: InputStream) : FilterInputStream(inputStream) {
        /**
         * Keeps skipping until n bytes are passed. When the wrapped skip returns 0, one byte is
         * read to make progress, and a -1 read ends the loop early with the shorter count.
         */
        override fun skip(n: Long): Long {
            var totalBytesSkipped = 0L
            var bytesSkipped = 0L
            while (totalBytesSkipped < n) {
                bytesSkipped = `in`.skip(n - totalBytesSkipped)
                if (bytesSkipped == 0L) {
                    val byteValue = read()
                    if (byteValue < 0)
                        break// we reached EOF
                    else
                        bytesSkipped = 1 // we read one byte
                }
                totalBytesSkipped += bytesSkipped
            }
            return totalBytesSkipped
        }
    }
}
