/*
 * Preview screen reached after cropping. It turns the "ImageUri" extra into a plain file path,
 * shows it with Glide, and forwards that same path as "ImagePath" to ShareImageActivity.
 */
package com.example.dslrcamera.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.dslrcamera.R;

/**
 * Shows the cropped image from the "ImageUri" extra; its button opens the share screen with the file path.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    private String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        imagePath = Uri.parse(getIntent().getStringExtra("ImageUri")).getPath();
        Glide.with(this).load(imagePath).into((ImageView) findViewById(R.id.imgPreview));
        findViewById(R.id.btnShare).setOnClickListener(this);

        // Runs after setContentView, so the inflated tree exists to be walked.
        setMyFontNormal(findViewById(android.R.id.content));
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(MainActivity.this, ShareImageActivity.class);
        intent.putExtra("ImagePath", imagePath);
        startActivity(intent);
    }
}
