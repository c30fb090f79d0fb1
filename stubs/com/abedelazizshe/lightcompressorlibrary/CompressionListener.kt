// Stand-in for LightCompressor com.abedelazizshe.lightcompressorlibrary.CompressionListener (published only on JitPack, not served by Maven).
package com.abedelazizshe.lightcompressorlibrary

interface CompressionListener {
    fun onStart(index: Int)

    fun onSuccess(index: Int, size: Long, path: String?)

    fun onFailure(index: Int, failureMessage: String)

    fun onProgress(index: Int, percent: Float)

    fun onCancelled(index: Int)
}
