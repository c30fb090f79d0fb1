// Stand-in for the Fetch download library (fetch2 is not served by Maven): com.tonyodev.fetch2.FetchConfiguration.
package com.tonyodev.fetch2;

import android.content.Context;

import com.tonyodev.fetch2core.Downloader;

public final class FetchConfiguration {
    final boolean fileExistChecksEnabled;
    final int downloadConcurrentLimit;
    final Downloader httpDownloader;

    private FetchConfiguration(Builder builder) {
        fileExistChecksEnabled = builder.fileExistChecksEnabled;
        downloadConcurrentLimit = builder.downloadConcurrentLimit;
        httpDownloader = builder.httpDownloader;
    }

    public static final class Builder {
        private boolean fileExistChecksEnabled = true;
        private int downloadConcurrentLimit = 1;
        private Downloader httpDownloader;

        public Builder(Context context) {
        }

        public Builder enableFileExistChecks(boolean enabled) {
            fileExistChecksEnabled = enabled;
            return this;
        }

        public Builder setDownloadConcurrentLimit(int limit) {
            downloadConcurrentLimit = limit;
            return this;
        }

        public Builder setHttpDownloader(Downloader downloader) {
            httpDownloader = downloader;
            return this;
        }

        public FetchConfiguration build() {
            // Fetch falls back to its built-in HttpURLConnection downloader when none is set, but
            // this stub throws instead.
            if (httpDownloader == null) {
                throw new IllegalStateException("An http downloader is required");
            }
            return new FetchConfiguration(this);
        }
    }
}
