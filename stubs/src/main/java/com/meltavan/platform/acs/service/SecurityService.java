/*
 * Stand-in for the platform's function-rights service. The rights of users are the platform's
 * sign-in side, which is not here: the launcher's session user passes every check.
 */
package com.meltavan.platform.acs.service;

public class SecurityService {

    public static void securityCheck(String action) {
    }

    /** The id of the hardware licence key (dongle): no such key is on this host, so this always refuses. */
    public static String getDogID() {
        throw new IllegalStateException("no hardware licence key (dongle) on this host");
    }
}
