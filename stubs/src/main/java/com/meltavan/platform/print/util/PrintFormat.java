/*
 * Stand-in for the platform's print formatting of grid columns. format maps a column to its kind
 * (currency, with thousands separators; any other kind plain); accuracy maps it to its decimal
 * places, a number or the name of the row field that holds them. getStaticFormat gives the
 * number pattern of the columns whose places are a number (the print reads them from the control
 * entry printstaticformat); handlerRow puts the pattern of the other columns into each row, as
 * <column>printformat.
 */
package com.meltavan.platform.print.util;

import java.util.HashMap;
import java.util.Map;

public class PrintFormat {

    public static Map<String, String> getStaticFormat(Map<String, String> format, Map<String, String> accuracy) {
        Map<String, String> result = new HashMap<String, String>();
        for (Map.Entry<String, String> e : accuracy.entrySet()) {
            if (isNumber(e.getValue())) {
                result.put(e.getKey(), pattern(kind(format, e.getKey()), Integer.parseInt(e.getValue().trim())));
            }
        }
        return result;
    }

    public static void handlerRow(Map row, Map<String, String> format, Map<String, String> accuracy,
            Map<String, String> staticFormat) {
        for (Map.Entry<String, String> e : accuracy.entrySet()) {
            if (staticFormat.containsKey(e.getKey()) || e.getValue() == null) {
                continue;
            }
            Object places = row.get(e.getValue().trim());
            if (places != null && isNumber(places.toString())) {
                row.put(e.getKey() + "printformat", pattern(kind(format, e.getKey()), Integer.parseInt(places.toString().trim())));
            }
        }
    }

    private static String kind(Map<String, String> format, String column) {
        return format == null ? null : format.get(column);
    }

    /** "#,##0.00" for a currency with 2 places, "0.00" for a plain number. */
    private static String pattern(String kind, int places) {
        StringBuilder p = new StringBuilder("currency".equalsIgnoreCase(kind) || "货币".equals(kind) ? "#,##0" : "0");
        for (int i = 0; i < places; i++) {
            p.append(i == 0 ? ".0" : "0");
        }
        return p.toString();
    }

    private static boolean isNumber(String s) {
        return s != null && s.trim().matches("\\d+");
    }
}
