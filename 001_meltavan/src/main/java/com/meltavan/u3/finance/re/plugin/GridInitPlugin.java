/*
 * On form creation, puts the current edition code on the bus as "cVersion", runs the configured
 * query built from that bus and shows its rows in the "grid" widget.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.system.security.service.EditionService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

import java.util.List;

/**
 * 功能及描述:页面grid初始化<br>
 */
public class GridInitPlugin extends SqlPlugin implements FormCreateListener {

    /**
     * SQL信息
     */
    private SqlInfo sql;

    public GridInitPlugin() {

    }
    public void setValue(String key, String value) {
        // Keys are matched ignoring case; "sql" and "sqlid" fill the same query, with the later
        // one winning.
        if ("sql".equalsIgnoreCase(key)) {
            sql = createSql(value);
        } else if ("sqlid".equalsIgnoreCase(key)) {
            sql = createSqlWithId(value);
        }
    }
    public void onFormCreate(AbstractForm formListener, DataMsgBus bus) {

        // Sent before the Eso is built from the bus, so the query can read it.
        bus.send("cVersion", EditionService.getCode());
        //查询表格数据
        List list = getDbService().executeQuery(sql.getEso(bus));
        //更新页面相应的数据(grid)
        formListener.updateWidgetValue("grid", list, bus);
    }

}
