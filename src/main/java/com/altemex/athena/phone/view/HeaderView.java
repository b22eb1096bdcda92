/*
 * A TextView used as the header of a PtrFrameLayout. It receives the layout's refresh callbacks
 * and switches its text between the pull, release, refreshing and done hints. Padding and gravity
 * are set once in the constructor.
 */
package com.altemex.athena.phone.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

/**
 * Pull-to-refresh header: tells whether to pull, to release, or that the list is refreshing.
 */
public class HeaderView extends TextView implements PtrUIHandler {

    public HeaderView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // 16 dp in pixels, truncated: at density 2 this gives 32 px above and below.
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        setPadding(0, pad, 0, pad);
        setText("下拉刷新");
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        setText("下拉刷新");
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        // Resets to the pull hint at the start of each new pull.
        setText("下拉刷新");
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        setText("正在刷新…");
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        setText("刷新完成");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status,
            PtrIndicator indicator) {
        // Only acts while a finger is down in the prepare state, so the refreshing and done texts
        // are not overwritten by later position changes.
        if (isUnderTouch && status == PtrFrameLayout.PTR_STATUS_PREPARE) {
            // Switches to the release hint once the pull passes the refresh offset, and back to
            // the pull hint if it drops below it.
            setText(indicator.isOverOffsetToRefresh() ? "松开刷新" : "下拉刷新");
        }
    }
}
