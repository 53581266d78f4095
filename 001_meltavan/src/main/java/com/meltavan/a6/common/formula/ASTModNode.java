/*
 * Evaluates a remainder node. Both operands are interpreted onto the shared parser stack, then the
 * two numbers on top are replaced by their remainder.
 */
package com.meltavan.a6.common.formula;

import java.math.MathContext;

// 余数计算
public class ASTModNode extends SimpleNode {
  public ASTModNode(int id) {
    super(id);
  }

  public ASTModNode(SPLParser p, int id) {
    super(p, id);
  }

  @Override
  public void interpret() throws ParseException {
    jjtGetChild(0).interpret();
    jjtGetChild(1).interpret();

    if (parser.stack[parser.top].type == TYPE_NUM && parser.stack[parser.top - 1].type == TYPE_NUM) {
      // The decrement of top runs before the right-hand side is read, so stack[top] is the left
      // operand and the sign follows it: -7 mod 3 gives -1.
      parser.stack[--parser.top] =
          new GenericConst(TYPE_NUM, parser.stack[parser.top].getBigDecimal().remainder(parser.stack[parser.top + 1]
              .getBigDecimal(), MathContext.DECIMAL64));
    } else {
      throw new ParseException("非法类型操作");
    }
  }
}
