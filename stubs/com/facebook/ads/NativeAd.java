// Stand-in for Facebook Audience Network ads (an ad service, not rebuilt): a native ad that never loads.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends Ad {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
