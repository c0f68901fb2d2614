/*
 * Finishes a splash load once its image download succeeds. It points the SplashAd at the
 * downloaded file, marks it ready and tells the listener. It shows the ad only when auto-show is
 * on and the load has not timed out. Both outcomes are dropped once the activity is gone.
 */
package sdk.internal.core.ad;

import sdk.internal.core.download.ImageDownloader;
import sdk.internal.core.stats.AdTracker;
import sdk.internal.core.util.FileUtils;

import com.xiaomi.ggsdk.ad.SplashAd;

/**
 * Once the splash image is in, the ad is ready as on the loader's cache branch.
 */
public class SplashDownloadCallback implements ImageDownloader.Callback {
    public final SplashAd.SplashAdLoader loader;
    public final SplashAd splashAd;

    public SplashDownloadCallback(SplashAd.SplashAdLoader loader, SplashAd splashAd) {
        this.loader = loader;
        this.splashAd = splashAd;
    }

    @Override
    public void onDownloadSuccess() {
        if (!splashAd.isActivityAlive()) {
            return;
        }
        // Only the first image of the first group is used, so the content needs at least one
        // image. The path rebuilt here matches the downloader's dir-plus-file-name layout.
        String imageUrl = loader.adData.getImageGroups().get(0).get(0);
        String imageDir = AdTracker.getImageDir(loader.positionId, loader.adData.getContentId());
        splashAd.mFilePath = imageDir + "/" + FileUtils.getFileName(imageUrl);
        splashAd.mIsReady = true;
        if (splashAd.mListener != null) {
            splashAd.mListener.onAdLoaded();
        }
        if (splashAd.mAutoShow && !splashAd.mIsTimeOut) {
            splashAd.show();
        }
    }

    @Override
    public void onDownloadFailed(String reason) {
        if (splashAd.isActivityAlive()) {
            splashAd.onAdLoadFailed(reason);
        }
    }
}
