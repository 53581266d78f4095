/*
 * Holds the arguments of an invoice formula as strings, kept as written in the formula text. build
 * in this package's FormulaUtil fills fetchType through taxRate from positions 0 to 8, and it
 * fills iCheckResult only for type "jx". InvoiceFormulaCaculator reads the values and adds only
 * the non-blank ones to its query parameters.
 */
package com.meltavan.a6.finance.business.formula.modal.sql.invoice;

public abstract class InvoiceFormulaParam {
	
  /**
   * The calculator takes the year and periods for its queries from each range that getCacuParam
   * returns, not from these fields directly.
   */
  private String year;
  private String startPeriod;
  private String endPeriod;
  private String fetchType;
  private String invoiceStartNum;
  private String invoiceEndNum;
  private String invoiceType;
  private String taxNum;
  /**
   * Stored as a decimal string, which the calculator multiplies by 100 and truncates to an int
   * before querying.
   */
  private String taxRate;
  /**
   * Filled from the tenth formula argument, and only when build runs with type "jx".
   */
  private String iCheckResult;
  private String iRebateLevied;
  private String iDutiable;
  /**
   * Expected as an integer string; the calculator sends 1 as -1 and any other value as 1.
   */
  private String fixedAssets;
  
	public String getFixedAssets() {
	return fixedAssets;
}
public void setFixedAssets(String fixedAssets) {
	this.fixedAssets = fixedAssets;
}
public String getIRebateLevied() {
	return iRebateLevied;
}
public void setIRebateLevied(String rebateLevied) {
	iRebateLevied = rebateLevied;
}
public String getIDutiable() {
	return iDutiable;
}
public void setIDutiable(String dutiable) {
	iDutiable = dutiable;
}
public String getICheckResult() {
	return iCheckResult;
}
public void setICheckResult(String iCheckResult) {
	this.iCheckResult = iCheckResult;
}
	public String getTaxRate() {
		return taxRate;
	}
	public void setTaxRate(String taxRate) {
		this.taxRate = taxRate;
	}
	public String getYear() {
		return year;
	}
	public void setYear(String year) {
		this.year = year;
	}
	public String getStartPeriod() {
		return startPeriod;
	}
	public void setStartPeriod(String startPeriod) {
		this.startPeriod = startPeriod;
	}
	public String getEndPeriod() {
		return endPeriod;
	}
	public void setEndPeriod(String endPeriod) {
		this.endPeriod = endPeriod;
	}
	public String getFetchType() {
		return fetchType;
	}
	public void setFetchType(String fetchType) {
		this.fetchType = fetchType;
	}
	public String getInvoiceStartNum() {
		return invoiceStartNum;
	}
	public void setInvoiceStartNum(String invoiceStartNum) {
		this.invoiceStartNum = invoiceStartNum;
	}
	public String getInvoiceEndNum() {
		return invoiceEndNum;
	}
	public void setInvoiceEndNum(String invoiceEndNum) {
		this.invoiceEndNum = invoiceEndNum;
	}
	public String getInvoiceType() {
		return invoiceType;
	}
	public void setInvoiceType(String invoiceType) {
		this.invoiceType = invoiceType;
	}
	public String getTaxNum() {
		return taxNum;
	}
	public void setTaxNum(String taxNum) {
		this.taxNum = taxNum;
	}

}
