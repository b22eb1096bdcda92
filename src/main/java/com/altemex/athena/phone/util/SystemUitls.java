package com.altemex.athena.phone.util;

/**
 * The app's name for {@link com.altemex.lib.utils.SystemUitls}.
 */
public class SystemUitls extends com.altemex.lib.utils.SystemUitls {
}
