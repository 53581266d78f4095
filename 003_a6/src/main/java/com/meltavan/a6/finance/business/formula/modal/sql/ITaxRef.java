/*
 * Reads one cell of a stored finance or tax report, given a report type, report name, cell, year
 * and period range. evaluate resolves the year and periods against ReportParams, then finds the
 * stored report with a query chosen by type and name. It turns the cell reference into a cell id
 * through the report's label map and reads the cell value. It returns a BigDecimal, 0 when the
 * report or cell data is missing, or a message text when the enterprise code is unset. guidSql and
 * sqlMap, keyed by "FIN" or "TAX", must be set before use.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.InTaxParam;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.util.CsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang.StringUtils;

/**
 * 纳税申报自动取数
 */
public class ITaxRef extends SqlFormula {

	/**
	 * Maps a report name to the suffix that forms the report cGUID. FIN prefixes it with the
	 * enterprise code; TAX uses it alone or adds an accounting-system suffix.
	 */
	private static Map<String, String> tableMap = new HashMap<String, String>();

	static {
		tableMap.put("资产负债表", ".00");
		tableMap.put("利润表", ".01");
		tableMap.put("现金流量表", ".04");
		tableMap.put("企业所得税年度申报表", "22.03");
		tableMap.put("关联业务往来报告表", "22.00");
		tableMap.put("增值税纳税申报表-一般纳税人", "11.04");
	}

	private Map<String, String> guidSql;
	private Map<String, String> sqlMap;

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public String compiler(String formula, ReportParams params)
			throws ParseException {
		return null;
	}

	@Override
	public Object evaluate(String formula, ReportParams params)
			throws Exception {
		DbSvr dbSvr = DbSvr.getDbService(null);
		Map<String, String> map = new CaseInsensitiveMap();
		formula = formula.replaceAll("\\s", "");
		// Drops whitespace, the first nine characters and the closing character. The first three
		// arguments keep their quotes, which the substrings below strip; the last three are plain
		// numbers.
		formula = formula.substring(9, formula.length() - 1);
		String[] array = formula.split(",");
		String reportType = array[0].substring(1, array[0].length() - 1);
		String reportName = array[1].substring(1, array[1].length() - 1);
		String cellLocation = array[2].substring(1, array[2].length() - 1);
		String year = getYear(array[3], params);
		int startPeriod = Integer.valueOf(getPeriod(array[4], params.getIstartperiod()));
		int endPeriod = Integer.valueOf(getPeriod(array[5], params.getIendperiod()));
		// Both periods move by 12 on each pass, so the span keeps its length while the year steps
		// back.
		for (; endPeriod <= 0; startPeriod += 12, endPeriod += 12) {
			year = String.valueOf(Integer.parseInt(year) - 1);
		}
		map.put("reportname", reportName);
		map.put("iyear", year);
		// A period of 0 or below is an offset from the report period. For example, -1 with end
		// period 3 gives 2; an end period before the first month moves both periods into the year
		// before, so -1 with end period 1 gives 12 of the year before.
		map.put("iStartPeriod", String.valueOf(startPeriod));
		map.put("iEndPeriod", String.valueOf(endPeriod));
		List<Map> historyReport = new ArrayList<Map>();
		// A report type other than FIN or TAX, or a TAX name not handled here, leaves
		// historyReport empty, which yields 0.
		if ("FIN".equals(reportType)) {
			SqlInfo tradeCodeInfo = dbSvr.getSQLInfo("inTaxFormula.getfinCodeSql");
			String finCode = dbSvr.exeEsoForString(tradeCodeInfo.getEso(map));
			// An unset code returns a message string instead of a number.
			if ("".equals(finCode) || finCode == null) {
				return "企业信息未设置！";
			}
			map.put("cGUID", finCode + tableMap.get(reportName));
			Eso esoData = dbSvr.getSQLInfo(guidSql.get(reportType)).getEso(map);
			historyReport = dbSvr.executeQuery(esoData);
		} else if ("TAX".equals(reportType)) {
			map.put("cGUID", tableMap.get(reportName));
			map.put("type", "gl");
			if ("增值税纳税申报表-一般纳税人".equals(reportName)) {
				Eso esoData = dbSvr.getSQLInfo("inTaxFormula.getTXRptLabels").getEso(map);
				historyReport = dbSvr.executeQuery(esoData);
			} else if ("企业所得税年度申报表".equals(reportName)) {
				// An accountingSystem() of 1 selects the ".01" variant and anything else ".02";
				// for example, "22.03" becomes "22.03.01".
				map.put("cGUID", tableMap.get(reportName)+(InTaxParam.accountingSystem() == 1?".01":".02"));
				map.put("type", "sb");
				map.put("reportName", "所得税年度纳税申报表");
				Eso esoData = dbSvr.getSQLInfo(guidSql.get(reportType)).getEso(map);
				historyReport = dbSvr.executeQuery(esoData);
			} else if ("关联业务往来报告表".equals(reportName)) {
				map.put("cGUID", tableMap.get(reportName)+(InTaxParam.accountingSystem() == 1?".01":".02"));
				map.put("type", "sb");
				map.put("reportName", "关联业务往来报告表");
				Eso esoData = dbSvr.getSQLInfo(guidSql.get(reportType)).getEso(map);
				historyReport = dbSvr.executeQuery(esoData);
			}
		}
		// Cell references are compared in upper case, so "a1" and "A1" resolve alike.
		cellLocation = cellLocation.toUpperCase();
		if (historyReport == null || historyReport.isEmpty()) {
			return 0;
		}
		// Only the first matching report is used; its cGUID and cLabels drive the cell lookup.
		map.put("creportid", historyReport.get(0).get("cGUID").toString());
		Map labels = CsUtil.buildAttributeMap((String) historyReport.get(0).get("cLabels"));
		String bFormula = ReportUtil.transferCelltoId("_0_0_0_", labels, cellLocation);
		map.put("cellLocation", bFormula);
		// This placeholder is replaced in both branches below.
		SqlInfo sqlInfo = new SqlInfo("select 0 ");
		if ("增值税纳税申报表-一般纳税人".equals(reportName)) {
			sqlInfo = dbSvr.getSQLInfo("inTaxFormula.getTXCellDataById");
		} else {
			sqlInfo = dbSvr.getSQLInfo(sqlMap.get(reportType));
		}
		List<Map> cellData = dbSvr.executeQuery(sqlInfo.getEso(map));
		if (cellData == null || cellData.isEmpty()) {
			return 0;
		}
		if (cellData.get(0).get("cData") == null || "".equals(cellData.get(0).get("cData"))) {
			return 0;
		}
		// Thousands separators are removed before conversion, so "1,234.50" becomes 1234.50.
		return NumberUtil.toBigDecimal(cellData.get(0).get("cData").toString().replaceAll(",", ""));
	}

	/**
	 * A value of 1 or more is an absolute month and is returned as is. A value of 0 or less is
	 * added to the report period and may stay at 0 or below, which evaluate then wraps.
	 */
	private String getPeriod(String value, String period) {
		int flag = Integer.valueOf(value);
		if (flag <= 0) {
			flag += Integer.valueOf(period);
		}
		return String.valueOf(flag);
	}

	/**
	 * A year of four or more characters is taken as given. A shorter one, blank meaning 0, is an
	 * offset, so "-1" against report year Y gives Y-1.
	 */
	private String getYear(String year, ReportParams params) {
		String result = params.getIrptyear();
		if (year.length() >= 4) {
			result = year;
		} else {
			if (StringUtils.isBlank(year)) {
				year = "0";
			}
			int sum = Integer.parseInt(result) + Integer.parseInt(year);
			result = String.valueOf(sum);
		}
		return result;
	}

	public Map<String, String> getGuidSql() {
		return guidSql;
	}

	/**
	 * Maps "FIN" and "TAX" to the SQL keys that find the stored report.
	 */
	public void setGuidSql(Map<String, String> guidSql) {
		this.guidSql = guidSql;
	}

	public Map<String, String> getSqlMap() {
		return sqlMap;
	}

	/**
	 * Maps the report type to the SQL key that reads cell data; the VAT report uses its own fixed
	 * key instead.
	 */
	public void setSqlMap(Map<String, String> sqlMap) {
		this.sqlMap = sqlMap;
	}
}
