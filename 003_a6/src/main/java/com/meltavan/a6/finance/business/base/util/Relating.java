/*
 * Serializable holder of a tablename and a raw ArrayList relfields. The getter returns the stored
 * list itself, so changes made by a caller show up here.
 */
package com.meltavan.a6.finance.business.base.util;

import java.io.Serializable;
import java.util.ArrayList;

public class Relating implements Serializable {

	private static final long serialVersionUID = -140911903478037180L;
	
    private String tablename;
    
    private ArrayList relfields;


	public ArrayList getRelfields() {
		return relfields;
	}

	public void setRelfields(ArrayList relfields) {
		this.relfields = relfields;
	}

	public String getTablename() {
		return tablename;
	}

	public void setTablename(String tablename) {
		this.tablename = tablename;
	}

}
