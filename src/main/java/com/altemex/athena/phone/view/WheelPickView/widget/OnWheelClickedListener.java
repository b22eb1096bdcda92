package com.altemex.athena.phone.view.WheelPickView.widget;

/**
 * Wheel clicked listener interface.
 * <p>
 * The onItemClicked() method is called whenever a wheel item is clicked
 * 滑轮被点击时的监听器
 * 当滑轮被点击时回调onItemClicked()方法
 */
public interface OnWheelClickedListener {

    /**
     * Callback method to be invoked when current item clicked
     * @param wheel the wheel view
     * @param itemIndex the index of clicked item 用户点击条目的索引
     */
    void onItemClicked(WheelView wheel, int itemIndex);
}
