/*
 * Shows a grid of service-order attachments (images, MP4 videos and PDFs), each cell with its
 * title and a video badge. The constructor fixes one cell size and padding for the whole adapter
 * from the screen-size class, and every bind reuses those values. For each item, the bind step
 * chooses a PDF placeholder, a video thumbnail or an image thumbnail. Video thumbnails are looked
 * up in a local cache file named by the MD5 hash of the URL before any network load through
 * MediaManager. Taps go to ImageOnClickListener, which either starts the image viewer by intent
 * action or asks the hosting ServiceOrderImagesScreen to download the PDF.
 */
package com.caldetia.servicemanager

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.NonNull
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.caldetia.servicemanager.room.entity.ServiceOrderImage
import org.jetbrains.annotations.NotNull
import java.io.File
import java.util.Calendar

class ServiceOrderImagesScreenAdapter(
    private val mContext: Context,
    private val picArray: ArrayList<ServiceOrderImage>?,
    private val orderId: String?,
) : RecyclerView.Adapter<ServiceOrderImagesScreenAdapter.ViewHolder>() {
    /**
     * Starting values only; the init block always replaces the width and height and may replace
     * the padding.
     */
    private var imageviewWidth = 300
    private var imageviewHeight = 300
    private var imageviewPadding = 8

    private val mediaManager: MediaManager = MediaManager()
    private var isTablet = false

    init {
        // Converts 150dp to pixels for the default cell side; at a density of 2.0 this gives 300
        // px.
        val imageWidthSpacing =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 150F, mContext.resources.displayMetrics)
                .toInt()
        val displaymetrics = DisplayMetrics()
        val windowManager = mContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displaymetrics)
        val width = displaymetrics.widthPixels
        imageviewPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4F, mContext.resources
            .displayMetrics).toInt()


        this.imageviewWidth = imageWidthSpacing
        this.imageviewHeight = imageWidthSpacing

        // Masks out the size bits. XLARGE and LARGE screens get fixed raw pixel sizes (350 or 250)
        // and 8 px padding, not dp values. Every other size class keeps the 150dp side and 4dp
        // padding.
        when (mContext.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) {
            Configuration.SCREENLAYOUT_SIZE_XLARGE -> {
                isTablet = true
                this.imageviewWidth = 350
                this.imageviewHeight = 350
                this.imageviewPadding = 8
            }

            Configuration.SCREENLAYOUT_SIZE_LARGE -> {

                this.imageviewWidth = 250
                this.imageviewHeight = 250
                this.imageviewPadding = 8
                isTablet = true
            }
        }


    }

    @NonNull
    override fun onCreateViewHolder(@NonNull parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(mContext).inflate(R.layout.grid_single, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(@NonNull holder: ViewHolder, position: Int) {
        val item = picArray?.get(position)
        item?.let {
            var text = item.title
            // An empty title becomes five spaces. A null title is passed to the TextView
            // unchanged.
            if (text?.isEmpty() == true) {
                text = "     "
            }
            holder.gridTextView.text = text
            // The gravity argument 1 is Gravity.CENTER_HORIZONTAL, so the fixed-size square sits
            // centred across the cell.
            val params = FrameLayout.LayoutParams(imageviewWidth, imageviewHeight, 1)
            holder.gridImageView.layoutParams = params
            // PDF detection runs when thumb_nail_url is non-null or the content type is PDF; other
            // items with a null thumbnail go through the video/image checks below.
            if (item.thumb_nail_url != null || item.contenttype == "application/pdf") {
                if (item.thumb_nail_url?.contains(".pdf") == true || item.contenttype == "application/pdf") {
                    // Clears any drawable left by a recycled holder so that the PDF background is
                    // not covered by an old thumbnail.
                    holder.gridImageView.setImageDrawable(null)
                    holder.gridImageView.setBackgroundResource(R.drawable.pdf_holder)
                } else if (item.contenttype.equals("video/mp4", ignoreCase = true)) {
                    loadVideoThumbnail(item, holder.gridImageView)
                } else if (item.url?.contains(".mp4") == true) {
                    loadVideoThumbnail(item, holder.gridImageView)
                } else {
                    loadImageThumbnail(item.url, holder.gridImageView)
                }

            } else if (item.contenttype.equals("video/mp4", ignoreCase = true)) {
                loadVideoThumbnail(item, holder.gridImageView)
            } else if (item.url?.contains(".mp4") == true) {
                loadVideoThumbnail(item, holder.gridImageView)
            } else {
                loadImageThumbnail(item.url, holder.gridImageView)
            }
            // The badge follows only the content type. An item detected as video solely by a
            // ".mp4" URL gets a thumbnail but no badge.
            holder.gridIcon.visibility =
                if (item.contenttype.equals("video/mp4", ignoreCase = true)) View.VISIBLE else View.GONE

            // A new listener is set on each bind and captures this position. When orderId is null,
            // a tap does nothing.
            holder.gridImageView.setOnClickListener {
                orderId?.let { it1 -> ImageOnClickListener(mContext, position, picArray, it1).onClick(holder.gridImageView) }

            }

        }
    }

    /**
     * A null list counts as empty, so onBindViewHolder is never called for it.
     */
    override fun getItemCount(): Int {
        if (picArray != null)
            return picArray.size
        else
            return 0
    }

    inner class ViewHolder(@NotNull view: View) : RecyclerView.ViewHolder(view) {
        val gridImageView: ImageView = view.findViewById(R.id.grid_image) as ImageView
        val gridIcon: ImageView = view.findViewById(R.id.grid_icon_video) as ImageView
        val gridTextView: TextView = view.findViewById(R.id.grid_text) as TextView
    }


    /**
     * A null URL sets nothing, so a recycled view keeps whatever image it showed before.
     */
    private fun loadImageThumbnail(url: String?, imageView: ImageView) {
        val manager = MediaManager()
        url?.let {
            manager.loadImageViewOnThread(imageView, url, false)
        }
    }

    private fun loadVideoThumbnail(item: ServiceOrderImage, imageView: ImageView) {
        val cacheDir = CacheData.getInstance().externalCacheDir
        val videoFilePath = cacheDir?.absolutePath + "/dispatchtrack/"
        val localFileName: String =
            videoFilePath + Utils.md5_hash(item.url)
        var noExtensionFileName: String? = null
        if (item.url?.contains(".mp4") == true || item.url?.contains(
                "http"
            ) == true
        ) {
            if (item.url != null) {
                // File name is the part after "<buffer_id>/" without its extension
                val videoPathSplitB = item.url!!.split(item.buffer_id.toString() + "/")
                // For a URL ".../42/clip.mp4" with buffer_id 42, the split yields "clip". When the
                // "42/" segment is absent, the name is an empty string.
                noExtensionFileName = if (videoPathSplitB.size > 1) videoPathSplitB[1].substringBeforeLast('.') else ""

            }
            // Both cache hits, by bare name here or by full URL below, display the same MD5-named
            // local file.
            if (mediaManager.imageURLInCache(noExtensionFileName)) {
                loadThumbnailFromCache(localFileName, imageView)
            } else if (item.url != null) {
                // Checks the cache again by the full URL before loading; if a copy
                // exists, the cached file is shown in place of the network load.
                if (mediaManager.imageURLInCache(item.url)) {
                    loadThumbnailFromCache(localFileName, imageView)
                } else {
                    mediaManager.loadImageViewOnThread(imageView, item.url, false)
                }
            }

        } else {
            // URLs with neither ".mp4" nor "http", such as local paths, go straight to Glide with
            // no cache check.
            Glide.with(mContext).load(item.url).into(imageView)
        }
    }

    /**
     * Glide first shows a 10%-size version, then the full frame. Both the source and the
     * transformed results are kept in Glide's disk cache.
     */
    private fun loadThumbnailFromCache(filePath: String, imageView: ImageView) {
        Glide.with(mContext)
            .load(Uri.fromFile(File(filePath)))
            .thumbnail(0.1f)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .into(imageView)
    }


    inner class ImageOnClickListener(
        private val context: Context?,
        private val position: Int,
        private val picArray: ArrayList<ServiceOrderImage>?,
        private val orderId: String,
    ) : View.OnClickListener {

        override fun onClick(v: View) {
            // Seconds since the epoch. It falls back to the current time unless the image supplies
            // its own.
            var timestamp = Calendar.getInstance().timeInMillis / 1000
            val image = picArray?.get(position)
            if (image?.timestamp != null)
                timestamp = image.timeStamp.timeInMillis / 1000

            if (image != null) {
                // Only non-PDF items with a thumbnail URL open the viewer. A non-PDF item with a
                // null thumbnail does nothing on tap.
                if (image.thumb_nail_url != null &&
                    !image.thumb_nail_url!!.contains(".pdf") && image.contenttype != "application/pdf"
                ) {

                    // Resolved by intent action, so an activity must declare this action. The
                    // timestamp extra is in seconds.
                    val singleImageActivity = Intent("com.caldetia.servicemanager.image_selected_view")
                    singleImageActivity.putExtra("position", position)
                    singleImageActivity.putExtra("order_id", orderId)
                    singleImageActivity.putExtra("url", image.url)
                    singleImageActivity.putExtra("timestamp", timestamp)
                    context?.startActivity(singleImageActivity)
                    return
                }
            }

            // The download starts only when the URL, title and attachment_id are all non-null. The
            // context must be a ServiceOrderImagesScreen, because the cast throws otherwise.
            if (image != null && (image.thumb_nail_url != null && image.thumb_nail_url!!.contains(".pdf") || image.contenttype == "application/pdf")) {
                image.url?.let { url ->
                    if (image.title != null && image.attachment_id != null) {
                        (context as ServiceOrderImagesScreen).downloadPdfOnThread(url, image.title.toString(), image.buffer_id.toString())
                    }

                }
            }
        }
    }
}
