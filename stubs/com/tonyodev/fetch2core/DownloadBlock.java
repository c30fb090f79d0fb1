// Stand-in for the Fetch download library (fetch2 is not served by Maven): com.tonyodev.fetch2core.DownloadBlock.
package com.tonyodev.fetch2core;

/** One byte range of a download; a sequential download has a single block. */
public final class DownloadBlock {
    private final int blockPosition;
    private final long startByte;
    private final long endByte;
    private final long downloadedBytes;

    public DownloadBlock(int blockPosition, long startByte, long endByte, long downloadedBytes) {
        this.blockPosition = blockPosition;
        this.startByte = startByte;
        this.endByte = endByte;
        this.downloadedBytes = downloadedBytes;
    }

    public int getBlockPosition() {
        return blockPosition;
    }

    public long getStartByte() {
        return startByte;
    }

    public long getEndByte() {
        return endByte;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }
}
