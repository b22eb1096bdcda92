/*
 * Stand-in for OkGo's persistent cookie store (com.lzy.okgo.cookie.store); the servers this app
 * talks to set no cookies.
 */
package com.lzy.okgo.cookie.store;

/**
 * Keeps no cookies, unlike OkGo's, which persists them.
 */
public class PersistentCookieStore implements CookieStore {
}
