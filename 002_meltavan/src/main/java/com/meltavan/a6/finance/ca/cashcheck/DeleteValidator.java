/*
 * Rejects deletion of a cash count record unless the record still exists and its number matches
 * the expected one. The finance_ca_cashcheck.search lookup must return a non-empty value. The
 * number from the configured sql must then equal iNumber from the bus, or, when that is absent,
 * the value of finance_ca_cashcheck.iNumber.
 */
package com.meltavan.a6.finance.ca.cashcheck;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

public class DeleteValidator
	 extends SqlPlugin
	 implements SubmitListener
{
	public SqlInfo sql;

	
	/**
	 * Only the key "sql" is read; it must be set before doSubmitAction runs.
	 */
	public void setValue(String key, String value)
	{
		if ("sql".equals(key)) {
			this.sql = createSql(value);
		}
	}

	
	public void doSubmitAction(AbstractForm form, DataMsgBus bus)
	{
		Eso eso = createSqlWithId("finance_ca_cashcheck.search").getEso(bus);
		String iFilingStatus = getDbService().exeEsoForString(eso);
		if (iFilingStatus == null) {iFilingStatus = "";}
		if(iFilingStatus.equals("")) {
            throw new BusinessException("该盘点单记录已经被删除！");
        }
		Number maxNumber = null;
		eso = this.sql.getEso(bus);
		Number currentNumber = getDbService().exeEsoForNumber(eso);
		int cNumber = currentNumber.intValue();
		int iNumber;
		if (bus.get("iNumber")==null) {
			eso = createSqlWithId("finance_ca_cashcheck.iNumber").getEso(bus);
			maxNumber = getDbService().exeEsoForNumber(eso);
			iNumber = maxNumber.intValue();
		} else {
			iNumber = bus.getInteger("iNumber");
		}
		
		// Any mismatch raises CodeException with finance_ca_cashcheck.notLast and stops the
		// submit.
		if (iNumber != cNumber)
	    {
		    throw new CodeException("finance_ca_cashcheck.notLast",new String[0]);
	    }
	}
}
