/*
 * A URI with the file scheme or with no scheme returns its own path, which may be null. Any other
 * URI is copied into the app's cache directory under its display name, and the copy's path is
 * returned.
 */
package com.caldetia.custom

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import java.io.File

/** Turns a picked document's URI into a file path: a file URI's own path, else a copy in the cache. */
class DocumentUtil private constructor() {

    fun getPath(context: Context, uri: Uri): String? {
        if (ContentResolver.SCHEME_FILE == uri.scheme || uri.scheme == null) return uri.path
        var name = uri.lastPathSegment ?: "document"
        context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)?.use {
            if (it.moveToFirst() && !it.isNull(0)) name = it.getString(0)
        }
        // Null is returned when the resolver cannot open a stream.
        val input = context.contentResolver.openInputStream(uri) ?: return null
        // File(name).name strips any directory part of the display name, so the copy stays in the
        // cache directory; a later document with the same name overwrites it.
        val file = File(context.cacheDir, File(name).name)
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.absolutePath
    }

    companion object {
        private val instance = DocumentUtil()

        @JvmStatic
        fun getInstance(): DocumentUtil = instance
    }
}
