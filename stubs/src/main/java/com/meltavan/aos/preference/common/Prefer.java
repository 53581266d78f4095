/* Stand-in for the platform's preferences: the value of a preference code, read from AOS_PREF_VALUE. */
package com.meltavan.aos.preference.common;

import com.meltavan.platform.db.DbSvr;

public class Prefer {

    public static String get(String code) {
        return DbSvr.getDefaultDbService().getStringResult(
                "select cValue from AOS_PREF_VALUE where cCode = ?", new Object[] { code });
    }

    /** get reads AOS_PREF_VALUE afresh each time, so there is nothing cached to reload. */
    public static void reLoad() {
    }

    /** Changes the value of a preference code that AOS_PREF_VALUE holds. */
    public static void setValue(String code, String value) {
        DbSvr.getDefaultDbService().update("update AOS_PREF_VALUE set cValue = ? where cCode = ?", new Object[] { value, code });
    }

    private static final java.util.Set<String> DISABLED = new java.util.HashSet<String>();

    /** Locks a preference against changes by the user (e.g. once the ledger is initialised). */
    public static synchronized void disablePrefer(String code) {
        DISABLED.add(code);
    }

    /** Lets the user change a preference again. */
    public static synchronized void enablePrefer(String code) {
        DISABLED.remove(code);
    }
}
