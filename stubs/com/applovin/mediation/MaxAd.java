package com.applovin.mediation;

/** Stand-in for AppLovin MAX's ad, as its callbacks hand it on. */
public interface MaxAd {
    String getAdUnitId();
}
