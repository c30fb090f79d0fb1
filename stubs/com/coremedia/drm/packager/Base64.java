// Stand-in for the CoreMedia packager com.coremedia.drm.packager.Base64 (no public artifact): decodes with java.util.Base64.
package com.coremedia.drm.packager;

public final class Base64 {
    private Base64() {
    }

    /** Decodes Base64 text; characters outside the alphabet (line breaks etc.) are skipped. */
    public static byte[] decodeBase64(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
