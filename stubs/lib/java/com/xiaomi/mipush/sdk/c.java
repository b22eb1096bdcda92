/*
 * Stand-in for the Xiaomi push SDK's command message (com.xiaomi.mipush.sdk.c): the command
 * ("register", "set-alias", ...), its arguments and its result code (0 = success).
 */
package com.xiaomi.mipush.sdk;

import java.util.List;

public class c {
    private final String command;
    private final List<String> arguments;
    private final long resultCode;

    public c(String command, List<String> arguments, long resultCode) {
        this.command = command;
        this.arguments = arguments;
        this.resultCode = resultCode;
    }

    public String a() {
        return command;
    }

    public List<String> b() {
        return arguments;
    }

    public long c() {
        return resultCode;
    }

    @Override
    public String toString() {
        return "command={" + command + "}, resultCode={" + resultCode + "}, commandArguments={" + arguments + "}";
    }
}
