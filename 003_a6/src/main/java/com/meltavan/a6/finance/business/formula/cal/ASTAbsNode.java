/*
 * Replaces the number on top of the parser's shared operand stack with its absolute value, rounded
 * to 34 significant digits by DECIMAL128. A value of any other type raises ParseException.
 */
package com.meltavan.a6.finance.business.formula.cal;

import java.math.MathContext;

public class ASTAbsNode extends SimpleNode {

	public ASTAbsNode(int id) {
		super(id);
	}

	public ASTAbsNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException {
		jjtGetChild(0).interpret();
		switch(parser.stack[parser.top].type){
		case GenericConst.TYPE_NUM:
			// The slot is overwritten in place, so the stack depth is unchanged: -2.5 becomes 2.5.
			parser.stack[parser.top] = new GenericConst(GenericConst.TYPE_NUM, parser.stack[parser.top].getBigDecimal().abs(MathContext.DECIMAL128));
			break;
		default:
			throw new ParseException("非法类型操作");
		}
	}

}
