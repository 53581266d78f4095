/*
 * Evaluates a seven-argument formula to an integer by running the "outSql" statement from the
 * injected map. The arguments are a year offset, start and end period offsets, start and end
 * invoice codes, an invoice type and an optional tax rate. Offsets resolve against ReportParams as
 * in JxfpfsFormula, but the periods go under startPeriod and endPeriod. The query runs between
 * opening and closing a database symmetric key on the same DbSvr instance.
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
 * 计算销项发票份数公式类
 */
public class XxfpfsFormula extends SqlFormula {
	
	private static final Logger log = Logger.getLogger(TaxAmountFormula.class);
	
	private Map<String, String> sqlMap;
	
	
	public boolean validate() {
		return false;
	}

	
	@Override
	public Object evaluate(String expression, ReportParams params)
			throws Exception {
		String sql = expression.replaceAll("\\s", "");
		// The first seven characters and the last one are dropped once whitespace is gone, leaving
		// the comma-separated arguments.
		sql = sql.substring(7, sql.length() - 1);
		Map param = new HashMap();
		String[] args = sql.split(",");
		String year = args[0];
		String startdate = args[1];
		String enddate = args[2];
		String qssbzp = args[3].replace("\"", "");
		String jzsbzp = args[4].replace("\"", "");
		String fpzldm = args[5].replace("\"", "");
		String taxrate = args[6].replace("\"", "");
		

		String rptYear = getIRptYear(year, params);
		param.put("year", rptYear);
		param.put("startInvoiceCode", qssbzp);
		param.put("endInvoiceCode", jzsbzp);
		param.put("invoiceType", fpzldm);
		// The start is resolved first, so it may replace year before the end is computed.
		param.put("startPeriod", getIStartPeriod(startdate, params, param));
		// Example: the start stays in report year Y, while end offset -4 against end period 2
		// gives -2, so year ends as Y-1. If only the start crosses January, its saved year is
		// restored instead.
		Object startYear = param.get("year");
		param.put("year", rptYear);
		param.put("endPeriod", getIEndPeriod(enddate, params, param));
		if (rptYear.equals(param.get("year"))) {
			param.put("year", startYear);
		}
		if (StringUtils.isNotBlank(taxrate)) {
			BigDecimal rate = NumberUtil.toBigDecimal(taxrate);
			// The rate is scaled by 100 and truncated by intValue: a parsed 0.17 becomes "17".
			rate = rate.multiply(BigDecimal.TEN);
			rate = rate.multiply(BigDecimal.TEN);
			param.put("taxRate", String.valueOf(rate.intValue()));
		}
		// 查询前打开加密发票数据的对称密钥，查询后关闭
		DbSvr dbs = DbSvr.getDbService(null);
		String openKeySql = "OPEN SYMMETRIC KEY meltavan_invoice_key_0414 DECRYPTION BY PASSWORD = '<KEY_PASSWORD>'";
		SqlInfo openKey = new SqlInfo(openKeySql);
		dbs.execute(openKey.getEso(null));
		int taxAmount;
		try {
		
		sql = sqlMap.get("outSql");
		SqlInfo sqlInfo = new SqlInfo(sql);
		Eso eso = sqlInfo.getEso(param);
		
		// The numeric result is truncated to an int.
		taxAmount = dbs.getNumberResult(eso.getSql(),eso.getParams()).intValue();
		
		} finally {
		String closeKeySql = "CLOSE SYMMETRIC KEY meltavan_invoice_key_0414";
		SqlInfo closeKey = new SqlInfo(closeKeySql);
		dbs.execute(closeKey.getEso(null));
		}
		
		return taxAmount;
	}
	
	/**
	 * 0 takes the report's start period, a negative value counts back that many months, and a
	 * positive value is used as given. Crossing into an earlier year replaces "year" in the
	 * map.
	 */
	private String getIStartPeriod(String startPeriod,ReportParams params,Map<String, String> param) throws SQLException {
		// A positive argument is returned as its own text. Zero reparses the report period,
		// turning "03" into "3".
		int period = Integer.parseInt(startPeriod);
		if (period==0) {
			startPeriod = String.valueOf(Integer.parseInt( params.getIStartPeriod()));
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
	 * Mirrors getIStartPeriod on the end period, reading the report year that evaluate restored
	 * just before the call.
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
		// Example: year Y, month 1, minusMonth -13 gives m 1 and y 1. Since 1-1 is 0, the result
		// is month 12 of Y-2.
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
	 * Zero gives the report year, and a negative value is added to it. A positive value, or a sum
	 * that is not above zero, leaves the argument text as it is.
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



	/**
	 * Injects the statement map; evaluate reads only its "outSql" entry.
	 */
	public void setValue(Map<String, String> sqlMap) {
		this.sqlMap = sqlMap;
	}

}
