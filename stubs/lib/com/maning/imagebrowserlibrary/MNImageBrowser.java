// Stand-in for MNImageBrowser: a full-screen dialog that pages through the images, each loaded by
// the given engine, starting at the given position; a tap closes it.
package com.maning.imagebrowserlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.maning.imagebrowserlibrary.model.ImageBrowserConfig;

import java.util.ArrayList;

/**
 * Shows a plain full-screen Dialog of unzoomable ImageViews over the tapped view's window and
 * ignores the context given to with(), whereas MNImageBrowser opens its own activity.
 */
public class MNImageBrowser {
    private final ImageBrowserConfig config = new ImageBrowserConfig();

    public static MNImageBrowser with(Context context) {
        return new MNImageBrowser();
    }

    public MNImageBrowser setCurrentPosition(int position) {
        config.position = position;
        return this;
    }

    public MNImageBrowser setImageEngine(ImageEngine engine) {
        config.imageEngine = engine;
        return this;
    }

    public MNImageBrowser setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType type) {
        config.screenOrientationType = type;
        return this;
    }

    public MNImageBrowser setImageList(ArrayList<String> images) {
        config.imageList = images;
        return this;
    }

    public MNImageBrowser setImageUrl(String url) {
        config.imageList = new ArrayList<>();
        config.imageList.add(url);
        return this;
    }

    /** Opens the browser over the window of the tapped view. */
    public void show(View view) {
        final Context context = view.getContext();
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ViewPager pager = new ViewPager(context);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return config.imageList.size();
            }

            @Override
            public boolean isViewFromObject(View v, Object o) {
                return v == o;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(context);
                image.setOnClickListener(v -> dialog.dismiss());
                config.imageEngine.loadImage(context, config.imageList.get(position), image);
                container.addView(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object o) {
                container.removeView((View) o);
            }
        });
        pager.setCurrentItem(config.position);
        dialog.setContentView(pager);
        Context c = context;
        while (!(c instanceof Activity) && c instanceof ContextWrapper) {
            c = ((ContextWrapper) c).getBaseContext();
        }
        // Only the portrait type is applied, locking the host activity until the dialog closes;
        // other types leave the orientation unchanged.
        if (c instanceof Activity && config.screenOrientationType == ImageBrowserConfig.ScreenOrientationType.ScreenOrientation_Portrait) {
            final Activity activity = (Activity) c;
            final int before = activity.getRequestedOrientation();
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            dialog.setOnDismissListener(d -> activity.setRequestedOrientation(before));
        }
        dialog.show();
    }
}
