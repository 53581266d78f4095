/*
 * Computes an invoice formula's value by running one database query per range and summing the
 * results. The formula object parses the text and gives the range list and the SQL id, and that id
 * selects the SQL from its map. Each range runs with the same optional filters plus its own period
 * or date bounds, and the first row's amount is added to a BigDecimal total. An empty range list
 * yields zero.
 */
package com.meltavan.a6.ftc.tr.formula.invoice;

import com.meltavan.a6.ftc.intax.util.NumberUtil;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.db.SqlInfo;
import com.meltavan.platform.system.security.admin.action.EncryptUtil;
import com.meltavan.u3.finance.re.ReportParams;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class InvoiceFormulaCaculator {
	
	/**
	 * Supplies the parsing, ranges, SQL id and SQL map, and every step of evaluate calls into it.
	 */
	public IInvoiceFormula invoiceFormula;
	
	public InvoiceFormulaCaculator(IInvoiceFormula invoiceFormula){
		this.invoiceFormula = invoiceFormula;
	}
	
	/**
	 * 
	 * @param strForm  -- 公式
	 * @param reportParam --反算参数
	 * @return 
	 */
	public Object evaluate(String strForm, ReportParams reportParam) throws Exception{
		
		InvoiceFormulaParam param = invoiceFormula.buildInvoiceParam(strForm);
		List<PeriodRange> cacuParams = invoiceFormula.getCacuParam(param, reportParam);
		String sqlId = invoiceFormula.getExeSqlid(param, reportParam);
		// The SQL id must be a key of the map given to setSqlMap, because the looked-up value is
		// dereferenced at once.
		String exeSql = invoiceFormula.getSqlMap().get(sqlId).toString();
		DbSvr db = DbSvr.getDbService(null);//本地连接
		BigDecimal total = new BigDecimal(0);
		SqlInfo sInfo = null;
		Object amount = null;
		Map paramsMap = null;
		List<Map> list = null;
		for (PeriodRange range : cacuParams) {
			paramsMap = new HashMap();
			String invoiceType = param.getInvoiceType();
			String taxNum = param.getTaxNum();
			String startInvoiceCode = param.getInvoiceStartNum();
			String endInvoiceCode = param.getInvoiceEndNum();
			String taxRate = param.getTaxRate();
			String iCheckResult = param.getICheckResult();
			// Blank or null filters are left out of the map instead of being passed as empty
			// values; taxNum goes in under the key supTaxNo.
			if(StringUtils.isNotBlank(invoiceType)){
				paramsMap.put("invoiceType", invoiceType);
			}
			if(StringUtils.isNotBlank(taxNum)){
				paramsMap.put("supTaxNo", taxNum);
			}
			if(StringUtils.isNotBlank(startInvoiceCode)){
				paramsMap.put("startInvoiceCode", startInvoiceCode);
			}
			if(StringUtils.isNotBlank(endInvoiceCode)){
				paramsMap.put("endInvoiceCode", endInvoiceCode);
			}
			if(StringUtils.isNotBlank(taxRate)){
				paramsMap.put("taxRate", taxRate);
			}
			if(StringUtils.isNotBlank(iCheckResult)){
				paramsMap.put("iCheckResult", iCheckResult);
			}
			paramsMap.put("startPeriod", range.getStartPeriod());//开始期间
			paramsMap.put("endPeriod", range.getEndPeriod());//结束期间
			paramsMap.put("year", range.getYear());//年平衡唯一年，查询日期范围时无需
			//参数转义
			sInfo = new SqlInfo(exeSql);
            //需加密解密情况必须调用解密查询方法
            list = EncryptUtil.query(db, sInfo.getEso(paramsMap));
			// Only the first row's amt column counts, so the query must return at least one row
			// for each range.
			Map amtMap = list.get(0);
			amount = amtMap.get("amt");
			total = total.add(NumberUtil.toBigDecimal(amount));
			
		}
		return total;
		
	}

}
