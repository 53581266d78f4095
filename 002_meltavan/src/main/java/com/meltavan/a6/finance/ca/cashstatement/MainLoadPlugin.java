/*
 * Builds the cash journal grid. It sets default query parameters when no mode is given, computes
 * the opening balance, runs the data query, prepends an opening-balance row, and carries a running
 * balance through every detail row. All three SQL statements come from setValue keys and take
 * their parameters from the bus, so each value must be on the bus before the query that reads it.
 */
package com.meltavan.a6.finance.ca.cashstatement;

import com.meltavan.a6.finance.business.ca.util.CashUtil;
import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class MainLoadPlugin extends SqlPlugin implements SubmitListener
{
	/**
	 * 期初余额
	 */
	public SqlInfo initAmtSql;
	
	/**
	 * 查询条件
	 */
	public SqlInfo dataSql;
	
	/**
	 * 发生额
	 */
	public SqlInfo statementAmtSql;
	
	
	public void setValue(String key, String value)
	{
		if ("initAmtSqlid".equals(key))
		{
			this.initAmtSql = this.createSqlWithId(value);
		}
		else if ("dataSqlid".equals(key))
		{
			this.dataSql = this.createSqlWithId(value);
		}
		else if ("statementAmtSqlid".equals(key))
		{
			this.statementAmtSql = this.createSqlWithId(value);
		}
	}
	
	
	public void doSubmitAction(AbstractForm form, DataMsgBus bus)
	{
		
    	//初始化查询条件
    	if (StringUtils.isBlank(bus.getString("mode")))
    	{
    		// Without a mode, dDate defaults to the login date, or to the current period's first
    		// day when the login date lies outside the current period. insertSearchParam adds
    		// nothing, so when a mode is set the bus keeps the values the page sent.
    		insertDefaultParam(bus);
    	}
    	else
    	{
	    	insertSearchParam(bus);
    	}
    	
		// 期初余额须先取得，它会向bus写入dMonthStartDate
		BigDecimal initAmt = getInitAmt(bus);
		
		List<Map> data = this.getDbService().executeQuery(dataSql.getEso(bus));
		
		List<Map> rs = buildGridData(initAmt, data);
		
		form.updateWidgetValue("grid", rs);
		
	}
	
	/**
	 * 获取期初余额：
	 *    若按照日期查询：期初余额 = 期初余额 + 发生额
	 *    若按照期间查询：期初余额 = 期初余额 
	 */
	public BigDecimal getInitAmt(DataMsgBus bus)
	{
		Eso initAmtEso = initAmtSql.getEso(bus);
		
		// A null result is treated as zero. A non-null result is cast to BigDecimal, so the query
		// must return that type.
		Number num = this.getDbService().exeEsoForNumber(initAmtEso);
		BigDecimal initAmt = new BigDecimal(0);
		if (num != null)
		{
			initAmt = (BigDecimal)num;
		}
		
		// In byDate mode, the period containing startDate is looked up and its first day is sent
		// as dMonthStartDate, which statementAmtSql can use to sum movements since the month
		// start. E.g. an opening amount of 1000 plus 200 of movements returns 1200.
		if ("byDate".equals(bus.getString("mode")))
		{
			//发生额
			Map period = CashUtil.getPeriodByDate(bus.getString("startDate"));
			Map dateMap = CashUtil.getDateMap(period.get("iyear").toString(), period.get("imonth").toString());
			bus.send("dMonthStartDate", dateMap.get("dBeginDate"));
			
			Eso statementAmtEso = this.statementAmtSql.getEso(bus);
			
			Number statementAmtNum = this.getDbService().exeEsoForNumber(statementAmtEso);
			BigDecimal statementAmt = new BigDecimal(0);
			if (statementAmtNum != null)
			{
				statementAmt = (BigDecimal)statementAmtNum;
			}
			
			initAmt = initAmt.add(statementAmt);
		}
		
		return initAmt;
		
	}
	
	
	/**
	 * The first row holds only cSummary and amount. Each detail row gets amount = previous amount
	 * + iAmountJF − iAmountDF, with a missing side read as 0; e.g. 1000 + 300 − 50 = 1250. The
	 * maps in rs are changed in place, and their order decides the running balance.
	 */
	public List<Map> buildGridData(BigDecimal initAmt, List<Map> rs)
	{
		List result = new ArrayList();
		//初始期初余额
		Map map = new HashMap();
		map.put("cSummary", "期初余额");
		map.put("amount", initAmt);
		result.add(map);
		
		BigDecimal amount = initAmt;
		for (Map m : rs)
		{
			String jf = m.get("iAmountJF") == null ? "0" : m.get("iAmountJF").toString();
			BigDecimal _jf = new BigDecimal(jf);
			
			String df = m.get("iAmountDF") == null ? "0" : m.get("iAmountDF").toString();
			BigDecimal _df = new BigDecimal(df);
			
			amount = amount.add(_jf).subtract(_df);
			m.put("amount", amount);
		}
		result.addAll(rs);
		
        return result;
	}
	
	
	public void insertDefaultParam(DataMsgBus bus)
    {
    	//默认查询日期
    	String loginDate = CashUtil.getLoginDate(); //登录日期
    	
    	//判断当前登录日期是否在当前期间，若不在，则取当前期间的起始日期
    	boolean isFlag = CashUtil.dateInPeriod(loginDate, CashUtil.getCurYear(), CashUtil.getCurPeriod());
    	if (!isFlag)
    	{
    		Map dateMap = CashUtil.getCurDateMap();
        	loginDate = dateMap.get("dBeginDate").toString();
    	}
	
		bus.send("dDate", loginDate);
	}
	
	public void insertSearchParam(DataMsgBus bus)
	{
		
	}
	
}
