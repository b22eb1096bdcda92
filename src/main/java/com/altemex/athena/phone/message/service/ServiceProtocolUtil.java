package com.altemex.athena.phone.message.service;

import com.altemex.athena.phone.message.bean.AltemexDeviceCommand;
import com.altemex.athena.phone.message.bean.SessionData;
import com.altemex.athena.phone.passport.RequestProtocolFactory;

/**
 * Wraps session data in the service request format (businessType = session, command, data), the
 * same envelope the robot's messages come in.
 */
public class ServiceProtocolUtil {

    /**
     * The command is the one answered (accelerate), else the operation reported, else
     * "actionResponse".
     */
    public static Object getReqContent(String sessionName, SessionData data) {
        // Kept when there is no dstService, or when it has neither accelerate nor a device-command
        // parameter.
        String command = "actionResponse";
        if (data.getDstService() != null) {
            if (data.getDstService().getAccelerate() != null) {
                // Accelerate wins even when the parameter is also a device command.
                command = data.getDstService().getAccelerate().getValuse();
            } else if (data.getDstService().getParameter() instanceof AltemexDeviceCommand) {
                // Raw cast: the parameter's type argument is not checked.
                command = ((AltemexDeviceCommand) data.getDstService().getParameter()).getOperation();
            }
        }
        return RequestProtocolFactory.buildRequestContent(sessionName, command, data);
    }
}
