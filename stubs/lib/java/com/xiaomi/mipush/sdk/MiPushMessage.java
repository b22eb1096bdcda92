/*
 * Stand-in for the Xiaomi push SDK's push message (com.xiaomi.mipush.sdk.MiPushMessage): its
 * content and its extras.
 */
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class MiPushMessage {
    private final String content;
    private final Map<String, String> extras;

    public MiPushMessage(String content, Map<String, String> extras) {
        this.content = content;
        this.extras = extras;
    }

    public String getContent() {
        return content;
    }

    public Map<String, String> getExtra() {
        return extras;
    }

    @Override
    public String toString() {
        return "content={" + content + "}, extra={" + extras + "}";
    }
}
