/*
 * Builds a full-screen splash: a centred logo first, then an ad image that fades the logo out,
 * with a close button and a five-second CountDownView added on top. showLogo must run before
 * showAd, since showAd animates logoView. Tapping the ad, tapping close, or the countdown reaching
 * zero all end in notifyDismiss, which reports to the SplashAdListener given through setListener.
 */
package com.xiaomi.ggsdk.ad.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.xiaomi.ggsdk.R;

public class SplashAdView extends RelativeLayout {

    public SplashAdListener listener;
    public ImageView adImageView;
    public ImageView logoView;
    public ImageView closeButton;
    public CountDownView countDownView;

    public SplashAdView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        setBackgroundColor(ContextCompat.getColor(context, R.color.mi_gg_splash_bg));
    }

    public void showLogo() {
        logoView = new ImageView(getContext());
        logoView.setImageResource(R.drawable.mi_gg_splash_logo);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(logoView, layoutParams);
    }

    public void showAd(String url) {
        // 隐藏logo
        logoView.animate().setDuration(250).alpha(0f).withEndAction(this::hideLogo);

        // 显示ad
        adImageView = new ImageView(getContext());
        adImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Index 0 puts the ad behind the logo and every later child, so the fading logo and the
        // buttons stay visible over it.
        addView(adImageView, 0, layoutParams);

        // 设置点击监听
        adImageView.setOnClickListener(this::onAdClicked);

        // 添加图片
        Context context = getContext();
        Glide.with(context).load(url).into(adImageView);

        // 添加倒计时和关闭按钮
        addCloseButton();
    }

    public final void addCloseButton() {
        Context context = getContext();

        closeButton = new ImageView(context );
        closeButton.setImageResource(R.drawable.mi_gg_close);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);

        int imageSize = context.getResources().getDimensionPixelSize(R.dimen.mi_gg_dp_23_3);
        int containerSize = context.getResources().getDimensionPixelSize(R.dimen.mi_gg_dp_48);
        // Centres the icon inside the larger square, e.g. a 48-pixel box and a 23-pixel icon give
        // 12 pixels of padding per side, which enlarges the tap area without enlarging the icon.
        int padding = (containerSize - imageSize)/2;
        closeButton.setPadding(padding, padding, padding, padding);

        RelativeLayout.LayoutParams params = new LayoutParams(containerSize, containerSize);

        // 根据语言方向, 放置到左上或右上角
        int margin = context.getResources().getDimensionPixelSize(R.dimen.mi_gg_dp_11_65) ;
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // 放右上角
            params.setMargins(0, margin, margin, 0);
        } else {
            // 放左上角
            params.setMargins(margin, margin, 0, 0);
        }

        addView(closeButton, params);
        // 设置点击监听
        closeButton.setOnClickListener(this::onCloseClicked);

        countDownView = new CountDownView(context, null, 0);
        // The countdown is sized like the close icon, not the larger close box, and sits against
        // the parent's end edge below a 24dp top margin.
        params = new LayoutParams(imageSize, imageSize);
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        margin = context.getResources().getDimensionPixelSize(R.dimen.mi_gg_dp_24) ;
        if (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            // 放左上角
            params.setMargins(margin, margin, 0, 0);
        } else {
            params.setMargins(0, margin, margin, 0);
        }
        addView(countDownView, params);
        // 开始倒计时
        countDownView.startCountDown(5, this::notifyDismiss);
    }

    public void setListener(SplashAdListener ggSplashListener) {
        this.listener = ggSplashListener;
    }

    private void hideLogo() {
        logoView.setVisibility(GONE);
    }

    /**
     * 点击关闭按钮
     */
    private void onCloseClicked(View v) {
        notifyDismiss();
    }

    /**
     * 点击图片
     */
    private void onAdClicked(View v) {
        if (listener != null) {
            listener.onAdClicked();
        }
        // Reports the click first and then dismisses, so the listener sees onAdClicked before
        // onAdDismissed.
        notifyDismiss();
    }

    private void notifyDismiss() {
        // Dismissed once: a tap before the countdown ends keeps it from dismissing again.
        countDownView.listener = null;
        if (listener != null) {
            listener.onAdDismissed();
        }
    }

    public interface SplashAdListener {
        void onAdDismissed();
        void onAdClicked();
    }
}
