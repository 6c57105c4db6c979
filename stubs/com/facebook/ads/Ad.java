// Stand-in for Facebook Audience Network ads (an ad service, not rebuilt): serves no ad, and answers every
// loadAd by telling the listener of a no-fill error.
package com.facebook.ads;

import android.content.Context;

public abstract class Ad {
    private AdListener listener;

    Ad(Context context, String placementId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Calls back synchronously, whereas the library reports a load later.
        listener.onError(this, new AdError("No fill"));
    }
}
