/*
 * Evaluates a formula against another account set by rewriting it as an ACCT formula and handing
 * it to the acctFormula bean. evaluate reads the account id from the formula text and sets it on a
 * copy of the report parameters, so the caller's object keeps its own id. It then prepares the
 * database service for that id through AcctInfoThread and CheckAcountUtil, and only after that
 * delegates.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.otheracct;

import com.meltavan.a6.finance.business.formula.cal.ParseException;

import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.formula.modal.sql.acct.AcctFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.report.service.AcctInfoThread;
import com.meltavan.a6.finance.business.util.CheckAcountUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.util.Context;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

/**
 * 对其他帐户的取数公式。
 */
public class OtherAcctFormula extends SqlFormula {

	/**
	 * 对其他帐套的取数公式：左括号后的第一个参数为帐套 id（两侧各带一个包围字符），
	 * 第一个逗号后面的部分将作为 ACCT 公式在该帐套中进行计算
	 * 
	 * @param formula
	 *            其他帐套的全公式
	 * @param params
	 *            报表参数
	 * @return
	 */
	@Override
	public Object evaluate(String formula, ReportParams params)
			throws Exception {

		ReportParams paramsCopy = cloneReportParams(params);
		// 左括号下标
		int leftParentheseIndex = formula.indexOf("(");
		int dotIndex = formula.indexOf(",");
		// The id lies between the first "(" and the first ",", minus one wrapping character on
		// each side: for X('A01',1001) it is A01. Without a ",", the end index falls below the
		// start index and substring throws StringIndexOutOfBoundsException.
		String accountId = formula.substring(leftParentheseIndex + 2,
				dotIndex - 1);
		if (StringUtils.isBlank(accountId)) {
			throw new CodeException("finance_re_report.checkAccountID",
					new String[] {});
		}
		// 设置accountId
		paramsCopy.setAccountid(accountId);
		// 设置数据库连接
		DbSvr dbSvr = DbSvr.getDbService(accountId);
		// The database service and the account checks for this id are set up before the ACCT
		// formula runs; setReportUtil is called only when AcctInfoThread.checkPeriodMap returns
		// true.
		AcctInfoThread.settAcctThread(dbSvr);
		if (AcctInfoThread.checkPeriodMap(accountId))
			AcctInfoThread.setReportUtil(dbSvr);
		CheckAcountUtil.checkAcountUtil(accountId);
		// 去掉前面的OAACCT(xxxx,部分
		String accFormula = "ACCT(" + formula.substring(dotIndex + 1);
		AcctFormula acctFormula = (AcctFormula) Context.getBean("acctFormula");
		return acctFormula.evaluate(accFormula, paramsCopy);
	}

	/**
	 * 生成对象
	 */
	private ReportParams cloneReportParams(ReportParams params) {
		// Copies the listed fields one by one into a new ReportParams; any field not listed keeps
		// the new object's default.
		ReportParams param = new ReportParams();
		param.setAccountid(params.getAccountid());
		param.setBdataconvert(params.getBdataconvert());
		param.setBdecimaldigit(params.getBdecimaldigit());
		param.setBincludevoucher(params.getBincludevoucher());
		param.setCcurrencyid(params.getCcurrencyid());
		param.setCinquiremode(params.getCinquiremode());
		param.setCopersym(params.getCopersym());
		param.setDefinedParam(params.getDefinedParam());
		param.setDenddate(params.getDenddate());
		param.setDstartdate(params.getDstartdate());
		param.setIconvertratio(params.getIconvertratio());
		param.setIdecimaldigit(params.getIdecimaldigit());
		param.setIendperiod(params.getIendperiod());
		param.setIrptyear(params.getIrptyear());
		param.setIstartperiod(params.getIstartperiod());

		return param;
	}

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public String compiler(String formula, ReportParams params)
			throws ParseException {
		return null;
	}

	private List<Map> getPermissionAccounts() {
		return null;
	}

	private String getAccountIdByName(String accountName) {
		List<Map> list = getPermissionAccounts();
		for (Map map : list) {
			String name = map.get("name").toString();
			String id = map.get("code").toString();
			if (name.equalsIgnoreCase(accountName)) {
				return id;
			}
		}
		return null;
	}

}
