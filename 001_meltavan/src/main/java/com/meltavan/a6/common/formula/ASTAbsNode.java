/*
 * Replaces the numeric value its single child leaves on top of the shared parser stack with its
 * absolute value, rounded to DECIMAL128 (34 significant digits); a non-number raises
 * ParseException.
 */
package com.meltavan.a6.common.formula;

import java.math.MathContext;

public class ASTAbsNode extends SimpleNode {

    public ASTAbsNode(int i) {
        super(i);
    }

    public ASTAbsNode(SPLParser p, int i) {
        super(p, i);
    }

    public void interpret() throws ParseException {
        jjtGetChild(0).interpret();
        switch (parser.stack[parser.top].type) {
        case TYPE_NUM:
            parser.stack[parser.top] = new GenericConst(
                    TYPE_NUM, parser.stack[parser.top]
                            .getBigDecimal().abs(MathContext.DECIMAL128));
            break;
        default:
            throw new ParseException("非法类型操作");
        }
    }

}
