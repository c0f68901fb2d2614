package sdk.internal.core.ad.model;

import org.json.JSONObject;

/**
 * The ad config, read from the server's JSON: {"ad_enable": true, "expire_hours": 24, "cache_time": 3600}.
 */
public class AdConfig {
    public final JSONObject json;

    public AdConfig(JSONObject json) {
        this.json = json;
    }

    public boolean isAdEnabled() {
        return json.optBoolean("ad_enable");
    }

    /** Hours after loading for which the saved config stays valid. */
    public int getExpireHours() {
        return json.optInt("expire_hours");
    }

    /** Seconds for which a position's content is taken from the cache. */
    public long getCacheTime() {
        return json.optLong("cache_time");
    }
}
