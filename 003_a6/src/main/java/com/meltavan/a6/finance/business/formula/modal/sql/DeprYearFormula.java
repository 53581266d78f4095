/*
 * Reads one numeric depreciation field for an item and a year. The formula is stripped of
 * whitespace and its wrapper, then split into three quoted arguments: item code, field name and
 * year. The item must have an entry in ReferTableFetcher, and the field name must map through
 * fieldMap, otherwise a CodeException is thrown. The mapped column name is written into the
 * "getDeprYearSql" statement, and code and iYear are bound as parameters. A null or zero result
 * returns 0.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.ReferTableFetcher;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.InTaxParam;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class DeprYearFormula extends SqlFormula {

	private Map<String, String> sqlMap;
	private Map<String, String> fieldMap;

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public String compiler(String formula, ReportParams params) throws ParseException {
		return null;
	}
	
	@Override
	public Object evaluate(String formula, ReportParams params) throws Exception {
		formula = formula.replaceAll("\\s", "");
		formula = formula.substring(9, formula.length() - 1);
		String[] array = formula.split(",");
		// Each argument loses its first and last character, its quotes. A year of "0" is replaced
		// by InTaxParam.year().
		String item = array[0].substring(1, array[0].length() - 1);
		String fieldName = array[1].substring(1, array[1].length() - 1);
		String year = "0".equals(array[2].substring(1, array[2].length() - 1)) ? String
				.valueOf(InTaxParam.year()) : array[2]
				.substring(1, array[2].length() - 1);
		// 年份为0时取InTaxParam中的年份
		DbSvr dbSvr = DbSvr.getDbService(params.getAccountid());
		Map<String, String> param = new HashMap<String, String>();
		param.put("code", item);
		// 获取对应值
		Map<String, String> map = ReferTableFetcher.getInstance().getMap();
		// The table name is only checked for presence; the query itself is chosen by sqlMap.
		String tablename = ObjectUtils.toString(map.get(item));
		if (StringUtils.isBlank(tablename)) {
			throw new CodeException("finance_re_formula.checkItem", new String[0]);
		}
		if (StringUtils.isBlank(fieldMap.get(fieldName))) {
			throw new CodeException("finance_re_formula.checkItem", new String[0]);
		}
		param.put("fieldName", fieldMap.get(fieldName));
		param.put("iYear", year);
		String sql = dbSvr.getSQLInfo(sqlMap.get("getDeprYearSql"))
				.getSql();
		// Every occurrence of the literal text "fieldName" in the SQL is replaced by the column
		// taken from fieldMap, not by the raw formula argument.
		sql = sql.replace("fieldName", param.get("fieldName"));
		SqlInfo amountSqlInfo = new SqlInfo(sql);
		Number amount = dbSvr.exeEsoForNumber(amountSqlInfo.getEso(param));
		// A null or zero amount returns the Integer 0; any other value returns the Number from the
		// query.
		return amount != null && amount.doubleValue() != 0 ? amount : 0;
	}

	public void setSqlMap(Map<String, String> sqlMap) {
		this.sqlMap = sqlMap;
	}

	public void setFieldMap(Map<String, String> fieldMap) {
		this.fieldMap = fieldMap;
	}

}
