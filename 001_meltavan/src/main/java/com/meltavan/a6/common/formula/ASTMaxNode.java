package com.meltavan.a6.common.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * MAX over one or more numeric arguments, each popped after comparison.
 */
public class ASTMaxNode extends SimpleNode {

    public ASTMaxNode(int i) {
        super(i);
    }

    public ASTMaxNode(SPLParser p, int i) {
        super(p, i);
    }

    public void interpret() throws ParseException {
        if (jjtGetNumChildren() == 0) {
            throw new ParseException("MAX函数必须有参数");
        }
        jjtGetChild(0).interpret();
        if (parser.stack[parser.top].type != TYPE_NUM) {
            throw new ParseException("MAX的参数必须是数字类型");
        }
        // Only the first argument is rounded to 9 decimals, once it is known to be the maximum.
        // A later larger value keeps its own scale, for example MAX(1, 2.5) gives 2.5.
        BigDecimal first =  parser.stack[parser.top--].getBigDecimal();
        BigDecimal bd = first;
        for (int i = 1; i < jjtGetNumChildren(); i++) {
            jjtGetChild(i).interpret();
            if (parser.stack[parser.top].type != TYPE_NUM) {
                throw new ParseException("MAX的参数必须是数字类型");
            }
            // Only a strictly greater value replaces bd, so ties keep the earlier one.
            if (parser.stack[parser.top].getBigDecimal().compareTo(bd)==1) {
                bd = parser.stack[parser.top].getBigDecimal();
            }
            parser.top--;
        }
        if (bd == first) {
            bd = first.setScale(9, RoundingMode.HALF_UP);
        }
        parser.stack[++parser.top] = new GenericConst(TYPE_NUM, bd);
    }

}
