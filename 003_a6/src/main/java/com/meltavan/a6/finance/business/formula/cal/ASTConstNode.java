/*
 * Pushes its single constant onto the parser stack each time it is interpreted.
 */
package com.meltavan.a6.finance.business.formula.cal;

public class ASTConstNode extends SimpleNode {
	/**
	 * The same instance is pushed every time, and getVal returns it, so changes made through
	 * getVal show up in later pushes.
	 */
	GenericConst val = new GenericConst();

	public ASTConstNode(int id) {
		super(id);
	}

	public ASTConstNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() {
		parser.stack[++parser.top] = val;
	}

	public GenericConst getVal() {
		return val;
	}

}
