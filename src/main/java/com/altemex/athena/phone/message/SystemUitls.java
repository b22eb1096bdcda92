package com.altemex.athena.phone.message;

/**
 * The message layer's name for {@link com.altemex.lib.utils.SystemUitls}.
 */
public class SystemUitls extends com.altemex.lib.utils.SystemUitls {
}
