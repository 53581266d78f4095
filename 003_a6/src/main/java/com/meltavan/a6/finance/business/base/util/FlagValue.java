/*
 * Serializable pair of String properties, flagvalue and flagshow, with plain accessors. Both stay
 * null until set, and the code does not tie one to the other.
 */
package com.meltavan.a6.finance.business.base.util;

import java.io.Serializable;

public class FlagValue implements Serializable {

	private static final long serialVersionUID = -140911903478035181L;
	
    private String flagvalue;
    
    private String flagshow;

	public String getFlagshow() {
		return flagshow;
	}

	public void setFlagshow(String flagshow) {
		this.flagshow = flagshow;
	}

	public String getFlagvalue() {
		return flagvalue;
	}

	public void setFlagvalue(String flagvalue) {
		this.flagvalue = flagvalue;
	}

}
