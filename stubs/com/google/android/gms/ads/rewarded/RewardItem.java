// Stand-in for Google Mobile Ads (AdMob): shows no real ads, loads always succeed. Not the real library.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
    int getAmount();
}
