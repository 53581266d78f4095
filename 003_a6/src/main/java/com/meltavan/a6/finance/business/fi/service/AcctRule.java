/*
 * Holds one account replacement: the updaters swap whole-word occurrences of oldAcct for newAcct,
 * using oldAcct as a regex fragment and newAcct as replacement text.
 */
package com.meltavan.a6.finance.business.fi.service;

public class AcctRule {
	private String oldAcct;
	private String newAcct;

	public AcctRule(){
		
	}
	
	public AcctRule(String oldAcct, String newAcct) {
		super();
		this.oldAcct = oldAcct;
		this.newAcct = newAcct;
	}

	public String getOldAcct() {
		return oldAcct;
	}

	public void setOldAcct(String oldAcct) {
		this.oldAcct = oldAcct;
	}

	public String getNewAcct() {
		return newAcct;
	}

	public void setNewAcct(String newAcct) {
		this.newAcct = newAcct;
	}

}
