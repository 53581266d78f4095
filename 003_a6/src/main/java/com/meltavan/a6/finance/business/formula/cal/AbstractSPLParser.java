/*
 * Holds the value stack that every node's interpret works on. top is -1 when the stack is empty,
 * and the capacity is 1024 entries.
 */
package com.meltavan.a6.finance.business.formula.cal;

public class AbstractSPLParser {
	
	public GenericConst[] stack;
	public int top;

	public AbstractSPLParser() {
		stack = new GenericConst[1024];
		top = -1;
	}
}
