/*
 * Keeps one lazily built FloatingMagnetView and one target container, the content frame of the
 * activity last given to attach; addToContainer moves the view there whenever both exist, so add
 * and attach can come in either order. detach clears the container only when it is the given
 * activity's, so a new screen that attaches before the old one detaches keeps the button.
 */
package com.sellevik.floatingview;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evsatro.runfast.R;
import com.sellevik.app.RunFastApplication;

/**
 * One floating button shared by the screens. add() creates it, attach() puts it over the content of
 * the started activity and detach() takes it off again, so it stays with the screen that shows it
 * until remove().
 */
public class FloatingView {
    private static final FloatingView INSTANCE = new FloatingView();

    private FloatingMagnetView magnetView;
    private FrameLayout container;

    public static FloatingView get() {
        return INSTANCE;
    }

    public void add() {
        if (magnetView == null) {
            // Built on the application context, not on an activity.
            RunFastApplication context = RunFastApplication.getAppInstance();
            float density = context.getResources().getDisplayMetrics().density;
            magnetView = new FloatingMagnetView(context);
            ImageView icon = new ImageView(context);
            icon.setImageResource(R.mipmap.ic_launcher);
            // 50 dp square; at density 3 that is 150 px.
            magnetView.addView(icon, new FrameLayout.LayoutParams((int) (50 * density), (int) (50 * density)));
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END);
            params.setMargins(0, 0, (int) (13 * density), (int) (100 * density));
            magnetView.setLayoutParams(params);
        }
        addToContainer();
    }

    public void remove() {
        if (magnetView == null) {
            return;
        }
        FloatingMagnetView view = magnetView;
        // Cleared before onRemove runs, so an add called from the listener builds a new view.
        magnetView = null;
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        if (view.getMagnetViewListener() != null) {
            view.getMagnetViewListener().onRemove(view);
        }
    }

    /**
     * Has no effect before add, since there is no view to hold the listener.
     */
    public void listener(MagnetViewListener listener) {
        if (magnetView != null) {
            magnetView.setMagnetViewListener(listener);
        }
    }

    public void attach(Activity activity) {
        container = activity.findViewById(android.R.id.content);
        addToContainer();
    }

    public void detach(Activity activity) {
        if (container != null && container == activity.findViewById(android.R.id.content)) {
            if (magnetView != null) {
                container.removeView(magnetView);
            }
            container = null;
        }
    }

    private void addToContainer() {
        // Waits until both view and container exist; a view already in this container is left as
        // it is.
        if (magnetView == null || container == null || magnetView.getParent() == container) {
            return;
        }
        if (magnetView.getParent() != null) {
            ((ViewGroup) magnetView.getParent()).removeView(magnetView);
        }
        container.addView(magnetView);
    }
}
