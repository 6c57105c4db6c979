/*
 * Lists the device's JPEG and PNG images in a two-column grid with ad placeholder entries mixed
 * in, and turns a tapped image into a cropped copy handed to MainActivity. getImagesFromGallary
 * queries the media store newest first and builds the list the adapter shows; the adapter's click
 * callback sends real entries to convertFileToByteArray. That method reads the file into memory,
 * and scaleImage writes a copy to the app's external files folder and halves and rotates it by its
 * EXIF orientation. saveImage overwrites the copy as JPEG and starts UCrop, and onActivityResult
 * routes the crop result to handleCropResult or handleCropError.
 */
package com.example.dslrcamera.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.example.dslrcamera.R;
import com.example.dslrcamera.adapter.ImageAdapter;
import com.example.dslrcamera.callback.OnClickCallback;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.output.ByteArrayOutputStream;

public class TestActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "AllImagesActivity";
    private LinearLayout main;
    private ImageView btnBack;
    private RecyclerView recyclerView;
    private ImageAdapter imageAdapter;
    /**
     * Built once in onCreate before setAdapter, which passes this list to the adapter; entries are
     * image Uris and "viewAds" markers.
     */
    ArrayList<Uri> images;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.allimagesactivity);

        // The returned list is wrapped in a new ArrayList, and it must exist before setAdapter
        // runs.
        images = new ArrayList<>(getImagesFromGallary(getApplicationContext()));

        findViews();
        setAdapter();

        imageAdapter.setItemClickCallback(new OnClickCallback<File, Integer>() {
            @Override
            public void onClickCallBack(File file, Integer position) {
                // Placeholder entries are recognized by the path "viewAds", the marker
                // getImagesFromGallary inserts; tapping one only shows a toast.
                if (file.getPath().equals("viewAds")) {
                    Toast.makeText(TestActivity.this, "Ads View", Toast.LENGTH_SHORT).show();
                } else {
                    convertFileToByteArray(file);
                }
            }
        });

        setMyFontNormal(findViewById(android.R.id.content));
    }

    private void findViews() {
        main = findViewById(R.id.main);
        btnBack = findViewById(R.id.btnBack);
        recyclerView = findViewById(R.id.recycler_view);

        btnBack.setOnClickListener(this);
    }

    private void setAdapter() {
        imageAdapter = new ImageAdapter(this, images);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(imageAdapter);
    }

    /**
     * Queries only the DATA (file path) and ORIENTATION columns of external images, sorted by
     * DATE_ADDED descending, so the newest image comes first. Only files whose extension is
     * exactly jpg, JPG, jpeg, JPEG, png or PNG are kept; mixed case such as Jpg and all other
     * formats are logged and skipped. Any exception, including one from a null cursor, ends the
     * scan and returns what was collected so far, and the cursor is closed in finally.
     */
    public ArrayList<Uri> getImagesFromGallary(Context context) {
        ArrayList<Uri> images = new ArrayList<>();
        Cursor imageCursor = null;
        try {
            int counter = 0;
            String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION};
            imageCursor = context.getApplicationContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
            while (imageCursor.moveToNext()) {
                Uri imageUri = Uri.parse(imageCursor.getString(imageCursor.getColumnIndex(MediaStore.Images.Media.DATA)));
                File file = new File(imageUri.getPath());
                String extension = FilenameUtils.getExtension(file.getAbsolutePath());
                Log.e(TAG, "getImagesFromGallary: " + extension);

                if (extension.equals("jpg") || extension.equals("JPG") || extension.equals("jpeg") || extension.equals("JPEG") || extension.equals("png") || extension.equals("PNG")) {

                    // an ad placeholder precedes every 15th image
                    int addview = counter % 15;
                    counter++;
                    // counter counts kept images only, so a marker goes before kept images 0, 15,
                    // 30 and so on: for 20 images the list holds 22 entries, namely a marker,
                    // images 0 to 14, a marker, then images 15 to 19.
                    if (addview == 0) {
                        Log.e(TAG, "getImagesFromGallary: addview");
                        images.add(Uri.parse("viewAds"));
                        images.add(imageUri);
                    } else {
                        images.add(imageUri);
                    }
                } else {
                    Log.e(TAG, "GIF: " + extension);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (imageCursor != null && !imageCursor.isClosed()) {
                imageCursor.close();
            }
        }
        return images;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Reads the whole file into memory in chunks of up to 8192 bytes until read returns -1, then
     * passes the bytes to scaleImage; a read error is printed and nothing further happens, so no
     * crop starts.
     */
    public void convertFileToByteArray(File f) {
        try (InputStream inputStream = new FileInputStream(f)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int bytesRead = 0;

            while ((bytesRead = inputStream.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }


            scaleImage(bos.toByteArray());

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept from the last scaleImage call: bmp is the decoded original and scaledBitmap the rotated
     * half-size result.
     */
    Bitmap scaledBitmap, bmp;

    /**
     * The bytes are first written to a timestamp-named file in the app's external files folder
     * because getCameraPhotoOrientation reads EXIF tags from a path, not from a byte array. The
     * decoded bitmap is scaled to half its width and height and rotated by the EXIF angle, and
     * saveImage then overwrites that same file with the result.
     */
    public void scaleImage(byte[] data) {

        try {

            File path = new File(getExternalFilesDir(null).getPath() + "/" + System.currentTimeMillis() + ".png");
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(data);
            }

            bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            // Integer division halves each side: a 4000x3000 image becomes 2000x1500, and so does
            // 4001x3001.
            Bitmap bitmap = scalePreserveRatio(bmp, bmp.getWidth() / 2, bmp.getHeight() / 2);
            int rotation = getCameraPhotoOrientation(path.getPath());

            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);

            // With an EXIF angle of 90 the 2000x1500 bitmap comes out 1500x2000; with 0 the bitmap
            // is not rotated.
            scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            saveImage(scaledBitmap, path.getPath());


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    /**
     * Overwrites the file at path with JPEG data at quality 60, then hands that file to
     * startCropActivity; the crop starts only if compressing and writing succeed, since any
     * exception is printed and stops here.
     */
    private void saveImage(Bitmap finalBitmap, String path) {

        try {
            FileOutputStream out = new FileOutputStream(path);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);
            out.flush();
            out.close();

            startCropActivity(new File(path));

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fits the image inside the destination size without changing its aspect ratio and draws it
     * centered on a new ARGB_8888 bitmap of exactly that size, so leftover space stays
     * transparent. It first tries the width ratio for both sides and switches to the height ratio
     * if that overflows either bound. A null bitmap or a non-positive size returns the input
     * unchanged.
     */
    public static Bitmap scalePreserveRatio(Bitmap imageToScale, int destinationWidth, int destinationHeight) {
        if ((destinationHeight > 0 && destinationWidth > 0) && imageToScale != null) {
            int sourceWidth = imageToScale.getWidth();
            int sourceHeight = imageToScale.getHeight();

            float widthRatio = (float) destinationWidth / sourceWidth;
            float heightRatio = (float) destinationHeight / sourceHeight;

            int newWidth = (int) Math.floor(sourceWidth * widthRatio);
            int newHeight = (int) Math.floor(sourceHeight * widthRatio);

            // For 1000x500 into 400x400, widthRatio 0.4 gives 400x200, which fits; for 500x1000 it
            // gives 400x800, which is too tall, so heightRatio 0.4 gives 200x400 instead.
            if (newWidth > destinationWidth || newHeight > destinationHeight) {
                newWidth = (int) Math.floor(sourceWidth * heightRatio);
                newHeight = (int) Math.floor(sourceHeight * heightRatio);
            }

            // here you could inject other algorithms to scale, like bicubic, bilateral, lanczos, and xBR
            Bitmap newBitmap = Bitmap.createScaledBitmap(imageToScale, newWidth, newHeight, true);

            Bitmap wallpaper = Bitmap.createBitmap(destinationWidth, destinationHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(wallpaper);
            float ratioBitmap = (float) newWidth / newHeight;
            float destinationRatio = (float) destinationWidth / destinationHeight;
            // Only the axis with space left gets an offset: for the 400x200 result on a 400x400
            // canvas, ratioBitmap 2.0 is at least destinationRatio 1.0, so left is 0 and top is
            // (400 - 200) / 2 = 100.
            float left = ratioBitmap >= destinationRatio ? 0.0F : (destinationWidth - newWidth) / 2.0F;
            float top = ratioBitmap < destinationRatio ? 0.0F : (destinationHeight - newHeight) / 2.0F;
            canvas.drawBitmap(
                    newBitmap,
                    left,
                    top,
                    null
            );

            return wallpaper;
        } else {
            return imageToScale;
        }
    }

    /**
     * Maps the EXIF orientation tag to the degrees passed to postRotate: 90, 180 or 270 for the
     * three rotate values, and 0 for normal, a missing tag, any other value or a read failure.
     */
    public static int getCameraPhotoOrientation(String imagePath) {
        int rotate = 0;
        try {

            File imageFile = new File(imagePath);

            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rotate;
    }

    /**
     * FileProvider.getUriForFile turns the file into a content Uri under the given authority,
     * which must match a provider declared for this app whose paths cover the external files
     * folder, or the call throws. The crop output goes to a timestamp-named PNG in the cache
     * folder, deleted first if a file of that name exists, and UCrop.start launches the crop
     * screen so its result comes back to onActivityResult.
     */
    public void startCropActivity(File filepath) {

        Uri sourceUri = FileProvider.getUriForFile(this, "dslrphotoeffect.ud.dslr.blureffect.photoeditor.provider", filepath);

        File outputFile = new File(getCacheDir(), System.currentTimeMillis() + ".png");
        if (outputFile.exists())
            outputFile.delete();

        UCrop uCrop = UCrop.of(sourceUri, Uri.fromFile(outputFile));
        uCrop = basisConfig(uCrop);
        uCrop = advancedConfig(uCrop);
        uCrop.start(TestActivity.this);
    }

    /**
     * Function to customize UCrop
     */
    private UCrop basisConfig(@NonNull UCrop uCrop) {
        // The crop frame starts at the source image's own aspect ratio.
        return uCrop.useSourceImageAspectRatio();
    }

    /**
     * Applies compression and editing options to UCrop
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(50);

        options.setHideBottomControls(false);
        // Freestyle crop lets the user resize the frame without keeping a fixed ratio.
        options.setFreeStyleCropEnabled(true);

        options.setBrightnessEnabled(true);
        options.setContrastEnabled(true);
        options.setSaturationEnabled(true);
        options.setSharpnessEnabled(true);

        return uCrop.withOptions(options);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A finished crop (REQUEST_CROP) returns RESULT_OK and goes to the success handler; RESULT_ERROR
        // goes to the error handler. Any other code is ignored.
        if (requestCode == UCrop.REQUEST_CROP && resultCode == RESULT_OK) {
            handleCropResult(data);
        }
        if (resultCode == UCrop.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    /**
     * Method to retrive UCrop result
     */
    private void handleCropResult(@NonNull Intent result) {
        // UCrop.getOutput reads the output Uri from the result intent; it is passed to
        // MainActivity as a string under "ImageUri", and a null Uri only shows an error toast.
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            Intent intent = new Intent(TestActivity.this, MainActivity.class);
            intent.putExtra("ImageUri", String.valueOf(resultUri));
            startActivity(intent);
        } else {
            Toast.makeText(TestActivity.this, "error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Only logs; when an error is present it is passed as the exception argument so its stack
     * trace is logged.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e(TAG, "handleCropError: ", cropError);
        } else {
            Log.e(TAG, "handleCropError: " + cropError);
        }
    }
}
