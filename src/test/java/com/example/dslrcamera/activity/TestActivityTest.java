/*
 * Robolectric tests of TestActivity, the gallery screen. They cover the photo list with ad
 * markers, the tap-to-crop flow through uCrop into MainActivity and ShareImageActivity, crop
 * failures, the ad cell and back button, and two static helpers. Photos are put in the gallery
 * with StartApp.addToGallery, whose dateAdded argument sets their order.
 */
package com.example.dslrcamera.activity;

import static com.example.dslrcamera.StartApp.addToGallery;
import static com.example.dslrcamera.StartApp.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.example.dslrcamera.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TestActivityTest {
    /** A 40x20 JPEG file whose EXIF orientation is the given one. */
    private static File turnedJpeg(int orientation) throws IOException {
        // The pixels are blank. Only the EXIF orientation tag written afterwards tells readers to
        // turn the image.
        File photo = File.createTempFile("turned", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(photo.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
        return photo;
    }

    /**
     * A pure rotation about the origin; Bitmap.createBitmap recomputes the bounds, so 100x200
     * turned 90 degrees gives 200x100.
     */
    private static Matrix turn(int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return matrix;
    }

    /**
     * setup() runs the whole lifecycle, so the gallery query and adapter are in place when the
     * test starts.
     */
    private static TestActivity start() {
        return Robolectric.buildActivity(TestActivity.class).setup().get();
    }

    /**
     * The child index equals the adapter position here only because the first cells are the ones
     * laid out from the top.
     */
    private static void tap(TestActivity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(position).performClick();
    }

    @Test
    public void listsPhotosNewestFirstWithAnAdCellBeforeEvery15th() throws IOException {
        // Sixteen photos, p0 to p15, with dateAdded 0 to 15 and alternating ".jpg" and ".PNG",
        // plus a GIF with the highest date.
        for (int i = 0; i < 16; i++) {
            addToGallery("p" + i + (i % 2 == 0 ? ".jpg" : ".PNG"), new byte[0], i);
        }
        addToGallery("newest.gif", new byte[0], 99);
        TestActivity activity = start();

        // Expected: marker at 0, p15 down to p1 at 1 to 15, marker at 16, p0 at 17. That is 16
        // photos plus 2 markers, with the GIF absent.
        assertEquals(18, activity.images.size());
        assertEquals("viewAds", activity.images.get(0).toString());
        // Paths are matched on the display name followed by "-" rather than on the full path.
        assertTrue(activity.images.get(1).getPath().contains("/p15-"));
        assertTrue(activity.images.get(15).getPath().contains("/p1-"));
        assertEquals("viewAds", activity.images.get(16).toString());
        assertTrue(activity.images.get(17).getPath().contains("/p0-"));
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // The grid's column count and item count are read from GridView, which the RecyclerView
        // stub extends.
        assertEquals(2, grid.getNumColumns());
        assertEquals(18, grid.getAdapter().getCount());
    }

    @Test
    public void tapOnPhotoWritesHalfSizeTurnedJpegAndCropsItThenPreviewsTheResult() throws Exception {
        // The 40x20 photo is tagged as rotated 90 degrees, so a half-size copy turned upright must
        // be 10 wide and 20 tall: 40x20 halved is 20x10, then turned.
        File photo = turnedJpeg(ExifInterface.ORIENTATION_ROTATE_90);
        addToGallery("turned.jpg", Files.readAllBytes(photo.toPath()), 1);
        TestActivity activity = start();

        tap(activity, 1);
        // The copy is expected to be the only file in the app's external files folder.
        File copy = activity.getExternalFilesDir(null).listFiles()[0];
        BitmapFactory.Options size = new BitmapFactory.Options();
        BitmapFactory.decodeFile(copy.getPath(), size);
        assertEquals("image/jpeg", size.outMimeType);
        assertEquals(10, size.outWidth);
        assertEquals(20, size.outHeight);

        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(UCropActivity.class.getName(), crop.getComponent().getClassName());
        // The crop input is the FileProvider Uri: content scheme, provider authority, then the
        // copy's absolute path.
        assertEquals("content://dslrphotoeffect.ud.dslr.blureffect.photoeditor.provider" + copy.getPath(), crop.getDataString());
        assertEquals("PNG", crop.getStringExtra("com.yalantis.ucrop.CompressionFormat"));
        assertEquals(50, crop.getIntExtra("com.yalantis.ucrop.CompressionQuality", 0));
        assertTrue(crop.getBooleanExtra("com.yalantis.ucrop.FreeStyleCrop", false));

        // The crop screen is only created; the test reads the result it has set by then.
        UCropActivity cropActivity = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        assertEquals(Activity.RESULT_OK, shadowOf(cropActivity).getResultCode());
        // Feeding that result back must make TestActivity start MainActivity with the crop output
        // Uri string as "ImageUri".
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropActivity).getResultIntent());
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), preview.getComponent().getClassName());
        String output = UCrop.getOutput(crop).toString();
        assertEquals(output, preview.getStringExtra("ImageUri"));

        // The flow continues through MainActivity: its share button must forward the output's file
        // path, not the Uri string.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, preview).setup().get();
        ImageView image = main.findViewById(R.id.imgPreview);
        waitUntil(() -> image.getDrawable() != null);
        main.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(main).getNextStartedActivity();
        assertEquals(ShareImageActivity.class.getName(), share.getComponent().getClassName());
        assertEquals(Uri.parse(output).getPath(), share.getStringExtra("ImagePath"));
    }

    @Test
    public void cropErrorIsLoggedAndCropWithoutOutputToasts() throws IOException {
        addToGallery("a.jpg", Files.readAllBytes(turnedJpeg(ExifInterface.ORIENTATION_NORMAL).toPath()), 1);
        TestActivity activity = start();
        tap(activity, 1);
        File copy = activity.getExternalFilesDir(null).listFiles()[0];
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Deleting the copy before the crop runs makes uCrop end with RESULT_ERROR, which the
        // activity must log with its throwable under "AllImagesActivity".
        copy.delete();
        UCropActivity cropActivity = Robolectric.buildActivity(UCropActivity.class, crop).create().get();
        assertEquals(UCrop.RESULT_ERROR, shadowOf(cropActivity).getResultCode());
        shadowOf(activity).receiveResult(crop, UCrop.RESULT_ERROR, shadowOf(cropActivity).getResultIntent());
        assertTrue(ShadowLog.getLogsForTag("AllImagesActivity").stream().anyMatch(log -> log.throwable != null));

        // RESULT_OK with an empty Intent carries no output Uri, and that case must end in the
        // "error" toast.
        activity.startCropActivity(copy);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapOnAdCellToastsAndBackClosesTheScreen() throws IOException {
        addToGallery("a.jpg", new byte[0], 1);
        TestActivity activity = start();
        // With one photo the list is [viewAds, a.jpg], so position 0 is the ad cell.
        tap(activity, 0);
        assertEquals("Ads View", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void scalePreserveRatioFitsTallAndWideImagesCentered() {
        // Red 100x200 into 50x50: the scale is min(50/100, 50/200) = 0.25, giving 25x50 centered
        // at x 12.5 to 37.5. So x=5 stays transparent (0) and x=25 is red.
        Bitmap source = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        Bitmap tall = TestActivity.scalePreserveRatio(source, 50, 50);
        assertEquals(0, tall.getPixel(5, 25));
        assertEquals(Color.RED, tall.getPixel(25, 25));

        // Turned to 200x100, the same fit gives 50x25 centered at y 12.5 to 37.5. So y=5 is
        // transparent while the output stays 50 wide.
        Bitmap wide = TestActivity.scalePreserveRatio(Bitmap.createBitmap(source, 0, 0, 100, 200, turn(90), false), 50, 50);
        assertEquals(0, wide.getPixel(25, 5));
        assertEquals(Color.RED, wide.getPixel(25, 25));
        assertEquals(50, wide.getWidth());
    }

    @Test
    public void exifOrientationGivesClockwiseDegrees() throws IOException {
        assertEquals(90, TestActivity.getCameraPhotoOrientation(turnedJpeg(ExifInterface.ORIENTATION_ROTATE_90).getPath()));
        assertEquals(180, TestActivity.getCameraPhotoOrientation(turnedJpeg(ExifInterface.ORIENTATION_ROTATE_180).getPath()));
        assertEquals(270, TestActivity.getCameraPhotoOrientation(turnedJpeg(ExifInterface.ORIENTATION_ROTATE_270).getPath()));
        // Orientations other than the three plain rotations, such as TRANSPOSE, map to 0, and so
        // does a file that does not exist.
        assertEquals(0, TestActivity.getCameraPhotoOrientation(turnedJpeg(ExifInterface.ORIENTATION_TRANSPOSE).getPath()));
        assertEquals(0, TestActivity.getCameraPhotoOrientation("/missing.jpg"));
    }
}
