/*
 * Part of the stand-in database (H2 in MSSQLServer mode standing in for SQL Server): the SQL
 * Server built-ins that H2 lacks. convert(type, value, style) is rewritten before a statement runs
 * (convertStyles) into convert(type, CONVERT_STYLE(value, style)), the alias that db/schema.sql
 * creates for convertStyle, which writes a date in the style's text form; other built-ins are
 * aliases of the same name (datalength).
 */
package com.meltavan.host;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SqlServerFunctions {

    /** A date, optionally with a time and fraction of seconds, as H2 writes them. */
    private static final Pattern DATE_TIME = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})(?:[ T](\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?)?");

    private SqlServerFunctions() {
    }

    /**
     * The value as convert(varchar, value, style) writes it: a date or time (H2 hands it over as
     * its text, yyyy-MM-dd[ HH:mm:ss[.f]]) in the style's form (1/101 MM/dd/yy[yy], 2/102
     * yy[yy].MM.dd, 8/24/108 HH:mm:ss, 11/111 yy[yy]/MM/dd, 12/112 yy[yy]MMdd, 20/120 yyyy-MM-dd
     * HH:mm:ss, 21/121 with milliseconds, 23 yyyy-MM-dd, 126 ISO 8601); any other value, or a
     * style without a date form, as it is.
     */
    public static String convertStyle(String value, Integer style) {
        if (value == null || style == null) {
            return value;
        }
        String pattern = pattern(style.intValue());
        Matcher m = DATE_TIME.matcher(value.trim());
        if (pattern == null || !m.matches()) {
            return value;
        }
        String text = m.group(1) + " " + (m.group(2) == null ? "00:00:00" : m.group(2))
                + "." + (m.group(3) == null ? "000" : (m.group(3) + "00").substring(0, 3));
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(text);
            return new SimpleDateFormat(pattern).format(date);
        } catch (ParseException e) {
            return value;
        }
    }

    private static String pattern(int style) {
        switch (style) {
        case 1: return "MM/dd/yy";
        case 101: return "MM/dd/yyyy";
        case 2: return "yy.MM.dd";
        case 102: return "yyyy.MM.dd";
        case 8: case 24: case 108: return "HH:mm:ss";
        case 11: return "yy/MM/dd";
        case 111: return "yyyy/MM/dd";
        case 12: return "yyMMdd";
        case 112: return "yyyyMMdd";
        case 20: case 120: return "yyyy-MM-dd HH:mm:ss";
        case 21: case 121: return "yyyy-MM-dd HH:mm:ss.SSS";
        case 23: return "yyyy-MM-dd";
        case 126: return "yyyy-MM-dd'T'HH:mm:ss.SSS";
        default: return null;
        }
    }

    /**
     * The statement with each convert(type, value, style) (outside quoted text) turned into
     * convert(type, CONVERT_STYLE(value, style)); the rest as it is.
     */
    public static String convertStyles(String sql) {
        if (sql == null || sql.toLowerCase().indexOf("convert") < 0) {
            return sql;
        }
        StringBuilder out = new StringBuilder();
        int n = sql.length();
        int i = 0;
        while (i < n) {
            char c = sql.charAt(i);
            if (c == '\'') {
                int end = endOfLiteral(sql, i);
                out.append(sql, i, end);
                i = end;
                continue;
            }
            int open = convertCall(sql, i);
            if (open < 0) {
                out.append(c);
                i++;
                continue;
            }
            List<String> args = new ArrayList<String>();
            int close = arguments(sql, open + 1, args);
            if (close < 0 || args.size() != 3) {
                out.append(sql, i, open + 1);
                i = open + 1;
                continue;
            }
            out.append(sql, i, open + 1).append(args.get(0)).append(", CONVERT_STYLE(")
                    .append(convertStyles(args.get(1)).trim()).append(", ").append(args.get(2).trim()).append("))");
            i = close + 1;
        }
        return out.toString();
    }

    /** The index of the "(" when the word convert followed by "(" starts at i; else -1. */
    private static int convertCall(String sql, int i) {
        if (!sql.regionMatches(true, i, "convert", 0, 7)) {
            return -1;
        }
        if (i > 0 && (Character.isLetterOrDigit(sql.charAt(i - 1)) || sql.charAt(i - 1) == '_')) {
            return -1;
        }
        int j = i + 7;
        while (j < sql.length() && Character.isWhitespace(sql.charAt(j))) {
            j++;
        }
        return j < sql.length() && sql.charAt(j) == '(' ? j : -1;
    }

    /** Splits the arguments from start at the commas of their level; the index of the closing ")" or -1. */
    private static int arguments(String sql, int start, List<String> args) {
        int depth = 0;
        int from = start;
        for (int j = start; j < sql.length(); j++) {
            char c = sql.charAt(j);
            if (c == '\'') {
                j = endOfLiteral(sql, j) - 1;
            } else if (c == '(') {
                depth++;
            } else if (c == ')') {
                if (depth == 0) {
                    args.add(sql.substring(from, j));
                    return j;
                }
                depth--;
            } else if (c == ',' && depth == 0) {
                args.add(sql.substring(from, j));
                from = j + 1;
            }
        }
        return -1;
    }

    /** datalength(value): the bytes of a text value as an nvarchar column holds it (two a character); null for null. */
    public static Integer datalength(String value) {
        return value == null ? null : Integer.valueOf(value.length() * 2);
    }

    /** The index just past the quoted literal starting at i ('' inside it is a quote). */
    private static int endOfLiteral(String sql, int i) {
        int j = i + 1;
        while (j < sql.length()) {
            if (sql.charAt(j) == '\'') {
                if (j + 1 < sql.length() && sql.charAt(j + 1) == '\'') {
                    j += 2;
                    continue;
                }
                return j + 1;
            }
            j++;
        }
        return sql.length();
    }
}
