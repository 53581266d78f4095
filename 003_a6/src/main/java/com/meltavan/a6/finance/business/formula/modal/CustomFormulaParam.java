/*
 * A mutable holder for one formula parameter's settings, filled through setters. The string fields
 * stay null, and order and type stay 0, until they are set; no setter checks its value.
 */
package com.meltavan.a6.finance.business.formula.modal;

/**
 * 自定义公式的参数（CO_FORMULAPARAM 的一行）：英文名、中文名、次序、类型（CustomFormulaParamType）、
 * 参照窗体、表名和下拉框 SQL。
 */
public class CustomFormulaParam {

	private String englishName;
	private String chineseName;
	private int order;
	/**
	 * This is kept as a plain int with no range check, so any code passed to setType is stored
	 * unchanged.
	 */
	private int type;
	private String referForm;
	private String tableName;
	private String comboxSql;

	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	public void setChineseName(String chineseName) {
		this.chineseName = chineseName;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setReferForm(String referForm) {
		this.referForm = referForm;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setComboxSql(String comboxSql) {
		this.comboxSql = comboxSql;
	}
}
