/*
 * Evaluates a yes/no company-information check and returns 1.0 when the chosen query finds any row
 * and 0.0 otherwise. The formula is stripped of quotes and its wrapper, then split into a type and
 * a name. The type selects one of three statements from sqlMap, and the name is bound as the
 * "name" parameter. validate and compiler return fixed values.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ComInfoFormula extends SqlFormula{
	private static final Logger log = Logger.getLogger(TaxAmountFormula.class);

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public String compiler(String formula, ReportParams params) throws Exception{
		return null;
	}

	@Override
	public Object evaluate(String formula,
			ReportParams params) throws Exception {
		formula = formula.replaceAll("\"", "");
		// Drops the first nine characters and the last one, which wrap the argument list.
		formula = formula.substring(9, formula.length()-1);
		String[] formulas = formula.split(",");
		String type = formulas[0];
		String cguid = formulas[1];
		Map<String ,String> paramMap = new HashMap<String,String>();
		paramMap.put("name", cguid);
		String sql = "";
		// Any type other than the two named here falls through to the "KJZD" statement.
		if(type.equals("登记注册类型")){
			sql = sqlMap.get("DJLX");
		}else if(type.equals("所属行业")){
			sql = sqlMap.get("SSHY");
		}else{
			sql = sqlMap.get("KJZD");
		}
		SqlInfo sqlInfo = new SqlInfo(sql);
		Eso eso = sqlInfo.getEso(paramMap);
		// The query runs on the service returned for a null account id. The Boolean result is
		// unboxed, so a null would throw NullPointerException.
		Boolean flag = DbSvr.getDbService(null).exeEsoHasResult(eso);
		if (flag)
			return 1.0;
		return 0.0;
	}

	private Map<String,String> sqlMap;
	/**
	 * @param sqlMap the sqlMap to set
	 */
	public void setSqlMap(Map<String, String> sqlMap) {
		this.sqlMap = sqlMap;
	}
}
