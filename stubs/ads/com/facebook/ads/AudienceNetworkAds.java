// Stand-in for the ad network SDK, which is not rebuilt here: only the members the app calls. No ad
// ever loads.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {

    /**
     * Does nothing, unlike the SDK, which starts its setup.
     */
    public static void initialize(Context context) {
    }
}
