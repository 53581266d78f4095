/*
 * Negates the number on top of the shared stack in place, so the depth is unchanged: 5 becomes -5.
 * A non-number raises ParseException.
 */
package com.meltavan.a6.finance.business.formula.cal;

public class ASTNegativeNode extends SimpleNode {

	public ASTNegativeNode(int id) {
		super(id);
	}

	public ASTNegativeNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException {
		jjtGetChild(0).interpret();
		if (parser.stack[parser.top].type == GenericConst.TYPE_NUM)
			parser.stack[parser.top] = new GenericConst(GenericConst.TYPE_NUM, parser.stack[parser.top]
					.getBigDecimal().negate());
		else
			throw new ParseException("非法类型操作");
	}

}
