/*
 * Divides the left numeric operand by the right one on the shared stack; any other operand types
 * throw ParseException.
 */
package com.meltavan.a6.common.formula;

import java.math.MathContext;
import java.math.RoundingMode;

public class ASTDivNode extends SimpleNode {

    public ASTDivNode(int i) {
        super(i);
    }

    public ASTDivNode(SPLParser p, int i) {
        super(p, i);
    }

    public void interpret() throws ParseException {
        jjtGetChild(0).interpret();
        jjtGetChild(1).interpret();
        if (parser.stack[parser.top].type == TYPE_NUM && parser.stack[parser.top - 1].type == TYPE_NUM) {
                // The quotient is taken at DECIMAL128 and then rounded to 8 decimals with HALF_UP,
                // so 1/3 gives 0.33333333; a zero divisor makes BigDecimal throw
                // ArithmeticException.
                parser.stack[--parser.top] = new GenericConst(TYPE_NUM, parser.stack[parser.top].getBigDecimal().divide(
                        parser.stack[parser.top + 1].getBigDecimal(), MathContext.DECIMAL128).setScale(8,RoundingMode.HALF_UP));
        } else {
            throw new ParseException("非法类型操作");
        }
    }

}
