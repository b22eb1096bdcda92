/*
 * Single-method callback whose create method receives a SwipeMenu.
 */
package com.altemex.athena.phone.view.SwipeMenuView;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
