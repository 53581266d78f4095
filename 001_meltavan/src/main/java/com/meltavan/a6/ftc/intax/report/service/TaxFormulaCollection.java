/*
 * Holds a list of formulas alongside a list of report variables. The setters store the given list
 * references, and the getters return those same references.
 */
package com.meltavan.a6.ftc.intax.report.service;

import com.meltavan.u3.finance.re.BasicFormula;
import com.meltavan.u3.finance.re.var.IReportVar;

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
