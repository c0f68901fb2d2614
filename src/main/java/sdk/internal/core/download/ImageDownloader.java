/*
 * Downloads the URLs one after another on a pool thread, each into dir under the last path segment
 * of its URL, and stops at the first failure. The outcome is posted once to the main looper, so
 * each start ends in exactly one callback, delivered on the main thread. Each file is first
 * written to a .part sibling and then renamed.
 */
package sdk.internal.core.download;

import sdk.internal.core.util.FileUtils;
import sdk.internal.core.util.HttpUtils;
import sdk.internal.core.util.LogUtils;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Downloads each URL off the main thread into dir under its file name, then tells the callback on
 * the main thread whether all arrived. A file is only named once it is complete.
 */
public class ImageDownloader {
    public static final String TAG = "ggsdk-download";

    public final String dir;
    public final List<String> urls;
    public final Callback callback;

    public ImageDownloader(String dir, List<String> urls, Callback callback) {
        this.dir = dir;
        this.urls = urls;
        this.callback = callback;
    }

    public void start() {
        // The handler is bound to the main looper rather than the caller's, so start may be called
        // from any thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            String reason = null;
            for (String url : urls) {
                try {
                    download(url);
                } catch (Exception e) {
                    reason = "download " + url + " failed: " + e.getMessage();
                    LogUtils.logError(TAG, reason, e);
                    // Stops at the first failure. Files already downloaded stay in dir.
                    break;
                }
            }
            // Copied into an effectively final local so the posted lambda can capture it.
            String failure = reason;
            mainHandler.post(() -> {
                if (failure == null) {
                    callback.onDownloadSuccess();
                } else {
                    callback.onDownloadFailed(failure);
                }
            });
        });
    }

    private void download(String url) throws IOException {
        File file = new File(dir, FileUtils.getFileName(url));
        File part = new File(dir, file.getName() + ".part");
        // Creates dir and any missing parents before the part file is opened.
        file.getParentFile().mkdirs();
        // resolve lets the ggsdk.server property redirect image URLs as well.
        HttpURLConnection conn = (HttpURLConnection) new URL(HttpUtils.resolve(url)).openConnection();
        try {
            // Any status other than 200 fails this URL, and with it the whole list.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                FileUtils.copy(in, out);
            }
        } finally {
            // Runs whether the copy finished or threw. On a throw, the rename below is never
            // reached.
            conn.disconnect();
        }
        // renameTo signals failure by returning false rather than throwing, so its result is
        // turned into an IOException here.
        if (!part.renameTo(file)) {
            throw new IOException("can not write " + file);
        }
    }

    public interface Callback {
        void onDownloadSuccess();

        void onDownloadFailed(String reason);
    }
}
