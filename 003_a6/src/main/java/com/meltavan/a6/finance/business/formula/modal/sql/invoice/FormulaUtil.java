/*
 * Splits formula text of the form NAME(arg,...) into string arguments and turns them into an
 * invoice parameter object or into a map keyed by a custom formula's parameter names. Quoted
 * arguments lose their quotes, while the others stay as written. getInputFormulaParamMap fills
 * arguments given as "0" or "" from the report parameters according to parameter type, and
 * getDbSvr picks the database service for a report's account.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.invoice;

import com.meltavan.a6.finance.business.formula.contants.CustomFormulaParamType;
import com.meltavan.a6.finance.business.formula.modal.CustomFormula;
import com.meltavan.a6.finance.business.formula.modal.CustomFormulaParam;
import com.meltavan.a6.finance.business.formula.service.CustomFormulaService;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.util.Context;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FormulaUtil {
	
	  public static DbSvr getDbSvr(ReportParams rptParams){
		  // A blank account id is passed on as null, so "" and " " resolve the same way as no
		  // account.
		  String accountid = StringUtils.isBlank(rptParams.getAccountid())?null:rptParams.getAccountid();
		  return getDbSvr(accountid);
    }
	  
	  public static DbSvr getDbSvr(String accountId) {
			return DbSvr.getDbService(accountId);
		 }
	
	public static String dropContainMark(String text){
		// Drops the first and last character, e.g. "\"QM\"" becomes QM; text shorter than two
		// characters makes substring throw.
		int len = text.length();
	   	 return text.substring(1,len-1);
	}
	
	public static InvoiceFormulaParam build(String formula,String type){
	    String parms[] = getInputFormulaParam(formula);
	    InvoiceFormulaParam invoiceFormulaParam = null;
	    // Arguments map by position 0 to 8, and type "jx" also reads index 9, so a jx formula
	    // needs ten arguments or the array access throws.
	    if("jx".equals(type)){
	    	invoiceFormulaParam = new JxfpParam();
	    	invoiceFormulaParam.setICheckResult(parms[9]);
	    }else{
	    	invoiceFormulaParam = new XxfpParam();
	    }
	    invoiceFormulaParam.setFetchType(parms[0]);
	    invoiceFormulaParam.setYear(parms[1]);
	    invoiceFormulaParam.setStartPeriod(parms[2]);
	    invoiceFormulaParam.setEndPeriod(parms[3]);
	    invoiceFormulaParam.setInvoiceStartNum(parms[4]);
	    invoiceFormulaParam.setInvoiceEndNum(parms[5]);
	    invoiceFormulaParam.setInvoiceType(parms[6]);
	    invoiceFormulaParam.setTaxNum(parms[7]);
	    invoiceFormulaParam.setTaxRate(parms[8]);
	    
	   
	    return invoiceFormulaParam;
	 }


	
	 public static String[] getInputFormulaParam(String formula){
		    int sIndex = formula.indexOf("(");
		    // Text from "(" on is kept so dropContainMark can strip the parentheses, which assumes
		    // the formula ends with ")"; with no "(", indexOf gives -1 and substring throws.
		    formula = formula.substring(sIndex);
		    formula = dropContainMark(formula);
		        
		    // The split ignores quotes, so a comma inside a quoted argument would cut it in two;
		    // F("a",2007) yields the quoted "a" and 2007 before unquoting.
		    String parms[] = formula.split(",");
         for(int i=0;i<parms.length;i++){
	        	String param = parms[i];
	        	// A piece is unquoted only if its very first character is a double quote, so a
	        	// leading space keeps the quotes.
	        	if(param.indexOf("\"")==0)
	        		parms[i]=dropContainMark(param);  	 
	        }
		    return parms;
	 }
	 
	 public static Map getInputFormulaParamMap(String formula,ReportParams rptParams){
		    int sIndex = formula.indexOf("(");
		    String name= formula.substring(0,sIndex);
		    
		    CustomFormulaService customFormulaService = (CustomFormulaService)Context.getBean("customFormulaService");
		    	
		    // The definition's parameter list sets which name each positional argument gets.
		    CustomFormula cusFormula = customFormulaService.getFormulaByName(name);
		    List<CustomFormulaParam> cusFormulaParams = cusFormula.getCustomParams();
		    
		    String parms[] = getInputFormulaParam(formula);
		    
		    Map map = new HashMap();
		    for(int i=0;i<cusFormulaParams.size();i++){
		    	// Returns early when the formula gave fewer arguments than the definition
		    	// declares, and arguments beyond the declared count are ignored.
		    	if(parms==null||parms.length==0||i>(parms.length-1))return map;
		    	if(parms[i]==null)continue;
		    	CustomFormulaParam  cusFormulaParam = cusFormulaParams.get(i);
		    	String paramName = cusFormulaParam.getEnglishName();
		    	int type = cusFormulaParam.getType(); 
		    	
		    	// "0" and "" count as not given, and then only the five period and date types take
		    	// a value from the report; e.g. a "0" year argument becomes getIrptyear(), while
		    	// other types leave the key out.
		    	if(!"0".equals(parms[i])&&!"".equals(parms[i])){
		    		map.put(paramName, parms[i]);
		    		continue;
		    	}else{
		    		if(type==CustomFormulaParamType.iyear)map.put(paramName,rptParams.getIrptyear());
		    		if(type==CustomFormulaParamType.istartperiod)map.put(paramName,rptParams.getIstartperiod());
		    		if(type==CustomFormulaParamType.iendperiod)map.put(paramName,rptParams.getIendperiod());
		    		if(type==CustomFormulaParamType.dstartdate)map.put(paramName,rptParams.getDstartdate());
		    		if(type==CustomFormulaParamType.denddate)map.put(paramName,rptParams.getDenddate());
		    	}
		    }
		    
		    return map;
	 }
	 
	


}
