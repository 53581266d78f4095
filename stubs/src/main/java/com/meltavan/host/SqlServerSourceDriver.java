/*
 * Stand-in for another SQL Server that code connects to itself (003's print-template sync from
 * another server, SynaTemplateVarPlugin through JDBCService): a JDBC driver for the URL
 * jdbc:sqlserver://<host>;databasename=<db> where the setting sqlserver.<host> names an H2 URL; it
 * opens that H2 database in MSSQLServer mode, as HostDb opens the account set's own. Registered
 * before Microsoft's driver (META-INF/services); without the setting it leaves the URL to that one.
 */
package com.meltavan.host;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

public final class SqlServerSourceDriver implements Driver {

    private static final String PREFIX = "jdbc:sqlserver://";

    static {
        try {
            DriverManager.registerDriver(new SqlServerSourceDriver());
        } catch (SQLException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    /** The H2 URL that the setting sqlserver.<host> names for the URL's host, or null. */
    private static String h2Url(String url) {
        return url == null || !url.startsWith(PREFIX) ? null
                : System.getProperty("sqlserver." + url.substring(PREFIX.length()).split(";", 2)[0]);
    }

    public Connection connect(String url, Properties info) throws SQLException {
        String h2 = h2Url(url);
        // the user and password of the databases that ./run makes
        return h2 == null ? null : DriverManager.getConnection(h2 + HostDb.MODE, "sa", "");
    }

    public boolean acceptsURL(String url) {
        return h2Url(url) != null;
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
