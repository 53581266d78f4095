/*
 * Holds one voucher line as a plain bean: a reference value, a summary, a date, two debit and two
 * credit BigDecimal amounts, a rate, and string reference values, ten of them numbered. Every
 * setter stores its argument as given, with no null check, rounding or scale change. Every getter
 * returns the stored value, so an unset field reads back as null.
 */
package com.meltavan.a6.finance.business.voucher.camodel;

import java.math.BigDecimal;
import java.sql.Date;

public class VoucherLine {
	/**
	 * cvouguid is the only field here that points to an owning record. Neither Voucher.setLines
	 * nor this class fills it in, so the code that builds the lines must set it.
	 */
	private String cvouguid;
	
	private String csummary;
	/**
	 * Amounts are BigDecimal and stay null until set, so code that sums them must handle null.
	 * Comparing two amounts with equals also compares scale: 1.0 and 1.00 are unequal, while
	 * compareTo returns 0.
	 */
	private BigDecimal idebitamt_f;
	private BigDecimal idebitamt;
	/**
	 * java.sql.Date, the same type as the Voucher header's date field.
	 */
	private Date dtrandate;
	private BigDecimal icreditamt_f;
	private BigDecimal icreditamt;
	private String cacctguid;
	private String ccurguid;
	/**
	 * Nothing in this class computes one amount from another or from icurrate. Each value is
	 * independent, so keeping them consistent is up to the code that sets them.
	 */
	private BigDecimal icurrate;
	/**
	 * Because the accessors are getCBankacctguid and setCBankacctguid, JavaBeans introspection
	 * names this property CBankacctguid, not cBankacctguid.
	 */
	private String cBankacctguid;
	private String csettletypeguid;
	private String csettleno;
	private String cdeptguid;
	private String cempguid;
	private String ccustguid;
	private String csupguid;
	/**
	 * The ten numbered values are separate fields rather than an array or list. Code that reads
	 * them all must call each getter by name, and an eleventh value would need its own field,
	 * getter and setter.
	 */
	private String caccitemguid1;
	private String caccitemguid2;
	private String caccitemguid3;
	private String caccitemguid4;
	private String caccitemguid5;
	private String caccitemguid6;
	private String caccitemguid7;
	private String caccitemguid8;
	private String caccitemguid9;
	private String caccitemguid10;

	public String getCvouguid() {
		return cvouguid;
	}

	public void setCvouguid(String cvouguid) {
		this.cvouguid = cvouguid;
	}

	public String getCsummary() {
		return csummary;
	}

	public void setCsummary(String csummary) {
		this.csummary = csummary;
	}

	public BigDecimal getIdebitamt_f() {
		return idebitamt_f;
	}

	public void setIdebitamt_f(BigDecimal idebitamt_f) {
		this.idebitamt_f = idebitamt_f;
	}

	public BigDecimal getIdebitamt() {
		return idebitamt;
	}

	public void setIdebitamt(BigDecimal idebitamt) {
		this.idebitamt = idebitamt;
	}

	public Date getDtrandate() {
		return dtrandate;
	}

	public void setDtrandate(Date dtrandate) {
		this.dtrandate = dtrandate;
	}

	public BigDecimal getIcreditamt_f() {
		return icreditamt_f;
	}

	public void setIcreditamt_f(BigDecimal icreditamt_f) {
		this.icreditamt_f = icreditamt_f;
	}

	public BigDecimal getIcreditamt() {
		return icreditamt;
	}

	public void setIcreditamt(BigDecimal icreditamt) {
		this.icreditamt = icreditamt;
	}

	public String getCacctguid() {
		return cacctguid;
	}

	public void setCacctguid(String cacctguid) {
		this.cacctguid = cacctguid;
	}

	public String getCcurguid() {
		return ccurguid;
	}

	public void setCcurguid(String ccurguid) {
		this.ccurguid = ccurguid;
	}

	public BigDecimal getIcurrate() {
		return icurrate;
	}

	public void setIcurrate(BigDecimal icurrate) {
		this.icurrate = icurrate;
	}

	public String getCBankacctguid() {
		return cBankacctguid;
	}

	public void setCBankacctguid(String bankacctguid) {
		cBankacctguid = bankacctguid;
	}

	public String getCsettletypeguid() {
		return csettletypeguid;
	}

	public void setCsettletypeguid(String csettletypeguid) {
		this.csettletypeguid = csettletypeguid;
	}

	public String getCsettleno() {
		return csettleno;
	}

	public void setCsettleno(String csettleno) {
		this.csettleno = csettleno;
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

	public String getCcustguid() {
		return ccustguid;
	}

	public void setCcustguid(String ccustguid) {
		this.ccustguid = ccustguid;
	}

	public String getCsupguid() {
		return csupguid;
	}

	public void setCsupguid(String csupguid) {
		this.csupguid = csupguid;
	}

	public String getCaccitemguid1() {
		return caccitemguid1;
	}

	public void setCaccitemguid1(String caccitemguid1) {
		this.caccitemguid1 = caccitemguid1;
	}

	public String getCaccitemguid2() {
		return caccitemguid2;
	}

	public void setCaccitemguid2(String caccitemguid2) {
		this.caccitemguid2 = caccitemguid2;
	}

	public String getCaccitemguid3() {
		return caccitemguid3;
	}

	public void setCaccitemguid3(String caccitemguid3) {
		this.caccitemguid3 = caccitemguid3;
	}

	public String getCaccitemguid4() {
		return caccitemguid4;
	}

	public void setCaccitemguid4(String caccitemguid4) {
		this.caccitemguid4 = caccitemguid4;
	}

	public String getCaccitemguid5() {
		return caccitemguid5;
	}

	public void setCaccitemguid5(String caccitemguid5) {
		this.caccitemguid5 = caccitemguid5;
	}

	public String getCaccitemguid6() {
		return caccitemguid6;
	}

	public void setCaccitemguid6(String caccitemguid6) {
		this.caccitemguid6 = caccitemguid6;
	}

	public String getCaccitemguid7() {
		return caccitemguid7;
	}

	public void setCaccitemguid7(String caccitemguid7) {
		this.caccitemguid7 = caccitemguid7;
	}

	public String getCaccitemguid8() {
		return caccitemguid8;
	}

	public void setCaccitemguid8(String caccitemguid8) {
		this.caccitemguid8 = caccitemguid8;
	}

	public String getCaccitemguid9() {
		return caccitemguid9;
	}

	public void setCaccitemguid9(String caccitemguid9) {
		this.caccitemguid9 = caccitemguid9;
	}

	public String getCaccitemguid10() {
		return caccitemguid10;
	}

	public void setCaccitemguid10(String caccitemguid10) {
		this.caccitemguid10 = caccitemguid10;
	}

}
