package sdk.internal.core.ad;

import sdk.internal.core.ad.model.AdConfig;
import sdk.internal.core.net.http.HttpResult;
import sdk.internal.core.util.HttpUtils;
import sdk.internal.core.util.LogUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.ggsdk.AdConfigListener;
import com.xiaomi.ggsdk.MiGlobalGameSdk;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AdConfigManager {
    public static final String TAG = "ggsdk-config";
    public static final String CONFIG_URL = "https://ad-content.example/games/config";
    public static final AdConfigManager INSTANCE = new AdConfigManager();

    /** The config loaded in this run, or null until a load succeeds. */
    public volatile AdConfig config;

    public AdConfig getConfig() {
        return config;
    }

    /** The SDK's own preferences: the saved config and the content cache. */
    public SharedPreferences getPreferences() {
        return MiGlobalGameSdk.getApplicationContext().getSharedPreferences("mi_gg_sdk", Context.MODE_PRIVATE);
    }

    /**
     * Fetches the config off the main thread, keeps it and saves it with its time. The listener is
     * told on the main thread; on failure config stays as it was.
     */
    public void loadConfig(AdConfigListener listener) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            HttpResult result = HttpUtils.request(CONFIG_URL, new HashMap<>());
            Object data = result.getData();
            String reason = null;
            if (!result.isSuccess()) {
                reason = result.getMessage();
            } else if (!(data instanceof JSONObject)) {
                reason = "the config is not a json object";
            } else {
                config = new AdConfig((JSONObject) data);
                getPreferences().edit()
                        .putString("ad_config", data.toString())
                        .putLong("ad_config_create_at", System.currentTimeMillis())
                        .apply();
            }
            String failure = reason;
            LogUtils.log(TAG, "load config: " + (failure == null ? "ok" : failure));
            mainHandler.post(() -> {
                if (listener == null) {
                    return;
                }
                if (failure == null) {
                    listener.onAdConfigLoaded();
                } else {
                    listener.onAdConfigLoadFailed(failure);
                }
            });
        });
    }

    /** The saved config, or null when none was saved. */
    public AdConfig loadSavedConfig() {
        String saved = getPreferences().getString("ad_config", null);
        if (saved == null) {
            return null;
        }
        try {
            return new AdConfig(new JSONObject(saved));
        } catch (JSONException e) {
            LogUtils.logError(TAG, "Parse saved config failed!", e);
            return null;
        }
    }
}
