/* Stand-in for the platform's preferences: the value of a preference code, read from AOS_PREF_VALUE. */
package com.meltavan.aos.preference.common;

import com.meltavan.platform.db.DbSvr;

public class Prefer {

    public static String get(String code) {
        return DbSvr.getDefaultDbService().getStringResult(
                "select cValue from AOS_PREF_VALUE where cCode = ?", new Object[] { code });
    }
}
