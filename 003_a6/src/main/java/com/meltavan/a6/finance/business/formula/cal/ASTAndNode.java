/*
 * Evaluates a logical AND over two boolean children on the shared parser stack, and skips the
 * right child when the left one is false.
 */
package com.meltavan.a6.finance.business.formula.cal;

public class ASTAndNode extends SimpleNode {

	public ASTAndNode(int id) {
		super(id);
	}

	public ASTAndNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException {
		jjtGetChild(0).interpret();
		if (parser.stack[parser.top].type != GenericConst.TYPE_BOOL)
			throw new ParseException("非法类型操作");
		// Short circuit: only one value has been pushed, so overwriting it with false leaves the
		// stack one deeper than before, just as the other branch does.
		if (!parser.stack[parser.top].getBool()) {
			parser.stack[parser.top] = new GenericConst(
					GenericConst.TYPE_BOOL, new Boolean(false));
		} else {
			jjtGetChild(1).interpret();
			if (parser.stack[parser.top].type != GenericConst.TYPE_BOOL)
				throw new ParseException("非法类型操作");
			// Both operands are on the stack here; the pre-decrement pops the right one, and the
			// left slot receives the combined result.
			parser.stack[--parser.top] = new GenericConst(
					GenericConst.TYPE_BOOL, new Boolean(
							parser.stack[parser.top].getBool()
									.booleanValue()
									&& parser.stack[parser.top + 1]
											.getBool().booleanValue()));
		}
	}
}
