package com.meltavan.a6.finance.business.report.provider;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Serializable holder of a Btxx and a list of ZcfzbMxxx rows. AbstractReport.getDataObject casts
 * its unmarshalled result to this type. Unlike LrbModel, it does not implement IReportModel.
 */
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
