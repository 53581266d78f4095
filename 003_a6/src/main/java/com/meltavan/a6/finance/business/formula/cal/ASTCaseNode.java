/*
 * Evaluates condition/value pairs in order and interprets only the value of the first condition
 * that is true, or else the last child.
 */
package com.meltavan.a6.finance.business.formula.cal;

public class ASTCaseNode extends SimpleNode {

	public ASTCaseNode(int id) {
		super(id);
	}

	public ASTCaseNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException {
		// children alternate condition/value; the last child is the fallback value
		int i = 0;
		while (i < jjtGetNumChildren() - 1) {
			jjtGetChild(i++).interpret();
			if (parser.stack[parser.top].type != GenericConst.TYPE_BOOL)
				throw new ParseException("非法类型操作");
			// The condition is popped before its value is evaluated, so the chosen value is the
			// only thing this node leaves on the stack.
			if (parser.stack[parser.top--].getBool()) {
				jjtGetChild(i++).interpret();
				return;
			}
			// Steps past the value of a false condition without evaluating it.
			i++;
		}
		jjtGetChild(i++).interpret();
	}

}
