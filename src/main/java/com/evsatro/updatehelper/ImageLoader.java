/*
 * Loads an image address into an ImageView with Glide, bound to the Context given at construction;
 * each address passes through ServerSetting.redirect before loading.
 */
package com.evsatro.updatehelper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.sellevik.http.ServerSetting;

/**
 * Loads pictures from their address into ImageViews, through Glide.
 */
public class ImageLoader {
	private Context mContext;

	public ImageLoader(Context context) {
		mContext = context;
	}

	public void displayImg(String url, ImageView imageView) {
		Glide.with(mContext).load(ServerSetting.redirect(url)).into(imageView);
	}
}
