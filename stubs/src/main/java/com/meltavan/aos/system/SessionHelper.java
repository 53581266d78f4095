/*
 * Stand-in for the platform's session helper: the user and login date of the launcher's session
 * (com.meltavan.host.Session); the login date is text, yyyy-MM-dd.
 */
package com.meltavan.aos.system;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import com.meltavan.host.Session;

public class SessionHelper {

    public static String getCurrentUserId() {
        return Session.userId();
    }

    public static String getCurrentUserName() {
        return Session.userName();
    }

    public static String getLoginDate() {
        return Session.loginDate();
    }

    /** The session's values: userId, userName, loginDate, accountId. */
    public static Map getSystemVar() {
        Map vars = new HashMap();
        vars.put("userId", Session.userId());
        vars.put("userName", Session.userName());
        vars.put("loginDate", Session.loginDate());
        vars.put("accountId", Session.accountId());
        return vars;
    }

    /** The launcher runs on this machine, so the login address is the local host's. */
    public static String getUserLoginIPAddr() {
        try {
            return InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            return InetAddress.getLoopbackAddress().getHostAddress();
        }
    }
}
