/*
 * Compresses the activity's recorded video with SiliCompressor on one branch and VideoCompressor
 * on the other, and leaves the result in compressedVideoFilePath. The VideoCompressor branch
 * suspends the caller until CompressionResultListener resumes it, so the caller either continues
 * after the path is stored or gets an exception thrown. When sili is false, the function does
 * nothing.
 */
package com.caldetia.servicemanager

import android.net.Uri
import com.abedelazizshe.lightcompressorlibrary.VideoCompressor
import com.abedelazizshe.lightcompressorlibrary.VideoQuality
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.SaveLocation
import com.abedelazizshe.lightcompressorlibrary.config.SharedStorageConfiguration
import com.abedelazizshe.lightcompressorlibrary.config.VideoResizer
import com.iceteck.silicompressorr.SiliCompressor
import com.caldetia.utils.generateRandomTextOfLength
import kotlin.coroutines.suspendCoroutine

suspend fun RecordVideoActivity.compressVideo(sili: Boolean) {
    with(sili) {
        if (this) {
            // The library is chosen by whether a path is already set: a non-null value is passed
            // to SiliCompressor and replaced by what it returns.
            if (compressedVideoFilePath != null) {
                compressedVideoFilePath =
                    SiliCompressor.with(this@compressVideo)
                        .compressVideo(recordedVideoFile!!.absolutePath, compressedVideoFilePath, 1280, 720, 4194304)
            } else {
                // The path is cleared first because the listener writes it only on success, so a
                // failed run leaves null rather than an older path.
                compressedVideoFilePath = null
                suspendCoroutine<String?> {
                    VideoCompressor.start(
                        context = applicationContext,
                        mutableListOf(Uri.fromFile(recordedVideoFile)),
                        isStreamable = false,
                        SharedStorageConfiguration(
                            saveAt = SaveLocation.movies,
                            subFolderName = "dtd"
                        ),
                        configureWith = Configuration(
                            quality = VideoQuality.MEDIUM,
                            isMinBitrateCheckEnabled = true,
                            videoBitrateInMbps = 7,
                            disableAudio = false,
                            resizer = VideoResizer.matchSize(720.0, 1280.0, false),
                            videoNames = listOf(System.currentTimeMillis()
                                .toString() + generateRandomTextOfLength(5))
                        ),
                        listener = CompressionResultListener(this@compressVideo, it)
                    )
                }
            }
        }
    }
}
