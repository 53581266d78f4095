/*
 * Evaluates '<=' on two operands from the shared stack and replaces them with one boolean; only
 * numbers and dates can be ordered.
 */
package com.meltavan.a6.common.formula;

public class ASTLENode extends SimpleNode {
    public ASTLENode(int i) {
        super(i);
    } 
    
    public ASTLENode(SPLParser p, int i) {
        super(p, i);
    }

    /*
     * "<="
     */
    public void interpret() throws ParseException {
        jjtGetChild(0).interpret();
        jjtGetChild(1).interpret();
        // Operands of different types give false instead of an error, even where '=' of the same
        // pair might be true.
        if (parser.stack[parser.top].type != parser.stack[parser.top - 1].type) {
            parser.stack[--parser.top] = new GenericConst(TYPE_BOOL, new Boolean(false));
            return;
        }
        switch (parser.stack[parser.top].type) {
        case TYPE_NUM:
            // compareTo ignores scale, so 3 <= 3.000 is true.
            parser.stack[--parser.top] = new GenericConst(Boolean.valueOf(parser.stack[parser.top].getBigDecimal().compareTo(parser.stack[parser.top + 1].getBigDecimal()) <= 0));
            break;
        case TYPE_DATE:
            parser.stack[--parser.top] = new GenericConst(TYPE_BOOL, new Boolean(parser.stack[parser.top].getDate().compareTo(parser.stack[parser.top + 1].getDate()) <= 0));
            break;
        default:
            // Two text or two boolean operands throw here.
            throw new ParseException("非法类型操作");
        }
    }
}
