/*
 * Part of the stand-in database (H2 in MSSQLServer mode standing in for SQL Server): the SQL
 * Server built-ins that H2 lacks. convert(type, value, style) is rewritten before a statement runs
 * (convertStyles) into convert(type, CONVERT_STYLE(value, style)), the alias that db/schema.sql
 * creates for convertStyle, which writes a date in the style's text form. The system procedure
 * sp_columns (alias SP_COLUMNS, spColumns) lists a table's columns. Tables of SQL Server's
 * temporary database ([tempdb]..name, tempdb.dbo.name) are mapped onto the H2 schema tempdb
 * (tempTables), which HostDb creates on opening. str(number[, length[, decimals]]) is the STR alias.
 * datepart(part, date) is rewritten (dateParts) into DATEPART('part', date), the alias for
 * datePart; a column named year, month or day without "as" is bracketed (dateAliases), which H2
 * otherwise reads as an interval. Other built-ins are aliases of
 * the same name (datalength). substring(text, 0, length) is rewritten (substringsFromNought) to
 * give SQL Server's length - 1 characters.
 * Symmetric keys (symmetricKeys): CREATE [MASTER KEY ...] SYMMETRIC KEY, OPEN and CLOSE SYMMETRIC
 * KEY become calls of CREATE_SYMMETRIC_KEY, OPEN_SYMMETRIC_KEY and CLOSE_SYMMETRIC_KEY; Key_GUID,
 * EncryptByKey and DecryptByKey are aliases. A key is kept in the database (SYS_SYMMETRIC_KEYS:
 * its name and a hash of name and password); opened with its password, it encrypts with AES
 * (CBC, a random IV) keyed by its name and password, the cipher text led by the key's GUID, as
 * SQL Server's is. DecryptByKey gives NULL where the key is not open.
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

    /**
     * sp_columns table: one row per column, COLUMN_NAME, DATA_TYPE (the ODBC type code SQL
     * Server gives: 11 for date and time columns, else the JDBC type) and SCALE.
     */
    public static java.sql.ResultSet spColumns(java.sql.Connection conn, String table) throws java.sql.SQLException {
        org.h2.tools.SimpleResultSet rs = new org.h2.tools.SimpleResultSet();
        rs.addColumn("COLUMN_NAME", java.sql.Types.VARCHAR, 128, 0);
        rs.addColumn("DATA_TYPE", java.sql.Types.INTEGER, 10, 0);
        rs.addColumn("SCALE", java.sql.Types.INTEGER, 10, 0);
        if (conn.getMetaData().getURL().startsWith("jdbc:columnlist:")) {
            return rs;
        }
        java.sql.Statement st = conn.createStatement();
        java.sql.ResultSetMetaData md = st.executeQuery("select * from " + table.replaceAll("\\W", "") + " where 1=0").getMetaData();
        for (int i = 1; i <= md.getColumnCount(); i++) {
            int type = md.getColumnType(i);
            boolean date = type == java.sql.Types.DATE || type == java.sql.Types.TIMESTAMP;
            rs.addRow(md.getColumnName(i), date ? 11 : type, md.getScale(i));
        }
        st.close();
        return rs;
    }

    /** A date, optionally with a time and fraction of seconds, as H2 writes them. */
    private static final Pattern DATE_TIME = Pattern.compile("(\\d{4}-\\d{2}-\\d{2})(?:[ T](\\d{2}:\\d{2}:\\d{2})(?:\\.(\\d+))?)?");

    /** [tempdb]..name, tempdb..name, tempdb.dbo.name: a table of SQL Server's temporary database. */
    private static final Pattern TEMPDB = Pattern.compile("(?i)(?<![\\w.\\]])\\[?tempdb\\]?\\s*\\.\\s*(?:\\[?dbo\\]?)?\\s*\\.\\s*");
    /** tempdb.INFORMATION_SCHEMA.TABLES: the tables of the temporary database. */
    private static final Pattern TEMPDB_TABLES = Pattern.compile("(?i)(?<![\\w.\\]])\\[?tempdb\\]?\\.\\[?INFORMATION_SCHEMA\\]?\\.\\[?TABLES\\]?(?!\\w)");

    private SqlServerFunctions() {
    }

    /** replicate(text, count): the text repeated count times (null for a null argument). */
    public static String replicate(String value, Integer count) {
        if (value == null || count == null) {
            return null;
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < count.intValue(); i++) {
            b.append(value);
        }
        return b.toString();
    }

    /**
     * The statement with the tables of SQL Server's temporary database put in the H2 schema tempdb:
     * [tempdb]..name and tempdb.dbo.name become tempdb.name, tempdb.INFORMATION_SCHEMA.TABLES the
     * rows of INFORMATION_SCHEMA.TABLES in that schema; the rest as it is.
     */
    public static String tempTables(String sql) {
        if (sql == null || sql.toLowerCase().indexOf("tempdb") < 0) {
            return sql;
        }
        sql = TEMPDB_TABLES.matcher(sql).replaceAll(
                "(select * from INFORMATION_SCHEMA.TABLES where lower(TABLE_SCHEMA) = 'tempdb') TEMPDB_TABLES");
        return TEMPDB.matcher(sql).replaceAll("tempdb.");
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
        sql = substringsFromNought(sql);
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

    /** datepart(part, date): the year, quarter, month, day of year, day, week day (Sunday 1), hour, minute or second. */
    public static Integer datePart(String part, java.sql.Timestamp date) {
        if (part == null || date == null) {
            return null;
        }
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(date);
        String p = part.toLowerCase();
        if (p.equals("year") || p.equals("yy") || p.equals("yyyy")) {
            return c.get(java.util.Calendar.YEAR);
        }
        if (p.equals("quarter") || p.equals("qq") || p.equals("q")) {
            return c.get(java.util.Calendar.MONTH) / 3 + 1;
        }
        if (p.equals("month") || p.equals("mm") || p.equals("m")) {
            return c.get(java.util.Calendar.MONTH) + 1;
        }
        if (p.equals("dayofyear") || p.equals("dy") || p.equals("y")) {
            return c.get(java.util.Calendar.DAY_OF_YEAR);
        }
        if (p.equals("day") || p.equals("dd") || p.equals("d")) {
            return c.get(java.util.Calendar.DAY_OF_MONTH);
        }
        if (p.equals("weekday") || p.equals("dw")) {
            return c.get(java.util.Calendar.DAY_OF_WEEK);
        }
        if (p.equals("hour") || p.equals("hh")) {
            return c.get(java.util.Calendar.HOUR_OF_DAY);
        }
        if (p.equals("minute") || p.equals("mi") || p.equals("n")) {
            return c.get(java.util.Calendar.MINUTE);
        }
        if (p.equals("second") || p.equals("ss") || p.equals("s")) {
            return c.get(java.util.Calendar.SECOND);
        }
        throw new IllegalArgumentException("datepart " + part);
    }

    /** The statement with each datepart(part, ...) or datepart([part], ...) turned into DATEPART('part', ...). */
    public static String dateParts(String sql) {
        if (sql == null || sql.toLowerCase().indexOf("datepart") < 0) {
            return sql;
        }
        return sql.replaceAll("(?i)\\bdatepart\\s*\\(\\s*\\[?(\\w+)\\]?\\s*,", "DATEPART('$1',");
    }

    /** The statement with each alias year, month or day written without "as" (x year, ...) as x [year]. */
    public static String dateAliases(String sql) {
        return sql.replaceAll("(?i)(\\w)\\s+(year|month|day)(?=\\s*,|\\s+from\\b)", "$1 [$2]");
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

    /**
     * substring(text, 0, length) as SQL Server reads it: position 0 lies before the first
     * character, so length - 1 characters (H2 would give length); written as
     * substring(text, 1, (length) - 1). Other substring calls stay as they are.
     */
    static String substringsFromNought(String sql) {
        if (sql == null || sql.toLowerCase().indexOf("substring") < 0) {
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
            int open = -1;
            if (sql.regionMatches(true, i, "substring", 0, 9)
                    && (i == 0 || !(Character.isLetterOrDigit(sql.charAt(i - 1)) || sql.charAt(i - 1) == '_'))) {
                int j = i + 9;
                while (j < n && Character.isWhitespace(sql.charAt(j))) {
                    j++;
                }
                open = j < n && sql.charAt(j) == '(' ? j : -1;
            }
            if (open < 0) {
                out.append(c);
                i++;
                continue;
            }
            List<String> args = new ArrayList<String>();
            int close = arguments(sql, open + 1, args);
            if (close < 0 || args.size() != 3 || !"0".equals(args.get(1).trim())) {
                out.append(sql, i, open + 1);
                i = open + 1;
                continue;
            }
            out.append(sql, i, open + 1).append(substringsFromNought(args.get(0))).append(", 1, (")
                    .append(substringsFromNought(args.get(2)).trim()).append(") - 1)");
            i = close + 1;
        }
        return out.toString();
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

    /** SQL Server's str: the number rounded to decimals (0), right-aligned in length (10) characters; "*"s when it does not fit. */
    public static String str(java.math.BigDecimal value, Integer length, Integer decimals) {
        if (value == null) {
            return null;
        }
        int len = length == null ? 10 : length.intValue();
        String text = value.setScale(decimals == null ? 0 : decimals.intValue(), java.math.BigDecimal.ROUND_HALF_UP).toPlainString();
        if (text.length() > len) {
            StringBuilder stars = new StringBuilder();
            while (stars.length() < len) {
                stars.append('*');
            }
            return stars.toString();
        }
        StringBuilder out = new StringBuilder();
        while (out.length() + text.length() < len) {
            out.append(' ');
        }
        return out.append(text).toString();
    }

    public static String str(java.math.BigDecimal value, Integer length) {
        return str(value, length, null);
    }

    public static String str(java.math.BigDecimal value) {
        return str(value, null, null);
    }

    private static final Pattern MASTER_KEY = Pattern.compile(
            "(?is)^\\s*CREATE\\s+MASTER\\s+KEY\\s+ENCRYPTION\\s+BY\\s+PASSWORD\\s*=\\s*'(?:[^']|'')*'\\s*(.*)$");
    private static final Pattern CREATE_KEY = Pattern.compile("(?is)^\\s*CREATE\\s+SYMMETRIC\\s+KEY\\s+(\\w+)\\s+WITH\\s+"
            + "ALGORITHM\\s*=\\s*\\w+\\s+ENCRYPTION\\s+BY\\s+PASSWORD\\s*=\\s*('(?:[^']|'')*')\\s*;?\\s*$");
    private static final Pattern OPEN_KEY = Pattern.compile("(?is)^\\s*OPEN\\s+SYMMETRIC\\s+KEY\\s+(\\w+)\\s+"
            + "DECRYPTION\\s+BY\\s+PASSWORD\\s*=\\s*('(?:[^']|'')*')\\s*;?\\s*$");
    private static final Pattern CLOSE_KEY = Pattern.compile("(?is)^\\s*CLOSE\\s+SYMMETRIC\\s+KEY\\s+(\\w+)\\s*;?\\s*$");

    /** The keys open in the stand-in's session (it has one connection): GUID, then AES key. */
    private static final java.util.Map<String, byte[]> OPEN_KEYS = new java.util.HashMap<String, byte[]>();

    /** The statement with SQL Server's symmetric-key statements as calls of their aliases. */
    public static String symmetricKeys(String sql) {
        if (sql == null || sql.toUpperCase().indexOf("SYMMETRIC KEY") < 0) {
            return sql;
        }
        Matcher m = MASTER_KEY.matcher(sql);
        if (m.matches()) {
            // the database master key protects the keys in SQL Server; the stand-in keeps none
            sql = m.group(1);
        }
        if ((m = CREATE_KEY.matcher(sql)).matches()) {
            return "call CREATE_SYMMETRIC_KEY('" + m.group(1) + "', " + m.group(2) + ")";
        }
        if ((m = OPEN_KEY.matcher(sql)).matches()) {
            return "call OPEN_SYMMETRIC_KEY('" + m.group(1) + "', " + m.group(2) + ")";
        }
        if ((m = CLOSE_KEY.matcher(sql)).matches()) {
            return "call CLOSE_SYMMETRIC_KEY('" + m.group(1) + "')";
        }
        return sql;
    }

    private static byte[] sha256(String text) {
        try {
            return java.security.MessageDigest.getInstance("SHA-256").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static String keyHash(String name, String password) {
        return hex(sha256(name.toLowerCase() + "\u0000" + password));
    }

    /** CREATE SYMMETRIC KEY name ... ENCRYPTION BY PASSWORD = 'password'. */
    public static void createSymmetricKey(java.sql.Connection conn, String name, String password) throws java.sql.SQLException {
        java.sql.Statement st = conn.createStatement();
        try {
            st.execute("create table if not exists SYS_SYMMETRIC_KEYS (name varchar(128) primary key, keyhash varchar(64))");
        } finally {
            st.close();
        }
        java.sql.PreparedStatement ps = conn.prepareStatement("insert into SYS_SYMMETRIC_KEYS (name, keyhash) values (?, ?)");
        try {
            ps.setString(1, name.toLowerCase());
            ps.setString(2, keyHash(name, password));
            ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /** OPEN SYMMETRIC KEY name DECRYPTION BY PASSWORD = 'password': an unknown key or a wrong password fails. */
    public static void openSymmetricKey(java.sql.Connection conn, String name, String password) throws java.sql.SQLException {
        java.sql.DatabaseMetaData md = conn.getMetaData();
        java.sql.ResultSet tables = md.getTables(null, null, "SYS_SYMMETRIC_KEYS", null);
        boolean exists = tables.next();
        tables.close();
        String hash = null;
        if (exists) {
            java.sql.PreparedStatement ps = conn.prepareStatement("select keyhash from SYS_SYMMETRIC_KEYS where name = ?");
            try {
                ps.setString(1, name.toLowerCase());
                java.sql.ResultSet rs = ps.executeQuery();
                hash = rs.next() ? rs.getString(1) : null;
            } finally {
                ps.close();
            }
        }
        if (hash == null) {
            throw new java.sql.SQLException("Cannot find the symmetric key '" + name + "'");
        }
        if (!hash.equals(keyHash(name, password))) {
            throw new java.sql.SQLException("The key '" + name + "' is not encrypted using the specified decryptor");
        }
        OPEN_KEYS.put(keyGuid(name), java.util.Arrays.copyOf(sha256(name.toLowerCase() + "\u0001" + password), 16));
    }

    /** CLOSE SYMMETRIC KEY name. */
    public static void closeSymmetricKey(String name) {
        OPEN_KEYS.remove(keyGuid(name));
    }

    /** Key_GUID(name): the key's GUID. */
    public static String keyGuid(String name) {
        return name == null ? null : java.util.UUID.nameUUIDFromBytes(("symmetric key " + name.toLowerCase()).getBytes()).toString();
    }

    /** EncryptByKey(Key_GUID(name), text): the key's GUID (16 bytes), an IV and the cipher text; NULL where the key is not open. */
    public static byte[] encryptByKey(String guid, String text) throws Exception {
        byte[] key = guid == null ? null : OPEN_KEYS.get(guid.toLowerCase());
        if (key == null || text == null) {
            return null;
        }
        byte[] iv = new byte[16];
        new java.security.SecureRandom().nextBytes(iv);
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                new javax.crypto.spec.IvParameterSpec(iv));
        byte[] body = c.doFinal(text.getBytes("UTF-8"));
        java.util.UUID id = java.util.UUID.fromString(guid);
        java.nio.ByteBuffer out = java.nio.ByteBuffer.allocate(32 + body.length);
        out.putLong(id.getMostSignificantBits()).putLong(id.getLeastSignificantBits()).put(iv).put(body);
        return out.array();
    }

    /** DecryptByKey(cipher): the clear bytes; NULL where the cipher's key is not open or the bytes are no cipher. */
    public static byte[] decryptByKey(byte[] cipher) {
        if (cipher == null || cipher.length < 48) {
            return null;
        }
        java.nio.ByteBuffer in = java.nio.ByteBuffer.wrap(cipher);
        String guid = new java.util.UUID(in.getLong(), in.getLong()).toString();
        byte[] key = OPEN_KEYS.get(guid);
        if (key == null) {
            return null;
        }
        try {
            javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
            c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
                    new javax.crypto.spec.IvParameterSpec(cipher, 16, 16));
            return c.doFinal(cipher, 32, cipher.length - 32);
        } catch (Exception e) {
            return null;
        }
    }
}
