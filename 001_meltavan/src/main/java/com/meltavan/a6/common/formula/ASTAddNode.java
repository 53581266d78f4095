/*
 * Evaluates the '+' operator on the shared parser stack. Both operands are interpreted left to
 * right, each pushing one value, and the two are replaced by a single result. Numbers add under
 * DECIMAL128, texts concatenate, and any other pairing throws ParseException.
 */
package com.meltavan.a6.common.formula;

import java.math.MathContext;

/*
* +
*/
public class ASTAddNode extends SimpleNode {

    public ASTAddNode(int i) {
        super(i);
    }

    public ASTAddNode(SPLParser p, int i) {
        super(p, i);
    }

    public void interpret() throws ParseException {
        jjtGetChild(0).interpret();
        jjtGetChild(1).interpret();
        switch (parser.stack[parser.top - 1].type) {
        case TYPE_NUM:
            switch (parser.stack[parser.top].type) {
            case TYPE_NUM:
                // --parser.top runs before the right-hand side, so stack[top] is now the left
                // operand and stack[top + 1] is the right one. The result lands in the left slot;
                // for example, 2 + 3 leaves 5 one slot lower.
                parser.stack[--parser.top] = new GenericConst(
                        TYPE_NUM, parser.stack[parser.top]
                                .getBigDecimal().add(
                                        parser.stack[parser.top + 1]
                                                .getBigDecimal(),
                                        MathContext.DECIMAL128));
                break;
            default:
                throw new ParseException("非法的格式相加");
            }
            break;
        case TYPE_TEXT:
            switch (parser.stack[parser.top].type) {
            case TYPE_TEXT:
                parser.stack[--parser.top] = new GenericConst(
                        TYPE_TEXT, new String(
                                parser.stack[parser.top].getString()
                                        + parser.stack[parser.top + 1]
                                                .getString()));
                break;
            default:
                throw new ParseException("非法的格式相加");
            }
            break;
        default:
            throw new ParseException("非法的格式相加");
        }
    }

}
