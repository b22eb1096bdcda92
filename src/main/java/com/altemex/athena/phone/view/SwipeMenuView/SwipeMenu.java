package com.altemex.athena.phone.view.SwipeMenuView;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons shown behind one row when it is swiped open; a SwipeMenuCreator fills it.
 */
public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> menuItems = new ArrayList<>();

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        menuItems.add(item);
    }

    /**
     * Returns the live list, not a copy. MenuRow reads it for the order of the buttons and for the
     * total width.
     */
    public List<SwipeMenuItem> getMenuItems() {
        return menuItems;
    }
}
