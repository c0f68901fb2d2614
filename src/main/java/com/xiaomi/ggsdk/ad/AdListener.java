package com.xiaomi.ggsdk.ad;

import androidx.annotation.Keep;

/**
 * 广告状态监听器，回调在主线程
 */
@Keep
public interface AdListener {
    /** 广告已加载 */
    void onAdLoaded();

    /** 广告加载失败，reason 为失败原因 */
    void onAdLoadFailed(String reason);

    /** 广告已展示 */
    void onAdPresent();

    /** 广告已关闭 */
    void onAdDismiss();

    /** 广告被点击 */
    void onAdClick();
}
