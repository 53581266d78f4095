/*
 * Holds one account type row as plain bean properties. Account carries it through setAccountType
 * and getAccountType.
 */
package com.meltavan.a6.finance.business.base.model;

import com.meltavan.a6.finance.business.model.BaseModel;

/**
 * This class has only the implicit no-arg constructor and no Map constructor. Values therefore
 * arrive only through the setters, and any int left unset stays 0.
 */
public class AccountType extends BaseModel{
	
	private String ccode;
	private String cname;
	private String cnameen;
	/**
	 * ileaf, iright and iprolo are raw ints with no boolean helpers in this class, unlike
	 * Account's exact-1 checks, so any test of them is left to the caller.
	 */
	private int ileaf;
	private int iright;
	private String cparentid;
	private int istatus;
	private int iprolo;
	private String ctimestamp;
	
	public String getCcode() {
		return ccode;
	}
	
	public void setCcode(String ccode) {
		this.ccode = ccode;
	}
	
	public String getCname() {
		return cname;
	}
	
	public void setCname(String cname) {
		this.cname = cname;
	}
	
	public String getCnameen() {
		return cnameen;
	}
	
	public void setCnameen(String cnameen) {
		this.cnameen = cnameen;
	}
	
	public int getIleaf() {
		return ileaf;
	}
	
	public void setIleaf(int ileaf) {
		this.ileaf = ileaf;
	}
	
	public int getIright() {
		return iright;
	}
	
	public void setIright(int iright) {
		this.iright = iright;
	}
	
	public String getCparentid() {
		return cparentid;
	}
	
	public void setCparentid(String cparentid) {
		this.cparentid = cparentid;
	}
	
	public int getIstatus() {
		return istatus;
	}
	
	public void setIstatus(int istatus) {
		this.istatus = istatus;
	}
	
	public int getIprolo() {
		return iprolo;
	}
	
	public void setIprolo(int iprolo) {
		this.iprolo = iprolo;
	}
	
	public String getCtimestamp() {
		return ctimestamp;
	}
	
	public void setCtimestamp(String ctimestamp) {
		this.ctimestamp = ctimestamp;
	}
}
