/*
 * Stand-in for OkGo's POST request (com.lzy.okgo.request): a JSON body sent through okhttp, the
 * outcome handed to the callback on the main thread.
 */
package com.lzy.okgo.request;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class PostRequest {
    private static final MediaType JSON = MediaType.parse("application/json;charset=utf-8");

    private final String url;
    private Object tag;
    private RequestBody body = RequestBody.create(JSON, "");

    public PostRequest(String url) {
        this.url = url;
    }

    public PostRequest tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public PostRequest upJson(String json) {
        body = RequestBody.create(JSON, json);
        return this;
    }

    /**
     * Only onSuccess or onError is called here, unlike OkGo, whose execute also calls the
     * callback's onBefore before sending and onAfter once done.
     */
    public <T> void execute(final AbsCallback<T> callback) {
        final OkGo okGo = OkGo.getInstance();
        Request request = new Request.Builder().url(url).tag(tag).post(body).build();
        okGo.getOkHttpClient().newCall(request).enqueue(new Callback() {
            private int tries;

            @Override
            public void onFailure(final Call call, final IOException e) {
                if (!call.isCanceled() && tries++ < okGo.getRetryCount()) {
                    call.clone().enqueue(this);
                    return;
                }
                okGo.getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onError(call, null, e);
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) {
                try {
                    final T result = callback.convertSuccess(response);
                    okGo.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(result, call, response);
                        }
                    });
                } catch (final Exception e) {
                    okGo.getDelivery().post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(call, response, e);
                        }
                    });
                } finally {
                    response.close();
                }
            }
        });
    }
}
