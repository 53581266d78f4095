/*
 * Reads a numeric value for another report item from the database. The argument "(report,item)" or
 * "(report,item,period)" is split into SQL parameters. A year and a column name come from the
 * report parameters, shifted by the optional period offset through getPeriod. The column is then
 * spliced into the refsql template before the query runs; the one-argument evaluate and the
 * validate and compiler overrides return fixed values.
 */
package com.meltavan.a6.finance.business.formula.modal.math;

import com.meltavan.a6.finance.business.formula.modal.IAtomicFormula;
import com.meltavan.a6.finance.business.formula.modal.ProgrameFormula;
import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>
 * info:(report,item)或(report,item,period)
 * </p>
 */
public class FiRefFormula extends ProgrameFormula implements IAtomicFormula {
	/**
	 * SQL template set through setRefsql; it must contain a {column} placeholder and be set before
	 * the three-argument evaluate runs, since that method calls replace on it.
	 */
	private String refsql;

	@Override
	public Object evaluate(String formula) {
		return "0";
	}

	@Override
	public Object evaluate(String formula, Cell cell, Report report)
			throws Exception {
		ReportParams params = report.getParams();
		formula = formula.trim();
		// Strips the outer parentheses and splits on commas without trimming the parts, so spaces
		// inside the parentheses stay in the report, item and period values.
		String[] array = formula.substring(1, formula.length() - 1).split(",");
		Map row = new HashMap();
		row.put("report", array[0]);
		row.put("item", array[1]);
		String column = "";
		// With a third argument, the offset is applied to the report year and to the iColumn
		// period from the defined params, and their type entry selects year, quarter or month
		// handling; otherwise the report year and the defined column entry are used unchanged.
		if (array.length == 3) {
			int param = Integer.parseInt(array[2]);//参数
			int year = Integer.parseInt(params.getIrptyear());//年度
			int iColumn = Integer.parseInt(params.getDefinedParam().get("iColumn").toString());//月度
			Map<String, String> map = getPeriod(year, iColumn, param, params
					.getDefinedParam().get("type").toString());
			row.put("year", map.get("year"));
			column = map.get("column");
		} else {
			row.put("year", params.getIrptyear());
			column = params.getDefinedParam().get("column").toString();
		}
		String sql = refsql;
		sql = sql.replace("{column}", column);
		DbSvr dbSvr = DbSvr.getDbService(null);
		Eso eso = new SqlInfo(sql).getEso(row);
		Number num = dbSvr.exeEsoForNumber(eso);
		// An empty query result (null number) is returned as Integer 0 rather than null.
		if (num == null) {
			return new Integer(0);
		} else {
			return num;
		}
	}

	/**
	 * 按类型（年、季、月）计算偏移后的年度及取数列
	 */
	public Map<String, String> getPeriod(int year, int month, int param,
			String type) {
		Map<String, String> rtnMap = new HashMap<String, String>();
		// Year type adds the offset directly to the year, e.g. 2020 with -1 gives 2019 and column
		// iYear.
		if ("year".equals(type)) {
			rtnMap.put("year", String.valueOf(year + param));
			rtnMap.put("column", "iYear");
		} else if ("quarter".equals(type)) {
			// Quarter arithmetic uses only the magnitude of the offset and steps backwards:
			// quarter 2 with offset 3 gives remain 3, 2-3 <= 0, so year-1 and iQuarter3.
			int remain = Math.abs(param) % 4;
			int quotient = Math.abs(param) / 4;
			if (month - remain <= 0) {
				rtnMap.put("year", String.valueOf(year - quotient - 1));
				rtnMap.put("column", "iQuarter" + (4 + month - remain));
			} else {
				rtnMap.put("year", String.valueOf(year - quotient));
				rtnMap.put("column", "iQuarter" + (month - remain));
			}
		} else {
			// Month arithmetic works the same way on twelve months: month 3 with offset 5 gives
			// year-1 and iMonth10, and offset 14 gives quotient 1, remain 2, so year-1 and
			// iMonth1.
			int remain = Math.abs(param) % 12;
			int quotient = Math.abs(param) / 12;
			if (month - remain <= 0) {
				rtnMap.put("year", String.valueOf(year - quotient - 1));
				rtnMap.put("column", "iMonth" + (12 + month - remain));
			} else {
				rtnMap.put("year", String.valueOf(year - quotient));
				rtnMap.put("column", "iMonth" + (month - remain));
			}
		}
		return rtnMap;
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}

	public String getRefsql() {
		return refsql;
	}

	public void setRefsql(String refsql) {
		this.refsql = refsql;
	}

}
