package com.meltavan.u3.finance.re.provider;

import java.io.Serializable;

/**
 * 报表的表头 (BTXX) of a statement model (LrbModel, ZcfzbModel), filled by Castor unmarshalling
 * through the report mapping; nothing here reads a field of it.
 */
public class Btxx implements Serializable {

	private static final long serialVersionUID = 1L;
}
