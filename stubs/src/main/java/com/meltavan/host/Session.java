/*
 * Stand-in for the platform's login session: the user (id and name), login date and account set
 * come from system properties that the launcher sets (session.userId, session.userName,
 * session.loginDate, session.accountId), with one default user and today's date; attributes put
 * into the session live here for the run.
 */
package com.meltavan.host;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public final class Session {

    private static final Map<String, Object> ATTRIBUTES = new HashMap<String, Object>();

    private Session() {
    }

    public static String userId() {
        return System.getProperty("session.userId", "1");
    }

    public static String userName() {
        return System.getProperty("session.userName", "admin");
    }

    /** yyyy-MM-dd */
    public static String loginDate() {
        return System.getProperty("session.loginDate", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
    }

    public static String accountId() {
        return System.getProperty("session.accountId", "");
    }

    public static synchronized Object attribute(String name) {
        return ATTRIBUTES.get(name);
    }

    public static synchronized void attribute(String name, Object value) {
        ATTRIBUTES.put(name, value);
    }

    public static synchronized void clear() {
        ATTRIBUTES.clear();
    }
}
