// Stand-in for ImageBrowserConfig of MNImageBrowser: what the browser shows and how.
package com.maning.imagebrowserlibrary.model;

import com.maning.imagebrowserlibrary.ImageEngine;

import java.util.ArrayList;

public class ImageBrowserConfig {
    public enum ScreenOrientationType {
        ScreenOrientation_Portrait
    }

    public ArrayList<String> imageList = new ArrayList<>();
    public int position;
    public ImageEngine imageEngine;
    public ScreenOrientationType screenOrientationType;
}
