/*
 * Returns the opening cash-flow balance for a cash-flow item code and currency, using the single
 * injected sql query. evaluate validates the account set and binds the item code and the currency
 * returned by getCCurrencyId. It then asks isNotParams whether the opening data applies to this
 * report; if not, it returns 0.00 without running the query. getCCurrencyId may write RMB into the
 * caller's report parameters.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.CheckAcountUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 现金流量表-现金期初
 */
public class XjqcFormula extends SqlFormula {
	
	private String sql;

	@Override
	public Object evaluate(String formula, ReportParams params)
			throws Exception {

		try {
			String acctId = params.getAccountid();
			//判断账套参数是否为空和账套是否存在
			CheckAcountUtil.checkAcountUtil(acctId);
			
			formula = formula.replaceAll("\\s", "");// 去除空格
			formula = formula.substring(5, formula.length() - 1);// XJQC(
			String[] array = formula.split(","); // 接收解析后的计算表达式的内容
			Map<String, String> paramMap = new HashMap<String, String>();
			// The item code and currency arguments each lose one wrapping character on each side.
			String itemCode = array[0].substring(1, array[0].length() - 1);
			paramMap.put("cCashFlowItemGUID", itemCode);// 现金流量项目编码
			String currency = array[1].substring(1, array[1].length() - 1);// 币别
			currency = getCCurrencyId(currency,params);
			paramMap.put("cCurCode", currency);
			String accountId = StringUtils.isBlank(params.getAccountid()) ? null : params.getAccountid();
			DbSvr dbSvr = DbSvr.getDbService(accountId);
			
			// Skips the main query when opening data is absent, belongs to another year, or starts
			// after the report's end period.
			if(isNotParams(array,params,dbSvr)){
				return 0.00;
			}
			
			
			Eso eso = new SqlInfo(sql).getEso(paramMap);
			Number rtnObj = dbSvr.exeEsoForNumber(eso);
			if (rtnObj != null) {
				return rtnObj;
			} else {
				return 0.00;
			}
		}catch (CodeException e) {
			e.printStackTrace();
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception("表达式错误,请检查");
		}
	}
	// 期初数据不存在、年度不符或报表结束期间早于期初期间时返回true
	private boolean isNotParams(String [] array,ReportParams params,DbSvr dbSvr){
		// An absent third argument counts as 0, meaning the report year.
		String formulaYear = "0";
		if(array.length>2)
		   formulaYear =  array[2];
		String iReportYear  = params.getIrptyear();
		String iReportEndMonth = params.getIendperiod();
		
		// This local query reads the opening year and month by item code and is separate from the
		// injected sql field; getOneRecorder returns a single row.
		String sql = "select iyear,imonth from gl_cashflowinitAmt amt,GL_CashflowItem item where amt.ccashflowitemguid=item.cguid and item.ccode=?";
	
		Map map =  dbSvr.getOneRecorder(sql, new Object[]{array[0].substring(1, array[0].length() - 1)});
		if(map==null||map.size()==0){
			return true;
		}
		String initYear = MapUtils.getString(map, "iyear")==null?"0":MapUtils.getString(map, "iyear");
		String initMonth = MapUtils.getString(map, "imonth")==null?"0":MapUtils.getString(map, "imonth");
		
		// Year resolution: 0 takes the report year, and a value with a minus sign is an offset, so
		// report year 2023 with -1 gives 2022; any other value is compared as written.
		if("0".equals(formulaYear)){
			formulaYear = iReportYear;
		}else if(formulaYear.indexOf("-")>-1){
			
			int cursor = Integer.parseInt(formulaYear);
			
			formulaYear = String.valueOf(Integer.parseInt(iReportYear)+cursor);
			
		}
		
		// Years are compared as strings, so the resolved year must match the stored iyear text
		// exactly.
		if(!formulaYear.equals(initYear)){
			
			return true;
		}
		int endMonth = Integer.parseInt(iReportEndMonth);
		
		int dbInitMonth = Integer.parseInt(initMonth);
		
		// For example, opening data at month 5 with a report ending at month 3 returns true, and
		// the formula yields 0.00.
		if(endMonth<dbInitMonth){
			return true;
		}
		
		return false;
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}
	private String getCCurrencyId(String currency, ReportParams params)
			throws Exception {
		String reportCurrency = params.getCcurrencyid();
		// A blank report currency or a blank formula currency sets the report parameters to RMB
		// and returns RMB; otherwise the two currencies must match.
		if (StringUtils.isBlank(reportCurrency)) {
			params.setCcurrencyid("RMB");
			return "RMB";
		}

		if (StringUtils.isBlank(currency)) {
			params.setCcurrencyid("RMB");
			return "RMB";
		}

		if (!currency.equals(params.getCcurrencyid())) {
			throw new Exception("XJQC目前只支持本位币");
		}
		return params.getCcurrencyid();
	}

	public String getSql() {
		return sql;
	}

	public void setSql(String sql) {
		this.sql = sql;
	}
}
