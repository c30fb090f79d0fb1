// Stand-in for the Fetch download library (fetch2 is not served by Maven): com.tonyodev.fetch2.Download.
package com.tonyodev.fetch2;

/** The state of one enqueued request. */
public final class Download {
    private final Request request;
    private volatile long downloaded;
    private volatile long total = -1;

    Download(Request request) {
        this.request = request;
    }

    void setProgress(long downloaded, long total) {
        this.downloaded = downloaded;
        this.total = total;
    }

    public Request getRequest() {
        return request;
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getFile() {
        return request.getFile();
    }

    public long getDownloaded() {
        return downloaded;
    }

    /** -1 while the size is unknown. */
    public long getTotal() {
        return total;
    }
}
