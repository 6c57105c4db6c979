// Stand-in for the uCrop fork (not served): carries the source, the destination and the options to
// UCropActivity, started for a result, and reads that result back.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    static final String EXTRA_OUTPUT_URI = "com.yalantis.ucrop.OutputUri";
    static final String EXTRA_ERROR = "com.yalantis.ucrop.Error";
    static final String EXTRA_FORMAT = "com.yalantis.ucrop.CompressionFormat";
    static final String EXTRA_QUALITY = "com.yalantis.ucrop.CompressionQuality";

    private final Intent cropIntent = new Intent();

    public static UCrop of(Uri source, Uri destination) {
        UCrop uCrop = new UCrop();
        uCrop.cropIntent.setData(source).putExtra(EXTRA_OUTPUT_URI, destination);
        return uCrop;
    }

    /** The stand-in always keeps the whole picture, so it keeps the source's aspect ratio too. */
    public UCrop useSourceImageAspectRatio() {
        return this;
    }

    public UCrop withOptions(Options options) {
        cropIntent.putExtras(options.bundle);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(cropIntent.setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent intent) {
        return intent.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent intent) {
        return (Throwable) intent.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        final Bundle bundle = new Bundle();

        /**
         * Here a crop started without a format ends with RESULT_ERROR, unlike uCrop, which falls
         * back to JPEG.
         */
        public void setCompressionFormat(Bitmap.CompressFormat format) {
            bundle.putString(EXTRA_FORMAT, format.name());
        }

        public void setCompressionQuality(int quality) {
            bundle.putInt(EXTRA_QUALITY, quality);
        }

        /**
         * The stub's UCropActivity reads only the format and quality, so this flag and the four
         * filter flags below have no effect, unlike uCrop, whose crop screen applies them.
         */
        public void setHideBottomControls(boolean hide) {
            bundle.putBoolean("com.yalantis.ucrop.HideBottomControls", hide);
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            bundle.putBoolean("com.yalantis.ucrop.FreeStyleCrop", enabled);
        }

        public void setBrightnessEnabled(boolean enabled) {
            bundle.putBoolean("com.yalantis.ucrop.Brightness", enabled);
        }

        public void setContrastEnabled(boolean enabled) {
            bundle.putBoolean("com.yalantis.ucrop.Contrast", enabled);
        }

        public void setSaturationEnabled(boolean enabled) {
            bundle.putBoolean("com.yalantis.ucrop.Saturation", enabled);
        }

        public void setSharpnessEnabled(boolean enabled) {
            bundle.putBoolean("com.yalantis.ucrop.Sharpness", enabled);
        }
    }
}
