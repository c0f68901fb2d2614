/*
 * Keeps SDK-wide state in static fields. init stores the secret key and the application context,
 * then tracks an "sdk_initial" event carrying the package name; the three-argument init also sets
 * the debug flag afterwards. The ad-config queries delegate to the shared AdConfigManager
 * instance, so they return false until its config field is filled. loadAdConfig starts that load.
 * getSecretKey throws until init has run.
 */
package com.xiaomi.ggsdk;

import sdk.internal.core.ad.AdConfigManager;
import sdk.internal.core.ad.model.AdConfig;
import sdk.internal.core.stats.AdTracker;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.HashMap;

/**
 * 此类可获得sdk在应用内的上下文，以及sdk初始化
 */
@Keep
final public class MiGlobalGameSdk {

    /** 游戏 secretKey */
    public static String sSecretKey;
    /** 应用上下文 */
    public static Context sApplicationContext;
    /** 是否是 debug 模式 */
    public static boolean sDebug = false;

    /**
     * 初始化 SDK.
     * 该方法必须在每一次应用夭折之后首次调用
     *
     * @param context 上下文
     * @param secretKey 游戏 secretKey
     */
    public static void init(@NonNull Context context, @NonNull String secretKey) {
        sSecretKey = secretKey;
        // Stores the application context rather than the passed one, so a passed Activity is not
        // kept alive by this static field.
        sApplicationContext = context.getApplicationContext();
        HashMap<String, String> extra = new HashMap<>();
        extra.put("package_name", context.getPackageName());
        AdTracker.track("sdk_initial", extra);
    }

    /**
     * 初始化 SDK
     * 该方法必须在每一次应用夭折之后首次调用
     *
     * @param context 上下文
     * @param secretKey 游戏 secretKey
     * @param debug 是否是 debug 模式
     */
    public static void init(@NonNull Context context, @NonNull String secretKey, boolean debug) {
        init(context, secretKey);
        // sDebug is set only after the inner init returns, so while "sdk_initial" is tracked it
        // still holds its earlier value, which is false on the first call.
        sDebug = debug;
    }

    /**
     * 当前广告配置是否已经准备好
     */
    public static boolean isAdConfigReady() {
        return AdConfigManager.INSTANCE.config != null;
    }

    /**
     * 当前广告是否开启
     */
    public static boolean isAdEnable() {
        // Checked first so getConfig is never reached while the config field is still null.
        if (!isAdConfigReady()) {
            return false;
        }
        AdConfig config = AdConfigManager.INSTANCE.getConfig(); //获取广告配置
        return config.isAdEnabled();
    }

    /**
     * 加载广告配置
     */
    public static void loadAdConfig(AdConfigListener listener) {
        AdConfigManager.INSTANCE.loadConfig(listener);
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static String getSecretKey() {
        if (sSecretKey == null) {
            // Throws an unchecked exception, so a caller that reaches this before init fails at
            // once instead of working with a null key.
            throw new RuntimeException("please call MiGlobalGameSdk.init() first");
        }
        return sSecretKey;
    }

    public static boolean isDebug() {
        return sDebug;
    }
}
