/*
 * Shown while the phone has no Wi-Fi. Its button sends ACTION_WIFI_DISCONNECT as a local broadcast
 * so that the receiver can check the connection again; the fragment does no check of its own.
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
 * 手机未连接Wi-Fi时的步骤：连接Wi-Fi后由宿主重新检查
 */
public class WifiDisconnectFragment extends Fragment implements View.OnClickListener {

    public static final String ACTION_WIFI_DISCONNECT = "com.altemex.athena.ACTION_WIFI_DISCONNECT";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wifi_disconnect, container, false);
        view.findViewById(R.id.bt_next).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Sent on every tap, whether or not the phone has connected by then; the receiver decides
        // what follows.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(ACTION_WIFI_DISCONNECT));
    }
}
