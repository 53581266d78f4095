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
	 * The sum of all the arguments of SUM, which must be numeric. Each argument is popped once it
	 * is added, so only the sum is left on the stack.
	 */
	public void interpret() throws ParseException {
		BigDecimal sum = BigDecimal.ZERO;
		for (int i = 0; i < jjtGetNumChildren(); i++) {
			jjtGetChild(i).interpret();
			if (parser.stack[parser.top].type != GenericConst.TYPE_NUM) {
				throw new ParseException("非法的格式相加");
			}
			sum = sum.add(parser.stack[parser.top--].getBigDecimal());
		}
		parser.stack[++parser.top] = new GenericConst(GenericConst.TYPE_NUM, sum);
	}
}
