/*
 * Wraps a business type, a command name and a typed payload into a BsRequestHeader in one static
 * call, using the header's Builder.
 */
package com.altemex.athena.phone.passport;

import com.altemex.athena.phone.passport.bussinessbean.BsRequestHeader;

public class RequestProtocolFactory {

    /**
     * 构建请求报文
     */
    public static <E> BsRequestHeader<E> buildRequestContent(String businessType, String command, E data) {
        return (new BsRequestHeader.Builder<E>()).setBusinessType(businessType).setCommand(command)
            .setData(data).build();
    }

}
