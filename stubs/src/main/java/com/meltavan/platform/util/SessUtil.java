/* Stand-in for the platform's session helper: attributes of the launcher's session (com.meltavan.host.Session). */
package com.meltavan.platform.util;

import com.meltavan.host.Session;

public class SessUtil {

    public static Object getAttribute(String name) {
        return Session.attribute(name);
    }

    public static void setAttribute(String name, Object value) {
        Session.attribute(name, value);
    }
}
