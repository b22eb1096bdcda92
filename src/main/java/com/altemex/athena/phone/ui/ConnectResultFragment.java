/*
 * Last step of adding a device: shows success or failure from a flag passed to newInstance. Its
 * finish button either calls finishWithOk on the hosting AddDeviceAPActivity or simply finishes
 * the activity.
 */
package com.altemex.athena.phone.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.altemex.athena.phone.R;

/**
 * 配网结果：成功时以RESULT_OK结束添加流程，失败时直接结束。
 */
public class ConnectResultFragment extends Fragment implements View.OnClickListener {

    private static final String SUCCESS = "success";

    public static Fragment newInstance(boolean success) {
        ConnectResultFragment fragment = new ConnectResultFragment();
        Bundle args = new Bundle();
        // Kept in the arguments bundle so the flag survives the fragment being recreated.
        args.putBoolean(SUCCESS, success);
        fragment.setArguments(args);
        return fragment;
    }

    private boolean isSuccess() {
        // Missing arguments count as failure.
        return getArguments() != null && getArguments().getBoolean(SUCCESS);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_connect_result, container, false);
        ((TextView) view.findViewById(R.id.tv_result)).setText(isSuccess() ? R.string.connect_success : R.string.connect_fail);
        view.findViewById(R.id.bt_finish).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // On success the host must be an AddDeviceAPActivity, as the cast requires.
        if (isSuccess()) {
            ((AddDeviceAPActivity) getActivity()).finishWithOk();
        } else {
            getActivity().finish();
        }
    }
}
