/*
 * Checks for and installs an app update whose APK path and version are kept in the preferences of
 * the CacheData application. isUpdateDownloaded reports whether the stored file is present and
 * non-empty. installUpdate compares the stored version with the installed versionName, verifies
 * that the APK has the same package name and signing certificates as the installed app, clears the
 * stored state and hands the file to the system installer. downloadFile streams an HTTP GET to a
 * file path, and every package lookup uses the fixed package name.
 */
package com.caldetia.servicemanager

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.util.Log
import com.google.firebase.perf.network.FirebasePerfUrlConnection
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL

class DispatchTrackAppChecker(private val mContext: Context) {
    /**
     * installUpdate needs UPDATEVERSION and UPDATEDOWNLOADLOCATION; isUpdateDownloaded also needs
     * UPDATEDOWNLOADED set to true.
     */
    private val UPDATEDOWNLOADED = "UpdateDownloaded"
    private val UPDATEDOWNLOADLOCATION = "UpdateDownloadLocation"
    private val UPDATEVERSION = "UpdateVersion"
    private val UPDATECHECKTIME = "UpdateCheckTime"
    private val CHECKINTERVAL = 60000L // in milliseconds
    private val cacheData: CacheData
    val isUpdateDownloaded: Boolean
        get() {
            Log.d("DispatchTrack", "Check if Update Downloaded?")
            // All three must hold: the flag is true, the path is non-empty, and the file exists
            // with a length above 0; a zero-byte file counts as not downloaded.
            if (cacheData.readBooleanPreference(UPDATEDOWNLOADED, false)) {
                val downloadLocation = cacheData.readStringPreference(UPDATEDOWNLOADLOCATION)
                if (downloadLocation != null && downloadLocation.length > 0) {
                    val updateFile = File(downloadLocation)
                    if (updateFile.exists() && updateFile.length() > 0) {
                        Log.d("DispatchTrack", "Yes, Update is Downloaded")
                        return true
                    }
                }
            }
            return false
        }

    // current app version
    private val currentVersion: String
        get() {
            var pInfo: PackageInfo? = null
            try {
                pInfo = mContext.packageManager.getPackageInfo("com.caldetia.servicemanager", PackageManager.GET_META_DATA)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            return pInfo!!.versionName
        }

    // current app versionCode
    private val currentVersionCode: Int
        get() {
            try {
                val pInfo =
                    mContext.packageManager.getPackageInfo("com.caldetia.servicemanager", PackageManager.GET_META_DATA)
                if (pInfo != null) {
                    return pInfo.versionCode
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // 0 when the package lookup fails.
            return 0
        }

    fun installUpdate() {
        Log.d("DispatchTrack", "Install Update Called")
        val newVersion = cacheData.readStringPreference(UPDATEVERSION)
        // A plain string inequality, so a stored "2.1" against an installed "2.1" skips the
        // install, while any different string, older or newer, goes ahead.
        if (newVersion != null && newVersion.length > 0 && newVersion != currentVersion) {
            val downloadLocation = cacheData.readStringPreference(UPDATEDOWNLOADLOCATION)
            if (downloadLocation != null && downloadLocation.length > 0) {
                val updateFile = File(downloadLocation)
                if (updateFile.exists() && isSignedLikeInstalledApp(downloadLocation)) {
                    Log.d("DispatchTrack", "Installing update now!")
                    // The flag and path are cleared before the installer starts, so a second call
                    // does nothing until a new download is recorded, whether or not the user
                    // completes the install.
                    cacheData.writeBooleanPreference(UPDATEDOWNLOADED, false)
                    cacheData.writePreference(UPDATEDOWNLOADLOCATION, "")
                    // ACTION_VIEW with the APK MIME type opens the system package installer for
                    // the file.
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(
                        Uri.fromFile(File(downloadLocation)),
                        "application/vnd.android.package-archive"
                    )
                    mContext.startActivity(intent)
                }
            }
        }
    }

    private fun isSignedLikeInstalledApp(apkPath: String): Boolean {
        return try {
            val pm = mContext.packageManager
            // Reads package info straight from the APK file; a null result means the file could
            // not be parsed as a package.
            val archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES)
                ?: return false
            val installedInfo =
                pm.getPackageInfo("com.caldetia.servicemanager", PackageManager.GET_SIGNATURES)
            val archiveSignatures = archiveInfo.signatures ?: return false
            val installedSignatures = installedInfo.signatures ?: return false
            // The signatures are compared as sets, so order does not matter; an APK with an empty
            // signature list is rejected.
            archiveInfo.packageName == installedInfo.packageName &&
                    archiveSignatures.isNotEmpty() &&
                    archiveSignatures.toSet() == installedSignatures.toSet()
        } catch (e: Exception) {
            e.message?.let { Log.d("DispatchTrack", it) }
            false
        }
    }

    private fun downloadFile(fileURL: String, filePath: String) {
        try {
            val url = URL(fileURL)
            // The connection is wrapped by Firebase Performance so the request is recorded; the
            // cast below throws for URLs whose scheme is not http or https.
            val connection = FirebasePerfUrlConnection.instrument(url.openConnection())
            val httpConnection = connection as HttpURLConnection
            httpConnection.requestMethod = "GET"
            httpConnection.doOutput = false
            httpConnection.connect()
            val tempFile = File(filePath)
            // An existing file at the path is removed first so the new download replaces it.
            if (tempFile.exists()) {
                Log.d("DispatchTrack", "Deleting the old file")
                tempFile.delete()
            }
            try {
                FileOutputStream(File(filePath)).use { outputStream ->
                    httpConnection.inputStream.use { inputStream ->
                        val buffer = ByteArray(1024)
                        var bytesRead = 0
                        // read returns -1 at the end of the stream, which ends the loop; each
                        // write copies only the bytes just read into the 1024-byte buffer.
                        while (inputStream.read(buffer).also { bytesRead = it } > 0) {
                            outputStream.write(buffer, 0, bytesRead)
                        }
                    }
                }
            } finally {
                httpConnection.disconnect()
            }
            Log.d("DispatchTrack", "File Download Completed")
        } catch (e: Exception) {
            // Errors are logged and any partial file is removed; the caller gets no result.
            e.message?.let { Log.d("DispatchTrack", it) }
            File(filePath).delete()
        }
    }

    init {
        // Requires the application object to be CacheData; otherwise construction throws
        // ClassCastException.
        cacheData = mContext.applicationContext as CacheData
    }
}
