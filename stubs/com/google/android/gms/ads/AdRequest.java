// Stand-in for Google Mobile Ads (AdMob): shows no real ads, loads always succeed. Not the real library.
package com.google.android.gms.ads;

/**
 * Carries nothing in this stub.
 */
public class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public Builder() {}

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
