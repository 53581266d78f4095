/*
 * Serializable holder of table and display settings plus two raw ArrayLists, flagvalues and
 * relfields, with plain accessors and no logic.
 */
package com.meltavan.a6.finance.business.base.util;

import java.io.Serializable;
import java.util.ArrayList;

public class RelatingDelete implements Serializable {


	/**
	 * Fixed so that earlier serialized instances still load; changing it breaks their
	 * deserialization.
	 */
	private static final long serialVersionUID = -140911903478037275L;
	
    private String tablename;
    
    private String tablecnname;
    
    private String showfield;
    
    private String showfieldcnname;

    private String flagname;
    
    /**
     * Both lists are raw, so any element type is accepted. Getters return the stored list and
     * setters keep the caller's list, so holder and caller share later changes.
     */
    private ArrayList flagvalues;
    
    private ArrayList relfields;


	public ArrayList getRelfields() {
		return relfields;
	}

	public void setRelfields(ArrayList relfields) {
		this.relfields = relfields;
	}

	public String getShowfield() {
		return showfield;
	}

	public void setShowfield(String showfield) {
		this.showfield = showfield;
	}

	public String getShowfieldcnname() {
		return showfieldcnname;
	}

	public void setShowfieldcnname(String showfieldcnname) {
		this.showfieldcnname = showfieldcnname;
	}

	public String getTablecnname() {
		return tablecnname;
	}

	public void setTablecnname(String tablecnname) {
		this.tablecnname = tablecnname;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}
	
	public String getFlagname() {
		return flagname;
	}

	public void setFlagname(String flagname) {
		this.flagname = flagname;
	}

	public ArrayList getFlagvalues() {
		return flagvalues;
	}

	public void setFlagvalues(ArrayList flagvalues) {
		this.flagvalues = flagvalues;
	}

}
