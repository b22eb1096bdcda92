/*
 * At ACTION_DOWN, onInterceptTouchEvent checks whether the touch lands on the drag handle or the
 * remove control of the row under it, records dragFrom or removeAt, and takes the gesture.
 * onTouchEvent then moves the dragged row with the finger. On ACTION_UP it reports a drop position
 * to DropListener or a remove to RemoveListener, and it resets its state as on ACTION_CANCEL.
 * Other gestures reach ListView unchanged. The list itself never reorders or removes anything.
 */
package com.altemex.athena.phone.view.dragsortlistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.altemex.athena.phone.R;

/**
 * A list whose rows can be dragged by their drag handle to another place, and removed by their
 * remove control. The handle and remove ids come from the XML attributes drag_handle_id and
 * click_remove_id; a drop or a remove is handed to the listeners, which change the data.
 */
public class DragSortListView extends ListView {

    /**
     * from and to are adapter positions; to is where the finger was lifted.
     */
    public interface DropListener {
        void drop(int from, int to);
    }

    public interface RemoveListener {
        void remove(int which);
    }

    /**
     * Resource ids read from XML. They are 0 when the attribute is absent, which makes hits fail
     * for that control.
     */
    private final int dragHandleId;
    private final int clickRemoveId;
    private boolean dragEnabled = true;
    private DropListener dropListener;
    private RemoveListener removeListener;
    /**
     * The child view moved during a drag. It is only translated, never detached, and its
     * translation is reset to 0 when the gesture ends.
     */
    private View dragRow;
    private int dragFrom = INVALID_POSITION;
    private int removeAt = INVALID_POSITION;
    private float downY;

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DragSortListView);
        dragHandleId = a.getResourceId(R.styleable.DragSortListView_drag_handle_id, 0);
        clickRemoveId = a.getResourceId(R.styleable.DragSortListView_click_remove_id, 0);
        a.recycle();
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    public void setRemoveListener(RemoveListener removeListener) {
        this.removeListener = removeListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            int position = pointToPosition((int) ev.getX(), (int) ev.getY());
            View row = getChildAt(position - getFirstVisiblePosition());
            // Both markers are cleared on every down, so a touch outside the controls leaves
            // onTouchEvent to ListView.
            dragFrom = INVALID_POSITION;
            removeAt = INVALID_POSITION;
            if (row != null) {
                // When a touch falls on both controls, the drag handle wins. Dragging can be
                // switched off; removing cannot.
                if (dragEnabled && hits(row, dragHandleId, ev)) {
                    dragFrom = position;
                    dragRow = row;
                    downY = ev.getY();
                    // Returning true routes all later events of the gesture to onTouchEvent.
                    return true;
                }
                if (hits(row, clickRemoveId, ev)) {
                    removeAt = position;
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (dragFrom == INVALID_POSITION && removeAt == INVALID_POSITION) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (dragFrom != INVALID_POSITION) {
                    // Shifts the row by the finger's travel since the down event; the other rows
                    // stay where they are.
                    dragRow.setTranslationY(ev.getY() - downY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (dragFrom != INVALID_POSITION) {
                    dragRow.setTranslationY(0);
                    int to = pointToPosition((int) ev.getX(), (int) ev.getY());
                    if (to == INVALID_POSITION) {
                        // A drop that lands on no row maps to the first visible position when it
                        // is above the list, and to the last visible position otherwise, including
                        // a drop below the last row.
                        to = ev.getY() < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
                    }
                    // Dropping a row onto its own position reports nothing.
                    if (to != dragFrom && dropListener != null) {
                        dropListener.drop(dragFrom, to);
                    }
                } else if (removeListener != null
                        && removeAt == pointToPosition((int) ev.getX(), (int) ev.getY())) {
                    // The remove fires only if the finger lifts over the same row it went down on.
                    removeListener.remove(removeAt);
                }
                // fall through
            case MotionEvent.ACTION_CANCEL:
                // Reached from ACTION_UP by falling through, so every ended gesture clears its
                // state.
                if (dragRow != null) {
                    dragRow.setTranslationY(0);
                }
                dragRow = null;
                dragFrom = INVALID_POSITION;
                removeAt = INVALID_POSITION;
                break;
        }
        // No event of a drag or remove gesture reaches ListView, so these gestures cause no
        // scrolling and no item click.
        return true;
    }

    /** Whether the touch falls on the row's visible, enabled view with that id. */
    private boolean hits(View row, int id, MotionEvent ev) {
        View target = id == 0 ? null : row.findViewById(id);
        if (target == null || !target.isShown() || !target.isEnabled()) {
            return false;
        }
        Rect rect = new Rect();
        // getHitRect is in the parent's coordinates. The loop adds each ancestor's left and top up
        // to the row, then adds the row's own, giving list coordinates. Example: a handle at 10,5
        // inside a layout at 200,0, in a row at 0,300, is tested at 210,305.
        target.getHitRect(rect);
        for (View v = (View) target.getParent(); v != row && v != null; v = (View) v.getParent()) {
            rect.offset(v.getLeft(), v.getTop());
        }
        rect.offset(row.getLeft(), row.getTop());
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }
}
