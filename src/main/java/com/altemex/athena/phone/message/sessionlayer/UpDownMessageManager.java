package com.altemex.athena.phone.message.sessionlayer;

import com.altemex.athena.phone.message.bean.AltemexDeviceCommand;
import com.altemex.athena.phone.message.service.ActionResponse;

/**
 * What the session handlers send up: the answer to a cloud command, and reports of device state.
 */
public interface UpDownMessageManager {

    void reponseCloudCommandWithoutAck(String command, ActionResponse response);

    /**
     * Of the two device-state reports, only this one carries an action response id.
     */
    void onReportDeviceStatusWithAck(String dstStateName, String actionResponseId, AltemexDeviceCommand deviceCommand);

    void onReportDeviceStatusWithoutAck(String dstStateName, AltemexDeviceCommand deviceCommand);

    /**
     * Music state has its own report and takes a state value rather than a state name.
     */
    void onReportMusicStatus(String dstState, AltemexDeviceCommand deviceCommand);
}
