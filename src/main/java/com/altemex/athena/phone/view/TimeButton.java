/*
 * The countdown lives in left and tick. startJishi saves the label and posts tick, which posts
 * itself again each second while left stays above zero; onDestroy removes any pending tick.
 */
package com.altemex.athena.phone.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button for requesting an SMS code: startJishi disables it and counts down 60 seconds on its
 * label, then restores the label and enables it again.
 */
public class TimeButton extends Button {
    private static final int SECONDS = 60;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CharSequence label;
    private int left;

    /**
     * Shows 59 after the first second, then 58, and so on. When left reaches 0, the saved label
     * comes back and the button is enabled and clickable again.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            left--;
            if (left > 0) {
                setText(left + "秒后重新获取");
                handler.postDelayed(this, 1000);
            } else {
                setText(label);
                setEnabled(true);
                setClickable(true);
            }
        }
    };

    public TimeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startJishi() {
        // Ignored while a countdown runs, so the label saved at the start is kept.
        if (left > 0) {
            return;
        }
        label = getText();
        left = SECONDS;
        setEnabled(false);
        setText(left + "秒后重新获取");
        handler.postDelayed(tick, 1000);
    }

    public void onDestroy() {
        // Removes a pending tick, which ends the countdown where it stands.
        handler.removeCallbacks(tick);
    }
}
