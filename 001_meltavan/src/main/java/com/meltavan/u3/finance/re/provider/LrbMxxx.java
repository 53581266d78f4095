/*
 * One body row of the profit statement, holding the item name, line number, current-month amount
 * and year-to-date amount, all kept as strings in LrbModel's mxxx list.
 */
package com.meltavan.u3.finance.re.provider;

import java.io.Serializable;

public class LrbMxxx implements Serializable{

	private static final long serialVersionUID = -5668156865212803435L;
	//项目名称
	private String xmmc;
	//报表数据计算出的栏次
	private String lc;
	//本月数
	private String bys;
	//本年累计
	private String bnlj;

	public String getXmmc() {
		return xmmc;
	}

	public void setXmmc(String xmmc) {
		this.xmmc = xmmc;
	}

	public String getLc() {
		return lc;
	}

	public void setLc(String lc) {
		this.lc = lc;
	}

	public String getBnlj() {
		return bnlj;
	}

	public void setBnlj(String bnlj) {
		this.bnlj = bnlj;
	}

	public String getBys() {
		return bys;
	}

	public void setBys(String bys) {
		this.bys = bys;
	}
}
