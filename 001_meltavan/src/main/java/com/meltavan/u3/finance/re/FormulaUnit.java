package com.meltavan.u3.finance.re;

import com.meltavan.platform.util.Context;
import com.meltavan.u3.finance.re.forge.FormulaForge;

/**
 * One formula taken out of a cell's expression: the id of the formula (its bean) and the formula
 * text, evaluated by that formula.
 */
public class FormulaUnit {

	private String id;

	private String text;

	public static FormulaUnit build(String id, String text) {
		FormulaUnit unit = new FormulaUnit();
		unit.id = id;
		unit.text = text;
		return unit;
	}

	/** The value of a query formula for the report's parameters. */
	public Object evaluate(ReportParams params) throws Exception {
		return formula().evaluate(text, params);
	}

	/** The value of a program formula for the cell it stands in. */
	public Object evaluate(Cell cell) throws Exception {
		return formula().evaluate(text, cell);
	}

	/**
	 * The formula bean of that id; where the id names no bean, the formula of that id among the
	 * formula forge's formulas.
	 */
	private BasicFormula formula() {
		try {
			return (BasicFormula) Context.getBean(id);
		} catch (RuntimeException e) {
			FormulaForge forge = (FormulaForge) Context.getBean("formulaForge");
			for (BasicFormula formula : forge.getFormulas()) {
				if (id.equals(formula.getId())) {
					return formula;
				}
			}
			throw e;
		}
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}
}
