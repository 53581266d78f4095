package com.meltavan.a6.common.formula;

import java.math.BigDecimal;
import java.math.RoundingMode;

// 四舍五入函数
public class ASTRoundNode extends SimpleNode {
  public ASTRoundNode(int id) {
    super(id);
  }

  public ASTRoundNode(SPLParser p, int id) {
    super(p, id);
  }

  @Override
  public void interpret() throws ParseException {
    // One or two arguments are used. Any children past the second are never evaluated.
    int size = jjtGetNumChildren();
    if (size == 0) {
      throw new ParseException("Round函数必须有参数");
    }
    jjtGetChild(0).interpret();
    BigDecimal result = parser.stack[parser.top].getBigDecimal();
    int digits = 0;
    if (size == 2) {
      jjtGetChild(1).interpret();
      // The digit count is popped, and its fraction is truncated: 2.7 keeps 2 decimals.
      digits = parser.stack[parser.top--].getBigDecimal().intValue();
    }
    // The first argument's slot receives the result, so the call leaves one value.
    parser.stack[parser.top] = new GenericConst(NodeConstants.TYPE_NUM, round(result, digits));
  }

  /**
   * 按四舍五入（HALF_UP）对一个数进行 round 操作，使之保留小数点后 scale 位
   * 
   * @param m
   *          原数
   * @param scale
   *          保留结果小数点后位数
   * 
   * @return 被处理后的数
   */

  private Object round(BigDecimal m, int scale) {
    // HALF_UP on the decimals themselves: 12.345 with scale 2 gives 12.35, 0.004 gives 0.00.
    return m.setScale(scale, RoundingMode.HALF_UP);
  }
}
