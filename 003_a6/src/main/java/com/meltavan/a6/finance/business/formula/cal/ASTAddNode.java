package com.meltavan.a6.finance.business.formula.cal;

import java.math.MathContext;

public class ASTAddNode extends SimpleNode {

	public ASTAddNode(int id) {
		super(id);
	}

	public ASTAddNode(SPLParser p, int id) {
		super(p, id);
	}
	/**
	 * Numbers add, rounded to 34 significant digits; strings concatenate; dates and booleans
	 * throw.
	 */
	public void interpret() throws ParseException{
		jjtGetChild(0).interpret();
		jjtGetChild(1).interpret();
		switch (parser.stack[parser.top - 1].type) {
		case 1:
			switch (parser.stack[parser.top].type) {
			case 1:
				// --top runs before the right side, so stack[top] is the left operand and
				// stack[top + 1] the right.
				parser.stack[--parser.top] = new GenericConst(
						1, parser.stack[parser.top]
								.getBigDecimal().add(
										parser.stack[parser.top + 1]
												.getBigDecimal(),MathContext.DECIMAL128));
				break;
			default:
				throw new ParseException("非法的格式相加");
			}
			break;
		case 2:
			switch (parser.stack[parser.top].type) {
			case 2:
				parser.stack[--parser.top] = new GenericConst(
						2, new String(parser.stack[parser.top].getString()
								+ parser.stack[parser.top + 1].getString()));
				break;
			default:
				throw new ParseException("非法的格式相加");
			}
			break;
		default:
			throw new ParseException("非法的格式相加");
		}
	}

}
