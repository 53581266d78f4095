/*
 * Stand-in for the platform's service for the encrypted invoice columns (EncryptByKey and
 * DecryptByKey under the invoice key, opened by beforeQuery and closed by afterQuery). It is the
 * same API as the part 003_a6 class com.meltavan.a6.finance.business.invoice.service.EncryptService,
 * so each call hands on to that class, found by name at run time (stubs does not depend on
 * 003_a6); its checks stay in force.
 */
package com.meltavan.platform.service;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.NoCaseProxyMap;
import com.meltavan.platform.view.DataMsgBus;

public class EncryptService {

    static final String IMPL = "com.meltavan.a6.finance.business.invoice.service.EncryptService";

    private final Object impl;

    public EncryptService() {
        try {
            impl = Class.forName(IMPL).getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("cannot create " + IMPL + ": " + e, e);
        }
    }

    private Object call(String name, Class<?>[] types, Object... args) {
        try {
            return impl.getClass().getMethod(name, types).invoke(impl, args);
        } catch (InvocationTargetException e) {
            Throwable t = e.getCause();
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            throw new IllegalStateException(t);
        } catch (Exception e) {
            throw new IllegalStateException(IMPL + "." + name + ": " + e, e);
        }
    }

    public void beforeQuery(DbSvr db) {
        call("beforeQuery", new Class[] { DbSvr.class }, db);
    }

    public void afterQuery(DbSvr db) {
        call("afterQuery", new Class[] { DbSvr.class }, db);
    }

    public List query(DbSvr db, String sqlid, Map param) {
        return (List) call("query", new Class[] { DbSvr.class, String.class, Map.class }, db, sqlid, param);
    }

    public List query(DbSvr db, Eso eso) {
        return (List) call("query", new Class[] { DbSvr.class, Eso.class }, db, eso);
    }

    public List getListWithPage(DbSvr db, DataMsgBus bus, SqlInfo info) {
        return (List) call("getListWithPage", new Class[] { DbSvr.class, DataMsgBus.class, SqlInfo.class }, db, bus, info);
    }

    public void execute(DbSvr db, List<Eso> eso) {
        call("execute", new Class[] { DbSvr.class, List.class }, db, eso);
    }

    public void betchSave(DbSvr db, List<NoCaseProxyMap> newData, String mainTable, String subTable) {
        call("betchSave", new Class[] { DbSvr.class, List.class, String.class, String.class }, db, newData, mainTable, subTable);
    }

    public Map loadBillMain(DbSvr db, String table, String tablePK, String cguid) {
        return (Map) call("loadBillMain", new Class[] { DbSvr.class, String.class, String.class, String.class }, db, table, tablePK, cguid);
    }

    public int updateInContion(DbSvr db, DataMsgBus bus, String table, String condition, String[] updateFields) {
        return (Integer) call("updateInContion", new Class[] { DbSvr.class, DataMsgBus.class, String.class, String.class, String[].class },
                db, bus, table, condition, updateFields);
    }
}
