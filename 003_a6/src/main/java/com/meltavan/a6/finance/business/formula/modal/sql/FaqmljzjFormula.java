/*
 * Sums fixed-asset depreciation filtered by card type, departments, usage status, depreciation
 * mode, card-code bounds, year and month. The formula is stripped of whitespace, its wrapper and
 * quotes, then split into nine or ten arguments. The tenth, the currency, must be "RMB". The query
 * starts from sqlMap "zjSql". Each non-empty filter appends its sqlMap fragment and binds its
 * value, and each empty one removes its table from the text. getTime resolves the year and month
 * against the report parameters. The "FA" query must return a list before the amount query runs,
 * and a null amount gives 0.0.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.modal.SqlFormula;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.exception.CodeException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class FaqmljzjFormula extends SqlFormula {
	private static final Logger log = Logger.getLogger(TaxAmountFormula.class);

	@Override
	public boolean validate() {
		return false;
	}

	@Override
	public String compiler(String formula, ReportParams params) throws Exception{
		return null;
	}

	@Override
	public Object evaluate(String formula, ReportParams params) throws Exception 
	{
		formula = formula.replaceAll("\\s", "");
		formula = formula.substring(9, formula.length() - 1);
		formula = formula.replaceAll("\"", "");
		String[] formulas = formula.split(",");
		Map<String ,String> paramMap = new HashMap<String,String>();
		String cardtype = formulas[0];                        //  卡片类型
		String managedepart = formulas[1]; 					      // 管理部门
		String usedepartment = formulas[2];					// 使用部门
		String usestatus = formulas[3];                       // 使用状况
		String caltermode = formulas[4];  					     // 计提方式
		String licardnum = formulas[5];						// 卡片编码小于
		String cardnum = formulas[6];    						// 大于卡片编码
		String year = formulas[7];							   // 年份
		String month = formulas[8];  						    // 月份
		String money = "";
		if(formulas.length == 10){
			money = formulas[9];                                  // 币种
		}
		// A formula with only nine arguments leaves money empty and is rejected here, so the tenth
		// argument must always be "RMB".
		if(!money.equals("RMB")){
			throw new CodeException("finance_re_formula.checkFaqmljzjFormula", new String[0]);
		}
		String sql = sqlMap.get("zjSql");
		Boolean flag = false;
		
		if(!cardtype.equals("")){
			paramMap.put("cardtype", cardtype);
			sql = sql +" "+ sqlMap.get("cardtype");
			flag = true;
		}else{
			// The table is removed by matching exact text, so these replace strings must match the
			// "zjSql" text character for character.
			sql = sql.replace("FA_CardType ct,","");
		}
		// An empty managing department leaves the SQL text unchanged, unlike the other empty
		// filters.
		if(!managedepart.equals("")){
			paramMap.put("managedepart", managedepart);
			sql = sql +" "+ sqlMap.get("managedepart");
			flag = true;
		}
		if(!usedepartment.equals("")){
			paramMap.put("usedepartment", usedepartment);
			sql = sql +" "+ sqlMap.get("usedepartment");
			flag = true;
		}else{
			sql = sql.replace("FA_CardDept fcd,","");
		}
		if(!usestatus.equals("")){
			paramMap.put("usestatus", usestatus);
			// Usage status does not set flag, so it alone does not add the "final" fragment.
			sql = sql +" "+ sqlMap.get("usestatus");
		}else{
			sql = sql.replace("FA_UseStatus fus,","");
		}
		if(!caltermode.equals("")){
			paramMap.put("caltermode", caltermode);
			sql = sql +" "+ sqlMap.get("caltermode");
			flag = true;
		}else{
			sql = sql.replace(",FA_CALterMode fcm", "");
		}
		if(!cardnum.equals("")){
			paramMap.put("cardnum", cardnum);
			sql = sql + " " + sqlMap.get("cardnum");
			flag = true;
		}
		if(!licardnum.equals("")){
			paramMap.put("licardnum", licardnum);
			sql = sql + " " + sqlMap.get("licardnum");
			flag = true;
		}
		// flag is set by card type, either department, depreciation mode or either card-code
		// bound. Without any of them, the FA_Cards table is removed and "final" is not appended.
		if(flag.equals(true)){
			sql = sql + " " + sqlMap.get("final");
		}else{
			sql = sql.replace(",FA_Cards c", "");
		}
		Map<String , String> map = new HashMap<String,String>();
		// The empty map created on the previous line is replaced by getTime's result.
		map = getTime(year,month,params);
		paramMap.put("year",map.get("iyear"));
		paramMap.put("month", map.get("iperiod"));
		DbSvr db = DbSvr.getDbService(null);
		SqlInfo sqlInfo = new SqlInfo(sqlMap.get("FA"));
		Eso eso = sqlInfo.getEso(null);
		// Only a null list stops evaluation; an empty list passes on to the amount query.
		List<Map> list = db.executeQuery(eso);
		if(list == null){
			throw new CodeException("finance_re_formula.checkFAFormula", new String[0]);
		}
		sqlInfo = new SqlInfo(sql);
		eso = sqlInfo.getEso(paramMap);
		Number amount = db.exeEsoForNumber(eso);
		if(amount == null)
			return 0.0;
		return amount;
	}
	
	/**
	 * A year of four or more characters is taken as absolute. Otherwise the year is an offset
	 * added to the report year, with blank counting as 0. A month of zero or less is an offset
	 * from the report end period and wraps by 12 per year stepped back. With end period 2 and
	 * month -3, the value -1 becomes 11 and the year drops by 1. A positive month is used as
	 * given.
	 */
	private Map<String , String> getTime(String year , String period,ReportParams params){
		String iyear = params.getIrptyear();
		String iperiod = params.getIendperiod();
		if(year.length() >= 4)
		{
			iyear = year;
		}else {
			if(StringUtils.isBlank(year))
				{
				year = "0";
				}
			int yearSum = Integer.parseInt(iyear) + Integer.parseInt(year) ;
			iyear = String.valueOf(yearSum);
		}
		if(StringUtils.isBlank(period)){
			period = "0";
		}
		int flag = Integer.valueOf(period);
		if(flag <=0 ){
			flag += Integer.valueOf(iperiod);
			while(flag <= 0)
			{
				flag += 12;
				int count = Integer.parseInt(iyear) - 1 ;
				iyear = String.valueOf(count);
			}
			iperiod = String.valueOf(flag);
		}else {
			iperiod = String.valueOf(flag);
		}
		Map<String ,String> map = new HashMap<String,String>();
		map.put("iyear", iyear);
		map.put("iperiod", iperiod);
		return  map;
	} 
	
	/**
	 * Must be set before evaluate. It supplies "zjSql", "FA", "final" and one fragment per filter
	 * name.
	 */
	private Map<String,String> sqlMap;
	/**
	 * @param sqlMap the sqlMap to set
	 */
	public void setSqlMap(Map<String, String> sqlMap) {
		this.sqlMap = sqlMap;
	}
	
	public static void main(String args[])
	{
		String name = "1,1,2,3,4";
		String[] names = name.split(",");
		System.out.println(names.length);
	}
}
