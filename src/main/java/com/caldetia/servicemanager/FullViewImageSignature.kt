/*
 * Shows one signature image full screen, taken from the "Imageurl" extra, with a close button that
 * behaves like back. setSignature chooses how to load it through MediaManager: a cached URL, an
 * http URL fetched on a thread, or otherwise a local file path.
 */
package com.caldetia.servicemanager

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.ImageView

public class FullViewImageSignature : Activity() {

    private var imageViewFull : ImageView? = null
    private var imageViewClose : ImageView? = null
    private var imageUrl : String? = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fullviewimagesignature)
        imageViewFull = findViewById<View>(R.id.fullview_image) as ImageView
        imageViewClose = findViewById<View>(R.id.fullview_close) as ImageView

        imageUrl = intent.getStringExtra("Imageurl");

        imageViewClose?.setOnClickListener {
            onBackPressed()
        }

        setSignature(imageUrl)
    }

    private fun setSignature(imageUrl: String?) {

        val mediaManager = MediaManager()

        // The cache is checked first, so a cached http URL loads with the flag false. Only
        // uncached URLs starting with "http" take the true path.
        if (mediaManager.imageURLInCache(imageUrl)) {
            // get the image from cache
            if (imageViewFull != null && imageUrl != null) {
                mediaManager.loadImageViewOnThread(imageViewFull!!, imageUrl, false)
            }
        } else if (imageUrl != null && imageUrl.startsWith("http")) {
            imageViewFull?.let { mediaManager.loadImageViewOnThread(it, imageUrl, true) }
        } else {
            // Any exception while loading from file replaces the image with the sign_not_available
            // drawable. A null path loads nothing.
            try {
                if (imageViewFull != null && imageUrl != null) {
                    mediaManager.loadImageViewFromFile(imageViewFull!!, imageUrl,
                        false);
                }
            } catch (ex: Exception) {
                imageViewFull?.setBackgroundResource(R.drawable.sign_not_available);
            }

        }
    }
}
