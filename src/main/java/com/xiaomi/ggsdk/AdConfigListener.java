package com.xiaomi.ggsdk;

import androidx.annotation.Keep;

/**
 * 广告配置加载监听器，回调在主线程
 */
@Keep
public interface AdConfigListener {
    /** 广告配置已加载 */
    void onAdConfigLoaded();

    /** 广告配置加载失败，reason 为失败原因 */
    void onAdConfigLoadFailed(String reason);
}
