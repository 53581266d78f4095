/*
 * Backs a report form. doSubmitAction copies the submitted filter values from the bus back into
 * the form widgets and derives "dayday". buildSqlForExe extends the report SQL with one condition
 * per non-blank filter and a final ordering by date. The conditions refer to their values through
 * {name} placeholders that match the bus keys.
 */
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
	public void doSubmitAction(AbstractForm form, DataMsgBus bus) {
		String cBankAcctGUIDKey = bus.getString("cBankAcctGUID");
		String cAccountGUIDKey = bus.getString("cAccountGUID");
		String currencyKey = bus.getString("currency");
		String dClosingDate = "";
		String day = "";
		// A null closing date or day is normalized to an empty string, so the widgets and the
		// checks below never receive null.
		if(bus.getString("dClosingDate")  == null || bus.getString("dClosingDate").equals("") ){
			dClosingDate = "";
		}else{
			dClosingDate = bus.getString("dClosingDate");
		}
		if(bus.getString("day")  == null || bus.getString("day").equals("") ){
			day = "";
		}else{
			day = bus.getString("day");
		}
    	// 设定控件值
    	form.updateWidgetValue("cBankAcctGUID", cBankAcctGUIDKey);
    	form.updateWidgetValue("cAccountGUID", cAccountGUIDKey);
    	form.updateWidgetValue("currency", currencyKey);
    	form.updateWidgetValue("dClosingDate", dClosingDate);
    	form.updateWidgetValue("day", day);
    	String dayday = "";
    	// dayday gets the day value only when both a closing date and a day are given; otherwise
    	// it gets the literal " -99999999 ".
    	if(dClosingDate.equals("")){
    		dayday = " -99999999 ";
    	}else{
    		if(day.equals("")){
        		dayday = " -99999999 ";
        	}else{
        		dayday = day;
        	}
    	}
    	form.updateWidgetValue("dayday", dayday);
	}


	@Override
	public String buildSqlForExe(String sql, DataMsgBus bus, boolean test) {
		StringBuilder addSql = new StringBuilder();
		String iYear = bus.getString("iYear");
    	String iPeriod = bus.getString("iPeriod");
    	// Year and period filter only together; if just one of them is given, nothing is added.
    	if (StringUtils.isNotBlank(iYear)&&StringUtils.isNotBlank(iPeriod)) {
    	    addSql.append(" and ca.iYear = {iYear} and ca.iPeriod = {iPeriod}");
    	}
		if(StringUtils.isNotBlank(bus.getString("cBankAcctGUID"))){
			addSql.append(" and ca.cBankAcctGUID = {cBankAcctGUID} ");
		}
		if(StringUtils.isNotBlank(bus.getString("cAccountGUID"))){
			addSql.append(" and ca.cAccountGUID = {cAccountGUID} ");
		}
		if(StringUtils.isNotBlank(bus.getString("currency"))){
			// The currency condition is added only when test is true.
			if(test){
				addSql.append(" and ca.cCurGUID = {currency} ");
			}
		}
		if (StringUtils.isNotBlank(bus.getString("cSettleModeGUID"))) {
            addSql.append(" and ca.cSettleModeGUID = {cSettleModeGUID} ");
        }
		if (StringUtils.isNotBlank(bus.getString("cStartNumber"))) {
            addSql.append(" and ca.cSettleNo >= {cStartNumber} ");
        }
		if (StringUtils.isNotBlank(bus.getString("cEndNumber"))) { 
            addSql.append(" and ca.cSettleNo <= {cEndNumber} ");
        }
		if (StringUtils.isNotBlank(bus.getString("iDCDir"))) {
            addSql.append(" and ca.iDCDir = {iDCDir} ");
        }
		// When isNative is "1", amounts are compared against iAmount; any other value compares
		// against iAmount_F.
		if (StringUtils.isNotBlank(bus.getString("iStartAmount"))) {
			if("1".equals(bus.getString("isNative"))){
				addSql.append(" and ca.iAmount >= {iStartAmount} ");
			}else{
				addSql.append(" and ca.iAmount_F >= {iStartAmount} ");
			}
        }
		if (StringUtils.isNotBlank(bus.getString("iEndAmount"))) {
			if("1".equals(bus.getString("isNative"))){
				addSql.append(" and ca.iAmount <= {iEndAmount} ");
			}else{
				addSql.append(" and ca.iAmount_F <= {iEndAmount} ");
			}
        }
		// CONVERT with style 23 yields a yyyy-mm-dd string, so the closing date is compared as
		// text. The day filter applies only when a closing date is set; for example, day 30 keeps
		// rows dated at least 30 days before the closing date.
		if (StringUtils.isNotBlank(bus.getString("dClosingDate"))) {
            addSql.append(" and CONVERT(varchar(100), ca.dDate, 23) <= {dClosingDate} ");
            if (StringUtils.isNotBlank(bus.getString("day"))) {
            	addSql.append(" and datediff(dd, ca.dDate,{dClosingDate}) >= {day} ");
            }
        }
		// Each fragment begins with " and" and the ordering is appended last. The incoming sql
		// therefore has to end in a where condition and must not carry an ordering of its own.
		addSql.append(" order by ca.ddate");
		sql = sql + addSql;
		return sql;
	}

}
