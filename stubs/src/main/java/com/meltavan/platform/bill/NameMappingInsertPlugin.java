/*
 * Stand-in for the platform's bill plug-in that inserts one row into a table, each column taking
 * the bus value of the same name (without regard to case; columns the bus lacks are left out).
 * With the time stamp on (the default), cTimeStamp gets a new stamp. The insert goes through
 * Spring's JdbcTemplate, so a value that does not fit its column raises
 * DataIntegrityViolationException.
 */
package com.meltavan.platform.bill;

import java.util.ArrayList;
import java.util.List;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.TableInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;

public class NameMappingInsertPlugin extends SqlPlugin {

    private String table;
    private boolean hasTimeStamp = true;

    public void setTable(String table) {
        this.table = table;
    }

    public void setHasTimeStamp(boolean hasTimeStamp) {
        this.hasTimeStamp = hasTimeStamp;
    }

    public void doSubmitInTransaction(AbstractForm form, DataMsgBus bus) {
        StringBuilder cols = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        List<Object> values = new ArrayList<Object>();
        for (String col : TableInfo.getTableInfo(table, getDbService()).getColumnNames()) {
            Object value;
            if (hasTimeStamp && "cTimeStamp".equalsIgnoreCase(col)) {
                value = String.valueOf(System.nanoTime());
            } else if (bus.containsKey(col)) {
                value = bus.get(col);
            } else {
                continue;
            }
            cols.append(cols.length() == 0 ? "" : ", ").append(col);
            marks.append(marks.length() == 0 ? "?" : ", ?");
            values.add(value);
        }
        getDbService().getJdbcTemplate().update("insert into " + table + " (" + cols + ") values (" + marks + ")",
                values.toArray());
    }
}
