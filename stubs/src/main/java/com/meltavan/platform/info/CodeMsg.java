/*
 * Stand-in for the platform's message catalogue. No catalogue is here, so a message shows its
 * code and its arguments.
 */
package com.meltavan.platform.info;

import java.util.Arrays;

public class CodeMsg {

    private static final CodeMsg INSTANCE = new CodeMsg();

    public static CodeMsg getInstance() {
        return INSTANCE;
    }

    public String getMsg(String code, Object... args) {
        return args == null || args.length == 0 ? code : code + " " + Arrays.toString(args);
    }
}
