/*
 * Implements binary subtraction by interpreting both children onto the shared stack. If both are
 * numeric, the pair is replaced by one value, left minus right. Any other pair of types raises a
 * ParseException.
 */
package com.meltavan.a6.finance.business.formula.cal;

import java.math.BigDecimal;

public class ASTSubtractNode extends SimpleNode {

	public ASTSubtractNode(int i) {
		super(i);
	}

	public ASTSubtractNode(SPLParser spl, int i) {
		super(spl, i);
	}

	public void interpret() throws ParseException {
		jjtGetChild(0).interpret();
		jjtGetChild(1).interpret();
		if (parser.stack[parser.top - 1].type == GenericConst.TYPE_NUM
				&& parser.stack[parser.top].type == GenericConst.TYPE_NUM) {
			// After the decrement, stack[top] is the left operand and stack[top+1] the right. The
			// difference is rebuilt from its string form through GenericConst's numeric
			// conversion.
			parser.stack[--parser.top] = new GenericConst(GenericConst.TYPE_NUM, new BigDecimal(parser.stack[parser.top]
					.getBigDecimal().subtract(parser.stack[parser.top + 1].getBigDecimal()).toString()));
		} else {
			throw new ParseException("非法的格式相减");
		}
	}
}
