// Stand-in for Facebook Audience Network ads (an ad service, not rebuilt): the view of a loaded native ad.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAdView {
    public static View render(Context context, NativeAd nativeAd) {
        // Returns an empty view, not the library's rendered ad.
        return new View(context);
    }
}
