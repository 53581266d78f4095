/*
 * Evaluates '=' by interpreting both operands and replacing them with one boolean. Unlike the
 * ordering comparisons, operands of different types are still compared rather than giving false.
 */
package com.meltavan.a6.common.formula;

public class ASTEQNode extends SimpleNode {
    public ASTEQNode(int i) {
        super(i);
    } 
    
    public ASTEQNode(SPLParser p, int i) {
        super(p, i);
    }

    /*
     * "="
     */
    public void interpret() throws ParseException {
        jjtGetChild(0).interpret();
        jjtGetChild(1).interpret();
        // Operands of different types are compared through their getString() forms, so the result
        // depends on how each value renders as text.
        if (parser.stack[parser.top].type != parser.stack[parser.top - 1].type) {
            parser.stack[--parser.top] = new GenericConst(TYPE_BOOL, new Boolean(parser.stack[parser.top].getString().equals(parser.stack[parser.top + 1].getString())));
            return;
        }
        switch (parser.stack[parser.top].type) {
        case TYPE_NUM:
            // compareTo ignores scale, so 2.0 = 2.00 is true, whereas BigDecimal.equals would
            // report false.
            parser.stack[--parser.top] = new GenericConst(TYPE_BOOL, new Boolean(parser.stack[parser.top].getBigDecimal().compareTo(parser.stack[parser.top + 1].getBigDecimal()) == 0));
            break;
        case TYPE_DATE:
            parser.stack[--parser.top] = new GenericConst(TYPE_BOOL, new Boolean(parser.stack[parser.top].getDate().compareTo(parser.stack[parser.top + 1].getDate()) == 0));
            break;
        case TYPE_TEXT:
            // Text equality is exact and case-sensitive.
            parser.stack[--parser.top] = new GenericConst(TYPE_BOOL, new Boolean(parser.stack[parser.top].getString().equals(parser.stack[parser.top + 1].getString())));
            break;
        case TYPE_BOOL:
            parser.stack[--parser.top] = new GenericConst(TYPE_BOOL, new Boolean(parser.stack[parser.top].getBool().booleanValue() == parser.stack[parser.top + 1].getBool().booleanValue()));
            break;
        default:
            // Operands of any other shared type raise ParseException.
            throw new ParseException("非法类型操作");
        }
    }
}
