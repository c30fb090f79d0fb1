// Stand-in for LightCompressor com.abedelazizshe.lightcompressorlibrary.config.SaveLocation (published only on JitPack, not served by Maven).
package com.abedelazizshe.lightcompressorlibrary.config

import android.os.Environment

/** Shared storage folders an output can be saved in. */
enum class SaveLocation(val directory: String) {
    movies(Environment.DIRECTORY_MOVIES)
}
