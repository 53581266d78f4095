/*
 * Negates the single numeric operand on top of the parser stack.
 */
package com.meltavan.a6.common.formula;

// 取负
public class ASTNegativeNode extends SimpleNode {
  public ASTNegativeNode(int id) {
    super(id);
  }

  public ASTNegativeNode(SPLParser p, int id) {
    super(p, id);
  }

  @Override
  public void interpret() throws ParseException {
    jjtGetChild(0).interpret();

    if (parser.stack[parser.top].type != TYPE_NUM) {
      throw new ParseException("非法类型操作");
    }
    // The result overwrites the operand in place, so the stack height does not change.
    parser.stack[parser.top] = new GenericConst(TYPE_NUM, parser.stack[parser.top].getBigDecimal().negate());
  }
}
