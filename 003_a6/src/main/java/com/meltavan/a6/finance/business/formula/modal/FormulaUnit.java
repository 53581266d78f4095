/*
 * Pairs a formula id with formula text and a name; build makes one from the id and the text. Both
 * evaluate methods resolve the id to a BasicFormula in the application context and hand it the
 * text. One passes report parameters; the other passes a cell and report.
 */
package com.meltavan.a6.finance.business.formula.modal;

import com.meltavan.a6.finance.business.formula.service.FormulaForge;
import com.meltavan.a6.finance.business.report.modal.Cell;
import com.meltavan.a6.finance.business.report.modal.Report;
import com.meltavan.a6.finance.business.report.modal.ReportParams;
import com.meltavan.platform.util.Context;

import java.util.Iterator;
import java.util.List;

public class FormulaUnit {
    public static FormulaUnit build(String id, String text) {
        FormulaUnit unit = new FormulaUnit();
        unit.setId(id);
        unit.setText(text);
        return unit;
    }

    /**
     * Looks the formula up as a context bean by id. If that lookup throws, it evaluates the first
     * formula from formulaForge with a matching id. The id must match one of the two, or the
     * bean lookup error is rethrown.
     */
    public Object evaluate(ReportParams rptParams) throws Exception {
    	BasicFormula formula = null;
    	try {
    		Object bean = Context.getBean(id);
    		// A bean of another type makes this cast throw, which also sends control to the forge
    		// search below.
    		formula = (BasicFormula)bean;
    	} catch (Exception e) {
    		FormulaForge forge = (FormulaForge)Context.getBean("formulaForge");
    		List<BasicFormula> formulas = forge.getFormulas();
    		for (Iterator iterator = formulas.iterator(); iterator.hasNext();) {
    			BasicFormula sqlFormula = (BasicFormula) iterator.next();
    			String formulaId = sqlFormula.getId();
    			if (formulaId.equals(id)) {
    				return (formula = sqlFormula).evaluate(text, rptParams);
    			}
    		}    		
    		// The original lookup error is rethrown, not a not-found error of its own.
    		throw e;
    	}
        return formula.evaluate(text, rptParams);
    }
    public Object evaluate(Cell cell, Report report) throws Exception {
        // No forge fallback here: if the id names no usable bean, the lookup or cast error goes
        // straight to the caller.
        BasicFormula formula = (BasicFormula)Context.getBean(id);

        return formula.evaluate(text, cell, report);
    }

    private String id;
    private String name;
    private String text;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

}
