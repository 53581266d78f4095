/* Stand-in for the platform's security service: the logged-in user comes from the launcher's session. */
package com.meltavan.platform.system.security.service;

import com.meltavan.host.Session;

public class SecurityService {

    public static String getId() {
        return Session.userId();
    }

    public static String getName() {
        return Session.userName();
    }

    /** The logged-in user's name (the stand-in's session has one name for the user). */
    public static String getUserName() {
        return Session.userName();
    }

    /** The session's login date. */
    public static java.util.Date getLoginDate() {
        return java.sql.Date.valueOf(Session.loginDate());
    }
}
