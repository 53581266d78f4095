package com.meltavan.a6.finance.business.report.provider;

import java.io.Serializable;

/**
 * Serializable bean holding four strings: lc, xmmc, bys and bnlj. Each has a getter and a setter,
 * with no checks or defaults. LrbModel keeps a list of these beans in its mxxx field.
 */
public class LrbMxxx implements Serializable{
    private static final long serialVersionUID = -5668156865212803435L;
    private String lc;
 	private String xmmc;
 	private String bys;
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
