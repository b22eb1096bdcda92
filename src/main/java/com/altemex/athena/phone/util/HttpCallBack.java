/*
 * Receives a request's parsed response or its failure code.
 */
package com.altemex.athena.phone.util;

import com.altemex.athena.phone.passport.bussinessbean.BsResponse;

public interface HttpCallBack {
    void onSuccess(BsResponse response);

    void onFail(int code, BsResponse response);
}
