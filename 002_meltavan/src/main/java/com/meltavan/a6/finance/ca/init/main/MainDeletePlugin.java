/*
 * Guards and runs the removal of cash initialization data. Two check queries must both return no
 * rows, and only then do four delete statements run, each built from the same message bus. The SQL
 * text is turned into statement objects once, when setValue configures it, and those objects are
 * reused on every submit. If either check finds rows, the submit fails with a coded exception and
 * nothing is deleted.
 */
package com.meltavan.a6.finance.ca.init.main;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

public class MainDeletePlugin extends SqlPlugin implements SubmitListener {

	public SqlInfo banksql;

	public SqlInfo corpsql;

	public SqlInfo delinitsql;

	public SqlInfo delbanksql;

	public SqlInfo delcorpsql;

	public SqlInfo delbalancesql;

	/**
	 * Unknown keys are ignored, so a statement that is never configured stays null.
	 */
	public void setValue(String key, String value) {
		if ("banksql".equals(key)) {
			this.banksql = this.createSql(value);
		} else if ("corpsql".equals(key)) {
			this.corpsql = this.createSql(value);
		} else if ("delinitsql".equals(key)) {
			this.delinitsql = this.createSql(value);
		} else if ("delbanksql".equals(key)) {
			this.delbanksql = this.createSql(value);
		} else if ("delcorpsql".equals(key)) {
			this.delcorpsql = this.createSql(value);
		} else if ("delbalancesql".equals(key)) {
			this.delbalancesql = this.createSql(value);
		}
    }

	public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
		if (canDelete(this.banksql, this.corpsql, msgBus)){
			deleteBySql(this.delinitsql, msgBus);
			deleteBySql(this.delbanksql, msgBus);
			deleteBySql(this.delcorpsql, msgBus);
			deleteBySql(this.delbalancesql, msgBus);
		} else {
			throw new CodeException("finance_ca_init.delete");
		}
	}

	/**
	 * Builds the executable statement from the bus and runs it, discarding any result the database
	 * service returns.
	 */
	public void deleteBySql(SqlInfo sqlInfo, DataMsgBus bus) {
		Eso eso = sqlInfo.getEso(bus);
		this.getDbService().execute(eso);
	}

	public boolean canDelete(SqlInfo bankSql, SqlInfo corpSql, DataMsgBus bus) {
		// Both check queries run, even when the first one already returned rows.
		Eso bankEso = bankSql.getEso(bus);
		List bankList = this.getDbService().executeQuery(bankEso);
		Eso corpEso = corpSql.getEso(bus);
		List corpList = this.getDbService().executeQuery(corpEso);
		// True when each result is either null or an empty list.
		return ((bankList == null) || (bankList.isEmpty())) && ((corpList == null) || (corpList.isEmpty()));
	}
}
