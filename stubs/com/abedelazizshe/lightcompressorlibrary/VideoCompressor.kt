// Stand-in for LightCompressor com.abedelazizshe.lightcompressorlibrary.VideoCompressor (published only on JitPack, not served by Maven): no re-encoding, the "compressed" output is a copy of the input.
package com.abedelazizshe.lightcompressorlibrary

import android.content.Context
import android.net.Uri
import android.os.Environment
import com.abedelazizshe.lightcompressorlibrary.config.Configuration
import com.abedelazizshe.lightcompressorlibrary.config.SharedStorageConfiguration
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Copies each video to <shared folder>/<subFolderName>/<videoNames[i]>.mp4 and reports it to the
 * listener on the main thread, as the compressor would report its output.
 */
object VideoCompressor {
    fun start(
        context: Context,
        uris: List<Uri>,
        isStreamable: Boolean = false,
        sharedStorageConfiguration: SharedStorageConfiguration,
        configureWith: Configuration,
        listener: CompressionListener
    ) {
        CoroutineScope(Dispatchers.IO).launch {
            uris.forEachIndexed { index, uri ->
                withContext(Dispatchers.Main) { listener.onStart(index) }
                try {
                    var folder = Environment.getExternalStoragePublicDirectory(
                        sharedStorageConfiguration.saveAt.directory
                    )
                    sharedStorageConfiguration.subFolderName?.let { folder = File(folder, it) }
                    if (!folder.isDirectory && !folder.mkdirs()) {
                        throw IllegalStateException("Cannot create $folder")
                    }
                    val name = configureWith.videoNames.getOrNull(index) ?: "video_$index"
                    val output = File(folder, "$name.mp4")
                    val input = context.contentResolver.openInputStream(uri)
                        ?: throw IllegalStateException("Cannot read $uri")
                    input.use { source -> output.outputStream().use { source.copyTo(it) } }
                    withContext(Dispatchers.Main) {
                        // The library reports progress many times while it encodes. This stub
                        // sends a single 100 after the copy, and it ignores isStreamable and every
                        // Configuration field except videoNames.
                        listener.onProgress(index, 100f)
                        listener.onSuccess(index, output.length(), output.absolutePath)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        listener.onFailure(index, e.message ?: e.toString())
                    }
                }
            }
        }
    }
}
