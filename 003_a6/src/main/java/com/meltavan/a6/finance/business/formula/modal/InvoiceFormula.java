/*
 * SQL-based invoice formula that hands evaluation to an InvoiceFormulaCaculator built around
 * itself. It passes the period-range and SQL-id questions to static ParamComparer methods.
 * Subclasses supply only buildInvoiceParam, which parses the formula text; sqlMap is plain
 * per-instance state.
 */
package com.meltavan.a6.finance.business.formula.modal;

import com.meltavan.a6.finance.business.formula.cal.ParseException;
import com.meltavan.a6.finance.business.formula.modal.sql.invoice.InvoiceFormulaCaculator;
import com.meltavan.a6.finance.business.formula.modal.sql.invoice.InvoiceFormulaParam;
import com.meltavan.a6.finance.business.formula.modal.sql.invoice.ParamComparer;
import com.meltavan.a6.finance.business.util.PeriodRange;
import com.meltavan.a6.finance.business.report.modal.ReportParams;

import java.util.List;
import java.util.Map;

public abstract class InvoiceFormula extends SqlFormula implements IInvoiceFormula {
    public Object evaluate(String formula, ReportParams rptParams) throws Exception {
    	// A new calculator is made on each call, so no state carries between evaluations except
    	// what this formula itself holds.
    	return new InvoiceFormulaCaculator(this).evaluate(formula, rptParams);
    }

    public boolean validate() {
        return false;
    }

    public String compiler(String formula, ReportParams rptParams) throws ParseException {
        return null;
    }
    
    private Map sqlMap;
    
    public Map getSqlMap() {
    	return sqlMap;
    }
    
    public void setSqlMap(Map map) {
    	sqlMap = map;
    }

    public abstract InvoiceFormulaParam buildInvoiceParam(String formula);
    
    public List<PeriodRange> getCacuParam(InvoiceFormulaParam invParam, ReportParams rptParams) {
    	return ParamComparer.getCacuParam(invParam, rptParams);
    }
    
    public String getExeSqlid(InvoiceFormulaParam invParam, ReportParams rptParams) {
    	return ParamComparer.getCacuSqlId(invParam, rptParams);
    }
    
}
