/*
 * Keeps the countdown's CountDownTimer in a field so it can be cancelled when the view leaves the
 * window.
 */
package com.sellevik.views;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

/**
 * The "send SMS code" button: daoJiShi() disables it for 60 seconds while it counts down, then
 * gives it back its text.
 */
public class TimeView extends AppCompatButton {
    private CountDownTimer timer;

    public TimeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void daoJiShi() {
        // Captured before the countdown overwrites the text, so onFinish can put it back.
        final CharSequence text = getText();
        setEnabled(false);
        timer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounds up: 59,400 ms left gives (59400 + 999) / 1000 = 60, and 400 ms left gives
                // 1.
                setText((millisUntilFinished + 999) / 1000 + "秒后重发");
            }

            @Override
            public void onFinish() {
                setText(text);
                setEnabled(true);
            }
        };
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // Stops further ticks once the view is detached.
            timer.cancel();
        }
    }
}
