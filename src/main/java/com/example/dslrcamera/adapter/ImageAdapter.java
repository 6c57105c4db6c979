/*
 * Turns a list of Uris into grid cells. Entries whose string is exactly "viewAds" inflate
 * item_ads; every other entry inflates item_image and gets a Glide thumbnail, center-cropped and
 * loaded from the Uri's path. Every cell, ad or photo, reports taps to one shared callback with a
 * File built from its Uri path and its position. The adapter keeps the caller's list itself rather
 * than a copy.
 */
package com.example.dslrcamera.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.dslrcamera.R;
import com.example.dslrcamera.callback.OnClickCallback;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid cells for the gallery: a thumbnail for each photo, an ad placeholder for each "viewAds" marker.
 */
public class ImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_IMAGE = 0;
    private static final int TYPE_ADS = 1;
    private final Context context;
    private final ArrayList<Uri> images;
    /**
     * Must be set before the first tap, because the click listener calls it without a null check.
     */
    private OnClickCallback<File, Integer> itemClickCallback;

    public ImageAdapter(Context context, ArrayList<Uri> images) {
        this.context = context;
        this.images = images;
    }

    public void setItemClickCallback(OnClickCallback<File, Integer> itemClickCallback) {
        this.itemClickCallback = itemClickCallback;
    }

    @Override
    public int getItemViewType(int position) {
        // An exact string match decides the type, so a photo Uri can never become an ad cell.
        return images.get(position).toString().equals("viewAds") ? TYPE_ADS : TYPE_IMAGE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout = viewType == TYPE_ADS ? R.layout.item_ads : R.layout.item_image;
        // ViewHolder is abstract, so an empty anonymous subclass is enough. The item_image root
        // must be an ImageView, because the bind step casts itemView to one.
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final Uri uri = images.get(position);
        if (getItemViewType(position) == TYPE_IMAGE) {
            Glide.with(context).load(uri.getPath()).centerCrop().into((ImageView) holder.itemView);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For an ad cell, Uri.parse("viewAds").getPath() is "viewAds", so the callback
                // gets new File("viewAds") and has to tell ad cells apart by position.
                itemClickCallback.onClickCallBack(new File(uri.getPath()), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return images.size();
    }
}
