/*
 * Sends a JSON POST request and reports the outcome through an HttpCallBack. The entity is
 * serialized with JsonTool, posted through OkGo under a caller-chosen tag, and the reply body is
 * parsed into a BsResponse. Success is reported only for HTTP 200 with a parsed body, and every
 * other outcome becomes onFail with a code and a null response. The same tag lets a caller cancel
 * pending requests.
 */
package com.altemex.athena.phone.util;

import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.altemex.athena.phone.message.AppGlobalConstant;
import com.altemex.athena.phone.passport.bussinessbean.BsResponse;
import com.altemex.vui.util.LogMgr;

import java.lang.reflect.Type;
import java.net.HttpURLConnection;

import okhttp3.Call;
import okhttp3.Response;

public final class HttpUtils {

    private static final String TAG = "HttpUtils";

    /**
     * Code passed to onFail when a request fails with no response while the network is
     * disconnected.
     */
    public static final int NET_ERROR = -1;

    public static <T> void postJsonRequest(Object tag, String url, T entity,
            final HttpCallBack callBack) {
        String jsonContent = JsonTool.toJson(entity);
        LogMgr.d(TAG, "--->>postJsonRequest tag=" + tag + "  jsonContent:" + jsonContent);
        OkGo.<String>post(url)
                .tag(tag)
                .upJson(jsonContent)
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String content, Call call, Response response) {
                        LogMgr.d(TAG, "onSuccess content:" + content + ",code:" + response.code());
                        BsResponse bsResponse = null;
                        Type type = new TypeToken<BsResponse>() {
                        }.getType();
                        // A parse failure is only logged and bsResponse stays null, so a 200 reply
                        // with an unparseable body ends in onFail(200, null).
                        try {
                            bsResponse = JsonTool.fromJson(content, type);
                        } catch (Exception e) {
                            LogMgr.d(TAG, "--->>postJsonRequest get response parse exception");
                        }
                        if (callBack != null) {
                            if (response.code() == HttpURLConnection.HTTP_OK
                                    && bsResponse != null) {
                                callBack.onSuccess(bsResponse);
                            } else {
                                callBack.onFail(response.code(), null);
                            }
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // With no response, the code stays 0 if the network is connected and
                        // becomes NET_ERROR (-1) if not; otherwise the HTTP status code is used.
                        int errorCode = 0;
                        if (response == null) {
                            boolean isConnected = NetUtils.isNetworkConnected(
                                    AppGlobalConstant.getContext());
                            errorCode = isConnected ? errorCode : NET_ERROR;
                        } else {
                            errorCode = response.code();
                        }
                        LogMgr.d(TAG, "onError exception:" + e + ",code:" + errorCode);
                        if (callBack != null) {
                            callBack.onFail(errorCode, null);
                        }
                    }
                });
    }

    /**
     * Cancels pending OkGo requests registered under this tag, the one given to postJsonRequest.
     */
    public static void cnacelHttpRequest(String tag) {
        OkGo.getInstance().cancelTag(tag);
    }
}
