package com.meltavan.a6.finance.business.report.provider;

import java.io.Serializable;

/**
 * One detail entry (明细信息) of ZcfzbModel.mxxx, filled by Castor from the balance sheet's XML
 * through the mapping file that ships with the template under the web root. No code here reads
 * its values, so it declares no properties of its own.
 */
public class ZcfzbMxxx implements Serializable {
    private static final long serialVersionUID = 1L;
}
