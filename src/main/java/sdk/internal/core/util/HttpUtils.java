package sdk.internal.core.util;

import sdk.internal.core.net.http.HttpResult;

import android.net.Uri;

import com.xiaomi.ggsdk.MiGlobalGameSdk;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {
    public static final String TAG = "ggsdk-http";
    public static final String SERVER = "https://ad-content.example";

    /**
     * The system property ggsdk.server (for example http://127.0.0.1:8080) stands in for the ad
     * server in every URL; unset, the URL stays as it is.
     */
    public static String resolve(String url) {
        String server = System.getProperty("ggsdk.server");
        return server == null || url == null ? url : url.replace(SERVER, server);
    }

    /**
     * Sends the params and the game's secret key as a GET query. The server answers
     * {"code": 0, "message": "…", "data": …}; a network or HTTP error gives a failed result.
     */
    public static HttpResult request(String url, Map<String, String> params) {
        Uri.Builder builder = Uri.parse(resolve(url)).buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            builder.appendQueryParameter(param.getKey(), param.getValue());
        }
        builder.appendQueryParameter("secret_key", MiGlobalGameSdk.getSecretKey());
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(builder.build().toString()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            int status = conn.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK) {
                return new HttpResult(status, "HTTP " + status, null);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = conn.getInputStream()) {
                FileUtils.copy(in, body);
            }
            JSONObject json = new JSONObject(body.toString("UTF-8"));
            return new HttpResult(json.optInt("code", -1), json.optString("message"), json.opt("data"));
        } catch (IOException | JSONException e) {
            LogUtils.logError(TAG, "request " + url + " failed", e);
            return new HttpResult(-1, e.toString(), null);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
