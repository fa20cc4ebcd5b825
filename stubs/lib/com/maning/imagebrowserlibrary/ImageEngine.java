// Stand-in for ImageEngine of MNImageBrowser: loads one image of the browser into its view.
package com.maning.imagebrowserlibrary;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);
}
