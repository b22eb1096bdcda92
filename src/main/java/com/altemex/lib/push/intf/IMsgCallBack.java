package com.altemex.lib.push.intf;

/**
 * What a vendor push client reports: its registration and the messages it receives. pusher names
 * the vendor ("Xiaomi").
 */
public interface IMsgCallBack {

    /**
     * CommonPushManager passes content on to its listener unchanged, under this pusher name.
     */
    void onReceiverPusMsg(String pusher, String content);

    void onRegisterSuc(String pusher, String regId);

    void onRegisterFail(String pusher, long resultCode);
}
