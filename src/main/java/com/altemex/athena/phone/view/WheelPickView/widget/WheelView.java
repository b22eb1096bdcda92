package com.altemex.athena.phone.view.WheelPickView.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The adapter-driven wheel the listeners of this package report on. Nothing in the app shows one
 * yet, so it is only the view type those listeners name.
 */
public class WheelView extends View {

    /**
     * Draws nothing of its own. The three constructors let it be built in code or inflated from an
     * XML layout.
     */
    public WheelView(Context context) {
        super(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
