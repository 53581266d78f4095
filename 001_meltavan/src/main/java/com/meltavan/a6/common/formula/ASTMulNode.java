/*
 * Multiplies the two numeric entries on top of the parser stack and leaves one product in their
 * place.
 */
package com.meltavan.a6.common.formula;

import java.math.RoundingMode;

// 乘法运算
public class ASTMulNode extends SimpleNode {
  public ASTMulNode(int id) {
    super(id);
  }

  public ASTMulNode(SPLParser p, int id) {
    super(p, id);
  }

  @Override
  public void interpret() throws ParseException {
    jjtGetChild(0).interpret();
    jjtGetChild(1).interpret();
    if (parser.stack[parser.top].type == TYPE_NUM && parser.stack[parser.top - 1].type == TYPE_NUM) {
      // The product is rounded HALF_UP to 8 decimals, so 0.123456789 times 1 becomes 0.12345679.
      parser.stack[--parser.top] = new GenericConst(TYPE_NUM, parser.stack[parser.top].getBigDecimal().multiply(parser.stack[parser.top + 1].getBigDecimal()).setScale(
          8, RoundingMode.HALF_UP));
    } else {
      throw new ParseException("非法类型操作");
    }
  }
}
