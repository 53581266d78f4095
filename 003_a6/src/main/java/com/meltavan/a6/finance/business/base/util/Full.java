package com.meltavan.a6.finance.business.base.util;

import java.io.Serializable;

/**
 * One full-name setting of a dictionary table (Castor bean of dict/<dict>.xml, read through
 * Table.getFull()): name is the column holding the full value, single the column holding this
 * level's own value, separator the text that joins the levels.
 */
public class Full implements Serializable {

	private static final long serialVersionUID = -140911903478037181L;

	private String name;

	private String single;

	private String separator;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSingle() {
		return single;
	}

	public void setSingle(String single) {
		this.single = single;
	}

	public String getSeparator() {
		return separator;
	}

	public void setSeparator(String separator) {
		this.separator = separator;
	}

}
