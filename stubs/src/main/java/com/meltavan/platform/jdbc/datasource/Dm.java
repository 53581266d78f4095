/*
 * Stand-in for the platform's data-source registry. Every data source is the one stand-in
 * database (com.meltavan.host.HostDb): its settings are read from the open connection's URL
 * (jdbc:h2:tcp://host:port/name, else a local database: no host or port) and user; HostDb opens it
 * with an empty password.
 */
package com.meltavan.platform.jdbc.datasource;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.meltavan.host.HostDb;
import com.meltavan.platform.config.xmlObject.Ds;
import com.meltavan.platform.config.xmlObject.Link;

public class Dm {

    private static final Pattern TCP = Pattern.compile("jdbc:h2:(?:tcp|ssl)://([^:/]+)(?::(\\d+))?/([^;]*).*");
    private static final Pattern LOCAL = Pattern.compile("jdbc:h2:(?:mem:|file:)?([^;]*).*");

    private final Link link;

    private Dm(Link link) {
        this.link = link;
    }

    /** The data source of that id: the stand-in's database (type mssql, its H2 version). */
    public static Ds searchDs(String dsId) {
        try {
            DatabaseMetaData md = HostDb.connection().getMetaData();
            String url = md.getURL();
            String user = md.getUserName();
            Matcher m = TCP.matcher(url);
            if (m.matches()) {
                return ds(dsId, new Link(m.group(1), m.group(2) == null ? "" : m.group(2), m.group(3), user, ""), md);
            }
            m = LOCAL.matcher(url);
            return ds(dsId, new Link("", "", m.matches() ? m.group(1) : url, user, ""), md);
        } catch (SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    public Link getLink() {
        return link;
    }

    private static Ds ds(String dsId, Link link, DatabaseMetaData md) throws SQLException {
        Ds ds = new Ds();
        ds.setId(dsId);
        ds.setLink(link);
        ds.setType("mssql");
        ds.setVersion(md.getDatabaseProductVersion());
        return ds;
    }

    private static final java.util.Map<String, Ds> REGISTERED = new java.util.HashMap<String, Ds>();

    /** Registers a data source (an account set's database) for the run. */
    public static synchronized void addNotProductXmlDataSource(Ds ds) {
        REGISTERED.put(ds.getId(), ds);
    }

    public static synchronized void removeDataSource(String id) {
        REGISTERED.remove(id);
    }

    /**
     * Whether the licensed number of account sets is reached. That is a licence limit, which stays
     * in force: the stand-in holds no licence, so the limit is always reached.
     */
    public static boolean isReachMaxDb() {
        return true;
    }
}
