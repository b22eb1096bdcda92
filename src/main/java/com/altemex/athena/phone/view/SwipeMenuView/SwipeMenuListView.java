/*
 * Wraps the caller's adapter so each row is a frame that holds a button strip along its end edge,
 * with the adapter's own view on top of it. Horizontal drags slide that view left to uncover the
 * strip. onInterceptTouchEvent recognises a drag, onTouchEvent tracks it and settles it, and the
 * row methods slide, isOpening, open and close move the content. touchRow is the row under the
 * current gesture and openRow the single row left open; a touch elsewhere or a rebind closes it.
 * Button taps go to the OnMenuItemClickListener with the wrapped adapter's position.
 */
package com.altemex.athena.phone.view.SwipeMenuView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

/**
 * A list whose rows slide left to uncover a menu of buttons built by a SwipeMenuCreator. Row
 * positions stay those of the adapter given to setAdapter, so item clicks still work.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Receives the row position, that row's menu and the button's index within it; returning true
     * keeps the row open.
     */
    public interface OnMenuItemClickListener {
        /** Returns false to close the menu. */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    /**
     * Smallest horizontal travel, in pixels, that counts as a swipe; it comes from the platform's
     * scaled touch slop.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Row under the current gesture. It is null when the touch missed every row or the row's swipe
     * is disabled, and then every event goes to ListView.
     */
    private MenuRow touchRow;
    /**
     * At most one row stays open. This is set when a swipe settles open and cleared by that row's
     * close.
     */
    private MenuRow openRow;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter's rows are gone, so a remembered open row would be stale.
        openRow = null;
        // From here on, every row view the list builds comes from MenuAdapter.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiping = false;
            // Off any row, pointToPosition gives INVALID_POSITION. The child index is then
            // negative, getChildAt returns null and touchRow ends up null.
            View child = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            touchRow = child instanceof MenuRow && ((MenuRow) child).swipeEnabled ? (MenuRow) child : null;
            // Touching anywhere except the open row closes it before the gesture goes on.
            if (openRow != null && openRow != touchRow) {
                openRow.close();
                openRow = null;
            }
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(ev)) {
            // Once the move is clearly horizontal, taking the gesture here pulls it away from the
            // row's children, such as buttons, and they receive a cancel.
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (touchRow == null) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (swiping || isSwipe(ev)) {
                    swiping = true;
                    touchRow.slide(ev.getX() - downX);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    // Past half the menu width the row snaps fully open; otherwise it snaps shut.
                    if (touchRow.isOpening()) {
                        touchRow.open();
                        openRow = touchRow;
                    } else {
                        touchRow.close();
                    }
                    // The list has already seen earlier events of this gesture, so it gets a
                    // cancel instead of the up; otherwise the lift could end as an item click on
                    // the swiped row.
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isSwipe(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // A swipe needs a row under the down point and a move past the slop that is more
        // horizontal than vertical. With a slop of 16, dx 30 and dy 10 counts; dx 30 and dy 40
        // does not.
        return touchRow != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY);
    }

    /** One row: the menu on the right, the adapter's view over it. */
    private class MenuRow extends FrameLayout {
        private final SwipeMenu menu;
        private final LinearLayout menuView;
        private View content;
        private int position;
        private boolean swipeEnabled = true;

        /**
         * Builds one button per menu item, in item order, each as wide as its item says and as
         * tall as the row. The strip is hidden from the first bind until a slide shows it.
         */
        MenuRow(Context context, SwipeMenu menu) {
            super(context);
            this.menu = menu;
            menuView = new LinearLayout(context);
            menuView.setOrientation(LinearLayout.HORIZONTAL);
            addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            for (int i = 0; i < menu.getMenuItems().size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.getMenuItems().get(i);
                TextView button = new TextView(context);
                button.setGravity(Gravity.CENTER);
                button.setBackground(item.getBackground());
                button.setText(item.getTitle());
                if (item.getTitleSize() > 0) {
                    button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
                }
                button.setTextColor(item.getTitleColor());
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no listener, keepOpen is false and a tap just closes the row.
                        // position is read at tap time, so it belongs to the row's latest binding.
                        boolean keepOpen = onMenuItemClickListener != null
                                && onMenuItemClickListener.onMenuItemClick(position, MenuRow.this.menu, index);
                        if (!keepOpen) {
                            close();
                        }
                    }
                });
                menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }

        /**
         * Runs on every getView. It swaps in the adapter's view only when that view changed, and
         * it always leaves the row closed, so a recycled row never appears open.
         */
        void bind(View view, int position, boolean swipeEnabled) {
            this.position = position;
            this.swipeEnabled = swipeEnabled;
            if (content != view) {
                if (content != null) {
                    removeView(content);
                }
                content = view;
                // Added after menuView, so the content draws over the strip and hides it while the
                // row is not slid.
                addView(content);
            }
            close();
        }

        int menuWidth() {
            int width = 0;
            for (SwipeMenuItem item : menu.getMenuItems()) {
                width += item.getWidth();
            }
            return width;
        }

        void slide(float dx) {
            // Example with two 100-pixel buttons: a closed row dragged dx -150 sits at -150, and
            // an open row dragged +50 starts from -200 and also lands at -150. The result is
            // always clamped between -200 and 0.
            float x = (openRow == this ? -menuWidth() : 0) + dx;
            content.setTranslationX(Math.max(-menuWidth(), Math.min(0, x)));
            menuView.setVisibility(VISIBLE);
        }

        boolean isOpening() {
            // With a 200-pixel menu, a translation of -150 gives 150 > 100, so the row opens.
            return -content.getTranslationX() > menuWidth() / 2f;
        }

        void open() {
            content.setTranslationX(-menuWidth());
            menuView.setVisibility(VISIBLE);
        }

        void close() {
            if (content != null) {
                content.setTranslationX(0);
            }
            menuView.setVisibility(INVISIBLE);
            // Stops openRow from pointing at a row that a tap, a rebind or a short swipe has
            // closed.
            if (openRow == this) {
                openRow = null;
            }
        }
    }

    /** Wraps each row of the given adapter in a MenuRow; everything else is handed on. */
    private class MenuAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuRow row;
            View content;
            // Only one view type is reported, so any recycled view here is a MenuRow, and its
            // previous content is offered back to the wrapped adapter to reuse.
            if (convertView instanceof MenuRow) {
                row = (MenuRow) convertView;
                content = adapter.getView(position, row.content, parent);
            } else {
                // Only a new row gets a menu from menuCreator; a reused row keeps the menu it was
                // built with, so the creator runs once per row view, not once per position.
                SwipeMenu menu = new SwipeMenu(getContext());
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                row = new MenuRow(getContext(), menu);
                content = adapter.getView(position, null, parent);
            }
            // Swiping is on for any adapter that is not a BaseSwipListAdapter; such an adapter
            // decides for each position.
            boolean enabled = !(adapter instanceof BaseSwipListAdapter)
                    || ((BaseSwipListAdapter) adapter).getSwipEnableByPosition(position);
            row.bind(content, position, enabled);
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // Every row is a MenuRow frame, so the list sees a single view type whatever the
            // wrapped adapter reports.
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }
    }
}
