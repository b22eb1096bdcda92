/*
 * Step asking the user to put the device into network-setup mode. Its button only sends
 * ACTION_SET_NET_NEXT as a local broadcast, and moving on to the connecting step is left to
 * whatever listens for it.
 */
package com.altemex.athena.phone.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.altemex.athena.phone.R;

/**
 * 设置网络：让设备进入配网模式后开始连接
 */
public class SetNetFragment extends Fragment implements View.OnClickListener {

    public static final String ACTION_SET_NET_NEXT = "com.altemex.athena.ACTION_SET_NET_NEXT";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_set_net, container, false);
        view.findViewById(R.id.bt_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Sent on every tap; this fragment does not check the device's state.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_SET_NET_NEXT));
    }
}
