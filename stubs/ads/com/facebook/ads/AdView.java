// Stand-in for the ad network SDK, which is not rebuilt here: only the members the app calls. No ad
// ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty banner view: it takes no room, as no ad ever fills it. */
public class AdView extends View implements Ad {

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
    }

    /**
     * Requests nothing, unlike the SDK, which fetches a banner.
     */
    public void loadAd() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(0, 0);
    }
}
