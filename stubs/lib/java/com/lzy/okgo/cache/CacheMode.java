/*
 * Stand-in for OkGo's cache modes (com.lzy.okgo.cache); this app uses no cache.
 */
package com.lzy.okgo.cache;

public enum CacheMode {
    /**
     * OkGo's enum has more modes.
     */
    NO_CACHE
}
