/*
 * Lookup of custom formulas: all of them, one by id, or one by name.
 */
package com.meltavan.a6.finance.business.formula.interf;

import com.meltavan.a6.finance.business.formula.modal.CustomFormula;

import java.util.List;

public interface ICustomFormulaDAO {
	public List<CustomFormula> getFormulas();

	public CustomFormula getFormula(String id);

	public CustomFormula getFormulaByName(String name);
}
