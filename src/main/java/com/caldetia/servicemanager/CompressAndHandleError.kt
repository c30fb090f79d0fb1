/*
 * Shows the activity's error popup on the main dispatcher and compresses nothing itself.
 */
package com.caldetia.servicemanager

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RecordVideoActivity.compressAndHandleError() {
    withContext(Dispatchers.Main) {
        showErrorPopup()
    }
}
