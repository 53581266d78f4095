/*
 * Acts as the root of the tree: it interprets every top-level child in order and reports whatever
 * value ends up on top of the parser stack.
 */
package com.meltavan.a6.finance.business.formula.cal;

public class ASTCompilationNode extends SimpleNode implements RootNode {

	public ASTCompilationNode(int id) {
		super(id);
	}

	public ASTCompilationNode(SPLParser p, int id) {
		super(p, id);
	}

	public void interpret() throws ParseException {
		int k = jjtGetNumChildren();
		for (int i = 0; i < k; i++)
			jjtGetChild(i).interpret();

	}

	/**
	 * Call this after interpret; it returns the stack element itself, which is the last value
	 * pushed.
	 */
	public GenericConst getResult() {
		return parser.stack[parser.top];
	}
}
