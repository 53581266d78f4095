package com.meltavan.a6.finance.business.base.util;

import java.io.Serializable;

/**
 * One tab of a dictionary's add/edit form (Castor bean of dict/<dict>.xml, read through
 * Table.getTab()): name is the tab's id, which fields name in their tabname, text its title.
 */
public class Tab implements Serializable {

	private static final long serialVersionUID = -140911903478037182L;

	private String name;

	private String text;


	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

}
