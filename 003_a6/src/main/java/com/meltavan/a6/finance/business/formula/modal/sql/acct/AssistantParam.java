package com.meltavan.a6.finance.business.formula.modal.sql.acct;

/**
 * ACCT公式的辅助核算条件：核算名称@起始编码[:截止编码]。
 * start 与 end 相同为单个编码，end 为空串表示从 start 起（不设上限）。
 */
public class AssistantParam {

	/** 辅助核算名称 */
	private String name = "";
	/** 起始编码 */
	private String start = "";
	/** 截止编码 */
	private String end = "";

	public AssistantParam() {
	}

	/** 从 start 起（不设上限） */
	public AssistantParam(String name, String start) {
		this(name, start, "");
	}

	public AssistantParam(String name, String start, String end) {
		this.name = name;
		this.start = start;
		this.end = end;
	}

	public String getName() {
		return name;
	}

	public String getStart() {
		return start;
	}

	public String getEnd() {
		return end;
	}
}
