package com.meltavan.a6.common.formula;

import java.math.BigDecimal;

// 求和
public class ASTSumNode extends SimpleNode {
  public ASTSumNode(int id) {
    super(id);
  }

  public ASTSumNode(SPLParser p, int id) {
    super(p, id);
  }

  /**
   * The sum of all the arguments, which must be numbers, otherwise a ParseException is thrown.
   */
  @Override
  public void interpret() throws ParseException {
    BigDecimal sum = BigDecimal.ZERO;
    for (int i = 0; i < jjtGetNumChildren(); i++) {
      jjtGetChild(i).interpret();
      if (parser.stack[parser.top].type != NodeConstants.TYPE_NUM) {
        throw new ParseException("非法的格式相加");
      }
      sum = sum.add(parser.stack[parser.top--].getBigDecimal());
    }
    parser.stack[++parser.top] = new GenericConst(NodeConstants.TYPE_NUM, sum);
  }
}
