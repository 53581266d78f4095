/*
 * Cancels reconciliation for one bank account in one period on both the bank and company sides. A
 * fresh key generated here goes onto the bus as cTimeStamp and is bound as the first parameter of
 * both updates. Each update is the bare statement from its SqlInfo plus a WHERE clause built here.
 * The filter values bound after cTimeStamp mean the bare statement itself must take exactly one
 * placeholder.
 */
package com.meltavan.a6.finance.ca.bankcontrast;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

/**
 * 类描述： 取消勾兑
 */
public class CancelClickPlugin extends SqlPlugin implements SubmitListener {

	//银行更新sql
	public SqlInfo updbank;
	
	//企业更新sql
	public SqlInfo updcorp;
	
	public void setValue(String param, String value) {
		if("updbanksqlid".equals(param)){
			this.updbank=this.createSqlWithId(value);
		}else if("updcorpsqlid".equals(param)){
			this.updcorp=this.createSqlWithId(value);
		}
	}

	public void doSubmitAction(AbstractForm form, DataMsgBus dataMsgBus) {
		//cTimeStamp 生成的唯一码，放入总线并作为更新语句的第一个参数
		String cTimeStamp = SimpleKey.getInstance().genKey();
		dataMsgBus.send("cTimeStamp", cTimeStamp);
		
		//取出不带条件的更新语句，条件在后面拼接
		String bankSql = this.updbank.getPureSql();
		String corpSql = this.updcorp.getPureSql();
		
		
		 //1、从前端获得：
        //dContrastDate 对帐日期（之前的勾兑日期）
		String dContrastDate=dataMsgBus.getString("dContrastDate")==null ? "" : dataMsgBus.getString("dContrastDate").toString();
		
	    //period 勾兑月份值：period的格式为2009.06
		String period = dataMsgBus.getString("period")==null ? "" : dataMsgBus.getString("period").toString();
		
		 //cBankAcctGUID 银行编号（账户编号）
		String cBankAcctGUID = dataMsgBus.getString("cBankAcctGUID")==null ? "" : dataMsgBus.getString("cBankAcctGUID").toString();

		//period的格式为2009.06，将period的值拆分为year和month两个值
		int index = period.indexOf(".");
		// period must contain "."; "2009.06" gives year "2009" and month "6".
		String year = period.substring(0, index);
		// The regex strips leading zeros but keeps at least one digit: "06" becomes "6", "10"
		// stays "10". This lets the month compare equal to the text that cast(month(...) as
		// varchar) produces.
		String month = period.substring(index+1).replaceFirst("^0+(?=\\d)", "");
		
		//勾兑日期不为"null"时按勾兑日期过滤
		if(!dContrastDate.equals("null")){
			bankSql = bankSql +" WHERE dContrastDate = ? and cast(year(dContrastDate) as varchar)=?"+
			" and cast(month(dContrastDate) as varchar)=? and cBankAcctGUID=?";
			corpSql = corpSql +" WHERE dContrastDate = ? and cast(year(dContrastDate) as varchar)=?"+
			" and cast(month(dContrastDate) as varchar)=? and cBankAcctGUID=?";
			// The bank and company updates are two separate calls on the service from DbSvr.
			// Parameter order follows the placeholders: key, date, year, month, account.
			DbSvr.getDbService(null).update(bankSql,new Object[] { cTimeStamp,dContrastDate, year, month, cBankAcctGUID });  
			DbSvr.getDbService(null).update(corpSql, new Object[] { cTimeStamp,dContrastDate, year, month, cBankAcctGUID });
		}
		else {
			bankSql = bankSql +" WHERE  cast(year(dContrastDate) as varchar)=?"+
			" and cast(month(dContrastDate) as varchar)=? and cBankAcctGUID=?";
			corpSql = corpSql +" WHERE  cast(year(dContrastDate) as varchar)=?"+
			" and cast(month(dContrastDate) as varchar)=? and cBankAcctGUID=?";
			// Without the date filter, every reconciled row of the account in that year and month
			// is updated.
			DbSvr.getDbService(null).update(bankSql,new Object[] { cTimeStamp, year, month, cBankAcctGUID });  
			DbSvr.getDbService(null).update(corpSql, new Object[] { cTimeStamp, year, month, cBankAcctGUID });
		}
	}
	

}
