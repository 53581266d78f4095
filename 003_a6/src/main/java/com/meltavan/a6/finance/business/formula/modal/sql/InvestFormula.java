/*
 * Looks up the gap between paid-in and registered capital for one year. It cuts two quoted
 * arguments, a method name and a year, out of the formula text. It then runs the stored SQL
 * "inTaxFormula.getInvestDif" against the report account's database. A year of "0" falls back to
 * InTaxParam.year(). The first row's "diffrent" column comes back as a BigDecimal.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.InTaxParam;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述 实缴资本和注册资本差异公式
 */
public class InvestFormula extends SqlFormula {

	    //判断公式是否准确
		@Override
	    public boolean validate() {
	        return false;
	    }

	    //编译公式
		@Override
	    public String compiler(String formula, ReportParams params)
	            throws ParseException {
	        return null;
	    }
		//计算公式值
		@Override
	    public Object evaluate(String formula, ReportParams params)
	            throws Exception {
	    	// The database service is chosen by the report's account, so the query runs against
	    	// that account's data.
	    	DbSvr dbSvr = DbSvr.getDbService(params.getAccountid());
	    	
	    	// Strips all whitespace, then keeps what lies between a 10-character prefix and the
	    	// final character. The end index comes from the formula's length after the whitespace
	    	// is removed.
	    	formula = formula.replaceAll("\\s", "");
	    	formula = formula.substring(10, formula.length()-1);//取中间值
	    	String[] array = formula.split(",");
	    	
	    	//分割参数
	    	String method = array[0].substring(1, array[0].length() - 1);
	    	
	    	// Arguments arrive quoted, and the first and last characters are dropped to remove the
	    	// quote marks; a quoted 0 becomes "0" here.
	    	String year = array[1].substring(1, array[1].length() - 1);
	    	if("0".equals(year)) {
	    		year = String.valueOf(InTaxParam.year());
	    	}
	    	else {
	    		year = array[1].substring(1, array[1].length() - 1);
	    	}
	    	Map<String, String> sqlParams = new HashMap<String, String>();
	    	
	    	sqlParams.put("iYear", year);  //会计年度
	    	// Only the exact text "权益法" maps to "1"; any other method text, including an empty
	    	// one, maps to "2".
	    	sqlParams.put("iLenStoInvCouMethod", method.equals("权益法")?"1":"2"); 
	    	
	    	SqlInfo sqlInfo = dbSvr.getSQLInfo("inTaxFormula.getInvestDif");
	    	List<Map> list = dbSvr.executeQuery(sqlInfo.getEso(sqlParams));
	    	// With no rows the result is the Integer 0 rather than a BigDecimal, so callers can
	    	// receive either type.
	    	if(list == null || list.isEmpty()) {
	    		return 0;
	    	}
	    	else {
	    		Object resultObject = list.get(0).get("diffrent");
	    		return NumberUtil.toBigDecimal(resultObject);
	    	}
	    }
	}
