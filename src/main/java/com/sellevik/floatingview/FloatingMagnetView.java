/*
 * Drives the floating button from its own touch events: the press stores the finger's screen
 * position and the view's position, later moves are measured from them, and the release either
 * runs moveToEdge after a drag or reports a tap to the listener given through
 * setMagnetViewListener.
 */
package com.sellevik.floatingview;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A button that floats over the screen: it follows the finger and, when let go, moves to the
 * nearer side edge. A touch that does not move is a tap.
 */
public class FloatingMagnetView extends FrameLayout {
    private MagnetViewListener listener;
    private float downRawX;
    private float downRawY;
    private float downX;
    private float downY;
    private boolean moved;

    public FloatingMagnetView(Context context) {
        super(context);
        setClickable(true);
    }

    public void setMagnetViewListener(MagnetViewListener listener) {
        this.listener = listener;
    }

    MagnetViewListener getMagnetViewListener() {
        return listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = getX();
                downY = getY();
                moved = false;
                // Stops a running edge animation so a new drag starts from where the button is
                // now.
                animate().cancel();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - downRawX;
                float dy = event.getRawY() - downRawY;
                int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // With a slop of 8 px, dx 5 leaves the button still, dx 9 sets moved, and from
                // then on every move follows the finger.
                if (moved || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop) {
                    moved = true;
                    View parent = (View) getParent();
                    setX(downX + dx);
                    // Only Y is clamped: with a parent 1000 high and a view 150 high, a target of
                    // 920 becomes 850.
                    setY(Math.max(0, Math.min(downY + dy, parent.getHeight() - getHeight())));
                }
                break;
            case MotionEvent.ACTION_UP:
                if (moved) {
                    moveToEdge();
                } else if (listener != null) {
                    listener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (moved) {
                    moveToEdge();
                }
                break;
        }
        return true;
    }

    private void moveToEdge() {
        View parent = (View) getParent();
        float middle = getX() + getWidth() / 2f;
        // Parent 1080 wide, view 150 wide: at x 400 the middle 475 is left of 540, so it goes to
        // 0; at x 600 it goes to 930.
        float edgeX = middle < parent.getWidth() / 2f ? 0 : parent.getWidth() - getWidth();
        animate().x(edgeX).setDuration(200).start();
    }
}
