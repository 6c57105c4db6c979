/*
 * Helpers that every screen of the app inherits. It applies one asset font across a view tree,
 * hands a saved file to the media scanner, and loads Facebook interstitial and native ads that
 * appear on their own once loaded. The typeface is created on first use and then kept in a static
 * field, so all activities of the process reuse the same instance. Ad loads report back only
 * through listeners: a failure is just logged under the "BaseActivity" tag, and a success shows
 * the ad.
 */
package com.example.dslrcamera.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.dslrcamera.R;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;

/**
 * Base of the app's screens: the app's font, gallery registration and the Facebook ads.
 */
public class BaseActivity extends Activity {
    private static final String TAG = "BaseActivity";
    /**
     * Static, so it outlives any one activity; it is null until the first setMyFontNormal call.
     */
    private static Typeface fontNormal;

    /**
     * Sets the font from assets on every TextView of the tree, nested groups included.
     */
    public void setMyFontNormal(ViewGroup group) {
        if (fontNormal == null) {
            // The font is loaded from assets only on the first call; later calls reuse the cached
            // instance.
            fontNormal = Typeface.createFromAsset(getAssets(), "fonts/DejaVuSans.ttf");
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Buttons and other TextView subclasses match here. Views that are neither a TextView
            // nor a group are left as they are.
            if (child instanceof TextView) {
                ((TextView) child).setTypeface(fontNormal);
            } else if (child instanceof ViewGroup) {
                // Recursion descends one level per nested group, so layouts nested at any depth
                // are covered.
                setMyFontNormal((ViewGroup) child);
            }
        }
    }

    /**
     * Hands the file to the media scanner, which adds it to the gallery.
     */
    public void addImageToGallery(String path, Context context) {
        // The MIME type is always image/jpeg, whatever the file really holds. No callback is
        // passed, so the method returns before the scan finishes.
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
    }

    /**
     * Each call builds and loads a new ad, so calling twice can show two interstitials.
     */
    public void showFacebookFullscreenAds() {
        final InterstitialAd interstitialAd = new InterstitialAd(this, getString(R.string.fb_interstitial_placement));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e(TAG, "Interstitial ad: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // The ad is shown from the load callback, so it can appear some time after the
                // call, over whatever is then in front.
                interstitialAd.show();
            }
        });
        interstitialAd.loadAd();
    }

    public void showFacebookNativeAd(final LinearLayout adsLayout) {
        final NativeAd nativeAd = new NativeAd(this, getString(R.string.fb_native_placement));
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                Log.e(TAG, "Native ad: " + error.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Every successful load appends another view, so calling this twice leaves two
                // native ads in the layout.
                adsLayout.addView(NativeAdView.render(BaseActivity.this, nativeAd));
            }
        });
        nativeAd.loadAd();
    }
}
