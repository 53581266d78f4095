/*
 * Evaluates a short-circuit logical OR over two child expressions using the parser's shared value
 * stack. The right child is interpreted only when the left one yields false. Either way, exactly
 * one boolean is left on top.
 */
package com.meltavan.a6.finance.business.formula.cal;

public class ASTOrNode extends SimpleNode
{

	public ASTOrNode(int id) {
		super(id);
	}

	public ASTOrNode(SPLParser p, int id) {
		super(p, id);
	}

	public void interpret() throws ParseException {
		jjtGetChild(0).interpret();
		if (parser.stack[parser.top].type != GenericConst.TYPE_BOOL)
			throw new ParseException("非法类型操作");
		// When the left side is true, its slot is overwritten with true and the right child is
		// never interpreted, so no type errors from the right side can surface.
		if (parser.stack[parser.top].getBool().booleanValue()) {
			parser.stack[parser.top] = new GenericConst(GenericConst.TYPE_BOOL, new Boolean(true));
			return;
		}
		jjtGetChild(1).interpret();
		if (parser.stack[parser.top].type != GenericConst.TYPE_BOOL)
			throw new ParseException("非法类型操作");
		else {
			// Decrementing top first makes stack[top] the left operand and stack[top+1] the right
			// operand within the same expression, so the result replaces the left operand and the
			// stack shrinks by one.
			parser.stack[--parser.top] = new GenericConst(GenericConst.TYPE_BOOL, new Boolean(parser.stack[parser.top].getBool()
					.booleanValue() || parser.stack[parser.top + 1].getBool().booleanValue()));
			return;
		}
	}
}
