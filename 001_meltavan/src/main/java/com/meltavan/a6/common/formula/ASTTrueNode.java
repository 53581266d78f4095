package com.meltavan.a6.common.formula;

import java.math.MathContext;

// 取绝对值
public class ASTTrueNode extends SimpleNode {
  public ASTTrueNode(int id) {
    super(id);
  }

  public ASTTrueNode(SPLParser p, int id) {
    super(p, id);
  }

  /**
   * Only numbers are accepted. The result is the absolute value rounded to 34 digits and replaces
   * the operand in place.
   */
  @Override
  public void interpret() throws ParseException {
    jjtGetChild(0).interpret();
    switch (parser.stack[parser.top].type) {
      case TYPE_NUM:
        parser.stack[parser.top] = new GenericConst(TYPE_NUM, parser.stack[parser.top].getBigDecimal().abs(MathContext.DECIMAL128));
        break;
      default:
        throw new ParseException("非法类型操作");
    }
  }
}
