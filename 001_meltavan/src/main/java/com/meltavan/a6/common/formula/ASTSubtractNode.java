/*
 * Evaluates a subtraction node by interpreting both operands and replacing the two numeric entries
 * on top of the stack with their difference.
 */
package com.meltavan.a6.common.formula;

import java.math.BigDecimal;

// 减法运算
public class ASTSubtractNode extends SimpleNode {
  public ASTSubtractNode(int id) {
    super(id);
  }

  public ASTSubtractNode(SPLParser p, int id) {
    super(p, id);
  }

  @Override
  public void interpret() throws ParseException {
    jjtGetChild(0).interpret();
    jjtGetChild(1).interpret();
    if (parser.stack[parser.top - 1].type == NodeConstants.TYPE_NUM && parser.stack[parser.top].type == NodeConstants.TYPE_NUM) {
      // stack[top-1] is the left operand. Unlike multiplication the difference is not rescaled, so
      // 5.00 - 1.5 gives 3.50.
      parser.stack[--parser.top] =
          new GenericConst(NodeConstants.TYPE_NUM, new BigDecimal(parser.stack[parser.top].getBigDecimal().subtract(parser.stack[parser.top + 1].getBigDecimal()).toString()));
    } else {
      throw new ParseException("非法的格式相减");
    }
  }
}
