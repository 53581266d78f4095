/*
 * Base for invoice formulas. evaluate hands this object to a new InvoiceFormulaCaculator, which
 * calls back into it for parsing, ranges, the SQL id and the SQL text. Subclasses supply only
 * buildInvoiceParam; ranges and the SQL id come from ParamComparer, and the SQL text comes from
 * the map stored here.
 */
package com.meltavan.a6.ftc.tr.formula.invoice;

import com.meltavan.u3.finance.re.ReportParams;
import com.meltavan.u3.finance.re.SqlFormula;
import com.meltavan.u3.finance.re.formula.acct.ParseException;

import java.util.List;
import java.util.Map;

public abstract class InvoiceFormula extends SqlFormula implements IInvoiceFormula {

	
	/**
	 * Must be set before evaluate; keys are SQL ids as built by getExeSqlid, and values give the
	 * SQL text through toString.
	 */
	private Map sqlMap;
	
	
	@Override
	public Object evaluate(String strForm, ReportParams reportParam) throws Exception {
		// A new calculator per call, so no state carries over between evaluations.
		InvoiceFormulaCaculator caculator = new InvoiceFormulaCaculator(this);
		return caculator.evaluate(strForm, reportParam);
	}
	
	@Override
	public boolean validate() {
		return false;
	}
	
	@Override
	public String compiler(String compilerString, ReportParams reportParam)
			throws ParseException {
		return null;
	}
	
	@Override
	public Map getSqlMap() {
		return sqlMap;
	}

	@Override
	public void setSqlMap(Map sqlMap) {
		this.sqlMap = sqlMap;
	}
	
	

	public abstract InvoiceFormulaParam buildInvoiceParam(String p);
	
	public List<PeriodRange> getCacuParam(InvoiceFormulaParam ifp,ReportParams params){
		return ParamComparer.getCacuParam(ifp, params);
	}
	
	public String getExeSqlid(InvoiceFormulaParam ifp,ReportParams params){
		return ParamComparer.getCacuSqlId(ifp, params);
	}
}
