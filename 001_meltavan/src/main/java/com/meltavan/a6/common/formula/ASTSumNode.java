package com.meltavan.a6.common.formula;

import java.math.BigDecimal;

// 两数相减
public class ASTSumNode extends SimpleNode {
  public ASTSumNode(int id) {
    super(id);
  }

  public ASTSumNode(SPLParser p, int id) {
    super(p, id);
  }

  /**
   * Left is at top-1 and right on top. Both must be numbers, otherwise a ParseException is thrown.
   */
  @Override
  public void interpret() throws ParseException {
    jjtGetChild(0).interpret();
    jjtGetChild(1).interpret();

    if (parser.stack[parser.top - 1].type == NodeConstants.TYPE_NUM && parser.stack[parser.top].type == NodeConstants.TYPE_NUM) {
      // The index is decremented before the right side is read. top is the left operand and top+1
      // the right.
      parser.stack[--parser.top] =
          new GenericConst(NodeConstants.TYPE_NUM, new BigDecimal(parser.stack[parser.top].getBigDecimal().subtract(parser.stack[parser.top + 1].getBigDecimal()).toString()));
    } else {
      throw new ParseException("非法的格式相减");
    }
  }
}
