/*
 * Imports cash opening balances from the general ledger into a CA_CashBalance record.
 * doSubmitAction reads GL's setup row from CO_Sysinit and stops with a message when the init state
 * is "0". Otherwise it passes the GL initial period, packed as year*100+month, to cashimport.
 * cashimport parses the form's iperiod. Only when that period is at or after the GL one does it
 * read the account book totals for the chosen account and currency up to that period. It then
 * writes them into the row whose cGUID is on the bus.
 */
package com.meltavan.a6.finance.ca.init.cashinit;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CashInitImportPlugin extends SqlPlugin implements SubmitListener {
	@Override
	public void setValue(String name, String value) {

	}

	@Override
	public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
		// 总账的启用信息
		SqlInfo delsql = new SqlInfo("select iInitYear,iInitMonth,iYear,iMonth,iInitState from CO_Sysinit where cSubSysCode='GL'");
		Eso delEso = delsql.getEso(msgBus);
		List<Map<String, Object>> periods = getDbService(null).executeQuery(delEso);
		for(Map<String, Object> period1: periods){
	     String Year= period1.get("iInitYear").toString();
	     String Month= period1.get("iInitMonth").toString();
	     String curYear= period1.get("iYear").toString();
	     String curMonth= period1.get("iMonth").toString();
	     String iInitState=period1.get("iInitState").toString();
	     // The init period is compared as year*100+month, so iInitYear 2000 with iInitMonth 3
	     // gives 200003.
	     String period = Year + "." +Month;
	     // When this branch is taken, return leaves doSubmitAction, so any later GL rows are
	     // skipped as well.
	     if(Year!="" && Month!="" && curYear!="" && curMonth!=""  && iInitState.equals("0")){
		    	 form.sendMessage("总账未启用或者未与总账联用,不能引入现金数据！");
		    	 return;
		     }
	     // Runs once for each GL row in CO_Sysinit; cashimport reports success after each import.
	     cashimport(form,msgBus,Float.valueOf(Integer.parseInt(Year) * 100 + Integer.parseInt(Month)));
		}
	}
	
	/**
	 * iperiod needs the year in its first four characters and the month after one separator
	 * character. For example, "2000.03" gives "2000" and "03", which pack to 200003. A shorter
	 * string makes substring throw.
	 */
	public void cashimport(AbstractForm form,DataMsgBus msgBus,Float initPeriod){
      String gUID=msgBus.getString("cGUID");
      String caccGUID =msgBus.getString("cAccountGUID");
      String cCurGUID=msgBus.getString("cCurGUID");
      
	  String iperiod=msgBus.getString("iperiod");
      String periodYear=iperiod.substring(0,4);
      String periodMonth=iperiod.substring(5);
      
      Float cashPeriod = Float.valueOf(Integer.parseInt(periodYear) * 100 + Integer.parseInt(periodMonth));
      Float glInitPeriod = initPeriod;
	    // Equal periods are allowed. A cash period of 200003 against a GL period of 200003
	    // imports, while 200002 reaches the else branch.
	    if(cashPeriod>=glInitPeriod){	
	    	form.sendMessage(cashPeriod+">"+glInitPeriod);
	    	// These values fill the {…} placeholders of the query. iYear and iMonth are the
	    	// substrings exactly as cut from iperiod.
	    	Map params = new HashMap();
	    	params.put("cAccountGUID", caccGUID);
	    	params.put("cCurGUID", cCurGUID);
	    	params.put("iMonth", periodMonth);
	    	params.put("iYear", periodYear);
	    	// Each account book row at or before the period overwrites the same CA_CashBalance
	    	// row in turn, in period order, so the values of the latest period are the ones that
	    	// remain.
	    	String sql = "select gl.iYearDebitAMT_F,gl.iYearDebitAMT,gl.iYearCreditAMT_F,gl.iYearCreditAMT,"
	    			   + "gl.iInitAMT,gl.iInitAMT_F from GL_AccountBook gl left join GL_Account gla on"
					   + " gl.cAcctGUID=gla.cGUID left join GL_Currency glc on gl.cCurGUID=glc.cGUID "
					   + " where gla.cGUID={cAccountGUID}"
					   + " and glc.cGUID= {cCurGUID} and (gl.iYear<{iYear} or (gl.iYear={iYear} and gl.iMonth<={iMonth}))"
					   + " order by gl.iYear,gl.iMonth";
	    	Eso eso = new SqlInfo(sql).getEso(params);
	    	List<Map<String, Object>>list  = getDbService(null).executeQuery(eso);
	    
	    	if (list!=null) {
	    		for(Map<String, Object> m : list){
	    			// A null amount column becomes "0", so each BigDecimal parse always gets a
	    			// number.
	    			String iYearDebitAMT_F= m.get("iYearDebitAMT_F")==null?"0":m.get("iYearDebitAMT_F").toString();
	    			BigDecimal iYearDebitAMT_Ff = new BigDecimal(iYearDebitAMT_F);
	    			
	    			String iYearCreditAMT_F= m.get("iYearCreditAMT_F")==null?"0":m.get("iYearCreditAMT_F").toString();
	    			BigDecimal iYearCreditAMT_Ff = new BigDecimal(iYearCreditAMT_F);
	    			
	    			String iInitAMT= m.get("iInitAMT")==null?"0":m.get("iInitAMT").toString();
	    			BigDecimal iInitAMTf = new BigDecimal(iInitAMT);
	    			
	    			String iYearDebitAMT= m.get("iYearDebitAMT")==null?"0":m.get("iYearDebitAMT").toString();
	    			BigDecimal iYearDebitAMTf = new BigDecimal(iYearDebitAMT);
	    			
	    			String iYearCreditAMT= m.get("iYearCreditAMT")==null?"0":m.get("iYearCreditAMT").toString();
	    			BigDecimal iYearCreditAMTf = new BigDecimal(iYearCreditAMT);
	    			
	    			String iInitAMT_F= m.get("iInitAMT_F")==null?"0":m.get("iInitAMT_F").toString();
	    			BigDecimal iInitAMT_Ff = new BigDecimal(iInitAMT_F);
	    			
	    			// Amounts are written into the statement text through BigDecimal.toString.
	    			// Only {cGUID} is a placeholder, and it is bound from the message bus, not
	    			// from params.
	    			String sql1="update CA_CashBalance set iYDebitAMT="+iYearDebitAMTf
	    					  +	",iYCreditAMT="+iYearCreditAMTf
	    					  +",iInitAMT="+iInitAMTf
	    					  +",iYDebitAMT_F="+iYearDebitAMT_Ff
	    					  +",iYCreditAMT_F="+iYearCreditAMT_Ff
	    					  +",iInitAMT_F="+iInitAMT_Ff+""
	    					  + " where cGUID={cGUID}";

					Eso resultEso = new SqlInfo(sql1).getEso(msgBus);
					getDbService(null).execute(resultEso);
	    		} 
		    }	
	    	// Success is reported even when the query returned no rows, in which case nothing was
	    	// updated.
	    	form.sendMessage("引入成功");
	    } else {
	    	form.sendMessage("启用日期所在的会计期间小于总账的启用期间，不能引入！");
	    }
	}
}
