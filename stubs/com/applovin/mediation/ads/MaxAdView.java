package com.applovin.mediation.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;

/** Stand-in for AppLovin MAX's banner (ad services are not rebuilt): a load succeeds and shows a plain grey bar. */
public class MaxAdView extends View implements MaxAd {
    private final String adUnitId;
    private MaxAdListener listener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        setBackgroundColor(Color.GRAY);
        listener.onAdLoaded(this);
    }

    @Override
    public String getAdUnitId() {
        return adUnitId;
    }
}
