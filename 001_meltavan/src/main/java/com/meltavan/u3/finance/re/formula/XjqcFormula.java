/*
 * Evaluates a two-argument formula: a quoted cash-flow item GUID and a quoted currency. They are
 * bound as cCashFlowItemGUID and cCurCode and run through the single configured sql text, on the
 * account's database or on the default one when the report has no account id. A null result
 * becomes 0.0.
 */
package com.meltavan.u3.finance.re.formula;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.u3.U3C;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;

import java.util.HashMap;
import java.util.Map;

public class XjqcFormula extends SqlFormula {

	private String sql;

	public Object evaluate(String source, ReportParams report)
			throws Exception {
		try {
			source = source.replaceAll("\\s", "");

			// Relies on whitespace already being removed: the first five characters and the final
			// parenthesis are cut off.
			String argText = source.substring(5, (source.length() - 1));

			String args[] = argText.split(",");
			Map param = new HashMap();

			param.put("cCashFlowItemGUID", args[0].substring(1, args[0]
					.length() - 1));

			param.put("cCurCode", this.getCCurrencyId(args[1].substring(1, args[1]
					.length() - 1), report));

			String accountId = (org.apache.commons.lang.StringUtils
					.isBlank(report.getAccountId())?null:report.getAccountId());
			DbSvr dbSvr = (null == accountId ? DbSvr.getDbService(null)
					: U3C.getAccountDbSvr(accountId));

			Number value = dbSvr	.exeEsoForNumber(new SqlInfo(sql).getEso(param));
			return ((value != null) ? value : Double.valueOf(0.0D));
		} catch (CodeException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("表达式错误,请检查");
		}
	}

	public boolean validate() {
		return true;
	}

	public String compiler(String source, ReportParams report) {
		return "";
	}

	/**
	 * Blank means the report currency; anything else must match it. This throws a plain Exception,
	 * so evaluate's general catch replaces its message with the fixed one.
	 */
	private String getCCurrencyId(String cCurrencyId, ReportParams report)
			throws Exception {
		if (org.apache.commons.lang.StringUtils.isNotBlank(cCurrencyId)
				&& !cCurrencyId.equals(report.getCCurrencyID()))
			throw new Exception("XJQC目前只支持本位币");
		return report.getCCurrencyID();
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
}
