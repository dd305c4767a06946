// Stand-in for the ad network SDK, which is not rebuilt here: only the members the app calls. No ad
// ever loads.
package com.facebook.ads;

import android.content.Context;

/** An interstitial that never loads, so isAdLoaded() stays false and show() is never reached. */
public class InterstitialAd implements Ad {

    public InterstitialAd(Context context, String placementId) {
    }

    /**
     * The listener is dropped, so none of its callbacks ever fire.
     */
    public void setAdListener(InterstitialAdListener listener) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public boolean show() {
        return false;
    }
}
