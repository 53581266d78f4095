package com.meltavan.a6.finance.business.formula.cal;

import java.math.BigDecimal;

public class ASTSumNode extends SimpleNode {

	public ASTSumNode(int i) {
		super(i);
	}

	public ASTSumNode(SPLParser spl, int i) {
		super(spl, i);
	}

	/**
	 * Both operands must be numeric. The two top slots collapse into one at top-1, with the left
	 * operand below the right.
	 */
	public void interpret() throws ParseException {
		jjtGetChild(0).interpret();
		jjtGetChild(1).interpret();
		if (parser.stack[parser.top - 1].type == GenericConst.TYPE_NUM
				&& parser.stack[parser.top].type == GenericConst.TYPE_NUM) {
			parser.stack[--parser.top] = new GenericConst(GenericConst.TYPE_NUM, new BigDecimal(parser.stack[parser.top]
					.getBigDecimal().subtract(parser.stack[parser.top + 1].getBigDecimal()).toString()));
		} else {
			throw new ParseException("非法的格式相减");
		}
	}
}
