/*
 * Defines parameter type codes and the regex fragment each code adds to a formula pattern. Text,
 * reference and combo values match any run of characters other than double quotes, numbers match
 * digits only, and dates match year-month-day digit groups. main tests one hand-written pattern
 * against a sample expression.
 */
package com.meltavan.a6.ftc.tr.formula.custom;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CustomFormulaParamType {

    public static final int TXT = 1;
    public static final int DATE = 2;
    public static final int REFER = 3;
    public static final int COMBOX = 4;
    public static final int NUMBER = 5;

    //字符串的内容可以是除双引号以外的任意字符
    public static final String TXT_REG = "[^\"\"]*";
    //数字的正则表达式
    public static final String NUMBER_REG = "[0-9]*";
    //date的格式和字符串一样，都是在双引号里，但是date的格式yyyy-MM-DD
    public static final String DATE_REG = "[0-9]{4}[-][0-9]{1,2}[-][0-9]{1,2}";
    //引用参数的正则表达式
    public static final String REFER_REG = "[^\"\"]*";
    //下拉列表控件的正则表达式
    public static final String COMBOX_REG = "[^\"\"]*";

    /**
     * The sample quotes "-1" because NUMBER_REG has no sign.
     */
    public static void main(String[] args) {
        String expression = "JXFP(\"HSE\",0,0,0,\"\",\"\",\"\",\"\",\"\",\"-1\")";
        String regex = "JXFP\\(\"[^\"\"]*\",[0-9]*,[0-9]*,[0-9]*,\"[^\"\"]*\",\"[^\"\"]*\",\"[^\"\"]*\",\"[^\"\"]*\",\"[^\"\"]*\",\"[^\"\"]*\"\\)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = null;
        matcher = pattern.matcher(expression);
        if (matcher.find()) {
            System.out.println(expression + " is date");
        } else {
            System.out.println(expression + " is not a date");
        }
    }

}
