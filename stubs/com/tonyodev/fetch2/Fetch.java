// Stand-in for the Fetch download library (fetch2 is not served by Maven): com.tonyodev.fetch2.Fetch.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs each enqueued request on a pool of downloadConcurrentLimit threads, writing the body into
 * the request's file through the configured downloader. Enqueue results and listener callbacks
 * are delivered on the main thread.
 */
public final class Fetch {
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final FetchConfiguration configuration;
    private final ExecutorService executor;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    private volatile boolean closed;

    private Fetch(FetchConfiguration configuration) {
        this.configuration = configuration;
        this.executor = Executors.newFixedThreadPool(Math.max(1, configuration.downloadConcurrentLimit));
    }

    public static Fetch getInstance(FetchConfiguration configuration) {
        return new Fetch(configuration);
    }

    public Fetch enqueue(Request request, Func<Request> func, Func<Error> func2) {
        // Fetch itself throws a FetchException when a closed instance is used; this stub instead
        // reports the closed state through the error callback on the main thread.
        if (closed) {
            Exception cause = new IllegalStateException("Fetch instance is closed");
            mainHandler.post(() -> {
                if (func2 != null) func2.call(new Error("FETCH_INSTANCE_CLOSED", cause));
            });
            return this;
        }
        Download download = new Download(request);
        mainHandler.post(() -> {
            if (func != null) func.call(request);
            for (FetchListener listener : listeners) {
                listener.onAdded(download);
                listener.onQueued(download, false);
            }
        });
        // The request's priority and network type are ignored here, and tasks simply run in the
        // order they are submitted, whereas Fetch orders its pending queue by priority.
        executor.execute(() -> run(download));
        return this;
    }

    private void run(Download download) {
        File file = new File(download.getFile());
        if (configuration.fileExistChecksEnabled && file.isFile()) {
            download.setProgress(file.length(), file.length());
            mainHandler.post(() -> {
                for (FetchListener listener : listeners) listener.onCompleted(download);
            });
            return;
        }
        DownloadBlock block = new DownloadBlock(0, 0, -1, 0);
        List<DownloadBlock> blocks = Collections.singletonList(block);
        mainHandler.post(() -> {
            for (FetchListener listener : listeners) listener.onStarted(download, blocks, 1);
        });
        long startTime = SystemClock.elapsedRealtime();
        long[] lastReport = {startTime};
        try {
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            configuration.httpDownloader.download(download.getUrl(), file, (done, total) -> {
                download.setProgress(done, total);
                long now = SystemClock.elapsedRealtime();
                if (now - lastReport[0] >= PROGRESS_INTERVAL_MS) {
                    lastReport[0] = now;
                    long elapsed = Math.max(1, now - startTime);
                    long bytesPerSecond = done * 1000 / elapsed;
                    long eta = total > 0 && bytesPerSecond > 0 ? (total - done) * 1000 / bytesPerSecond : -1;
                    mainHandler.post(() -> {
                        for (FetchListener listener : listeners) listener.onProgress(download, eta, bytesPerSecond);
                    });
                }
            });
            mainHandler.post(() -> {
                for (FetchListener listener : listeners) listener.onCompleted(download);
            });
        } catch (IOException e) {
            Error error = new Error("REQUEST_NOT_SUCCESSFUL", e);
            mainHandler.post(() -> {
                for (FetchListener listener : listeners) listener.onError(download, error, e);
            });
        }
    }

    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    /** Stops running downloads and drops every listener. */
    public void close() {
        closed = true;
        listeners.clear();
        executor.shutdownNow();
    }
}
