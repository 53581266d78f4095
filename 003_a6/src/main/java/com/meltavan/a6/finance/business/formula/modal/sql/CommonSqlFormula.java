/*
 * Runs the SQL text embedded in the formula as a single-number query. It uses the database of the
 * report's account and binds the report's defined parameters. A null result becomes 0.0. Any
 * failure is logged and rethrown as one Exception that wraps the cause.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 
 * Description: 通用的sql表达式计算
 */
public class CommonSqlFormula extends SqlFormula{
	
	private static final Logger log = Logger.getLogger(CommonSqlFormula.class);

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}

	@Override
	public Object evaluate(String formula, ReportParams params) throws Exception {
		try{
			// Keeps the text between the seven-character prefix and the trailing character as the
			// SQL statement.
			formula = formula.substring(7, formula.length()-1);
			// A blank account id is passed as null to getDbService.
			String accountId = StringUtils.isBlank(params.getAccountid())?null:params.getAccountid();
			DbSvr db = DbSvr.getDbService(accountId);
			SqlInfo info = new SqlInfo(formula);
			Eso eso = info.getEso(params.getDefinedParam());
			Number num = db.exeEsoForNumber(eso);
			return num == null ? 0.0 : num;
		}catch(Exception e) {
			log.error("sql异常,请检查", e);
			throw new Exception("sql异常,请检查", e);
		}
	}
}
