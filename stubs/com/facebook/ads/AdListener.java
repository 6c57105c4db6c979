// Stand-in for Facebook Audience Network ads (an ad service, not rebuilt): what an ad load reports.
package com.facebook.ads;

public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);
}
