/*
 * Stand-in for the platform's grid-query plug-in: on submit it runs its query (setting sql: SQL
 * text, or sqlid: a named statement) with the bus's values and puts one page of the rows
 * (DbSvr.getListResultByPage) into its grid (setting gridName, "grid" when not set).
 */
package com.meltavan.platform.query;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class CommonGridQueryPlugin extends SqlPlugin implements SubmitListener {

    private String sql;
    private String gridName = "grid";

    public void setValue(String key, String value) {
        super.setValue(key, value);
        if ("sql".equals(key)) {
            sql = value;
        } else if ("sqlid".equals(key)) {
            sql = SqlInfo.getPureSql(value);
        } else if ("gridName".equals(key)) {
            gridName = value;
        }
    }

    public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
        form.updateWidgetValue(gridName, getDbService().getListResultByPage(bus, createSql(sql)), bus);
    }
}
