/*
 * Stand-in for the platform's operation log: each entry (module, operation, description) of the
 * session's user is written to the log4j category "operation".
 */
package com.meltavan.platform.system.log;

import org.apache.log4j.Logger;

import com.meltavan.host.Session;

public class LogService {

    private static final Logger LOG = Logger.getLogger("operation");

    /** An entry for the given user, address and account (a user who signed in elsewhere). */
    public static void logWithoutType(String module, String operation, String description, String userId,
            String ip, String accountId, String type) {
        LOG.info(userId + "@" + ip + " (" + accountId + ") [" + module + "] " + operation + ": " + description);
    }

    public static void log(String module, String operation, String description) {
        LOG.info(Session.userName() + " [" + module + "] " + operation + ": " + description);
    }
}
