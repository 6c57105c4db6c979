// Stand-in for Facebook Audience Network ads (an ad service, not rebuilt): a fullscreen ad that never loads.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd extends Ad {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    /**
     * Shows nothing, unlike the library's fullscreen display.
     */
    public void show() {
    }
}
