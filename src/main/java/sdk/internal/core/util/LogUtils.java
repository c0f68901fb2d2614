/*
 * Sends SDK messages to the platform log: errors always, and debug messages only when
 * MiGlobalGameSdk.isDebug() is true.
 */
package sdk.internal.core.util;

import android.util.Log;

import com.xiaomi.ggsdk.MiGlobalGameSdk;

public class LogUtils {

    /** Logs only in debug mode. */
    public static void log(String tag, String message) {
        if (MiGlobalGameSdk.isDebug()) {
            Log.d(tag, message);
        }
    }

    public static void logError(String tag, String message, Throwable e) {
        Log.e(tag, message, e);
    }
}
