/*
 * Robolectric tests of ShareImageActivity. Each test opens the screen with an "ImagePath" extra
 * pointing at a newly written PNG. They cover the fullscreen window, the font pass and the ad area
 * at start, the ad area collapsing when offline, and what each share button starts depending on
 * which apps are installed. They also cover the chooser, saving on a background task into "DSLR
 * Camera" with a media scan, and the back button.
 */
package com.example.dslrcamera.activity;

import static com.example.dslrcamera.StartApp.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.dslrcamera.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareImageActivityTest {
    /**
     * Paired by index with BUTTONS: index i here is the package that button i targets, so the two
     * arrays must keep the same order and length.
     */
    private static final String[] APPS = {"com.whatsapp", "com.twitter.android", "com.facebook.katana", "com.facebook.orca", "com.instagram.android"};
    private static final int[] BUTTONS = {R.id.btnShareWhatsApp, R.id.btnShareTwitter, R.id.btnShareFacebook, R.id.btnShareMessanger, R.id.btnShareInstagram};

    /**
     * The pixels do not matter; the file only has to decode for the preview and give bytes to
     * compare after saving.
     */
    private static String image() throws IOException {
        File file = File.createTempFile("cropped", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * setup() drives the lifecycle through create, start and resume, so the views, font pass and
     * ad requests exist before any assertion.
     */
    private static ShareImageActivity open(String imagePath) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class).putExtra("ImagePath", imagePath);
        return Robolectric.buildActivity(ShareImageActivity.class, intent).setup().get();
    }

    /**
     * Walks the tree the same way setMyFontNormal does. Every TextView must carry the given font,
     * and views of other kinds are not checked.
     */
    private static void assertFont(View view, Typeface font) {
        if (view instanceof TextView) {
            assertEquals(font, ((TextView) view).getTypeface());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                assertFont(((ViewGroup) view).getChildAt(i), font);
            }
        }
    }

    @Test
    public void opensFullscreenWithImageFontAndAdsWhenConnected() throws Exception {
        ShareImageActivity activity = open(image());
        // The fullscreen bit is masked out of the window flags, so other flags that are set do not
        // affect the check.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adsLayout).getVisibility());
        // BaseActivity logs only from its two ad error listeners, so two entries mean ad loads
        // were started and both failed here.
        assertEquals(2, ShadowLog.getLogsForTag("BaseActivity").size());
        ImageView image = activity.findViewById(R.id.imgResult);
        // Glide decodes off the main thread, so the looper is pumped until the drawable arrives or
        // two seconds pass.
        waitUntil(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        // The reference font comes from the first child of btnShareMore, which must be a TextView.
        // Requiring it to differ from DEFAULT shows the asset font was applied.
        Typeface font = ((TextView) ((ViewGroup) activity.findViewById(R.id.btnShareMore)).getChildAt(0)).getTypeface();
        assertNotEquals(Typeface.DEFAULT, font);
        assertFont(activity.findViewById(android.R.id.content), font);
    }

    @Test
    public void collapsesAdsWithoutNetwork() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // With no active network the screen must hide the ad area and skip ad requests, which is
        // why no BaseActivity log appears.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        ShareImageActivity activity = open(image());
        assertEquals(View.GONE, activity.findViewById(R.id.adsLayout).getVisibility());
        assertTrue(ShadowLog.getLogsForTag("BaseActivity").isEmpty());
    }

    @Test
    public void sharesToEachAppOrOpensItsStorePage() throws Exception {
        String path = image();
        ShareImageActivity activity = open(path);
        for (int i = 0; i < APPS.length; i++) {
            activity.findViewById(BUTTONS[i]).performClick();
            assertEquals("market://details?id=" + APPS[i], shadowOf(activity).getNextStartedActivity().getDataString());
        }

        // Each app is registered with a launcher activity, which is enough for the screen to treat
        // it as installed.
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        for (String app : APPS) {
            ComponentName launcher = new ComponentName(app, app + ".Main");
            packages.addActivityIfNotPresent(launcher);
            packages.addIntentFilterForActivity(launcher, new IntentFilter(Intent.ACTION_MAIN) {{
                addCategory(Intent.CATEGORY_LAUNCHER);
            }});
        }
        packages.addIntentFilterForActivity(new ComponentName(APPS[1], APPS[1] + ".Main"), new IntentFilter(Intent.ACTION_SEND, "image/*") {{
            addCategory(Intent.CATEGORY_DEFAULT);
        }});
        Intent[] sent = new Intent[BUTTONS.length];
        for (int i = 0; i < BUTTONS.length; i++) {
            activity.findViewById(BUTTONS[i]).performClick();
            sent[i] = shadowOf(activity).getNextStartedActivity();
        }
        // Expected per index: 0 sends to its package, 1 goes to the resolved component, and 2 is
        // wrapped in a chooser whose inner intent carries the package.
        assertEquals(Intent.ACTION_SEND, sent[0].getAction());
        assertEquals(APPS[0], sent[0].getPackage());
        assertEquals(Uri.fromFile(new File(path)), sent[0].getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(APPS[1] + ".Main", sent[1].getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(path)), sent[1].getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Intent.ACTION_CHOOSER, sent[2].getAction());
        assertEquals(APPS[2], sent[2].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
        // Button 3 starts nothing; its only visible effect is handing the image path to the media
        // scanner.
        assertNull(sent[3]);
        assertEquals(path, ShadowMediaScannerConnection.getSavedPaths().iterator().next());
        assertEquals(APPS[4], sent[4].getPackage());
        assertEquals(Uri.fromFile(new File(path)), sent[4].getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void moreOpensShareWithChooser() throws IOException {
        String path = image();
        ShareImageActivity activity = open(path);
        activity.findViewById(R.id.btnShareMore).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(new File(path)), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void savesOnceIntoTheAppFolderAndRegistersTheCopy() throws IOException {
        // Swapping in a paused executor keeps the save task from running until runAll, so the
        // progress dialog can be seen while it is still showing.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        String path = image();
        ShareImageActivity activity = open(path);
        File folder = new File(Environment.getExternalStorageDirectory(), "DSLR Camera");
        View save = activity.findViewById(R.id.btnShareDownload);

        save.performClick();
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner.isShowing());
        executor.runAll();
        // Idling the main looper delivers the task's completion, which must dismiss the dialog and
        // show the toast.
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(spinner.isShowing());
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpeg"));
        // The copy is byte-identical to the PNG source even though its name ends in ".jpeg", so
        // the save copies the file rather than re-encoding it.
        assertArrayEquals(Files.readAllBytes(new File(path).toPath()), Files.readAllBytes(saved[0].toPath()));
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved[0].getPath()));
        assertEquals("Image saved", ShadowToast.getTextOfLatestToast());

        // A second save must not start another copy. The toast arrives after a looper idle, and
        // the folder still holds one file.
        save.performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertEquals("Image already saved", ShadowToast.getTextOfLatestToast());
        assertEquals(1, folder.listFiles().length);

        // A missing source still runs the task and dismisses the dialog, but writes nothing, so
        // the count stays at 1.
        ShareImageActivity missing = open(path + ".missing");
        missing.findViewById(R.id.btnShareDownload).performClick();
        spinner = ShadowDialog.getLatestDialog();
        executor.runAll();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(spinner.isShowing());
        assertEquals(1, folder.listFiles().length);
    }

    @Test
    public void backClosesTheScreen() throws IOException {
        ShareImageActivity activity = open(image());
        // Back only has to finish the activity; no result or intent is checked.
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
