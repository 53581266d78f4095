/*
 * Guards period closing. When preference U3_CA_AllTally is "y", it refuses while unchecked journal
 * entries remain; when U3_CA_AllVoucher is "y", it refuses while entries without vouchers remain.
 * Each refusal is a BusinessException thrown out of doSubmitAction.
 */
package com.meltavan.a6.finance.ca.finals;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.platform.preference.Prefer;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.util.List;

public class FinalCloseCheck extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String property, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		// Each preference is reloaded just before it is read, so a value changed since it was last
		// loaded is seen.
		Prefer.reLoad("U3_CA_AllTally");
		if (Prefer.get("U3_CA_AllTally").equals("y")) {
			this.validateStatementAllCheck(bus);
		}
		Prefer.reLoad("U3_CA_AllVoucher");
		if (Prefer.get("U3_CA_AllVoucher").equals("y")) {
			this.validateStatementAllBuildVoucher(bus);
		}

	}

	/**
	 * 判断日记账是否未全部对账
	 * 
	 * @param bus
	 */
	public void validateStatementAllCheck(DataMsgBus bus) {
		SqlInfo sqlInfo = createSqlWithId("finance_ca_finals_finalclose.uncheckedstatement");
		Eso eso = sqlInfo.getEso(bus);
		List result = this.getDbService().executeQuery(eso);
		if (result != null && result.size() > 0) {
			throw new BusinessException("当前期间日记账未全部过账！");
		}
	}

	/**
	 * 判断日记账是否未全部生成凭证
	 * 
	 * @param bus
	 */
	public void validateStatementAllBuildVoucher(DataMsgBus bus) {

		SqlInfo sqlinfo = this.createSqlWithId("finance_ca_finals_finalclose.unbuildedstatement");
		String rawSql = sqlinfo.getRawSql();
		Prefer.reLoad("U3_CA_BillVoucher");
		String billVoucherPref = Prefer.get("U3_CA_BillVoucher");
		String condition = "";
		if (billVoucherPref.equals("n")) {
			condition = " and idatasource!=2";
		}
		// Every occurrence of the placeholder word condition in the SQL text is replaced. When
		// U3_CA_BillVoucher is "n", it becomes a filter that excludes idatasource 2; otherwise it
		// becomes nothing.
		String newSql = rawSql.replaceAll("condition", condition);
		Eso eso = new SqlInfo(newSql).getEso(bus);
		List result = this.getDbService().executeQuery(eso);
		if (result != null && result.size() > 0) {
			throw new BusinessException("当前期间日记账未全部生成凭证！");
		}
	}

}
