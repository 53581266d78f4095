/*
 * Root of a formula tree: interpret runs each child in order against the shared stack, and
 * getResult then returns the value on top, which is the last child's value.
 */
package com.meltavan.a6.common.formula;

/** Root node of a formula. */
public class ASTCompilationNode extends SimpleNode implements RootNode {
    public ASTCompilationNode(int i) {
        super(i);
    }

    public ASTCompilationNode(SPLParser p, int i) {
        super(p, i);
    }

    /*
     * CompilationNode -> Expression
     */
    public void interpret() throws ParseException {
        int len = this.jjtGetNumChildren();
        for (int i = 0; i < len; i++) {
            jjtGetChild(i).interpret();
        }
    }

    public GenericConst getResult() {
        return parser.stack[parser.top];
    }
}
