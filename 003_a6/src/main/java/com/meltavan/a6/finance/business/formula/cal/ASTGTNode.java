/*
 * Checks whether the left child is strictly greater than the right, for numbers or dates, and
 * leaves one boolean on the stack in place of the two operands.
 */
package com.meltavan.a6.finance.business.formula.cal;

public class ASTGTNode extends SimpleNode {

	public ASTGTNode(int id) {
		super(id);
	}

	public ASTGTNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException {
		jjtGetChild(0).interpret();
		jjtGetChild(1).interpret();
		// A type mismatch yields false rather than an error, so a number is never greater than a
		// date.
		if (parser.stack[parser.top].type != parser.stack[parser.top - 1].type) {
			parser.stack[--parser.top] = new GenericConst(GenericConst.TYPE_BOOL,
					new Boolean(false));
		} else {
			switch (parser.stack[parser.top].type) {
			case GenericConst.TYPE_NUM:
				// For example, 5 against 4.99 makes compareTo return 1, so the result is true.
				parser.stack[--parser.top] = new GenericConst(
						Boolean.valueOf(parser.stack[parser.top].getBigDecimal().compareTo(
								parser.stack[parser.top + 1].getBigDecimal()) > 0));
				break;
			case GenericConst.TYPE_DATE:
				parser.stack[--parser.top] = new GenericConst(GenericConst.TYPE_BOOL,
						new Boolean(parser.stack[parser.top].getDate().compareTo(
								parser.stack[parser.top + 1].getDate()) > 0));
				break;
			default:
				throw new ParseException("非法类型操作");
			}
		}
	}

}
