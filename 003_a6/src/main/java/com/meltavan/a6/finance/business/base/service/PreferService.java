/*
 * Answers preference lookups by calling Prefer.reLoad before every Prefer.get.
 */
package com.meltavan.a6.finance.business.base.service;

import com.meltavan.a6.finance.business.base.inf.IPrefer;
import com.meltavan.aos.preference.common.Prefer;

public class PreferService implements IPrefer {

	@Override
	public String get(String name) {
		Prefer.reLoad();
		return Prefer.get(name);
	}

}
