/* Stand-in for the platform's plug-in base class for plug-ins that run SQL on the database. */
package com.meltavan.platform.core;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public class SqlPlugin extends Plugin {

    /** The plug-in's log. */
    protected org.apache.log4j.Logger log = org.apache.log4j.Logger.getLogger(getClass());

    public DbSvr getDbService() {
        return DbSvr.getDbService(null);
    }

    /** The database service of data source dsId (null: the default one). */
    public DbSvr getDbService(String dsId) {
        return DbSvr.getDbService(dsId);
    }

    /**
     * The SQL to run for sql with the values of the bus: the hook where a plug-in adds its
     * conditions (flag as the plug-in reads it); the base runs sql as it is.
     */
    public String buildSqlForExe(String sql, DataMsgBus bus, boolean flag) {
        return sql;
    }

    public SqlInfo createSqlWithId(String sqlId) {
        return SqlInfo.createWithId(sqlId);
    }

    public SqlInfo createSql(String sql) {
        return new SqlInfo(sql);
    }

    /**
     * Runs doSubmitInTransaction in one transaction of the database: committed when it returns,
     * rolled back when it throws. Inside a transaction already open, it just runs it.
     */
    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        DbSvr db = getDbService();
        boolean outer;
        try {
            outer = db.getConnection().getAutoCommit();
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        if (!outer) {
            doSubmitInTransaction(form, bus);
            return;
        }
        db.setAutoCommit(false);
        try {
            doSubmitInTransaction(form, bus);
            db.commit();
        } catch (RuntimeException e) {
            db.rollback();
            throw e;
        } finally {
            db.setAutoCommit(true);
        }
    }

    /** The plug-in's work inside the transaction of doSubmitAction; the base does nothing. */
    public void doSubmitInTransaction(AbstractForm form, DataMsgBus bus) {
    }
}
