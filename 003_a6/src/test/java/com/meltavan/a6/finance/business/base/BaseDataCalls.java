package com.meltavan.a6.finance.business.base;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import com.meltavan.a6.finance.business.base.service.ForwardService;
import com.meltavan.host.HostDb;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

/** The web client's call as the platform joins it: ForwardService with className, funcName and the parameters on the bus. */
public abstract class BaseDataCalls {

    protected final DbSvr db = DbSvr.getDefaultDbService();

    protected void freshDb(String... inserts) {
        HostDb.openFresh();
        db.update("insert into CM_Company (cGUID, cCode, cName, cParentID) values ('c1','01','Head office','000000')");
        db.update("insert into AOS_RMS_USER (cGUID, cName, cORGNID) values ('1','admin','000')");
        for (String sql : inserts) {
            db.update(sql);
        }
    }

    /** key/value pairs; a String[] value goes on the bus as the list the client's JSON makes. */
    protected Map call(String bean, String func, Object... keyValues) {
        DataMsgBus bus = new DataMsgBus();
        bus.put("className", bean);
        bus.put("funcName", func);
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            bus.put((String) keyValues[i], v instanceof String[] ? Arrays.asList((String[]) v) : v);
        }
        AbstractForm form = new AbstractForm("dict");
        new ForwardService().doSubmitAction(form, bus);
        return (Map) form.getReturn();
    }

    protected List<Map> rows(String sql, Object... params) {
        return db.getListResult(sql, params);
    }

    protected Object one(String sql, Object... params) {
        List<Map> l = rows(sql, params);
        return l.isEmpty() ? null : l.get(0).values().iterator().next();
    }
}
