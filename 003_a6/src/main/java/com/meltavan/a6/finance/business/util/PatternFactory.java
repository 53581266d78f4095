/*
 * Shared regular expressions and marker strings used to find cell references, cell blocks, formula
 * ids and marked segments in report text. Each tilde marker string pairs with a
 * lookbehind/lookahead pattern that matches the text between two copies of the marker, without the
 * markers themselves.
 */
package com.meltavan.a6.finance.business.util;

import java.util.regex.Pattern;

/**
 * 
 *定位单元格
 */
public class PatternFactory {
    /**
     * 定位单元格
     */
    public static final Pattern orientcell = Pattern
            .compile("([\\w[\u4e00-\u9fa5]]+!)*[a-zA-Z][a-zA-Z]*[0-9]{1,}");
    /**
     * 定位单元块
     */
    public static final Pattern orientcellblock = Pattern.compile("[a-zA-Z]+[0-9]+:[a-zA-Z]+[0-9]+");

    /**
     * 单元块
     */
    public static final Pattern cellblock = Pattern.compile("_\\d+_\\d+_\\d+_:_\\d+_\\d+_\\d+_");
    /**
     * 单元
     */
    public static final Pattern cellid = Pattern.compile("_\\d+_\\d+_\\d+_");

    public static final Pattern sqlformula = Pattern.compile("sqlformula_\\d+");
    public static final Pattern programeformula = Pattern.compile("programeformula_\\d+");
	/**
	 * 动态单元
	 */
    public static final String dcelltext = "~dcell";
    /**
     * Because .+ is greedy, several marked segments on one line produce a single match that runs
     * from the first marker to the last.
     */
    public static final Pattern dcell = Pattern.compile("(?<=~dcell).+(?=~dcell)");
    
    /**
	 * 单元块公式
	 */
    public static final String bdcelltext = "~bdcell";
    public static final Pattern bdcell = Pattern.compile("(?<=~bdcell).+(?=~bdcell)");
    
    public static final String formulatext = "~formula";
    public static final Pattern formula = Pattern.compile("(?<=~formula).+(?=~formula)");
    /**
	 * 单元块报表数据
	 */
    public static final Pattern data = Pattern.compile("(?<=~data).+(?=~data)");

    public static final String datatext = "~data";

    /**
	 * 格式数据
	 */
    public static final Pattern formatdata = Pattern.compile("(?<=~formatdata).+(?=~formatdata)");
    /**
	 * 变量替换
	 */
    public static final Pattern reportvar = Pattern.compile("(?<=~reportvar).+(?=~reportvar)");
    public static final String formatdatatext = "~formatdata";
    /**
     * Kept as a string for whole-text matching, with an optional prefix ending in "!", so both
     * "A1" and "Sheet1!B12" fit.
     */
    public static final String cellStyle = "^[\\w\u4e00-\u9fa5]*!{0,1}[a-zA-Z]+[0-9]{1,}$";

    public static final String andTag = "and";
    public static final String orTag = "or";

    /**
     * Only one run of commas is allowed, so "-1,234.5" matches in full but "1,234,567" first
     * matches as "1,234".
     */
    public static final Pattern number = Pattern.compile("\\-?\\d*,*\\d+\\.?\\d*");
    /**
     * The exponent must start with a nonzero digit, so "1.5E-10" matches but "1E05" does not.
     */
    public static final Pattern enumber = Pattern.compile("\\-?\\d*,*\\d+\\.?\\d*E\\-?[1-9]+\\d*");
}
