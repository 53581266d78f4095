/*
 * Stand-in for the platform's data-source layer: one JDBC connection to H2 in MSSQLServer mode
 * (which stands in for SQL Server), the application's named SQL read from db/sql/<prefix>.xml, and
 * the filling of {name} and {name:default} placeholders as JDBC parameters (after the platform's
 * condition macros $between, #in, $equal, $like and @filter are written out).
 */
package com.meltavan.host;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public final class HostDb {

    public static final String DEFAULT_URL = "jdbc:h2:mem:meltavan;DB_CLOSE_DELAY=-1";
    static final String MODE = ";MODE=MSSQLServer;DATABASE_TO_UPPER=FALSE;CASE_INSENSITIVE_IDENTIFIERS=TRUE"
            // SQL Server reserves neither ROW nor VALUE (the code names a column row and writes "... as value")
            + ";NON_KEYWORDS=ROW,VALUE";
    private static final Pattern SQL_ID = Pattern.compile("[A-Za-z_][\\w]*(\\.\\w+)+");
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{([A-Za-z_][\\w]*)(?::([^}]*))?\\}");
    private static final Pattern EXEC = Pattern.compile("(?is)^\\s*exec(?:ute)?\\s+([\\w.]+)\\s*(.*?)\\s*;?\\s*$");
    /** A system procedure called without exec on a table name: "sp_columns T". */
    private static final Pattern BARE_SP = Pattern.compile("(?is)^\\s*(sp_\\w+)\\s+(\\w+)\\s*;?\\s*$");

    private static Connection connection;
    private static final Map<String, Map<String, String>> namedSql = new HashMap<String, Map<String, String>>();

    private HostDb() {
    }

    /** The open connection; opens the database of the system property db.url on first use. */
    public static synchronized Connection connection() {
        if (connection == null) {
            open(System.getProperty("db.url", DEFAULT_URL));
        }
        return connection;
    }

    /** Opens the database at url (closing the one open before) and runs db/schema.sql when it is new. */
    public static synchronized void open(String url) {
        close();
        try {
            connection = rewriting(DriverManager.getConnection(url + MODE, "sa", ""));
            connection.createStatement().execute("create schema if not exists tempdb");
            if (isNew()) {
                runScript(new File(dbDir(), "schema.sql"));
            }
        } catch (SQLException e) {
            throw new IllegalStateException("cannot open " + url + ": " + e.getMessage(), e);
        }
    }

    /**
     * The connection, with the SQL it prepares rewritten as DbSvr rewrites it (SQL Server's tempdb tables,
     * convert with a style, exec), so code that prepares statements on the connection itself runs too.
     */
    private static Connection rewriting(final Connection target) {
        return (Connection) java.lang.reflect.Proxy.newProxyInstance(Connection.class.getClassLoader(),
                new Class<?>[] { Connection.class }, new java.lang.reflect.InvocationHandler() {
                    public Object invoke(Object proxy, java.lang.reflect.Method m, Object[] args) throws Throwable {
                        if ((m.getName().equals("prepareStatement") || m.getName().equals("prepareCall"))
                                && args[0] instanceof String) {
                            args[0] = exec2call(SqlServerFunctions.convertStyles(SqlServerFunctions.tempTables((String) args[0])));
                        }
                        try {
                            return m.invoke(target, args);
                        } catch (java.lang.reflect.InvocationTargetException e) {
                            throw e.getCause();
                        }
                    }
                });
    }

    /** A fresh in-memory database with the schema, under its own name (the tests' start). */
    public static synchronized void openFresh() {
        open("jdbc:h2:mem:t" + System.nanoTime() + ";DB_CLOSE_DELAY=-1");
    }

    public static synchronized void close() {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                // already gone
            }
            connection = null;
        }
    }

    private static boolean isNew() throws SQLException {
        ResultSet rs = connection.createStatement().executeQuery(
                "select count(*) from INFORMATION_SCHEMA.TABLES where TABLE_SCHEMA = 'PUBLIC'");
        rs.next();
        return rs.getInt(1) == 0;
    }

    /** The db/ folder: system property db.dir, else found by walking up from the working directory. */
    public static File dbDir() {
        String dir = System.getProperty("db.dir");
        if (dir != null) {
            return new File(dir);
        }
        for (File f = new File("").getAbsoluteFile(); f != null; f = f.getParentFile()) {
            if (new File(f, "db/schema.sql").isFile()) {
                return new File(f, "db");
            }
        }
        throw new IllegalStateException("db/schema.sql not found; set -Ddb.dir");
    }

    /** Runs a script of statements separated by ";" at the end of a line; "--" lines are comments. */
    public static void runScript(File file) {
        String text;
        try {
            text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + file, e);
        }
        StringBuilder stmt = new StringBuilder();
        try {
            Statement st = connection().createStatement();
            for (String line : text.split("\r?\n")) {
                if (line.trim().startsWith("--")) {
                    continue;
                }
                stmt.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    String sql = stmt.toString().trim();
                    st.execute(sql.substring(0, sql.length() - 1));
                    stmt.setLength(0);
                }
            }
            if (stmt.toString().trim().length() > 0) {
                st.execute(stmt.toString());
            }
            st.close();
        } catch (SQLException e) {
            throw new IllegalStateException(file + ": " + e.getMessage() + "\n" + stmt, e);
        }
    }

    public static boolean isSqlId(String text) {
        return text != null && SQL_ID.matcher(text.trim()).matches();
    }

    /** The text of a named statement "prefix.name" from db/sql/prefix.xml; null when there is none. */
    public static synchronized String namedSql(String id) {
        id = id.trim();
        int dot = id.lastIndexOf('.');
        String prefix = id.substring(0, dot);
        Map<String, String> file = namedSql.get(prefix);
        if (file == null) {
            file = new HashMap<String, String>();
            File xml = new File(new File(dbDir(), "sql"), prefix + ".xml");
            if (xml.isFile()) {
                try {
                    Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xml);
                    NodeList nodes = doc.getElementsByTagName("sql");
                    for (int i = 0; i < nodes.getLength(); i++) {
                        Element e = (Element) nodes.item(i);
                        file.put(e.getAttribute("id"), e.getTextContent().trim());
                    }
                } catch (Exception e) {
                    throw new IllegalStateException("cannot read " + xml + ": " + e.getMessage(), e);
                }
            }
            namedSql.put(prefix, file);
        }
        return file.get(id.substring(dot + 1));
    }

    /** SQL text for a statement given as text or as "prefix.name"; an unknown id is an error. */
    public static String sqlText(String sqlOrId) {
        if (isSqlId(sqlOrId)) {
            String text = namedSql(sqlOrId);
            if (text == null) {
                throw new IllegalArgumentException("no SQL with id " + sqlOrId + " in db/sql/");
            }
            return text;
        }
        return sqlOrId;
    }

    private static final Pattern MACRO = Pattern.compile("[$#](between|in|equal|like)\\(\\s*([\\w.\\[\\]]+)\\s*,\\s*(\\w+)\\s*(?:,\\s*(\\w+)\\s*)?\\)", Pattern.CASE_INSENSITIVE);

    /**
     * The platform's condition macros, written out from the values: $between(col,from,to) (either
     * bound may be missing), #in/$in(col,list), $equal(col,key), $like(col,key) become conditions on
     * {key} placeholders, or 1=1 where the value is missing or empty; @filter[...] (the data-right
     * filter of a table) adds nothing: the stand-in's session sees every row.
     */
    static String macros(String sql, Map<String, Object> lookup) {
        Matcher m = MACRO.matcher(sql);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String kind = m.group(1).toLowerCase();
            String col = m.group(2);
            boolean a = present(lookup.get(m.group(3)));
            String cond;
            if (kind.equals("between")) {
                boolean b = m.group(4) != null && present(lookup.get(m.group(4)));
                cond = a && b ? col + " between {" + m.group(3) + "} and {" + m.group(4) + "}"
                        : a ? col + " >= {" + m.group(3) + "}" : b ? col + " <= {" + m.group(4) + "}" : "1=1";
            } else if (!a) {
                cond = "1=1";
            } else if (kind.equals("in")) {
                cond = col + " in ({" + m.group(3) + "})";
            } else if (kind.equals("equal")) {
                cond = col + " = {" + m.group(3) + "}";
            } else {
                cond = col + " like '%'+{" + m.group(3) + "}+'%'";
            }
            m.appendReplacement(out, Matcher.quoteReplacement(cond));
        }
        m.appendTail(out);
        return out.toString().replaceAll("@filter\\[[^\\]]*\\]", "");
    }

    private static boolean present(Object v) {
        if (v instanceof Collection) {
            return !((Collection) v).isEmpty();
        }
        if (v != null && v.getClass().isArray()) {
            return Array.getLength(v) > 0;
        }
        return v != null && v.toString().trim().length() > 0;
    }

    /**
     * Turns {name} and {name:default} into JDBC parameters taken from values (keys without regard
     * to case). A missing value with a default puts the default text in; without one, null is
     * bound. A collection or array value becomes one parameter per element. A placeholder inside a
     * quoted literal makes the literal a concat of its pieces. The platform's condition macros are
     * written out first (macros).
     */
    public static Object[] bind(String sql, Map values, List<Object> params) {
        Map<String, Object> lookup = new TreeMap<String, Object>(String.CASE_INSENSITIVE_ORDER);
        if (values != null) {
            for (Object k : values.keySet()) {
                if (k != null) {
                    lookup.put(k.toString(), values.get(k));
                }
            }
        }
        sql = macros(sql, lookup);
        StringBuilder out = new StringBuilder();
        int i = 0;
        int n = sql.length();
        while (i < n) {
            char c = sql.charAt(i);
            if (c == '\'') {
                int end = i + 1;
                while (end < n && !(sql.charAt(end) == '\'' && (end + 1 >= n || sql.charAt(end + 1) != '\''))) {
                    end += sql.charAt(end) == '\'' ? 2 : 1;
                }
                String literal = sql.substring(i + 1, Math.min(end, n));
                Matcher m = PLACEHOLDER.matcher(literal);
                if (m.find()) {
                    List<String> pieces = new ArrayList<String>();
                    int last = 0;
                    m.reset();
                    while (m.find()) {
                        if (m.start() > last) {
                            pieces.add("'" + literal.substring(last, m.start()) + "'");
                        }
                        pieces.add(placeholder(m, lookup, params, true));
                        last = m.end();
                    }
                    if (last < literal.length()) {
                        pieces.add("'" + literal.substring(last) + "'");
                    }
                    out.append(pieces.size() == 1 ? "cast(" + pieces.get(0) + " as varchar)"
                            : "concat(" + join(pieces) + ")");
                } else {
                    out.append(sql, i, Math.min(end + 1, n));
                }
                i = end + 1;
            } else if (c == '{') {
                Matcher m = PLACEHOLDER.matcher(sql);
                if (m.find(i) && m.start() == i) {
                    out.append(placeholder(m, lookup, params, false));
                    i = m.end();
                } else {
                    out.append(c);
                    i++;
                }
            } else {
                out.append(c);
                i++;
            }
        }
        return new Object[] { out.toString(), params.toArray() };
    }

    private static String placeholder(Matcher m, Map<String, Object> lookup, List<Object> params, boolean inLiteral) {
        String name = m.group(1);
        String def = m.group(2);
        if (!lookup.containsKey(name) && def != null) {
            return inLiteral ? "'" + def + "'" : def;
        }
        Object v = lookup.get(name);
        if (v instanceof Collection) {
            v = ((Collection<?>) v).toArray();
        }
        if (v != null && v.getClass().isArray() && !(v instanceof byte[])) {
            int len = Array.getLength(v);
            if (len == 0) {
                params.add(null);
                return "?";
            }
            List<String> marks = new ArrayList<String>();
            for (int k = 0; k < len; k++) {
                params.add(Array.get(v, k));
                marks.add("?");
            }
            return join(marks);
        }
        params.add(inLiteral && v != null ? v.toString() : v);
        return "?";
    }

    private static String join(List<String> parts) {
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            if (b.length() > 0) {
                b.append(", ");
            }
            b.append(p);
        }
        return b.toString();
    }

    /**
     * "exec name a, b" (a stored procedure) becomes "call name(a, b)" on an H2 alias; a system
     * procedure named without exec, "sp_columns T", becomes "call sp_columns('T')".
     */
    public static String exec2call(String sql) {
        Matcher sp = BARE_SP.matcher(sql);
        if (sp.matches()) {
            return "call " + sp.group(1) + "('" + sp.group(2) + "')";
        }
        Matcher m = EXEC.matcher(sql);
        if (m.matches()) {
            return "call " + m.group(1).replaceFirst("(?i)^dbo\\.", "") + "(" + m.group(2) + ")";
        }
        return sql;
    }
}
