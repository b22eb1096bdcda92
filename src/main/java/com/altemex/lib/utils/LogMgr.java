package com.altemex.lib.utils;

/**
 * The same logging facade under the library's package.
 */
public class LogMgr extends com.altemex.vui.util.LogMgr {
}
