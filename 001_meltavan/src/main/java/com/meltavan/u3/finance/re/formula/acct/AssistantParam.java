package com.meltavan.u3.finance.re.formula.acct;

/**
 * One assistant condition of an account in a formula, "name@start:end": the assistant item type's
 * name and the range of item codes. An empty end means an open range from start upward; equal
 * start and end mean that one code.
 */
public class AssistantParam {
	private String name;
	private String start;
	private String end;

	public AssistantParam() {
		name = "";
		start = "";
		end = "";
	}

	/** "name@start:", a range open at the end. */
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
