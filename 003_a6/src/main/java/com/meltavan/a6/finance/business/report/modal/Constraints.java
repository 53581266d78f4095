/*
 * Plain holder for two check strings, one for SQL formulas and one for program formulas, with only
 * getters and setters.
 */
package com.meltavan.a6.finance.business.report.modal;

public class Constraints {
	
	private String sqlFormulaCheck;
	private String prgramFormulaCheck;
	
	public String getSqlFormulaCheck() {
		return sqlFormulaCheck;
	}
	public void setSqlFormulaCheck(String sqlFormulaCheck) {
		this.sqlFormulaCheck = sqlFormulaCheck;
	}
	public String getPrgramFormulaCheck() {
		return prgramFormulaCheck;
	}
	public void setPrgramFormulaCheck(String prgramFormulaCheck) {
		this.prgramFormulaCheck = prgramFormulaCheck;
	}
	
}
