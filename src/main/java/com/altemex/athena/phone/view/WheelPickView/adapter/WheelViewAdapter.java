package com.altemex.athena.phone.view.WheelPickView.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Interface for a wheel adapter.
 */
public interface WheelViewAdapter {

    /**
     * 根据position获取条目
     *
     * @param index
     * @param convertView
     * @param parent
     * @return
     */
    View getItem(int index, View convertView, ViewGroup parent);

    /**
     * 获取条目的个数
     *
     * @return
     */
    int getItemsCount();

    /**
     * 得到一个空的条目(只要空的条目高度)
     * @param convertView
     * @param parent
     * @return
     */
    View getEmptyItem(View convertView, ViewGroup parent);

    /**
     *  Register an observer that is called when changes happen to the data used by this adapter.
     *  注册DataSetObserver，当数据有改变的时候调用
     * @param observer
     */
    void registerDataSetObserver(DataSetObserver observer);

    /**
     * Unregister an observer that has previously been registered with this adapter.
     * @param observer
     */
    void unregisterDataSetObserver(DataSetObserver observer);
}
