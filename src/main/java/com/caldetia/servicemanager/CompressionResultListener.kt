/*
 * Bridges VideoCompressor callbacks to a suspended coroutine. Success stores the path on the
 * activity and resumes with it, while failure or cancellation resumes with an exception.
 */
package com.caldetia.servicemanager

import com.abedelazizshe.lightcompressorlibrary.CompressionListener
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class CompressionResultListener(
    private val activity: RecordVideoActivity,
    private val continuation: Continuation<String?>) : CompressionListener {

    override fun onSuccess(index: Int, size: Long, path: String?) {
        // The path is stored before resuming, so it is already set when the suspended caller
        // continues.
        activity.compressedVideoFilePath = path
        continuation.resume(path)
    }

    override fun onFailure(index: Int, failureMessage: String) {
        continuation.resumeWithException(Exception(failureMessage))
    }

    override fun onStart(index: Int) {
    }

    override fun onProgress(index: Int, percent: Float) {
    }

    override fun onCancelled(index: Int) {
        continuation.resumeWithException(Exception("Something went wrong!"))
    }
}
