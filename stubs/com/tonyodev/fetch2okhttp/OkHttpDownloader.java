// Stand-in for the Fetch download library (fetch2 is not served by Maven): com.tonyodev.fetch2okhttp.OkHttpDownloader.
package com.tonyodev.fetch2okhttp;

import com.tonyodev.fetch2core.Downloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/** Downloads over the given OkHttp client, reading the body sequentially into the file. */
public class OkHttpDownloader implements Downloader {
    private final OkHttpClient client;

    /**
     * The downloader type is ignored, so downloads are always sequential, while the library can
     * split one download into parallel ranges.
     */
    public OkHttpDownloader(OkHttpClient client, FileDownloaderType fileDownloaderType) {
        this.client = client;
    }

    @Override
    public long download(String url, File target, ProgressListener listener) throws IOException {
        Request request = new Request.Builder().url(url).get().build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " for " + url);
            }
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("Empty response for " + url);
            }
            long total = body.contentLength();
            long written = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(target)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    written += read;
                    listener.onProgress(written, total);
                }
            }
            return written;
        }
    }
}
