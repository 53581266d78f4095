/*
 * Takes the remainder of the left number divided by the right, both from the shared stack, and
 * leaves one number in place of them. Any non-number raises ParseException.
 */
package com.meltavan.a6.finance.business.formula.cal;

import java.math.MathContext;

public class ASTModNode extends SimpleNode {

	public ASTModNode(int id) {
		super(id);
	}

	public ASTModNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException {
		jjtGetChild(0).interpret();
		jjtGetChild(1).interpret();
		// remainder keeps the sign of the dividend and works to 16 digits under DECIMAL64: -7 mod
		// 3 is -1, and 7.5 mod 2 is 1.5. A zero divisor throws ArithmeticException.
		if (parser.stack[parser.top].type == GenericConst.TYPE_NUM
				&& parser.stack[parser.top - 1].type == GenericConst.TYPE_NUM)
			parser.stack[--parser.top] = new GenericConst(
					GenericConst.TYPE_NUM, parser.stack[parser.top]
							.getBigDecimal().remainder(
									parser.stack[parser.top + 1]
											.getBigDecimal(),MathContext.DECIMAL64));
		else
			throw new ParseException("非法类型操作");
	}

}
