package com.meltavan.a6.common.formula;

public class ASTTrueNode extends SimpleNode {
  public ASTTrueNode(int id) {
    super(id);
  }

  public ASTTrueNode(SPLParser p, int id) {
    super(p, id);
  }

  /**
   * Pushes a new true constant on each evaluation.
   */
  @Override
  public void interpret() throws ParseException {
    parser.stack[++parser.top] = new GenericConst(new Boolean(true));
  }
}
