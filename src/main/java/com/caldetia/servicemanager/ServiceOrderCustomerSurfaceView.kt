package com.caldetia.servicemanager

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import java.net.URL
import java.util.Vector

/**
 * The customer's signature box on the billing and card screens: the customer signs with a finger,
 * a signature already on the server can be shown instead, and makeBitmap() gives the image to save.
 */
class ServiceOrderCustomerSurfaceView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var mSequences = Vector<ServiceOrderSignatureView.PointSequence>()
    private var signatureCaptured = false
    private var loadedImage: Bitmap? = null
    private var text: String? = null

    private val paint = Paint().apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 5f
        isAntiAlias = true
    }
    private val textPaint = Paint().apply {
        color = Color.DKGRAY
        textSize = 32f
        isAntiAlias = true
    }

    fun setSequences(sequences: Vector<*>?) {
        mSequences = Vector(sequences?.filterIsInstance<ServiceOrderSignatureView.PointSequence>() ?: emptyList())
        signatureCaptured = mSequences.isNotEmpty()
    }

    fun setSignatureCaptured(captured: Boolean) {
        signatureCaptured = captured
    }

    fun setText(text: String?) {
        this.text = text
        invalidate()
    }

    fun update() = invalidate()

    fun clear() {
        mSequences.clear()
        loadedImage = null
        signatureCaptured = false
        invalidate()
    }

    fun doClear() = clear()

    /** Drops the stroke being drawn, keeping the finished ones. */
    fun cancel() {
        if (mSequences.isNotEmpty()) mSequences.removeAt(mSequences.size - 1)
        invalidate()
    }

    /** Shows the signature image at url (read in the background) in place of strokes. */
    fun loadImage(context: Context, url: String?) {
        if (url.isNullOrEmpty()) return
        Thread {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            }
            Handler(Looper.getMainLooper()).post {
                loadedImage = bitmap
                signatureCaptured = bitmap != null
                invalidate()
            }
        }.start()
    }

    fun makeBitmap(): Bitmap {
        val bitmap = Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.WHITE)
        draw(canvas)
        return bitmap
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> mSequences.add(ServiceOrderSignatureView.PointSequence().apply { add(event.x, event.y) })
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                if (mSequences.isEmpty()) mSequences.add(ServiceOrderSignatureView.PointSequence())
                mSequences.last().add(event.x, event.y)
                signatureCaptured = true
            }
            else -> return false
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        loadedImage?.let { canvas.drawBitmap(it, null, Rect(0, 0, width, height), null) }
        ServiceOrderSignatureView.drawSequences(canvas, mSequences, paint)
        text?.let { canvas.drawText(it, 16f, height - 16f, textPaint) }
    }
}
