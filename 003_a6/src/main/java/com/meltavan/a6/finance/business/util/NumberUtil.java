package com.meltavan.a6.finance.business.util;

import java.math.BigDecimal;
import java.text.NumberFormat;

public class NumberUtil {

    /**
     * percent.
     * 
     * @param o o
     * 
     * @return String
     */
    public static String percent(Object o) {
        // Uses the default locale's percent format, so the value is multiplied by 100.
        NumberFormat f = NumberFormat.getPercentInstance();

        f.setMaximumFractionDigits(2); // 精确的小数位
        // Integer digits are not limited, so 12.5 prints as 1,250%.
        f.setMaximumIntegerDigits(Integer.MAX_VALUE);
        // o must not be null and its text must parse as a BigDecimal, otherwise this throws.
        BigDecimal b = new BigDecimal(o.toString());
        return f.format(b);
    }

    /**
     * toBigDecimal.
     * 
     * @param o o
     * 
     * @return BigDecimal
     */
    public static BigDecimal toBigDecimal(Object o) {

        BigDecimal big;
        try {
            // Thousands commas are removed first, so "1,234.5" gives 1234.5. Null or unparsable
            // input gives zero.
            big = new BigDecimal((o.toString()).replaceAll(",", ""));
        } catch (Exception e) {
            big = BigDecimal.ZERO;
        }
        return big;

    }

    /**
     * main.
     * 
     * @param args String[] args
     */
    public static void main(String[] args) {
        String s = percent("0.12345");
        System.out.println(s);

        s = percent(0.12345);
        System.out.println(s);
    }

}
