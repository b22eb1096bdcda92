/*
 * Lays out one TextView per item in a vertical LinearLayout, padded with offset blank rows at each
 * end, and sizes itself to 2·offset+1 rows. Because of the padding, a scroll of index·rowHeight
 * puts item index in the middle row. When a touch ends it posts settle, which polls until
 * scrolling stops, snaps to the nearest row and calls select. select clamps the index, recolours
 * the rows through highlight and notifies the listener.
 */
package com.altemex.athena.phone.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: a scroll view of text rows, offset rows shown above and below the
 * selected one. The selection snaps to a whole row when a scroll settles, and the listener hears
 * of it then.
 */
public class WheelView extends ScrollView {

    /**
     * Its onSelected does nothing unless a subclass overrides it.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, String item) {
        }
    }

    /**
     * Row height in dp. The constructor converts it to pixels once, so all scroll math uses whole
     * multiples of rowHeight.
     */
    private static final int ROW_DP = 40;
    private final LinearLayout views;
    private final List<String> items = new ArrayList<>();
    /**
     * Blank rows on each side of the items; the view shows 2·offset+1 rows.
     */
    private int offset = 1;
    private int selectedIndex;
    private int rowHeight;
    private OnWheelViewListener onWheelViewListener;

    private final Runnable settle = new Runnable() {
        // Scroll position seen on the last poll. -1 marks a fresh start, so the first poll always
        // reschedules.
        private int lastY = -1;

        @Override
        public void run() {
            int y = getScrollY();
            // Scrolling can go on after the finger lifts, so the check repeats every 50 ms until
            // two polls see the same scrollY.
            if (y != lastY) {
                lastY = y;
                postDelayed(this, 50);
                return;
            }
            lastY = -1;
            // Example: with rowHeight 120 and y 190, 190/120 is 1.58, which rounds to 2, so the
            // wheel glides to 240 and selects item 2.
            int index = Math.round(y / (float) rowHeight);
            smoothScrollTo(0, index * rowHeight);
            select(index);
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_DP,
                context.getResources().getDisplayMetrics());
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
        refresh();
    }

    /** Copies the items; the blank rows that let the ends reach the middle go into the copy. */
    public void setItems(List<String> list) {
        // items holds only the given strings; the blank padding exists only among the row views
        // built in refresh.
        items.clear();
        items.addAll(list);
        selectedIndex = 0;
        refresh();
    }

    public void setSeletion(int index) {
        // Out-of-range indexes are ignored, and on an empty list every index is out of range.
        if (index < 0 || index >= items.size()) {
            return;
        }
        selectedIndex = index;
        highlight();
        // Posted to the view's queue, so the scroll runs after this call has returned.
        post(new Runnable() {
            @Override
            public void run() {
                scrollTo(0, selectedIndex * rowHeight);
            }
        });
    }

    public String getSeletedItem() {
        return items.isEmpty() ? null : items.get(selectedIndex);
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Only the end of a touch starts settling. Any pending settle is removed first, so only
        // one polling chain runs at a time.
        if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            removeCallbacks(settle);
            postDelayed(settle, 50);
        }
        return super.onTouchEvent(ev);
    }

    private void select(int index) {
        // Clamps to the item range. With no items the index becomes 0 and the listener is not
        // called.
        index = Math.max(0, Math.min(items.size() - 1, index));
        selectedIndex = index;
        highlight();
        if (onWheelViewListener != null && !items.isEmpty()) {
            onWheelViewListener.onSelected(index, items.get(index));
        }
    }

    private void refresh() {
        views.removeAllViews();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < offset; i++) {
            rows.add("");
        }
        rows.addAll(items);
        for (int i = 0; i < offset; i++) {
            rows.add("");
        }
        for (String row : rows) {
            TextView tv = new TextView(getContext());
            tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
            tv.setGravity(Gravity.CENTER);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tv.setText(row);
            views.addView(tv);
        }
        // The height can be set only once the view has layout params: offset 1 gives 3 rows, which
        // is 360 px at rowHeight 120.
        if (getLayoutParams() != null) {
            getLayoutParams().height = rowHeight * (offset * 2 + 1);
            requestLayout();
        }
        highlight();
    }

    private void highlight() {
        // The row children include the padding, so item selectedIndex is child selectedIndex +
        // offset.
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == selectedIndex + offset ? Color.BLACK : Color.GRAY);
        }
    }
}
