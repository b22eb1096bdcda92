package com.altemex.athena.phone.view.WheelPickView.widget;

/**
 * Wheel scrolled listener interface.
 * <p>
 * The onScrollingStarted() and onScrollingFinished() methods are called when
 * wheel scrolling has started and stopped
 * 滑轮滑动的监听器
 * 当滑轮滑动开始的时候会调用onScrollingStarted(),结束的时候会调用onScrollingFinished()
 * <ul>
 * <li> First scrolling starts on touch
 * <li> Scrolling starts on scrolling message posted
 * <li> Scrolling continues
 * <li> Scrolling ends on finish message posted
 * <li> Scrolling ends on touch
 * </ul>
 */
public interface OnWheelScrollListener {

    /**
     * Callback method to be invoked when scrolling started
     * 一般滑轮首次被touch的时候，才会回调此方法
     * @param wheel the wheel view
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended
     * 滚动结束的时候回调此方法
     * @param wheel the wheel view
     */
    void onScrollingFinished(WheelView wheel);
}
