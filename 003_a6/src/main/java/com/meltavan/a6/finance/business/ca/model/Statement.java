/*
 * Carries one statement record as a plain bean that extends Bank and adds period, voucher,
 * summary, counterpart account and GUID fields. Each field has a getter and setter that store and
 * return the value unchanged, with no validation or defaults. getIexchrate and setIexchrate
 * override Bank's accessors and use this class's own iexchrate field, so calls on a Statement,
 * even through a Bank reference, read and write only that field.
 */
package com.meltavan.a6.finance.business.ca.model;

import java.math.BigDecimal;
import java.util.Date;

public class Statement extends Bank {
	/**
	 * Period and month are kept as strings, so no numeric range is enforced here.
	 */
	private String iperiod;
	private String imonth;
	private Date dvoudate;
	private BigDecimal iexchrate;
	/**
	 * cvoucherguid and cvouguid are separate fields, and setting one leaves the other unchanged.
	 */
	private String cvoucherguid;
	/**
	 * Voucher type is held three ways, as cvoutypeguid, cvoutypecode and cvoutypeid. Each is set
	 * on its own, with no check that they agree.
	 */
	private String cvoutypeguid;
	private String cvoutypecode;
	private String csummary;
	private String ctoacctguid;
	private String cvoutypeid;
	private String cvouguid;
	private String cvoucode;
	private String cremark;
	/**
	 * cdefine1 to cdefine3 are plain strings whose format this class does not check.
	 */
	private String cdefine1;

	private String cdefine2;

	private String cdefine3;

	private String ctoaccountrelation;
	
	private String currency;
	//对方银行账户guid

	private String ctobankacctguid;



	/**
	 * ccusguid through citemguid start as null and stay null until set; no getter supplies a
	 * default.
	 */
	private String ccusguid;

	private String csupguid;

	private String cdeptguid;

	private String cempguid;

	private String citemguid;

	public String getImonth() {
		return imonth;
	}

	public void setImonth(String imonth) {
		this.imonth = imonth;
	}

	public Date getDvoudate() {
		return dvoudate;
	}

	/**
	 * Keeps the Date reference it is given, so later changes to that Date object show through
	 * getDvoudate.
	 */
	public void setDvoudate(Date dvoudate) {
		this.dvoudate = dvoudate;
	}

	/**
	 * Overrides Bank's getter so the rate comes from this class's field, not from any value Bank
	 * keeps.
	 */
	@Override
	public BigDecimal getIexchrate() {
		return iexchrate;
	}

	@Override
	public void setIexchrate(BigDecimal iexchrate) {
		this.iexchrate = iexchrate;
	}

	public String getCvoucherguid() {
		return cvoucherguid;
	}

	public void setCvoucherguid(String cvoucherguid) {
		this.cvoucherguid = cvoucherguid;
	}
	public String getCvoutypeguid() {
		return cvoutypeguid;
	}

	public void setCvoutypeguid(String cvoutypeguid) {
		this.cvoutypeguid = cvoutypeguid;
	}

	public String getCvoutypecode() {
		return cvoutypecode;
	}

	public void setCvoutypecode(String cvoutypecode) {
		this.cvoutypecode = cvoutypecode;
	}

	public String getCsummary() {
		return csummary;
	}

	public void setCsummary(String csummary) {
		this.csummary = csummary;
	}

	public String getCtoacctguid() {
		return ctoacctguid;
	}

	public void setCtoacctguid(String ctoacctguid) {
		this.ctoacctguid = ctoacctguid;
	}

	public String getCvoutypeid() {
		return cvoutypeid;
	}

	public void setCvoutypeid(String cvoutypeid) {
		this.cvoutypeid = cvoutypeid;
	}

	public String getCvouguid() {
		return cvouguid;
	}

	public void setCvouguid(String cvouguid) {
		this.cvouguid = cvouguid;
	}

	public String getCvoucode() {
		return cvoucode;
	}

	public void setCvoucode(String cvoucode) {
		this.cvoucode = cvoucode;
	}

	public String getCremark() {
		return cremark;
	}

	public void setCremark(String cremark) {
		this.cremark = cremark;
	}

	public String getCdefine1() {
		return cdefine1;
	}

	public void setCdefine1(String cdefine1) {
		this.cdefine1 = cdefine1;
	}

	public String getCdefine2() {
		return cdefine2;
	}

	public void setCdefine2(String cdefine2) {
		this.cdefine2 = cdefine2;
	}

	public String getCdefine3() {
		return cdefine3;
	}

	public void setCdefine3(String cdefine3) {
		this.cdefine3 = cdefine3;
	}

	public String getCtoaccountrelation() {
		return ctoaccountrelation;
	}

	public void setCtoaccountrelation(String ctoaccountrelation) {
		this.ctoaccountrelation = ctoaccountrelation;
	}

	public String getCurrency() {
		return currency;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public String getCtobankacctguid() {
		return ctobankacctguid;
	}

	public void setCtobankacctguid(String ctobankacctguid) {
		this.ctobankacctguid = ctobankacctguid;
	}

	public String getIperiod() {
		return iperiod;
	}

	public void setIperiod(String iperiod) {
		this.iperiod = iperiod;
	}

	public String getCcusguid() {
		return ccusguid;
	}

	public void setCcusguid(String ccusguid) {
		this.ccusguid = ccusguid;
	}

	public String getCsupguid() {
		return csupguid;
	}

	public void setCsupguid(String csupguid) {
		this.csupguid = csupguid;
	}

	public String getCdeptguid() {
		return cdeptguid;
	}

	public void setCdeptguid(String cdeptguid) {
		this.cdeptguid = cdeptguid;
	}

	public String getCempguid() {
		return cempguid;
	}

	public void setCempguid(String cempguid) {
		this.cempguid = cempguid;
	}

	public String getCitemguid() {
		return citemguid;
	}

	public void setCitemguid(String citemguid) {
		this.citemguid = citemguid;
	}

}
