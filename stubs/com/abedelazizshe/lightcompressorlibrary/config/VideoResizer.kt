// Stand-in for LightCompressor com.abedelazizshe.lightcompressorlibrary.config.VideoResizer (published only on JitPack, not served by Maven).
package com.abedelazizshe.lightcompressorlibrary.config

/** Target frame size of the output. */
class VideoResizer private constructor(
    val width: Double,
    val height: Double,
    val stretch: Boolean
) {
    companion object {
        @JvmStatic
        fun matchSize(width: Double, height: Double, stretch: Boolean): VideoResizer =
            VideoResizer(width, height, stretch)
    }
}
