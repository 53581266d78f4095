/*
 * Leaf node that pushes its val object itself, not a copy, onto the shared stack on every
 * interpret call.
 */
package com.meltavan.a6.common.formula;

public class ASTConstNode extends SimpleNode {

    GenericConst val = new GenericConst();

    public ASTConstNode(int i) {
        super(i);
    }

    public ASTConstNode(SPLParser p, int i) {
        super(p, i);
    }

    public void interpret() {
        parser.stack[++parser.top] = val;
    }

    public GenericConst getVal() {
        return val;
    }
}
