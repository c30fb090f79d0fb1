// Stand-in for the Fetch download library (fetch2 is not served by Maven): com.tonyodev.fetch2core.Downloader.
package com.tonyodev.fetch2core;

import java.io.File;
import java.io.IOException;

/** Copies one URL into a file, reporting the bytes written so far. */
public interface Downloader {
    enum FileDownloaderType {
        SEQUENTIAL
    }

    interface ProgressListener {
        void onProgress(long downloaded, long total);
    }

    /** Returns the number of bytes written. */
    long download(String url, File target, ProgressListener listener) throws IOException;
}
