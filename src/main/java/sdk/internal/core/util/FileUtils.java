package sdk.internal.core.util;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    /** The last segment of the URL's path, for example a.png for https://host/img/a.png?v=1. */
    public static String getFileName(String url) {
        return Uri.parse(url).getLastPathSegment();
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
