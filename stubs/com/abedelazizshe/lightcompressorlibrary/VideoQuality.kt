// Stand-in for LightCompressor com.abedelazizshe.lightcompressorlibrary.VideoQuality (published only on JitPack, not served by Maven).
package com.abedelazizshe.lightcompressorlibrary

enum class VideoQuality {
    MEDIUM
}
