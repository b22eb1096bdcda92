package com.altemex.lib.push.mqtt;

import java.util.List;

/**
 * Receives the messages fetched from the message centre (topic "history" for unread ones).
 */
public interface ChannelExtraListener {
    /**
     * topic names the fetch, as "history" for unread messages; msgList holds their texts.
     */
    void onAutoReceivedMessage(String topic, List<String> msgList);
}
