/*
 * Serializable container for one report: a Btxx object and a list of ZcfzbMxxx entries, which
 * ZcfzbReport.getModel obtains by casting the result of MappingUtil.unmarshall.
 */
package com.meltavan.u3.finance.re.provider;

import java.io.Serializable;
import java.util.ArrayList;

public class ZcfzbModel implements Serializable {
	private static final long serialVersionUID = 4236099529650270619L;

	private Btxx btxx;

	private ArrayList<ZcfzbMxxx> mxxx;

	public Btxx getBtxx() {
		return btxx;
	}

	public void setBtxx(Btxx btxx) {
		this.btxx = btxx;
	}

	public ArrayList<ZcfzbMxxx> getMxxx() {
		return mxxx;
	}

	public void setMxxx(ArrayList<ZcfzbMxxx> mxxx) {
		this.mxxx = mxxx;
	}

}
