/*
 * Each URL is passed through ServerSetting.redirect, then Glide loads the result into the given
 * view and shows ic_loading until the picture arrives.
 */
package com.sellevik.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.evsatro.runfast.R;
import com.maning.imagebrowserlibrary.ImageEngine;
import com.sellevik.http.ServerSetting;

/**
 * Loads the pictures of the image browser through Glide.
 */
public class GlideImageEngine implements ImageEngine {
    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(ServerSetting.redirect(url)).placeholder(R.drawable.ic_loading).into(imageView);
    }
}
