/*
 * Holds one voucher's header values together with its VoucherLine and VoucherBill lists, through
 * plain getters and setters that do no checking. Any field never set stays null. The lists are
 * kept by reference, so later changes a caller makes through either list show up here.
 */
package com.meltavan.a6.finance.business.voucher.camodel;

import com.meltavan.a6.finance.business.model.BaseModel;
import com.meltavan.a6.finance.business.voucher.model.VoucherBill;

import java.sql.Date;
import java.util.List;

public class Voucher extends BaseModel {
	private String sysname;
	private String cremark;
	private String csystype;
	private Date dtrancate;
	private String ccreatorguid;
	private String cCreatorName;
	private String cvoutypeguid;
	
	/**
	 * Both lists start as null rather than empty, so iterating getLines or getBills on a fresh
	 * Voucher throws NullPointerException unless the caller checks for null first.
	 */
	private List<VoucherLine> lines;
	private List<VoucherBill> bills;

	public String getSysname() {
		return sysname;
	}

	public void setSysname(String sysname) {
		this.sysname = sysname;
	}

	public String getCremark() {
		return cremark;
	}

	public void setCremark(String cremark) {
		this.cremark = cremark;
	}

	public String getCsystype() {
		return csystype;
	}

	public void setCsystype(String csystype) {
		this.csystype = csystype;
	}

	public Date getDtrancate() {
		return dtrancate;
	}

	public void setDtrancate(Date dtrancate) {
		this.dtrancate = dtrancate;
	}

	public String getCcreatorguid() {
		return ccreatorguid;
	}

	public void setCcreatorguid(String ccreatorguid) {
		this.ccreatorguid = ccreatorguid;
	}

	/**
	 * JavaBeans introspection reads this property as CCreatorName, not cCreatorName, because the
	 * getter is getCCreatorName.
	 */
	public String getCCreatorName() {
		return cCreatorName;
	}

	public void setCCreatorName(String creatorName) {
		cCreatorName = creatorName;
	}

	public String getCvoutypeguid() {
		return cvoutypeguid;
	}

	public void setCvoutypeguid(String cvoutypeguid) {
		this.cvoutypeguid = cvoutypeguid;
	}

	public List<VoucherLine> getLines() {
		return lines;
	}

	public void setLines(List<VoucherLine> lines) {
		this.lines = lines;
	}

	public List<VoucherBill> getBills() {
		return bills;
	}

	public void setBills(List<VoucherBill> bills) {
		this.bills = bills;
	}

}
