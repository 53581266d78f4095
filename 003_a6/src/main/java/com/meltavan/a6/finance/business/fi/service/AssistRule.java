/*
 * A mutable holder of three strings, filled through setters after the no-argument constructor.
 * Nothing here checks them, so any field stays null until its setter runs.
 */
package com.meltavan.a6.finance.business.fi.service;

/**
 * 辅助核算替换规则：公式中辅助核算 assistName 的编码 oldCode 换为 newCode。
 */
public class AssistRule {
	private String assistName;
	private String oldCode;
	private String newCode;

	public AssistRule(){
		
	}

	public String getAssistName() {
		return assistName;
	}

	public void setAssistName(String assistName) {
		this.assistName = assistName;
	}

	public String getOldCode() {
		return oldCode;
	}

	public void setOldCode(String oldCode) {
		this.oldCode = oldCode;
	}

	public String getNewCode() {
		return newCode;
	}

	public void setNewCode(String newCode) {
		this.newCode = newCode;
	}

}
