package sdk.internal.core.stats;

import sdk.internal.core.ad.AdConfigManager;
import sdk.internal.core.net.http.HttpResult;
import sdk.internal.core.util.HttpUtils;
import sdk.internal.core.util.LogUtils;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.xiaomi.ggsdk.MiGlobalGameSdk;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AdTracker {
    public static final String TAG = "ggsdk-tracker";
    public static final String TRACK_URL = "https://ad-content.example/games/track";

    /**
     * Sends the event with its extras to the ad server. The serial executor keeps the events in
     * the order they were tracked.
     */
    public static void track(String event, Map<String, String> extra) {
        HashMap<String, String> params = new HashMap<>(extra);
        params.put("event", event);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            HttpResult result = HttpUtils.request(TRACK_URL, params);
            LogUtils.log(TAG, "track " + event + ": " + result.getCode() + " " + result.getMessage());
        });
    }

    /** Counts one content request of the position. */
    public static void onAdRequested(String positionId) {
        HashMap<String, String> extra = new HashMap<>();
        extra.put("placement_id", positionId);
        track("ad_request", extra);
    }

    /** Keeps the position's last content JSON with the time it was saved. */
    public static void saveContentCache(String positionId, String contentId, String json) {
        LogUtils.log(TAG, "cache content " + contentId + " of " + positionId);
        AdConfigManager.INSTANCE.getPreferences().edit()
                .putString("content_" + positionId, json)
                .putLong("content_at_" + positionId, System.currentTimeMillis())
                .apply();
    }

    /** The position's saved content JSON, or null when there is none or cacheTime seconds have passed. */
    public static String getCachedContent(String positionId, long cacheTime) {
        SharedPreferences preferences = AdConfigManager.INSTANCE.getPreferences();
        long savedAt = preferences.getLong("content_at_" + positionId, 0);
        if (System.currentTimeMillis() > savedAt + cacheTime * 1000L) {
            return null;
        }
        return preferences.getString("content_" + positionId, null);
    }

    /** The folder of the content's images, under the app's cache dir. */
    public static String getImageDir(String positionId, String contentId) {
        File dir = new File(MiGlobalGameSdk.getApplicationContext().getCacheDir(), "mi_gg_ad");
        return new File(new File(dir, positionId), contentId).getPath();
    }
}
