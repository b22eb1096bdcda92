package com.altemex.lib.push.intf;

/**
 * Callbacks of a vendor push client: a message, and the outcome of its registration.
 */
public interface IMsgCallBack {
    void onReceiverPusMsg(String pusher, String content);

    void onRegisterSuc(String pusher, String regId);

    void onRegisterFail(String pusher, long resultCode);
}
