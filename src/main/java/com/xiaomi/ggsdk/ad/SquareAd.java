/*
 * Loads a square or square-group ad for one placement and adds it to a container with a border
 * style from Style. load requires the shared config to be present and reports "ad is disable" when
 * ads are off; otherwise it runs a SquareAdLoader. The loader's background step tries cached
 * content, then an HTTP request. Its main-thread step checks that every image of every group is on
 * disk, marking the ad ready, or else starts a download with a SquareDownloadCallback. show builds
 * a SquareGroupAdView from the local paths and routes each click to handleClick.
 */
package com.xiaomi.ggsdk.ad;

import sdk.internal.core.ad.AdConfigManager;
import sdk.internal.core.ad.AdType;
import sdk.internal.core.ad.SquareDownloadCallback;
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
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;

import com.xiaomi.ggsdk.ad.ui.SquareGroupAdView;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 方形或团形广告类<br>
 * <p>使用时请先配置广告配置</p>
 */
@Keep
public class SquareAd {
    public static final String TAG = "ggsdk-squaregad";

    //View容器
    public ViewGroup mContainer;
    //组件上下文
    public WeakReference<Context> mWeakContext;
    //广告点击Url
    public String mLink;
    //广告监听器
    public AdListener mListener;
    //广告位Id
    public String mPositionId;
    //广告contentId
    public String mContentId;
    //广告已加载标识
    public boolean mIsReady = false;
    //广告样式
    @Style
    public int mStyle;
    //广告图片文件路径列表
    public List<List<String>> mFilePaths;
    //load完成之后是否直接进行展示
    public boolean mAutoShow = false;

    /**
     * 构造方法
     *
     * @param context    上下文
     * @param container  承载广告的View容器(如Framelayout)
     * @param style      广告样式
     * @param adListener 监听器
     */
    public SquareAd(Context context, ViewGroup container, @Style int style, AdListener adListener) {
        // The same eager checks as SplashAd; style is stored without any check.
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
        this.mStyle = style;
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
     * 加载指定广告位<br>
     * 注意：请确保在广告准备就绪前不要调用 {@link #show()} 方法
     *
     * @param positionId 广告位Id(在申请广告位时获取)
     */
    public void load(String positionId) {
        if (TextUtils.isEmpty(positionId)) {
            throw new IllegalArgumentException("positionId is null");
        }
        mPositionId = positionId;
        // Unlike the splash loader, which reads the saved config and checks its age, this requires
        // AdConfigManager's config field to be set and throws otherwise.
        boolean configReady = AdConfigManager.INSTANCE.config != null;
        if (!configReady) {
            throw new IllegalStateException("square ad can not be shown before ad config is loaded!");
        }
        // Disabled ads are reported as a load failure, not thrown, and no loader is started.
        if (!AdConfigManager.INSTANCE.getConfig().isAdEnabled()) {
            if (mListener != null) {
                mListener.onAdLoadFailed("ad is disable");
            }
            return;
        }
        // The loader reads getConfig again in the background, relying on the check above.
        new SquareAdLoader(this, positionId).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * 自动加载指定广告位，并且加载完自动展示<br>
     * 注意：同一个{@link SquareAd}实例只可调用{@code load}，{@code loadAndShow}中的一个方法
     *
     * @param positionId 广告位Id(在申请广告位时获取)
     */
    public void loadAndShow(String positionId) {
        // mAutoShow is set before load, so onPostExecute sees it. Unlike the splash, there is no
        // placeholder view and no time out.
        mAutoShow = true;
        load(positionId);
    }

    /**
     * 展示广告(需要在加载完成之后，如需在广告加载完成之后立刻展示，请设置自动加载)<br>
     * 此方法调用之后，广告View已经添加至容器，不需要其他add操作
     */
    public void show() {
        // There is no time-out flag here, so this throws only when the ad is not ready.
        if (!mIsReady) {
            throw new IllegalStateException("Make sure ads is ready first!");
        }
        Context context = mWeakContext.get();
        if (!isActivityAlive()) {
            return;
        }
        // A new SquareGroupAdView is added on each call, so calling show twice adds two views to
        // the container.
        SquareGroupAdView squareAdView = new SquareGroupAdView(context);
        mContainer.addView(squareAdView);
        // Each click passes the context read above and the clicked view to handleClick.
        squareAdView.addSquareAds(mStyle, mFilePaths, (v) -> handleClick(context, v));
        if (mListener != null) {
            mListener.onAdPresent();
        }
        //方形广告展示上报
        HashMap<String, String> extra = new HashMap<>();
        extra.put("placement_id", mPositionId);
        extra.put("content_id", mContentId);
        AdTracker.track("ad_show", extra);
    }

    /**
     * Border-colour constants for the style argument. RetentionPolicy.SOURCE keeps this annotation
     * out of the compiled classes.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Keep
    public @interface Style {
        int BORDER_COLOR_GRAY = 1;          // 灰色
        int BORDER_COLOR_PINK = 2;          // 粉色
        int BORDER_COLOR_YELLOW = 3;        // 黄色
        int BORDER_COLOR_BLUE = 4;          // 蓝色
        int BORDER_COLOR_GREEN = 5;         // 绿色
    }

    /**
     * The same two-step shape as the splash loader: doInBackground fills adData, loaded and
     * errorMessage, and onPostExecute reads them on the main thread.
     */
    public static class SquareAdLoader extends AsyncTask<Void, Void, Void> {
        public SquareAd squareAd;
        public AdContent adData = null;
        public boolean loaded;
        public String errorMessage;
        public String positionId;

        public SquareAdLoader(SquareAd squareAd, String positionId) {
            this.squareAd = squareAd;
            this.positionId = positionId;
        }

        @Override
        public Void doInBackground(Void... voids) {
            // There is no expiry or enabled check here; load already required the config and
            // checked isAdEnabled before starting this task.
            AdConfig config = AdConfigManager.INSTANCE.getConfig();
            String cached = AdTracker.getCachedContent(positionId, config.getCacheTime());
            //use cache first
            if (!TextUtils.isEmpty(cached)) {
                try {
                    JSONObject cacheJson = new JSONObject(cached);
                    adData = AdContentParser.parse(cacheJson);
                    // Both SQUARE and SQUARE_GROUP content are accepted. Any other type leaves
                    // loaded false, so the request below runs.
                    if (adData.getType() == AdType.SQUARE.value || adData.getType() == AdType.SQUARE_GROUP.value) {
                        loaded = true;
                        LogUtils.log(TAG, "Load square ad data from cache");
                    } else {
                        errorMessage = "the data type is not square ad";
                    }
                } catch (JSONException e) {
                    errorMessage = "Parse cached square ad json failed!";
                    LogUtils.logError(TAG, errorMessage, e);
                }
            }
            if (!loaded) {
                Map<String, String> params = new HashMap<>();
                params.put("position", positionId);
                HttpResult result = HttpUtils.request("https://ad-content.example/games/content", params);
                AdTracker.onAdRequested(positionId);
                if (result.isSuccess()) {
                    Object r = result.getData();
                    if (r instanceof JSONObject) {
                        JSONObject json = (JSONObject) r;
                        try {
                            adData = AdContentParser.parse(json);
                            if (adData.getType() == AdType.SQUARE.value || adData.getType() == AdType.SQUARE_GROUP.value) {
                                loaded = true;
                                // Only a reply of a matching type is cached, keyed by position and
                                // content id.
                                AdTracker.saveContentCache(positionId, adData.getContentId(), json.toString());
                            } else {
                                errorMessage = "the data type is not square ad";
                                LogUtils.log(TAG, errorMessage);
                            }
                        } catch (JSONException e) {
                            errorMessage = "Parse response json failed!";
                            LogUtils.logError(TAG, errorMessage, e);
                        }
                    }
                } else {
                    LogUtils.log(TAG, "request square ad failed! code: " + result.getCode() + ", reason: " + result.getMessage());
                    errorMessage = result.getMessage();
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the context was lost, the result is dropped and the listener hears nothing.
            if (!squareAd.isActivityAlive()) {
                return;
            }
            if (loaded) {
                squareAd.mLink = adData.getLink();
                squareAd.mContentId = adData.getContentId();
                LogUtils.log(TAG, "start download square ad images");
                String imageDir = AdTracker.getImageDir(positionId, adData.getContentId());
                ArrayList<String> downloadImageList = new ArrayList<>();
                List<List<String>> subList = new ArrayList<>();
                // Copies each group, so the parsed lists are not shared. For example, groups
                // [[a,b],[c]] give downloadImageList [a,b,c] and subList [[a,b],[c]].
                for (int i = 0; i < adData.getImageGroups().size(); i++) {
                    List<String> groupImageUrl = new ArrayList<>(adData.getImageGroups().get(i));
                    downloadImageList.addAll(groupImageUrl);
                    subList.add(groupImageUrl);
                }
                // Starts as true, so content with no images counts as cached with an empty path
                // list.
                boolean isCached = true;
                List<List<String>> imagePaths = new ArrayList<>();
                for (List<String> imageUrlList : subList) {
                    List<String> imagePath = new ArrayList<>();
                    for (String imageUrl : imageUrlList) {
                        String fileName = FileUtils.getFileName(imageUrl);
                        String filePath = imageDir + "/" + fileName;
                        File file = new File(filePath);
                        // The first missing file stops both loops. For example, with [[a,b],[c]]
                        // and only a on disk, the check stops at b and the whole URL list goes to
                        // the downloader, a included.
                        if (!file.exists()) {
                            isCached = false;
                            break;
                        }
                        imagePath.add(filePath);
                    }
                    if (!isCached) {
                        break;
                    }
                    imagePaths.add(imagePath);
                }
                // When every file is present, the ad is ready at once, and mAutoShow shows it
                // immediately.
                if (isCached) {
                    LogUtils.log(TAG, "Load square ad images from cache");
                    squareAd.mFilePaths = imagePaths;
                    squareAd.mIsReady = true;
                    if (squareAd.mListener != null) {
                        squareAd.mListener.onAdLoaded();
                    }
                    if (squareAd.mAutoShow) {
                        squareAd.show();
                    }
                } else {
                    // On this path, readiness is left to SquareDownloadCallback, which receives
                    // this loader and the SquareAd.
                    new ImageDownloader(imageDir, downloadImageList, new SquareDownloadCallback(this, squareAd)).start();
                }
            } else {
                //加载失败
                if (squareAd.mListener != null) {
                    // Unlike SplashAd, there is no once-only guard: each failed load reaches the
                    // listener directly, with errorMessage possibly null.
                    squareAd.mListener.onAdLoadFailed(errorMessage);
                }
            }
        }
    }

    /**
     * Returns false when the weak context is cleared or is a finishing or destroyed Activity; any
     * other context counts as alive.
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
     * Tracks "ad_click" with the placement and content ids, tells the listener, then opens mLink,
     * the same link whichever square was clicked.
     */
    private void handleClick(Context context, View view) { //处理广告点击事件
        HashMap<String, String> extra = new HashMap<>();
        extra.put("placement_id", mPositionId);
        extra.put("content_id", mContentId);
        AdTracker.track("ad_click", extra);
        //广告接口监听器 点击广告时，被调用。
        if (mListener != null) {
            mListener.onAdClick();
        }
        LinkUtils.openLink(context, mLink);
    }
}
