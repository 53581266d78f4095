/*
 * Stand-in for the platform's business-code generator: codes made of a fixed prefix (and, for
 * the date kind, today's date in the given format) and a running number of the given length,
 * counted per prefix (or per name, for a named key) from 1 within a run (the stand-in keeps its
 * counters in memory).
 */
package com.meltavan.platform.keygen;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class BusinessKey {

    private static final Map<String, Integer> COUNTERS = new HashMap<String, Integer>();

    private final String prefix;
    private final String dateFormat;
    private final int length;
    /** The counter of a named key (initAsNamedKey); null: the counter is per prefix. */
    private String name;

    private BusinessKey(String prefix, String dateFormat, int length) {
        this.prefix = prefix;
        this.dateFormat = dateFormat;
        this.length = length;
    }

    /** A key of plain running numbers of the given length, counted under its own name. */
    public static BusinessKey initAsNamedKey(String name, int length) {
        BusinessKey key = new BusinessKey("", null, length);
        key.name = name;
        return key;
    }

    private String counter(String head) {
        return name == null ? head : "#" + name;
    }

    /** A key of the same kind as the given one (as BusinessKeyMgr hands them out). */
    public BusinessKey(BusinessKey key) {
        this(key.prefix, key.dateFormat, key.length);
        this.name = key.name;
    }

    public static BusinessKey initAsStaticPrefixKey(String prefix, int length) {
        return new BusinessKey(prefix, null, length);
    }

    public static BusinessKey initAsStaticAndDatePrefixKey(String prefix, String dateFormat, int length) {
        return new BusinessKey(prefix, dateFormat, length);
    }

    private String head() {
        return prefix + (dateFormat == null ? "" : new SimpleDateFormat(dateFormat).format(new Date()));
    }

    /** The code genKey would give next, without using it up. */
    public String readNextKey(Map context) {
        Integer last;
        synchronized (COUNTERS) {
            last = COUNTERS.get(counter(head()));
        }
        String number = Integer.toString(last == null ? 1 : last + 1);
        while (number.length() < length) {
            number = "0" + number;
        }
        return head() + number;
    }

    /** Sets the running number, so that the next code is seqNum + 1. */
    public void updateSeqNumTo(int seqNum) {
        synchronized (COUNTERS) {
            COUNTERS.put(counter(head()), seqNum);
        }
    }

    /** The next code; the context map is not needed by these kinds of key. */
    public String genKey(Map context) {
        String head = prefix + (dateFormat == null ? "" : new SimpleDateFormat(dateFormat).format(new Date()));
        int next;
        synchronized (COUNTERS) {
            Integer last = COUNTERS.get(counter(head));
            next = last == null ? 1 : last + 1;
            COUNTERS.put(counter(head), next);
        }
        String number = Integer.toString(next);
        while (number.length() < length) {
            number = "0" + number;
        }
        return head + number;
    }
}
