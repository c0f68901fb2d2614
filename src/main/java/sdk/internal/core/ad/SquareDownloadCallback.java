/*
 * Finishes a square ad load once its image downloads succeed. It maps every image URL to its file
 * under the content's image folder, stores the lists on the SquareAd, marks it ready, tells the
 * listener and shows the ad when auto-show is on. Both outcomes are dropped once the activity is
 * gone.
 */
package sdk.internal.core.ad;

import sdk.internal.core.download.ImageDownloader;
import sdk.internal.core.stats.AdTracker;
import sdk.internal.core.util.FileUtils;

import com.xiaomi.ggsdk.ad.SquareAd;

import java.util.ArrayList;
import java.util.List;

/**
 * Once the square images are in, the ad is ready as on the loader's cache branch, with one list of
 * file paths per image group.
 */
public class SquareDownloadCallback implements ImageDownloader.Callback {
    public final SquareAd.SquareAdLoader loader;
    public final SquareAd squareAd;

    public SquareDownloadCallback(SquareAd.SquareAdLoader loader, SquareAd squareAd) {
        this.loader = loader;
        this.squareAd = squareAd;
    }

    @Override
    public void onDownloadSuccess() {
        if (!squareAd.isActivityAlive()) {
            return;
        }
        String imageDir = AdTracker.getImageDir(loader.positionId, loader.adData.getContentId());
        List<List<String>> imagePaths = new ArrayList<>();
        // Group and image order follow the content, so mFilePaths.get(i).get(j) is the file of
        // image j in group i. Content with no groups yields an empty list.
        for (List<String> imageUrlList : loader.adData.getImageGroups()) {
            List<String> imagePath = new ArrayList<>();
            for (String imageUrl : imageUrlList) {
                imagePath.add(imageDir + "/" + FileUtils.getFileName(imageUrl));
            }
            imagePaths.add(imagePath);
        }
        squareAd.mFilePaths = imagePaths;
        squareAd.mIsReady = true;
        if (squareAd.mListener != null) {
            squareAd.mListener.onAdLoaded();
        }
        // Unlike the splash callback, no timeout is checked before showing.
        if (squareAd.mAutoShow) {
            squareAd.show();
        }
    }

    @Override
    public void onDownloadFailed(String reason) {
        // A failure goes straight to the listener when there is one, unlike the splash callback,
        // which routes it through SplashAd.onAdLoadFailed.
        if (squareAd.isActivityAlive() && squareAd.mListener != null) {
            squareAd.mListener.onAdLoadFailed(reason);
        }
    }
}
