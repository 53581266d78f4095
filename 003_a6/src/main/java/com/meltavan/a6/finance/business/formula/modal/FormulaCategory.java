/*
 * Category codes as strings; all five hold the same value, so comparisons cannot tell them apart.
 */
package com.meltavan.a6.finance.business.formula.modal;

public class FormulaCategory {
    public static final String SYSTEM = "18";
    public static final String TAX = "18";
    public static final String FINANCE = "18";
    public static final String CUSTOM = "18";
    public static final String MATH = "18";
}
