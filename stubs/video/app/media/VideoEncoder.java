// STAND-IN: the device's video encoder (the hardware codec that turns the editor's image into an
// MP4 video) cannot be had here. This plain stand-in writes a file that holds the still frame
// and the length asked for; it is not a playable video and is no part of the real encoder.
package app.media;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class VideoEncoder {
    public static final String MIME_TYPE = "video/mp4";

    /** "Encodes" a video that shows the frame (a JPEG file) for the given seconds. */
    public boolean encode(File frame, File output, int seconds) {
        try (InputStream input = new FileInputStream(frame); OutputStream stream = new FileOutputStream(output)) {
            stream.write(("STAND-IN VIDEO " + seconds + "s\n").getBytes(StandardCharsets.US_ASCII));
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) > 0) {
                stream.write(buffer, 0, count);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
