package com.altemex.lib.push.bean;

import com.altemex.lib.push.mqtt.bean.ChannelParams;

/**
 * The settings the app opens the push channel with; the same fields as {@link ChannelParams}.
 */
public class PushParam extends ChannelParams {
}
