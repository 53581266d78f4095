/*
 * Evaluates a cash-flow amount formula with six comma-separated arguments: a quoted code, a quoted
 * direction code, a quoted currency, a year, a start period and an end period. evaluate builds a
 * parameter map from them, resolving the year and periods against the report's own values. It then
 * picks a SQL text from the sql map by inquiry mode and voucher flag and runs it on the account's
 * database. The period helpers share that map: the start step reads and may rewrite iRptYear, and
 * the end step reads formulaYearParam and may rewrite iRptYear and iStartPeriod, so the puts must
 * keep their order.
 */
package com.meltavan.u3.finance.re.formula;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.u3.U3C;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class XjllFormula extends SqlFormula {
	private static final Logger log = Logger.getLogger(XjllFormula.class);
	/**
	 * Token that, when given as the year argument, stands for the report's own year; startDate and
	 * endDate play the same part for the two period arguments.
	 */
	private String year;
	private String startDate;
	private String endDate;
	/**
	 * SQL texts keyed by QJ. or RQ. followed by INCLUDE or NINCLUDE, as built in evaluate.
	 */
	private Map sql;
	/**
	 * Maps the direction code from the formula to the value bound as cDirection; an unknown code
	 * fails with a CodeException.
	 */
	private Map direct;

	public Object evaluate(String source, ReportParams report)
			throws Exception {
		try {
			source = source.replaceAll("\\s", "");

			// Cuts the first five characters before the arguments and the closing parenthesis at
			// the end; the offsets only hold once whitespace is gone.
			String argText = source.substring(5, (source.length() - 1));

			String args[] = argText.split(",");
			Map param = new HashMap();

			// Quoted arguments lose their first and last character, so 'abc' binds as abc.
			param.put("cCode", args[0].substring(1, args[0].length() - 1));
			String directionCode = args[1].substring(1, args[1].length() - 1);
			if (direct.get(directionCode)==null)
				throw new CodeException("re.xjll_direct", new String[0]);
			else
				param.put("cDirection", direct.get(directionCode).toString() );

			param.put("cCurrencyId", this.getCCurrencyId(args[2].substring(1, args[2].length() - 1),
										report));

			param.put("iRptYear", this.getIRptYear(args[3], report));
			
			// The raw year argument is kept so getIEndPeriod can resolve the year again after the
			// start step may have changed iRptYear.
			param.put("formulaYearParam",args[3]);
			
			// Must follow the iRptYear put: a start offset that crosses into an earlier year
			// replaces iRptYear in the map.
			param.put("iStartPeriod", this.getOriginalIStartPeriod(args[4], report, param));
			
			param.put("iEndPeriod", this.getIEndPeriod(args[5], report, param));
			
			param.put("dStartDate", report.getDStartDate());
			param.put("dEndDate", report.getDEndDate());

			String accountId = (org.apache.commons.lang.StringUtils
									.isBlank(report.getAccountId())?null:report.getAccountId());

			DbSvr dbSvr = (null == accountId ? DbSvr.getDbService(null)
							: U3C.getAccountDbSvr(accountId));

			String key = "";
			
			// Mode M with voucher flag 1 selects QJ.INCLUDE; any other mode with any other flag
			// selects RQ.NINCLUDE.
			if ("M".equals(report.getCInquireMode())) {
				key = key + "QJ.";
			} else {
				key = key + "RQ.";
			}
			
			if ("1".equals(report.getBIncludeVoucher())) {
				key = key +  "INCLUDE";
			} else {
				key = key + "NINCLUDE";
			}
			
			Number value = dbSvr.exeEsoForNumber(new SqlInfo(sql.get(key).toString())
											.getEso(param));
			
			// A null query result is returned as 0.0.
			return ((value != null) ? value : Double.valueOf(0.0D));
		} catch (CodeException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("表达式错误,请检查");
		}
	}

	public boolean validate() {
		return true;
	}

	public String compiler(String source, ReportParams report) {
		return "";
	}

	/**
	 * A blank currency argument means the report's currency; any other value must equal it, or the
	 * call fails.
	 */
	private String getCCurrencyId(String cCurrencyId, ReportParams report)
			throws CodeException {
		if (org.apache.commons.lang.StringUtils.isNotBlank(cCurrencyId)
				&& !cCurrencyId.equals(report.getCCurrencyID()))
			throw new CodeException("re.currency", new String[0]);
		return report.getCCurrencyID();
	}

	/**
	 * The year token returns the report year, a negative number is an offset from it, and any
	 * other number is used as given: with report year 2020, -1 gives 2019 and 2018 stays 2018.
	 * Other text makes parseInt throw.
	 */
	private String getIRptYear(String iRptYear, ReportParams report) {
		if (iRptYear.equals(this.year))
			return report.getIRptYear();
		int rtn = Integer.parseInt(iRptYear);

		if (rtn < 0) {
			return String.valueOf(Integer.parseInt(report.getIRptYear())
					+ rtn);
		} else {
			return iRptYear;
		}

	}
	
	// A negative start period is an offset from the report's start period and may move the year back
	private String getOriginalIStartPeriod(String iStartPeriod,
			ReportParams report, 
			Map param){
		// Besides the negative offset, the start token returns the report's start period, and a
		// decimal such as 3.0 keeps only 3.
		if (iStartPeriod.equals(this.startDate))
			return report.getIStartPeriod();
		int index = iStartPeriod.indexOf(".");
		if (index!=-1)
			return iStartPeriod.substring(0, index);

		int rtn = Integer.parseInt(iStartPeriod);
		if (rtn < 0) {
			int rtn1 = Integer.parseInt(report.getIStartPeriod()) + rtn;
			// With report start 5 and offset -2 the result is 3; at 0 or below, the offset crosses
			// into the year before.
			if (rtn1>0)
				return String.valueOf(rtn1);
			else {				
            	// Uses the year already in param, so the year argument's own offset and this
            	// period offset add up; with start 2 and offset -3 in 2020 this gives month 11 of
            	// 2019.
            	Map rtn2 = getPeriod(Integer.parseInt((String)param.get("iRptYear")),
            						Integer.parseInt(report.getIStartPeriod()), rtn);
                param.put("iRptYear", rtn2.get("year"));
                return (String)rtn2.get("month");
            }
		} else {
			return iStartPeriod;
		}
	}
	
	/**
	 * Like getOriginalIStartPeriod, but it first caps the start at the month stored in co_sysinit
	 * for subsystem gl when the report year is that stored year, and it resolves offsets against
	 * the report year rather than the year in param.
	 */
	private String getIStartPeriod(String iStartPeriod,
			ReportParams report, 
			Map param) throws SQLException{
		String accountId = (StringUtils.isBlank(report.getAccountId())?null:report.getAccountId());
		DbSvr dbSvr = (null == accountId ? DbSvr.getDbService(null)
							: U3C.getAccountDbSvr(accountId));
		
		Map<String,Object> sysInit = dbSvr.getOneRecorder("select iYear,iMonth from co_sysinit where csubsyscode='gl'", new Object[0]);
		
		int currentPeriod = Integer.parseInt(sysInit.get("iMonth")+"");
		String currentYear = sysInit.get("iYear")+"";

		if (Integer.parseInt(iStartPeriod)> currentPeriod 
			&& report.getIRptYear().equals(currentYear))
			iStartPeriod = currentPeriod + "";
		
		if (iStartPeriod.equals(this.startDate)) {
			// For the start token, a report start before the stored month is kept; otherwise the
			// stored month is used in the stored year and the report start in other years.
			if (Integer.parseInt(report.getIStartPeriod()) < currentPeriod)
				return report.getIStartPeriod();
			else 
				if (report.getIRptYear().equals(currentYear))
					return currentPeriod + "";
				else 	
					return report.getIStartPeriod();
		}
			
		int index = iStartPeriod.indexOf(".");
		if (index!=-1)
			return iStartPeriod.substring(0, index);

		int rtn = Integer.parseInt(iStartPeriod);
		if (rtn < 0) {
			int rtn1 = Integer.parseInt(report.getIStartPeriod()) + rtn;
			if (rtn1>0)
				return String.valueOf(rtn1);
			else {				
            	Map rtn2 = getPeriod(Integer.parseInt(report.getIRptYear()),
            							Integer.parseInt(report.getIStartPeriod()), rtn);
                param.put("iRptYear", rtn2.get("year"));
                return (String)rtn2.get("month");
            }
		} else {
			return iStartPeriod;
		}
	}
	
	/**
	 * Moves back |differ| months from iBeginPeriod in iRptYear, ignoring the sign of differ. Whole
	 * years come off first; if the remaining months leave 0 or less, one more year is taken and 12
	 * is added: 2020, period 3, differ -3 gives 2019 month 12, and differ -14 from period 5 gives
	 * 2019 month 3.
	 */
	public Map<String, String> getPeriod(int iRptYear, int iBeginPeriod,
			int differ) {
		Map rtn = new HashMap();
		int monthsBack = Math.abs(differ)%12;
		int yearsBack = Math.abs(differ)/12;
		if (iBeginPeriod - monthsBack <=0 ) {
			rtn.put("year", String.valueOf(iRptYear - yearsBack - 1));
			rtn.put("month", (12 + iBeginPeriod - monthsBack) + "");
		} else {
			rtn.put("year", String.valueOf(iRptYear - yearsBack ));
			rtn.put("month", (iBeginPeriod - monthsBack) + "");
		}
		return rtn;

	}
	
	/**
	 * Resolves the end argument like the start one: token, decimal, literal, or negative offset
	 * from the report's end period.
	 */
	private String getIEndPeriod(String iEndPeriod,
								ReportParams report, 
								Map param){
		if (iEndPeriod.equals(this.endDate))
			return report.getIEndPeriod();
		int index = iEndPeriod.indexOf(".");
		if (index!=-1)
			return iEndPeriod.substring(0, index);
		int rtn = Integer.parseInt(iEndPeriod);
		if (rtn < 0) {
			int rtn1 = Integer.parseInt(report.getIEndPeriod()) + rtn;
			if (rtn1>0)
			{
                String formulaYearParam = (String)param.get("formulaYearParam");
                String iRptYearNew = getIRptYear(formulaYearParam,report);
                // When iRptYear in param no longer matches the year the arguments resolve to,
                // because the start offset crossed into an earlier year, both start and end period
                // are set to 0 instead.
                if (param.get("iRptYear").equals(iRptYearNew))
                    return String.valueOf(rtn1);
				else {
                	param.put("iStartPeriod", "0");
                    return "0";
                }
			} 
			else {
            	// The year is resolved again from formulaYearParam rather than read from param,
            	// and the year getPeriod returns overwrites iRptYear for the query.
            	Map<String, String> rtn2 = getPeriod(Integer
						.parseInt(getIRptYear((String)param.get("formulaYearParam"), report)), Integer.parseInt(report
						.getIEndPeriod()), rtn);
                param.put("iRptYear", rtn2.get("year"));
                return rtn2.get("month");
            }
		} else {
			return iEndPeriod;
		}
	}


	public static void main(String[] args) {

	}
	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getYear() {
		return year;
	}

	public void setYear(String year) {
		this.year = year;
	}

	public Map getSql() {
		return sql;
	}

	public void setSql(Map sql) {
		this.sql = sql;
	}

	public Map getDirect() {
		return direct;
	}

	public void setDirect(Map direct) {
		this.direct = direct;
	}
}
