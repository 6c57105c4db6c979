/*
 * Shows one image, whose file path arrives as the "ImagePath" intent extra, and lets the user send
 * it to a chosen app or copy it into a folder on external storage. Each share button hands the
 * same path to its own method. That method checks whether the target package can be launched, then
 * either sends an ACTION_SEND image intent aimed at it or opens that package's store page. The
 * download button runs saveFile, which shows a blocking spinner and starts the saveGifFile
 * background task. The task's result dismisses the spinner and clears ontimeSave, so later taps
 * only report that the image was saved. Ad views are set up only when a connection is reported.
 */
package com.example.dslrcamera.activity;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.example.dslrcamera.R;
import com.yalantis.ucrop.network.ConnectivityReceiver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

public class ShareImageActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout rootView;
    private ImageView btnBack, imgResult;
    private LinearLayout btnShareWhatsApp, btnShareTwitter, btnShareFacebook, btnShareMessanger, btnShareInstagram, btnShareDownload, btnShareMore;
    /**
     * Set once in onCreate from the intent and passed unchanged to every share method and to
     * saveFile; a missing extra leaves it null.
     */
    private String imagePath;
    /**
     * Created anew by each saveFile call and read by saveGifFile.onPostExecute and onDestroy, so
     * it refers to the spinner of the latest save.
     */
    private ProgressDialog mProgressDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shareimage);

        LinearLayout adsLayout = findViewById(R.id.adsLayout);

        // When offline the ad container is set to GONE, not INVISIBLE, so it takes no space in the
        // layout.
        if (ConnectivityReceiver.isConnected()) {
            adsLayout.setVisibility(View.VISIBLE);
            showFacebookFullscreenAds();
            showFacebookNativeAd(adsLayout);
        } else {
            adsLayout.setVisibility(View.GONE);
        }
        imagePath = getIntent().getStringExtra("ImagePath");
        findViews();

        // The load comes after findViews because imgResult must be bound before Glide can target
        // it.
        Glide.with(this).load(imagePath).into(imgResult);

        // Runs last, once every view of the layout exists.
        setMyFontNormal(findViewById(android.R.id.content));
    }

    private void findViews() {
        rootView = findViewById(0);
        btnBack = findViewById(R.id.btnBack);

        imgResult = findViewById(R.id.imgResult);
        btnShareWhatsApp = findViewById(R.id.btnShareWhatsApp);
        btnShareTwitter = findViewById(R.id.btnShareTwitter);
        btnShareFacebook = findViewById(R.id.btnShareFacebook);
        btnShareMessanger = findViewById(R.id.btnShareMessanger);
        btnShareInstagram = findViewById(R.id.btnShareInstagram);
        btnShareDownload = findViewById(R.id.btnShareDownload);
        btnShareMore = findViewById(R.id.btnShareMore);

        // Every button is routed to this activity's onClick, which dispatches on the view id.
        btnBack.setOnClickListener(this);

        btnShareWhatsApp.setOnClickListener(this);
        btnShareTwitter.setOnClickListener(this);
        btnShareFacebook.setOnClickListener(this);
        btnShareMessanger.setOnClickListener(this);
        btnShareInstagram.setOnClickListener(this);
        btnShareDownload.setOnClickListener(this);
        btnShareMore.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch passes the path read in onCreate; the download branch also passes the tapped
        // view, which later anchors the result Snackbar.
        switch (v.getId()) {
            case R.id.btnBack:
                onBackPressed();
                break;

            case R.id.btnShareWhatsApp:
                sendToWhatsaApp(imagePath);
                break;

            case R.id.btnShareTwitter:
                shareToTwitter(imagePath);
                break;

            case R.id.btnShareFacebook:
                shareToFacebook(imagePath);
                break;

            case R.id.btnShareMessanger:
                shareToMessanger(imagePath);
                break;

            case R.id.btnShareInstagram:
                shareToInstagram(imagePath);
                break;

            case R.id.btnShareDownload:
                // A successful save turns the flag off, so every later tap shows the already-saved
                // Snackbar instead of writing another copy; a failed save leaves it on so the user
                // can retry. It is an instance field, so a newly created instance of this screen
                // starts able to save again.
                if (ontimeSave) {
                    saveFile(imagePath, v);
                } else {
                    Snackbar.make(v, getResources().getString(R.string.image_alerdy_saved), Snackbar.LENGTH_LONG).show();
                }
                break;

            case R.id.btnShareMore:
                share(imagePath);
                break;
        }
    }

    public void sendToWhatsaApp(String mypath) {

        PackageManager pm = getApplicationContext().getPackageManager();
        Intent appStartIntent = pm.getLaunchIntentForPackage("com.whatsapp");
        if (appStartIntent != null) {
            try {
                Uri mediaPath = Uri.fromFile(new File(mypath));
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("image/*");

                sendIntent.putExtra(Intent.EXTRA_STREAM, mediaPath);

                sendIntent.setPackage("com.whatsapp");
                startActivity(sendIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            storeIntent.setData(Uri.parse("market://details?id=com.whatsapp"));
            startActivity(storeIntent);
        }
    }

    /**
     * Instead of setPackage, it lists every activity that accepts an image ACTION_SEND with
     * MATCH_DEFAULT_ONLY and targets the first one whose class name contains "twitter"; if no
     * entry matches, the loop ends and nothing is shown. The inner catch covers building and
     * sending the intent, while the outer catch for ActivityNotFoundException covers the store
     * fallback.
     */
    private void shareToTwitter(String path) {

        try {
            PackageManager pm = getApplicationContext().getPackageManager();
            Intent appStartIntent = pm.getLaunchIntentForPackage("com.twitter.android");
            if (appStartIntent != null) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    Uri imageToUploadUri = Uri.fromFile(new File(path));
                    shareIntent.putExtra(Intent.EXTRA_STREAM , imageToUploadUri);
                    shareIntent.setType("image/*");

                    List<ResolveInfo> resInfos = getPackageManager().queryIntentActivities(shareIntent,
                            PackageManager.MATCH_DEFAULT_ONLY);

                    for(ResolveInfo resInfo : resInfos){
                        if(resInfo.activityInfo.name.contains("twitter")) {
                            // setClassName makes the intent explicit, so no chooser appears, and
                            // the return stops the search after the first match.
                            shareIntent.setClassName(resInfo.activityInfo.packageName, resInfo.activityInfo.name);
                            startActivity(shareIntent);
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                storeIntent.setData(Uri.parse("market://details?id=com.twitter.android"));
                startActivity(storeIntent);
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getApplicationContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareToFacebook(String path) {
        File file = new File(path);
        Uri uri = Uri.parse("file://"+file.getAbsolutePath());

        Intent share = new Intent(Intent.ACTION_SEND);
        share.setPackage("com.facebook.katana");

        PackageManager pm = getApplicationContext().getPackageManager();
        Intent appStartIntent = pm.getLaunchIntentForPackage("com.facebook.katana");
        if (appStartIntent != null) {
            try {
                share.putExtra(Intent.EXTRA_STREAM, uri);
                share.setType("image/*");
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                startActivity(Intent.createChooser(share, "Share Gif."));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            storeIntent.setData(Uri.parse("market://details?id=com.facebook.katana"));
            startActivity(storeIntent);
        }
    }

    public void shareToMessanger(String path) {
        Intent appStartIntent = getPackageManager().getLaunchIntentForPackage("com.facebook.orca");
        if (appStartIntent != null) {
            try {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{path}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.setPackage("com.facebook.orca");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                        startActivity(Intent.createChooser(shareIntent, "Test"));
                    }
                });
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getApplicationContext(), "You don't seem to have twitter installed on this device", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Here the store launch itself is guarded, so a device with no app to open the store
            // page only prints the exception.
            try {
                Intent storeIntent = new Intent(Intent.ACTION_VIEW);
                storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                storeIntent.setData(Uri.parse("market://details?id=com.facebook.orca"));
                startActivity(storeIntent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }


    public void shareToInstagram(String path) {
        PackageManager pm = getApplicationContext().getPackageManager();
        Intent appStartIntent = pm.getLaunchIntentForPackage("com.instagram.android");
        if (appStartIntent != null) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("image/*");
                Uri mediaPath = Uri.fromFile(new File(path));
                sendIntent.putExtra(Intent.EXTRA_STREAM, mediaPath);
                sendIntent.setPackage("com.instagram.android");
                startActivity(sendIntent);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Intent storeIntent = new Intent(Intent.ACTION_VIEW);
            storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            storeIntent.setData(Uri.parse("market://details?id=com.instagram.android"));
            startActivity(storeIntent);
        }
    }

    /**
     * Opens the system chooser with no package restriction. The path is sent as a file Uri, as in
     * the first share method.
     */
    public void share(String imagepath) {
        try {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("image/*");
            Uri uri = Uri.fromFile(new File(imagepath));
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share with"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Starts true, so the first download tap saves. saveGifFile sets it to false on the main thread
     * after a copy completes.
     */
    private boolean ontimeSave = true;
    private void saveFile(String path, View view) {
        // A new dialog is built for every save and replaces the field value read by onPostExecute
        // and onDestroy.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage("Saving...");
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays until onPostExecute dismisses it or the activity is
        // destroyed.
        mProgressDialog.setCancelable(false);
        // mutate gives this drawable its own state, so the colorPrimary tint does not carry over
        // to other uses of the same indeterminate drawable.
        Drawable progressDrawable = new ProgressBar(this).getIndeterminateDrawable().mutate();
        progressDrawable.setColorFilter(ContextCompat.getColor(this, R.color.colorPrimary), PorterDuff.Mode.SRC_IN);
        mProgressDialog.setIndeterminateDrawable(progressDrawable);
        mProgressDialog.show();
        // The "" argument is ignored: doInBackground works only from the path and view given to
        // the constructor.
        new saveGifFile(path, view).execute("");
    }

    /**
     * Copies the image bytes off the main thread and reports the outcome on it. doInBackground
     * returns true only after the whole copy succeeds and the new path is handed to
     * addImageToGallery, and onPostExecute uses that boolean for both the flag and the message.
     */
    private class saveGifFile extends AsyncTask<String, Void, Boolean> {

        String imagePath;
        /**
         * Anchor for the result Snackbar, which is the download button that was tapped.
         */
        View view;

        public saveGifFile(String path, View view) {
            this.imagePath = path;
            this.view = view;
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // A file that does not exist makes this constructor throw, and the catch turns that
            // into false before the exists check is reached.
            try (FileInputStream is = new FileInputStream(imagePath)) {
                File f = new File(imagePath);
                if (f.exists()) {
                    // The target folder is named after the app_name string, directly under the
                    // external storage root; mkdirs creates any missing parents and its result is
                    // not checked.
                    File path = new File(Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name));
                    if (!path.exists()) {
                        path.mkdirs();
                    }

                    // The name is the current time in milliseconds, so each save gets a new file;
                    // the extension is .jpeg whatever the source format, since the bytes are
                    // copied unchanged.
                    String mypath = path.getPath() + "/" + System.currentTimeMillis() + ".jpeg";
                    try (FileOutputStream os = new FileOutputStream(mypath)) {
                        byte[] buff = new byte[1024];
                        int l = 0;
                        // read returns -1 at end of stream, and each chunk is written with its
                        // actual length l, so a final partial chunk is not padded: a 2500-byte
                        // file is copied as 1024, 1024 and 452 bytes.
                        while ((l = is.read(buff)) > 0) {
                            os.write(buff, 0, l);
                        }
                    }

                    // Called after the output stream is closed, so the new file is complete when
                    // it is registered.
                    addImageToGallery(mypath, getApplicationContext());
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed copy or a missing file gives false.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean downloadvalue) {
            // Runs on the main thread, so it can update ontimeSave and show UI; the spinner is
            // dismissed first so it is gone before the message appears.
            mProgressDialog.dismiss();
            if (downloadvalue) {
                ontimeSave = false;
            }
            Snackbar.make(view, getResources().getString(downloadvalue ? R.string.image_saved : R.string.image_not_saved), Snackbar.LENGTH_LONG).show();
            super.onPostExecute(downloadvalue);

        }
    }

    @Override
    protected void onDestroy() {
        // The spinner goes with the screen, so a save that ends later does not dismiss it on a dead window.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
