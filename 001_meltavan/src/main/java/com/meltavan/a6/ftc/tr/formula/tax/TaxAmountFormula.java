/*
 * Resolves a three-argument formula to the value of a configured SQL statement. The arguments are
 * a category code, a key into the injected sqlMap and a search parameter, and each loses one
 * character from either end. The chosen statement runs through the SqlRunner bean with the report
 * params and a map holding taxCategoryCode and searchParam. An empty argument, an unknown key or a
 * null result raises BusinessException.
 */
package com.meltavan.a6.ftc.tr.formula.tax;

import com.meltavan.a6.ftc.tr.formula.SqlRunner;
import com.meltavan.a6.ftc.tr.util.Context;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;

import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * 税额公式类
 */
public class TaxAmountFormula extends SqlFormula {
	
	private static final Logger log = Logger.getLogger(TaxAmountFormula.class);
	
	private Map<String, String> sqlMap;
	
	
	public boolean validate() {
		return false;
	}

	
	@Override
	public Object evaluate(String expression, ReportParams params) throws Exception {
		String sql = expression.replaceAll("\\s", "");
		// After whitespace is removed, the first ten characters and the last one are dropped to
		// leave the argument list.
		sql = sql.substring(10, sql.length() - 1);
		Map param = new HashMap();
		// Fewer than three arguments throw ArrayIndexOutOfBoundsException; any arguments past the
		// third are ignored.
		String[] args = sql.split(",");
		String sbxm = args[0];
		String sql_key = args[1];
		String searchParam = args[2];
		// The emptiness check runs on the raw arguments and allows for the two marks around each.
		if (searchParam.length()<=2||sbxm.length()<=2||sql_key.length()<=2) {
			throw new BusinessException("公式中有参数为空!");
		}
		// A three-character argument keeps only its middle character. An unknown key gives null
		// here and the same message as an empty argument.
		sql = sqlMap.get(sql_key.substring(1, sql_key.length()-1));
		if (sql == null) {
			throw new BusinessException("公式中有参数为空!");
		}
		param.put("taxCategoryCode", sbxm.substring(1, sbxm.length()-1));
		param.put("searchParam", searchParam.substring(1, searchParam.length()-1));

		SqlRunner sqlRunner = (SqlRunner) Context.getBean("sqlRunner");
		Object taxAmount = sqlRunner.runSql(params, param, sql);
		if (taxAmount==null) throw new BusinessException("税额为空!");
		return taxAmount;
	}




	@Override
	public String compiler(String expression, ReportParams params)throws ParseException {
		return null;
	}



	public void setSqlMap(Map<String, String> sqlMap) {
		this.sqlMap = sqlMap;
	}

}
