/*
 * Carries one session command: the target service name, the operation string and a typed
 * parameter. BaseSessionLayer reads it with a JsonObject parameter, while DeviceCommandFactory
 * fills it with any value.
 */
package com.altemex.athena.phone.message.bean;

/**
 * A device command of a session: service name, operation and its parameter.
 */
public class AltemexDeviceCommand <T> {
    private String dstServiceName;
    private String operation;
    private T parameter;

    public String getDstServiceName() {
        return dstServiceName;
    }

    public void setDstServiceName(String dstServiceName) {
        this.dstServiceName = dstServiceName;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public T getParameter() {
        return parameter;
    }

    public void setParameter(T parameter) {
        this.parameter = parameter;
    }

    @Override
    public String toString() {
        // The parameter is printed through its own toString, so a null parameter shows as null.
        return "AltemexDeviceCommand{dstServiceName='" + dstServiceName + "', operation='" + operation + "', parameter=" + parameter + "}";
    }
}
