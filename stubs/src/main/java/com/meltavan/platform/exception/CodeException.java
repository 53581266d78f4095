/*
 * Stand-in for the platform's coded exception: a message code and its arguments. No message
 * catalogue is here, so the message shows the code and the arguments.
 */
package com.meltavan.platform.exception;

import java.util.Arrays;

public class CodeException extends RuntimeException {

    private final String code;
    private final String[] args;

    public CodeException(String code, String... args) {
        super(args == null || args.length == 0 ? code : code + " " + Arrays.toString(args));
        this.code = code;
        this.args = args;
    }

    public String getCode() {
        return code;
    }

    public String[] getArgs() {
        return args;
    }
}
