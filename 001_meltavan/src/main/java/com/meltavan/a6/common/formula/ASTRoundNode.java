package com.meltavan.a6.common.formula;

import java.math.BigDecimal;
import java.math.MathContext;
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
    int bit = 0;
    if (size == 2) {
      jjtGetChild(1).interpret();
      // The digit count is popped, and its fraction is truncated: 2.7 keeps 2 decimals.
      bit = parser.stack[parser.top--].getBigDecimal().intValue();
    }
    // The first argument's slot receives the result, so the call leaves one value.
    parser.stack[parser.top] = new GenericConst(NodeConstants.TYPE_NUM, round(result, bit));
  }

  /**
   * 按四舍五入（HALF_UP）对一个数进行 round 操作，使之保留小数点后 scale 位<br>
   * 小于1且保留0位时，先加1再舍入，最后减去1
   * 
   * @param m
   *          原数
   * @param scale
   *          保留结果小数点后位数
   * 
   * @return 被处理后的数
   */

  private Object round(BigDecimal m, int scale) {
    // For m below 1 and scale 0, tag would be 0, which MathContext treats as unlimited precision.
    // So 0.6 becomes 1.6, rounds to 2, and gives 1.
    if (m.compareTo(BigDecimal.ONE) < 0 && scale == 0) {
      BigDecimal temp = m.add(BigDecimal.ONE);
      int tag = temp.precision() - temp.scale() + scale;
      return temp.round(new MathContext(tag, RoundingMode.HALF_UP)).subtract(BigDecimal.ONE);
    } else {
      // tag is the integer digits plus scale. For 12.345 with scale 2: 5-3+2 = 4 digits, giving
      // 12.35.
      int tag = m.precision() - m.scale() + scale;
      return m.round(new MathContext(tag, RoundingMode.HALF_UP));
    }
  }
}
