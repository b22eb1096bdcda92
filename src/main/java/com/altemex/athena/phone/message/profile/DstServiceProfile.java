package com.altemex.athena.phone.message.profile;

import com.altemex.athena.phone.message.bean.Accelerate;

/**
 * The target service of a session message: its name and state, the command (accelerate) and the
 * command's parameter.
 */
public class DstServiceProfile<T> {
    private String dstServiceName;
    private String dstServiceState;
    /**
     * Set only on cloud commands and their answers; the session layer uses it to tell a command
     * from a device command.
     */
    private Accelerate accelerate;
    /**
     * A JsonObject when parsed from a message; an AltemexDeviceCommand or another object when
     * built for sending.
     */
    private T parameter;

    public void setDstServiceName(String dstServiceName) {
        this.dstServiceName = dstServiceName;
    }

    public void setDstServiceState(String dstServiceState) {
        this.dstServiceState = dstServiceState;
    }

    public Accelerate getAccelerate() {
        return accelerate;
    }

    public void setAccelerate(Accelerate accelerate) {
        this.accelerate = accelerate;
    }

    public T getParameter() {
        return parameter;
    }

    public void setParameter(T parameter) {
        this.parameter = parameter;
    }
}
