/*
 * Leaf node that pushes a newly created false constant onto the shared stack each time it is
 * interpreted.
 */
package com.meltavan.a6.common.formula;

public class ASTFalseNode extends SimpleNode {

    public ASTFalseNode(int i) {super(i);}

    public ASTFalseNode(SPLParser p, int i) {super(p, i);}

    public void interpret() throws ParseException {
        parser.stack[++parser.top] = new GenericConst(new Boolean(false));
    }
}
