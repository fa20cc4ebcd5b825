package com.sellevik.floatingview;

/**
 * Told when the floating button is tapped and when it is taken off the screen.
 */
public interface MagnetViewListener {
    void onRemove(FloatingMagnetView magnetView);

    void onClick(FloatingMagnetView magnetView);
}
