/*
 * Custom formula run through SQL, adding an English name, parameter definitions, a note and a
 * register value, all plain properties filled from a row map by CustomFormulaFactory.
 */
package com.meltavan.a6.finance.business.formula.modal;

import java.util.List;

public abstract class CustomFormula extends SqlFormula {
	private String englishName;
	/**
	 * CustomFormulaFactory.getFormula leaves this unset; getFormulaParams builds such a list.
	 */
	private List<CustomFormulaParam> customParams;
	private String note;
	private String iRegister;
	public String getiRegister() {
		return iRegister;
	}

	public void setiRegister(String iRegister) {
		this.iRegister = iRegister;
	}

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public List<CustomFormulaParam> getCustomParams() {
		return customParams;
	}

	public void setCustomParams(List<CustomFormulaParam> customParams) {
		this.customParams = customParams;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}	
	
	
}
