/* Stand-in for the platform's number helpers. */
package com.meltavan.platform.util;

import java.math.BigDecimal;

public class MathUtil {

    /** The value as a BigDecimal; null or blank is zero. */
    public static BigDecimal getBigDecimal(Object value) {
        if (value == null || value.toString().trim().length() == 0) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal) value;
        }
        return new BigDecimal(value.toString().trim());
    }

    /** A number or numeric text as a BigDecimal; null or blank text gives zero. */
    public static BigDecimal toBigDecimal(Object value) {
        return getBigDecimal(value);
    }

    /** The number written out without an exponent; null gives "". */
    public static String toPlainString(BigDecimal value) {
        return value == null ? "" : value.toPlainString();
    }
}
