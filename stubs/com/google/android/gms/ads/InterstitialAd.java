// Stand-in for Google Mobile Ads (AdMob): shows no real ads, loads always succeed. Not the real library.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {}

    /**
     * The id is ignored here; the real InterstitialAd needs it set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {}

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    // The listener is read when the post runs (the app sets it after loadAd).
    public void loadAd(AdRequest request) {
        handler.post(() -> {
            loaded = true;
            AdListener listener = adListener;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    // Nothing is drawn: the ad "opens" now and "closes" on the next main-loop turn.
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        AdListener listener = adListener;
        if (listener != null) {
            listener.onAdOpened();
        }
        handler.post(() -> {
            AdListener l = adListener;
            if (l != null) {
                l.onAdClosed();
            }
        });
    }
}
