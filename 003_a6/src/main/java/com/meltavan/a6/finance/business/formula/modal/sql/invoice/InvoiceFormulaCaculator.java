/*
 * Evaluates an invoice formula in steps driven by the injected IInvoiceFormula: it parses the text
 * into a parameter object, splits the period into ranges, chooses a SQL id and looks up its SQL
 * text. The SQL then runs once per range with the non-blank parameters plus that range's year and
 * periods, and the "amt" value of each result's first row is added to a running total.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.invoice;

import com.meltavan.a6.finance.business.formula.modal.IInvoiceFormula;
import com.meltavan.a6.finance.business.invoice.encrype.EncryptUtil;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.a6.finance.business.util.NumberUtil;
import com.meltavan.a6.finance.business.util.PeriodRange;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.Eso;
import com.meltavan.platform.db.SqlInfo;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class InvoiceFormulaCaculator {
	

	/**
	 * Supplies the parsing, the period ranges, the SQL id and the SQL map; evaluate reads it but
	 * never replaces it.
	 */
	public IInvoiceFormula invoiceFormula;
	public InvoiceFormulaCaculator(IInvoiceFormula invoiceFormula){
		this.invoiceFormula = invoiceFormula;
	}
	
	
	public Object evaluate(String formula,ReportParams rptParams) throws Exception {
		 InvoiceFormulaParam invoiceFormulaParam = invoiceFormula.buildInvoiceParam(formula);
		 List<PeriodRange> lstRanges = invoiceFormula.getCacuParam(invoiceFormulaParam,rptParams);
		 String exeSqlid = invoiceFormula.getExeSqlid(invoiceFormulaParam,rptParams);
		 
		 Map sqlMap = invoiceFormula.getSqlMap();
		 // The SQL map must hold the chosen id, or get returns null and toString throws.
		 String sql = sqlMap.get(exeSqlid).toString();
		 
		 DbSvr dbSvr =DbSvr.getDbService(null);
		 
		 // The total starts at zero, so an empty range list yields 0.
		 BigDecimal result = new BigDecimal(0);
		 for (PeriodRange period : lstRanges) {
			 Map<String,Object> param = new HashMap<String,Object>();
			 
			 String invoiceType = invoiceFormulaParam.getInvoiceType();
			 String supTaxNo = invoiceFormulaParam.getTaxNum();
			 String startInvoiceCode = invoiceFormulaParam.getInvoiceStartNum();
			 String endInvoiceCode = invoiceFormulaParam.getInvoiceEndNum();
			 String taxRate = invoiceFormulaParam.getTaxRate();
			 String iCheckResult =invoiceFormulaParam.getICheckResult();
			 String iDutiable = invoiceFormulaParam.getIDutiable();
			 String iRebateLevied = invoiceFormulaParam.getIRebateLevied();
			 String fixedAssets = invoiceFormulaParam.getFixedAssets();
			 
			 // Blank values are left out of the map entirely, so the SQL gets no key for them
			 // rather than an empty one.
			 if(StringUtils.isNotBlank(invoiceType))param.put("invoiceType", invoiceType);
			 if(StringUtils.isNotBlank(supTaxNo))param.put("supTaxNo", supTaxNo);
			 if(StringUtils.isNotBlank(startInvoiceCode))param.put("startInvoiceCode", startInvoiceCode);
			 if(StringUtils.isNotBlank(endInvoiceCode))param.put("endInvoiceCode", endInvoiceCode);
			 if(StringUtils.isNotBlank(taxRate)){
				 BigDecimal tax = NumberUtil.toBigDecimal(taxRate);
				 // The rate is scaled by 100 and truncated, e.g. "0.17" gives 17 and "0.135" gives
				 // 13.
				 int iTax = tax.multiply(BigDecimal.TEN).multiply(BigDecimal.TEN).intValue();
				 param.put("taxRate", iTax);
			 }
			 if(StringUtils.isNotBlank(iCheckResult))param.put("iCheckResult", iCheckResult);
			 if(StringUtils.isNotBlank(iDutiable))param.put("iDutiable", iDutiable);
			 if(StringUtils.isNotBlank(iRebateLevied))param.put("iRebateLevied", iRebateLevied);
			 if(StringUtils.isNotBlank(fixedAssets)){
				 // Value 1 is sent as -1 and every other integer as 1, and text that is not an
				 // integer throws NumberFormatException.
				 if(Integer.valueOf(fixedAssets).equals(1))fixedAssets="-1";
				 else fixedAssets="1";
				 param.put("fixedAssets", fixedAssets);
			 }
			 
			 param.put("startPeriod", period.getStartPeriod());
			 param.put("endPeriod", period.getEndPeriod());
			 param.put("year", period.getYear());
			 
			 SqlInfo sqlInfo = new SqlInfo(sql);
			 Eso exeSql = sqlInfo.getEso(param);
			
			 List data =  EncryptUtil.query(dbSvr, exeSql);
			 // Only the first row is read, so a query that returns no rows makes get(0) throw.
			 Map dataMap = (Map) data.get(0);
			 BigDecimal b = NumberUtil.toBigDecimal(dataMap.get("amt"));
			//把传入的参数符合条件的值，在指定期间范围内的和
			 result = result.add(b);
		}

		 return result;
				
	}
	
	

}
