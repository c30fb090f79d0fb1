// Stand-in for LightCompressor com.abedelazizshe.lightcompressorlibrary.config.Configuration (published only on JitPack, not served by Maven).
package com.abedelazizshe.lightcompressorlibrary.config

import com.abedelazizshe.lightcompressorlibrary.VideoQuality

data class Configuration(
    val quality: VideoQuality,
    val isMinBitrateCheckEnabled: Boolean = true,
    val videoBitrateInMbps: Int? = null,
    val disableAudio: Boolean = false,
    val resizer: VideoResizer? = null,
    val videoNames: List<String>
)
