// Stand-in for SiliCompressor com.iceteck.silicompressorr.SiliCompressor (not served by Maven): no re-encoding, the "compressed" video is a copy of the source.
package com.iceteck.silicompressorr;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class SiliCompressor {
    private SiliCompressor() {
    }

    public static SiliCompressor with(Context context) {
        return new SiliCompressor();
    }

    /**
     * Writes the video into destination and returns the output path. A destination that is an
     * existing folder gets a new file "VIDEO_<millis>.mp4" in it; an empty destination puts that
     * file next to the source; any other destination is the output file itself.
     */
    public String compressVideo(String videoFilePath, String destination, int outWidth, int outHeight, int bitrate) {
        File source = new File(videoFilePath);
        File output;
        String name = "VIDEO_" + System.currentTimeMillis() + ".mp4";
        if (destination == null || destination.isEmpty()) {
            output = new File(source.getParentFile(), name);
        } else if (new File(destination).isDirectory()) {
            output = new File(destination, name);
        } else {
            output = new File(destination);
        }
        try {
            File parent = output.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create " + parent);
            }
            Files.copy(source.toPath(), output.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("Video copy failed", e);
        }
        return output.getAbsolutePath();
    }
}
