/*
 * Evaluates a seven-argument formula to an integer by running a configured SQL query. The
 * arguments are a year offset, start and end period offsets, start and end invoice codes, an
 * invoice type and an optional tax rate. The offsets are resolved against the report's
 * ReportParams, and getPeriod moves the year back when a negative period offset crosses January.
 * The resulting map fills the statement stored under "sql" in the injected sqlMap.
 */
package com.meltavan.a6.ftc.tr.formula.tax;

import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 计算进项发票份数公式类
 */
public class JxfpfsFormula extends SqlFormula {
	
	private static final Logger log = Logger.getLogger(TaxAmountFormula.class);
	
	private Map<String, String> sqlMap;
	
	
	public boolean validate() {
		return false;
	}

	
	@Override
	public Object evaluate(String expression, ReportParams params)
			throws Exception {
		String sql = expression.replaceAll("\\s", "");
		// With all whitespace gone, the first seven characters and the last one are dropped,
		// leaving the comma-separated arguments. Quoted arguments also lose any inner spaces.
		sql = sql.substring(7, sql.length() - 1);
		Map param = new HashMap();
		String[] args = sql.split(",");
		String year = args[0];
		String startdate = args[1];
		String enddate = args[2];
		// The codes, type and rate lose their double quotes. The first three arguments must be
		// plain integers, or parseInt throws.
		String qssbzp = args[3].replace("\"", "");
		String jzsbzp = args[4].replace("\"", "");
		String fpzldm = args[5].replace("\"", "");
		String taxrate = args[6].replace("\"", "");
		

		// Example: year argument 0 gives report year Y. With a start offset of -5 and a report
		// start period of 3, 3-5 is -2, so getPeriod(Y, 3, -5) yields month 10 and replaces year
		// with Y-1.
		String rptYear = getIRptYear(year, params);
		param.put("year", rptYear);
		param.put("startInvoiceCode", qssbzp);
		param.put("endInvoiceCode", jzsbzp);
		param.put("invoiceType", fpzldm);
		param.put("startdate", getIStartPeriod(startdate, params, param));
		// The end counts back from the report year; "year" keeps the start's year unless the end
		// moved it.
		Object startYear = param.get("year");
		param.put("year", rptYear);
		param.put("enddate", getIEndPeriod(enddate, params, param));
		if (rptYear.equals(param.get("year"))) {
			param.put("year", startYear);
		}
		if (StringUtils.isNotBlank(taxrate)) {
			BigDecimal rate = NumberUtil.toBigDecimal(taxrate);
			// Two multiplications by ten scale the rate by 100, and intValue truncates: a parsed
			// 0.13 becomes "13" and 0.065 becomes "6".
			rate = rate.multiply(BigDecimal.TEN);
			rate = rate.multiply(BigDecimal.TEN);
			param.put("taxRate", String.valueOf(rate.intValue()));
		}
		
		sql = sqlMap.get("sql");
		SqlInfo sqlInfo = new SqlInfo(sql);
		Eso eso = sqlInfo.getEso(param);
		return (DbSvr.getDbService(null).getNumberResult(eso.getSql(),eso.getParams())).intValue();
	}
	
	/**
	 * 0 takes the report's start period, a negative value counts back that many months, and a
	 * positive value is used as given. Going back past January takes the year and month from
	 * getPeriod and replaces "year" in the map.
	 */
	private String getIStartPeriod(String startPeriod,ReportParams params,Map<String, String> param) throws SQLException {
		// A positive argument is returned as its original text. Zero reparses the report period,
		// so a ReportParams value of "03" comes back as "3".
		int period = Integer.parseInt(startPeriod);
		if (period==0) {
			startPeriod = String.valueOf(Integer.parseInt(params.getIStartPeriod()));
		} else if (period<0) {
			int month = Integer.parseInt(params.getIStartPeriod())+period;
			if (month>0) {
				startPeriod = String.valueOf(month);
			}else {
				Map<String, String>newData = getPeriod(Integer.parseInt(param.get("year")), Integer.parseInt(params.getIStartPeriod()), period);
				param.put("year", newData.get("year"));
				startPeriod = newData.get("month");
			}
		}
		return startPeriod;
	}
	
	/**
	 * Mirrors getIStartPeriod on the report's end period. The year it reads from param is the
	 * report year that evaluate put back just before the call.
	 */
	private String getIEndPeriod(String endPeriod, ReportParams params, Map<String, String> param) {
		int period = Integer.parseInt(endPeriod);
		if (period==0) {
			endPeriod = String.valueOf(Integer.parseInt(params.getIEndPeriod()));
		} else if (period<0) {
			int month = Integer.parseInt(params.getIEndPeriod())+period;
			if (month>0) {
				endPeriod = String.valueOf(month);
			}else {
				Map<String, String>newData = getPeriod(Integer.parseInt(param.get("year")), Integer.parseInt(params.getIEndPeriod()), period);
				param.put("year",newData.get("year"));
				endPeriod = newData.get("month");
			}
		}
		return endPeriod;
	}
	
	
	/**
	 * 按回退的月数推算年份和月份
	 */
	public Map<String, String> getPeriod(int year, int month , int minusMonth) {
		Map<String, String> retMap = new HashMap<String, String>();
		// Example: year Y, month 2, minusMonth -14 gives m 2 and y 1. Since 2-2 is 0, the result
		// is month 12 of Y-2; a difference of exactly 0 takes the first branch, because month 0
		// means December of the year before.
		int m = Math.abs(minusMonth)%12;
		int y = Math.abs(minusMonth)/12;
		
		if (month-m<=0) {
			retMap.put("year", String.valueOf(year-y-1));
			retMap.put("month", 12+month-m+"");
		} else {
			retMap.put("year", String.valueOf(year-y));
			retMap.put("month", month-m+"");
		}
		
		return retMap;
	}
	
	/**
	 * Zero takes the report year, and a negative value is added to it. If that sum is not above
	 * zero, or the value is positive, the argument text is returned unchanged.
	 */
	private String getIRptYear(String year,ReportParams params) {
		int y = Integer.parseInt(year);
		if (y==0) {
			year = String.valueOf(Integer.parseInt( params.getIRptYear()));
		} else if (y<0) {
			y = y+Integer.parseInt(params.getIRptYear());
			if (y>0) {
				year = String.valueOf(y);
			}
		}
		return year;
	}
	
	@Override
	public String compiler(String expression, ReportParams params) {
		return null;
	}



	public void setSqlMap(Map<String, String> sqlMap) {
		this.sqlMap = sqlMap;
	}

}
