/*
 * Wraps one formula value as a type code plus a payload: BigDecimal for numbers, String for text,
 * Date for dates and Boolean for booleans. The constructors fit the input into that payload. The
 * accessors convert between kinds on demand, so operator nodes can read any stack entry in the
 * form they need. A missing or failed conversion mostly falls back to zero, empty text or the
 * current time, while pairs such as date to number throw ParseException.
 */
package com.meltavan.a6.common.formula;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GenericConst implements NodeConstants {
  /** 数据类型 */
  public int type;
  /** 数据内容 */
  public Object data;

  /**
   * 构造函数，根据输入参数确定数据类型
   * 
   * @param obj
   *          对象值
   */
  public GenericConst(Object obj) {
    // Doubles and other Numbers both go through toString, so 0.1d becomes BigDecimal 0.1 rather
    // than its binary expansion.
    if (obj instanceof Double) {
      data = new BigDecimal(((Number) obj).toString(), MathContext.DECIMAL128);
      type = TYPE_NUM;
    } else if (obj instanceof Number) {
      data = new BigDecimal(((Number) obj).toString(), MathContext.DECIMAL128);
      type = TYPE_NUM;
    } else if (obj instanceof Boolean) {
      data = obj;
      type = TYPE_BOOL;
    } else if (obj instanceof String) {
      data = obj;
      type = TYPE_TEXT;
    } else if (obj instanceof Date) {
      data = obj;
      type = TYPE_DATE;
    } else {
      // Any other class, and null as well, is rejected with an unchecked exception.
      throw new RuntimeException("不支持的类型");
    }
  }

  /**
   * 空构造函数
   */
  public GenericConst() {
  }

  /**
   * 构造函数，根据类型转换数据，使之有正确的内容
   * 
   * @param type
   *          类型
   * @param data
   *          数据
   */

  public GenericConst(int type, Object data) {
    this.type = type;
    switch (type) {
      case TYPE_NUM:
        // For numbers, null and unparsable text become 0. A payload that is neither a Number nor a
        // String leaves data null, which getBigDecimal later reads as 0.
        if (data == null) {
          this.data = new BigDecimal("0", MathContext.DECIMAL128);
        } else if (data instanceof Number) {
          this.data = new BigDecimal(((Number) data).toString(), MathContext.DECIMAL128);
        } else if (data instanceof String) {
          try {
            // Empty text goes straight to 0. Text such as "12abc" throws and is caught below,
            // which also gives 0.
            this.data = "".equals(data) ? new BigDecimal("0") : new BigDecimal((String) data, MathContext.DECIMAL128);
          } catch (NumberFormatException e) {
            this.data = new BigDecimal("0", MathContext.DECIMAL128);
          }
        }
        break;
      case TYPE_TEXT:
        if (data == null) {
          this.data = "";
        } else if (data instanceof Number) {
          this.data = ((Number) data).toString();
        } else if (data instanceof String) {
          this.data = data;
        } else {
          this.data = data.toString();
        }
        break;
      case TYPE_DATE:
        // Dates and booleans keep the payload only when it has the right class, and a String here
        // gives null rather than being parsed.
        this.data = null;
        if (data != null && data instanceof Date) {
          this.data = data;
        }
        break;
      case TYPE_BOOL:
        this.data = null;
        if (data != null && data instanceof Boolean) {
          this.data = data;
        }
        break;
    }
  }

  public String getString() {
    switch (this.type) {
      case TYPE_NUM:
        return data == null ? "" : ((Number) data).toString();
      case TYPE_TEXT:
        return data == null ? "" : data.toString();
      case TYPE_DATE:
        // Dates are printed as yyyy-MM-dd, the same pattern getDate parses text with, so a date
        // survives a round trip through text at day precision.
        return data == null ? "" : new SimpleDateFormat("yyyy-MM-dd").format((Date) data);
      case TYPE_BOOL:
        return data == null ? "false" : ((Boolean) data).toString();
      default:
        return null;
    }
  }

  public BigDecimal getBigDecimal() throws ParseException {

    switch (this.type) {
      case TYPE_NUM:
        return data == null ? new BigDecimal("0", MathContext.DECIMAL128) : (BigDecimal) data;
      case TYPE_TEXT:
        if (data == null) {
          return new BigDecimal("0", MathContext.DECIMAL128);
        } else {
          BigDecimal m = new BigDecimal("0", MathContext.DECIMAL128);
          try {
            // Text that is not a number, such as "abc", keeps the zero set on the line above.
            m = new BigDecimal((String) data, MathContext.DECIMAL128);
          } catch (Exception e) {
            // 无法转换的文本按0处理
          }
          return m;
        }
      case TYPE_DATE:
        throw new ParseException("日期型无法转换为数字");
      case TYPE_BOOL:
        // true maps to 1, and false or null map to 0. PTCalculator returns boolean results in this
        // form.
        return data == null ? new BigDecimal("0", MathContext.DECIMAL128) : ((Boolean) data).booleanValue() ? new BigDecimal(1, MathContext.DECIMAL128) : new BigDecimal("0",
            MathContext.DECIMAL128);
      default:
        return null;
    }
  }

  public Date getDate() throws ParseException {
    switch (this.type) {
      case TYPE_NUM:
        // A number is taken as milliseconds since the epoch, and longValue drops any fraction.
        return data == null ? new Date() : new Date(((BigDecimal) data).longValue());
      case TYPE_TEXT:
        try {
          // Null text gives the current time. Other text must be in yyyy-MM-dd form or a
          // ParseException is thrown.
          return data == null ? new Date() : new SimpleDateFormat("yyyy-MM-dd").parse((String) data);
        } catch (java.text.ParseException e) {
          throw new ParseException("文本转为日期型出错.");
        }
      case TYPE_DATE:
        return data == null ? null : (Date) data;
      case TYPE_BOOL:
        throw new ParseException("布尔型无法转换为日期.");
      default:
        return null;
    }
  }

  public Boolean getBool() throws ParseException {
    switch (this.type) {
      case TYPE_NUM:
        // intValue truncates before the test, so 0.9 reads as false, 1.5 as true and any negative
        // number as false.
        return data == null ? false : new Boolean(((BigDecimal) data).intValue() > 0 ? true : false);
      case TYPE_TEXT:
        throw new ParseException("文本型无法转换为布尔型.");
      case TYPE_DATE:
        throw new ParseException("日期型无法转换为布尔型.");
      case TYPE_BOOL:
        return data == null ? false : ((Boolean) data).booleanValue();
      default:
        return null;
    }
  }

  @Override
  public String toString() {
    switch (type) {
      case NodeConstants.TYPE_DATE:
        return new SimpleDateFormat("yyyy-MM-dd").format((Date) data);
      default:
        return data.toString();
    }
  }

  /**
   * 四舍五入方法，将类型为TYPE_NUM的数据内部的数值四舍五入到参数n指定的小数位长度。
   * 
   * @param n
   *          小数位长度
   * @throws ParseException
   */
  public void round(int n) throws ParseException {
    if (type != TYPE_NUM) {
      return;
    }
    try {
      // Dividing by one with scale n applies HALF_UP rounding at n decimals, so 2.345 with n=2
      // becomes 2.35.
      data = ((BigDecimal) data).divide(new BigDecimal(1, MathContext.DECIMAL128), n, BigDecimal.ROUND_HALF_UP);
    } catch (Exception e) {
      throw new ParseException("数据类型错误!应该是数字类型，实际值是：" + data.toString());
    }
  }

  public static void main(String[] args) throws ParseException {
    GenericConst gc = new GenericConst(TYPE_NUM, Integer.valueOf(1));
    GenericConst bool = new GenericConst(NodeConstants.TYPE_BOOL, new Boolean(true));
    GenericConst date = new GenericConst(NodeConstants.TYPE_DATE, new Date());
    System.out.println(gc);
    GenericConst gc3 = new GenericConst(TYPE_TEXT, new Double(92069.9150000000));
    // This call does nothing because gc3 was built as TYPE_TEXT, so gc3 prints unchanged.
    gc3.round(2);
    System.out.println(gc3);
    // new BigDecimal(double) keeps the binary value of the double rather than its decimal text,
    // unlike the toString path the constructors use, so its HALF_UP result can differ.
    BigDecimal b = new BigDecimal(new Double(92069.9150000000), MathContext.DECIMAL128);
    b = b.setScale(2, RoundingMode.HALF_UP);
    System.out.println(b);
  }
}
