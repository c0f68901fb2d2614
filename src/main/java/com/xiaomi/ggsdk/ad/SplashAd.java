/*
 * Loads a splash ad for one placement and shows it in the caller's container. load runs a
 * SplashAdLoader on the thread pool. Its background step uses cached content when the saved config
 * is unexpired and enabled, and otherwise requests content over HTTP. Its main-thread step marks
 * the ad ready if the image is already on disk, or else starts a download with a
 * SplashDownloadCallback. loadAndShow also sets mAutoShow, shows the logo view at once and posts a
 * 2000 ms time out. The flags mIsReady, mIsTimeOut and mIsFailed are shared by these paths and
 * gate show and the failure callback.
 */
package com.xiaomi.ggsdk.ad;

import sdk.internal.core.ad.AdConfigManager;
import sdk.internal.core.ad.AdType;
import sdk.internal.core.ad.SplashDownloadCallback;
import sdk.internal.core.ad.model.AdConfig;
import sdk.internal.core.ad.model.AdContent;
import sdk.internal.core.download.ImageDownloader;
import sdk.internal.core.net.http.HttpResult;
import sdk.internal.core.stats.AdTracker;
import sdk.internal.core.util.AdContentParser;
import sdk.internal.core.util.FileUtils;
import sdk.internal.core.util.HttpUtils;
import sdk.internal.core.util.LinkUtils;
import sdk.internal.core.util.LogUtils;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.xiaomi.ggsdk.ad.ui.SplashAdView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏广告类<br>
 * <p>使用时请先配置广告配置</p>
 */
@Keep
public class SplashAd {
    public static final String TAG = "ggsdk-splashad";
    /**
     * Delay in milliseconds from loadAndShow to onLoadTimeout; a load that is still not ready by
     * then is reported as failed.
     */
    public static final int SPLASH_WAIT_TIME = 2000;

    //View容器
    public ViewGroup mContainer;
    //广告渲染控件
    public SplashAdView mSplashAdView;
    //上下文
    public WeakReference<Context> mWeakContext;
    //广告状态监听器
    public AdListener mListener;
    //广告点击Url
    public String mLink;
    //广告位Id
    public String mPositionId;
    //广告contentId
    public String mContentId;
    //广告已加载标识
    public boolean mIsReady = false;
    //广告展示超时标识
    public boolean mIsTimeOut;
    //广告加载失败标识，避免重复加载失败回调用户
    public boolean mIsFailed;
    //load完成之后是否直接进行展示
    public boolean mAutoShow = false;
    //广告图片文件路径
    public String mFilePath;

    /**
     * 构造方法
     *
     * @param context    上下文
     * @param container  承载广告的View容器(如Framelayout)
     * @param adListener 监听器
     */
    public SplashAd(Context context, ViewGroup container, AdListener adListener) {
        // Each argument is checked here, so a bad argument fails in the caller's thread rather
        // than later in the loader's main-thread step.
        if (context == null) {
            throw new IllegalArgumentException("context is null");
        }
        if (container == null) {
            throw new IllegalArgumentException("container is null");
        }
        if (adListener == null) {
            throw new IllegalArgumentException("adListener is null");
        }
        this.mWeakContext = new WeakReference<>(context);
        this.mContainer = container;
        this.mListener = adListener;
    }

    /**
     * Builds the SplashAdView, wires its dismiss and click callbacks, adds it to the container and
     * shows the logo. It does nothing if the context is gone or the Activity is finishing or
     * destroyed. A click tracks "ad_click" with the placement and content ids, tells the listener
     * and opens mLink.
     */
    private void showDefault() {
        Context context = mWeakContext.get();
        if (!isActivityAlive()) {
            return;
        }
        mSplashAdView = new SplashAdView(context,null);
        mSplashAdView.setListener(new SplashAdView.SplashAdListener() {
            @Override
            public void onAdDismissed() {
                // The caller takes the splash away.
                mListener.onAdDismiss();
            }

            @Override
            public void onAdClicked() {
                HashMap<String, String> extra = new HashMap<>();
                extra.put("placement_id", mPositionId);
                extra.put("content_id", mContentId);
                // mPositionId and mContentId are read when the click happens, so they hold
                // whatever the loader has set by then, or null if the content never loaded.
                AdTracker.track("ad_click", extra);
                mListener.onAdClick();
                LinkUtils.openLink(context, mLink);
            }
        });
        mContainer.addView(mSplashAdView);
        // Only the logo is shown here; the ad image is handed to the view later, when show calls
        // showAd.
        mSplashAdView.showLogo();
    }

    /**
     * 广告是否准备就绪
     *
     * @return 是否准备就绪
     */
    public boolean isReady() {
        return mIsReady;
    }

    /**
     * 加载广告(必须)<br>
     * 注意：请确保在广告准备就绪前不要调用{@link #show()} 方法；同一个{@link SplashAd}对象不要多次调用此方法
     *
     * @param positionId 广告位Id(在申请广告位时获取)
     */
    public void load(String positionId) {
        // TextUtils.isEmpty rejects both null and "", so the loader never runs with an empty
        // position.
        if (TextUtils.isEmpty(positionId)) {
            throw new IllegalArgumentException("positionId is null");
        }
        mPositionId = positionId;
        // Runs on the shared thread pool rather than the serial default executor, so this load
        // does not wait behind other AsyncTasks.
        new SplashAdLoader(this, mPositionId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 展示广告(需要在加载完成之后，如需在广告加载完成之后立刻展示，请设置自动加载)
     */
    public void show() {
        // Showing too early or after the time out is treated as a caller error and throws at once,
        // rather than returning quietly.
        if (!mIsReady || mIsTimeOut) {
            throw new IllegalStateException("Make sure ads is ready first!");
        }
        // A lost context is not an error: the ad is simply not shown, and no "ad_show" event is
        // tracked.
        if (!isActivityAlive()) {
            return;
        }
        // After load alone, the view that loadAndShow made at once is made here.
        if (mSplashAdView == null) {
            showDefault();
        }
        mSplashAdView.showAd(mFilePath);
        if (mListener != null) {
            mListener.onAdPresent();
        }
        //广告展示上报
        HashMap<String, String> extra = new HashMap<>();
        extra.put("placement_id", mPositionId);
        extra.put("content_id", mContentId);
        // Tracked after onAdPresent, and only on the path where showAd was reached.
        AdTracker.track("ad_show", extra);
    }

    /**
     * Task in two steps. doInBackground fills adData, loaded and errorMessage off the main thread.
     * onPostExecute reads those fields on the main thread to update the SplashAd it holds strongly
     * until it finishes.
     */
    public static class SplashAdLoader extends AsyncTask<Void, Void, Void> {
        public SplashAd splashAd;
        public String positionId;
        public AdContent adData;
        public String errorMessage;
        public boolean loaded;

        public SplashAdLoader(SplashAd splashAd, String positionId) {
            this.splashAd = splashAd;
            this.positionId = positionId;
        }

        @Override
        public Void doInBackground(Void... voids) {
            boolean configReady = false;
            // The saved config counts only while its age is within getExpireHours. For example,
            // with 24 expire hours a config stored at time T is usable until T + 86,400,000 ms. A
            // missing "ad_config_create_at" reads as 0, which puts the limit just expireHours
            // after the epoch.
            AdConfig config = AdConfigManager.INSTANCE.loadSavedConfig();
            if (config != null) {
                long configCreateTime = AdConfigManager.INSTANCE.getPreferences().getLong("ad_config_create_at", 0);
                // The 1000L factor makes the product a long, so a large expire-hour value does not
                // overflow int arithmetic.
                if (System.currentTimeMillis() > configCreateTime + config.getExpireHours() * 1000L * 60L * 60L) {
                    configReady = false; // config expired
                } else {
                    configReady = config.isAdEnabled();
                }
            }
            // An expired, disabled or missing config skips only the cache. The network request
            // below still runs whenever loaded is false.
            if (configReady) {
                config = AdConfigManager.INSTANCE.loadSavedConfig();
                // Looks up cached content for this position, passing the config's cache time; an
                // empty result falls through to the request.
                String cached = AdTracker.getCachedContent(positionId, config.getCacheTime());
                // use cache
                if (!TextUtils.isEmpty(cached)) {
                    try {
                        JSONObject json = new JSONObject(cached);
                        adData = AdContentParser.parse(json);
                        //判断类型是否为闪屏广告
                        if (adData.getType() == AdType.SPLASH.value) {
                            loaded = true;
                            LogUtils.log(TAG, "Load splash ad data from cache");
                        } else {
                            errorMessage = "the data type is not splash ad";
                        }
                    } catch (JSONException e) {
                        errorMessage = "Parse cached splash ad failed!";
                        LogUtils.logError(TAG, errorMessage, e);
                    }
                }
            }
            if (!loaded) {
                HashMap<String, String> params = new HashMap<>();
                params.put("position", positionId);
                HttpResult result = HttpUtils.request("https://ad-content.example/games/content", params);
                // Tracked right after the request returns, whatever its outcome.
                AdTracker.onAdRequested(positionId);
                if (result.isSuccess()) {
                    Object r = result.getData();
                    // If a successful result's data is not a JSONObject, loaded stays false and
                    // errorMessage keeps whatever the cache step left, possibly null.
                    if (r instanceof JSONObject) {
                        JSONObject json = (JSONObject) r;
                        try {
                            adData = AdContentParser.parse(json);
                            if (adData.getType() == AdType.SPLASH.value) {
                                // Only splash-type replies are written to the cache, keyed by
                                // position and content id, so the next load can take the cache
                                // path.
                                loaded = true;
                                // save cache
                                AdTracker.saveContentCache(positionId, adData.getContentId(), json.toString());
                            } else {
                                errorMessage = "the data type is not splash ad";
                                LogUtils.log(TAG, errorMessage);
                            }
                        } catch (JSONException e) {
                            errorMessage = "Parse response json failed!";
                            LogUtils.logError(TAG, errorMessage, e);
                        }
                    }
                } else {
                    LogUtils.log(TAG, "request splash ad failed! code: " + result.getCode() + ", reason: " + result.getMessage());
                    errorMessage = result.getMessage();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the context was lost while loading, the result is dropped and the listener hears
            // nothing from this load.
            if (!splashAd.isActivityAlive()) {
                return;
            }
            if (!loaded) {
                // Goes through onAdLoadFailed, so a failure already reported by the time out is
                // not reported a second time.
                splashAd.onAdLoadFailed(errorMessage);
            } else {
                splashAd.mLink = adData.getLink();
                splashAd.mContentId = adData.getContentId();
                LogUtils.log(TAG, "start download splash ad images");
                // download images
                String imageDir = AdTracker.getImageDir(positionId, adData.getContentId());
                String imageUrl = null;
                String cached = null;
                boolean isCache;
                if (adData != null)
                    if (adData.getImageGroups().size() > 0 && adData.getImageGroups().get(0).size() > 0) {
                        // Only the first image of the first group is used for the splash.
                        imageUrl = adData.getImageGroups().get(0).get(0);
                        cached = imageDir + "/" + FileUtils.getFileName(imageUrl);
                        File cacheFile = new File(cached);
                        isCache = cacheFile.exists();
                    } else {
                        isCache = false;
                    }
                else {
                    isCache = false;
                }
                // With the file already on disk, the ad becomes ready here and now; otherwise
                // readiness is left to the download.
                if (isCache) {
                    LogUtils.log(TAG, "Load splash ad image from cache");
                    splashAd.mFilePath = cached;
                    splashAd.mIsReady = true;
                    if (splashAd.mListener != null) {
                        splashAd.mListener.onAdLoaded();
                    }
                    if (splashAd.mAutoShow && !splashAd.mIsTimeOut) {
                        // mAutoShow is set only by loadAndShow. After a time out the ad is no
                        // longer shown, since show() would throw.
                        splashAd.show();
                    }
                } else {
                    ArrayList<String> downloadImageUrl = new ArrayList<>();
                    downloadImageUrl.add(imageUrl);
                    // On this path, finishing the load is left to SplashDownloadCallback, which
                    // receives both this loader and the SplashAd.
                    new ImageDownloader(imageDir, downloadImageUrl, new SplashDownloadCallback(this, splashAd)).start();
                }
            }
        }
    }

    /**
     * Returns false when the weak context is cleared, or when it is an Activity that is finishing
     * or destroyed; any non-Activity context counts as alive.
     */
    public final boolean isActivityAlive() {
        Context context = mWeakContext.get();
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return !activity.isFinishing() && !activity.isDestroyed();
        } else {
            return true;
        }
    }

    /**
     * Reports a failure at most once per SplashAd. The first call that finds a listener sets
     * mIsFailed, and later calls from the loader or the time out are dropped.
     */
    public final void onAdLoadFailed(String reason) {
        if (mListener != null && !mIsFailed) {
            mListener.onAdLoadFailed(reason);
            mIsFailed = true;
        }
    }

    //载入超过设定时间无响应，则执行广告关闭
    private void onLoadTimeout() {
        // Both this and onPostExecute run on the main thread, so a load that finished before the
        // delay is seen here and the time out does nothing.
        if (mIsReady) {
            return; // already loaded
        }
        // Set even without a listener, so a load that finishes later still cannot be shown.
        mIsTimeOut = true;
        if (mListener != null) {
            // The failure is reported first, then onAdDismiss lets the caller take the splash
            // away.
            onAdLoadFailed("time out");
            mListener.onAdDismiss();
        }
    }

    /**
     * 自动加载指定广告位，并且加载完自动展示，<br>
     * 注意：同一个{@link SplashAd}实例只可调用{@code load}，{@code loadAndShow}中的一个方法
     *
     * @param positionId 广告位Id(在申请广告位时获取)
     */
    public void loadAndShow(String positionId) {
        // mAutoShow must be set before load starts the loader, so that onPostExecute sees it.
        // showDefault then puts the logo up while loading runs.
        mAutoShow = true;
        load(positionId);
        showDefault();
        // Example: if the image is ready after 1500 ms, the ad shows and the check at 2000 ms
        // returns early. If nothing is ready at 2000 ms, the listener gets onAdLoadFailed("time
        // out") and then onAdDismiss.
        mContainer.postDelayed(this::onLoadTimeout, SPLASH_WAIT_TIME);
    }

}
