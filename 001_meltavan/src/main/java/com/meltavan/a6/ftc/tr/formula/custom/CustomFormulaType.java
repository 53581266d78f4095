/*
 * Integer codes for a formula's data-fetch type; CustomFormulaFactory builds formulas only for
 * SQL.
 */
package com.meltavan.a6.ftc.tr.formula.custom;

public class CustomFormulaType {

    // 单sql公式定义
    public static final int SQL = 1;
    // 视图公式定义（保留）
    public static final int VIEW = 2;
    // java公式定义（保留）
    public static final int JAVA = 3;
    // 存储过程公式定义（保留）
    public static final int PROCEDURE = 4;

}
