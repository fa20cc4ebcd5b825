// Stand-in for HighLight (a guide-overlay library): lays the given guide layout over the whole
// activity; a tap removes it and calls the click callback.
package com.renj.hightlight;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class HighLight {
    public interface OnClickCallback {
        void onClick();
    }

    private final Activity activity;
    private OnClickCallback callback;

    public HighLight(Activity activity) {
        this.activity = activity;
    }

    public HighLight setOnClickCallback(OnClickCallback callback) {
        this.callback = callback;
        return this;
    }

    public HighLight addLayout(int layoutId) {
        final ViewGroup root = (ViewGroup) activity.findViewById(android.R.id.content);
        final View guide = LayoutInflater.from(activity).inflate(layoutId, root, false);
        guide.setClickable(true);
        guide.setOnClickListener(v -> {
            root.removeView(guide);
            if (callback != null) {
                callback.onClick();
            }
        });
        root.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return this;
    }
}
