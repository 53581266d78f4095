/*
 * Divides the left numeric child by the right one, taking both from the shared stack, and replaces
 * them with one quotient. Any non-number raises ParseException.
 */
package com.meltavan.a6.finance.business.formula.cal;

import java.math.MathContext;
import java.math.RoundingMode;

public class ASTDivNode extends SimpleNode {

	public ASTDivNode(int id) {
		super(id);
	}

	public ASTDivNode(SPLParser p, int id) {
		super(p, id);
	}

	public void interpret() throws ParseException {
		jjtGetChild(0).interpret();
		jjtGetChild(1).interpret();
		if (parser.stack[parser.top].type == GenericConst.TYPE_NUM
				&& parser.stack[parser.top - 1].type == GenericConst.TYPE_NUM) {
			int fraction=8;
			// The quotient is first rounded to 34 significant digits, then to 8 decimal places
			// HALF_UP: 1 / 3 gives 0.33333333 and 2 / 3 gives 0.66666667. A zero divisor makes
			// BigDecimal.divide throw ArithmeticException, not ParseException.
			parser.stack[--parser.top] = new GenericConst(GenericConst.TYPE_NUM, parser.stack[parser.top].getBigDecimal()
						.divide(parser.stack[parser.top + 1].getBigDecimal(),MathContext.DECIMAL128).setScale(fraction,RoundingMode.HALF_UP));
		} else
			throw new ParseException("非法类型操作");
	}

}
