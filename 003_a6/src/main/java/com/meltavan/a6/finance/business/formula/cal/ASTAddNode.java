/*
 * Adds two numbers, or joins two texts, taken from the top two slots of the parser's shared
 * operand stack, and leaves one result in their place. Both children are interpreted first, so the
 * left operand sits at top-1 and the right at top. A mix of types, or any type other than number
 * or text, raises ParseException.
 */
package com.meltavan.a6.finance.business.formula.cal;

import java.math.MathContext;

public class ASTAddNode extends SimpleNode {

	public ASTAddNode(int id) {
		super(id);
	}

	public ASTAddNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException{
		jjtGetChild(0).interpret();
		jjtGetChild(1).interpret();
		switch (parser.stack[parser.top - 1].type) {
		case GenericConst.TYPE_NUM:
			switch (parser.stack[parser.top].type) {
			case GenericConst.TYPE_NUM:
				// The index --top is evaluated before the right-hand side, so inside it stack[top]
				// is the left operand and stack[top+1] the right. For example, 1.5 and 2.25 become
				// 3.75 in the lower slot.
				parser.stack[--parser.top] = new GenericConst(
						GenericConst.TYPE_NUM, parser.stack[parser.top]
								.getBigDecimal().add(
										parser.stack[parser.top + 1]
												.getBigDecimal(),MathContext.DECIMAL128));
				break;
			default:
				throw new ParseException("非法的格式相加");
			}
			break;
		case GenericConst.TYPE_TEXT:
			switch (parser.stack[parser.top].type) {
			case GenericConst.TYPE_TEXT:
				// Text is joined left then right: "ab" and "cd" give "abcd".
				parser.stack[--parser.top] = new GenericConst(
						GenericConst.TYPE_TEXT, new String(parser.stack[parser.top].getString()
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
