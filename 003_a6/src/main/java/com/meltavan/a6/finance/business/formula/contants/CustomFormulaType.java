/*
 * Integer codes for how a custom formula gets its data; the factory builds a formula only for SQL.
 */
package com.meltavan.a6.finance.business.formula.contants;

public class CustomFormulaType {
    public static final int SQL = 1;
    public static final int VIEW = 2;
    public static final int JAVA = 3;
    public static final int PROCEDURE = 4;
}
