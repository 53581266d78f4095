/*
 * Resolves a three-argument formula to a rate. Whitespace is stripped, the first eight characters
 * and the last one are dropped, and the comma-separated category code, sqlMap key and search
 * parameter each pass through FormulaUtil.dropContainMark. The statement stored under the key runs
 * through the SqlRunner bean, and its numeric result is scaled down by 100 as a double.
 */
package com.meltavan.a6.ftc.tr.formula.tax;

import com.meltavan.a6.ftc.tr.formula.FormulaUtil;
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
 * 税率公式类
 */
public class TaxRateFormula extends SqlFormula {
	private static final Logger log = Logger.getLogger(TaxRateFormula.class);
	
	private Map<String, String> sqlMap;

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public String compiler(String expression, ReportParams params)
			throws ParseException {
		return null;
	}

	@Override
	public Object evaluate(String expression, ReportParams params)
			throws Exception {
		String sql = expression.replaceAll("\\s", "");
		sql = sql.substring(8, sql.length() - 1);
		Map param = new HashMap();
		String[] args = sql.split(",");
		String sbxm = FormulaUtil.dropContainMark(args[0]);
		String sql_key = FormulaUtil.dropContainMark(args[1]);
		String searchParam = FormulaUtil.dropContainMark(args[2]);

		// The check runs on the values after dropContainMark, unlike TaxAmountFormula's length
		// test on the raw text. A missing key later raises the same message.
		if (("").equals(searchParam)||("").equals(sbxm)||("").equals(sql_key)) {
			throw new BusinessException("公式中有参数为空!");
		}

		sql = sqlMap.get(sql_key);
		if (sql == null) {
			throw new BusinessException("公式中有参数为空!");
		}
		param.put("taxCategoryCode", sbxm);
		param.put("searchParam", searchParam);
		SqlRunner sqlRunner = (SqlRunner)Context.getBean("sqlRunner");
		Object res = sqlRunner.runSql(params, param, sql);
		if(null==res){
			throw new BusinessException("录入错误,并无设置税率!");
		}
		// 税率按百分数存储，换算成小数
		return ((Number) res).doubleValue() * 0.01;
    }

	public void setSqlMap(Map<String, String> sqlMap) {
		this.sqlMap = sqlMap;
	}

}
