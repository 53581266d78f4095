/*
 * Holds the fully qualified class names that ServicePool loads as services; the constructor fills
 * the list with one entry.
 */
package com.meltavan.a6.finance.business.service;

import java.util.ArrayList;
import java.util.List;

public class ServiceRegister {

	private List<String> services;

	public ServiceRegister() {
		services = new ArrayList<String>();
		config();
	}

	/**
	 * Returns the list held by this object itself, not a copy.
	 */
	protected List<String> getRegisterServices() {
		return this.services;
	}

	private void config() {
		services.add("com.meltavan.a6.finance.business.service.CheckDataRightService");
	}

}
