/*
 * Multiplies two numeric children from the shared stack and replaces them with the product,
 * rounded HALF_UP to 8 decimal places. Any non-number raises ParseException.
 */
package com.meltavan.a6.finance.business.formula.cal;

import java.math.RoundingMode;

public class ASTMulNode extends SimpleNode {

	public ASTMulNode(int id) {
		super(id);
	}

	public ASTMulNode(SPLParser p, int id) {
		super(p, id);
	}
	public void interpret() throws ParseException {
		jjtGetChild(0).interpret();
		jjtGetChild(1).interpret();
		if (parser.stack[parser.top].type == GenericConst.TYPE_NUM
				&& parser.stack[parser.top - 1].type == GenericConst.TYPE_NUM){
			int fraction=8;
			// The product is exact before setScale, so only the final rounding loses digits:
			// 0.123456789 × 1 gives 0.12345679, and 2 × 3 gives 6.00000000.
			parser.stack[--parser.top] = new GenericConst(
							GenericConst.TYPE_NUM, parser.stack[parser.top]
									.getBigDecimal().multiply(
											parser.stack[parser.top + 1]
													.getBigDecimal()).setScale(fraction,RoundingMode.HALF_UP));
		}
		else
			throw new ParseException("非法类型操作");
	}

}
