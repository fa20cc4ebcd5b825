// Stand-in for GFImageView of GalleryFinal: the image view the gallery's loader fills.
package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GFImageView extends ImageView {
    public GFImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
