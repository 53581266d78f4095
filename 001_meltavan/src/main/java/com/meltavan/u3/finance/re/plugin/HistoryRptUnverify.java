/*
 * Withdraws a report's verification only for the operator who verified it. The user-name query
 * returns the stored verifier id, and the update runs only when that id equals the current user's
 * id.
 */
package com.meltavan.u3.finance.re.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.system.security.service.SecurityService;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class HistoryRptUnverify extends SqlPlugin implements SubmitListener {
    private SqlInfo updSql;

    private SqlInfo userNameSql;

    public HistoryRptUnverify() {

    }
    public void setValue(String key, String value) {
        // "sqlid" sets the update and "userNameSqlId" sets the lookup; keys are matched ignoring
        // case.
        if ("sqlid".equalsIgnoreCase(key)) {
            updSql = createSqlWithId(value);
        } else if ("userNameSqlId".equalsIgnoreCase(key)) {
            userNameSql = createSqlWithId(value);
        }
    }
    public void doSubmitAction(AbstractForm listener, DataMsgBus bus) {
        DbSvr db = getDbService();
        //进行审核人员校验，只能当前操作员才能取消审核
        String userName = db.exeEsoForString(userNameSql.getEso(bus));
        // A null or different stored id fails the comparison and raises re.historyunverify without
        // running the update.
        if (SecurityService.getId().equals(userName)) {
            db.execute(updSql.getEso(bus));
        } else {
            throw new CodeException("re.historyunverify");
        }

    }

}
