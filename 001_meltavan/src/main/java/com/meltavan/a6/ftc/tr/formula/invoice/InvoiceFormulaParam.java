/*
 * Holds the parsed arguments of an invoice formula as strings. year, startPeriod and endPeriod
 * drive ParamComparer: "0" means the report's own value, a signed number is an offset or an
 * absolute value, and a month.day value switches to date mode. The remaining filters reach the
 * query only when not blank. Because the class is abstract, it is created through a subclass such
 * as JxfpParam or XxfpParam.
 */
package com.meltavan.a6.ftc.tr.formula.invoice;

public abstract class InvoiceFormulaParam {
	
	private String year;
	private String startPeriod;
	private String endPeriod;
	/**
	 * First part of the SQL id; getCacuSqlId appends a dot and a mode suffix to it.
	 */
	private String fetchType;
	private String invoiceStartNum;
	private String invoiceEndNum;
	private String invoiceType;
	private String taxNum;
	
	private String taxRate;
	
	
	private String iCheckResult;
	
	
	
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
