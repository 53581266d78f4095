/*
 * Serializable profit statement bean: a Btxx header and a list of LrbMxxx body rows. It is the
 * type LrbReport.getModel produces from XML.
 */
package com.meltavan.u3.finance.re.provider;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 利润表的表体，名为MXXX。利润表模板类
 */
public class LrbModel implements IReportModel, Serializable {
	
	private static final long serialVersionUID = -7881011780793050445L;
	
	//报表的表头
	private Btxx btxx;
	//报表的表体
	private ArrayList<LrbMxxx> mxxx;

	public Btxx getBtxx() {
		return btxx;
	}

	public void setBtxx(Btxx btxx) {
		this.btxx = btxx;
	}

	public ArrayList<LrbMxxx> getMxxx() {
		return mxxx;
	}

	public void setMxxx(ArrayList<LrbMxxx> mxxx) {
		this.mxxx = mxxx;
	}
}
