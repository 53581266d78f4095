package com.meltavan.a6.common.formula;

/**
 * Evaluates a case expression whose children alternate between condition and result and end with a
 * default.
 */
public class ASTCaseNode extends SimpleNode {

    public ASTCaseNode(int i) {
        super(i);
    }

    public ASTCaseNode(SPLParser p, int i) {
        super(p, i);
    }

    /*
     * funcall -> Standard | case(cond1:result1,...,true:result)
     */
    @Override
    public void interpret() throws ParseException {
        int i;
        for (i = 0; i < jjtGetNumChildren() - 1; i++) {
            // The inner i++ and the loop's i++ move two children per round. With five children,
            // conditions 0 and 2 are tried and child 4 is the default.
            jjtGetChild(i++).interpret();
            if (parser.stack[parser.top].type != TYPE_BOOL) {
                throw new ParseException("非法类型操作");
            }
            if (parser.stack[parser.top--].getBool()) {
                jjtGetChild(i).interpret();
                return;
            }
        }
        jjtGetChild(i).interpret();
    }
}
