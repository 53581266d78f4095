/*
 * Replaces the numeric value left on the stack by the first child with its absolute value in the
 * 34-digit DECIMAL128 context. A non-numeric value raises a ParseException.
 */
package com.meltavan.a6.finance.business.formula.cal;

import java.math.MathContext;

public class ASTTrueNode extends SimpleNode {

	public ASTTrueNode(int id) {
		super(id);
	}

	public ASTTrueNode(SPLParser p, int id) {
		super(p, id);
	}

	public void interpret() throws ParseException {
		jjtGetChild(0).interpret();
		switch (parser.stack[parser.top].type) {
		case GenericConst.TYPE_NUM:
			// The result overwrites the operand in place, so the stack depth is unchanged.
			parser.stack[parser.top] = new GenericConst(GenericConst.TYPE_NUM, parser.stack[parser.top]
					.getBigDecimal().abs(MathContext.DECIMAL128));
			return;

		default:
			throw new ParseException("非法类型操作");
		}
	}
}
