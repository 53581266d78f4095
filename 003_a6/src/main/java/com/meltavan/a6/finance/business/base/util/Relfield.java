/*
 * Serializable pair of String properties, relfield and selfield, with plain accessors and no
 * checks; both stay null until set.
 */
package com.meltavan.a6.finance.business.base.util;

import java.io.Serializable;

public class Relfield implements Serializable {

	private static final long serialVersionUID = -140911903478037180L;
	
    private String relfield;
    
    private String selfield;


	public String getRelfield() {
		return relfield;
	}

	public void setRelfield(String relfield) {
		this.relfield = relfield;
	}

	public String getSelfield() {
		return selfield;
	}

	public void setSelfield(String selfield) {
		this.selfield = selfield;
	}

}
