/*
 * Builds the chat address once at class load; later base changes don't reach it.
 */
package com.altemex.athena.phone.Constant;

public class Urls {
    private static String BASE_URL = "http://10.10.11.2:19999";
    public static String CHAT_URL = BASE_URL + "/user/faq";
}
