package com.example.dslrcamera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: does the host's part. Puts the photos of the folder -Dphotos names into the gallery,
 * launches the manifest's launcher activity and writes its screen to target/start.png.
 * mvn -q test -Dtest=StartApp -Dphotos=FOLDER
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // -Dphotos must name a readable folder, or listFiles gives null and the sort throws.
        File[] photos = new File(System.getProperty("photos")).listFiles();
        // Sorted by name, so the index used as DATE_ADDED makes the last name the newest.
        Arrays.sort(photos);
        for (int i = 0; i < photos.length; i++) {
            addToGallery(photos[i].getName(), Files.readAllBytes(photos[i].toPath()), i);
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        View screen = Robolectric.buildActivity(launcher, launch).setup().get().getWindow().getDecorView();
        // Never done, so this always waits the whole two seconds for background loads.
        waitUntil(() -> false);
        // Sized by the decor view as laid out by setup().
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Adds a photo to the device's gallery as a camera would: a MediaStore row, then the file at its _data. */
    public static Uri addToGallery(String name, byte[] bytes, long dateAdded) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        values.clear();
        // Written in a second step, once the row exists.
        values.put(MediaStore.Images.Media.DATE_ADDED, dateAdded);
        resolver.update(uri, values, null, null);
        // The provider chooses the file's location; the bytes go where _data points.
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            File file = new File(cursor.getString(0));
            // The folder may not exist yet.
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), bytes);
        }
        return uri;
    }

    /** Lets the main looper and the app's background loads run until done, for two seconds at most. */
    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // 40 rounds of 50 ms give the two-second cap.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // One last idle runs what was posted during the final sleep, or before a done check that
        // passed at once.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
