/*
 * Stand-in for OkGo's cookie store type (com.lzy.okgo.cookie.store).
 */
package com.lzy.okgo.cookie.store;

public interface CookieStore {
}
