/*
 * Stand-in for the platform's function-rights service. The rights of users are the platform's
 * sign-in side, which is not here: the launcher's session user passes every check. The
 * hardware key (dongle) is a device: its id comes from a setting.
 */
package com.meltavan.platform.acs.service;

public class SecurityService {

    public static void securityCheck(String action) {
    }

    /**
     * The id of the hardware key (dongle), a device: read from the system property dongle.id
     * (the id of the key plugged into this host); without it no key is present and this refuses.
     */
    public static String getDogID() {
        String id = System.getProperty("dongle.id");
        if (id == null) {
            throw new IllegalStateException("no hardware key (dongle) on this host (set dongle.id)");
        }
        return id;
    }
}
