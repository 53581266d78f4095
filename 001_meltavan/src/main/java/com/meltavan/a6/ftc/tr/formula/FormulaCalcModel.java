/*
 * Reads the product setting formula_calc_model once, when the class loads, and reports debug mode
 * only when that setting, trimmed, equals "debug".
 */
package com.meltavan.a6.ftc.tr.formula;

import com.meltavan.platform.core.ProductInfo;

import org.apache.commons.lang.StringUtils;

public class FormulaCalcModel {

    private static boolean isDebug = false;

    static {
        String result = ProductInfo.getString("formula_calc_model");
        if (!StringUtils.isBlank(result) && "debug".equals(result.trim())) {
            isDebug = true;
        }
    }

    public static boolean isDebug() {
        return isDebug;
    }
}
