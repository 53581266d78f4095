/*
 * Holds the voucher lines of one transfer; toXML writes each VoucherLine, through its own toXML,
 * as an entry element in list order, with no enclosing element.
 */
package com.meltavan.a6.finance.business.autotrans.model;

import java.util.ArrayList;

/**
 * 传送Xml
 */
@Deprecated
public class Body extends BaseXmlObj{

    public ArrayList<VoucherLine> voucherLines = new ArrayList<VoucherLine>();
    
    static {
        map.put("voucherLines", "entry");
    }

    public ArrayList<VoucherLine> getVoucherLines() {
        return voucherLines;
    }

    public void setVoucherLines(ArrayList<VoucherLine> voucherLines) {
        this.voucherLines = voucherLines;
    }
}
