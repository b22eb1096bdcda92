/*
 * Builds the signed query parameters for a paged message request. formateParam writes the fields
 * as a query fragment and appends a signature that getSignature recomputes from the same values on
 * every call.
 */
package com.altemex.lib.push.mqtt.bean;

import com.altemex.lib.push.mqtt.MsgUtil;

import java.util.ArrayList;
import java.util.List;

public class MessageParam {
    private String clientId = "";
    private int pageNo;
    private int pageSize;
    private String signature;
    /**
     * Captured once when the object is created, so repeated calls on one instance sign and send
     * the same timestamp.
     */
    private String timestamp = "" + MsgUtil.getCurrentUnixTimestamp();

    /**
     * The result begins with '&', e.g. "&clientId=c1&pageNo=1&pageSize=0&timestamp=T&signature=S",
     * so it can be appended to an existing query string.
     */
    public String formateParam() {
        StringBuffer sb = new StringBuffer();
        sb.append("&clientId=").append(clientId).append("&pageNo=").append(pageNo)
                .append("&pageSize=").append(pageSize).append("&timestamp=").append(timestamp)
                .append("&signature=").append(getSignature());
        return sb.toString();
    }

    public String getClientId() {
        return clientId;
    }

    public int getPageNo() {
        return pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public String getSignature() {
        List<String> parasList = new ArrayList<>();
        parasList.add(getClientId());
        parasList.add(getPageNo() + "");
        // A zero pageSize is left out of the signed values but is still written by formateParam;
        // clientId c1, pageNo 1 and pageSize 0 sign the list [c1, 1, timestamp].
        if (getPageSize() != 0) {
            parasList.add(getPageSize() + "");
        }
        parasList.add(getTimestamp());
        signature = MsgUtil.buildSignature(parasList);
        return signature;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
