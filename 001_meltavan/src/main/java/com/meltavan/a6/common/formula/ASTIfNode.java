/*
 * Runs an if/else: the boolean condition is popped, and then only the chosen branch is
 * interpreted.
 */
package com.meltavan.a6.common.formula;

public class ASTIfNode extends SimpleNode {
    public ASTIfNode(int i) {
        super(i);
    }

    public ASTIfNode(SPLParser p, int i) {
        super(p, i);
    }

    public void interpret() throws ParseException {
        jjtGetChild(0).interpret();
        if (parser.stack[parser.top].type != TYPE_BOOL) {
            throw new ParseException("非法类型操作");
        }
        if (parser.stack[parser.top--].getBool()) {
            jjtGetChild(1).interpret();
        } else {
            // With no third child and a false condition nothing is pushed, so the node leaves no
            // value.
            if (jjtGetNumChildren() == 3) {
                jjtGetChild(2).interpret();
            }
        }
    }
}
