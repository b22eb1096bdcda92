package com.altemex.athena.phone.view.WheelPickView.widget;

/**
 *  Wheel changed listener interface.
 * <p>
 *  The onChanged() method is called whenever current wheel positions is changed:
 *  滑轮位置改变时的监听器接口
 *  当滑轮位置改变时，就会回调onChanged()方法
 * <ul>
 * <li> New Wheel position is set (第一次设置滑轮位置时会回调)
 * <li> Wheel view is scrolled (滑轮在滑动时位置也会改变)
 * </ul>
 */
public interface OnWheelChangedListener {

    /**
     * Callback method to be invoked when current item changed
     *
     * @param wheel the wheel view 滑轮对象
     * @param oldValue the old value of current item 旧的值
     * @param newValue the new value of current item 新的值
     */
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
