package com.altemex.lib.connect.ap.interf;

/**
 * The result string goes back to the device unchanged; callers build any JSON themselves.
 */
public interface ICommuResult {


    /**
     * 结果请返回，回调回来给设备端,结果为String，如果String是JSON请自行组装
     * @param errorCode 错误码
     * @param result 结果为String，如果String是JSON请自行组装
     */
    void onResult(int errorCode, String result);

}
