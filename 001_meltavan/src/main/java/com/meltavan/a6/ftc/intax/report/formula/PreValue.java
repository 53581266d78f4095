/*
 * Looks up the value a report cell held in the nearest earlier saved period of the same year and
 * inquiry mode. evaluate parses the cell reference out of the formula text, getPeriod finds the
 * latest saved period before the current one, and a second query reads that report's stored cell
 * text and converts it to a number. Both queries take the year, period and preType from the
 * report's defined parameters. A result of 0 means either that there is no earlier period or that
 * there is no stored value.
 */
package com.meltavan.a6.ftc.intax.report.formula;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.BusinessException;
import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;
import com.meltavan.u3.finance.re.util.ReportUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class PreValue extends SqlFormula {
	@SuppressWarnings({"unchecked","deprecation"})
	@Override
	public Object evaluate(String formula, ReportParams params) throws Exception {
		formula = formula.replaceAll("\\s", "");
		// Drops the nine-character prefix before the arguments and the closing character, leaving
		// only the comma-separated argument list.
		formula = formula.substring(9, formula.length() - 1);
		Map<String,Object> valueMap = new HashMap<String, Object>();
		//1.查询sql的参数值：当期值和表值
		String[] reportCell=formula.split(",");
		//1.1 表值
		String cellId = this.dropContainMark(reportCell[0]).toUpperCase();
		// Converts the bare cell reference into the form matched against cCellId below. The
		// reference is the first argument with its enclosing marks removed and upper-cased, so a
		// quoted b3 becomes B3.
		cellId=ReportUtil.transferCelltoId("_0_0_0_", new HashMap<String,String>(), cellId);
		valueMap.put("cellId", cellId);
		//1.2 当期值 
		Map<String, String> map = new HashMap<String, String>();
		// The map from getDefinedParam replaces the empty one; iRptYear, iPeriod and preType are
		// read from it.
		map = params.getDefinedParam();
		valueMap.put("iYear", ObjectUtils.toString(map.get("iRptYear")));
		String iperiod = this.getPeriod(params);
		String cInquireMode  = ObjectUtils.toString(map.get("preType"));
		// getPeriod returns "0" when the current period is 1 or when no earlier report exists, so
		// there is nothing to look back to and the value is 0.
		if ("0".equals(iperiod)){
			return 0;
		}
		valueMap.put("iPeriod", iperiod);
		valueMap.put("cInquireMode", cInquireMode);
		//2.拼装sql
		String sql = "select convert(numeric(21,9), replace(cData,',','')) from TX_InTaxHisCell t where t.cReportGUID = (select cGUID from TX_INTAXPreReport where iYear = {iYear} and iPeriod = {iPeriod} and cInquireMode={cInquireMode} )  and t.cCellId = {cellId}";
		// The stored cData text may contain thousands separators, so commas are stripped before
		// conversion and "1,234.50" reads as 1234.5. If the subquery matches several reports, the
		// database raises an error, which surfaces as the BusinessException below.
		DbSvr dbSvr = DbSvr.getDbService(null);
		SqlInfo prevPeriodSql = new SqlInfo(sql);
		Eso eso = prevPeriodSql.getEso(valueMap);
		Number cData = 0;
		try {
			cData = dbSvr.getNumberResult(eso.getSql(), eso.getParams());
			
		}catch(Exception e){
			// Any query or conversion failure, such as cData text that is not numeric, is reported
			// as a cell-value error naming the report year and the earlier period.
			throw new BusinessException(params.getIRptYear()+"年"+iperiod+"月单元格值有错" );
		}
		// No matching cell row gives null, which is returned as 0.
		if (null==cData){
			return 0;
		}
		return cData;
	}

	@Override
	public String compiler(String formula, ReportParams params)
			throws ParseException {
		return null;
	}

	@Override
	public boolean validate() {
		return false;
	}
	
	/**
	 * 去掉参数首尾的标记字符
	 * @param text
	 * @return
	 */
	public String dropContainMark(String text){
		// Strips one character from each end, so a quoted argument loses its quotes; text shorter
		// than two characters makes substring throw.
		return text.substring(1,text.length()-1); 
	}

	/**
	 * iperiod 月份
	 * @param params
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private String getPeriod(ReportParams params){
		Map<String, String> map = new HashMap<String, String>();
		map = params.getDefinedParam();
		String iperiod = ObjectUtils.toString(map.get("iPeriod"));
		if ("1".equals(iperiod)){//第一期没有上期，返回 ‘0’
			return "0";
		}
		Map<String,String> valueMap = new HashMap<String,String>();
		valueMap.put("iYear", ObjectUtils.toString(map.get("iRptYear")));
		valueMap.put("iPeriod", iperiod);
		valueMap.put("cInquireMode", ObjectUtils.toString(map.get("preType")));
		//2.拼装sql
		String sql = "select Max(iperiod) from TX_INTAXPreReport where iYear = {iYear} and cInquireMode = {cInquireMode} and iPeriod <{iPeriod}";
		// Takes the highest saved period below the current one, so gaps are skipped: with reports
		// saved for periods 3 and 5 and current period 6, the result is "5". No earlier report
		// gives null, which is returned as "0".
		DbSvr dbSvr = DbSvr.getDbService(null);
		SqlInfo prevPeriodSql = new SqlInfo(sql);
		Eso eso = prevPeriodSql.getEso(valueMap);
		Number iPeriod = dbSvr.getNumberResult(eso.getSql(), eso.getParams());
		if (null==iPeriod){
			return "0";
		}
		return String.valueOf(iPeriod.intValue());
	}

}
