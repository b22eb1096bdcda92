/*
 * Builds a new AltemexDeviceCommand from a service name, an operation and a parameter in one call,
 * with the parameter's type becoming the command's type argument.
 */
package com.altemex.athena.phone.message.service;

import com.altemex.athena.phone.message.bean.AltemexDeviceCommand;

/**
 * Builds the device commands the app reports to a session.
 */
public class DeviceCommandFactory {

    public static <T> AltemexDeviceCommand<T> buildCommand(String dstServiceName, String operation, T parameter) {
        AltemexDeviceCommand<T> command = new AltemexDeviceCommand<>();
        command.setDstServiceName(dstServiceName);
        command.setOperation(operation);
        command.setParameter(parameter);
        return command;
    }
}
