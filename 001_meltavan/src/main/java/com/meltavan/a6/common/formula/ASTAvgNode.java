/*
 * Averages one or more numeric arguments. Each argument is popped as it is summed, so the stack
 * holds only one argument at a time; the mean is then pushed.
 */
package com.meltavan.a6.common.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class ASTAvgNode extends SimpleNode {

    public ASTAvgNode(int i) {
        super(i);
    }

    public ASTAvgNode(SPLParser p, int i) {
        super(p, i);
    }

    public void interpret() throws ParseException {
        int l = jjtGetNumChildren();
        if (l == 0)
            throw new ParseException("AVG函数必须有参数");
        BigDecimal bd = new BigDecimal(0).setScale(9, RoundingMode.HALF_UP);
        for (int i = 0; i < l; i++) {
            jjtGetChild(i).interpret();
            if (parser.stack[parser.top].type != TYPE_NUM) {
                throw new ParseException("AVG的参数必须是数字类型");
            }
            bd = bd.add(parser.stack[parser.top--].getBigDecimal());
        }

        // 保留9位小数
        parser.stack[++parser.top] = new GenericConst(TYPE_NUM, bd
                .divide(new BigDecimal(l), 9, RoundingMode.HALF_UP));
    }

}
