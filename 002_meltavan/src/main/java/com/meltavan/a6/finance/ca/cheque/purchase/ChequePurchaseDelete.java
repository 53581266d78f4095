/*
 * Deletes a cheque purchase on submit by running two configured SQL statements in order, first the
 * purchase and use table statement and then the cheque table statement, each filled from the
 * submitted bus values.
 */
package com.meltavan.a6.finance.ca.cheque.purchase;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class ChequePurchaseDelete extends SqlPlugin implements SubmitListener {

    //删除领购新领用表sql
    public SqlInfo chequePurchaseSql;

    //删除支票表sql
    public SqlInfo chequeMgtSql;


    /**
     * Maps the two config keys to SQL ids; both must be set before doSubmitAction runs, because a
     * statement whose key never arrives stays null.
     */
    public void setValue(String key, String value) {
        if ("chequePurchaseSqlId".equals(key)) {
            chequePurchaseSql = createSqlWithId(value);
        } else if ("chequeMgtSqlId".equals(key)) {
            chequeMgtSql = createSqlWithId(value);
        }
    }

    @Override
    public void doSubmitAction(AbstractForm form, DataMsgBus eventBus) {
        //作废领用表
        Eso chequePurchaseEso = chequePurchaseSql.getEso(eventBus);
        getDbService().execute(chequePurchaseEso);
        //作废支票表
        Eso chequeMgtEso = chequeMgtSql.getEso(eventBus);
        getDbService().execute(chequeMgtEso);
    }
}
