/*
 * Stops an edit or delete of a cash initial record on submit. It runs the configured sql first and
 * throws a coded error if that returns any row. It then runs the predefined cashcheck statement
 * and throws a business error if that returns any row. Both queries take their parameters from the
 * message bus.
 */
package com.meltavan.a6.finance.ca.init.cashinit;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

public class CashStatementJudger extends SqlPlugin implements SubmitListener {
	/**
	 * Set through the "sql" setting. If it is never set, doSubmitAction fails with
	 * NullPointerException on getEso.
	 */
	public SqlInfo sql;

	@Override
	public void setValue(String name, String value) {
		if ("sql".equals(name))
			sql = this.createSql(value);
	}
	
	@SuppressWarnings({ "rawtypes"})
	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
		Eso esoes = sql.getEso(msgBus);
        List statementList = getDbService().executeQuery(esoes);
        // Rows are only counted, never read, so the query's columns do not matter.
        if(!statementList.isEmpty()){
            throw new CodeException("finance_ca_init_cashinit.delete", new String[0]);
        }
        Eso eso = createSqlWithId("finance_ca_init_cashinit_main.cashcheck").getEso(msgBus);
        List list =  getDbService().executeQuery(eso);
        if(!list.isEmpty()){
		throw new BusinessException("现金科目启用后发生了现金盘点业务，不能修改删除！需删除盘点记录！");	
	    }
	}
}
