/*
 * Stand-in for the platform's optimistic lock on rows: each row carries a timestamp (cTimeStamp)
 * that is renewed on every save; a save whose row has another timestamp than the database's row
 * was made on data that someone else changed meanwhile, and is refused.
 */
package com.meltavan.platform.db;

import java.util.Map;

import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.util.NoCaseMap;

public class TimestampWatcher {

    public static final String FIELD = "cTimeStamp";

    /** Gives the row (or bus) a new timestamp. */
    public static void addTimeStmap(Map row) {
        put(row, SimpleKey.getInstance().genKey());
    }

    /**
     * Refuses (throwOverDataException) when the two rows carry different timestamps; else gives
     * both the same new timestamp.
     */
    public static void checkAndUpdateTimeStmap(Map row, Map other) {
        Object a = get(row);
        Object b = get(other);
        if (a == null ? b != null : b == null || !a.toString().equals(b.toString())) {
            throwOverDataException();
        }
        String stamp = SimpleKey.getInstance().genKey();
        put(row, stamp);
        put(other, stamp);
    }

    /** The data was changed by someone else since it was read. */
    public static void throwOverDataException() {
        throw new CodeException("platform_timestamp_overdata");
    }

    private static Object get(Map row) {
        return new NoCaseMap(row).get(FIELD);
    }

    /** Puts the stamp under the row's own spelling of the key (any case), else under cTimeStamp. */
    private static void put(Map row, String stamp) {
        for (Object k : row.keySet()) {
            if (k instanceof String && FIELD.equalsIgnoreCase((String) k)) {
                row.put(k, stamp);
                return;
            }
        }
        row.put(FIELD, stamp);
    }
}
