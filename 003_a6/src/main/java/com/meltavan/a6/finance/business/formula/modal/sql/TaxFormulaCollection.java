/*
 * Holds a list of formula objects and a list of report variables behind plain getters and setters.
 * The setters store the given list references directly, with no copying or validation.
 */
package com.meltavan.a6.finance.business.formula.modal.sql;

import com.meltavan.a6.finance.business.formula.modal.BasicFormula;
import com.meltavan.a6.finance.business.formula.modal.IReportVar;

import java.util.ArrayList;

public class TaxFormulaCollection {
	
	private ArrayList<BasicFormula> formulas;

	private ArrayList<IReportVar> reportvar;

	public ArrayList<BasicFormula> getFormulas() {
		return formulas;
	}

	
	public void setFormulas(ArrayList<BasicFormula> formulas) {
		this.formulas = formulas;
	}


	public ArrayList<IReportVar> getReportvar() {
		return reportvar;
	}


	public void setReportvar(ArrayList<IReportVar> reportvar) {
		this.reportvar = reportvar;
	}
	
	

}
