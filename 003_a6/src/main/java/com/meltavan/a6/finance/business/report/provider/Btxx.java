package com.meltavan.a6.finance.business.report.provider;

import java.io.Serializable;

/**
 * The header (表头信息) of a tax-filing report model (LrbModel, ZcfzbModel), filled by Castor from
 * the report's XML through the mapping file that ships with the template under the web root. No
 * code here reads its values, so it declares no properties of its own.
 */
public class Btxx implements Serializable {
    private static final long serialVersionUID = 1L;
}
