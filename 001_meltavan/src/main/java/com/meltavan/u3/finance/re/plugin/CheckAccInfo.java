/*
 * Refuses a submit unless two configured queries both find data. The main query runs on the
 * "rawsource" data source and must return at least one row. The corporation query then runs on the
 * plugin's default data source and must return a non-blank string. Both queries are set by
 * setValue and are built from the submitted bus.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class CheckAccInfo extends SqlPlugin implements SubmitListener {
    private SqlInfo sql;

    private SqlInfo corporationSql;

    public CheckAccInfo() {

    }
    /**
     * Keys are matched ignoring case; "sql" and "sqlid" fill the same query, so the later setting
     * wins.
     */
    public void setValue(String key, String value) {
        if ("sql".equalsIgnoreCase(key)) {
            sql = createSql(value);
        } else if ("sqlid".equalsIgnoreCase(key)) {
            sql = createSqlWithId(value);
        } else if ("corporationSql".equalsIgnoreCase(key)) {
            corporationSql = createSql(value);
        }
    }

    /**
     * 进行数据校验
     */
    public void doSubmitAction(AbstractForm formListener, DataMsgBus bus) {
        DbSvr svr = DbSvr.getDbService("rawsource");
        // 从rawsource数据源查询
        List list = svr.executeQuery(sql.getEso(bus));

        // A null or empty result stops the submit with re.import1 before the corporation query
        // runs.
        if (list == null || list.isEmpty()) {
            throw new CodeException("re.import1");
        } else {
            Eso curCorEso = corporationSql.getEso(bus);
            String curCorName = getDbService().exeEsoForString(curCorEso);
            // A null, empty or whitespace-only result stops the submit with re.import2.
            if (StringUtils.isBlank(curCorName)) {
                throw new CodeException("re.import2");
            }
        }
    }
}
