// Stand-in for the clockbyte admobadapter library (banner ads between RecyclerView rows). Not the real library.
package com.clockbyte.admobadapter.bannerads;

import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

/**
 * Ignores the ad unit id; the real AdView needs it, and an ad size, set before loadAd, or loadAd
 * throws.
 */
public abstract class BannerAdViewWrappingStrategyBase {
    protected abstract ViewGroup getAdViewWrapper(ViewGroup parent);

    protected abstract void recycleAdViewWrapper(ViewGroup wrapper, AdView ad);

    protected abstract void addAdViewToWrapper(ViewGroup wrapper, AdView ad);
}
