package com.meltavan.u3.finance.re.provider;

import java.io.Serializable;

/**
 * One row (MXXX) of the balance sheet's body in ZcfzbModel, filled by Castor unmarshalling
 * through the report mapping; nothing here reads a field of it.
 */
public class ZcfzbMxxx implements Serializable {

	private static final long serialVersionUID = 1L;
}
