// Stands in for mobile-ffmpeg's FFprobe; the work is handed to Debian's ffprobe.
package com.arthenica.mobileffmpeg;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Reads a file's container information with `ffprobe`, synchronously. */
public class FFprobe {
    private FFprobe() {
    }

    /** What ffprobe says about path, or null when ffprobe fails or reports no format. */
    public static MediaInformation getMediaInformation(String path) {
        if (path == null) {
            return null;
        }
        String json;
        try {
            // This starts an external ffprobe from the PATH, where mobile-ffmpeg runs its bundled
            // native ffprobe in the app; the stream list it prints is read but dropped.
            Process process = new ProcessBuilder("ffprobe", "-v", "error", "-print_format", "json",
                    "-show_format", "-show_streams", path)
                    .redirectError(ProcessBuilder.Redirect.to(new File("/dev/null")))
                    .start();
            process.getOutputStream().close();
            json = readAll(process.getInputStream());
            if (process.waitFor() != 0) {
                return null;
            }
        } catch (IOException e) {
            return null;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return parse(json);
    }

    /** Builds a MediaInformation from ffprobe's JSON, or null when it has no "format". */
    static MediaInformation parse(String json) {
        try {
            JSONObject format = new JSONObject(json).optJSONObject("format");
            if (format == null) {
                return null;
            }
            return new MediaInformation(text(format, "duration"), text(format, "bit_rate"));
        } catch (JSONException e) {
            return null;
        }
    }

    private static String text(JSONObject object, String key) {
        if (!object.has(key) || object.isNull(key)) {
            return null;
        }
        return object.optString(key, null);
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
