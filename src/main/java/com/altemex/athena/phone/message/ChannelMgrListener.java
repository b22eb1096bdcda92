/*
 * Receives each ActionResponse that DataChannelManager forwards to its registered listeners.
 */
package com.altemex.athena.phone.message;

import com.altemex.athena.phone.message.service.ActionResponse;

public interface ChannelMgrListener {

    void onChannelResponseResult(ActionResponse actionReponse);

}
