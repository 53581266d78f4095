/*
 * Serializable holder of a Btxx and a list of LrbMxxx rows, marked with IReportModel.
 * LrbReport.getModel fills it by unmarshalling the completed template through the mapping file.
 */
package com.meltavan.a6.finance.business.report.provider;

import java.io.Serializable;
import java.util.ArrayList;

public class LrbModel implements IReportModel, Serializable {
    private static final long serialVersionUID = -7881011780793050445L;

    private Btxx btxx;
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
