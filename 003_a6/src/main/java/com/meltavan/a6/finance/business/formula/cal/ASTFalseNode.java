/*
 * Pushes a new boolean false onto the shared parser stack, which raises its depth by one.
 */
package com.meltavan.a6.finance.business.formula.cal;

public class ASTFalseNode extends SimpleNode {

	public ASTFalseNode(int id) {
		super(id);
	}

	public ASTFalseNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException {
		parser.stack[++parser.top] = new GenericConst(new Boolean(false));
	}

}
