package com.meltavan.a6.finance.ca.report;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import org.apache.commons.lang.StringUtils;

public class LongTermNotReachLoadPlugin extends SqlPlugin implements SubmitListener {

	@Override
	public void setValue(String key, String value) {
	}

	@Override
	public void doSubmitAction(AbstractForm itsfos, DataMsgBus eso) {
		String cBankAcctGUIDKey = eso.getString("cBankAcctGUID");
		String cAccountGUIDKey = eso.getString("cAccountGUID");
		String currencyKey = eso.getString("currency");
		String dClosingDate = "";
		String day = "";
		// Null and empty both become "", so widgets never receive null.
		if(eso.getString("dClosingDate")  == null || eso.getString("dClosingDate").equals("") ){
			dClosingDate = "";
		}else{
			dClosingDate = eso.getString("dClosingDate");
		}
		if(eso.getString("day")  == null || eso.getString("day").equals("") ){
			day = "";
		}else{
			day = eso.getString("day");
		}
    	// 设定控件值
    	itsfos.updateWidgetValue("cBankAcctGUID", cBankAcctGUIDKey);
    	itsfos.updateWidgetValue("cAccountGUID", cAccountGUIDKey);
    	itsfos.updateWidgetValue("currency", currencyKey);
    	itsfos.updateWidgetValue("dClosingDate", dClosingDate);
    	itsfos.updateWidgetValue("day", day);
    	String dayday = "";
    	// dayday takes the day value only when both closing date and day are set; otherwise it
    	// gets the fixed fallback.
    	if(dClosingDate.equals("")){
    		dayday = " -99999999 ";
    	}else{
    		if(day.equals("")){
        		dayday = " -99999999 ";
        	}else{
        		dayday = day;
        	}
    	}
    	itsfos.updateWidgetValue("dayday", dayday);
	}


	@Override
	public String buildSqlForExe(String sql, DataMsgBus eso, boolean test) {
		StringBuilder addSql = new StringBuilder();
		String iYear = eso.getString("iYear");
    	String iPeriod = eso.getString("iPeriod");
    	// The year filter needs both year and period.
    	if (StringUtils.isNotBlank(iYear)&&StringUtils.isNotBlank(iPeriod)) {
    	    addSql.append(" and ca.iYear = {iYear} and ca.iPeriod = {iPeriod}");
    	}
		if(StringUtils.isNotBlank(eso.getString("cBankAcctGUID"))){
			addSql.append(" and ca.cBankAcctGUID = {cBankAcctGUID} ");
		}
		if(StringUtils.isNotBlank(eso.getString("cAccountGUID"))){
			addSql.append(" and ca.cAccountGUID = {cAccountGUID} ");
		}
		if(StringUtils.isNotBlank(eso.getString("currency"))){
			// The currency condition is added only when test is true.
			if(test){
				addSql.append(" and ca.cCurGUID = {currency} ");
			}
		}
		if (StringUtils.isNotBlank(eso.getString("cSettleModeGUID"))) {
            addSql.append(" and ca.cSettleModeGUID = {cSettleModeGUID} ");
        }
		if (StringUtils.isNotBlank(eso.getString("cStartNumber"))) {
            addSql.append(" and ca.cSettleNo >= {cStartNumber} ");
        }
		if (StringUtils.isNotBlank(eso.getString("cEndNumber"))) { 
            addSql.append(" and ca.cSettleNo <= {cEndNumber} ");
        }
		if (StringUtils.isNotBlank(eso.getString("iDCDir"))) {
            addSql.append(" and ca.iDCDir = {iDCDir} ");
        }
		if (StringUtils.isNotBlank(eso.getString("iStartAmount"))) {
			// isNative "1" compares the native amount iAmount; any other value compares iAmount_F.
			if("1".equals(eso.getString("isNative"))){
				addSql.append(" and ca.iAmount >= {iStartAmount} ");
			}else{
				addSql.append(" and ca.iAmount_F >= {iStartAmount} ");
			}
        }
		if (StringUtils.isNotBlank(eso.getString("iEndAmount"))) {
			if("1".equals(eso.getString("isNative"))){
				addSql.append(" and ca.iAmount <= {iEndAmount} ");
			}else{
				addSql.append(" and ca.iAmount_F <= {iEndAmount} ");
			}
        }
		if (StringUtils.isNotBlank(eso.getString("dClosingDate"))) {
            // Style 23 renders dDate as yyyy-mm-dd, so dClosingDate must use that form for this
            // string comparison.
            addSql.append(" and CONVERT(varchar(100), ca.dDate, 23) <= {dClosingDate} ");
            // The day filter applies only together with a closing date. Day 30 keeps rows dated at
            // least 30 days before the closing date.
            if (StringUtils.isNotBlank(eso.getString("day"))) {
            	addSql.append(" and datediff(dd, ca.dDate,{dClosingDate}) >= {day} ");
            }
        }
		// The order clause must stay last.
		addSql.append(" order by ca.ddate");
		sql = sql + addSql;
		return sql;
	}

}
