/*
 * Shows one square ad as an image inside a coloured border frame and, when given several URLs,
 * slides them in from the right in an endless loop. setImages builds the views and schedules the
 * first slide. addNextImage adds a second ImageView. animateSlide and advanceSlide then alternate
 * the two views, and each call swaps which one is front and which is back. currentIndex, shared
 * across calls, picks the next URL; the loop stops once the host Activity is finishing or
 * destroyed.
 */
package com.xiaomi.ggsdk.ad.ui;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.xiaomi.ggsdk.ad.SquareAd;
import com.xiaomi.ggsdk.R;

import java.util.List;
import java.util.Random;

public final class SquareAdView extends FrameLayout {

    public ImageView frontImage;
    public ImageView backImage;
    public ViewGroup container;

    public List<String> imageUrls;
    /**
     * Counts the slides so far and is used modulo the list size, so with 3 URLs the slides load
     * indexes 1, 2, 0, 1 and so on.
     */
    public int currentIndex;

    public SquareAdView(Context context) {
        super(context);
    }

    /**
     * 设置图片, 初始化
     * @param style 决定边框颜色
     */
    public void setImages(int style, List<String> imageUrls) {
        this.imageUrls = imageUrls;

        container = new FrameLayout(getContext());
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.mi_gg_dp_4);
        container.setPadding(padding, padding, padding, padding);
        addView(container);

        frontImage = new ImageView(getContext());
        frontImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // imageUrls needs at least one entry, because the first one is read here without a check.
        Glide.with(getContext()).load(imageUrls.get(0)).into(frontImage);
        container.addView(frontImage);

        ImageView view = new ImageView(getContext());
        int res;
        switch (style) {
            case SquareAd.Style.BORDER_COLOR_PINK: res = R.drawable.mi_gg_square_ad_border_pink; break;
            case SquareAd.Style.BORDER_COLOR_YELLOW: res = R.drawable.mi_gg_square_ad_border_yellow; break;
            case SquareAd.Style.BORDER_COLOR_BLUE: res = R.drawable.mi_gg_square_ad_border_blue; break;
            case SquareAd.Style.BORDER_COLOR_GREEN: res = R.drawable.mi_gg_square_ad_border_green; break;
            default: res = R.drawable.mi_gg_square_ad_border_gray; break;
        }
        view.setImageResource(res);
        // Added to this view after the container, so the border is drawn over the images.
        addView(view);

        if (imageUrls.size() > 1) {
            // The first slide starts at a random time between 3000 and 7999 ms.
            long waitTime = 3000 + new Random().nextInt(5000);
            postDelayed(this::addNextImage, waitTime);
        }
    }

    /**
     * 添加一张新图片
     */
    private void addNextImage() {
        // 添加后面的图片
        backImage = new ImageView(getContext());
        backImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Index 1 puts it above the front image, and starting at the container's width keeps it
        // off to the right until it slides in.
        container.addView(backImage, 1);
        backImage.setX(container.getWidth());

        // 切换到下一张
        animateSlide(frontImage, backImage, 0);
    }

    public final void animateSlide(ImageView currentFront, ImageView currentBack, long delay) {
        Context context = getContext();
        if (context == null) return;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) return;
        }

        String url = imageUrls.get((currentIndex + 1)%imageUrls.size());
        currentIndex++;

        int width = container.getWidth();
        currentFront.animate().setStartDelay(delay).setDuration(250)
                .setInterpolator(new AccelerateInterpolator())
                .translationX(-width).withEndAction(() -> advanceSlide(currentFront, width, currentBack));
        currentBack.animate().setStartDelay(delay).setDuration(250)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .translationX(0).withStartAction(() -> loadImage(url, currentBack));
    }

    private void advanceSlide(ImageView front, int defaultX, ImageView back) {
        container.bringChildToFront(front);
        front.setX(defaultX);
        // The roles swap: the view just moved back to the right slides in next, after a 3000 ms
        // pause.
        animateSlide(back, front, 3000);
    }

    private void loadImage(String url, ImageView image) {
        Context context = getContext();
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) return;

            Glide.with(context).load(url).into(image);
        }
    }
}
