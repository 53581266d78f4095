/*
 * Type codes that GenericConst and the operator nodes switch on, plus the DECIMAL_FRACTION value.
 */
package com.meltavan.a6.common.formula;

public interface NodeConstants {
  /* 变量类型 */
  public static final int TYPE_NUM = 1;
  public static final int TYPE_TEXT = 2;
  public static final int TYPE_DATE = 3;
  public static final int TYPE_BOOL = 4;

  public static final int DECIMAL_FRACTION = 2;
}
