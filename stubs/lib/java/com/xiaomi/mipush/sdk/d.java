/*
 * Stand-in for the Xiaomi push SDK's push message (com.xiaomi.mipush.sdk.d): its content (c) and
 * its extras (i).
 */
package com.xiaomi.mipush.sdk;

import java.util.Map;

public class d {
    private final String content;
    private final Map<String, String> extras;

    public d(String content, Map<String, String> extras) {
        this.content = content;
        this.extras = extras;
    }

    public String c() {
        return content;
    }

    public Map<String, String> i() {
        return extras;
    }

    @Override
    public String toString() {
        return "content={" + content + "}, extra={" + extras + "}";
    }
}
