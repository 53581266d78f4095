/* Stand-in for the platform's security service: the logged-in user comes from the launcher's session. */
package com.meltavan.platform.system.security.service;

import com.meltavan.host.Session;

public class SecurityService {

    public static String getId() {
        return Session.userId();
    }
}
