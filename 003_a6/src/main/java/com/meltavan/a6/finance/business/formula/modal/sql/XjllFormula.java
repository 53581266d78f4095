/*
 * Computes a cash-flow amount for an account code and direction over a year and period range,
 * running SQL chosen from the injected sql map. evaluate checks the account set and resolves the
 * formula arguments into named parameters. It converts the direction through the direct map and
 * the currency through getCCurrencyId, then derives the first and last dates of the period range.
 * The query key combines the report's inquiry mode with whether business vouchers are included.
 * setSql and setDirect must be called before evaluate.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.CheckAcountUtil;
import com.meltavan.a6.finance.business.util.ReportUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * 现金流量表-数据现金流
 */
public class XjllFormula extends SqlFormula{
	private final static Logger log = Logger.getLogger(XjllFormula.class);
	
	private String year;
	private String startDate;
	private String endDate;
	private Map sql;
	private Map direct;
	/**
	 * XJLL(#科目编码#,#借贷方向#,#币别#,#年#,#开始期间#,#结束期间#)
	 * 是否包含业务系统凭证及取数方式由报表参数决定。
	 */
	@Override
	public Object evaluate(String formula, ReportParams params)
			throws Exception {	
		try {
			String accountId = StringUtils.isBlank(params.getAccountid()) ? null : params.getAccountid();
			//账套校验
			CheckAcountUtil.checkAcountUtil(accountId);
			DbSvr dbSvr = DbSvr.getDbService(accountId);
			// Period helpers work on this copy, so changes they make stay out of the caller's
			// params; the currency check still reads the original.
			ReportParams param = CaculatorPeriod.cloneReportParams(params);//复制报表参数
			formula = formula.replaceAll("\\s", "");//去除空格   
			formula = formula.substring(5,formula.length()-1);//XJLL(
			String[] array = formula.split(",");     //接收解析后的计算表达式的内容
			Map <String,String>paramMap = new HashMap<String,String>();
			// Each argument carries one wrapping character on each side, which substring strips;
			// for example, #1001# gives 1001.
			paramMap.put("cCode", array[0].substring(1,array[0].length()-1));//科目代码
			String cDirect = array[1].substring(1,array[1].length()-1);//科目方向
			// The direction token must be a key in the direct map, otherwise re.xjll_direct is
			// raised; the mapped value, not the token, goes into the query.
			if(direct.get(cDirect)==null){
				throw new CodeException("re.xjll_direct",new String[0]);
			}
			paramMap.put("cDirection", direct.get(cDirect).toString());
			paramMap.put("cCurrencyId", getCCurrencyId(array[2].substring(1,array[2].length()-1),params));
			paramMap.put("iRptYear", CaculatorPeriod.getYear(array[3], param));//会计年度
			paramMap.put("formulaYearParam", array[3]);//设置公式中某个字段对应的年份参数
			paramMap.put("iStartPeriod", CaculatorPeriod.getStartPeriod(array[4], param, paramMap));//起始期间
			paramMap.put("iEndPeriod",CaculatorPeriod.getEndPeriod(array[5], param, paramMap)); //结束期间
			// These dates derive from the resolved year and periods, so they must be computed
			// after iRptYear, iStartPeriod and iEndPeriod are set.
			paramMap.put("dStartDate", ReportUtil.getPeriodFirstDay(paramMap.get("iRptYear"), paramMap.get("iStartPeriod"), dbSvr));
			paramMap.put("dEndDate", ReportUtil.getPeriodLastDay(paramMap.get("iRptYear"), paramMap.get("iEndPeriod"), dbSvr));

			//报表取数方式&是否包含业务凭证
			String key = ""; 
			//报表取数方式
			if ("M".equals(params.getCinquiremode())) {
				key +="QJ.";//期间
			} else {
				key +="RQ.";//日期
			}
			//是否包含业务凭证
			if ("1".equals(params.getBincludevoucher())) {//包含
				key +="INCLUDE";
			} else {//不包含
				key +="NINCLUDE";
			}
			
			SqlInfo sqlinfo = new SqlInfo(sql.get(key).toString());
			Eso eso = sqlinfo.getEso(paramMap);
			Number rtnObj = dbSvr.exeEsoForNumber(eso);
			// A null result from the database is reported as 0.00.
			if(rtnObj!=null) {
				return rtnObj ;		
			}
			else {
				return 0.00 ;
			}
		} catch (CodeException e) {
			e.printStackTrace();
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			throw new Exception("表达式错误,请检查");
		}
	}

	@Override
	public boolean validate() {
		return true;
	}

	@Override
	public String compiler(String formula, ReportParams params) {
		return "";
	}
	
	private String getCCurrencyId(String currency, ReportParams params)throws CodeException{
		// RMB is accepted as is; a blank currency falls back to the report currency, and any other
		// value must equal it or re.currency is raised.
		if ("RMB".equals(currency)) {
			return "RMB";
		}
		if (StringUtils.isNotBlank(currency) && !currency.equals(params.getCcurrencyid())) {
			throw new CodeException("re.currency",new String[0]);//XJLL:计算币种和报表币种不一致!
		}
		return params.getCcurrencyid();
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
